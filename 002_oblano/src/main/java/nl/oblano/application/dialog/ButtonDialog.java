package nl.oblano.application.dialog;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import nl.oblano.application.swing.components.LocalizedButton;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Translatable;
import nl.oblano.util.Platform;

/**
 * Base class for application dialogs with buttons.
 */
public abstract class ButtonDialog extends BaseDialog {

    /**
     * Log class.
     */
    private static final Logger logger =
            LoggerFactory.getLogger(ButtonDialog.class);

    private LocalizedButton okButton;
    private LocalizedButton cancelButton;
    private LocalizedButton applyButton;
    /**
     * One listener serves all three buttons and tells them apart by identity.
     */
    private final ButtonListener buttonListener = new ButtonListener();

    /**
     * Constructor.
     * @param owner     owner of this dialog
     */
    protected ButtonDialog(final Window owner) {
        super(owner);
    }

    @Override
    public void setVisible(final boolean visible) {
        if (isVisible() == visible) {
            toFront();
        } else {
            if (visible) {
                // Only the OK button is made the default for ENTER, and only if it has been
                // created and is still default-capable.
                if (okButton != null && okButton.isDefaultCapable()) {
                    getRootPane().setDefaultButton(okButton);
                }
            }
            super.setVisible(visible);
        }
    }

    @Override
    public void pack() {
        if (!isResizable() && Platform.isLinux()) {
            // Pack while resizable, then restore the non-resizable state.
            setResizable(true);
            super.pack();
            setResizable(false);
        } else {
            super.pack();
        }
    }

    /**
     * Each of these setters creates its button on demand. Creating a button does not add it to a
     * layout.
     */
    public void setOkText(final Translatable translatable) {
        getOkButton().setLocalizedText(translatable);
    }

    public void setApplyText(final Translatable translatable) {
        getApplyButton().setLocalizedText(translatable);
    }

    public void setCancelText(final Translatable translatable) {
        getCancelButton().setLocalizedText(translatable);
    }

    /**
     * Returns the OK button.
     * @return the OK button
     */
    protected LocalizedButton getOkButton() {
        // Buttons are created lazily, and each is wired to the shared listener exactly once.
        if (okButton == null) {
            okButton = new LocalizedButton(Literals.literal("Button|Ok"));
            okButton.addActionListener(buttonListener);
        }
        return okButton;
    }

    /**
     * Returns the Apply button.
     * @return the apply button
     */
    protected LocalizedButton getApplyButton() {
        if (applyButton == null) {
            applyButton = new LocalizedButton(Literals.literal("Button|Apply"));
            applyButton.addActionListener(buttonListener);
        }
        return applyButton;
    }

    /**
     * Returns the Cancel button with an action to cancel the dialog.
     * @return the cancel button
     */
    protected LocalizedButton getCancelButton() {
        if (cancelButton == null) {
            cancelButton = new LocalizedButton(Literals.literal("Button|Cancel"));
            cancelButton.addActionListener(buttonListener);
            // Cancel skips input verification of the focused field, so it still works while that
            // field holds invalid input. It can never become the ENTER default.
            cancelButton.setVerifyInputWhenFocusTarget(false);
            cancelButton.setDefaultCapable(false);
        }
        return cancelButton;
    }

    /**
     * Method that is called when the OK button is pressed.
     * By default, this method hides the dialog.
     */
    protected void saveData() {
        setVisible(false);
    }

    /**
     * Method that is called when the apply button is pressed.
     * By default, this method is empty.
     */
    protected void onApply() {
        // do nothing
    }

    private class ButtonListener implements ActionListener {

        /**
         * Handles the events in a safe way for other listeners.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // A throwable from a handler is only logged, without a message, and is not shown to
            // the user.
            try {
                // The listener is only registered on these ActionButtons, so the cast holds.
                final LocalizedButton ab = (LocalizedButton)e.getSource();
                if (ab == okButton) {
                    saveData();
                } else if (ab == applyButton) {
                    onApply();
                } else if (ab == cancelButton) {
                    cancel();
                }
            } catch (Throwable t) {
                logger.error(null, t);
            }
        }

    }

}
