package nl.oblano.application.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;

import nl.oblano.application.MainWindow;
import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;

/**
 * Action that writes the rows of a table as tab separated text to a file chosen
 * by the user: the selected rows, or all rows when none is selected.
 */
public class TableExportAction extends WindowAction {

    private final JTable table;

    private FileChooserDialog fileChooser;

    /**
     * Creates a new instance.
     *
     * @param window the window of the action
     * @param table  the table
     */
    public TableExportAction(final MainWindow window, final JTable table) {
        super(window);
        this.table = table;
        setName(new EllipsisMessage("Action|Table|Export"));
        setTooltip(Literals.literal("Action|Table|Export"));
        setIcons(IconLibrary.IconName.DOCUMENT_EXPORT);
        setActionCommand("TableExportAction");
        table.getModel().addTableModelListener(new TableCopyAction.RowCountListener(this, table));
        setEnabled(table.getRowCount() > 0);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (fileChooser == null) {
            fileChooser = new FileChooserDialog(getWindow(), FileChooserDialog.DialogType.SAVE,
                                                Literals.literal("Button|Save"));
        }
        fileChooser.setVisible(true);
        final File file = fileChooser.getSelectedFile();
        if (fileChooser.isCancelled() || file == null) {
            return;
        }
        if (file.exists() && !MessageDialogs.confirmFile(getWindow(), file)) {
            return;
        }
        try {
            Files.writeString(file.toPath(), TableCopyAction.getTableText(table));
        } catch (final Exception ex) {
            MessageDialogs.showException(getWindow(), ex);
        }
    }

}
