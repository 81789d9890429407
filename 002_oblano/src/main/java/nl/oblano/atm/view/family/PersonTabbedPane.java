package nl.oblano.atm.view.family;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import nl.oblano.application.util.ChangeEvents;
import nl.oblano.atm.Application;
import nl.oblano.atm.data.general.RecordType;
import nl.oblano.atm.helpers.SelectionEvent;
import nl.oblano.atm.view.main.BaseTabbedPane;
import nl.oblano.event.EventHandler;

/**
 * This class implements the tabbed pane for the individual data of a person.
 */
public final class PersonTabbedPane extends BaseTabbedPane implements EventHandler {

    /**
     * These are the property names whose change events trigger a title refresh. Property changes
     * with any other name are ignored.
     */
    private static final List<String> tabNames = new ArrayList<>();

    static {
        tabNames.add("Name");
        tabNames.add("Options");
        tabNames.add("PartnerFamilies");
        tabNames.add("Children");
    }


    private final PersonPanel personTab;
    private final FamilyPanel familyTab;
    private final MiscPanel miscTab;

    private final Application application;

    private final List<Class<? extends EventObject>> eventClasses;


    /**
     * Creates a person tabbed pane.
     *
     * @param application the main application
     */
    public PersonTabbedPane(final Application application) {
        super(application);
        this.application = application;
        this.personTab = new PersonPanel(application);
        this.familyTab = new FamilyPanel(application);
        this.miscTab = new MiscPanel(application);
        // Tab order matters here: updateTabs addresses the person tab by index 0 and the family
        // tab by index 1.
        addTab(personTab.getHeader(), personTab);
        addTab(familyTab.getHeader(), familyTab);
        addTab(miscTab.getHeader(), miscTab);
        this.eventClasses = new ArrayList<>();
        this.eventClasses.add(ChangeEvents.Change.class);
        this.eventClasses.add(PropertyChangeEvent.class);
    }

    /**
     * The pane listens only while it is in a displayed hierarchy. removeNotify unregisters it
     * again, so no refreshes reach a detached pane.
     */
    @Override
    public void addNotify() {
        application.getEventManager().addListener(this, eventClasses);
        super.addNotify();
    }

    @Override
    public void removeNotify() {
        application.getEventManager().removeListener(this);
        super.removeNotify();
    }

    /**
     * Selects the tab that belongs to the specified record type.
     *
     * @param recordType the record type
     */
    @Override
    public void selectTab(final RecordType recordType) {
        if(recordType == RecordType.PERSON) {
            setSelectedComponent(personTab);
        } else if(recordType == RecordType.FAMILY) {
            setSelectedComponent(familyTab);
        } else {
            setSelectedComponent(miscTab);
        }
    }

    @Override
    public void handleEvent(final EventObject eventObject) {
        // A selection change arrives wrapped, with the SelectionEvent as the source of the
        // received event rather than the event itself. Tabs are refreshed and then enabled or
        // disabled depending on whether a person is selected.
        if(eventObject.getSource() instanceof SelectionEvent) {
            final SelectionEvent selectionEvent = (SelectionEvent)eventObject.getSource();
            updateTabs();
            setPersonSelected(selectionEvent.getPerson() != null);
        } else if(eventObject instanceof PropertyChangeEvent && tabNames.contains(
                ((PropertyChangeEvent)eventObject).getPropertyName())) {
            updateTabs();
        }
    }

    /**
     * Only the person and family titles depend on the selection. The misc tab's header is fixed,
     * so it is never refreshed.
     */
    private void updateTabs() {
        setTitleAt(0, personTab.getHeader());
        setIconAt(0, personTab.getIcon());
        setToolTipAt(0, personTab.getResearchHeader());
        setTitleAt(1, familyTab.getHeader());
    }

}
