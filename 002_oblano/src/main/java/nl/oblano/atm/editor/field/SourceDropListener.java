/*
 * Turns files dropped onto a source field into a Source and attaches it to the selected person or
 * family. drop accepts only file lists, sorts them, checks them with validateFiles and hands them
 * to importFiles. importFiles opens a document edit, calls createSource, then links the result to
 * the life event, or for FACT to the shared SourceStatus. createSource may detour through a parsed
 * scan page or a material confirmation step. It moves files that come from the inbox and copies
 * files from anywhere else. When no Source comes back, the edit is cancelled, mostly after a
 * warning dialog.
 */
package nl.oblano.atm.editor.field;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.data.general.PortraitFolder;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.filter.NameUtils;
import nl.oblano.atm.filter.HelpKeys;
import nl.oblano.atm.material.Material;
import nl.oblano.atm.material.MaterialOperation;
import nl.oblano.atm.material.MaterialOperationFactory;
import nl.oblano.atm.material.MaterialPaths;
import nl.oblano.atm.material.MaterialUtils;
import nl.oblano.atm.material.ScanPageParser;
import nl.oblano.atm.text.Labels;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Literals;
import nl.oblano.util.InvalidInputException;

/**
 * Class for the handling of input by a 'drag and drop' action by a source field.
 */
public class SourceDropListener extends DropTargetAdapter {

  private final MainWindow app;
  private final SourceStatus eventModel;
  /**
   * Read from the event model once at construction, and used by all the FACT and personal branches
   * below.
   */
  private final EventType eventType;
  private final FamilyTreeFolders fileLocator;
  private final MaterialOperationFactory materialService;

  /**
   * Constructor.
   * @param app the application
   * @param eventModel the source event
   */
  public SourceDropListener(final MainWindow app, final SourceStatus eventModel) {
    this.app = app;
    this.eventModel = eventModel;
    eventType = eventModel.getEventType();
    this.fileLocator = app.getFileHandler().getFolders();
    this.materialService = app.getFileHandler().getMaterialOperationFactory();
  }

  /**
   * The drag callbacks do nothing, so no drag-over feedback is given; a drop is accepted or
   * rejected only in drop.
   */
  @Override
  public void dragEnter(final DropTargetDragEvent event) {
    // Empty
  }

  @Override
  public void dragExit(final DropTargetEvent event) {
    // Empty
  }

  @Override
  public void dragOver(final DropTargetDragEvent event) {
    // Empty
  }

  @Override
  public void dropActionChanged(final DropTargetDragEvent event) {
    // Empty
  }

  @Override
  @SuppressWarnings("unchecked")
  public synchronized void drop(final DropTargetDropEvent event) {
    // Records whether acceptDrop already ran, so the catch block rejects only a drop that was not
    // yet accepted.
    boolean accepted = false;
    try {
      final Transferable transferable = event.getTransferable();
      // Only file lists are accepted
      if (transferable.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
        event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
        accepted = true;
        final List<File> droppedFiles = (List<File>)transferable.getTransferData(DataFlavor.javaFileListFlavor);
        droppedFiles.sort(null); // natural (alphabetical) order
        // The transfer is reported complete right after the data is read, before any warning or
        // confirmation dialog opens.
        event.dropComplete(true);
        // The whole batch is classified by its first file after sorting: if that file lies under
        // the inbox folder every file is later moved, otherwise every file is copied. An empty
        // list makes get(0) throw, which ends in the unexpected-error dialog.
        final PortraitFolder inputFolder = classifyFile(droppedFiles.get(0));
        final Translatable message = validateFiles(droppedFiles, inputFolder);
        if (message != null) {
          MessageDialogs.showWarning(app, message);
        } else {
          importFiles(droppedFiles, inputFolder);
        }
      } else {
        event.rejectDrop();
      }
    } catch (final Exception e) {
      // Once acceptDrop has run, the drop is not rejected again and the error is only reported.
      if (!accepted) {
        event.rejectDrop();
      }
      MessageDialogs.showError(app, Literals.literal("Msg|UnexpectedError"));
    }
  }

  /**
   * Only the inbox is told apart; any other location counts as MISCELLANEOUS.
   */
  private PortraitFolder classifyFile(final File file) {
    if (FileUtils.isDescendant(fileLocator.getInboxFolder(), file)) {
      return PortraitFolder.INBOX;
    } else {
      return PortraitFolder.MISCELLANEOUS;
    }
  }

  private void importFiles(final List<File> files, final PortraitFolder inputFolder) {

    app.getFactEditor().stopEditing();
    // The import goes on only when isFamilyTreeLocked returns true; otherwise the validated drop
    // is ignored.
    if (!app.isFamilyTreeLocked()) return;

    final GenealogyEntity annotatable;
    // Personal event types annotate the selected person, all others the selected family.
    if (eventType.isPersonal()) {
      annotatable = app.getViewModel().getSelectedPerson();
    } else {
      annotatable = app.getViewModel().getSelectedFamily();
    }

    final FamilyTreeDocument familyTreeDocument = app.getDocument();
    // This beginEdit is closed by cancelEdit when no Source comes back, and by endEdit after the
    // source is linked.
    familyTreeDocument.beginEdit(HelpKeys.getSourceHelpKey(eventType), annotatable);

    final Source source = createSource(annotatable, files, inputFolder, familyTreeDocument);
    if (source == null) {
      familyTreeDocument.cancelEdit();
      return;
    }

    // Life events store the source on the entity through GenealogyUtil; a FACT source goes into
    // the shared SourceStatus instead.
    if (eventType != EventType.FACT) {
      GenealogyUtil.updateLifeEventSource(annotatable, eventType, source);
    } else {
      eventModel.setSource(source);
    }

    familyTreeDocument.endEdit();
  }

  private Source createSource(final GenealogyEntity annotatable,
                              final List<File> imports,
                              final PortraitFolder inputFolder,
                              final FamilyTreeDocument document) {

    String basePath = MaterialPaths.getEventBasePath(annotatable, eventType);
    // A base path of "???" is treated as a naming-convention problem: a warning pointing to the
    // file-conventions manual item is shown and nothing is created.
    if (basePath.equals("???")) {
      MessageDialogs.showWarning(app, Labels.standardFileNameProblem, ActionType.FILE_CONVENTIONS.getManualItem());
      return null;
    }
    // Working copy, so the caller's list stays unchanged when a scan page replaces the contents.
    List<File> files = new ArrayList<>(imports);

    Material material = null;
    // Only the first file is tested for .html; validateFiles refuses HTML together with other
    // files, so an HTML drop here is a single file.
    if (imports.get(0).getName().toLowerCase().endsWith(".html")) {
      // A parse failure, or a null result, leaves material null and sends the HTML file itself on
      // to the material operation.
      try {
        final Material scanPage = ScanPageParser.parse(imports.get(0));
        if (scanPage != null) {
          // A parsed scan page replaces the dropped HTML file with the files it lists, keeping
          // only those that exist as regular files.
          files.clear();
          for (final File file : scanPage.getFiles()) {
            if (file.isFile()) {
              files.add(file);
            }
          }
          // If none of the listed files exists, the warning names each of them on its own line and
          // nothing is created.
          if (files.isEmpty()) {
            String details = "";
            for (final File source : scanPage.getFiles()) {
              details += "\n" + source.getName();
            }
            MessageDialogs.showWarning(app, new MessageKey("Msg|ScanPageContentMissing", details));
            return null;
          }
          material = new Material(scanPage.getTitle());
          material.setTexts(scanPage.getTexts());
        }
      } catch (final Exception ignored) {
      }
    } else if (files.size() > 1 || MaterialUtils.isSupportedFile(files.get(0), true)) {
      // Several files, or one file that isSupportedFile accepts, get a new material named with the
      // event name prefix; any other single file goes to the operation without material.
      material = new Material(MaterialPaths.getEventNamePrefix(annotatable, eventType));
    }

    if (material != null) {
      material.setFiles(files);
      // A null result from confirmMaterial stops the import without a further warning.
      material = app.getNavigator().confirmMaterial(material);
      if (material == null) {
        return null;
      }
      // The file list is taken back from the returned material and cleared from it, because create
      // receives files and material as separate arguments.
      files = new ArrayList<>(material.getFiles());
      material.clearFiles();
    }

    try {
      if (eventType == EventType.FACT) {
        basePath = NameUtils.normalizeName(basePath);
      }
      final MaterialOperation.OperationType operation;
      // Inbox files get a MOVE operation; files from any other place get COPY.
      if (inputFolder == PortraitFolder.INBOX) {
        operation = MaterialOperation.OperationType.MOVE;
      } else {
        operation = MaterialOperation.OperationType.COPY;
      }
      // The operation writes into the document's material collection; a null Source is reported as
      // a failure.
      final Source source = materialService.create(
          operation, files, material, basePath).execute(document.getMaterials());
      if (source == null) {
        MessageDialogs.showWarning(app, Literals.literal("Msg|FailedToCreateSource"));
      }
      return source;
    } catch (final InvalidInputException e) {
      MessageDialogs.showWarning(app, e.getError());
      return null;
    }
  }

  /**
   * Returns a message for the first problem found, or null when the batch may be imported. Every
   * file needs a supported extension, and PDF, HTML and HTM files may only be dropped alone. For
   * example, a.jpg with b.jpg passes, but a.jpg with b.pdf returns FileTypeCannotBeCombined.
   */
  private static Translatable validateFiles(final List<File> files, final PortraitFolder inputFolder) {

    for (final File file : files) {
      if (!MaterialUtils.hasSupportedExtension(file, true)) {
        return new MessageKey("Msg|FileNotSupported", file);
      }
    }

    if (files.size() > 1) {
      for (final File file : files) {
        final String name = file.getName().toLowerCase();
        if (name.endsWith(".pdf") || name.endsWith(".html") || name.endsWith(".htm")) {
          return Literals.literal("Msg|FileTypeCannotBeCombined");
        }
      }
    }

    return null;
  }

}
