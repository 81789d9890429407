package nl.oblano.atm.gui.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import nl.oblano.application.table.DataTable;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.ui.age.PersonData;

/**
 * Mouse listener of a person table: a double click shows the person of the selected row in the
 * main window.
 */
public final class DoubleClickListener extends MouseAdapter {

    private final MainWindow mainWindow;

    /**
     * The constructor.
     * @param mainWindow the main window
     */
    public DoubleClickListener(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
    }

    @Override
    public void mouseReleased(final MouseEvent event) {
        // KeyboardShortcuts.isDoubleClick matches the release of the second click only. Only a double
        // click on a table with a selected person row shows that person.
        if (KeyboardShortcuts.isDoubleClick(event) && event.getSource() instanceof DataTable<?> table
                && table.getSelectedItem() instanceof PersonData row) {
            mainWindow.showPerson(row.getPerson());
        }
    }

}
