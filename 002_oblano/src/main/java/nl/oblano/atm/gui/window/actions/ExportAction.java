package nl.oblano.atm.gui.window.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.table.TableColumnModel;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.data.general.DelimiterType;
import nl.oblano.atm.gui.data.DataWindow;
import nl.oblano.atm.person.list.PersonTable;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

/**
 * This action exports the visible rows of the person list to a delimited text file.
 */
public final class ExportAction extends AppAction {

    private final DataWindow window;

    public ExportAction(final DataWindow window) {
        this.window = window;
        setName(new EllipsisMessage("Action|File|Export"));
        setTooltip(Literals.literal("Tip|File|Export"));
        setIcons(IconLibrary.IconName.DOCUMENT_EXPORT);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Cancelling either choice ends the action before anything is written.
        final DelimiterType delimiterType = window.getMainWindow().getNavigator().getDelimiterType();
        if (delimiterType == null) {
            return;
        }
        final File file = window.getMainWindow().getFileHandler().getTextExportChooser().chooseFile(delimiterType);
        if (file == null) {
            return;
        }
        try {
            Files.write(file.toPath(), toDelimitedText(window.getTable(), delimiterType));
            MessageDialogs.showInformation(window, Literals.literal("Msg|FileSaved"));
        } catch (Exception ex) {
            MessageDialogs.showError(window, new MessageKey("Msg|FailedToSave", file));
        }
    }

    /**
     * Converts the visible rows of the table to lines of delimited text, preceded by a line with
     * the column headers. A value containing the delimiter is wrapped in double quotes.
     */
    private static List<String> toDelimitedText(final PersonTable table, final DelimiterType delimiterType) {
        final String delimiter = delimiterType.getDelimiter();
        final List<String> lines = new ArrayList<>();
        final TableColumnModel columnModel = table.getTableHeader().getColumnModel();
        final List<String> headers = new ArrayList<>();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            headers.add(quote(String.valueOf(columnModel.getColumn(i).getHeaderValue()), delimiter));
        }
        lines.add(String.join(delimiter, headers));
        for (int row = 0; row < table.getRowCount(); row++) {
            final List<String> values = new ArrayList<>();
            for (int i = 0; i < columnModel.getColumnCount(); i++) {
                final Object value = table.getValueAt(row, i);
                values.add(value == null ? "" : quote(value.toString(), delimiter));
            }
            lines.add(String.join(delimiter, values));
        }
        return lines;
    }

    private static String quote(final String value, final String delimiter) {
        return value.contains(delimiter) ? "\"" + value + "\"" : value;
    }

}
