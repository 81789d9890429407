package nl.oblano.application.dialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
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
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import nl.oblano.event.ColorListener;
import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.action.BaseAction;
import nl.oblano.application.event.DataEvent;
import nl.oblano.application.ui.component.ButtonBar;
import nl.oblano.application.ui.component.EditableField;
import nl.oblano.application.data.DataObject;
import nl.oblano.application.data.Settings;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.HelpUtils;
import nl.oblano.application.gui.WindowUtils;
import nl.oblano.system.Environment;
import nl.oblano.text.TextItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides methods and default implementations for application dialogs.
 */

public abstract class AppDialog extends JDialog{

    private static final Logger logger = LoggerFactory.getLogger(AppDialog.class);

    /**
     * The INITIALLY variants position the dialog only on its first show, and the ALWAYS variants
     * on every show. MANUAL never moves it.
     */
    public enum Placement{CENTER_INITIALLY, CENTER_ALWAYS, CASCADE_INITIALLY, CASCADE_ALWAYS, MANUAL}

    private static final Border contentBorder = new EmptyBorder(10, 10, 10, 10);

    /**
     * The actions are shared by all dialogs. Each one walks up from the event source to find its
     * own dialog.
     */
    private static final DefaultButtonAction defaultButtonAction = new DefaultButtonAction();
    private static final CloseAction closeAction = new CloseAction();
    private static final HelpAction helpAction = new HelpAction();

    /**
     * Counts the DataEvents. A hidden dialog holds no listener, so on its next show it compares
     * this count with the one at its hide to know whether it missed a data change.
     */
    private static int dataChanges;
    private static final DataChangeCounter dataChangeCounter = new DataChangeCounter();

    private TextItem titleSource;
    private Placement placement = Placement.CENTER_INITIALLY;

    /**
     * This flag stays true until the first call of setVisible(true). It controls the INITIALLY
     * placements and how packToContent sizes the dialog.
     */
    private boolean firstShow = true;
    private boolean cancelled;
    private boolean refreshPending;
    /**
     * Set on every show and cleared after onFirstFocus runs, so onFirstFocus is called once per
     * showing.
     */
    private boolean awaitingFocus;
    private final DataChangeListener dataChangeListener = new DataChangeListener();
    private int dataChangesAtHide;

    private DataObject data;

    public AppDialog(final JFrame parent){
        this(parent, null);
    }

    public AppDialog(final JFrame parent, final TextItem titleSource){
        // Dialogs without an explicit modality are document-modal.
        this(parent, titleSource, Dialog.ModalityType.DOCUMENT_MODAL);
    }

    public AppDialog(final JFrame parent, final TextItem titleSource, final Dialog.ModalityType modal){
        super(parent, modal);
        initialize(titleSource);
    }

    public AppDialog(final JDialog parent){
        this(parent, null);
    }

    public AppDialog(final JDialog parent, final TextItem titleSource){
        this(parent, titleSource, Dialog.ModalityType.DOCUMENT_MODAL);
    }

    public AppDialog(final JDialog parent, final TextItem titleSource, final Dialog.ModalityType modal){
        super(parent, modal);
        initialize(titleSource);
    }

    @Override
    public void setVisible(final boolean visible){

        if(visible){
            // These flags are set before super.setVisible, which blocks until the dialog is hidden
            // when it is modal. Focus events arrive during that call.
            awaitingFocus = true;
            // A dialog shown again after a hide is refreshed when a data change came while it was
            // hidden.
            if(!Settings.getInstance().hasListener(dataChangeListener)){
                Settings.getInstance().addListener(dataChangeListener);
                if(dataChanges != dataChangesAtHide){
                    refreshPending = true;
                }
            }
            // A pending refresh runs before positioning, so a non-resizable dialog has its packed
            // size before it is centered.
            if(refreshPending){
                refresh();
            }
            // Reset cancellation flag in case the same instance of the dialog is reused.
            cancelled = false;
            // Position dialog according to the placement policy.
            switch(placement){
                case CENTER_INITIALLY:
                    if(firstShow){
                        centerOnOwner();
                    }
                    break;
                case CENTER_ALWAYS:
                    centerOnOwner();
                    break;
                case CASCADE_INITIALLY:
                    if(firstShow){
                        cascadeOnOwner();
                    }
                    break;
                case CASCADE_ALWAYS:
                    cascadeOnOwner();
                    break;
                default:
                    break;
            }
            // Reset flag.
            firstShow = false;
            // Bring modal dialogs to the front where the environment requires it.
            if(Environment.isModalToFrontRequired() && isModal()){
                // This is deferred until the dialog is actually showing, because super.setVisible
                // blocks for a modal dialog.
                EventQueue.invokeLater(this::bringToFront);
            }

        }
        super.setVisible(visible);
        if(!visible){
            // The settings no longer hold a hidden dialog; the next show adds the listener again.
            Settings.getInstance().removeListener(dataChangeListener);
            dataChangesAtHide = dataChanges;
        }
    }

    @Override
    public void setResizable(final boolean resizable){
        super.setResizable(resizable);
        if(!resizable){
            // The owner chain is walked up to the top-level window. Only when that window is an
            // ApplicationWindow is its icon copied.
            Window owner = this;
            while(owner.getOwner() != null){
                owner = owner.getOwner();
            }
            if(owner instanceof ApplicationWindow aw){
                setIconImage(aw.getApplicationIcon());
            }
        }
    }

    @Override
    public void setSize(final Dimension d){
        // Redirected so that both setSize overloads are capped at the screen size.
        setSize(d.width, d.height);
    }

    @Override
    public void setSize(final int width, final int height){
        // The size is limited to the screen dimensions.
        final Dimension screenSize = getToolkit().getScreenSize();
        final int adjustedWidth;
        final int adjustedHeight;
        if(width > screenSize.width){
            adjustedWidth = screenSize.width;
        }else{
            adjustedWidth = width;
        }
        if(height > screenSize.height){
            adjustedHeight = screenSize.height;
        }else{
            adjustedHeight = height;
        }
        super.setSize(adjustedWidth, adjustedHeight);
    }

    private ComponentSizeGuard sizeGuard;

    /**
     * Sets the minimum dimensions of this dialog.
     * This method extends the default implementation of {@code Dialog}.
     * It also adds a {@code ComponentListener} that enlarges this dialog
     * when its size becomes smaller than the minimum size.<br>
     * Setting the minimum size to {@code null} removes the existing component listener
     * and calls the super method.
     * @param minimumSize new minimum size
     */

    @Override
    public void setMinimumSize(final Dimension minimumSize){
        // Replace any previous size guard.
        if(sizeGuard != null){
            removeComponentListener(sizeGuard);
            sizeGuard = null;
        }
        if(minimumSize != null){
            sizeGuard = new ComponentSizeGuard(this, minimumSize);
            addComponentListener(sizeGuard);
        }
        // Set the minimum size by calling the super method.
        super.setMinimumSize(minimumSize);
    }

    @Override
    public String toString(){
        return getClass().getSimpleName();
    }

    /**
     * Calls the 'refresh' method of the component if it is visible.<br>
     * If the component is not visible it calls the refresh method of the component
     * when it becomes visible.
     */

    public void requestRefresh(){
        if(isVisible()){
            refresh();
        }else{
            refreshPending = true;
        }
    }

    /**
     * Sets the source for the title.
     * @param source A text item used for the title.
     */

    public void setTitleSource(final TextItem source){
        this.titleSource = source;
        updateTitle();
    }

    /**
     * Sets the associated data object.<br>
     * When help is requested within the dialog, the location associated with the data object is
     * opened. The data object is also passed to the button bar of the dialog.
     * @param data The associated data object.
     */

    public void setData(final DataObject data){
        this.data = data;
        // Only the first ButtonBar found in a depth-first search receives the data.
        final ButtonBar buttonBar = findPanel(getContentPane());
        if(buttonBar != null){
            buttonBar.setData(data);
        }
    }

    /**
     * Sets the dialog placement policy.
     * @param placement The dialog placement policy.
     */

    public void setPlacement(final Placement placement){
        this.placement = placement;
    }

    /**
     * Indicates whether this dialog is cancelled.
     * @return True if this dialog is cancelled.
     */

    public boolean isCancelled(){
        return cancelled;
    }

    /**
     * Packs the content of the dialog and adjusts the size when the dialog has been shown before and is resizable.
     */

    public void packToContent(){
        // After the first show, a resizable dialog only grows to fit its content. For example, a
        // current size of 500 x 300 and a packed size of 400 x 350 give 500 x 350.
        if(isResizable() && !firstShow){
            final Dimension activeSize = getSize();
            pack();
            final Dimension packedSize = getSize();
            if(activeSize.width < packedSize.width){
                activeSize.width = packedSize.width;
            }
            if(activeSize.height < packedSize.height){
                activeSize.height = packedSize.height;
            }
            setSize(activeSize);
            validate();
        }else{
            pack();
        }
    }

    /**
     * Centers this dialog on its owner, or on the screen when the owner is not visible.
     */

    public void centerOnOwner(){

        // An owner that is not visible, such as the hidden frame used by ExceptionDialog, makes
        // the dialog center on the screen instead.
        if(getOwner().isVisible()){
            centerIn(getOwner().getBounds());
        }else{
            centerIn(new Rectangle(new Point(0, 0), getToolkit().getScreenSize()));
        }
    }

    public void centerIn(final Rectangle bounds){
        Dimension size = getSize();
        // A zero width or height means the dialog has not been laid out yet.
        if(size.width == 0 || size.height == 0){
            pack();
            size = getSize();
        }
        final int x = (int)(bounds.x + (bounds.width - size.width) / 2);
        // The dialog's middle is placed at about 38% of the owner's height. For example, an owner
        // at y 0 with height 1000 and a dialog of height 200 give y = 1000 - 618.05 - 100, which
        // is 281.
        int y = (int)(bounds.y + bounds.height - bounds.height / 1.618 - size.height / 2);
        // When the golden-ratio position would put the top within 20 pixels of the owner's top,
        // the dialog is centered vertically instead.
        if(y < bounds.y + 20){
            y = (int)(bounds.y + (bounds.height - size.height) / 2);
        }
        setClampedLocation(x, y);
    }

    /**
     * Positions this dialog on its owner next to the upper left corner.
     */

    public void cascadeOnOwner(){

        final Rectangle bounds = getOwner().getBounds();

        final int x;
        final int y;
        // The dialog is offset by a quarter of the owner's size. A hidden or zero-sized owner puts
        // it at the screen origin.
        if(getOwner().isVisible() && bounds.width != 0 && bounds.height != 0){
            x = bounds.x + bounds.width / 4;
            y = bounds.y + bounds.height / 4;
        }else{
            x = 0;
            y = 0;
        }
        setClampedLocation(x, y);
    }

    // METHODS THAT CAN BE OVERRIDDEN IN SUBCLASSES

    /**
     * Sets the cancellation flag and hides the dialog.<br>
     * Subclasses may override this method when actions should be performed when the dialog is
     * cancelled.
     */

    protected void cancel(){

        // Set cancellation relevant variables.
        cancelled = true;

        // Hide dialog.
        if(isVisible()){
            setVisible(false);
        }
    }

    /**
     * Called the first time this dialog receives focus after being shown.
     * The implementation in this class does nothing.
     * Dialogs may override this method to implement
     * actions that are done when the dialog receives focus.
     */

    protected void onFirstFocus(){
    }

    // PRIVATE METHODS

    private void initialize(final TextItem titleSource){

        setTitleSource(titleSource);

        // Add border to content pane.
        ((JComponent)getContentPane()).setBorder(contentBorder);

        // Add keyboard actions.
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                                                                         "defaultButton");
        getRootPane().getActionMap().put("defaultButton", defaultButtonAction);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                                                         "close");
        getRootPane().getActionMap().put("close", closeAction);
        getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(helpAction.getAccelerator(),
                                                                         helpAction.getActionCommand());
        getRootPane().getActionMap().put(helpAction.getActionCommand(), helpAction);

        // Add container listener so that the return and escape keys reach the dialog's key bindings.
        getContentPane().addContainerListener(new ContainerKeyFilter());

        // Closing through the window frame is handled by the window handler.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        final WindowHandler windowHandler = new WindowHandler();
        addWindowListener(windowHandler);
        addWindowFocusListener(windowHandler);

        // Only DataEvents lead to a refresh, and a refresh is deferred while the dialog is hidden.
        // Every hide removes the listener, and a later show adds it again. Adding the counter
        // again changes nothing.
        Settings.getInstance().addListener(dataChangeCounter);
        Settings.getInstance().addListener(dataChangeListener);
    }

    private void refresh(){

        // Reset pending flag.
        refreshPending = false;

        // Set title.
        updateTitle();

        WindowUtils.update(this);

        // Adjust size if the dialog is not resizable.
        if(!isResizable()){
            // Non-resizable dialogs are packed again because new texts may need a different size.
            pack();
        }
    }

    private void showHelp(){
        // Without a data object, the help key does nothing.
        if(data != null){
            try{
                Dialogs.openLocation(data);
            }catch(Exception ex){
                Dialogs.showException(this, ex);
            }
        }
    }

    private void updateTitle(){
        if(titleSource == null){
            setTitle(null);
        }else{
            setTitle(titleSource.toString());
        }
    }

    private void bringToFront(){
        toFront();
        setAlwaysOnTop(true);
        setAlwaysOnTop(false);
        requestFocus();
    }

    /**
     * Sets the location of the dialog, respecting the borders of the screen.
     * @param x The x-coordinate
     * @param y The y-coordinate
     */

    private void setClampedLocation(final int x, final int y){
        // The position is kept within the toolkit screen size, measured from the origin 0,0.
        final Dimension size = getSize();
        final Dimension facilitatorSize = getToolkit().getScreenSize();
        int clampedX = x;
        if(clampedX < 0){
            clampedX = 0;
        }else if(clampedX + size.width > facilitatorSize.width){
            clampedX = facilitatorSize.width - size.width;
        }
        int clampedY = y;
        if(clampedY < 0){
            clampedY = 0;
        }else if(clampedY + size.height > facilitatorSize.height){
            clampedY = facilitatorSize.height - size.height;
        }
        setLocation(clampedX, clampedY);
    }

    private class WindowHandler extends WindowAdapter{

        @Override
        public void windowGainedFocus(final WindowEvent windowEvent){
            if(awaitingFocus){
                onFirstFocus();
                awaitingFocus = false;
            }
        }

        @Override
        public void windowClosing(final WindowEvent windowEvent){
            // Cancel dialog.
            cancel();
        }

    }

    private static class ContainerKeyFilter extends ContainerAdapter{

        @Override
        public void componentAdded(final ContainerEvent event){
            final Component child = event.getChild();
            disableEnterEscape(child);
        }

        @Override
        public void componentRemoved(final ContainerEvent event){
            final Component child = event.getChild();
            restoreEnterEscape(child);
        }

        private void disableEnterEscape(final Component component){
            // Text fields, buttons and combo boxes are themselves Containers, but they take this
            // branch, so no container listener is added to them.
            if(component instanceof JTextField || component instanceof AbstractButton ||
               component instanceof JComboBox){
                ((JComponent)component).getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
                                                         "none");
                ((JComponent)component).getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                                                         "none");
                // The children of a combo box, such as its editor, have their own Enter and Escape
                // bindings, so those are handled too.
                if(component instanceof JComboBox){
                    final Component[] subComponents = ((Container)component).getComponents();
                    for(Component subComponent: subComponents){
                        disableEnterEscape(subComponent);
                    }
                }
            }else if(component instanceof Container){
                ((Container)component).addContainerListener(this);
                final Component[] subComponents = ((Container)component).getComponents();
                for(Component subComponent: subComponents){
                    disableEnterEscape(subComponent);
                }
            }
        }

        private void restoreEnterEscape(final Component component){
            // Only the container listeners are removed. The Enter and Escape entries set earlier
            // stay in the components' input maps.
            if(component instanceof Container){
                ((Container)component).removeContainerListener(this);
                final Component[] subComponents = ((Container)component).getComponents();
                for(Component subComponent: subComponents){
                    restoreEnterEscape(subComponent);
                }
            }
        }

    }

    private static class DefaultButtonAction extends AbstractAction{

        @Override
        public void actionPerformed(final ActionEvent event){

            // Get the dialog.
            Component component = (Component)event.getSource();
            // The loop walks up from the root pane that holds the binding to the dialog that owns
            // it.
            while(true){
                if(component instanceof AppDialog){
                    break;
                }
                component = component.getParent();
            }
            final AppDialog dialog = (AppDialog)component;

            // Find a component that can receive the keyboard event.
            component = dialog.getFocusOwner();
            // Click on the button if it has focus.
            if(component instanceof JButton){
                ((JButton)component).doClick();
                return;
            }
            // The loop walks up from the focus owner and commits pending edits in editable combo
            // boxes and EditableFields on the way. The default button is clicked only after that,
            // so OK sees the typed values.
            while(component != null){
                // Try to update the value.
                if(component instanceof JComboBox){
                    if(((JComboBox)component).isEditable()){
                        final Object value = ((JComboBox)component).getEditor().getItem();
                        if(value != null){
                            ((JComboBox)component).setSelectedItem(value);
                        }
                    }
                }else if(component instanceof EditableField && ((EditableField)component).isEditable()){
                    ((EditableField)component).commitValue();
                }
                // Try to click on the default button.
                else if(component instanceof JRootPane){
                    // Without a default button, Enter only commits the edits.
                    final JButton defaultButton = ((JRootPane)component).getDefaultButton();
                    if(defaultButton != null){
                        defaultButton.doClick();
                    }
                    return;
                }
                // Try parent.
                component = component.getParent();
            }
        }

    }

    private static class CloseAction extends AbstractAction{

        @Override
        public void actionPerformed(final ActionEvent event){

            // Get the dialog.
            Component component = (Component)event.getSource();
            while(true){
                if(component instanceof AppDialog){
                    break;
                }
                component = component.getParent();
            }
            final AppDialog dialog = (AppDialog)component;

            // Cancel dialog.
            dialog.cancel();
        }

    }

    private static class HelpAction extends BaseAction{

        HelpAction(){
            setActionCommand("HelpAction");
            setName(HelpUtils.getHelpName());
        }

        @Override
        public void actionPerformed(final ActionEvent event){

            // Get the dialog.
            Component component = (Component)event.getSource();
            while(true){
                if(component instanceof AppDialog){
                    break;
                }
                component = component.getParent();
            }
            final AppDialog dialog = (AppDialog)component;

            // Show dialog help.
            dialog.showHelp();
        }

    }

    private class DataChangeListener implements ColorListener{

        @Override
        public void handleEvent(final EventObject event){
            // Only for data changes.
            if(!(event instanceof DataEvent)){
                return;
            }

            requestRefresh();
        }

    }

    private static class DataChangeCounter implements ColorListener{

        @Override
        public void handleEvent(final EventObject event){
            if(event instanceof DataEvent){
                dataChanges++;
            }
        }

    }

    private static class ComponentSizeGuard extends ComponentAdapter{

        private final Component component;
        private final Dimension minimumSize;

        ComponentSizeGuard(final Component component, final Dimension minimumSize){
            this.component = component;
            this.minimumSize = minimumSize;
        }

        @Override
        public void componentResized(final ComponentEvent componentEvent){

            // Enlarge the component when it is smaller than the minimum size.
            final Dimension size = component.getSize();
            // Each dimension is raised separately. For example, with a minimum of 250 x 150, a
            // size of 200 x 300 becomes 250 x 300.
            if(size.width < minimumSize.width || size.height < minimumSize.height){
                component.setSize(Math.max(size.width, minimumSize.width),
                                  Math.max(size.height, minimumSize.height));
            }
        }

    }

    private static ButtonBar findPanel(Container parent){
        // The parent itself is checked first. After that, the first ButtonBar in a depth-first
        // search is returned.
        if(parent instanceof ButtonBar){
            return (ButtonBar)parent;
        }
        for(Component subComponent: parent.getComponents()){
            if(subComponent instanceof ButtonBar){
                return (ButtonBar)subComponent;
            }
            if(subComponent instanceof Container){
                final ButtonBar panel = findPanel((Container)subComponent);
                if(panel != null){
                    return panel;
                }
            }
        }
        return null;
    }

}
