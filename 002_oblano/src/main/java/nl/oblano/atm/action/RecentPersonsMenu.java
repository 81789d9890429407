/*
 * Keeps a list of recently selected persons, newest first with at most 16 entries, and offers them
 * as menu items. Selection events update the list, and property changes on a listed person other
 * than the selected one rebuild the items. The menu's enabled state combines the value asked for
 * through setEnabled with whether any item exists.
 */
package nl.oblano.atm.action;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import nl.oblano.event.EventListener;
import nl.oblano.application.actions.RadioAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.SelectionHistory;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.Literals;

/**
 * Menu for showing recently visited persons.
 */
public class RecentPersonsMenu extends RadioAction implements EventListener {


    private final MainWindow window;
    private final List<Person> recentPersons;
    private final List<RecentPersonAction> recentActions;

    /**
     * The enabled state asked for by callers; the actual state also needs a non-empty item list.
     */
    private boolean enabled;


    public RecentPersonsMenu(final MainWindow window) {
        this.window = window;
        recentPersons = new ArrayList<>();
        recentActions = new ArrayList<>();
        enabled = true;
        setName(Literals.literal("Menu|GoTo|RecentPersons"));
        setTooltip(Literals.literal("Menu|GoTo|RecentPersons"));
        setIcons(IconLibrary.IconName.CLOCK);
        refreshEnabled();
        final List<Class<? extends EventObject>> eventTypes = new ArrayList<>();
        eventTypes.add(SelectionHistory.SelectionEvent.class);
        eventTypes.add(PropertyChangeEvent.class);
        window.getEventBus().registerForTypes(this, eventTypes);
    }


    @Override
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
        refreshEnabled();
    }


    @Override
    public void handleEvent(final EventObject event) {
        final Person person = window.getViewModel().getSelectedPerson();
        if(event instanceof SelectionHistory.SelectionEvent) {
            // No selected person clears the whole history.
            if(person == null) {
                recentPersons.clear();
            }
            else {
                // Removing first and then inserting at 0 moves a person who is already listed to
                // the front without a duplicate.
                recentPersons.remove(person);
                recentPersons.add(0, person);
                // Persons no longer present in the genealogy data are dropped.
                recentPersons.removeIf(p -> !window.getGenealogyData().containsPerson(p));
                // At most one person is added per event, so dropping the last entry is enough:
                // selecting a new person with 16 listed gives 17, and the oldest is removed.
                if(recentPersons.size() > 16) {
                    recentPersons.remove(recentPersons.size() - 1);
                }
            }
        }
        else if(event instanceof PropertyChangeEvent e) {
            // Only changes to a listed person other than the selected one rebuild the items, so
            // their labels follow the change.
            if(!(e.getSource() instanceof Person p)) {
                return;
            }
            if(p == person) {
                return;
            }
            if(!recentPersons.contains(p)) {
                return;
            }
        }
        recentActions.clear();
        for(final Person p: recentPersons) {
            // The selected person is left out of the items, so with a history of only the current
            // person the menu is empty and disabled.
            if(p != person) {
                recentActions.add(new RecentPersonAction(window, p));
            }
        }
        refreshEnabled();
        setItems(recentActions);
    }


    // region > Protected Methods

    protected List<RecentPersonAction> updateTooltip() {
        return recentActions;
    }


    // endregion


    // region > Private Methods

    /**
     * Enables or disables the menu based on the current settings
     * and whether the list is empty or not.
     */
    private void refreshEnabled() {
        // Calls the superclass directly, because this class's own setEnabled only records the
        // request.
        super.setEnabled(enabled && !recentActions.isEmpty());
    }


    // endregion


}
