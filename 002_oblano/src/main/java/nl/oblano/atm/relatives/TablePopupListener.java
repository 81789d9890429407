/*
 * Shows a given popup menu over a PersonTable on the platform's popup trigger. It first selects
 * the row under the mouse and points the go-to-person action at that row's person. All three mouse
 * callbacks route through showPopup because the trigger comes on press on some platforms and on
 * release on others; isPopupTrigger filters out the rest. Subclasses override showPopup to add
 * conditions and then call super.
 */
package nl.oblano.atm.relatives;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.ui.PopupMenuRegistry;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.PersonAction;
import nl.oblano.atm.data.genealogy.Person;

/**
 * This class implements a listener for the popup menu that a table may contain.
 */
public abstract class TablePopupListener extends MouseAdapter {

    private final MainWindow app;
    private final PersonTable table;
    private final ActionPopupMenu popupMenu;
    private final PersonAction goToAction;

    public TablePopupListener(final MainWindow app, final PersonTable table, final ActionPopupMenu popupMenu) {
        this.app = app;
        this.table = table;
        this.popupMenu = popupMenu;
        PopupMenuRegistry.getInstance().register(popupMenu);
        goToAction = (PersonAction)app.getViewModel().getAction("GoToPersonAction");
    }

    @Override
    public void mouseClicked(final MouseEvent event) {
        showPopup(event);
    }

    @Override
    public void mousePressed(final MouseEvent event) {
        showPopup(event);
    }

    @Override
    public void mouseReleased(final MouseEvent event) {
        showPopup(event);
    }

    protected void showPopup(final MouseEvent event) {
        // No menu appears while no family tree is loaded.
        if(app.getFamilyTree() == null) {
            return;
        }
        if(event.isPopupTrigger()) {
            KeyboardShortcuts.selectRowOnPopup(table, event);
            Person person = null;
            if(table.getSelectedItem() != null) {
                person = table.getSelectedItem().getPerson();
            }
            // person stays null when no row is selected, and the action is told so.
            goToAction.onPersonSelected(person);
            // The fact editor is refreshed before the menu opens.
            app.getFactEditor().refresh();
            popupMenu.showAt(event);
        }
    }
}
