package nl.oblano.atm.chooser;

import java.io.File;

import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.filechooser.FileChooserDialog.DialogType;
import nl.oblano.application.gui.chooser.FolderPreview;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.text.TextKeys;

/**
 * Chooser for saving html files.
 */
public final class HtmlSaveChooser {

	private final FileChooserDialog dialog;
	private final MainWindow app;
	private final ExportFolders model;

	private File folder;

	/**
	 * Creates a new chooser for saving html files.
	 * @param app The main window.
	 */
	public HtmlSaveChooser(final MainWindow app) {

		this.app = app;
		this.model = app.getFamilyTreeController().getExportFolders();

		dialog = new FileChooserDialog(app, DialogType.SAVE, TextKeys.keyOf("Title|SelectFile"));
		dialog.setFileFilter(new HtmlFileFilter());
	}

	/**
	 * Shows the dialog for selecting the html file to save to.
	 * @return The selected file.
	 */
	public File chooseHtmlFile() {

		// The preview and start folder are reset only when the miscellaneous folder has changed.
		if (folder == null || !folder.equals(model.getMiscellaneousFolder())) {

			folder = model.getMiscellaneousFolder();

			dialog.setAccessory(new FolderPreview(folder));
			dialog.setCurrentDirectory(folder);
		}

		// Repeats until the user cancels, picks a file that does not exist, or confirms
		// overwriting.
		while(true) {
			dialog.setVisible(true);
			if (dialog.isCancelled()) {
				return null;
			}
			File htmlFile = dialog.getSelectedFile();
			// ".html" is added unless the name ends in exactly that text. For example, "page.htm"
			// becomes "page.htm.html".
			if (!htmlFile.getName().endsWith(".html")) {
				htmlFile = new File(htmlFile.getParentFile(), htmlFile.getName() + ".html");
			}
			if (!htmlFile.exists() || Dialogs.confirmFile(app, htmlFile)) {
				return htmlFile;
			}
		}
	}

}
