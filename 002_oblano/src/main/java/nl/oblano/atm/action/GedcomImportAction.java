/*
 * Imports a GEDCOM file, either as a new family tree or into the tree already open. When the open
 * tree has persons, an options dialog comes first, and choosing CLOSE triggers the close action.
 * The user then picks a file and its character set is detected, with a selection dialog as
 * fallback. That set becomes the loader default before the header info is read. New imports go to
 * the file loader with database info; the rest go to the GEDCOM importer. Load failures are shown
 * as warnings linked to the GEDCOM import manual item.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.Charset;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.filechooser.GedcomImportChooser;
import nl.oblano.atm.dialog.GedcomCharacterSetDialog;
import nl.oblano.atm.dialog.GedcomImportOptionsDialog;
import nl.oblano.atm.io.gedcom.GedcomLoader;
import nl.oblano.atm.io.gedcom.GedcomFileInfo;
import nl.oblano.atm.io.gedcom.GedcomImportType;
import nl.oblano.atm.io.gedcom.GedcomSoftware;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;
import nl.oblano.util.AppException;

/**
 * This class provides a function to import a GEDCOM family tree.
 */
public final class GedcomImportAction extends AppAction {

  private final MainWindow app;
  private GedcomImportOptionsDialog optionsDialog;
  private GedcomCharacterSetDialog charsetDialog;
  private GedcomImportChooser fileChooser;

  public GedcomImportAction(final MainWindow app) {
    super();
    this.app = app;
    final EllipsisMessage command = new EllipsisMessage("Action|File|ImportGedcom");
    setName(command);
    setActionCommand("FileGedcomImportAction");
    setAccelerators(null, app.getSettings().getShortcut("FileGedcomImportAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    DatabaseInfo databaseInfo = null;
    // Options are only asked for when a document is open and holds at least one person. With no
    // document, or an empty tree, the import goes straight on.
    if (app.getDocument() != null && app.getDocument().getFamilyTree().getGenealogyData().getNumberOfPersons() > 0) {
      if (optionsDialog == null) {
        optionsDialog = new GedcomImportOptionsDialog(app);
      }
      optionsDialog.setVisible(true);
      if (optionsDialog.isCancelled()) {
        return;
      }
      if (optionsDialog.getSelection() == GedcomImportType.CLOSE) {
        app.getViewModel().trigger("FileCloseAction");
        // If the document is still open after the close action ran, the close did not happen, so
        // the import stops.
        if (app.getDocument() != null) {
          return;
        }
      }
    }
    // This is decided after a possible close, so choosing CLOSE turns the run into a new-tree
    // import that needs database info.
    final boolean importAsNew = app.getDocument() == null;
    if (importAsNew) {
      databaseInfo = app.getNavigator().requestDatabaseInfo();
      if (databaseInfo == null) {
        return;
      }
    }
    if (fileChooser == null) {
      fileChooser = new GedcomImportChooser(app);
    }
    final File file = fileChooser.showDialog();
    if (file == null) {
      return;
    }
    Charset charset;
    try {
      // The detection result decides the next step. An exception stops the run with a warning, a
      // null result brings up the character set dialog, and any other result is used directly.
      charset = GedcomLoader.detectCharset(file);
    } catch (AppException ex) {
      final var error = ex.getError();
      MessageDialogs.showWarning(app, error);
      return;
    }
    if (charset == null) {
      if (charsetDialog == null) {
        charsetDialog = new GedcomCharacterSetDialog(app);
      }
      charsetDialog.setVisible(true);
      if (charsetDialog.isCancelled()) {
        return;
      }
      charset = charsetDialog.getSelection().getCharset();
    }
    // The charset is set as the loader's default before loadFileInfo reads the file.
    GedcomLoader.setDefaultCharset(charset);
    try {
      final GedcomFileInfo gedcomFormat = GedcomLoader.loadFileInfo(file);
      // Confirmation is asked only for a new-tree import of a file whose source is ATM. Declining
      // aborts without loading anything.
      if (importAsNew && gedcomFormat.getSource() == GedcomSoftware.ATM) {
        if (!MessageDialogs.confirm(app, Literals.literal("Confirm|LoadAtmGedcom"))) {
          return;
        }
      }
      if (importAsNew) {
        app.getFileHandler().getFileLoader().loadFileWith(file, gedcomFormat, databaseInfo);
      }
      else {
        app.getFileHandler().getGedcomImporter().importFile(file, gedcomFormat);
      }
    } catch (AppException ex) {
      final var error = ex.getError();
      MessageDialogs
          .showWarning(
              app,
              error,
              ActionType.GEDCOM_IMPORT.getManualItem());
    }
  }
}
