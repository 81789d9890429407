package nl.oblano.atm.data.general;

import nl.oblano.atm.data.genealogy.QualifiedDate;

/**
 * Class for defining an interval <start year> - <end year> where both values are inclusive and at least one is set,
 * the <start year> may be null but not the <end year> and vice versa.
 */
public final class YearRange {

    private final Integer start;
    private final Integer end;

    /**
     * Constructor.
     * @param start  the start year; may be <code>null</code>
     * @param end    the end year; may be <code>null</code>
     */
    public YearRange( final Integer start, final Integer end ) {
        // At least one bound is required, because a range open on both sides is rejected.
        if ( start == null && end == null ) {
            throw new IllegalArgumentException( "Invalid interval: both start and end are null" );
        }
        this.start = start;
        this.end = end;
    }

    /**
     * Returns the start year.
     * @return the start year; may be <code>null</code>
     */
    public Integer getStart() {
        return start;
    }

    /**
     * Returns the end year.
     * @return the end year; may be <code>null</code>
     */
    public Integer getEnd() {
        return end;
    }

    /**
     * Determines if the given date boundary lies within the range of this object.
     * Note that the qualifier is ignored.
     * @param boundary  the date boundary to check
     * @return <code>true</code> if the given date boundary lies within the range of this object
     */
    public boolean matches( final QualifiedDate boundary ) {
        // A missing boundary never matches.
        if ( boundary == null ) {
            return false;
        }
        // A null bound leaves that side open. Both bounds are inclusive, so 1800-1850 matches 1800
        // and 1850 but not 1851. Only getYear is compared, and isBc is not consulted.
        if ( start != null && boundary.getDate().getYear() < start ) {
            return false;
        }
        if ( end != null && boundary.getDate().getYear() > end ) {
            return false;
        }
        return true;
    }

}
