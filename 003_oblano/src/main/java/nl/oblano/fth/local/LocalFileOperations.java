/*
 * Moves, copies, deletes, zips and unzips files for the local panel, asking the user about
 * overwrites and deletions through dialogs. Moves and copies run directly on the calling thread.
 * Delete, compress and extract hand their work to a SwingWorker, show the shared progress dialog
 * and then block on get() for the result. Each worker's done() hides that dialog, which is created
 * lazily on first use and reused afterwards. Each operation that completes without an error
 * reloads the panel's current folder.
 */
package nl.oblano.fth.local;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.dialog.ConfirmDialog;
import nl.oblano.application.dialog.ProgressDialog;
import nl.oblano.application.dialog.QuestionDialog;
import nl.oblano.application.filechooser.NewFolderDialog;
import nl.oblano.core.AppException;
import nl.oblano.fth.MainFrame;
import nl.oblano.fth.util.FileHelper;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;
import nl.oblano.zip.FileNames;
import nl.oblano.zip.ZipArchiver;
import nl.oblano.zip.ZipExtractor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class LocalFileOperations {

		// Static fields

	private static final Logger LOGGER = LoggerFactory.getLogger(LocalFileOperations.class);

		// Fields

	private ProgressDialog progressDialog;

	private final MainFrame owner;
	private final LocalFilePanel panel;

		// Constructor

	public LocalFileOperations(final MainFrame owner, final LocalFilePanel panel) {
		this.owner = owner;
		this.panel = panel;
	}

		// Public methods

	public void moveFiles(final List<File> sources, final File destination) {
		LOGGER.debug("move files to " + destination);
		// An empty list returns at once, without a reload.
		if(sources.isEmpty()) {
			return;
		}
		// Only the first source's parent is compared with the destination, and a move into that
		// same folder is refused with a warning.
		if(sources.get(0).getParentFile().equals(destination)) {
			Dialogs.showWarning(owner, TextKeys.keyOf("Msg|SourceEqualsDestination"));
			return;
		}
		// A source equal to the destination is warned about and removed from the caller's list.
		// The break right after the removal means at most one entry is dropped and the for-each
		// never continues over the changed list.
		for(final File file: sources) {
			if(file.equals(destination)) {
				Dialogs.showWarning(owner,
									new KeyedMessage("Msg|DestinationIsSubfolderOfSourceFolder", file));
				sources.remove(file);
				break;
			}
		}

		// The overwrite question is asked only when a direct child of the destination shares a
		// name with a source; e.g. moving a.txt into a folder that already holds a.txt sets the
		// flag. The inner break only leaves the inner loop.
		boolean overwrite = false;
		for(final File targetFile : FileNames.listFiles(destination)) {
			for(final File sourceFile : sources) {
				if(targetFile.getName().equals(sourceFile.getName())) {
					overwrite = true;
					break;
				}
			}
		}
		if(overwrite) {
			final ConfirmDialog dialog = owner.getDialogFactory().createConfirmDialog(panel, TextKeys.keyOf("Msg|ConfirmOverwriteFiles"));
			dialog.setVisible(true);
			if(dialog.isCancelled()) {
				return;
			}
			// The dialog's refresh() result becomes the overwrite choice, so the user can go on
			// with the move while keeping the existing files.
			overwrite = dialog.refresh();
		}

		moveEntries(sources, destination, overwrite);
		refreshPanel();
	}

	/**
	 * Moves each source into destination. When the target exists, two folders are merged by
	 * recursing over the source folder's children. A file is replaced only if overwrite is set and
	 * the old target was first trashed or deleted. A file meeting a folder, or a folder meeting a
	 * file, is skipped without a message. Failed moves are only logged.
	 */
	private void moveEntries(final List<File> sources,
							 final File destination,
							 final boolean overwrite) {
		for(final File source : sources) {
			LOGGER.debug("handling file " + source);
			// Sources the helper rejects are reported and skipped, and the loop goes on with the
			// rest.
			if(FileHelper.isInvalidTarget(source, destination)) {
				Dialogs.showError(owner, new KeyedMessage("Msg|InvalidOperationSkipped", source));
				continue;
			}
			final File target = new File(destination, source.getName());
			if(target.exists()) {
				if(source.isDirectory() && target.isDirectory()) {
					moveEntries(FileNames.listFiles(source), target, overwrite);
				} else if(source.isFile() && target.isFile()) {
					// Short-circuit order matters: moveFile runs only when overwrite is on and
					// moveToTrash reported success, otherwise the source stays where it is.
					if(overwrite && moveToTrash(target)) {
						moveFile(source, target);
					}
				}
			} else {
				moveFile(source, target);
			}
		}
	}

	/**
	 * Copies sources into destination. When the sources' folder is the destination itself, each
	 * copy gets a unique name and no overwrite question is asked. Otherwise a name clash triggers
	 * the same confirm dialog as in moveFiles, and canTransfer filters out each source it rejects.
	 */
	public void copyFiles(final List<File> sources, final File destination) {
		LOGGER.debug("copy files to " + destination);
		if(sources.isEmpty()) {
			return;
		}
		final boolean sameFolder = sources.get(0).getParentFile().equals(destination);
		boolean overwrite = false;
		if(!sameFolder) {
			for(final File targetFile : FileNames.listFiles(destination)) {
				for(final File sourceFile : sources) {
					if(targetFile.getName().equals(sourceFile.getName())) {
						overwrite = true;
						break;
					}
				}
			}
			if(overwrite) {
				final ConfirmDialog dialog = owner.getDialogFactory().createConfirmDialog(panel, TextKeys.keyOf("Msg|ConfirmOverwriteFiles"));
				dialog.setVisible(true);
				if(dialog.isCancelled()) {
					return;
				}
				overwrite = dialog.refresh();
			}
		}
		for(final File source : sources) {
			File target = new File(destination, source.getName());
			if(sameFolder) {
				// A freshly derived free name means a copy into the same folder never collides
				// with its own source.
				target = FileHelper.createUniqueFile(target);
			} else if(!canTransfer(source, target)) {
				Dialogs.showError(owner, new KeyedMessage("Msg|InvalidOperationSkipped", source));
				continue;
			}
			LOGGER.debug("source " + source);
			LOGGER.debug("targetFile " + target);
			try {
				if(source.isDirectory()) {
					copyDirectory(source, target, overwrite);
				} else if(overwrite) {
					// REPLACE_EXISTING lets Files.copy replace an existing file. Without it an
					// existing target throws FileAlreadyExistsException, which is handled below.
					Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
				} else {
					Files.copy(source.toPath(), target.toPath());
				}
			} catch(final Exception e) {
				LOGGER.error(Messages.translate("Msg|FailedToCopyAToB", source, target), e);
				// A name clash that the user chose not to overwrite is no failure to report.
				if(!(e instanceof FileAlreadyExistsException)) {
					Dialogs.showError(owner, new KeyedMessage("Msg|FailedToCopyAToB", source, target));
				}
			}
		}

		refreshPanel();
	}

	/**
	 * Files.copy on a directory creates only an empty directory, so each entry of the tree is
	 * copied on its own. Target paths are mapped by dropping the source's leading name elements. A
	 * failure on one entry is logged and the loop continues, and nothing is shown to the user.
	 */
	private void copyDirectory(final File source, final File target, final boolean overwrite) {
		LOGGER.debug("---------------- copy directory ----------------------");
		final int nameCount = source.toPath().getNameCount();
		final Path targetBase = target.toPath();
		for(final File file : FileNames.listTree(source)) {
			System.out.println("\n\nfile " + file);
			final Path targetPath;
			if(file.equals(source)) {
				targetPath = targetBase;
			} else {
				final Path filePath = file.toPath();
				// Example: source /home/u/docs has 3 name elements; entry /home/u/docs/img/a.png
				// has 5, so subpath(3,5) is img/a.png, and resolving it under the target gives
				// target/img/a.png.
				final Path relativePath = filePath.subpath(nameCount, filePath.getNameCount());
				targetPath = targetBase.resolve(relativePath);
			}
			System.out.println("targetPath " + targetPath);

			try {
				if(overwrite) {
					// With REPLACE_EXISTING, an existing directory target is replaced only if it
					// is empty; otherwise Files.copy throws DirectoryNotEmptyException, which is
					// logged below.
					Files.copy(file.toPath(), targetPath, StandardCopyOption.REPLACE_EXISTING);
				} else {
					Files.copy(file.toPath(), targetPath);
				}
			} catch(final Exception e) {
				LOGGER.error(Messages.translate("Msg|FailedToCopyAToB", file, targetPath), e);
			}
		}
	}

	/**
	 * Deletes the selected rows whose files still exist, after a confirmation. If none exist, the
	 * panel just reloads. More than 50 files show an information message and clear the selection,
	 * and nothing is deleted.
	 */
	public void deleteSelectedFiles() {
		final List<File> files = new ArrayList<>();
		for(final FileRow row : panel.getFileTable().getSelectedItems()) {
			if(row.getFile().exists()) {
				files.add(row.getFile());
			}
		}
		if(files.isEmpty()) {
			refreshPanel();
		} else {
			if(files.size() > 50) {
				Dialogs.showInformation(owner, new KeyedMessage("Msg|MaximumDeleteFiles", 50));
				panel.getFileTable().clearSelection();
				return;
			}
			TextItem question = TextKeys.keyOf("Msg|ConfirmDeleteFiles");
			// A single entry gets a question naming that file or folder, while several entries use
			// the generic question.
			if(files.size() == 1) {
				final File file = files.get(0);
				if(file.isDirectory()) {
					question = new KeyedMessage("Msg|ConfirmDeleteFolder", file.getName());
				} else {
					question = new KeyedMessage("Msg|ConfirmDeleteFile", file.getName());
				}
			}
			final QuestionDialog questionDialog = owner.getDialogFactory().createQuestionDialog(panel, question);
			questionDialog.setVisible(true);
			// A false refresh() means the question was declined, and the method stops before
			// anything is deleted.
			if(!questionDialog.refresh()) {
				return;
			}

			// The worker is started first and the progress dialog shown after it; the worker's
			// done() hides the dialog once the background work ends.
			final DeleteWorker worker = new DeleteWorker(files);
			worker.execute();
			if(progressDialog == null) {
				progressDialog = new ProgressDialog(owner);
			}
			progressDialog.setMessage(TextKeys.keyOf("Progress|DeletingFiles"));
			progressDialog.setVisible(true);
			try {
				// get() waits for doInBackground and rethrows its exception as the cause of an
				// ExecutionException. On failure an error is shown and the panel is not reloaded.
				worker.get();
				refreshPanel();
			} catch(final ExecutionException e) {
				Dialogs.showError(owner, TextKeys.keyOf("Msg|FailedToDeleteFiles"));
			} catch(final InterruptedException ignore) {
			}
		}
	}

	private void refreshPanel() {
		panel.reload();
	}

	/**
	 * Files.move without options fails when the target exists, which is why moveEntries clears the
	 * target first. A failure is logged and gives false.
	 */
	private static boolean moveFile(final File source, final File target) {
		try {
			Files.move(source.toPath(), target.toPath());
			return true;
		} catch(final Exception e) {
			LOGGER.error(Messages.translate("Msg|FailedToMoveAToB", source, target), e);
		}
		return false;
	}

	/**
	 * Returns false for a folder onto a file or a file onto a folder, and when destination lies
	 * inside source. startsWith compares whole name elements: copying folder /x/a into itself
	 * gives target /x/a/a and is refused, while /x/ab would not count as inside /x/a.
	 */
	private static boolean canTransfer(final File source, final File destination) {
		if(source.isDirectory() && destination.isFile() || source.isFile() && destination.isDirectory()) {
			return false;
		}
		return !destination.toPath().startsWith(source.toPath());
	}

	/**
	 * Sends the file to the platform trash when that is supported, otherwise deletes it outright.
	 * Returns true only on success and logs each failure it catches.
	 */
	private static boolean moveToTrash(final File file) {
		try {
			final Desktop desktop = Desktop.getDesktop();
			if(desktop.isSupported(Desktop.Action.MOVE_TO_TRASH)) {
				if(!desktop.moveToTrash(file)) {
					LOGGER.error(Messages.translate("Msg|FailedToMoveFilesToTrash"));
					return false;
				}
			} else {
				FileNames.deleteFile(file);
			}
			return true;
		} catch(final AppException e) {
			LOGGER.error(e.getMessage(), e);
		} catch(final IllegalArgumentException e) {
			LOGGER.error(Messages.translate("Msg|FailedToMoveFilesToTrash"), e);
		}
		return false;
	}

	/**
	 * Asks for an archive name in the current folder and zips the selected entries into it in the
	 * background. The default name is Compressed.zip, or the folder name plus .zip when exactly
	 * one folder is selected, e.g. photos.zip.
	 */
	public void compressSelectedFiles() {
		String archiveName = "Compressed.zip";
		if(panel.getFileTable().getSelectedItems().size() == 1) {
			final FileRow row = panel.getFileTable().getSelectedItem();
			if(row.getFile().isDirectory()) {
				archiveName = row.getFile().getName() + ".zip";
			}
		}
		final NewFolderDialog dialog = owner.getDialogFactory().createNewFolderDialog(panel, TextKeys.keyOf("Title|ZipFileName"));
		dialog.setText(archiveName);
		File archive;
		ConfirmDialog confirmDialog;
		// The name prompt repeats while the chosen archive exists and the user declines to
		// overwrite it; cancelling either dialog aborts.
		while(true) {
			dialog.setVisible(true);
			if(dialog.isCancelled()) {
				return;
			}
			archive = new File(panel.getCurrentFolder(), dialog.getText());
			if(archive.exists()) {
				confirmDialog = owner.getDialogFactory().createConfirmDialog(panel, TextKeys.keyOf("Msg|ConfirmOverwriteFile"));
				confirmDialog.setVisible(true);
				if(confirmDialog.isCancelled()) {
					return;
				}
				if(confirmDialog.refresh()) {
					break;
				}
			} else {
				break;
			}
		}
		final List<File> files = new ArrayList<>();
		for(final FileRow row : panel.getFileTable().getSelectedItems()) {
			files.add(row.getFile());
		}

		final CompressWorker worker = new CompressWorker(files, archive);
		worker.execute();
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(owner);
		}
		progressDialog.setMessage(TextKeys.keyOf("Progress|CompressingFiles"));
		progressDialog.setVisible(true);
		try {
			worker.get();
			refreshPanel();
		} catch(final ExecutionException e) {
			Dialogs.showError(owner, TextKeys.keyOf("Msg|FailedToCompress"));
			// The cause is logged, which is the exception thrown by doInBackground rather than its
			// wrapper.
			LOGGER.error(Messages.translate("Msg|FailedToCompress"), e.getCause());
		} catch(final InterruptedException ignore) {
		}
	}

	/**
	 * Unpacks the selected file into the current folder on a worker, in the same way as
	 * compressSelectedFiles; no overwrite question is asked here.
	 */
	public void extractArchive() {
		final File archive = panel.getFileTable().getSelectedItem().getFile();
		final File currentFolder = panel.getCurrentFolder();
		final ExtractWorker worker = new ExtractWorker(archive, currentFolder);
		worker.execute();
		if(progressDialog == null) {
			progressDialog = new ProgressDialog(owner);
		}
		progressDialog.setMessage(TextKeys.keyOf("Progress|ExtractingFiles"));
		progressDialog.setVisible(true);
		try {
			worker.get();
			refreshPanel();
		} catch(final ExecutionException e) {
			Dialogs.showError(owner, new KeyedMessage("Msg|FailedToExtractFiles", archive));
			LOGGER.error(Messages.translate("Msg|FailedToExtractFiles", archive), e);
		} catch(final InterruptedException ignore) {
		}
	}

		// Classes

	private final class DeleteWorker extends SwingWorker<Object, Object> {

			// Fields

		private final List<File> files;

			// Constructor

		private DeleteWorker(final List<File> files) {
			this.files = files;
		}

			// SwingWorker methods

		@Override
		protected Object doInBackground() throws IllegalArgumentException, AppException {
			// In trash mode the loop stops at the first file the platform refuses, throwing
			// IllegalArgumentException with its path, and files trashed before it stay in the
			// trash. Without trash support each file is deleted, with directories going through
			// deleteDirectory. Either error is logged here and rethrown, so get() sees it.
			try {
				final Desktop desktop = Desktop.getDesktop();
				if(desktop.isSupported(Desktop.Action.MOVE_TO_TRASH)) {
					for(final File file : files) {
						if(!desktop.moveToTrash(file)) {
							throw new IllegalArgumentException(file.toString());
						}
					}
				} else {
					deleteFiles(files);
				}
				return null;
			} catch(final AppException e) {
				LOGGER.error(e.getMessage(), e);
				throw e;
			} catch(final IllegalArgumentException e) {
				LOGGER.error(Messages.translate("Msg|FailedToMoveFilesToTrash"), e);
				throw e;
			}
		}

		@Override
		protected void done() {
			// done() runs on the event dispatch thread after doInBackground, whether it succeeded
			// or threw.
			progressDialog.setVisible(false);
		}

			// Private methods

		private void deleteFiles(final List<File> files) throws AppException {
			for(final File file: files) {
				if(file.isDirectory()) {
					FileNames.deleteDirectory(file);
				} else {
					FileNames.deleteFile(file);
				}
			}
		}

	}

	/**
	 * Writes every given file into one archive at target; errors reach compressSelectedFiles
	 * through get().
	 */
	private final class CompressWorker extends SwingWorker<Object, Object> {

			// Fields

		private final List<File> files;
		private final File target;

			// Constructor

		private CompressWorker(final List<File> files, final File target) {
			this.files = files;
			this.target = target;
		}

			// SwingWorker methods

		@Override
		protected Object doInBackground() throws IOException {
			final ZipArchiver zipArchiver = new ZipArchiver(target);
			boolean completed = false;
			try {
				for(final File file: files) {
					// Each file is handed over as its parent folder plus its own name; e.g.
					// /home/u/photos gives base /home/u and name photos.
					zipArchiver.addFiles(file.getParentFile(), file.getName());
				}
				completed = true;
			} finally {
				// A close error is only ignored when the loop threw, so it cannot replace that error.
				try {
					zipArchiver.close();
				} catch(final IOException e) {
					if(completed) {
						throw e;
					}
				}
			}
			return null;
		}

		@Override
		protected void done() {
			progressDialog.setVisible(false);
		}

	}

	/**
	 * Extracts the source archive into the target folder; exceptions reach extractArchive through
	 * get().
	 */
	private final class ExtractWorker extends SwingWorker<Object, Object> {

			// Fields

		private final File source;
		private final File target;

			// Constructor

		private ExtractWorker(final File source, final File target) {
			this.source = source;
			this.target = target;
		}

			// SwingWorker methods

		@Override
		protected Object doInBackground() throws IOException {
			final ZipExtractor zipExtractor = new ZipExtractor(source);
			zipExtractor.extractTo(target);
			return null;
		}

		@Override
		protected void done() {
			progressDialog.setVisible(false);
		}

	}

}
