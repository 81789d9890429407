/*
 * Wraps one genealogy project as an editable document. It is either created with an empty tree, or
 * bound to a file that openDocument later loads: an .atm file is opened under a file lock, and
 * read-only when that lock is held elsewhere, while any other file is imported as an unsaved new
 * tree. While a tree is attached, the document listens to the tree and the material manager, turns
 * each property change into an undo edit, and stamps change dates on persons. In batch mode, edits
 * go to a private list instead, so they can be rolled back together or passed on later. saveAsFile
 * writes the tree and moves the lock to the target file, and closeDocument releases the lock and
 * records the file and selected person.
 */
package nl.oblano.atm;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.undo.UndoableEdit;

import nl.oblano.application.undo.PropertyChangeEdit;
import nl.oblano.application.undo.Document;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.atm.data.genealogy.DatedItem;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Project;
import nl.oblano.atm.io.FamilyTreeFileLock;
import nl.oblano.atm.io.GenealogyFiles;
import nl.oblano.atm.io.gedcom.GedcomFileInfo;
import nl.oblano.atm.material.MaterialFileManager;
import nl.oblano.event.EventListener;
import nl.oblano.io.FileException;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Family tree document.
 */
public final class FamilyTreeDocument extends Document implements PropertyChangeListener {

  private static final Logger logger = LoggerFactory.getLogger(FamilyTreeDocument.class);

  // Property changes that do not update the change date of a person
  private static final List<String> unchangedProperties = new ArrayList<>();
  static {
    unchangedProperties.add("IdNumber");
    unchangedProperties.add("PublicationType");
    unchangedProperties.add("Options");
    unchangedProperties.add("ChangeDateTime");
  }

  private final MainWindow application;
  private final GedcomFileInfo gedcomFormat;
  private final DatabaseInfo documentInfo;
  private final String title;
  private final MaterialFileManager materials;
  /**
   * Edits collected while batch mode is on; undoPendingEdits rolls them back, and redoPendingEdits
   * hands them to the regular undo history.
   */
  private final List<UndoableEdit> undoEdits = new ArrayList<>();

  private Project familyTree;
  private boolean batchMode;
  /**
   * True only while undoPendingEdits runs, so the property changes fired by each undone edit are
   * neither recorded as new edits nor logged.
   */
  private boolean undoing;

  private FamilyTreeFileLock fileLock;

  /**
   * Constructs a document.
   * @param app           the application
   * @param documentInfo  information about the document
   */
  public FamilyTreeDocument(final MainWindow app, final DatabaseInfo documentInfo) {
    // With no file, the other constructor attaches an empty tree at once, so this document is open
    // straight after construction.
    this(app, null, null, documentInfo);
  }

  /**
   * Constructs a document.
   * @param app           the application
   * @param file          the file
   * @param gedcomFormat  the GEDCOM format
   * @param documentInfo  information about the document
   */
  public FamilyTreeDocument(
      final MainWindow app,
      final File file,
      final GedcomFileInfo gedcomFormat,
      final DatabaseInfo documentInfo) {
    application = app;
    this.gedcomFormat = gedcomFormat;
    this.documentInfo = documentInfo;
    // The title is the database name, or null without info; toString falls back to it when there
    // is no file.
    if (documentInfo != null) {
      title = documentInfo.getName();
    }
    else {
      title = null;
    }
    materials = new MaterialFileManager(app);
    setFile(file);

    // With a file, no tree is attached until openDocument; without one, the new empty tree is
    // writable and marked modified.
    if (file == null) {
      attachFamilyTree(new Project(new FamilyTree(), documentInfo), AccessMode.READ_WRITE);
      setModified(true);
    }
  }

  public void openDocument() throws AppException {

    if (isOpened()) {
      throw new IllegalStateException("Document is already open");
    }

    // A file must be set before this is called. The extension check ignores case, so "Tree.ATM" is
    // loaded as a native file and anything else goes through the GEDCOM importer.
    if (getFile().getName().toLowerCase().endsWith(".atm")) {
      fileLock = new FamilyTreeFileLock(this, getFile());
      final AccessMode accessMode;
      // A lock that cannot be acquired does not stop the open: the tree loads read-only, and the
      // lock object is kept so attachFamilyTree can watch it.
      if (fileLock.tryAcquire()) {
        accessMode = AccessMode.READ_WRITE;
      }
      else {
        accessMode = AccessMode.READ_ONLY;
      }
      try {
        attachFamilyTree(GenealogyFiles.loadFile(getFile()), accessMode);
      }
      catch (AppException e) {
        // Release errors are swallowed, so the load failure is what reaches the caller.
        try {
          fileLock.release();
        }
        catch (Exception ignored) {
        }
        fileLock = null;
        throw e;
      }
    }
    else {
      attachFamilyTree(
          new Project(GenealogyFiles.loadGedcomFile(getFile(), gedcomFormat), documentInfo), AccessMode.READ_WRITE);
      // After an import the document has no file and counts as modified, since its content exists
      // only in memory.
      setFile((File) null);
      setModified(true);
    }

  }

  public void closeDocument() {

    if (!isOpened()) {
      throw new IllegalStateException("Document is not open");
    }

    if (fileLock != null) {
      // Watching stops before the lock is released, as the document no longer follows the file.
      fileLock.stopWatching();
      try {
        fileLock.release();
      }
      catch (Exception ignored) {
      }
      fileLock = null;
    }

    if (getFile() != null) {
      final Person person = application.getViewModel().getSelectedPerson();
      String personId = null;
      if (person != null) {
        // The selected person is stored as "I" plus its id, so id 12 becomes "I12"; with no
        // selection, null is stored.
        personId = "I" + person.getId();
      }
      application.getRecentFiles().addFile("AtmFile", getFile());
      application.getSettings().setSelectedPersonId(getFile(), personId);
    }

    // While the application exits, the tree stays attached and the state is not set to closed.
    if (!application.isExiting()) {
      detachFamilyTree();
    }

  }

  public void saveDocument() throws AppException {
    saveAsFile(getFile());
  }

  public void showMessage(final String message, final Object... args) {
    // Messages are logged only outside batch mode and pending-edit rollback.
    if (!batchMode && !undoing) {
      logger.info(Messages.getText(message, args));
    }
  }

  public void clearStatus() {
    // Status messages go to the log, which has no status to clear.
  }

  @Override
  public void addEdit(final UndoableEdit edit) {
    // Edits produced by rolling back pending edits must not be recorded again, or the rollback
    // would refill the list it is emptying.
    if (undoing) {
      return;
    }
    if (batchMode) {
      undoEdits.add(edit);
    }
    else {
      super.addEdit(edit);
    }
  }

  @Override
  public void undo() {
    // In batch mode, undo rolls back the whole pending batch instead of one step of the regular
    // history.
    if (batchMode) {
      undoPendingEdits();
    }
    else {
      super.undo();
    }
  }

  @Override
  public synchronized void register(final EventListener listener) {
    super.register(listener);
    // Listeners registered before a tree is attached are not added to the tree or the material
    // manager here.
    if (familyTree != null) {
      if (listener instanceof PropertyChangeListener) {
        familyTree.addPropertyChangeListener((PropertyChangeListener) listener);
        materials.addPropertyChangeListener((PropertyChangeListener) listener);
      }
    }
    getUndoManager().addListener(listener);
  }

  @Override
  public synchronized void unregister(final EventListener listener) {
    super.unregister(listener);
    if (familyTree != null) {
      if (listener instanceof PropertyChangeListener) {
        familyTree.removePropertyChangeListener((PropertyChangeListener) listener);
        materials.removePropertyChangeListener((PropertyChangeListener) listener);
      }
    }
    getUndoManager().removeListener(listener);
  }

  @Override
  public void propertyChange(final PropertyChangeEvent event) {
    // Every change becomes an edit first, so batch changes can still be rolled back; the date
    // stamping below is skipped in batch mode.
    addEdit(new PropertyChangeEdit(event));
    if (batchMode) {
      return;
    }
    // Change dates are stamped only while no edit is being undone or redone. A family change stamps
    // all of its partners, whatever the property.
    if (!getUndoManager().isUndoing()) {
      if (event.getSource() instanceof Person person) {
        if (!unchangedProperties.contains(event.getPropertyName())) {
          person.setChangeDateTime(new DatedItem());
        }
      }
      else if (event.getSource() instanceof Family family) {
        for (final Person p : family.getPartners()) {
          p.setChangeDateTime(new DatedItem());
        }
      }
    }
    // This runs even during undo, so the genealogy data is told of every id change in either
    // direction; it acts only when the old value is an Integer.
    if (event.getSource() instanceof Person person && event.getPropertyName().equals("IdNumber")) {
      if (event.getOldValue() instanceof Integer integer) {
        getFamilyTree().getGenealogyData().personIdChanged(person, integer);
      }
    }
  }

  @Override
  public String toString() {
    if (getFile() != null) {
      return FileUtils.normalizedPath(getFile());
    }
    return title;
  }

  public void setBatchMode(boolean batch) {
    batchMode = batch;
  }

  public boolean isBatchMode() {
    return batchMode;
  }

  public void undoPendingEdits() {
    if (undoEdits.isEmpty()) {
      return;
    }
    undoing = true;
    try {
      // Edits are undone newest first, so edits A, B, C are undone as C, B, A; the list is
      // reversed in place and then cleared.
      Collections.reverse(undoEdits);
      for (UndoableEdit edit : undoEdits) {
        edit.undo();
      }
      undoEdits.clear();
    }
    finally {
      undoing = false;
    }
  }

  public void redoPendingEdits() {
    // With batch mode off, each pending edit goes to the superclass history in the order it was
    // recorded, and the list is then emptied.
    for (UndoableEdit edit : undoEdits) {
      addEdit(edit);
    }
    undoEdits.clear();
  }

  public boolean hasUndoEdits() {
    return !undoEdits.isEmpty();
  }

  public void saveAsFile(final File file) throws AppException {

    if (!isOpened()) {
      throw new IllegalStateException("Document is not open");
    }

    FamilyTreeFileLock newLock = null;
    // A new lock is taken when none is held or the target differs, as in Save As to another path;
    // saving to the locked file reuses the current lock.
    if (fileLock == null || !fileLock.getFile().equals(file)) {
      newLock = new FamilyTreeFileLock(this, file);
      if (!newLock.tryAcquire()) {
        throw new FileException(new MessageKey("Msg|FamilyTreeFileLocked", file));
      }
    }

    final Person person = application.getViewModel().getSelectedPerson();
    if (person != null) {
      // The save records the selected person as "I" plus its id as the modifier, or null when
      // nobody is selected.
      familyTree.getAdministration().setModifiedBy("I" + person.getId());
    }
    else {
      familyTree.getAdministration().setModifiedBy(null);
    }
    try {
      GenealogyFiles.saveFile(familyTree, application.getProgramInfo().getVersion(), file);
    }
    catch (AppException | RuntimeException e) {
      // On failure, only a lock taken by this call is released; the lock on the previous file
      // stays held.
      if (newLock != null) {
        try {
          newLock.release();
        }
        catch (Exception ignored) {
        }
      }
      throw e;
    }

    // Only after a successful write is the old lock dropped and the new one kept, so the document
    // never ends up without a lock on its file.
    if (newLock != null) {
      try {
        if (fileLock != null) {
          fileLock.stopWatching();
          fileLock.release();
        }
      }
      catch (Exception ignored) {
      }
      fileLock = newLock;
    }
    setFile(file);
    setModified(false);

  }

  public MaterialFileManager getMaterials() {
    return materials;
  }

  public String getTitle() {
    return title;
  }

  public Project getFamilyTree() {
    return familyTree;
  }

  public boolean hasFamilyTree() {
    return familyTree != null;
  }

  private void attachFamilyTree(final Project familyTree, final AccessMode accessMode) {
    // The document registers itself with both the tree and the material manager, which
    // propertyChange turns into edits; detachFamilyTree removes the same two registrations.
    this.familyTree = familyTree;
    familyTree.addPropertyChangeListener(this);
    materials.addPropertyChangeListener(this);
    setState(LifecycleState.OPENED);
    setAccessMode(accessMode);
    // Editing needs the lock on the file; a new tree has no file and can be edited.
    setLocked(accessMode == AccessMode.READ_WRITE);
    // Only a tree opened read-only, because another program holds the lock, is watched for that
    // program saving or closing it. A new tree has no file and so no lock.
    if (!isWritable() && fileLock != null) {
      fileLock.startWatching();
    }
  }

  private void detachFamilyTree() {
    if (familyTree != null) {
      familyTree.removePropertyChangeListener(this);
      materials.removePropertyChangeListener(this);
      familyTree = null;
    }
    setState(LifecycleState.CLOSED);
  }

}
