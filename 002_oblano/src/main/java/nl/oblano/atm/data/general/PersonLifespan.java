package nl.oblano.atm.data.general;

import java.text.NumberFormat;

import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Person;

/**
 * Class for defining the years of birth and death of a person.<br>
 * These values are based on the boundary dates of the person.
 */
public final class PersonLifespan {

    private static final NumberFormat yearFormat;

    static {
        // This uses the default locale. At least four digits are printed and grouping is off, so
        // 850 gives "0850" and 12345 gives "12345".
        yearFormat = NumberFormat.getInstance();
        yearFormat.setMinimumIntegerDigits( 4 );
        yearFormat.setGroupingUsed( false );
    }

    private final int year;
    private final String yearText;
    private final int endYear;
    private final String endYearText;
    private final String period;

    private PersonLifespan( final int year,
                            final String yearText,
                            final int endYear,
                            final String endYearText,
                            final String period ) {
        this.year = year;
        this.yearText = yearText;
        this.endYear = endYear;
        this.endYearText = endYearText;
        this.period = period;
    }

    /**
     * Returns the year of birth.<br>
     * The year may be negative when the start date of the person is before Christ.
     * @return the year of birth or <code>0</code> if this data is unknown
     */
    public int getYear() {
        return year;
    }

    /**
     * Returns the year of birth.
     * @return the year of birth
     */
    public String getYearText() {
        return yearText;
    }

    /**
     * Returns the year of death.<br>
     * The year may be negative when the end date of the person is before Christ.
     * @return the year of death or <code>0</code> if this data is unknown
     */
    public int getEndYear() {
        return endYear;
    }

    /**
     * Returns the year of death.
     * @return the year of death
     */
    public String getEndYearText() {
        return endYearText;
    }

    /**
     * Returns the period of the person.
     * @return the period of the person
     */
    public String getPeriod() {
        return period;
    }

    @Override
    public String toString() {
        // This prints the bare year texts without qualifiers, for example "1850-" when the end
        // year is unknown.
        return yearText + "-" + endYearText;
    }

    /**
     * Obtains an instance of this class from a person.
     * @param person  the person to create an instance for
     * @param formatKind  the date format kind
     * @return the instance or <code>null</code> when neither a start year nor an end year of the person is known
     */
    public static PersonLifespan fromPerson( final Person person, final DateFormatKind formatKind ) {
        int startYear = 0;
        String startText = "";
        String startPeriod = "?";
        int endYear = 0;
        String endText = "";
        String endPeriod = "?";
        QualifiedDate startDateInfo = person.getStartDateInfo();
        // A boundary marked before or after counts as unknown, leaving the year at 0 and the text
        // empty.
        if ( startDateInfo != null && !startDateInfo.isBefore() && !startDateInfo.isAfter() ) {
            startYear = startDateInfo.getDate().getYear();
            startText = yearFormat.format( startYear );
            if ( startDateInfo.getDate().isBc() ) {
                // A BC year is stored as a negative number and its text gets the era label, so 50
                // BC becomes -50 and "0050 " plus the label.
                startYear *= -1;
                startText += " " + HistoricalDate.getEraLabel( formatKind );
            }
            // Only EXACT and ABOUT fill the period part, giving "1850" or "± 1850". Any other
            // qualifier leaves "?".
            switch ( startDateInfo.getQualifier() ) {
                case EXACT -> startPeriod = startText;
                case ABOUT -> startPeriod = "± " + startText;
            }
        }
        QualifiedDate endDateInfo = person.getEndDateInfo();
        if ( endDateInfo != null && !endDateInfo.isBefore() && !endDateInfo.isAfter() ) {
            endYear = endDateInfo.getDate().getYear();
            endText = yearFormat.format( endYear );
            if ( endDateInfo.getDate().isBc() ) {
                endYear *= -1;
                endText += " " + HistoricalDate.getEraLabel( formatKind );
            }
            switch ( endDateInfo.getQualifier() ) {
                case EXACT -> endPeriod = endText;
                case ABOUT -> endPeriod = "± " + endText;
            }
        } else if ( !person.isDeceased() ) {
            endPeriod = "";
        }
        // Null is returned only when both years are unknown, so a returned instance may still hold
        // 0 and an empty text on one side.
        if ( startText.isEmpty() && endText.isEmpty() ) {
            return null;
        } else {
            return new PersonLifespan( startYear, startText, endYear, endText, startPeriod + "-" + endPeriod );
        }
    }

}
