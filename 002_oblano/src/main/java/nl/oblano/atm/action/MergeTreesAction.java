/*
 * Merges a donor family tree file into a receiver file on disk and then opens the receiver.
 * actionPerformed gets both files from a dialog and takes a lock file beside each one. It loads
 * the donor and then the receiver on LoadTreeWorkers, and finally runs a MergeWorker that copies
 * donor portrait files and writes the merged project over the receiver file. Each worker is
 * started, the shared busy dialog is shown, and then get() collects the result; each worker's
 * done() hides that dialog. Locks collected in lockedFiles are released on every exit path after
 * locking.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Project;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.NullPerson;
import nl.oblano.atm.dialog.MergeDialog;
import nl.oblano.atm.dialog.MetadataDialog;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.check.tabs.MaterialLinkCheckPopupFactory;
import nl.oblano.atm.io.GenealogyFiles;
import nl.oblano.atm.io.familytree.InputParser;
import nl.oblano.atm.material.LinkChecker;
import nl.oblano.atm.material.MaterialCheck;
import nl.oblano.atm.material.MaterialState;
import nl.oblano.atm.material.MaterialUtils;
import nl.oblano.io.FileLockHandler;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides a function for merging two family trees.
 */
public final class MergeTreesAction extends AppAction {

  /**
   * Only DONOR results get the material existence check and the link check; a RECEIVER result
   * always starts with hasMaterial false.
   */
  private enum TreeRole {
    RECEIVER,
    DONOR
  }

  /**
   * The outcome of checking a loaded tree. loadTree passes a tree on only when the outcome is OK.
   */
  private enum MergeCheck {
    OK,
    MATERIAL_MISSING,
    MATERIAL_PROBLEM
  }

  private static final Logger LOGGER = LoggerFactory.getLogger(MergeTreesAction.class);

  private final MainWindow app;
  private MergeDialog mergeDialog;
  private BusyDialog progressDialog;
  private MetadataDialog warningDialog;
  /**
   * Created by the first LoadTreeWorker and reused by every later load.
   */
  private LinkChecker materialCheck;

  /**
   * Filled by lockFiles and emptied by unlockFiles, so each merge run starts with no handlers.
   */
  private List<FileLockHandler> lockedFiles = new ArrayList<>();

  public MergeTreesAction(final MainWindow app) {
    super();
    this.app = app;
    final EllipsisMessage command = new EllipsisMessage("Action|File|MergeFamilyTrees");
    setName(command);
    setActionCommand("FileMergeAction");
    setAccelerators(null, app.getSettings().getShortcut("FileMergeAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    if (mergeDialog == null) {
      mergeDialog = new MergeDialog(app);
    }
    mergeDialog.setVisible(true);
    // Cancelling returns before any file is locked.
    if (mergeDialog.isCancelled()) {
      return;
    }
    final File receiverFile = mergeDialog.getReceiverFile();
    final File donorFile = mergeDialog.getDonorFile();
    // Lock the family trees to prevent concurrent access
    try {
      // lockFiles throws at the first file it cannot lock. Handlers already acquired stay in
      // lockedFiles, so the unlockFiles call below releases them. For example, if the receiver is
      // locked but the donor fails, the receiver's lock is released.
      lockFiles(receiverFile, donorFile);
    } catch (AppException ex) {
      MessageDialogs.showWarning(app, ex.getError());
      unlockFiles();
      return;
    }
    // Load family trees
    progressDialog = MessageDialogs.getBusyDialog(app);
    // The donor is loaded first. A failed load, a missing material directory or a link problem all
    // give null here, and the run stops with the locks released.
    final TreeLoadResult donorTree = loadTree(donorFile, TreeRole.DONOR);
    if (donorTree == null) {
      unlockFiles();
      return;
    }
    final TreeLoadResult receiverTree = loadTree(receiverFile, TreeRole.RECEIVER);
    if (receiverTree == null) {
      unlockFiles();
      return;
    }
    // Merge family trees
    boolean performed;
    // get() turns any failure inside doInBackground, including the move or save of the receiver
    // file, into an ExecutionException whose cause is logged and shown.
    final MergeWorker mergeWorker = new MergeWorker(receiverTree, donorTree);
    mergeWorker.execute();
    progressDialog.setVisible(true);
    try {
      mergeWorker.get();
      performed = true;
    } catch (ExecutionException e2) {
      LOGGER.error(nl.oblano.messages.Messages.getText("Msg|UnexpectedError"), e2.getCause());
      MessageDialogs.showException(app, e2.getCause());
      performed = false;
    } catch (InterruptedException e2) {
      performed = false;
    }
    // Locks are released whether or not the merge succeeded.
    unlockFiles();
    // Open the result
    if (performed) {
      // Reopens the receiver file, which now holds the merged tree written by MergeWorker.
      app.getFileHandler().getFileLoader().loadFile(receiverFile);
    }
  }

  /**
   * Each lock file sits next to its tree, named after the tree path plus ".#lock#"; for example
   * "tree.atm" uses "tree.atm.#lock#". The method either returns true or throws.
   */
  private boolean lockFiles(final File... files) throws AppException {
    for (final File file : files) {
      final FileLockHandler flh = new FileLockHandler(file.getPath(), new File(file.getPath() + ".#lock#"));
      if (!flh.tryAcquire()) {
        throw new AppException(new MessageKey("Msg|FileLocked", file));
      }
      lockedFiles.add(flh);
    }
    return true;
  }

  /**
   * Failures while releasing are ignored so that the remaining handlers are still released. The
   * list is then cleared so a later run starts empty.
   */
  private void unlockFiles() {
    for (final FileLockHandler flh : lockedFiles) {
      try {
        flh.release();
      } catch (Exception ignored) {
      }
    }
    lockedFiles.clear();
  }

  /**
   * Runs a LoadTreeWorker and returns its result only when the status is OK. It returns null after
   * an exception (which is logged and shown), after an interruption, or after warning about
   * missing material or a link problem. For a link problem it also shows the problems in a
   * MetadataDialog.
   */
  private TreeLoadResult loadTree(final File file, final TreeRole role) {
    final LoadTreeWorker loadWorker = new LoadTreeWorker(file, role);
    loadWorker.execute();
    progressDialog.setVisible(true);
    TreeLoadResult result = null;
    try {
      result = loadWorker.get();
    } catch (ExecutionException e2) {
      LOGGER.error(Messages.getText("Msg|UnexpectedError"), e2.getCause());
      MessageDialogs.showException(app, e2.getCause());
    } catch (InterruptedException ignore) {
    }
    if (result == null) {
      return null;
    }
    switch (result.status) {
      case OK -> {
        return result;
      }
      case MATERIAL_MISSING -> MessageDialogs.showWarning(
          app, Literals.literal("Msg|DonorTreeWithoutMaterialFiles"), ActionType.MERGE_TREES.getManualItem());

      case MATERIAL_PROBLEM -> {
        MessageDialogs.showWarning(
            app, Literals.literal("Msg|DonorTreeContainsLinkProblem"), ActionType.MERGE_TREES.getManualItem());
        warningDialog = new MetadataDialog(app, result.materialProblemsDialog);
        warningDialog.setVisible(true);
      }
    }

    return null;
  }

  /**
   * Holds a loaded tree together with its file, its role and the outcome of its material checks.
   * The constructor only sets MATERIAL_MISSING, and checkProblems only sets MATERIAL_PROBLEM.
   */
  private static class TreeLoadResult {

    private final File file;
    private final Project tree;
    private final TreeRole role;
    private boolean hasMaterial;
    private MergeCheck status = MergeCheck.OK;
    private MaterialLinkCheckPopupFactory materialProblemsDialog;

    TreeLoadResult(final File file, final Project tree, final TreeRole role) {
      super();
      this.file = file;
      this.tree = tree;
      this.role = role;
      if (role == TreeRole.DONOR) {
        this.hasMaterial = MaterialUtils.hasAnyMaterial(tree.getGenealogyData());
        if (this.hasMaterial) {
          final File directory = tree.getFamilyTreeSettings().getDirectory();
          // A donor that refers to material but whose family tree directory is not an existing
          // directory cannot supply files to copy.
          if (!directory.isDirectory()) {
            status = MergeCheck.MATERIAL_MISSING;
          }
        }
      }
    }

    /**
     * Keeps the check result so loadTree can display it. It scans the state column and sets
     * MATERIAL_PROBLEM at the first row whose value is an EnumLabel wrapping a MaterialState other
     * than NORMAL. Rows for NullPerson and values of any other type are skipped. An empty result
     * leaves the status unchanged.
     */
    public void checkProblems(final MaterialLinkCheckPopupFactory dialog) {
      this.materialProblemsDialog = dialog;
      dialog.setEnabled(false);
      if (dialog.isEmpty()) {
        return;
      }
      final int stateColumn = dialog.getColumnIndex(ColumnKey.STATE);
      for (PersonRow row : dialog.getRows()) {
        if (row.getPerson() instanceof NullPerson) {
          continue;
        }
        final Object value = row.getValue(stateColumn);
        if (!(value instanceof EnumLabel) || !(((EnumLabel) value).getValue() instanceof MaterialState)) {
          continue;
        }
        final MaterialState state = (MaterialState) ((EnumLabel) value).getValue();
        if (state != MaterialState.NORMAL) {
          status = MergeCheck.MATERIAL_PROBLEM;
          break;
        }
      }
    }
  }

  private final class LoadTreeWorker extends SwingWorker<TreeLoadResult, Object> {

    private final File file;
    private final TreeRole role;

    LoadTreeWorker(final File file, final TreeRole role) {
      super();
      this.file = file;
      this.role = role;
      if (materialCheck == null) {
        materialCheck = new LinkChecker(app);
      }
    }

    /**
     * Parses the file and builds its TreeLoadResult. The link check runs only for a donor that has
     * material and an existing directory, because only that case keeps status OK and hasMaterial
     * true together.
     */
    protected TreeLoadResult loadInBackground() throws AppException {
      final Project tree = new InputParser().load(file);
      final TreeLoadResult result = new TreeLoadResult(file, tree, role);
      if (result.status == MergeCheck.OK && result.hasMaterial) {
        // The family tree folder points at the donor tree only during the link check and is reset
        // to null after it.
        app.getFileHandler().getFolders().setFamilyTreeFolder(tree.getFamilyTreeSettings().getDirectory());
        result.checkProblems(materialCheck.checkLinks(MaterialCheck.ALL_MATERIAL, tree.getGenealogyData()));
        app.getFileHandler().getFolders().setFamilyTreeFolder((File) null);
      }
      return result;
    }

    @Override
    protected TreeLoadResult doInBackground() throws Exception {
      return loadInBackground();
    }

    @Override
    protected void done() {
      progressDialog.setVisible(false);
    }
  }

  /**
   * Runs the merge in this order: collect import paths, copy donor portrait files into the
   * receiver's Output folder, merge both trees into a new FamilyTree, move the old receiver file
   * aside, and save.
   */
  private final class MergeWorker extends SwingWorker<Object, Object> {
    private final TreeLoadResult receiver;
    private final TreeLoadResult donor;

    MergeWorker(final TreeLoadResult receiver, final TreeLoadResult donor) {
      super();
      this.receiver = receiver;
      this.donor = donor;
    }

    @Override
    protected Object doInBackground() throws AppException, IOException {
      // Copy material files of the donor tree into the directory of the receiver tree
      pictureDirectory(receiver.tree.getGenealogyData());
      final File donorDirectory = donor.tree.getFamilyTreeSettings().getDirectory();
      final File receiverDirectory = receiver.tree.getFamilyTreeSettings().getDirectory();
      System.out.println("donorDirectory " + donorDirectory);
      System.out.println("receiverDirectory " + receiverDirectory);
      // Nothing is copied when both trees use the same directory, or when the donor has no
      // material or no directory.
      if (!receiverDirectory.equals(donorDirectory)) {
        if (donorDirectory.isDirectory() && donor.hasMaterial) {
          final File donorOutput = new File(donorDirectory, "Output");
          final File receiverOutput = new File(receiverDirectory, "Output");
          System.out.println("donorOutput " + donorOutput);
          System.out.println("receiverOutput " + receiverOutput);
          // Construct file lists
          final Map<String, String> pictures = new HashMap<>();
          final Map<String, String> documents = new HashMap<>();
          if (!receiverOutput.isDirectory()) {
            FileUtils.createDirectory(receiverOutput);
          }
          // Copy material files
          for (Person person : donor.tree.getGenealogyData().getPersons()) {
            for (Portrait portrait : person.getPortraits()) {
              copyPortrait(portrait, donorOutput, receiverOutput, pictures);
            }
            for (Sourced event : person.getEvents()) {
              if (event.hasMaterial()) {
                copySource(event.getSource(), donorOutput, receiverOutput, documents);
              }
            }
          }
          for (Family family : donor.tree.getGenealogyData().getFamilies()) {
            for (LifeEvent event : family.getLifeEvents()) {
              if (event.hasMaterial()) {
                copySource(event.getSource(), donorOutput, receiverOutput, documents);
              }
            }
          }
        }
      }
      // Merge trees
      final FamilyTree projectTree = new FamilyTree();
      projectTree.merge(receiver.tree.getGenealogyData());
      projectTree.merge(donor.tree.getGenealogyData());
      final Project project = new Project(projectTree, receiver.tree.getFamilyTreeSettings());
      project.setNavigationItems(receiver.tree.getNavigationItems());
      project.setAdministration(receiver.tree.getAdministration());
      // Save result
      final File oldFile = new File(receiver.file.getPath() + ".#version-before-merge#");
      Files.move(receiver.file.toPath(), oldFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
      GenealogyFiles.saveFile(project, app.getProgramInfo().getVersion(), receiver.file);

      return null;
    }

    /**
     * Collects every portrait path and event source file path, of persons and families, that
     * starts with "Pictures/Import". It returns "Pictures/Import" when none is found and
     * "Pictures/Import/More/" otherwise.
     */
    private static String pictureDirectory(final FamilyTree tree) {
      final List<String> pictures = new ArrayList<>();
      for (Person person : tree.getPersons()) {
        for (Portrait portrait : person.getPortraits()) {
          if (portrait.getMaterial().getPath().startsWith("Pictures/Import")) {
            pictures.add(portrait.getMaterial().getPath());
          }
        }
        for (Sourced event : person.getEvents()) {
          if (event.hasMaterial()) {
            for (MediaPath mediaPath : event.getSource().getSourceMaterial().getFiles()) {
              if (mediaPath.getPath().startsWith("Pictures/Import")) {
                pictures.add(mediaPath.getPath());
              }
            }
          }
        }
      }
      for (Family family : tree.getFamilies()) {
        for (LifeEvent event : family.getLifeEvents()) {
          if (event.hasMaterial()) {
            for (MediaPath mediaPath : event.getSource().getSourceMaterial().getFiles()) {
              if (mediaPath.getPath().startsWith("Pictures/Import")) {
                pictures.add(mediaPath.getPath());
              }
            }
          }
        }
      }
      if (pictures.isEmpty()) {
        return "Pictures/Import";
      }
      return "Pictures/Import/More/";
    }

    /**
     * Copies one portrait file from the donor Output folder to the receiver Output folder,
     * avoiding name clashes. It then repoints the portrait when the file got a new name.
     */
    private static void copyPortrait(final Portrait portrait,
                                     final File donorOutput,
                                     final File receiverOutput,
                                     final Map<String, String> pictures)
        throws AppException, IOException {
      final String sourcePath = portrait.getMaterial().getPath();
      final File sourceFile = new File(donorOutput, sourcePath);
      File destinationFile = new File(receiverOutput, sourcePath);
      // Both paths are checked before copying, so a material path with ".." segments cannot read
      // or write outside the two Output folders.
      if (!isInside(donorOutput, sourceFile) || !isInside(receiverOutput, destinationFile)) {
        throw new IOException("Material path outside output directory: " + sourcePath);
      }
      if (!pictures.containsKey(sourcePath)) {
        boolean identicalFiles = false;

        int suffix = 1;
        String destinationPath = sourcePath;
        // If the name is taken by a different file, suffixes are tried in turn. For example, when
        // "Pictures/a.jpg" exists with other content, "Pictures/a.jpg-1" is tried next, then "-2".
        // The loop stops at the first free name or at an identical file, which is reused instead
        // of copied.
        while (destinationFile.exists()) {
          identicalFiles = isSameContent(sourceFile, destinationFile);
          if (identicalFiles) {
            System.out.println("*** Identical files: " + sourceFile + " and " +
                               destinationFile);
            break;
          }
          destinationPath = sourcePath + "-" + suffix++;
          destinationFile = new File(receiverOutput, destinationPath);
        }
        if (!identicalFiles) {
          // A suffixed name is checked again before copying.
          if (!isInside(receiverOutput, destinationFile)) {
            throw new IOException("Material path outside output directory: " + destinationPath);
          }
          FileUtils.copyFile(sourceFile, destinationFile);
        }
        // The chosen path is recorded even when an identical file was found, so later portraits
        // with the same source reuse it.
        pictures.put(sourcePath, destinationPath);
      }
      String destinationPath = pictures.get(sourcePath);
      // The portrait's material is changed only when the file ended up under a suffixed name.
      if (!destinationPath.equals(sourcePath)) {
        portrait.setMaterial(new MediaPath(destinationPath));
      }
    }

    /**
     * Both paths are made absolute and normalized before the prefix test. For example,
     * "Output/../x" resolves to a path outside "Output" and fails.
     */
    private static boolean isInside(final File directory, final File file) {
      return file.toPath().toAbsolutePath().normalize()
          .startsWith(directory.toPath().toAbsolutePath().normalize());
    }

    private static void copySource(final Source source,
                                   final File donorOutput,
                                   final File receiverOutput,
                                   final Map<String, String> pictures)
        throws AppException, IOException {
      // Source material is not copied
    }

    /**
     * Files match only when their names are equal and their CRC32 values agree; a read error
     * counts as different. Directories match when every child of file1 has a matching entry of the
     * same name in file2.
     */
    private static boolean isSameContent(final File file1, final File file2) {
      if (!file1.getName().equals(file2.getName())) {
        return false;
      }
      try {
        if (file1.isFile() && file2.isFile()) {
          return FileUtils.computeCrc32(file1) == FileUtils.computeCrc32(file2);
        }
      } catch (Exception e) {
        e.printStackTrace();
        return false;
      }
      if (file1.isDirectory() && file2.isDirectory()) {
        final List<File> children = FileUtils.listChildren(file1);
        for (File child : children) {
          File test = new File(file2, child.getName());
          if (!isSameContent(child, test)) {
            return false;
          }
        }
        return true;
      }
      return false;
    }

    /**
     * Hides the busy dialog once the merge has finished or failed.
     */
    @Override
    protected void done() {
      progressDialog.setVisible(false);
    }
  }
}
