/*
 * Shows the selected person's portraits one at a time, with a scaled image, an editable title, a
 * header such as "Portrait 2/3", a toolbar, a popup menu and a file drop target. refresh(Person,
 * Family, UpdateType) loads the person's list and shows the first portrait. updatePortraits reacts
 * to a "Portraits" property change by showing the added portrait or a neighbour of the removed
 * one. displayPortrait is the central step: it always records the selection, but only while the
 * panel is showing does it resolve and load the file, move the file-monitor registration and post
 * a PortraitSelectedEvent. ShowingListener replays the remembered selection when the panel becomes
 * visible again. File-change and root-folder events force a reload by clearing fileStatus.
 */
package nl.oblano.atm.editor.lifeevent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import nl.oblano.event.EventSource;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.ui.PopupMenuRegistry;
import nl.oblano.application.ui.SelectionHistory;
import nl.oblano.application.widgets.ActionToolBar;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.action.PortraitMoveAction;
import nl.oblano.atm.event.PortraitSelectedEvent;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.ArrangeDirection;
import nl.oblano.atm.data.general.PortraitFileStatus;
import nl.oblano.atm.editor.family.ImagePanel;
import nl.oblano.atm.editor.family.SectionPanel;
import nl.oblano.atm.editor.field.NoteTextArea;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.io.FileMonitor;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Translatable;
import nl.oblano.util.ImageUtils;
import nl.oblano.util.TextUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays portraits for the selected person.
 */
public class PortraitPanel extends LifeEventPanel {

  private static final Logger LOGGER = LoggerFactory.getLogger(PortraitPanel.class);

  private static final Color BACKGROUND_COLOR = new Color(235, 242, 250);
  private static final Dimension IMAGE_SIZE = new Dimension(250, 200);
  private static final Dimension TEXT_AREA_SIZE = new Dimension(250, 75);

  /**
   * Scaled once to IMAGE_SIZE when the class loads; if loading fails, the error is only logged and
   * the field stays null.
   */
  private static Image defaultImage;

  static {
    try {
      defaultImage = ImageUtils.scaleFile(AppEnvironment.getDefaultPortraitFile(), IMAGE_SIZE);
    } catch (final Exception e) {
      LOGGER.error(Messages.getText("Msg|FailedToLoadImage", AppEnvironment.getDefaultPortraitFile()), e);
    }
  }

  /**
   * Shown whenever a portrait's file status is anything other than OK; like defaultImage, it stays
   * null if its file could not be loaded.
   */
  private static Image fallbackImage;

  static {
    try {
      fallbackImage = ImageUtils.scaleFile(AppEnvironment.getErrorPortraitFile(), IMAGE_SIZE);
    } catch (final Exception e) {
      LOGGER.error(Messages.getText("Msg|FailedToLoadImage", AppEnvironment.getErrorPortraitFile()), e);
    }
  }

  // End images.

  private final TooltipPanel contentPanel;
  private final ImagePanel imageComponent;
  private final SectionPanel portraitPane;
  private final NoteTextArea titleField;
  private final MainWindow application;
  private final FamilyTreeFolders fileResolver;
  private final EventSource eventDispatcher;
  private final HeaderText headerText;
  private final StatusTooltip statusTooltip;
  private final DropTarget dropTarget;
  /**
   * Replaced as a whole by refresh or updatePortraits; every position lookup uses indexOf, so it
   * relies on Portrait equality.
   */
  private List<Portrait> portraits = Collections.emptyList();
  /**
   * The last portrait asked for, set even while the panel is hidden, so that it can be shown when
   * the panel becomes visible.
   */
  private Portrait selectedPortrait;
  /**
   * The portrait actually on screen; it changes only while the panel is showing.
   */
  private Portrait currentPortrait;
  /**
   * File of the displayed portrait; it is the file registered with the file monitor and matched
   * against file-change events.
   */
  private File currentFile;
  /**
   * Result of the last load; null makes the next displayPortrait reload even when the file path
   * has not changed.
   */
  private PortraitFileStatus fileStatus;
  /**
   * Position saved on suspend and used on resume; -1 means there is nothing to restore.
   */
  private int currentIndex;

  @SuppressWarnings("unchecked")
  public PortraitPanel(final MainWindow application) {
    super(application);
    this.application = application;
    fileResolver = application.getFileHandler().getFolders();
    // A single tooltip object is reused and refilled for each portrait that is loaded.
    statusTooltip = new StatusTooltip(fileResolver);

    // Build the panel
    final PortraitToolBar portraitToolBar = new PortraitToolBar(application);
    // The image component starts with the default portrait until a real portrait is loaded.
    imageComponent = new ImagePanel(defaultImage);

    // Adjust the size of the image component
    imageComponent.setMinimumSize(IMAGE_SIZE);
    imageComponent.setPreferredSize(IMAGE_SIZE);

    titleField = new NoteTextArea(application);
    final JScrollPane titleScrollPane = Borders.wrapInScrollPane(titleField, TEXT_AREA_SIZE);
    final MigLayout layout = new MigLayout("insets 0, gapy 10!, flowy");
    contentPanel = new TooltipPanel(layout);
    contentPanel.setBackground(BACKGROUND_COLOR);
    contentPanel.add(imageComponent, "gaptop 10, alignx center");
    contentPanel.add(titleScrollPane, "grow, push");
    headerText = new HeaderText();
    portraitPane = new SectionPanel(headerText, portraitToolBar, contentPanel);
    add(portraitPane);

    // Add a mouse listener to the image and the pane
    final PortraitMouseListener mouseListener = new PortraitMouseListener(application);
    imageComponent.addMouseListener(mouseListener);
    portraitPane.addMouseListener(mouseListener);

    // Register an event dispatcher
    eventDispatcher = new EventSource();
    // Registered on the application's event bus; refresh posts a PortraitSelectedEvent through it.
    eventDispatcher.register(application.getEventBus());

    // Reset
    reset();

    // Display
    refresh();

    // Register listeners
    final List eventClasses = new ArrayList();
    // These event types are handed to registerListeners; handleEvent deals with property and
    // file-change events itself and passes every other kind to the superclass.
    eventClasses.add(SelectionHistory.SelectionEvent.class);
    eventClasses.add(PropertyChangeEvent.class);
    eventClasses.add(FileMonitor.FileChangedEvent.class);
    registerListeners(eventClasses);

    // Register a drop target
    dropTarget = new DropTarget(this, DnDConstants.ACTION_COPY_OR_MOVE, new PortraitDropHandler(application), false);

    // Redisplay the selected portrait when the panel is shown again.
    addHierarchyListener(new ShowingListener());
  }

  @Override
  public void handleEvent(final EventObject event) {

    // Events are ignored while suspended; setSuspended redisplays the saved portrait on resume.
    if (isSuspended()) {
      return;
    }

    if (event instanceof PropertyChangeEvent) {

      final PropertyChangeEvent pce = (PropertyChangeEvent)event;

      if (pce.getPropertyName().equals("Portraits")) {
        // Only changes to the person shown here matter; the old and new lists are compared to find
        // what changed.
        if (pce.getSource() == getPerson()) {
          updatePortraits((List)pce.getOldValue(), (List)pce.getNewValue());
        }
      } else if (pce.getPropertyName().equals("FamilyTreeSettings")) {
        final DatabaseInfo oldSettings = (DatabaseInfo)pce.getOldValue();
        final DatabaseInfo newSettings = (DatabaseInfo)pce.getNewValue();
        // Relative material paths resolve against the root directory, so a changed root can point
        // the same portrait at another file; clearing fileStatus forces a reload.
        if (!oldSettings.getDirectory().getPath().equals(newSettings.getDirectory().getPath())) {
          if (selectedPortrait != null) {
            // The root directory changed, so reload the selected portrait.
            fileStatus = null;
            displayPortrait(selectedPortrait);
          }
        }
      }

    } else if (event instanceof FileMonitor.FileChangedEvent) {

      // Reload the portrait when its file has changed.

      final FileMonitor.FileChangedEvent fce = (FileMonitor.FileChangedEvent)event;

      // Only a change that affects the displayed file triggers a reload; the path is unchanged, so
      // clearing fileStatus is what makes displayPortrait read the file again.
      if (currentFile != null && fce.affects(currentFile)) {
        fileStatus = null;
        displayPortrait(selectedPortrait);
      }

    } else {

      super.handleEvent(event);

    }

  }

  @Override
  public void setSuspended(final boolean suspended) {
    super.setSuspended(suspended);
    // Save and restore current index
    if (suspended) {
      // On suspend the position of the displayed portrait is saved. On resume that position is
      // shown again if it still exists: for example, a saved position of 2 with only two portraits
      // left shows nothing new.
      if (currentPortrait != null) {
        currentIndex = portraits.indexOf(currentPortrait);
      } else {
        currentIndex = -1;
      }
    } else {
      if (currentIndex != -1 && portraits.size() > currentIndex) {
        displayPortrait(portraits.get(currentIndex));
      }
      currentIndex = -1;
    }
  }

  /**
   * Selects a portrait.
   *
   * @param portrait  the portrait to select
   */
  public void selectPortrait(final Portrait portrait) {
    // A portrait that is not in the current list is ignored.
    if (portraits.indexOf(portrait) != -1) {
      displayPortrait(portrait);
    }
  }

  /**
   * Displays the previous portrait.
   */
  public void showPrevious() {
    // Wraps to the end: with three portraits and the first shown, -1 becomes 2; with nothing
    // shown, indexOf gives -1, so -2 also becomes the last portrait.
    int index = portraits.indexOf(currentPortrait) - 1;
    if (index < 0) {
      index = portraits.size() - 1;
    }
    displayPortrait(portraits.get(index));
  }

  /**
   * Displays the next portrait.
   */
  public void showNext() {
    // Wraps to the start: from the last of three, 3 becomes 0; with nothing shown, -1 + 1 gives
    // the first portrait.
    int index = portraits.indexOf(currentPortrait) + 1;
    if (index == portraits.size()) {
      index = 0;
    }
    displayPortrait(portraits.get(index));
  }

  @Override
  protected void reset() {
    super.reset();
    // The content panel is laid out and painted again after the base reset.
    contentPanel.revalidate();
    contentPanel.repaint();
  }

  @Override
  protected void refresh(final Person p, final Family f, final UpdateType updateType) {

    // While suspended the reload is skipped; setSuspended shows the saved position again on
    // resume.
    if (isSuspended()) {
      return;
    }

    // With no person selected the panel is disabled and shows an empty list.
    setEnabled(p != null);

    if (p != null) {
      portraits = p.getPortraits();
    } else {
      portraits = Collections.emptyList();
    }

    if (!portraits.isEmpty()) {
      displayPortrait(portraits.get(0));
    } else {
      displayPortrait(null);
    }

    // Drops are accepted only when isFamilyTreeLocked returns true and a person is selected, the
    // same condition PortraitDropHandler checks before it imports.
    dropTarget.setActive(application.isFamilyTreeLocked() && p != null);

  }

  @Override
  protected void applyEdit(final Person p, final Family f, final Component c) {

    // Only edits made in the title field are applied, and only while a portrait is displayed.
    if (currentPortrait == null) {
      return;
    }

    if (c == titleField) {
      // Replace the portrait in order to update the title.
      final FamilyTreeDocument familyTree = application.getDocument();
      familyTree.beginEdit("Edit|Portrait|Text", p);
      // The portrait is replaced by a new object rather than changed in place, inside a single
      // edit on the person.
      p.replacePortrait(currentPortrait, createTitledCopy(currentPortrait));
      familyTree.endEdit();
    }

  }

  private Portrait createTitledCopy(final Portrait portrait) {
    // The copy keeps the same material path and takes its title lines from the trimmed field text,
    // split into lines.
    final Portrait copy = new Portrait(new MediaPath(portrait.getMaterial()));
    copy.setTitleLines(TextUtils.splitLines(titleField.getText().trim()));
    return copy;
  }

  private void updatePortraits(final List<Portrait> oldPortraits, final List<Portrait> newPortraits) {

    // Find out what changed
    Portrait added = null;
    Portrait removed = null;

    // Only the first added portrait and the first removed portrait are looked for.
    for (final Portrait m: newPortraits) {
      if (!oldPortraits.contains(m)) {
        added = m;
        break;
      }
    }

    for (final Portrait m: oldPortraits) {
      if (!newPortraits.contains(m)) {
        removed = m;
        break;
      }
    }

    // Set current index
    int currentIndex = -1;
    // The position is taken from the old list before it is replaced, so after a removal it marks
    // the slot that was emptied.
    if (currentPortrait != null) {
      currentIndex = portraits.indexOf(currentPortrait);
    }

    // Set new reference
    portraits = newPortraits;

    // Select the correct portrait (again)
    if (added != null) {
      displayPortrait(added);
    } else if (removed != null) {
      if (!portraits.isEmpty()) {
        if (portraits.size() > currentIndex) {
          displayPortrait(portraits.get(currentIndex));
        } else {
          displayPortrait(portraits.get(currentIndex - 1));
        }
      } else {
        displayPortrait(null);
      }
    } else {
      // The title changed
      refresh();
    }

  }

  private void displayPortrait(final Portrait portrait) {

    // Remember the selected portrait in order to select the same portrait
    // when the tab is changed
    selectedPortrait = portrait;

    // While hidden, only selectedPortrait is recorded; ShowingListener calls this again once the
    // panel is visible.
    if (!isShowing()) {
      // Updates will be done as soon as this tab is selected again.
      return;
    }

    // Remember the current reference
    final File oldFile = currentFile;

    // Save new reference
    if (portrait != null) {
      // The portrait's material path is resolved to a file through the family tree folders.
      currentFile = fileResolver.getMediaFile(portrait.getMaterial());
    } else {
      currentFile = null;
    }

    // Unlock old file
    if (oldFile != null && !isSameFile(oldFile, currentFile)) {
      application.getFileHandler().getFileMonitor().unregister(oldFile);
    }

    // Set the current portrait
    currentPortrait = portrait;

    // Refresh or load the selected portrait
    if (portrait == null) {
      // With no portrait, the status is cleared, the fields are reset and refresh posts the empty
      // selection.
      fileStatus = null;
      reset();
      refresh();
    } else {

      // Load the portrait
      if ((currentFile != null && !isSameFile(oldFile, currentFile)) || fileStatus == null) {
        fileStatus = switch (fileResolver.getMaterialState(portrait.getMaterial())) {
          case MISSING -> PortraitFileStatus.MISSING_FILE;
          case FILE_CASE_MISMATCH, FOLDER_CASE_MISMATCH, PATH_CASE_MISMATCH -> PortraitFileStatus.CASE_MISMATCH_FILE;
          case NORMAL -> loadImage(currentFile);
        };
        // For OK, loadImage has already shown the image; every other status shows the fallback.
        if (fileStatus != PortraitFileStatus.OK) {
          showImage(fallbackImage);
        }
        statusTooltip.setPortraitAndStatus(portrait, fileStatus);
        imageComponent.setTitle(statusTooltip);
      }

      // Show image information
      showTitle(portrait);

      // Force a publish that the file has changed
      refresh();

      // Lock the new file
      if (!isSameFile(oldFile, currentFile)) {
        // The new file is registered under the same path-change rule used for unregistering, so
        // each file is registered once while it is displayed.
        application.getFileHandler().getFileMonitor().register(currentFile);
      }
    }

  }

  /**
   * Returns OK only when scaleFile yields an image, which is also shown; a null result or an
   * exception gives INVALID_FILE, and only the exception is logged.
   */
  private PortraitFileStatus loadImage(final File file) {
    try {
      final BufferedImage image = ImageUtils.scaleFile(file, IMAGE_SIZE);
      if (image != null) {
        showImage(image);
        return PortraitFileStatus.OK;
      }
    } catch (final Exception e) {
      LOGGER.error(Messages.getText("Msg|FailedToLoadImage", file), e);
    }
    return PortraitFileStatus.INVALID_FILE;
  }

  private void showImage(final Image image) {

    // Images are compared by identity, so setting the same image again, such as the fallback
    // twice, skips the relayout.
    if (image != imageComponent.getImage()) {

      // Replace the image
      imageComponent.setImage(image);

      // Show the new image
      contentPanel.revalidate();
      contentPanel.repaint();

    }

  }

  private void showTitle(final Portrait portrait) {
    titleField.setValue(portrait.getTitle());
    titleField.setCaretPosition(0);
  }

  private void refresh() {
    // Posts the current portrait and its status, then updates the header position; indexOf gives
    // -1 when nothing is shown. The title can be edited only when isFamilyTreeLocked returns true
    // and a portrait is shown.
    eventDispatcher.post(new PortraitSelectedEvent(this, currentPortrait, fileStatus));
    headerText.setPosition(portraits.size(), portraits.indexOf(currentPortrait));
    portraitPane.setTitle(headerText);
    titleField.setEditable(application.isFamilyTreeLocked() && currentPortrait != null);
    titleField.setEnabled(currentPortrait != null);
  }

  /**
   * Two nulls count as the same and one null as different; otherwise the path strings are
   * compared, so two differently written paths to one file count as different.
   */
  private static boolean isSameFile(final File f1, final File f2) {

    if (f1 == null && f2 == null) {
      return true;
    } else if (f1 == null || f2 == null) {
      return false;
    } else {
      return f1.getPath().equals(f2.getPath());
    }

  }

  /**
   * Toolbar actions are looked up by key in the view model; the popup menu uses the same keys for
   * its first three items.
   */
  private static class PortraitToolBar extends ActionToolBar {

    PortraitToolBar(final MainWindow application) {

      // File connection actions
      addAction(application.getViewModel().getAction("PortraitConnectAction"));
      addAction(application.getViewModel().getAction("PortraitDisconnectAction"));
      addAction(application.getViewModel().getAction("PortraitShowAction"));
      addSeparator();

      // Navigation actions
      addAction(application.getViewModel().getAction("PortraitPreviousAction"));
      addAction(application.getViewModel().getAction("PortraitNextAction"));

    }

  }

  private static class PortraitMouseListener extends MouseAdapter {

    private final MainWindow application;
    private final ActionPopupMenu popupMenu;

    public PortraitMouseListener(final MainWindow application) {

      this.application = application;
      popupMenu = new ActionPopupMenu();

      // Main items
      popupMenu.add(application.getViewModel().getAction("PortraitConnectAction"));
      popupMenu.add(application.getViewModel().getAction("PortraitDisconnectAction"));
      popupMenu.add(application.getViewModel().getAction("PortraitShowAction"));

      // Modify actions
      popupMenu.addSeparator();
      popupMenu.add(application.getViewModel().getAction("PortraitMoveToEventAction"));
      popupMenu.add(application.getViewModel().getAction("PortraitRenameAction"));
      popupMenu.add(application.getViewModel().getAction("PortraitConventionCheckAction"));

      // Image actions
      popupMenu.addSeparator();
      popupMenu.add(application.getViewModel().getAction("PortraitAdjustOrientationAction"));

      // Clipboard actions
      popupMenu.addSeparator();
      popupMenu.add(application.getViewModel().getAction("PortraitCopyAction"));
      popupMenu.add(application.getViewModel().getAction("PortraitPasteAction"));

      // Commands
      popupMenu.addSeparator();
      // One entry for each ArrangeDirection constant, in declaration order.
      for (final ArrangeDirection cm: ArrangeDirection.class.getEnumConstants()) {
        // Each arrange direction gets its own move action, looked up by the key that
        // PortraitMoveAction builds for it.
        popupMenu.add(application.getViewModel().getAction(PortraitMoveAction.getMoveActionKey(cm)));
      }

      popupMenu.addSeparator();
      popupMenu.add(application.getViewModel().actionFor(ActionType.PORTRAIT, false));

      // The finished menu is registered with the shared popup menu registry.
      PopupMenuRegistry.getInstance().register(popupMenu);

    }

    @Override
    public void mouseClicked(final MouseEvent e) {
      // Click, press and release all go to one handler, because Swing reports the popup trigger on
      // press on some platforms and on release on others.
      handleMouseEvent(e);
    }

    @Override
    public void mousePressed(final MouseEvent e) {
      handleMouseEvent(e);
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
      handleMouseEvent(e);
    }

    private void handleMouseEvent(final MouseEvent e) {
      // Mouse handling does nothing while no person is selected.
      if (application.getViewModel().getSelectedPerson() == null) {
        return;
      }
      if (e.isPopupTrigger()) {
        // Any edit in the fact editor is stopped before the menu opens.
        application.getFactEditor().stopEditing();
        popupMenu.showAt(e);
      } else if (KeyboardShortcuts.isDoubleClick(e) && e.getSource() instanceof ImagePanel) {
        // Show the selected portrait
        application.getViewModel().trigger("PortraitShowAction");
      }
    }

  }

  /**
   * Builds the header text each time toString is called: with 3 portraits and position 1 it
   * appends " 2/3"; with one portrait or none there is no suffix.
   */
  private static class HeaderText implements Translatable {

    private int totalCount;
    private int index;

    public void setPosition(final int totalCount, final int index) {
      this.totalCount = totalCount;
      this.index = index;
    }

    @Override
    public String toString() {
      final String position;
      if (totalCount > 1) {
        position = " " + (index + 1) + "/" + totalCount;
      } else {
        position = "";
      }
      return Messages.getText("Header|Portrait") + position;
    }

  }

  /**
   * Produces HTML with the family tree folder, a line break and the material path; any status
   * other than OK is preceded by a bold message. setPortraitAndStatus must be called before
   * toString, and displayPortrait always calls it before setTitle.
   */
  private static class StatusTooltip implements Translatable {

    private final FamilyTreeFolders fileLocator;
    private Portrait portrait;
    private PortraitFileStatus status;

    StatusTooltip(final FamilyTreeFolders fileLocator) {
      this.fileLocator = fileLocator;
    }

    public void setPortraitAndStatus(final Portrait portrait, final PortraitFileStatus status) {
      this.portrait = portrait;
      this.status = status;
    }

    @Override
    public String toString() {

      final String path = FileUtils.normalizedPath(fileLocator.getFamilyTreeFolder()) + "/<br>" + portrait.getMaterial();

      final String message = switch (status) {
        case OK -> path;
        case INVALID_FILE -> Formatter.bold(Messages.getText("Text|InvalidFileFormat")) + "<br><br>" + path;
        case MISSING_FILE -> Formatter.bold(Messages.getText("Text|MissingFile")) + "<br><br>" + path;
        case CASE_MISMATCH_FILE -> Formatter.bold(Messages.getText("Text|FileCaseMismatch")) + "<br><br>" + path;
      };

      return Formatter.html(message);

    }

  }

  private class ShowingListener implements HierarchyListener {

    @Override
    public void hierarchyChanged(final HierarchyEvent e) {

      // Only the showing-state flag matters; once visible, the remembered selection is displayed,
      // and now it passes the isShowing check in displayPortrait.
      if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
        // The panel changed its showing state
        if (isShowing()) {
          displayPortrait(selectedPortrait);
        }
      }

    }

  }

}
