package nl.oblano.atm.chooser;

import java.io.File;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.gui.chooser.FolderPreview;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.text.TextKeys;

/**
 * Chooser for selecting a file from the miscellaneous folder.
 */
public final class OpenFileChooser {

	private final FileChooserDialog dialog;
	private final ExportFolders model;

	private File folder;


	/**
	 * Creates a new chooser for selecting files.
	 * @param app The main window.
	 */
	public OpenFileChooser(final MainWindow app) {

		this.model = app.getFamilyTreeController().getExportFolders();

		dialog = new FileChooserDialog(app, TextKeys.keyOf("Title|SelectFile"));
		// The filter does not depend on the folders, so it is set only once.
		dialog.setFileFilter(new HtmlFileFilter());
	}

	/**
	 * Shows the dialog for selecting a file.
	 * @return The selected file.
	 */
	public File choose() {

		// The preview and start folder are reset only when the miscellaneous folder has changed.
		// Otherwise the dialog reopens where it was left.
		if (folder == null || !folder.equals(model.getMiscellaneousFolder())) {

			folder = model.getMiscellaneousFolder();

			dialog.setAccessory(new FolderPreview(folder));
			dialog.setCurrentDirectory(folder);
		}

		dialog.setVisible(true);

		return dialog.getSelectedFile();
	}

}
