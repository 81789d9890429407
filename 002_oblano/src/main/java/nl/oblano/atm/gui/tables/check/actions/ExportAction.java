/*
 * Writes the rows of a record table to a text file: first a header line, then one delimited line
 * per row, with columns in the order the user sees them. actionPerformed asks the navigator for a
 * delimiter type and the text export chooser for a file. It then builds the lines with
 * toDelimitedText, hides the owner and writes the file. A TableChangeListener on the record model
 * keeps the action enabled only while the table has items.
 */
package nl.oblano.atm.gui.tables.check.actions;

import static nl.oblano.messages.Literals.literal;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableColumnModel;

import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.DelimiterType;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.TableRow;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.MessageKey;

/**
 * This class contains the action for exporting the table to a delimited
 * text file.
 *
 */
public final class ExportAction extends ParentAwareAction {

    private final MainWindow application;
    private final RecordTable<TableRow> table;


    public ExportAction(final MainWindow application, final RecordTable<TableRow> table) {
        super(table);
        this.application = application;
        this.table = table;

        setName(new EllipsisMessage("Action|File|Export"));
        setTooltip(literal("Tip|File|Export"));
        setIcons(IconLibrary.IconName.DOCUMENT_EXPORT);

        // From here on, every change to the model re-evaluates whether the table has anything to
        // export.
        table.getRecordModel().addTableModelListener(new TableChangeListener());
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        // The owner frame is made non-modal first. It is then hidden on each way out, whether the
        // delimiter choice gives null or the export goes on.
        getOwnerFrame().setModal(false);
        final DelimiterType delimiterType = application.getNavigator().getDelimiterType();
        // A null delimiter type ends the export without asking for a file.
        if (delimiterType == null) {
            getOwnerFrame().setVisible(false);
            return;
        }
        final File file = application.getFileHandler().getTextExportChooser().chooseFile(delimiterType);
        // The rows are taken before the owner is hidden, as hiding the MetadataDialog clears them.
        final List<String> lines = toDelimitedText(table, delimiterType);
        getOwnerFrame().setVisible(false);
        // A null file means no file was chosen, so nothing is written.
        if (file == null) {
            return;
        }
        try {
            // Files.write encodes the lines as UTF-8, ends each with the platform line separator
            // and replaces any existing file. The file is added to the recent files only after a
            // successful write. Any failure shows an error naming the file instead.
            Files.write(file.toPath(), lines);
            application.getRecentFiles().addFile("TextFile", file);
            MessageDialogs.showInformation(getOwnerFrame(), literal("Msg|FileSaved"));
        } catch (Exception ex) {
            MessageDialogs.showError(
                getOwnerFrame(), new MessageKey("Msg|FailedToSave", file));
        }
    }


    private void updateState() {
        // Enabled exactly when the table holds at least one item.
        setEnabled(!table.getItems().isEmpty());
    }


    /**
     * Converts the visible rows of the given table to lines of delimited
     * text, preceded by a line with the column headers.
     */
    private static List<String> toDelimitedText(final RecordTable<TableRow> table,
                                                final DelimiterType delimiterType) {
        final String delimiter = delimiterType.getDelimiter();
        final List<String> lines = new ArrayList<>();
        final TableColumnModel columnModel = table.getTableHeader().getColumnModel();

        // Headers
        String s = "";
        // Header values are joined with the delimiter and are never quoted.
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            if (!s.isEmpty()) {
                s += delimiter;
            }
            s += columnModel.getColumn(i).getHeaderValue();
        }
        lines.add(s);

        // Values
        for (final TableRow row: table.getItemsInViewOrder()) {
            s = "";
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                // View column i is converted to its model index, so each value sits under the
                // header read for that same view column, even after columns have been moved.
                final int modelIndex = table.convertColumnIndexToModel(i);
                final Object value = row.getValue(modelIndex);
                if (!s.isEmpty()) {
                    s += delimiter;
                }
                // Persons are written as their full name. A name or other value that contains the
                // delimiter is wrapped in double quotes, so with a comma delimiter x,y becomes
                // "x,y". A row holding true and then null becomes "  +  , ", with the null cell
                // written as one space.
                if (value instanceof Person) {
                    final Person p = (Person)value;
                    final String name = p.getName().getFullName();
                    if (name.contains(delimiter)) {
                        s += "\"" + name + "\"";
                    } else {
                        s += name;
                    }
                } else if (value instanceof Boolean) {
                    if ((Boolean)value) {
                        s += "  +  ";
                    } else {
                        s += "  -  ";
                    }
                } else if (value != null) {
                    if (value.toString().contains(delimiter)) {
                        s += "\"" + value + "\"";
                    } else {
                        s += value;
                    }
                } else {
                    s += " ";
                }
            }
            lines.add(s);
        }

        return lines;
    }


    /**
     * This class listens to the table model to update the enabled state of
     * the action.
     */
    private class TableChangeListener implements TableModelListener {

        /**
         * Called for every change to the table model, so the enabled state follows the current
         * item count.
         */
        @Override
        public void tableChanged(final TableModelEvent event) {
            updateState();
        }

    }

}
