/*
 * Asks for a target file in a save chooser that is reused across runs. Any fact edit in progress
 * is ended, and the current tree is then written to the chosen file by the file saver.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.application.actions.SaveAsAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.filechooser.SaveFileChooser;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;

public final class SaveFamilyTreeAsAction extends SaveAsAction {

  private final MainWindow app;
  private SaveFileChooser fileChooser;

  public SaveFamilyTreeAsAction(final MainWindow app) {
    super(app);
    this.app = app;
    final EllipsisMessage commandEllipsis = new EllipsisMessage("Action|File|SaveFamilyTreeAs");
    setName(commandEllipsis);
    setTooltip(Literals.literal("Tip|File|SaveFamilyTreeAs"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    if (fileChooser == null) {
      fileChooser = new SaveFileChooser(app);
    }
    final File file = fileChooser.showDialog();
    // Closing the chooser without a file returns before the fact editor is touched.
    if (file == null) {
      return;
    }
    // Editing is ended only once a target exists, so cancelling leaves any edit in progress open.
    app.getFactEditor().stopEditing();
    app.getFileHandler().getFileSaver().saveTo(file);
  }
}
