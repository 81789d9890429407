/*
 * Hosts three panels in a tabbed pane: the person tab at index 0, the family tab at index 1 and
 * the miscellaneous tab at index 2. The pane listens on the application event bus only between
 * addNotify and removeNotify. On a model event, or on a change to one of the listed property
 * names, it recomputes the person tab's title, icon and tooltip and the family tab's title.
 * setRecord chooses the visible tab from the record's entity type.
 */
package nl.oblano.atm.ui.detail.family;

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
 * This class shows the person, family and miscellaneous tabs.
 */
public final class FamilyTabs extends BaseTabbedPane implements nl.oblano.event.ChangeListener {

    // Property names whose change requires the tabs to be refreshed.
    private static final List<String> refreshProperties = new ArrayList<>();

    static {
        refreshProperties.add("Name");
        refreshProperties.add("Options");
        refreshProperties.add("PartnerFamilies");
        refreshProperties.add("Children");
    }

    /**
     * The three panels are kept as fields because setRecord selects them by reference and
     * refreshTabs queries them for titles.
     */
    private final FamilyPersonPanel personPanel;
    private final FamilyPanel familyPanel;
    private final FamilyMiscPanel miscPanel;
    private final Application app;
    /**
     * The event classes this pane subscribes to; built once in the constructor and passed to the
     * bus on every addNotify.
     */
    private final List<Class<? extends EventObject>> eventTypes;

    public FamilyTabs(final Application app) {
        super(app);
        this.app = app;
        this.personPanel = new FamilyPersonPanel(app);
        this.familyPanel = new FamilyPanel(app);
        this.miscPanel = new FamilyMiscPanel(app);
        // Tab order fixes the indices that refreshTabs writes to (0 = person, 1 = family).
        // Reordering these calls would put the refreshed titles on the wrong tabs.
        this.addTab(this.personPanel.getTitle(), this.personPanel);
        this.addTab(this.familyPanel.getTitle(), this.familyPanel);
        this.addTab(this.miscPanel.getTitle(), this.miscPanel);
        this.eventTypes = new ArrayList<>();
        this.eventTypes.add(Listener.class);
        this.eventTypes.add(PropertyChangeEvent.class);
    }

    @Override
    public void addNotify() {
        // Subscribing here and unsubscribing in removeNotify means events are received only while
        // the pane sits in a displayable hierarchy.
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
        // PERSON selects tab 0 and FAMILY selects tab 1. Any other type, including null, falls
        // through to the miscellaneous tab.
        if (type == EntityType.PERSON) {
            this.setSelectedComponent(this.personPanel);
        } else if (type == EntityType.FAMILY) {
            this.setSelectedComponent(this.familyPanel);
        } else {
            this.setSelectedComponent(this.miscPanel);
        }
    }

    @Override
    public void onEvent(final EventObject object) {
        // The test is on the event's source, not the event itself. After refreshing, the modified
        // flag is true exactly when the model event carries a record, and false when getRecord()
        // returns null.
        if (object.getSource() instanceof ModelEvent) {
            final ModelEvent modelEvent = (ModelEvent) object.getSource();
            this.refreshTabs();
            this.setModified(modelEvent.getRecord() != null);
        } else if (object instanceof PropertyChangeEvent) {
            final PropertyChangeEvent event = (PropertyChangeEvent) object;
            // Only Name, Options, PartnerFamilies and Children trigger a refresh. These are the
            // properties behind the person title, the research icon and tooltip, and the family
            // title counts.
            if (refreshProperties.contains(event.getPropertyName())) {
                this.refreshTabs();
            }
        }
    }

    /**
     * Tab 2 is left alone because its title is constant.
     */
    private void refreshTabs() {
        this.setTitleAt(0, this.personPanel.getTitle());
        this.setIconAt(0, this.personPanel.getIcon());
        this.setToolTipTextAt(0, this.personPanel.getResearchTitle());
        this.setTitleAt(1, this.familyPanel.getTitle());
    }

}
