package nl.oblano.application.dialog;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.ui.component.ActionButton;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a dialog with OK, Apply and Cancel buttons.<br>
 * The buttons are created on demand and call the accept, apply and cancel methods.
 */

public abstract class ButtonDialog extends AppDialog{

    private static final Logger logger = LoggerFactory.getLogger(ButtonDialog.class);

    /**
     * Applied by both constructors through setMainFrame. AppDialog.setMinimumSize also installs a
     * listener that enlarges the dialog back to 250 x 150 when it is resized below that.
     */
    private static final Dimension minimumSize = new Dimension(250, 150);

    private ActionButton okButton;
    private ActionButton cancelButton;
    private ActionButton applyButton;

    private ApplicationWindow mainFrame;
    private final ButtonListener buttonListener;
    private boolean initialized;

    protected ButtonDialog(final ApplicationWindow mainFrame){
        super(mainFrame);
        this.buttonListener = new ButtonListener();
        setMainFrame(mainFrame);
    }

    protected ButtonDialog(final ButtonDialog parent){
        super(parent);
        this.buttonListener = new ButtonListener();
        // Nested dialogs take the application window from their parent, so preferences and the
        // saved size are reached through the same window.
        setMainFrame(parent.getApplicationWindow());
    }

    private void setMainFrame(final ApplicationWindow mainFrame){
        this.mainFrame = mainFrame;
        setMinimumSize(minimumSize);
    }

    /**
     * When the dialog is already in the requested state, it is only brought to the front. The
     * first-show setup and the storing of the size are then skipped.
     */
    @Override
    public void setVisible(final boolean visible){
        // Only hide, show or bring to front.
        if(isVisible() == visible){
            toFront();
            return;
        }
        // Do initialisation on showing.
        if(visible){
            // The default button and the restored size are set only on the first show. Buttons
            // created after that are never made the default.
            if(!initialized){
                // Select OK-button as default.
                if(okButton != null && okButton.isDefaultCapable()){
                    // The Cancel button is never default-capable, so only OK can become the Enter
                    // target. OK is used only if getOkButton() was called before the first show.
                    getRootPane().setDefaultButton(okButton);
                }
                // Restore dialog with desired dimensions.
                if(isSizeRemembered()){
                    // The size is keyed by getDialogName(), so dialogs of the same class share one
                    // saved size. A null value means nothing was saved yet, and the dialog is
                    // packed instead.
                    final Dimension size = getApplicationWindow().getPreferences().getDialogSize(getDialogName());
                    if(size != null){
                        setSize(size);
                    }else{
                        packToContent();
                    }
                }else{
                    packToContent();
                }
                initialized = true;
            }
        }else{
            // Store dimensions.
            if(isSizeRemembered()){
                // The size is stored only when the dialog is hidden through setVisible(false). It
                // is restored only on the first show of an instance.
                getApplicationWindow().getPreferences().setDialogSize(getDialogName(), getSize());
            }
        }
        super.setVisible(visible);
    }

    @Override
    public String toString(){
        return getDialogName();
    }

    /**
     * Returns a reference to the appWindow of this dialog.
     * @return A reference to the appWindow of this dialog.
     */

    public ApplicationWindow getApplicationWindow(){
        return mainFrame;
    }

    /**
     * Sets the text of the "OK" button.
     * @param textSource A source for the text of the button.
     */

    public void setOkText(final TextItem textSource){
        getOkButton().setTextSource(textSource);
    }

    /**
     * Sets the text of the "Apply" button.
     * @param textSource A source for the text of the button.
     */

    public void setApplyText(final TextItem textSource){
        getApplyButton().setTextSource(textSource);
    }

    /**
     * Sets the text of the "Cancel" button.
     * @param textSource A source for the text of the button.
     */

    public void setCancelText(final TextItem textSource){
        getCancelButton().setTextSource(textSource);
    }

    // METHODS THAT CAN BE OVERRIDDEN IN SUBCLASSES

    /**
     * Returns the name of this dialog for use as key in the settings.<br>
     * This method returns the class name of the dialog. Subclasses may override this method.
     * @return The name of this dialog.
     */

    protected String getDialogName(){
        return getClass().getSimpleName();
    }

    /**
     * Indicates whether this dialog remembers its size when it is closed.<br>
     * By default only resizable dialogs remember their size. Subclasses can override this method.
     * @return True if the dialog remembers its size.
     */

    protected boolean isSizeRemembered(){
        return isResizable();
    }

    /**
     * Returns the button for the action when the user clicks the "OK" button.
     * @return The button for the action when the user clicks the "OK" button.
     */

    protected ActionButton getOkButton(){
        // The buttons are created on first request and share one listener, which tells them apart
        // by reference.
        if(okButton == null){
            okButton = new ActionButton(TextKeys.keyOf("Button|Ok"));
            okButton.addActionListener(buttonListener);
        }
        return okButton;
    }

    /**
     * Returns the button for the action when the user clicks the "Apply" button.
     * @return The button for the action when the user clicks the "Apply" button.
     */

    protected ActionButton getApplyButton(){
        if(applyButton == null){
            applyButton = new ActionButton(TextKeys.keyOf("Button|Apply"));
            applyButton.addActionListener(buttonListener);
        }
        return applyButton;
    }

    /**
     * Returns the button for the action when the user clicks the "Cancel" button.
     * @return The button for the action when the user clicks the "Cancel" button.
     */

    protected ActionButton getCancelButton(){
        if(cancelButton == null){
            cancelButton = new ActionButton(TextKeys.keyOf("Button|Cancel"));
            cancelButton.addActionListener(buttonListener);
            // The Cancel button stays clickable even when the focused field's input verifier
            // rejects its current value.
            cancelButton.setVerifyInputWhenFocusTarget(false);
            cancelButton.setDefaultCapable(false);
        }
        return cancelButton;
    }

    /**
     * Called when the user clicks the "OK" button; hides this dialog.<br>
     * Subclasses may override this method to perform other actions.
     */

    protected void accept(){
        setVisible(false);
    }

    /**
     * Called when the user clicks the "Apply" button.<br>
     * This method does nothing by default. Subclasses may override this method.
     */

    protected void apply(){
    }

    private class ButtonListener implements ActionListener{

        @Override
        public void actionPerformed(final ActionEvent event){
            // Any Throwable from accept, apply or cancel is logged and swallowed. Subclasses that
            // want the user to see an error must report it themselves.
            try{
                // The cast holds because this listener is only added to the ActionButtons created
                // above.
                final ActionButton actionButton = (ActionButton)event.getSource();
                if(actionButton == okButton){
                    accept();
                }else if(actionButton == applyButton){
                    apply();
                }else if(actionButton == cancelButton){
                    cancel();
                }
            }catch(final Throwable t){
                logger.error(null, t);
            }
        }

    }

}
