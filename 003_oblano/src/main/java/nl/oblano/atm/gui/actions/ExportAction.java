/*
 * Exports the rows shown in a check-message table to a delimited UTF-8 text file. It first asks
 * for the delimiter type and then for the target file. It writes one header line built from the
 * table's column model, followed by one line per displayed row. The saved file is added to the
 * recent files list. A listener on the table model keeps the action enabled only while the model
 * has items.
 */
package nl.oblano.atm.gui.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.DelimiterType;
import nl.oblano.atm.dialogs.ReferenceListDialog;
import nl.oblano.atm.table.column.CheckMessage;
import nl.oblano.atm.table.column.EntityTable;
import nl.oblano.application.action.WindowAction;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextKeys;
import nl.oblano.zip.FileNames;

public final class ExportAction extends WindowAction {

    private final EntityTable<CheckMessage> table;
    private final MainWindow application;
    private final boolean materialOverview;

    public ExportAction(final MainWindow application, final EntityTable<CheckMessage> table) {
        super(application);
        this.application = application;
        this.table = table;
        table.getTypedModel().addTableModelListener(new TableChangeListener());
        // Only the table titled "MaterialOverview" gets the minus-sign replacement during export.
        materialOverview = table.getDefinition().getTitle().equals("MaterialOverview");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final ReferenceListDialog dialog = (ReferenceListDialog)table.getTopLevelAncestor();
        // A modal dialog is made non-modal while the delimiter prompt and file chooser run; it is
        // set modal again on the cancel path and after the file choice, and only if it was modal
        // before.
        final boolean dialogIsModal = disableModal(dialog);
        final DelimiterType delimiterType = application.getPrompts().askDelimiterType();
        // A null delimiter type means the prompt was cancelled, so nothing is written.
        if (delimiterType == null) {
            if (dialogIsModal) {
                enableModal(dialog);
            }
            return;
        }
        final File file = application.getFamilyTreeController().getFileChooser().chooseExportFile(delimiterType);
        if (dialogIsModal) {
            enableModal(dialog);
        }
        if (file == null) {
            return;
        }
        final String delimiter = delimiterType.getDelimiter();
        final List<String> lines = new ArrayList<>();
        // Add headers.
        final TableColumnModel columnModel = table.getTableHeader().getColumnModel();
        // Headers come from the header's column model, so they follow the columns in their current
        // on-screen order and count, joined by the delimiter.
        String headers = "";
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            if (!headers.isEmpty()) {
                headers += delimiter;
            }
            headers += columnModel.getColumn(i).getHeaderValue();
        }
        lines.add(headers);
        // Add data
        for (CheckMessage tableRow : table.getDisplayedItems()) {
            int count = 0;
            String row = "";
            for (Object value : tableRow.getValues()) {
                if (!row.isEmpty()) {
                    row += delimiter;
                }
                if (value != null) {
                    // A value containing the delimiter is wrapped in double quotes so that it
                    // stays one field.
                    if (value.toString().contains(delimiter)) {
                        row += "\"" + value + "\"";
                    }
                    else {
                        row += value;
                    }
                }
                else {
                    // A null value is written as a single space.
                    row += " ";
                }
                count++;
                if (count == columnModel.getColumnCount()) {
                    break;
                }
            }
            // Replace minus signs with plain hyphens.
            if (materialOverview) {
                // U+2212 MINUS SIGN characters are replaced by ASCII hyphens.
                row = row.replace("\u2212", "-");
            }
            lines.add(row);
        }
        try {
            // The file is added to the recent files and a confirmation is shown only when the
            // write succeeds; any exception produces a failed-to-save message naming the file.
            FileNames.writeLines(file, lines, StandardCharsets.UTF_8);
            application.getRecentFiles().add("TextFile", file);
            Dialogs.showInformation(dialog, TextKeys.keyOf("Msg|FileSaved"));
        }
        catch (Exception ex) {
            Dialogs.showError(dialog, new KeyedMessage("Msg|FailedToSave", file));
        }
    }

    private void updateEnabled() {
        // Called from the model listener, so the enabled state follows each change to the model's
        // item list.
        setEnabled(!table.getItems().isEmpty());
    }

    /**
     * Returns the previous modality so that callers restore it only for a dialog that was modal.
     */
    private static boolean disableModal(final ReferenceListDialog dialog) {
        boolean dialogIsModal = dialog.isModal();
        if (dialogIsModal) {
            dialog.setModal(false);
        }
        return dialogIsModal;
    }

    private static void enableModal(final ReferenceListDialog dialog) {
        dialog.setModal(true);
    }

    private class TableChangeListener implements TableModelListener {
        @Override
        public void tableChanged(final TableModelEvent e) {
            updateEnabled();
        }
    }
}
