/*
 * Asks for a csv or tsv file to export delimited text to. The start folder comes from the TextFile
 * entry of recent files, read through the main window directly or through the main window of a
 * person list window. chooseFile picks the tsv filter for tab delimiters and the csv filter for
 * every other delimiter type. It appends that filter's extension when the chosen name lacks it and
 * asks before an existing file is overwritten.
 */
package nl.oblano.atm.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.DelimiterType;
import nl.oblano.atm.personlist.PersonListWindow;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;

/**
 * Filechooser for exporting texts.
 */

public final class TextExportChooser {

    /**
     * The filters hold no state, so all instances share them; each call to chooseFile installs one
     * of them on the chooser.
     */
    private static final DelimitedFilter csvFilter = new CsvFilter();
    private static final DelimitedFilter tsvFilter = new TsvFilter();

    private final FileChooserDialog chooser;
    /**
     * Typed as the general window class so both window kinds can own the chooser; the overwrite
     * confirmation is shown over this window.
     */
    private final nl.oblano.application.MainWindow app;

    public TextExportChooser(final nl.oblano.application.MainWindow app) {

        this.app = app;

        this.chooser = new FileChooserDialog(app,
                FileChooserDialog.DialogType.SAVE,
                Literals.literal("Title|SelectFile"));

        this.chooser.setNewFolderEnabled(true);
        this.chooser.setLocationProvider(new DefaultFileChooserAccessory());

        File file = null;

        // The last text file is read from whichever window type opened the chooser; for any other
        // window the chooser keeps its default directory.
        if(app instanceof MainWindow) {
            final MainWindow mainWindow = (MainWindow)app;
            file = mainWindow.getRecentFiles().getFolder("TextFile");
        } else if(app instanceof PersonListWindow) {
            final PersonListWindow dataWindow = (PersonListWindow)app;
            file = dataWindow.getMainWindow().getRecentFiles().getFolder("TextFile");
        }

        if(file != null) {
            this.chooser.setCurrentDirectory(file);
        }

    }

    public File chooseFile(final DelimiterType delimiterType) {

        final DelimitedFilter filter;

        // Only TAB is handled on its own; every other delimiter type gets the csv filter and
        // extension.
        switch(delimiterType) {

            case TAB:

                filter = tsvFilter;
                break;

            default:

                filter = csvFilter;
                break;

        }

        this.chooser.setFileFilter(filter);

        File file;

        do {

            this.chooser.setVisible(true);

            if(this.chooser.isCancelled()) {
                return null;
            }

            file = this.chooser.getSelectedFile();

            // Only the current filter's extension counts. With a tab delimiter, people becomes
            // people.tsv, and people.csv becomes people.csv.tsv.
            if(!file.getName().toLowerCase().endsWith(filter.getExtension())) {
                file = new File(file.getParentFile(), file.getName() + filter.getExtension());
            }

        } while(file.exists() && !MessageDialogs.confirmFile(this.app, file));

        return file;

    }

    /**
     * Pairs a filter with the extension that chooseFile appends to names lacking it; each
     * subclass's accept tests the same extension.
     */
    private static abstract class DelimitedFilter extends FileFilter {

        abstract String getExtension();

    }

    private static class CsvFilter extends DelimitedFilter {

        @Override
        public boolean accept(final File file) {

            return file.isDirectory() || file.getName().toLowerCase().endsWith(".csv");

        }

        @Override
        public String getDescription() {

            return Messages.getText("File|Filter|Csv");

        }

        @Override
        public String getExtension() {

            return ".csv";

        }

    }

    private static class TsvFilter extends DelimitedFilter {

        @Override
        public boolean accept(final File file) {

            return file.isDirectory() || file.getName().toLowerCase().endsWith(".tsv");

        }

        @Override
        public String getDescription() {

            return Messages.getText("File|Filter|Tsv");

        }

        @Override
        public String getExtension() {

            return ".tsv";

        }

    }

}
