/*
 * Autocomplete text field that shows an event's source reference, kept in step with a shared
 * SourceStatus. A status change event resets the text from the status's Source and calls refresh.
 * refresh colours the text, builds the tooltip from the status and each file's state, and allows
 * editing only for textual statuses. A DropTarget passes dropped files to SourceDropListener and
 * is active only while the field is editable and the source has no material. Mouse and key
 * listeners send double-clicks and the copy and paste shortcuts to actions of the popup toolbar.
 */
package nl.oblano.atm.editor.field;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

import nl.oblano.event.EventListener;
import nl.oblano.application.actions.AppAction;
import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.CopySourceAction;
import nl.oblano.atm.action.ModifyScanDataAction;
import nl.oblano.atm.action.PasteSourceAction;
import nl.oblano.atm.autocomplete.ServiceType;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.filter.AncestorColorHighlighter;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.messages.FormattedMessage;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;

/**
 * Class for a field that can contain a content reference for an event with a source.
 */
public final class SourceReferenceField extends AbstractEntryField implements EventListener {

  private static final KeyStroke copyKey = KeyboardShortcuts.getCopyKeyStroke();
  private static final KeyStroke pasteKey = KeyboardShortcuts.getPasteKeyStroke();

  private static final Translatable tipSourceReference = Literals.literal("Tip|SourceReference");
  private static final Translatable tipLinkToWebPage = Literals.literal("Tip|LinkToWebPage");
  private static final Translatable tipLinkToFile = Literals.literal("Tip|LinkToFile");
  private static final Translatable tipLinkToFiles = Literals.literal("Tip|LinkToFiles");
  private static final Translatable tipFileMissing = Literals.literal("Tip|File|Missing");
  private static final Translatable tipFileUnsupported = Literals.literal("Tip|File|Unsupported");
  private static final Translatable tipCaseMismatch = Literals.literal("Tip|File|CaseMismatch");
  /**
   * Tooltip layout: the header tip, a colon and a line break, then the per-file lines from
   * createTip.
   */
  private static final String linkFormat = Formatter.html("{0}:<br>{1}");

  /**
   * Only application setting events are requested from the event bus; handleEvent acts just on
   * those whose name starts with "Color.".
   */
  private static final List<Class<? extends EventObject>> eventClasses =
      Collections.singletonList(ApplicationSettings.PropertyEvent.class);

  private final MainWindow app;
  private final SourceStatus eventModel;
  private final AncestorColorHighlighter styles;
  private final DropTarget dropTarget;

  /**
   * Last Source shown or returned; getSource reuses it while the text still matches its content,
   * so attached material is kept.
   */
  private Source source;


  /**
   * Constructor.
   * @param app the application
   * @param eventModel the event model linked to this source field
   */
  public SourceReferenceField(final MainWindow app, final SourceStatus eventModel) {

    super(app.getFileHandler().getAutocompleteServices().getService(ServiceType.SOURCE), 25);

    this.app = app;
    this.eventModel = eventModel;
    this.styles = app.getFileHandler().getHighlighter();

    this.setPopupHandler(new SourceToolbar(app, this));
    this.addMouseListener(new SourceMouseListener(this));
    this.addKeyListener(new SourceKeyListener(this));

    app.getEventBus().registerForTypes(this, eventClasses);
    eventModel.register(this);

    // Created inactive (last argument false); updateDropTarget switches it on when the field is
    // editable and the source has no material.
    dropTarget = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE,
                                new SourceDropListener(app, eventModel), false);

  }

  @Override
  public void setEditable(final boolean editable) {
    super.setEditable(editable);
    updateDropTarget();
  }

  @Override
  public void reset() {
    // Clearing the source also empties the text and re-evaluates the drop target.
    setSource(null);
  }

  @Override
  public void handleEvent(final EventObject event) {
    if (event instanceof SourceStatus.StatusChangeEvent) {
      setSource(eventModel.getSource());
      refresh();
    } else if (event instanceof ApplicationSettings.PropertyEvent
        && ((ApplicationSettings.PropertyEvent)event).getPropertyName().startsWith("Color.")) {
      // A colour setting change needs only a refresh to pick up the new warning and error colours.
      refresh();
    }
  }

  @Override
  public String toString() {
    return super.toString() + "-" + eventModel.getEventType();
  }

  public SourceStatus getEventModel() {
    return eventModel;
  }

  public EventType getEventType() {
    return eventModel.getEventType();
  }

  /**
   * Builds the Source from the normalized text. With source content "Register 12" and unchanged
   * text, the same object, material and all, comes back. After editing to "Register 13", a new
   * Source("Register 13") without material replaces it. A null normalized value gives null.
   */
  public Source getSource() {
    final String content = getNormalizedValue();
    if (content == null) {
      source = null;
    } else if (source == null || !content.equals(source.getContent())) {
      source = new Source(content);
    }
    return source;
  }

  private void setSource(final Source source) {
    this.source = source;
    if (source == null) {
      setValue((String)null);
    } else {
      setValue(source.getContent());
    }
    // The drop target depends on whether the new source has material, so it is re-evaluated even
    // when editability does not change.
    updateDropTarget();
  }

  private void updateDropTarget() {
    // dropTarget is still null if setEditable runs before the constructor assigns it, as from the
    // superclass constructor.
    if (dropTarget != null) {
      dropTarget.setActive(isEditable() && (source == null || !source.hasMaterial()));
    }
  }

  private void refresh() {
    // Clearing first means a status with no case below keeps the default colour and no tooltip.
    setForeground(null);
    setTooltip((Translatable)null);
    switch (eventModel.getStatus()) {
      case TEXT:
        setTooltip(tipSourceReference);
        break;
      case URL:
        setTooltip(tipLinkToWebPage);
        break;
      // File statuses get a per-file tooltip; missing and case-mismatch files are drawn in the
      // warning colour, unsupported ones in the error colour.
      case EXISTING_FILE:
        setTooltip(createTip(source, eventModel.getMaterialStatuses()));
        break;
      case MISSING_FILE:
        setForeground(styles.getColor("Color.Warning"));
        setTooltip(createTip(source, eventModel.getMaterialStatuses()));
        break;
      case CASE_MISMATCH_FILE:
        setForeground(styles.getColor("Color.Warning"));
        setTooltip(createTip(source, eventModel.getMaterialStatuses()));
        break;
      case UNSUPPORTED_FILE:
        setForeground(styles.getColor("Color.Error"));
        setTooltip(createTip(source, eventModel.getMaterialStatuses()));
        break;
    }
    // Editing is allowed only while isFamilyTreeLocked is true and the status is textual;
    // setEditable then updates the drop target too.
    setEditable(app.isFamilyTreeLocked() && eventModel.getStatus().isTextual());
  }

  /**
   * Puts each material file path on its own line, with a note when its state is missing, case
   * mismatch or unsupported; other states get no note. The header is the plural tip when there is
   * more than one file. Example: two files with the second missing gives "a.jpg<br>b.jpg -
   * <missing tip><br>" under tipLinkToFiles.
   */
  private Translatable createTip(final Source source,
                                  final Map<MediaPath, SourceStatus.MaterialState> files) {
    final StringBuilder builder = new StringBuilder();
    for (final MediaPath mediaPath : source.getSourceMaterial().getFiles()) {
      builder.append(mediaPath.getPath());
      if (files.get(mediaPath) == SourceStatus.MaterialState.MISSING_FILE) {
        builder.append(" - ").append(tipFileMissing);
      } else if (files.get(mediaPath) == SourceStatus.MaterialState.CASE_MISMATCH_FILE) {
        builder.append(" - ").append(tipCaseMismatch);
      } else if (files.get(mediaPath) == SourceStatus.MaterialState.UNSUPPORTED_FILE) {
        builder.append(" - ").append(tipFileUnsupported);
      }
      builder.append("<br>");
    }
    Translatable tip = tipLinkToFile;
    if (source.getSourceMaterial().getFiles().size() > 1) {
      tip = tipLinkToFiles;
    }
    return new FormattedMessage(linkFormat, tip, builder.toString());
  }


  private static class SourceMouseListener extends MouseAdapter {

    private final SourceReferenceField owner;

    public SourceMouseListener(final SourceReferenceField owner) {
      this.owner = owner;
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
      dispatchClick(e);
    }

    @Override
    public void mousePressed(final MouseEvent e) {
      dispatchClick(e);
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
      dispatchClick(e);
    }

    /**
     * Pressed, released and clicked events all arrive here, but only double-clicks go on. The
     * first ModifyScanDataAction in the popup runs if enabled and the event is consumed; the
     * search stops at that action either way.
     */
    private void dispatchClick(final MouseEvent e) {

      if (!KeyboardShortcuts.isDoubleClick(e)) {
        return;
      }

      for (final AppAction action : owner.getPopupHandler().getActions()) {
        if (action instanceof ModifyScanDataAction) {
          final ModifyScanDataAction modifyAction = (ModifyScanDataAction)action;
          if (modifyAction.isEnabled()) {
            modifyAction.actionPerformed(new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, null));
            e.consume();
          }
          return;
        }
      }

    }

  }


  private static class SourceKeyListener implements KeyListener {

    private final SourceReferenceField owner;

    public SourceKeyListener(final SourceReferenceField owner) {
      this.owner = owner;
    }

    @Override
    public void keyTyped(final KeyEvent e) {
      // Empty
    }

    @Override
    public void keyPressed(final KeyEvent e) {

      // The copy shortcut runs the popup's CopySourceAction only when it is enabled, and then
      // consumes the key; otherwise the key is left unconsumed for the field's normal handling.
      if (KeyStroke.getKeyStrokeForEvent(e).equals(copyKey)) {
        for (final AppAction action : owner.getPopupHandler().getActions()) {
          if (action instanceof CopySourceAction) {
            final CopySourceAction copyAction = (CopySourceAction)action;
            if (copyAction.isEnabled()) {
              copyAction.actionPerformed(new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, null));
              e.consume();
            }
            return;
          }
        }
        return;
      }

      // Paste works the same way with PasteSourceAction.
      if (KeyStroke.getKeyStrokeForEvent(e).equals(pasteKey)) {
        for (final AppAction action : owner.getPopupHandler().getActions()) {
          if (action instanceof PasteSourceAction) {
            final PasteSourceAction pasteAction = (PasteSourceAction)action;
            if (pasteAction.isEnabled()) {
              pasteAction.actionPerformed(new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, null));
              e.consume();
            }
            return;
          }
        }
      }

    }

    @Override
    public void keyReleased(final KeyEvent e) {
      // Empty
    }
  }

}
