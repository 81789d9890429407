package nl.oblano.atm.data.genealogy;

import java.io.Serializable;
import java.util.Objects;

import nl.oblano.util.Equality;

/**
 * Class for dated items.
 */
public final class DatedItem implements Serializable, Comparable {

    private final HistoricalDate date;
    private final TimeOfDay details;

    /**
     * Defaults to today's date with a new TimeOfDay.
     */
    public DatedItem() {
        this(new HistoricalDate(), new TimeOfDay());
    }

    public DatedItem(final HistoricalDate date, final TimeOfDay details) {
        this.date = date;
        this.details = details;
    }

    public TimeOfDay getDetails() {
        return details;
    }

    public HistoricalDate getDate() {
        return date;
    }

    /**
     * Checks it this item is earlier, the same as, or later than the passed-in item.
     * @param otherItem item to compare to
     * @return <ul>
     * <li>0 when the items are the same,</li>
     * <li>&lt; 0 when this item is earlier than the passed-in item,</li>
     * <li>or &gt; 0 when this item is later than the passed-in item.</li>
     * </ul>
     */
     public int compareItems(final DatedItem otherItem) {
        // The time of day only breaks ties between equal dates. Details must not be null here,
        // although toString tolerates null.
        final int dateDiff = date.compareDates(otherItem.date);
        if (dateDiff != 0) {
            return dateDiff;
        }
        return details.compareTime(otherItem.details);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof DatedItem di) {
            if (!Equality.equal(this.date, di.date)) {
                return false;
            } else return Equality.equal(this.details, di.details);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(date, details);
    }

    @Override
    public String toString() {
        // Null details print the date alone.
        if (details == null) {
            return date.toString();
        }
        return date + " " + details;
    }

    @Override
    public int compareTo(final Object o) {
        // Throws ClassCastException for anything that is not a DatedItem.
        return compareItems((DatedItem)o);
	}
}
