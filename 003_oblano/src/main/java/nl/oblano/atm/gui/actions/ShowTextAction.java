/*
 * Shows the text cell of the focused row in a non-modal text viewer, created once and reused for
 * later calls; it has no enabling logic of its own.
 */
package nl.oblano.atm.gui.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.action.BaseAction;
import nl.oblano.application.dialog.LicenseViewer;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialogs.ReferenceListDialog;
import nl.oblano.atm.table.column.ColumnType;
import nl.oblano.atm.table.column.EntityTable;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.text.TextKeys;

public final class ShowTextAction extends BaseAction {

    private final MainWindow app;
    private final EntityTable<PersonRow> table;
    private final int textIndex;

    private LicenseViewer textDialog;

    public ShowTextAction(final MainWindow app, final EntityTable<PersonRow> table) {
        this.app = app;
        this.table = table;
        textIndex = table.getDefinition().getColumnIndex(ColumnType.TEXT);
        setActionCommand(TextKeys.keyOf("Action|ShowText"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        final ReferenceListDialog table = (ReferenceListDialog)this.table.getTopLevelAncestor();
        // The cell value is turned into text with toString before it is shown.
        final String text = this.table.getFocusedRow().getValue(textIndex).toString();

        // Owned by the main window and made non-modal, so the table can still be used while the
        // text is open.
        if(textDialog == null) {
            textDialog = new LicenseViewer(app, TextKeys.keyOf("Title|Text"));
            textDialog.setModal(false);
        }

        textDialog.setText(text);
        textDialog.setVisible(true);

    }

}
