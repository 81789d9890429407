/*
 * Button that opens an event's source for viewing. Its action listens to the shared SourceStatus
 * and is enabled only while the status is accessible. When run, it opens a URL source as a
 * location. A file source opens through its first material file, or through the status's first
 * file when the material has none. Text sources do nothing, and failures are shown in an exception
 * dialog.
 */
package nl.oblano.atm.editor.field;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.EventObject;

import javax.swing.Action;
import javax.swing.KeyStroke;

import nl.oblano.event.EventListener;
import nl.oblano.application.actions.AppAction;
import nl.oblano.application.widgets.LightToolButton;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.messages.Literals;

/**
 * Class for a button that provides a viewing option.
 */
public final class SourceViewButton extends LightToolButton implements Resettable {

  public SourceViewButton(final MainWindow app, final SourceStatus eventModel) {
    super(new SourceViewAction(app, eventModel));
    setLocalizedToolTipText(Literals.literal("Tip|Show"));
    getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "SourceViewAction");
    // Enter on the focused button runs the view action.
    getActionMap().put("SourceViewAction", getViewAction());
  }

  public SourceViewAction getViewAction() {
    return (SourceViewAction)super.getAction();
  }

  @Override
  public void reset() {
    // Stays disabled until the next status event recomputes it.
    getViewAction().setEnabled(false);
  }

  @Override
  public Action getAction() {
    // Returns the typed view action, which getViewAction reads through super.getAction.
    return getViewAction();
  }

  private static class SourceViewAction extends AppAction implements EventListener {

    private final MainWindow app;
    private final SourceStatus eventModel;

    SourceViewAction(final MainWindow app, final SourceStatus eventModel) {
      super();
      this.app = app;
      this.eventModel = eventModel;
      setIcons(IconLibrary.IconName.ZOOM);
      setEnabled(false);
      eventModel.register(this);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

      final Source source = eventModel.getSource();
      if (source.getType() == Source.DataType.TEXT) {
        return;
      }

      try {
        if (source.getType() == Source.DataType.URL) {
          MessageDialogs.openLocation(source.getContent());
        } else {
          final File file;
          // The material's first file is resolved to a media file through the folders. Without
          // one, the status's first file is used; an empty list there throws and ends in the
          // exception dialog.
          if (source.getSourceMaterial().getFirstFile() != null) {
            file = app.getFileHandler().getFolders().getMediaFile(source.getSourceMaterial().getFirstFile());
          } else {
            file = eventModel.getFiles().get(0);
          }
          if (file != null) {
            MessageDialogs.openFile(file);
          }
        }
      } catch (final Exception ex) {
        MessageDialogs.showException(app, ex);
      }

    }

    @Override
    public void handleEvent(final EventObject event) {
        // Any status event recomputes enablement from isAccessible.
        setEnabled(eventModel.getStatus().isAccessible());
    }

  }

}
