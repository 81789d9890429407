package nl.oblano.atm.editor.field;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.widgets.LightToolButton;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.messages.PlainText;

/**
 * This class represents the Google Maps button.
 */
public final class GoogleMapsButton extends LightToolButton {

    /**
     * Constructor.
     *
     * @param app   the main application
     * @param place the place field
     */
    public GoogleMapsButton(final MainWindow app, final PlaceField place) {
        super(new GoogleMapsAction(app, place));
        setLocalizedToolTipText(new PlainText("Google Maps"));
        // Enter triggers the same action while the button has focus.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "GoogleMapsAction");
        getActionMap().put("GoogleMapsAction", getGoogleMapsAction());
    }

    /**
     * Returns the Google Maps action.
     *
     * @return the Google Maps action
     */
    public GoogleMapsAction getGoogleMapsAction() {
        // The cast holds because the constructor always passes a GoogleMapsAction; setting any
        // other action would make it throw.
        return (GoogleMapsButton.GoogleMapsAction)super.getAction();
    }

    @Override
    public Action getAction() {
        return getGoogleMapsAction();
    }

    /**
     * This class represents the Google Maps action.
     */
    private static class GoogleMapsAction extends AppAction implements FocusListener, DocumentListener {

        private final MainWindow app;
        private final PlaceField place;
        private boolean skipUpdate;

        /**
         * Constructor.
         *
         * @param app   the main application
         * @param place the place field
         */
        GoogleMapsAction(final MainWindow app, final PlaceField place) {
            this.app = app;
            this.place = place;
            setIcons(IconLibrary.IconName.PIN);
            // The action starts disabled, and only a document event can enable it. Text already
            // present at construction leaves it disabled until the next edit.
            setEnabled(false);
            place.getDocument().addDocumentListener(this);
            place.addFocusListener(this);
        }

        /**
         * Performs the action.
         *
         * @param event the event
         */
        @Override
        public void actionPerformed(final ActionEvent event) {
            final String place = this.place.getNormalizedValue();
            // Blank places give null from getNormalizedValue, so nothing is opened for them.
            if (place != null && !place.isEmpty()) {
                try {
                    // Failures to open the location are shown to the user through MessageDialogs and
                    // are not propagated.
                    MessageDialogs.openLocation(Formatter.googleMapsUrl(place));
                } catch (Exception ex) {
                    MessageDialogs.showException(app, ex);
                }
            }
        }

        /**
         * Called when attributes of the document change.
         *
         * @param event the event
         */
        @Override
        public void changedUpdate(final DocumentEvent event) {
            updateEnabled();
        }

        /**
         * Called after the document has been inserted into.
         *
         * @param event the event
         */
        @Override
        public void insertUpdate(final DocumentEvent event) {
            updateEnabled();
        }

        /**
         * Called when text has been removed from the document.
         *
         * @param event the event
         */
        @Override
        public void removeUpdate(final DocumentEvent event) {
            updateEnabled();
        }

        /**
         * Ignores focus gained.
         *
         * @param event the event
         */
        @Override
        public void focusGained(final FocusEvent event) {
        }

        /**
         * Skips the next document update after the place field permanently loses focus.
         *
         * @param event the event
         */
        @Override
        public void focusLost(final FocusEvent event) {
            // Only a permanent focus loss sets the flag; a temporary loss leaves it alone.
            if (!event.isTemporary()) {
                skipUpdate = true;
            }
        }

        /**
         * Updates the enabled state of the action from the place field text.
         */
        private void updateEnabled() {
            // The flag swallows exactly one document event of any kind, whenever that event comes.
            if (skipUpdate) {
                skipUpdate = false;
            } else {
                // Whitespace-only text keeps the action disabled.
                this.setEnabled(!place.getText().trim().isEmpty());
            }
        }

    }

}
