/*
 * Saves the current family tree to its own file. A tree that has no file yet goes through the
 * save-as action instead.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.SaveAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.messages.Literals;

public final class SaveFamilyTreeAction extends SaveAction {

  private final MainWindow app;

  public SaveFamilyTreeAction(final MainWindow app) {
    super(app);
    this.app = app;
    setName(Literals.literal("Action|File|SaveFamilyTree"));
    setTooltip(Literals.literal("Action|File|SaveFamilyTree"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // Ends editing in the fact editor before the saver or the save-as action reads the tree.
    app.getFactEditor().stopEditing();
    // With no file attached to the document, saving is delegated by triggering FileSaveAsAction.
    if (app.getDocument().getFile() == null) {
      app.getViewModel().trigger("FileSaveAsAction");
    }
    else {
      app.getFileHandler().getFileSaver().saveCurrent();
    }
  }
}
