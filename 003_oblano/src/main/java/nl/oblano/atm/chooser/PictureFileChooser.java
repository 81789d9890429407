/*
 * Lets the user pick one or more picture files to connect, with a filter that limits them to the
 * inbox and pictures folders of the current tree. choose rebuilds the filter, preview and start
 * directory only when the family folder has changed or no longer exists. It returns an empty list
 * when no tree is loaded. The log menu is disabled while the dialog is shown and enabled again
 * afterwards.
 */
package nl.oblano.atm.chooser;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.filechooser.FileFilter;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.gui.chooser.FolderPreview;
import nl.oblano.atm.FileTypes;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;
import nl.oblano.zip.FileNames;

/**
 * Chooser for selecting picture files.
 */
public final class PictureFileChooser {

	private final FileChooserDialog dialog;
	private final MainWindow app;
	private final ExportFolders config;

	private File folder;

	/**
	 * Creates a new picture file chooser.
	 * @param app The main window.
	 */
	public PictureFileChooser(final MainWindow app) {

		this.app = app;
		this.config = app.getFamilyTreeController().getExportFolders();

		dialog = new FileChooserDialog(app, TextKeys.keyOf("Title|ConnectFile"));
		dialog.setApproveButtonText(TextKeys.keyOf("Button|Connect"));
		dialog.setMultiSelectionEnabled(true);
	}

	/**
	 * Shows the dialog for selecting a file.
	 * @return The selected file(s).
	 */
	public List<File> choose() {

		if (folder == null || !folder.equals(config.getFamilyFolder()) || !folder.isDirectory()) {

			// Without a loaded tree there are no folders to offer. Clearing folder forces a
			// full rebuild on the next call.
			if (!app.getFamilyTreeController().getState().isLoaded()) {
				folder = null;
				return Collections.emptyList();
			}

			folder = config.getFamilyFolder();

			// PictureFilter copies the inbox, output and pictures folders when it is constructed,
			// so it is replaced each time the cached folder is refreshed.
			dialog.setFileFilter(new PictureFilter(config));
			dialog.setAccessory(new FolderPreview(folder));
			// The preview is given the family folder, while browsing starts in the inbox folder.
			dialog.setCurrentDirectory(config.getInboxFolder());
		}

		app.setLogMenuEnabled(false);
		dialog.setVisible(true);
		app.setLogMenuEnabled(true);

		return dialog.getSelectedFiles();
	}


	/**
	 * Picture filter.
	 */
	private static class PictureFilter extends FileFilter {

		private final File root;
		private final File source;
		private final File extra;

		PictureFilter(final ExportFolders config) {
			this.root = config.getInboxFolder();
			this.source = config.getOutputFolder();
			this.extra = config.getPicturesFolder();
		}

		@Override
		public boolean accept(final File f) {

			// Directories decide what can be browsed: the inbox and anything under it, the output
			// folder itself, and the pictures folder and anything under it.
			if (f.isDirectory()) {
				return acceptDirectory(f);
			} else {
				// A file counts only when its parent is the inbox, the pictures folder or a folder
				// under either; the output folder can be browsed but is not part of this parent
				// test.
				if (acceptParent(f.getParentFile())) {
					String name = f.getName();
					String[] suffixes;
					// Under the inbox, the match is case-insensitive, comparing the lower-cased
					// name with the lower-case suffix list; elsewhere the suffixes must match
					// exactly.
					if (isInsideRoot(f)) {
						name = name.toLowerCase();
						suffixes = FileTypes.PICTURE_SUFFIXES_LOWER_CASE;
					} else {
						suffixes = FileTypes.PICTURE_SUFFIXES;
					}
					for (final String suffix : suffixes) {
						if (name.endsWith(suffix)) {
							return true;
						}
					}
				}
			}
			return false;
		}

		@Override
		public String getDescription() {
			return Messages.translate("File|Filter|Picture");
		}

		private boolean acceptDirectory(final File f) {
			return  f.equals(root) ||
					isInsideRoot(f) ||
					f.equals(source) ||
					f.equals(extra) ||
					isInsideExtra(f);
		}

		private boolean acceptParent(final File f) {
			return  f.equals(root) || isInsideRoot(f) || f.equals(extra) || isInsideExtra(f);
		}

		private boolean isInsideRoot(final File f) {
			return FileNames.isInside(root, f);
		}

		private boolean isInsideExtra(final File f) {
			return FileNames.isInside(extra, f);
		}

	}

}
