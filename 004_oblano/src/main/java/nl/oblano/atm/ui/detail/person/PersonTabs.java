package nl.oblano.atm.ui.detail.person;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import nl.oblano.application.util.Events.Listener;
import nl.oblano.atm.Application;
import nl.oblano.atm.data.general.EntityType;
import nl.oblano.atm.model.ModelEvent;
import nl.oblano.atm.editor.family.BaseTabbedPane;

/**
 * This class shows the tabs for a person record.
 */
public final class PersonTabs extends BaseTabbedPane implements nl.oblano.event.ChangeListener {

    // Property names whose change requires the tabs to be refreshed.
    private static final List<String> refreshProperties = new ArrayList<>();

    static {
        refreshProperties.add("Name");
        refreshProperties.add("Options");
    }

    private final PersonDetailsPanel personPanel;
    private final PersonMiscPanel miscPanel;
    private final Application app;
    private final List<Class<? extends EventObject>> eventTypes;

    public PersonTabs(final Application app) {
        super(app);
        this.app = app;
        this.personPanel = new PersonDetailsPanel(app);
        this.miscPanel = new PersonMiscPanel(app);
        // Tab order fixes the indices: the person panel must stay at index 0, because refreshTabs
        // updates the tab by position and not by component.
        this.addTab(this.personPanel.getTitle(), this.personPanel);
        this.addTab(this.miscPanel.getTitle(), this.miscPanel);
        this.eventTypes = new ArrayList<>();
        this.eventTypes.add(Listener.class);
        this.eventTypes.add(PropertyChangeEvent.class);
    }

    @Override
    public void addNotify() {
        // The pane listens on the bus only while it is attached to a component hierarchy.
        // removeNotify unsubscribes it, so a detached pane gets no events.
        this.app.getEventBus().addListener(this, this.eventTypes);
        super.addNotify();
    }

    @Override
    public void removeNotify() {
        this.app.getEventBus().removeListener(this);
        super.removeNotify();
    }

    @Override
    public void setRecord(final EntityType type) {
        // Family records also show the person panel, since this pane has no family tab. Any other
        // type, including null, shows the misc panel.
        if (type == EntityType.PERSON || type == EntityType.FAMILY) {
            this.setSelectedComponent(this.personPanel);
        } else {
            this.setSelectedComponent(this.miscPanel);
        }
    }

    @Override
    public void onEvent(final EventObject object) {
        // A model event arrives wrapped, with the ModelEvent as its source. The pane is marked
        // modified only when that event names a record.
        if (object.getSource() instanceof ModelEvent) {
            final ModelEvent modelEvent = (ModelEvent) object.getSource();
            this.refreshTabs();
            this.setModified(modelEvent.getRecord() != null);
        } else if (object instanceof PropertyChangeEvent) {
            final PropertyChangeEvent event = (PropertyChangeEvent) object;
            // Property changes not listed in refreshProperties leave the tabs unchanged.
            if (refreshProperties.contains(event.getPropertyName())) {
                this.refreshTabs();
            }
        }
    }

    /**
     * Only tab 0 depends on the selected person, because the misc title is fixed. A null icon or
     * tooltip clears the one shown before.
     */
    private void refreshTabs() {
        this.setTitleAt(0, this.personPanel.getTitle());
        this.setIconAt(0, this.personPanel.getIcon());
        this.setToolTipTextAt(0, this.personPanel.getResearchTitle());
    }

}
