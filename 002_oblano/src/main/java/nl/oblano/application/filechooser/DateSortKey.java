/*
 * Sort key for a modification date that orders by category first and by date only within a
 * category. FileRow gives directories category 0 and other files 1, so directories come first.
 */
package nl.oblano.application.filechooser;

import java.util.Date;

public final class DateSortKey implements Comparable {

    private final Date date;

    private final int category;

    public DateSortKey(final Date date, final int category) {
        super();
        this.date = date;
        this.category = category;
    }

    public Date getDate() {
        return date;
    }

    public int compareWith(final DateSortKey other) {
        final int catCompare = category - other.category;
        if(catCompare != 0) {
            return catCompare;
        }
        return date.compareTo(other.date);
    }

    @Override
    public int compareTo(final Object o) {
        return compareWith((DateSortKey)o);
    }

}
