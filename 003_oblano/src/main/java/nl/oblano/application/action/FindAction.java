/*
 * Asks the user for a text filter in a dialog opened over the table's top-level window. It then
 * moves the table to the next row that matches. On a match the table takes focus; otherwise a
 * no-match message is shown on that window. A table model listener keeps the action enabled only
 * while the table has items.
 */
package nl.oblano.application.action;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.data.TextFilter;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.dialog.ButtonDialog;
import nl.oblano.application.table.DataTable;
import nl.oblano.text.TextKeys;

/**
 * Finding the next matching row in a table.
 */
public final class FindAction extends WindowAction {

    private final DataTable<?> table;


    /**
     * Constructor.
     */
    public FindAction(final ApplicationWindow owner, final DataTable<?> table) {
        super(owner);
        this.table = table;
        // Only model changes are watched, and the enabled state is first computed when the model
        // fires, not in this constructor.
        table.getModel().addTableModelListener(new Listener());
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // If the table is not yet inside a Window, for example before it is added to one, the
        // action does nothing.
        if(table.getTopLevelAncestor() instanceof Window) {
            final Window window = (Window)table.getTopLevelAncestor();
            final TextFilter filter = Dialogs.selectFilter(window);
            // A null filter from the dialog means no search is run.
            if(filter != null) {
                if(table.findNextMatch(filter)) {
                    table.grabFocus();
                }
                else {
                    // The message is shown only for these two window kinds; any other window gets
                    // no feedback when nothing matches.
                    if(window instanceof ApplicationWindow) {
                        Dialogs.showInformation((ApplicationWindow)window, TextKeys.keyOf("Msg|NoMatchFound"));
                    }
                    else if(window instanceof ButtonDialog) {
                        Dialogs.showInformation((ButtonDialog)window, TextKeys.keyOf("Msg|NoMatchFound"));
                    }
                }
            }
        }
    }

    // --- Private Methods --------------------------------------------------------------------------------------------

    private void updateEnabled() {
        setEnabled(!table.getItems().isEmpty());
    }

    // --- Inner Classes ----------------------------------------------------------------------------------------------

    private class Listener implements TableModelListener {

        @Override
        public void tableChanged(final TableModelEvent event) {
            updateEnabled();
        }

    }

}
