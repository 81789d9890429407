/*
 * Exports data to a delimited file in three steps: ask for a delimiter, ask for a file for that
 * delimiter, then stop editing and pass the person view's current selection to the exporter.
 * Cancelling either choice ends the action with nothing exported. The dialog, file chooser and
 * exporter are created on first use and reused by later invocations.
 */
package nl.oblano.atm.ui.action;

import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.application.action.BaseAction;
import nl.oblano.application.common.Icons;
import nl.oblano.atm.Application;
import nl.oblano.atm.chooser.ExportFileChooser;
import nl.oblano.atm.data.general.DelimiterType;
import nl.oblano.atm.io.Exporter;
import nl.oblano.atm.ui.dialog.DelimiterDialog;
import nl.oblano.atm.ui.main.MainWindow;
import nl.oblano.text.LocalizedString;
import nl.oblano.text.Translator;

/**
 * This action exports data to a delimited file.
 */

public final class ExportAction extends BaseAction {

    private final MainWindow mainWindow;
    private final Application application;

    /**
     * Created lazily by chooseDelimiter, getFileChooser and getExporter, then kept for the life of
     * the action.
     */
    private DelimiterDialog delimiterDialog;
    private ExportFileChooser fileChooser;
    private Exporter exporter;

    /**
     * Creates this action.
     *
     * @param mainWindow Parent.
     */

    public ExportAction(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        this.application = mainWindow.getApplication();

        setText(new LocalizedString("Action|File|Export"));
        setToolTip(Translator.translate("Tip|File|Export"));
        setIcon(Icons.Name.DOCUMENT_EXPORT);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        final DelimiterType delimiter = chooseDelimiter();
        if (delimiter == null) {
            return;
        }
        // The chosen delimiter is passed to the file chooser; a null file ends the action before
        // editing is stopped.
        final File file = getFileChooser().chooseFile(delimiter);
        if (file == null) {
            return;
        }
        // Editing is stopped before the exporter reads the selection, so the export runs only
        // after the edit controller has ended editing.
        application.getEditController().stopEditing();
        getExporter().export(file, delimiter, mainWindow.getPersonView().getSelection());
    }

    /**
     * Selects the delimiter for the exported file.
     *
     * @return The delimiter; null if canceled.
     */

    public DelimiterType chooseDelimiter() {
        // The dialog is created once; isCanceled and getDelimiter are read as soon as setVisible
        // returns.
        if (delimiterDialog == null) {
            delimiterDialog = new DelimiterDialog(mainWindow);
        }
        delimiterDialog.setVisible(true);
        if (delimiterDialog.isCanceled()) {
            return null;
        }
        else {
            return delimiterDialog.getDelimiter();
        }
    }

    ///////////////////
    // Private methods
    ///////////////////

    /**
     * Returns the file chooser class.
     *
     * @return The file chooser.
     */

    private ExportFileChooser getFileChooser() {
        if (fileChooser == null) {
            fileChooser = new ExportFileChooser(this.mainWindow);
        }
        return fileChooser;
    }

    /**
     * Returns the export class.
     *
     * @return The export class.
     */

    private Exporter getExporter() {
        if (exporter == null) {
            exporter = new Exporter(mainWindow);
        }
        return exporter;
    }

}
