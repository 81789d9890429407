/*
 * Lets the user pick source files to connect, with a filter limited to the inbox, the output
 * folder and the configured source folders. choose reconfigures the dialog only when the family
 * folder has changed or no longer exists, and returns an empty list without a loaded tree. It
 * disables the log menu while the dialog is shown. A selection of several files is rejected with a
 * warning when it contains a PDF or HTML file.
 */
package nl.oblano.atm.chooser;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.gui.chooser.FolderPreview;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.FileTypes;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;
import nl.oblano.zip.FileNames;

/**
 * Chooser for selecting source files.
 */
public final class SourceFileChooser {

	private final FileChooserDialog dialog;
	private final MainWindow app;
	private final ExportFolders config;

	private File folder;

	/**
	 * Creates a new source file chooser.
	 * @param app The application window.
	 */
	public SourceFileChooser(final MainWindow app) {

		this.app = app;
		this.config = app.getFamilyTreeController().getExportFolders();

		dialog = new FileChooserDialog(app, TextKeys.keyOf("Title|ConnectFile"));
		dialog.setApproveButtonText(TextKeys.keyOf("Button|Connect"));
		dialog.setMultiSelectionEnabled(true);
	}

	/**
	 * Shows the dialog for selecting a source file.
	 * @return The selected files.
	 */
	public List<File> choose() {

		if (folder == null || !folder.equals(config.getFamilyFolder()) || !folder.isDirectory()) {

			// Without a loaded tree nothing can be connected. Clearing folder forces a
			// rebuild next time.
			if (!app.getFamilyTreeController().getState().isLoaded()) {
				folder = null;
				return Collections.emptyList();
			}

			folder = config.getFamilyFolder();

			dialog.setFileFilter(new SourceFilter(dialog, config));
			dialog.setAccessory(new FolderPreview(folder));
			dialog.setCurrentDirectory(config.getInboxFolder());
		}

		app.setLogMenuEnabled(false);
		dialog.setVisible(true);
		app.setLogMenuEnabled(true);

		final List<File> files = dialog.getSelectedFiles();
		// A single PDF or HTML file passes. With two or more files, any .pdf, .html or .htm name
		// in any letter case empties the result; for example, a.jpg plus b.PDF gives a warning and
		// no files.
		if (files.size() > 1) {
			for (final File file : files) {
				final String name = file.getName().toLowerCase();
				if (name.endsWith(".pdf") || name.endsWith(".html") || name.endsWith(".htm")) {
					Dialogs.showWarning(app, TextKeys.keyOf("Msg|FileTypeCannotBeCombined"));
					return Collections.emptyList();
				}
			}
		}

		return files;
	}


	/**
	 * Source file filter that only accepts files that are allowed to be used within ATM as source files.
	 */
	private static class SourceFilter extends FileFilter {

		private final FileChooserDialog dialog;
		private final File root;
		private final File extra;
		private final List<File> sourceFolders;

		SourceFilter(final FileChooserDialog dialog, final ExportFolders config) {
			this.dialog = dialog;
			this.root = config.getInboxFolder();
			this.extra = config.getOutputFolder();
			this.sourceFolders = config.getAllSourceFolders();
		}

		@Override
		public boolean accept(final File f) {

			// The dialog asks the filter about each listed file, and each call switches
			// multi-selection on or off according to whether that file is under the inbox, so the
			// setting follows the last file checked.
			dialog.setMultiSelectionEnabled(isInsideRoot(f));

			if (f.isDirectory()) {
				return acceptDirectory(f);
			} else {
				if (acceptParent(f.getParentFile())) {
					String name = f.getName();
					String[] suffixes;
					// Under the inbox, suffixes match case-insensitively; elsewhere they must
					// match exactly.
					if (isInsideRoot(f)) {
						name = name.toLowerCase();
						suffixes = FileTypes.SOURCE_SUFFIXES_LOWER_CASE;
					} else {
						suffixes = FileTypes.SOURCE_SUFFIXES;
					}
					for (final String suffix : suffixes) {
						if (name.endsWith(suffix)) {
							return true;
						}
					}
				}
				return false;
			}
		}

		@Override
		public String getDescription() {
			return Messages.translate("File|Filter|Source");
		}

		/**
		 * Browsable folders are the inbox and everything below it, the output folder, and each
		 * source folder with its direct subfolders.
		 */
		private boolean acceptDirectory(final File f) {
			return  f.equals(root) ||
					isInsideRoot(f) ||
					f.equals(extra) ||
					sourceFolders.contains(f) ||
					sourceFolders.contains(f.getParentFile());
		}

		/**
		 * Files are offered from the inbox tree and from source folders and their direct
		 * subfolders; the output folder is not part of this test.
		 */
		private boolean acceptParent(final File f) {
			return  f.equals(root) ||
					isInsideRoot(f) ||
					sourceFolders.contains(f) ||
					sourceFolders.contains(f.getParentFile());
		}

		private boolean isInsideRoot(final File f) {
			return FileNames.isInside(root, f);
		}

	}

}
