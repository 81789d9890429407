/*
 * Asks for export settings in a dialog that is reused across runs. If the user confirms, the
 * current tree is handed to the file saver for GEDCOM export. A cancelled dialog leaves everything
 * untouched.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialog.GedcomExportDialog;
import nl.oblano.messages.EllipsisMessage;

/**
 * This class provides a function to export the family tree to a GEDCOM file.
 */
public final class GedcomExportAction extends AppAction {

  private final MainWindow app;
  private GedcomExportDialog exportDialog;

  public GedcomExportAction(final MainWindow app) {
    super();
    this.app = app;
    final EllipsisMessage command = new EllipsisMessage("Action|File|ExportGedcom");
    setName(command);
    setActionCommand("FileGedcomExportAction");
    setAccelerators(null, app.getSettings().getShortcut("FileGedcomExportAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // The export dialog is created on first use and reused afterwards, so settings chosen earlier
    // are still there when it reopens.
    if (exportDialog == null) {
      exportDialog = new GedcomExportDialog(app);
    }
    exportDialog.setVisible(true);
    // Cancelling returns before the fact editor or the file saver is touched.
    if (exportDialog.isCancelled()) {
      return;
    }
    // Ends any edit in progress in the fact editor before the saver writes the tree, so the export
    // sees the edited data.
    app.getFactEditor().stopEditing();
    app.getFileHandler().getFileSaver().exportFile(exportDialog.getExportSettings());
  }
}
