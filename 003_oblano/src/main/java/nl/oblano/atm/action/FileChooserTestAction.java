/*
 * Runs a fixed demonstration when triggered: the same text goes to an information, a warning and
 * an error dialog and a confirmation, and then a directory chooser opens. The private chooser
 * wrapper builds a file chooser sized 800 by 500 that shows hidden files. It reshows that chooser
 * until a selection passes the test picked by its scope field or the user leaves. The scope starts
 * as NONE, which accepts any selection, and the action does not use the chosen directory.
 */
package nl.oblano.atm.action;

import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;
import javax.swing.UIManager;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.action.BaseAction;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.dialog.ButtonDialog;
import nl.oblano.atm.MainWindow;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;
import nl.oblano.text.RawText;

public final class FileChooserTestAction extends BaseAction {

  private final MainWindow window;

  public FileChooserTestAction(final MainWindow mainWindow) {
    this.window = mainWindow;
    setName(new RawText("Test messages"));
  }

  @Override
  public void actionPerformed(final ActionEvent actionEvent) {

    final RawText m = new RawText("Zeg roodkapje waar ga je heen?");
    Dialogs.showInformation(window, m);
    Dialogs.showWarning(window, m);
    Dialogs.showError(window, m);
    Dialogs.confirm(window, m);
    chooseDirectory(window);
  }

  private static void chooseDirectory(final MainWindow window) {
    final FileChooserDialog chooserDialog = new FileChooserDialog(window);
    // Title and approve text are set before chooseFile, which passes no approve text of its own,
    // so the text set here is kept.
    chooserDialog.getChooser().setDialogTitle(Messages.translate("Title|SelectDirectory"));
    chooserDialog.getChooser().setApproveButtonText(Messages.translate("Button|Select"));
    chooserDialog.getChooser().setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    chooserDialog.chooseFile();
  }

  // Inner classes

  private static class SizedFileChooser extends JFileChooser {

  }

  private static class FileChooserDialog {

    private Window owner;
    private SizedFileChooser chooser;
    private final ApplicationWindow frame;

    public enum FilterScope {
      NONE,
      BASE,
      INPUT,
      OUTPUT
    }

    private FilterScope scope = FilterScope.NONE;

    public FileChooserDialog(final ApplicationWindow owner) {
      // Delegates with directoriesOnly false, so the chooser is built without the read-only
      // look-and-feel flag.
      this(owner, false);
    }

    public FileChooserDialog(final ApplicationWindow window,
                             final boolean directoriesOnly) {
      this.frame = window;
      configure(window, directoriesOnly);
    }

    public SizedFileChooser getChooser() {
      return chooser;
    }

    public java.io.File chooseFile() {
      // A rejected selection reopens the dialog; cancelling, closing or an error ends the loop and
      // the method returns null, so callers must handle null.
      while (chooser.showDialog(owner, null) == JFileChooser.APPROVE_OPTION) {
        final java.io.File file = chooser.getSelectedFile();
        if (accepts(file)) {
          return file.getAbsoluteFile();
        }
      }
      return null;
    }

    // Protected and private methods

    protected boolean accepts(final java.io.File f) {

      // Scope NONE accepts every selection; INPUT first requires the file to exist and reports a
      // not-found message, then applies the same filter test that BASE and OUTPUT use.
      return switch (scope) {
        case NONE -> true;
        case BASE -> acceptsBase(f);
        case OUTPUT -> acceptsOutput(f);
        case INPUT -> acceptsInput(f);
        default -> true;
      };
    }

    private boolean acceptsInput(final java.io.File file) {

      if (!file.exists()) {
        if (owner instanceof ApplicationWindow) {
          Dialogs.showError((ApplicationWindow) owner,
                  new KeyedMessage("Msg|FileNotFound", file));
        } else {
          Dialogs.showError((ButtonDialog) owner,
                  new KeyedMessage("Msg|FileNotFound", file));
        }
        return false;
      }

      return acceptsBase(file);
    }

    private boolean acceptsOutput(final java.io.File file) {

      if (!acceptsBase(file)) {
        return false;
      }

      return true;
    }

    private boolean acceptsBase(final java.io.File file) {

      // Accept all files when no filters installed
      if (getChooser().getChoosableFileFilters().length == 0) {
        return true;
      }

      // Test file against all installed filters
      for (javax.swing.filechooser.FileFilter f : getChooser().getChoosableFileFilters()) {
        // One accepting filter is enough; the file is rejected only when every installed filter
        // refuses it.
        if (f.accept(file)) {
          return true;
        }
      }

      return false;
    }

    private void configure(final Window owner,
                           final boolean directoriesOnly) {

      this.owner = owner;

      // The read-only look-and-feel key is read when the chooser's UI is created, so it is set
      // just before construction and reset to false right after, which keeps later choosers
      // unaffected.
      UIManager.put("FileChooser.readOnly", directoriesOnly);
      chooser = new SizedFileChooser();
      chooser.setFileHidingEnabled(false);
      chooser.setPreferredSize(new Dimension(800, 500));
      UIManager.put("FileChooser.readOnly", false);
    }

  }

}
