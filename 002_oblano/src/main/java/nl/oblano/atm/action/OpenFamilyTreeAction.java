/*
 * Lets the user pick a family tree file with a file chooser that is created once and reused. The
 * chosen file is handed to the file loader. Closing the chooser without a choice does nothing.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.application.actions.OpenAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.filechooser.OpenFileChooser;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;

public final class OpenFamilyTreeAction extends OpenAction {

  private final MainWindow app;
  private OpenFileChooser fileChooser;

  public OpenFamilyTreeAction(final MainWindow app) {
    super(app);
    this.app = app;
    final EllipsisMessage command = new EllipsisMessage("Action|File|OpenFamilyTree");
    setName(command);
    setTooltip(Literals.literal("Action|File|OpenFamilyTree"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // The chooser is built on first use and kept, so later runs reuse the same instance.
    if (fileChooser == null) {
      fileChooser = new OpenFileChooser(app);
    }
    final File file = fileChooser.showDialog();
    // A null file means the chooser was closed without a choice.
    if (file != null) {
      app.getFileHandler().getFileLoader().loadFile(file);
    }
  }
}
