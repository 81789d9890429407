/*
 * Decides, while it is being constructed, what happens to the media files of material disconnected
 * from a portrait or a source, asking the user through the status manager. If the material is
 * still shared, the user is only informed and no moves are planned. If the file is missing,
 * nothing happens. If the user cancels the destination question, cancelled is set. If LEAVE is
 * chosen, nothing happens, and otherwise a MoveBatch aimed at the inbox or the archive folder is
 * prepared. The planned moves run only when execute is later called with a FileManager.
 */
package nl.oblano.atm.fileops;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.MaterialDestination;
import nl.oblano.atm.gui.dialogs.SharedMaterialDialog;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.text.TextItem;

/**
 * Decides whether the files of disconnected material are moved, and to which
 * folder, and moves them when asked.
 */
public final class MaterialMove {

  private final MainWindow application;
  private final ExportFolders fileLocator;

  private boolean cancelled;
  private MoveBatch batch;

  /**
   * Material counts as shared when filterByMaterial finds more than one entry for it. A count of
   * exactly one means only this portrait uses it.
   */
  public MaterialMove(final MainWindow application, final Portrait p) {

    this.application = application;

    final CheckKind kind = CheckKind.PORTRAIT_DISCONNECT;
    final Material mat = p.getMaterial();

    this.fileLocator = application.getFamilyTreeController().getExportFolders();

    if (MaterialUtil.filterByMaterial(application.getGenealogyData(), mat).size() > 1) {

      // Still shared, only inform the user
      final SharedMaterialDialog dialog = application.getStatusManager().createSharedMaterialDialog(kind);
      dialog.setVisible(true);
      cancelled = dialog.isCancelled();

    } else {

      // Only used by this portrait
      final File mediaFile = fileLocator.getFile(mat);

      if (!mediaFile.exists()) {
        return; // Nothing to do ...
      }

      final MaterialDestination destination = application.getStatusManager().askMaterialDestination(kind);

      if (destination == null) {
        cancelled = true;
      } else if (destination == MaterialDestination.LEAVE) {
        // Nothing to do ...
      } else {
        final List<File> files = new ArrayList<>();
        files.add(mediaFile);
        batch = createBatch(files, destination);
      }

    }

  }

  public MaterialMove(final MainWindow application, final SourceMaterial se) {
    this(application, se, null);
  }

  /**
   * Existing files are checked one by one. The first shared one shows the dialog and ends
   * construction with no batch, even if other files are unshared. Files that do not exist are
   * skipped without a sharing check.
   */
  public MaterialMove(final MainWindow application, final SourceMaterial se, final TextItem item) {

    this.application = application;

    final CheckKind kind = CheckKind.EVENT_MATERIAL_DISCONNECT;

    this.fileLocator = application.getFamilyTreeController().getExportFolders();

    final List<File> files = new ArrayList<>();
    for (final Material mat : se.getMaterials()) {

      final File mediaFile = fileLocator.getFile(mat);

      if (mediaFile.exists()) {

        if (MaterialUtil.isShared(application.getGenealogyData(), mat)) {

          // Still shared, only inform the user
          final SharedMaterialDialog dialog = application.getStatusManager().createSharedMaterialDialog(kind);
          dialog.setVisible(true);
          cancelled = dialog.isCancelled();

          return;

        } else {
          files.add(mediaFile);
        }

      }

    }

    // Reached with an empty list when no material file exists, so the user is not asked for a
    // destination.
    if (files.isEmpty()) {
      return; // Nothing to do ...
    }

    final MaterialDestination destination = application.getStatusManager().askMaterialDestination(item, kind);

    if (destination == null) {
      cancelled = true;
    } else if (destination == MaterialDestination.LEAVE) {
      // Nothing to do ...
    } else {
      batch = createBatch(files, destination);
    }

  }

  /**
   * True only when the user cancelled one of the dialogs during construction.
   */
  public boolean isCancelled() {
    return cancelled;
  }

  public boolean hasMoves() {
    return batch != null;
  }

  /**
   * Null when no moves were planned.
   */
  public File getDestination() {
    if (batch != null) {
      return batch.getDestination();
    } else {
      return null;
    }
  }

  /**
   * Returns false when there is nothing to move, so callers use hasMoves to tell that case apart
   * from a failed move.
   */
  public boolean execute(final FileManager fileManager) {
    if (batch != null) {
      return batch.move(fileManager);
    } else {
      return false;
    }
  }

  /**
   * ExportFolders receives the whole file list when choosing the folder, and every file in the
   * batch goes to that single folder.
   */
  private MoveBatch createBatch(final List<File> files, final MaterialDestination destination) {
    final File targetDir;
    if (destination == MaterialDestination.MOVE_TO_INBOX) {
      targetDir = fileLocator.getInboxFolder(files);
    } else {
      targetDir = fileLocator.getArchiveFolder(files);
    }
    return new MoveBatch(application, files, targetDir);
  }

  private static class MoveBatch {

    private final MainWindow application;
    private final List<File> files;
    private final File destinationDir;

    public MoveBatch(
        final MainWindow application, final List<File> files, final File destinationDir) {
      this.application = application;
      this.files = files;
      this.destinationDir = destinationDir;
    }

    public File getDestination() {
      return destinationDir;
    }

    /**
     * Each file keeps its name and moves into destinationDir as its own FileManager action, and a
     * failure does not stop the rest. For example, if one of three moves fails, count is 2 and
     * false is returned, while the other two files stay moved.
     */
    public boolean move(final FileManager fileManager) {

      int count = 0;
      for (final File file : files) {
        if (fileManager.moveFile(file, new File(destinationDir, file.getName()))) {
          count++;
        }
      }

      return count == files.size();

    }


  }

}
