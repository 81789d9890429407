/*
 * Hosts two tabs for a person record: the details panel at index 0 and the miscellaneous panel at
 * index 1. The pane is registered on the main window's event bus only between addNotify and
 * removeNotify. On a selection event, or a Name or Options property change, it reapplies tab 0's
 * title, icon and research tooltip. A selection event also sets the person-selected state from the
 * view model. selectTab maps record types to one of the two tabs.
 */
package nl.oblano.atm.ui.detail.person;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import nl.oblano.application.ui.SelectionHistory;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.RecordType;
import nl.oblano.atm.editor.family.BaseTabbedPane;

/**
 * This class shows the tabs for a person record.
 */
public final class PersonTabs extends BaseTabbedPane implements nl.oblano.event.EventListener {

    // Property names whose change requires the tabs to be refreshed.
    private static final List<String> refreshProperties = new ArrayList<>();

    static {
        refreshProperties.add("Name");
        refreshProperties.add("Options");
    }

    private final PersonDetailsPanel personPanel;
    private final PersonMiscPanel miscPanel;
    private final MainWindow app;
    /**
     * Holds the event classes registered on the bus, created once and reused on every addNotify.
     */
    private final List<Class<? extends EventObject>> eventTypes;

    public PersonTabs(final MainWindow app) {
        super(app);
        this.app = app;
        this.personPanel = new PersonDetailsPanel(app);
        this.miscPanel = new PersonMiscPanel(app);
        // This order fixes index 0 as the details tab, the index that refreshTabs writes to.
        this.addNamedTab(this.personPanel.getTitle(), this.personPanel);
        this.addNamedTab(this.miscPanel.getTitle(), this.miscPanel);
        this.eventTypes = new ArrayList<>();
        this.eventTypes.add(SelectionHistory.SelectionEvent.class);
        this.eventTypes.add(PropertyChangeEvent.class);
    }

    @Override
    public void addNotify() {
        // Registration is paired with unregister in removeNotify, so events arrive only while the
        // pane is in a displayable hierarchy.
        this.app.getEventBus().registerForTypes(this, this.eventTypes);
        super.addNotify();
    }

    @Override
    public void removeNotify() {
        this.app.getEventBus().unregister(this);
        super.removeNotify();
    }

    @Override
    public void selectTab(final RecordType type) {
        // PERSON and FAMILY both show the details tab, since there is no separate family tab here.
        // Any other type, including null, shows the miscellaneous tab.
        if (type == RecordType.PERSON || type == RecordType.FAMILY) {
            this.setSelectedComponent(this.personPanel);
        } else {
            this.setSelectedComponent(this.miscPanel);
        }
    }

    @Override
    public void handleEvent(final EventObject object) {
        // On a selection change the tabs are refreshed and then enabled or disabled depending on
        // whether a person is selected.
        if (object instanceof SelectionHistory.SelectionEvent) {
            this.refreshTabs();
            this.setPersonSelected(this.app.getViewModel().getSelectedPerson() != null);
        } else if (object instanceof PropertyChangeEvent) {
            final PropertyChangeEvent event = (PropertyChangeEvent) object;
            // Only Name and Options matter, the two properties read by the details panel's title,
            // icon and tooltip getters. Other property names are ignored.
            if (refreshProperties.contains(event.getPropertyName())) {
                this.refreshTabs();
            }
        }
    }

    /**
     * Tab 1 is not refreshed because PersonMiscPanel's title is constant.
     */
    private void refreshTabs() {
        this.setTabTitle(0, this.personPanel.getTitle());
        this.setIconAt(0, this.personPanel.getIcon());
        this.setTabToolTip(0, this.personPanel.getResearchTitle());
    }

}
