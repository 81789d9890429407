package nl.oblano.atm.editor.field;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.widgets.PopupMenuHandler;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.DateStyle;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.filter.DateParser;
import nl.oblano.event.EventListener;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Messages;

/**
 * This class represents the date field component.
 */
public class DateField extends AbstractEntryField implements EventListener {

    /**
     * One formatter is shared by all date fields. Its text is read on every toString, so the
     * tooltip follows the active date style and language.
     */
    private final static ActiveDateFormatter formatter = new ActiveDateFormatter();
    /**
     * Only settings property events are registered, and handleEvent reacts only to
     * "Color.Warning".
     */
    private final static List<Class<? extends EventObject>> eventTypes = Collections.singletonList(
            ApplicationSettings.PropertyEvent.class);

    private final MainWindow app;
    private QualifiedDate date;
    private boolean warning;
    private DateField.FocusCommitListener focusListener;

    /**
     * Constructor.
     *
     * @param app the main application
     */
    public DateField(final MainWindow app) {
        this(app, new AutocompleteField(app, ActionType.DATE));
    }

    /**
     * Constructor.
     *
     * @param app          the main application
     * @param popupHandler the popup handler
     */
    public DateField(final MainWindow app, final PopupMenuHandler popupHandler) {
        // There is no autocomplete model, so the default document stays and commitValue never adds
        // anything. The field is 9 columns wide.
        super(popupHandler, null, 9);
        this.app = app;
        this.setTooltip(formatter);
        app.getEventBus().registerForTypes(this, eventTypes);
    }

    @Override
    public void updateUI() {
        // updateUI also runs during superclass construction, while date is still null, so the
        // branch is skipped then. Later it rebuilds the text from the parsed date.
        super.updateUI();
        if (date != null) {
            setValue(date.formatQualified());
        }
        // Pins the minimum size so layouts cannot shrink the field below its preferred width.
        setMinimumSize(getPreferredSize());
    }

    /**
     * Resets the current date.
     */
    @Override
    public void reset() {
        // super.reset clears the text and the baseline first; then the cached date and the warning
        // color are cleared.
        super.reset();
        date = null;
        setWarning(false);
    }

    /**
     * Handles an event.
     *
     * @param event the event
     */
    @Override
    public void handleEvent(final EventObject event) {
        if (event instanceof final ApplicationSettings.PropertyEvent propEvent) {
            if (propEvent.getPropertyName().equals("Color.Warning")) {
                updateColor();
            }
        }
    }

    /**
     * Returns the {@code Date} object represented by this component.<br>
     * If the contents of the component have not been modified, the last valid date object is returned,
     * otherwise a new date object is created.
     *
     * @return a date object
     */
    public QualifiedDate getDate() {
        // Text is reparsed only when it differs from the baseline. setDate then makes the
        // qualified format the new text and baseline, so later calls return the cached date. Blank
        // text gives null.
        if (isChanged()) {
            final String normalizedValue = getNormalizedValue();
            final QualifiedDate date;
            if (normalizedValue == null) {
                date = null;
            } else {
                date = DateParser.parseDate(normalizedValue);
            }
            setDate(date);
            return date;
        } else {
            return date;
        }
    }

    /**
     * Sets the {@code Date} represented by this component.
     *
     * @param date the date to represent
     */
    public void setDate(final QualifiedDate date) {
        this.date = date;
        if (date != null) {
            // The formatted date becomes both the text and the baseline, which clears the dirty
            // flag.
            setValue(date.formatQualified());
        } else {
            setValue((String)null);
        }
    }

    /**
     * Sets a new warning state of the date field.
     *
     * @param warning {@code true} if the date field has a warning
     */
    public void setWarning(final boolean warning) {
        // The color is updated only when the warning state actually changes.
        if (this.warning != warning) {
            this.warning = warning;
            updateColor();
        }
    }

    /**
     * Updates the tooltip in the current language.
     */
    public void updateTooltip() {
        final Translatable tooltip = this.getTooltip();
        // Without a tooltip, the current tooltip text is left as it is.
        if (tooltip != null) {
            super.setToolTipText(tooltip.toString());
        }
    }

    /**
     * Sets the focus tracking for this date field.
     *
     * @param tracking {@code true} for enabling focus tracking
     */
    public void setFocusTracking(final boolean tracking) {
        // At most one listener is installed, and repeating the same flag does nothing.
        if (tracking && focusListener == null) {
            focusListener = new FocusCommitListener();
            addFocusListener(focusListener);
        } else if (!tracking && focusListener != null) {
            removeFocusListener(focusListener);
            focusListener = null;
        }
    }

    /**
     * Updates the color of the date field.
     */
    private void updateColor() {
        if (warning) {
            // The warning color is looked up on each call, so a changed "Color.Warning" setting
            // applies here.
            setForeground(app.getFileHandler().getHighlighter().getColor("Color.Warning"));
        } else {
            // Passing null drops the custom foreground color.
            setForeground(null);
        }
    }

    /**
     * This class listens to focus changes and commits the date of this field if focus is lost.
     */
    private class FocusCommitListener implements FocusListener {

        final DateField owner = DateField.this;

        /**
         * Ignore focus gained
         *
         * @param event the event
         */
        @Override
        public void focusGained(final FocusEvent event) {
        }

        /**
         * Commit the value on focus lost.
         *
         * @param event the event
         */
        @Override
        public void focusLost(final FocusEvent event) {
            // This is called for its side effect: changed text is parsed and rewritten in
            // qualified form. The returned date is ignored.
            owner.getDate();
        }

    }

    /**
     * This class represents the active date format in the current active language.
     */
    private static class ActiveDateFormatter implements Translatable {

        /**
         * Returns the text representation of this date format in the current active language.
         *
         * @return the text representation
         */
        @Override
        public String toString() {
            return Messages.getText(DateStyle.getActiveStyle());
        }

    }

}
