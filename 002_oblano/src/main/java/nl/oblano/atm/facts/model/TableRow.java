/*
 * Holds the ordered cell values of one record row, plus error and warning flags that RecordTable
 * turns into text colours. Rows compare by their values and their error flag.
 */
package nl.oblano.atm.facts.model;

import java.util.Arrays;
import java.util.List;

import nl.oblano.util.Equality;

/**
 * Row with values for a displayable record.
 */
public class TableRow {


    private final List<Object> values;
    private boolean error;
    private boolean warning;


    /**
     * Arrays.asList fixes the list at the number of arguments: setValue can replace entries, but
     * the row can never grow.
     */
    public TableRow(final Object... values) {
        this.values = Arrays.asList(values);
    }

    public TableRow(final List<Object> values) {
        this.values = values;
    }

    public List<Object> getValues() {
        return values;
    }

    /**
     * An index past the end gives null, so a column beyond a short row reads null; a negative
     * index still throws.
     */
    public Object getValue(final int index) {
        if (index < values.size()) {
            return values.get(index);
        }
        return null;
    }

    public void setValue(final int index, final Object value) {
        values.set(index, value);
    }

    public boolean isError() {
        return error;
    }

    public void setError(final boolean error) {
        this.error = error;
    }

    public boolean isWarning() {
        return warning;
    }

    public void setWarning(final boolean warning) {
        this.warning = warning;
    }

    @Override
    public boolean equals(final Object object) {

        if (object == this) {
            return true;
        }

        if (object instanceof TableRow) {
            final TableRow r = (TableRow)object;
            if (!Equality.equal(values, r.values)) {
                return false;
            }
            // The warning flag is left out, so rows that differ only in warning are equal.
            return error == r.error;
        }

        return false;

    }

    @Override
    public String toString() {
        return values.toString();
    }

}
