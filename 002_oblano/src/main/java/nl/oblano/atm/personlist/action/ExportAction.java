package nl.oblano.atm.personlist.action;

import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.DelimiterType;
import nl.oblano.atm.dialog.DelimiterDialog;
import nl.oblano.atm.filechooser.TextExportChooser;
import nl.oblano.atm.io.TextFileExporter;
import nl.oblano.atm.personlist.PersonListWindow;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

/**
 * This export action handles exporting of data to a file.
 */
public final class ExportAction extends AppAction {

    // -----  INSTANCE VARIABLES

    private final PersonListWindow personList;
    /**
     * The main window is captured once, when the action is built.
     */
    private final MainWindow mainWindow;
    private DelimiterDialog delimiterDialog;
    private TextExportChooser fileChooser;
    private TextFileExporter exporter;


    // -----  CONSTRUCTORS

    /**
     * Creates a new instance.
     *
     * @param personList the person list
     */
    public ExportAction(final PersonListWindow personList) {
        super();
        this.personList = personList;
        this.mainWindow = personList.getMainWindow();
        setName(Literals.literal("Action|File|Export"));
        setTooltip(new MessageKey("Tip|File|Export"));
        setIcons(IconLibrary.IconName.DOCUMENT_EXPORT);
    }


    // -----  OVERRIDDEN METHODS

    @Override
    public void actionPerformed(final ActionEvent ae) {
        DelimiterType type = showDelimiterDialog();
        // Cancelling either choice ends the action before anything is saved or written.
        if (type == null) {
            return;
        }
        File file = getFileChooser().chooseFile(type);
        if (file == null) {
            return;
        }
        // An edit in progress is ended only after both choices are confirmed, right before the export.
        mainWindow.getFactEditor().stopEditing();
        getExporter().export(file, type, personList.getTable().getPersonFilter());
    }

    public DelimiterType showDelimiterDialog() {
        // The dialog is created on first use and reused afterwards.
        if (delimiterDialog == null) {
            delimiterDialog = new DelimiterDialog(personList);
        }
        delimiterDialog.setVisible(true);
        // A null result tells actionPerformed to stop.
        if (delimiterDialog.isCancelled()) {
            return null;
        }
        return delimiterDialog.getSelection();
    }

    private TextExportChooser getFileChooser() {
        if (fileChooser == null) {
            fileChooser = new TextExportChooser(personList);
        }
        return fileChooser;
    }

    private TextFileExporter getExporter() {
        // The exporter is created once and reused for every export.
        if (exporter == null) {
            exporter = new TextFileExporter(mainWindow);
        }
        return exporter;
    }

}
