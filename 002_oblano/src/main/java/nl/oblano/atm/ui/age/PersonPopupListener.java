/*
 * Shows a one-item popup menu for the person in a clicked table row. The constructor builds the
 * menu around the main window's shared go-to-person action and registers it. Every mouse callback
 * then runs the same check. When the event is a popup trigger, the row person is handed to the
 * action and the menu opens at the pointer.
 */
package nl.oblano.atm.ui.age;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.application.table.DataTable;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.ui.PopupMenuRegistry;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.PersonAction;

/**
 * Class for handling popup menu events on person data.
 */
public final class PersonPopupListener extends MouseAdapter {

    private final MainWindow mainWindow;
    private final DataTable<? extends PersonData> personProvider;
    private final PersonAction goToPersonAction;

    private final ActionPopupMenu popupMenu;

    /**
     * The constructor.
     * @param mainWindow the main window
     * @param personProvider the person provider
     */
    public PersonPopupListener(
            final MainWindow mainWindow,
            final DataTable<? extends PersonData> personProvider) {
        this.mainWindow = mainWindow;
        this.personProvider = personProvider;
        // The action stored under this key must be a PersonAction, or the cast throws during
        // construction.
        goToPersonAction = (PersonAction)mainWindow.getViewModel().getAction("GoToPersonAction");
        popupMenu = new ActionPopupMenu();
        popupMenu.add(goToPersonAction);
        // Each listener builds and registers its own menu, so attaching one listener to several
        // components shares a single menu.
        PopupMenuRegistry.getInstance().register(popupMenu);
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
        handlePopup(e);
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        handlePopup(e);
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
        handlePopup(e);
    }

    /**
     * Clicked, pressed and released all route here because Swing platforms report the popup
     * trigger on different mouse events.
     */
    private void handlePopup(final MouseEvent e) {
        // Nothing is shown while the view model has no selected person, even if the table has
        // rows.
        if (mainWindow.getViewModel().getSelectedPerson() == null) {
            return;
        }

        if (e.isPopupTrigger()) {
            // The row is selected before the selection is read, so the item read next comes from
            // this gesture.
            KeyboardShortcuts.selectRowOnPopup(personProvider, e);
            if (personProvider.getSelectedItem() != null) {
                // The action receives the row's person before the menu opens, so choosing the item
                // acts on that person.
                goToPersonAction.onPersonSelected(personProvider.getSelectedItem().getPerson());
                popupMenu.showAt(e);
            }
        }
    }

}
