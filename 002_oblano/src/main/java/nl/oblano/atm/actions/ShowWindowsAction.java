/*
 * Lists every window the application has created, with its owner, in a two-column table shown
 * through the navigator on Shift+F11. Unlike the message-based actions, it extends AppAction
 * directly. The table is built once, then cleared and refilled on each run.
 */
package nl.oblano.atm.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.facts.model.TableRow;
import nl.oblano.atm.check.tabs.NoActionCheckPopupFactory;
import nl.oblano.messages.PlainText;

public final class ShowWindowsAction extends AppAction {

    private static final KeyStroke shortcut = KeyStroke.getKeyStroke(KeyEvent.VK_F11, KeyEvent.SHIFT_DOWN_MASK);

    private final MainWindow application;
    private NoActionCheckPopupFactory windowsTable;

    public ShowWindowsAction(MainWindow application) {
        this.application = application;
        setName(new PlainText("Show windows"));
        setActionCommand("ShowWindowsAction");
        setAccelerators(shortcut, application.getSettings().getShortcut("ShowWindowsAction"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // On the first run this creates the table with its title and both columns; later runs only
        // remove the old rows.
        if (windowsTable == null) {
            windowsTable = new NoActionCheckPopupFactory("TestWindows");
            windowsTable.setDialogTitle(new PlainText("Windows"));
            windowsTable.addColumn("Window");
            windowsTable.addColumn("Owner");
        } else {
            windowsTable.clearRows();
        }
        for (Window w: Window.getWindows()) {
            // The class name plus the identity hash code tells apart windows of the same class,
            // e.g. JDialog - 12345678. Identity hash codes are not guaranteed to be unique.
            String windowInfo = w.getClass().getSimpleName() + " - " + System.identityHashCode(w);
            String ownerInfo;
            // Ownerless windows show a dash in the Owner column.
            if (w.getOwner() == null)
                ownerInfo = "-";
            else
                ownerInfo = w.getOwner().getClass().getSimpleName() + " - " + System.identityHashCode(w.getOwner());
            windowsTable.addRow(new TableRow(windowInfo, ownerInfo));
        }
        application.getNavigator().showTable(windowsTable);
    }

}
