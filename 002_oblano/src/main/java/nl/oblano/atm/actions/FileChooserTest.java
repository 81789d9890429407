/*
 * Opens the application's FileChooserDialog in OPEN mode with any selection type and the details
 * view on. It is preset to a fixed directory and a preselected file path in that directory. After
 * the dialog closes, it reports either "Cancelled" or the normalized path of each selected file in
 * an information dialog owned by the main window.
 */
package nl.oblano.atm.actions;

import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.filechooser.FileChooserDialog.DialogType;
import nl.oblano.application.filechooser.FileChooserDialog.SelectionMode;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.PlainText;
import nl.oblano.messages.Translatable;

public final class FileChooserTest extends MessageAction {

    /**
     * Kept as the owner of both the chooser and the result dialogs.
     */
    private final MainWindow mainWindow;
    private File tmpDirectory;
    private File missingFile;

    public FileChooserTest(final MainWindow mainWindow) {
        super(mainWindow);
        this.mainWindow = mainWindow;
        setName(new PlainText("Test FileChooser"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Both paths are reset on every run, before openChooser reads them.
        tmpDirectory = new File("/home/jdoe/PDrive/tmp");
        missingFile = new File("/home/jdoe/PDrive/tmp/DezeFileBestaatNiet.txt");
        openChooser(new PlainText("Open multi file or directory"), DialogType.OPEN, SelectionMode.ALL, true);
    }

    private void openChooser(final Translatable title,
                             final DialogType dialogType,
                             final SelectionMode selectionMode,
                             final boolean detailsView) {
        final FileChooserDialog chooser = new FileChooserDialog(mainWindow, dialogType, title);
        // Each option is applied only when given, so a null mode, a false detailsView or a null
        // path leaves the chooser's own default in place.
        if (selectionMode != null) {
            chooser.setSelectionMode(selectionMode);
        }
        if (detailsView) {
            chooser.setDetailsView(detailsView);
        }
        if (tmpDirectory != null) {
            chooser.setCurrentDirectory(tmpDirectory);
        }
        if (missingFile != null) {
            chooser.setSelectedFile(missingFile);
        }

        chooser.setVisible(true);
        // Cancellation and selection are read right after setVisible returns, so they reflect the
        // dialog's state at that moment.
        if (chooser.isCancelled()) {
            MessageDialogs.showInformation(mainWindow, new PlainText("Cancelled"));
        } else {
            String message = "Selected:\n";

            // Each path is run through FileUtils.normalizedPath and put on its own line under the
            // "Selected:" header.
            for (final File file : chooser.getSelectedFiles()) {
                message = message + FileUtils.normalizedPath(file) + "\n";
            }

            MessageDialogs.showInformation(mainWindow, new PlainText(message));
        }
    }

}
