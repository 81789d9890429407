package nl.oblano.atm.editor.field;

import nl.oblano.application.widgets.PopupMenuHandler;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.application.ui.AutoCompleteDocument;
import nl.oblano.atm.autocomplete.AbstractAutocomplete;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.util.Equality;

/**
 * This class is the abstract super class for text fields that can be reset
 * and that can check whether its value has changed.
 * It also maintains a reference to an autocomplete model if available.
 */
public abstract class AbstractEntryField extends PopupTextField implements ChangeTracked, Resettable {

    private final AbstractAutocomplete model;
    private String value;

    /**
     * Constructor.
     *
     * @param autoComplete the autocomplete model (may be {@code null})
     * @param columns      the number of columns
     */
    public AbstractEntryField(final AbstractAutocomplete autoComplete, final int columns) {
        this(null, autoComplete, columns);
    }

    /**
     * Constructor.
     *
     * @param popupHandler the popup menu handler
     * @param autoComplete the autocomplete model (may be {@code null})
     * @param columns      the number of columns
     */
    public AbstractEntryField(
            final PopupMenuHandler popupHandler, final AbstractAutocomplete autoComplete, final int columns) {
        super(popupHandler, columns);
        this.model = autoComplete;
        // Without an autocomplete model the default document is kept, and commitValue does
        // nothing.
        if (autoComplete != null) {
            setDocument(new AutoCompleteDocument(autoComplete, this));
        }
    }

    /**
     * Resets the current text field.
     */
    @Override
    public void reset() {
        // Clearing goes through setValue, so the baseline is cleared as well and the field reports
        // no change afterwards.
        setValue((String)null);
    }

    /**
     * Returns the changed state of the text field.
     *
     * @return the changed state of the text field
     */
    @Override
    public boolean isChanged() {
        // A field that is not dirty since the last setValue is unchanged, and its text is not
        // compared.
        if (!isDirty()) {
            return false;
        }
        // Blank and whitespace-only text count as null on both sides, the same as in NoteTextArea.
        String s1 = value;
        if (s1 != null && s1.trim().isEmpty()) {
            s1 = null;
        }
        String s2 = this.getText();
        if (s2 != null && s2.trim().isEmpty()) {
            s2 = null;
        }
        return !Equality.equal(s1, s2);
    }

    /**
     * Sets a new value of the text field.
     *
     * @param newValue the new value
     */
    @Override
    public void setText(final String newValue) {
        // Text set from code becomes the new baseline and clears the dirty flag, so it never
        // counts as a change.
        setValue(newValue);
    }

    /**
     * Returns a text description of the field.
     *
     * @return a text description of the field
     */
    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * Returns a normalized value of the entry field.
     *
     * @return a normalized value of the entry field
     */
    public String getNormalizedValue() {
        // Blank text gives null. Text equal to the stored value is returned as is; any other text
        // has its whitespace normalized. For example, with value "Leiden", the text " Leiden "
        // trims to "Leiden" and is returned unchanged.
        final String v1 = this.getTrimmedText();
        if (v1.isEmpty()) {
            return null;
        } else {
            if (v1.equals(value)) {
                return v1;
            } else {
                return GenealogyUtil.normalizeWhitespace(v1);
            }
        }
    }

    /**
     * Sets a new value of the entry field.
     *
     * @param value the new value of the entry field
     */
    public void setValue(final String value) {
        this.value = value;
        // This must be super.setText, because this.setText calls setValue and would recurse
        // without end.
        super.setText(value);
        setDirty(false);
    }

    /**
     * Returns the autocomplete model.
     *
     * @return the autocomplete model related to this text field
     */
    public AbstractAutocomplete getModel() {
        return model;
    }

    /**
     * Commits the value of the entry field.
     */
    public void commitValue() {
        // Nothing is committed without a model or while the field is blank.
        if (model != null) {
            final String normalizedValue = getNormalizedValue();
            if (normalizedValue != null) {
                model.addValue(normalizedValue);
            }
        }
    }

}
