/*
 * Asks the user for a target file for comma- or tab-separated output, using a save dialog built
 * once per chooser. The constructor starts the dialog in the location kept under "TextFile" in the
 * main window's file store, reached either directly or through an editor context. choose picks the
 * filter from the delimiter type and appends that filter's extension when it is missing. It asks
 * before replacing an existing file and shows the dialog again until the user accepts a file or
 * cancels.
 */
package nl.oblano.atm.chooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.filechooser.FileChooserDialog.DialogType;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.DelimiterType;
import nl.oblano.atm.gui.editor.EditorContext;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;

/**
 * Chooser for csv and tsv files.
 */
public final class DelimitedFileChooser {

	private static final DelimiterFilter CSV_FILTER = new CsvFilter();
	private static final DelimiterFilter TSV_FILTER = new TsvFilter();

	private final ApplicationWindow app;
	private final FileChooserDialog saveDialog;

	/**
	 * Creates a new delimited file chooser.
	 * @param app The application window.
	 */
	public DelimitedFileChooser(final ApplicationWindow app) {

		this.app = app;

		saveDialog = new FileChooserDialog(app, DialogType.SAVE, TextKeys.keyOf("Title|SelectFile"));
		saveDialog.setNewFolderEnabled(true);
		saveDialog.initialize(new StartLocation());

		File file = null;
		if (app instanceof MainWindow) {
			final MainWindow appMainWindow = (MainWindow)app;
			file = appMainWindow.getFileStore().getFile("TextFile");
		} else {
			if (app instanceof EditorContext) {
				final EditorContext appEditorContext = (EditorContext)app;
				file = appEditorContext.getMainWindow().getFileStore().getFile("TextFile");
			}
		}
		// For any other window type, or when no file is stored, the directory set by initialize
		// stays in place.
		if (file != null) {
			saveDialog.setCurrentDirectory(file);
		}
	}

	/**
	 * Shows the dialog for selecting a delimited file.
	 * @param delimiterType The delimiter type.
	 * @return The selected file.
	 */
	public File choose(final DelimiterType delimiterType) {

		final DelimiterFilter delimitedFilter;
		// TAB maps to the .tsv filter; every other delimiter type falls back to .csv.
		switch (delimiterType) {
			case TAB:
				delimitedFilter = TSV_FILTER;
				break;
			default:
				delimitedFilter = CSV_FILTER;
				break;
		}
		saveDialog.setFileFilter(delimitedFilter);

		while(true) {
			saveDialog.setVisible(true);
			if (saveDialog.isCancelled()) {
				return null;
			}
			File csvFile = saveDialog.getSelectedFile();
			// The extension is appended rather than substituted, so "out.txt" becomes
			// "out.txt.csv".
			if (!csvFile.getName().endsWith(delimitedFilter.getExtension())) {
				csvFile = new File(csvFile.getParentFile(), csvFile.getName() + delimitedFilter.getExtension());
			}
			// Declining the overwrite confirmation loops back and reopens the dialog instead of
			// returning.
			if (!csvFile.exists() || Dialogs.confirmFile(app, csvFile)) {
				return csvFile;
			}
		}
	}


	/**
	 * Abstract file filter for delimited files.
	 */
	private static abstract class DelimiterFilter extends FileFilter {

		/**
		 * Each filter supplies the suffix that choose appends, so filtering and naming use the
		 * same extension.
		 */
		abstract String getExtension();

	}

	/**
	 * File filter for accepting csv files.
	 */
	private static class CsvFilter extends DelimiterFilter {

		@Override
		public boolean accept(final File f) {
			// Directories are accepted so the user can navigate; files are matched on their
			// lower-cased name.
			return (f.isDirectory() || f.getName().toLowerCase().endsWith(".csv"));
		}

		@Override
		public String getDescription() {
			return Messages.translate("File|Filter|Csv");
		}

		@Override
		public String getExtension() {
			return ".csv";
		}

	}


	/**
	 * File filter for accepting tsv files.
	 */
	private static class TsvFilter extends DelimiterFilter {

		@Override
		public boolean accept(final File f) {
			return (f.isDirectory() || f.getName().toLowerCase().endsWith(".tsv"));
		}

		@Override
		public String getDescription() {
			return Messages.translate("File|Filter|Tsv");
		}

		@Override
		public String getExtension() {
			return ".tsv";
		}

	}

}
