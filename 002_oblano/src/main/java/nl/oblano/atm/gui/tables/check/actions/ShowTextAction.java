/*
 * Shows the text column of the selected row in a text viewer dialog. The dialog is created on
 * first use and reused for every later call, each of which replaces the text it shows.
 */
package nl.oblano.atm.gui.tables.check.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.dialog.TextViewerDialog;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.messages.Literals;

public final class ShowTextAction extends ParentAwareAction {

    private TextViewerDialog textDialog;

    private final RecordTable<PersonRow> entries;
    private final int textColumn;

    public ShowTextAction(final RecordTable<PersonRow> entries) {
        super(entries);
        this.entries = entries;
        // The column index is looked up once, from the table config, at construction.
        textColumn = entries.getConfig().getColumnIndex(ColumnKey.TEXT);
        setName(Literals.literal("Action|ShowText"));
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final String text = entries.getSelectedItem().getValue(textColumn).toString();
        if(textDialog == null) {
            textDialog = new TextViewerDialog(getOwnerFrame(), Literals.literal("Title|Text"));
            // Non-modal, so the user can keep working in the table while the text is shown.
            textDialog.setModal(false);
        }
        textDialog.showText(text);
    }

}
