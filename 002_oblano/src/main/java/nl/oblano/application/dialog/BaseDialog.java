package nl.oblano.application.dialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GraphicsConfiguration;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import nl.oblano.application.MainWindow;
import nl.oblano.application.actions.AppAction;
import nl.oblano.application.data.AppSettings;
import nl.oblano.application.data.AppSettings.PropertyEvent;
import nl.oblano.application.data.ManualLocator;
import nl.oblano.application.swing.components.BookmarkBar;
import nl.oblano.application.gui.widgets.EditableChooser;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.ScreenUtils;
import nl.oblano.application.ui.UiDefaults;
import nl.oblano.event.EventListener;
import nl.oblano.messages.Translatable;
import nl.oblano.util.Platform;

/**
 * Base class for application dialogs.
 */
@SuppressWarnings("WeakerAccess")
public abstract class BaseDialog extends JDialog {

    /**
     * Enum containing the different options for positioning the dialog upon
     * a show request.<br>
     * <ul>
     * <li>CENTER_INITIALLY: the dialog will be centered on first show</li>
     * <li>CENTER_ALWAYS: the dialog will always be centered on show</li>
     * <li>CASCADE_INITIALLY: the dialog will be moved down and to the
     * right of the owner on first show</li>
     * <li>CASCADE_ALWAYS: the dialog will always be moved down and to
     * the right of the owner on show</li>
     * <li>MANUAL: no action is taken to move the dialog.</li>
     * </ul>
     */
    public enum LocationMode {
        CENTER_INITIALLY, CENTER_ALWAYS, CASCADE_INITIALLY, CASCADE_ALWAYS, MANUAL
    }

    /**
     * Shared by all dialogs. It gives 10 pixels of padding on every side of the content pane.
     */
    private static final Border contentBorder =
            new EmptyBorder(10, 10, 10, 10);

    /**
     * The action that clicks the default button when ENTER is pressed.
     */
    private static final EnterKeyAction defaultButtonAction = new EnterKeyAction();

    /**
     * These actions keep no state and are shared by all dialogs. Each finds its dialog by walking
     * up from the event source.
     */
    private static final EscapeKeyAction closeAction = new EscapeKeyAction();
    private static final HelpAction helpAction = new HelpAction();

    /**
     * Counts the PropertyEvents. A hidden dialog holds no listener, so on its next show it compares
     * this count with the one at its hide to know whether it missed a settings change.
     */
    private static int settingsChanges;
    private static final EventListener settingsChangeCounter = e -> {
        if (e instanceof PropertyEvent) {
            settingsChanges++;
        }
    };

    private Translatable title;
    private LocationMode locationMode = LocationMode.CENTER_INITIALLY;
    private boolean firstShow = true;
    private boolean cancelled;
    /**
     * Set by refresh while the dialog is hidden, and by a show after a hide that missed a settings
     * change. The update is applied when the dialog is shown.
     */
    private boolean updatePending;
    /**
     * Set on every show, so onFocusGained runs once per show, on the first focus gain.
     */
    private boolean focusPending;
    private ManualLocator manualItem;
    private MinimumSizeListener minimumSizeListener;
    private final DataChangeListener dataChangeListener = new DataChangeListener();
    private int settingsChangesAtHide;

    /**
     * Constructor with modality type DOCUMENT_MODAL and no title.
     * @param owner     owner of this dialog
     */
    public BaseDialog(final Window owner) {
        this(owner, null);
    }

    /**
     * Constructor with modality type DOCUMENT_MODAL.
     * @param owner         owner of this dialog
     * @param title         the title of the dialog
     */
    public BaseDialog(
            final Window owner, final Translatable title) {
        this(owner, title, ModalityType.DOCUMENT_MODAL);
    }

    /**
     * Constructor with specific modality type.
     * @param owner         owner of this dialog
     * @param title         the title of the dialog
     * @param modalityType  modality type
     */
    public BaseDialog(
            final Window owner, final Translatable title, final ModalityType modalityType) {
        super(owner, modalityType);
        // Only an MainWindow owner supplies an icon. Other owners leave the default.
        if (owner instanceof MainWindow) {
            setIconImage(((MainWindow)owner).getIcon());
        }
        setDialogTitle(title);
        ((JComponent)getContentPane()).setBorder(contentBorder);
        // ENTER, ESCAPE and the help key are bound for the whole focused window.
        // ComponentTreeListener clears ENTER and ESCAPE on text fields, buttons and combo boxes so
        // these keys reach these window bindings.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "defaultButton");
        getRootPane().getActionMap().put("defaultButton", defaultButtonAction);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
        getRootPane().getActionMap().put("close", closeAction);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                helpAction.getAccelerator(), helpAction.getActionCommand());
        getRootPane().getActionMap().put(helpAction.getActionCommand(), helpAction);
        // The listener also rewires components added after construction.
        getContentPane().addContainerListener(new ComponentTreeListener());
        // The window close button goes through WindowHandler.windowClosing, which calls cancel, so
        // isCancelled is true afterwards.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        final WindowHandler windowHandler = new WindowHandler();
        addWindowListener(windowHandler);
        addWindowFocusListener(windowHandler);
        // Every PropertyEvent refreshes this dialog, or defers the refresh until the next show
        // while it is hidden. Every hide releases the listener, so the singleton keeps no closed
        // dialog, and a later show registers it again. Registering the counter again changes
        // nothing.
        AppSettings.getInstance().register(settingsChangeCounter);
        AppSettings.getInstance().register(dataChangeListener);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            focusPending = true;
            // A dialog shown again after a hide is updated when a settings change came while it
            // was hidden.
            if (!AppSettings.getInstance().isRegistered(dataChangeListener)) {
                AppSettings.getInstance().register(dataChangeListener);
                if (settingsChanges != settingsChangesAtHide) {
                    updatePending = true;
                }
            }
            // The pending update runs before positioning, because it may pack and change the size
            // that centering and cascading use.
            if (updatePending) {
                applyUpdate();
            }
            // Reset on every show, so isCancelled reflects only the latest show.
            cancelled = false;
            switch (locationMode) {
                case CENTER_INITIALLY:
                    if (firstShow) {
                        centerOnOwner();
                    }
                    break;
                case CENTER_ALWAYS:
                    centerOnOwner();
                    break;
                case CASCADE_INITIALLY:
                    if (firstShow) {
                        cascadeOnOwner();
                    }
                    break;
                case CASCADE_ALWAYS:
                    cascadeOnOwner();
                    break;
            }
            // Cleared in every mode, so switching to an INITIALLY mode after the first show has no
            // effect.
            firstShow = false;
            if (Platform.isMac() && isModal()) {
                // Bring modal dialogs to the front once they are shown, and keep them on top while
                // shown.
                EventQueue.invokeLater(this::bringToFront);
            }
        } else {
            // Owned windows are hidden first, so none stays on screen after this dialog is
            // disposed.
            Window[] children = this.getOwnedWindows();
            for (Window child : children) {
                child.setVisible(false);
            }
            if (Platform.isMac() && isModal()) {
                setAlwaysOnTop(false);
            }
        }
        super.setVisible(visible);
        if (!visible) {
            // Every hide disposes the dialog. Swing allows a disposed window to be shown again,
            // and the fields of this instance are kept. The settings singleton no longer holds it.
            dispose();
            AppSettings.getInstance().unregister(dataChangeListener);
            settingsChangesAtHide = settingsChanges;
        }
    }

    @Override
    public void setSize(final Dimension size) {
        // Routed through the int version so the screen clamping applies here too.
        setSize(size.width, size.height);
    }

    @Override
    public void setSize(int width, int height) {
        // Clamps to the usable area of the owner's screen. For example, 2000x1200 on a 1920x1040
        // usable area becomes 1920x1040.
        Dimension screenSize = ScreenUtils.getUsableBoundsForWindow(getOwner()).getSize();
        if (width > screenSize.width) {
            width = screenSize.width;
        }
        if (height > screenSize.height) {
            height = screenSize.height;
        }
        super.setSize(width, height);
    }

    @Override
    public void setMinimumSize(final Dimension minimumSize) {
        // Only one listener exists at a time, and a null minimum removes it. After each resize the
        // listener enlarges the dialog back to the minimum.
        if (minimumSizeListener != null) {
            removeComponentListener(minimumSizeListener);
            minimumSizeListener = null;
        }
        if (minimumSize != null) {
            minimumSizeListener = new MinimumSizeListener(this, minimumSize);
            addComponentListener(minimumSizeListener);
        }
        super.setMinimumSize(minimumSize);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * Asks the dialog to refresh itself with the current state of its data.
     */
    public void refresh() {
        if (isVisible()) {
            applyUpdate();
        } else {
            // Defer the update until the dialog is shown.
            updatePending = true;
        }
    }

    /**
     * Sets the title of the dialog.
     * @param title   the dialog title
     */
    public void setDialogTitle(final Translatable title) {
        this.title = title;
        updateTitle();
    }

    /**
     * Sets the manual page that help opens.
     * @param manualItem  the manual page
     */
    public void setManualItem(final ManualLocator manualItem) {
        // showHelp does nothing while this is null. The button bar is searched now, so it must
        // already be added when this is called.
        this.manualItem = manualItem;
        // Pass the manual item on to the button bar, if present.
        final BookmarkBar buttonBar = findButtonBar(getContentPane());
        if (buttonBar != null) {
            buttonBar.setManualLocator(manualItem);
        }
    }

    /**
     * Sets the location mode of the dialog.
     * @param locationMode  the location mode
     */
    public void setLocationMode(final LocationMode locationMode) {
        this.locationMode = locationMode;
    }

    /**
     * Return if this dialog was cancelled
     *
     * @return boolean indicating if the dialog was cancelled
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Centers the dialog on its owner.
     */
    public void centerOnOwner() {
        // With a hidden owner, the dialog is centered on the usable area of the screen under the
        // pointer.
        if (this.getOwner().isVisible()) {
            centerOn(this.getOwner().getBounds());
        } else {
            centerOn(
                    ScreenUtils.getUsableBounds(
                            ScreenUtils.getPointerConfiguration()));
        }
    }

    /**
     * Centers the dialog on certain bounds.
     * @param bounds    the bounds to center on
     */
    public void centerOn(final Rectangle bounds) {
        // Make sure dialog has a size.
        Dimension size = getSize();
        // A dialog that has no size yet is packed first, since moving it onto the screen needs its
        // size.
        if (size.width == 0 || size.height == 0) {
            pack();
            size = getSize();
        }
        ScreenUtils.moveWindowToScreen(this, bounds);
    }

    /**
     * Moves the dialog down and to the right of its owner.
     */
    public void cascadeOnOwner() {
        Rectangle ownerBounds = this.getOwner().getBounds();
        final int x, y;
        // Offset by a quarter of the owner's size. For example, an owner at 100,50 of 800x600
        // gives 300,200. A hidden or zero-sized owner gives 0,0, which positionAt then fits into
        // the usable bounds.
        if (getOwner().isVisible() && ownerBounds.width != 0 && ownerBounds.height != 0) {
            x = ownerBounds.x + (ownerBounds.width / 4);
            y = ownerBounds.y + (ownerBounds.height / 4);
        } else {
            x = 0;
            y = 0;
        }
        positionAt(x, y);
    }

    /**
     * Cancels the dialog.
     */
    protected void cancel() {
        // Set before hiding, and it stays true until the next show.
        cancelled = true;
        if (isVisible()) {
            setVisible(false);
        }
    }

    /**
     * Method that is called when the dialog gains focus after being shown.
     */
    protected void onFocusGained() {
        // do nothing by default
    }

    private void applyUpdate() {
        // Cleared first, so the dialog counts as up to date even if a later step fails.
        updatePending = false;
        // The title is taken from its Translatable again on every update.
        updateTitle();
        UiDefaults.refreshUi(this);
        if (!isResizable()) {
            // Pack dialogs that cannot be resized manually.
            pack();
        }
    }

    private void showHelp() {
        if (manualItem != null) {
            try {
                MessageDialogs.openResource(manualItem);
            } catch (Exception ex) {
                MessageDialogs.showException(this, ex);
            }
        }
    }

    private void updateTitle() {
        if (title == null) {
            setTitle(null);
        } else {
            setTitle(title.toString());
        }
    }

    private void bringToFront() {
        toFront();
        setAlwaysOnTop(true);
        requestFocus();
    }

    /**
     * Called when the window opens. It grows the window when the root pane got less than its
     * preferred size, adding the insets because they lie outside the root pane. For example,
     * preferred 400x300 with insets of 30 top and 8 elsewhere gives at least 416x338.
     */
    private void ensureMinimumSize() {
        final Dimension preferredSize = getRootPane().getPreferredSize();
        final Dimension size = getRootPane().getSize();
        if (size.width < preferredSize.width || size.height < preferredSize.height) {
            final Insets insets = getInsets();
            final Dimension minimumSize = getSize();
            minimumSize.width = Math.max(minimumSize.width, preferredSize.width + insets.left + insets.right);
            minimumSize.height = Math.max(minimumSize.height, preferredSize.height + insets.top + insets.bottom);
            // This goes through the clamping setSize, so on a small screen the result can stay
            // below the preferred size.
            setSize(minimumSize);
            validate();
        }
    }

    private void positionAt(final int x, final int y) {
        // Prepare bounds.
        final Rectangle bounds = new Rectangle(x, y, getWidth(), getHeight());
        // Correct bounds to make sure the dialog is completely visible.
        GraphicsConfiguration gc =
                ScreenUtils.getConfigurationForBounds(bounds);
        // No configuration is found for bounds that lie off every screen, so the owner's screen is
        // used instead.
        if (gc == null) {
            gc = ScreenUtils.getConfigurationForWindow(getOwner());
        }
        final Rectangle usableBounds = ScreenUtils.getUsableBounds(gc);
        final Rectangle correctedBounds =
                ScreenUtils.fitRectangle(bounds, usableBounds);
        setLocation(correctedBounds.getLocation());
    }

    /**
     * Finds a button bar.
     * @param container the container to search in
     * @return a button bar or null when there is none
     */
    private static BookmarkBar findButtonBar(final Container container) {
        // Depth-first search in which the first bar found wins. The container itself also counts.
        if (container instanceof BookmarkBar) {
            return (BookmarkBar)container;
        }
        for (Component component: container.getComponents()) {
            if (component instanceof BookmarkBar) {
                return (BookmarkBar)component;
            }
            if (component instanceof Container) {
                BookmarkBar buttonBar = findButtonBar((Container)component);
                if (buttonBar != null) {
                    return buttonBar;
                }
            }
        }
        return null;
    }

    /**
     * Listener for the dialog as a window.
     */
    private class WindowHandler extends WindowAdapter {

        @Override
        public void windowOpened(final WindowEvent e) {
            ensureMinimumSize();
        }

        @Override
        public void windowGainedFocus(final WindowEvent e) {
            // Only the first focus gain after a show triggers onFocusGained.
            if (focusPending) {
                onFocusGained();
                focusPending = false;
            }
        };

        @Override
        public void windowClosing(final WindowEvent e) {
            cancel();
        }

    }

    /**
     * Listener for the tree of components of the dialog.
     */
    private static class ComponentTreeListener extends ContainerAdapter {

        @Override
        public void componentAdded(final ContainerEvent e) {
            registerComponent(e.getChild());
        }

        @Override
        public void componentRemoved(final ContainerEvent e) {
            unregisterComponent(e.getChild());
        }

        /**
         * Handles a component.
         *
         * @param component the component to register it with
         */
        private void registerComponent(final Component component) {
            // Text fields, buttons and combo boxes are not treated as containers, so components
            // added to them later are not rewired. Combo box children are handled once, here.
            if (component instanceof JTextField
                    || component instanceof AbstractButton
                    || component instanceof JComboBox) {
                // Prevent these components from activating buttons.
                ((JComponent)component).getInputMap().put(
                        KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "none");
                ((JComponent)component).getInputMap().put(
                        KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "none");
                if (component instanceof JComboBox) {
                    // Re-map the child components of this combobox as well.
                    for (Component child : ((Container)component)
                            .getComponents()) {
                        registerComponent(child);
                    }
                }
            } else if (component instanceof Container) {
                // Add the listener over this component as well.
                ((Container)component).addContainerListener(this);
                // Register all children of this container as well.
                for (Component child : ((Container)component).getComponents()) {
                    registerComponent(child);
                }
            }
        }

        /**
         * Removes the listener from the component and it's descendents.
         * @param component the component to remove the listener from
         */
        private void unregisterComponent(final Component component) {
            // Only the listener is removed from the subtree. The cleared ENTER and ESCAPE bindings
            // are left as they are.
            if (component instanceof Container) {
                ((Container)component).removeContainerListener(this);
                for (Component child : ((Container)component).getComponents()) {
                    unregisterComponent(child);
                }
            }
        }

    }

    /**
     * Dispatching action for pressing ENTER.
     */
    private static class EnterKeyAction extends AbstractAction {

        @Override
        public void actionPerformed(final ActionEvent e) {
            final Component component = (Component)e.getSource();
            final BaseDialog dialog = findParentDialog(component);
            // Find out what component we are coming from.
            Component source = dialog.getFocusOwner();
            // A focused button is clicked even if it is not the default, so ENTER on a focused
            // Cancel button cancels.
            if (source instanceof JButton) {
                // Simply click on the button.
                ((JButton)source).doClick();
            } else {
                // Walks up from the focus owner and commits pending edits in editable combo boxes
                // and choosers. It then clicks the root pane's default button, if there is one.
                // With no focus owner nothing happens.
                while (source != null) {
                    if (source instanceof JComboBox) {
                        final JComboBox combo = (JComboBox)source;
                        if (combo.isEditable()) {
                            final Object selectedItem = combo.getEditor().getItem();
                            if (selectedItem != null) {
                                combo.setSelectedItem(selectedItem);
                            }
                        }
                    } else if (source instanceof EditableChooser) {
                        if (((EditableChooser)source).isEditable()) {
                            ((EditableChooser)source).applyEditorValue();
                        }
                    } else if (source instanceof JRootPane) {
                        final JButton button = ((JRootPane)source).getDefaultButton();
                        if (button != null) {
                            button.doClick();
                        }
                        // The search stops at the root pane, so only one default button is
                        // clicked.
                        break;
                    }
                    source = source.getParent();
                }
            }
        }

        private static BaseDialog findParentDialog(Component component) {
            while (component != null) {
                if (component instanceof BaseDialog) {
                    return (BaseDialog)component;
                }
                component = component.getParent();
            }
            return null;
        }

    }

    /**
     * Dispatching action for pressing ESCAPE.
     */
    private static class EscapeKeyAction extends AbstractAction {

        @Override
        public void actionPerformed(final ActionEvent e) {
            final Component component = (Component)e.getSource();
            final BaseDialog dialog = findParentDialog(component);
            // ESCAPE always cancels the dialog, even when the dialog has no Cancel button.
            dialog.cancel();
        }

        private static BaseDialog findParentDialog(Component component) {
            while (component != null) {
                if (component instanceof BaseDialog) {
                    return (BaseDialog)component;
                }
                component = component.getParent();
            }
            return null;
        }

    }

    /**
     * Action for showing help.
     */
    private static class HelpAction extends AppAction {

        HelpAction() {
            setActionCommand("HelpAction");
            setAccelerator(KeyboardShortcuts.getHelpKeyStroke());
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            final Component component = (Component)e.getSource();
            final BaseDialog dialog = findParentDialog(component);
            dialog.showHelp();
        }

        private static BaseDialog findParentDialog(Component component) {
            while (component != null) {
                if (component instanceof BaseDialog) {
                    return (BaseDialog)component;
                }
                component = component.getParent();
            }
            return null;
        }

    }

    /**
     * Component listener for ensuring a minimum size.
     */
    private static class MinimumSizeListener extends ComponentAdapter {

        private final Component component;
        private final Dimension minimumSize;

        /**
         * Constructor.
         * @param component         the component to ensure the minimum size for
         * @param minimumSize       the minimum size
         */
        MinimumSizeListener(final Component component, final Dimension minimumSize) {
            this.component = component;
            this.minimumSize = minimumSize;
        }

        @Override
        public void componentResized(final ComponentEvent e) {
            Dimension size = component.getSize();
            // Only the dimensions that are too small are raised. For example, 300x500 with a
            // minimum of 400x200 becomes 400x500.
            if (size.width < minimumSize.width || size.height < minimumSize.height) {
                component.setSize(Math.max(size.width, minimumSize.width),
                                  Math.max(size.height, minimumSize.height));
            }
        }

    }

    /**
     * Listener which refreshes the dialog on data change.
     */
    private class DataChangeListener implements EventListener {

        @Override
        public void handleEvent(final EventObject e) {
            // Other event types are ignored.
            if (e instanceof PropertyEvent) {
                refresh();
            }
        }

    }

}
