package nl.oblano.atm.autocomplete;

import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.ui.AutoCompleter;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.AccentCollator;

/**
 * Generic implementation of the autocomplete interface.
 *
 */
public abstract class AbstractAutocomplete implements AutoCompleter {

    private List<String> values;
    private boolean caseSensitive;
    private boolean enabled;


    public AbstractAutocomplete(final boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
        values = new ArrayList<>();
    }

    /**
     * Returns the first value in list order that starts with the text. It returns null when
     * disabled or when nothing matches.
     */
    @Override
    public String complete(final String text) {

        // Check if autocomplete is enabled.
        if (!enabled) {
            return null;
        }

        // Try an exact match, except for a single character when case sensitive.
        if (!caseSensitive || text.length() != 1) {
            for (final String val : values) {
                if (val.startsWith(text)) {
                    return val;
                }
            }
        }

        // Try to complete ignoring case.
        final String uppercaseText = text.toUpperCase();
        for (final String value : values) {
            if (value.toUpperCase().startsWith(uppercaseText)) {
                return value;
            }
        }

        return null;

    }

    /**
     * Adds a value.
     *
     * @param value a particular value
     */
    public void addValue(final String value) {
        // Duplicates are ignored. The list is re-sorted after each insert because complete returns
        // the first match in list order.
        if (!values.contains(value)) {
            values.add(value);
            values.sort(AccentCollator.getInstance());
        }
    }

    public void setCaseSensitive(final boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * Sets whether the autocomplete is enabled.
     *
     * @param enabled true for enabled, false for not
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Returns the original values.
     *
     * @return the original values
     */
    protected abstract List<String> loadValues();

    /**
     * Returns values related to a certain person.
     *
     * @param persons the persons
     * @return values related to these persons
     */
    protected abstract List<String> loadValuesFor(List<Person> persons);

    /**
     * Reloads the values of this auto complete.
     */
    public void reload() {
        // Replaces the list with the loaded one as is, so later additions and clear act on that
        // list.
        values = loadValues();
    }

    /**
     * Adds values of related persons.
     *
     * @param persons a list of persons
     */
    public void addValuesFor(final List<Person> persons) {
        // Unlike addValue, this does no duplicate check and no re-sort, so the new values follow
        // the existing ones.
        values.addAll(loadValuesFor(persons));
    }

    public List<String> getValues() {
        return values;
    }

    /**
     * Keeps the given list itself. Later additions and clear modify it.
     */
    public void setValues(final List<String> values) {
        this.values = values;
    }

    /**
     * Clears the values.
     */
    public void clear() {
        // Empties the current list in place, which may be the list that setValues received or that
        // getValues returned.
        values.clear();
    }

}
