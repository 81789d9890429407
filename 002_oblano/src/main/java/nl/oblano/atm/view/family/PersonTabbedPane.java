/*
 * Hosts the person, family and miscellaneous tabs and keeps their titles current. The pane listens
 * on the application's event bus only while it is attached to a parent component. A selection
 * change refreshes the titles and enables or disables the tabs by whether a person is selected. A
 * property change refreshes the titles only when its name is one the headers depend on.
 */
package nl.oblano.atm.view.family;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.RecordType;
import nl.oblano.application.ui.SelectionHistory;
import nl.oblano.atm.editor.family.BaseTabbedPane;
import nl.oblano.event.EventListener;

/**
 * This class implements the tabbed pane for the individual data of a person.
 */
public final class PersonTabbedPane extends BaseTabbedPane implements EventListener {

    /**
     * Names of the person properties that feed the tab headers, icon and tooltip; a property
     * change with any other name leaves the tabs untouched.
     */
    private static final List<String> propertyNames = new ArrayList<>();

    static {
        propertyNames.add("Name");
        propertyNames.add("Options");
        propertyNames.add("PartnerFamilies");
        propertyNames.add("Children");
    }


    private final PersonPanel personTab;
    private final FamilyPanel familyTab;
    private final MiscPanel miscTab;

    private final MainWindow application;

    private final List<Class<? extends EventObject>> eventClasses;


    /**
     * Creates a person tabbed pane.
     *
     * @param application the main application
     */
    public PersonTabbedPane(final MainWindow application) {
        super(application);
        this.application = application;
        this.personTab = new PersonPanel(application);
        this.familyTab = new FamilyPanel(application);
        this.miscTab = new MiscPanel(application);
        // The order tabs are added fixes the indexes updateTabs writes to: 0 is person, 1 is
        // family, 2 is miscellaneous.
        addNamedTab(personTab.getHeader(), personTab);
        addNamedTab(familyTab.getHeader(), familyTab);
        addNamedTab(miscTab.getHeader(), miscTab);
        this.eventClasses = new ArrayList<>();
        this.eventClasses.add(SelectionHistory.SelectionEvent.class);
        this.eventClasses.add(PropertyChangeEvent.class);
    }

    @Override
    public void addNotify() {
        // Registering in addNotify and unregistering in removeNotify ties event delivery to the
        // pane being attached to a parent.
        application.getEventBus().registerForTypes(this, eventClasses);
        super.addNotify();
    }

    @Override
    public void removeNotify() {
        application.getEventBus().unregister(this);
        super.removeNotify();
    }

    /**
     * Selects the tab that belongs to the specified record type.
     *
     * @param recordType the record type
     */
    @Override
    public void selectTab(final RecordType recordType) {
        // Any record type other than PERSON or FAMILY, including null, selects the miscellaneous
        // tab.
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
        // On a selection change the tabs are refreshed and then enabled or disabled depending on
        // whether a person is selected.
        if(eventObject instanceof SelectionHistory.SelectionEvent) {
            updateTabs();
            setPersonSelected(application.getViewModel().getSelectedPerson() != null);
        } else if(eventObject instanceof PropertyChangeEvent && propertyNames.contains(
                ((PropertyChangeEvent)eventObject).getPropertyName())) {
            updateTabs();
        }
    }

    /**
     * Refreshes tabs 0 and 1 only; the miscellaneous tab keeps its fixed title. A null icon or
     * tooltip from the person tab clears the one shown before.
     */
    private void updateTabs() {
        setTabTitle(0, personTab.getHeader());
        setIconAt(0, personTab.getIcon());
        setTabToolTip(0, personTab.getResearchHeader());
        setTabTitle(1, familyTab.getHeader());
    }

}
