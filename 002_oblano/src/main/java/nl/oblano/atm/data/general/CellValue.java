package nl.oblano.atm.data.general;

/**
 * This class holds a number shown in a table cell. Record tables right-align it, and it sorts by
 * its value.
 */
public final class CellValue implements Comparable<CellValue> {

    private final long value;

    public CellValue(final long value) {
        this.value = value;
    }

    @Override
    public int compareTo(final CellValue other) {
        return Long.compare(value, other.value);
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }

}
