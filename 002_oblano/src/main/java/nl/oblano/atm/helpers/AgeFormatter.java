package nl.oblano.atm.helpers;

import nl.oblano.atm.data.genealogy.CalendarDate;
import nl.oblano.atm.data.genealogy.DateBoundary;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.AgeInfo;
import nl.oblano.atm.data.general.MarkupType;
import nl.oblano.atm.html.HtmlKeyedText;
import nl.oblano.text.KeyedText;
import nl.oblano.text.LocalizedText;
import nl.oblano.text.PlainText;

public final class AgeFormatter {

    public static LocalizedText ageText( final Person person, final MarkupType markupType ) {
        if( person.isStillborn() ) {
            return PlainText.EMPTY;
        }
        final AgeInfo age = ageInfo( person );
        if( age == null || age.isEmpty() ) {
            return PlainText.EMPTY;
        }
        return formatAge( age, markupType );
    }

    public static LocalizedText formatAge( final AgeInfo age, final MarkupType markupType ) {
        // HTML_SIGN output uses character entities; every other markup type gets the literal
        // signs.
        String prefix = switch( age.getPrecision() ) {
            case EXACT -> "";
            case ABOUT -> markupType == MarkupType.HTML_SIGN ? "&plusmn;" : "±";
            case MINIMUM -> markupType == MarkupType.HTML_SIGN ? "&gt;" : ">";
            case MAXIMUM -> markupType == MarkupType.HTML_SIGN ? "&lt;" : "<";
            case FUZZY -> "?";
        };
        // A FUZZY precision shows no age at all rather than a marked number.
        if( prefix.equals( "?" ) ) {
            return PlainText.EMPTY;
        }
        // The prefix is separated from the number, e.g. MINIMUM with 3 years in plain text gives
        // "> 3".
        if( !prefix.isEmpty() ) {
            prefix += " ";
        }

        // Whole years take priority, and months or days are shown only below one year. Exactly 1
        // picks the singular key. Zero months with zero days falls through to the InDays key
        // showing 0.
        if( age.getYears() > 0 ) {
            return new PlainText( prefix + age.getYears() );
        }

        if( markupType == MarkupType.HTML_SIGN ) {
            if( age.getMonths() == 1 ) {
                return new HtmlKeyedText( "Text|Age|InMonth", prefix + age.getMonths() );
            } else if( age.getMonths() > 1 ) {
                return new HtmlKeyedText( "Text|Age|InMonths", prefix + age.getMonths() );
            } else if( age.getDays() == 1 ) {
                return new HtmlKeyedText( "Text|Age|InDay", prefix + age.getDays() );
            } else {
                return new HtmlKeyedText( "Text|Age|InDays", prefix + age.getDays() );
            }
        } else {
            if( age.getMonths() == 1 ) {
                return new KeyedText( "Text|Age|InMonth", prefix + age.getMonths() );
            } else if( age.getMonths() > 1 ) {
                return new KeyedText( "Text|Age|InMonths", prefix + age.getMonths() );
            } else if( age.getDays() == 1 ) {
                return new KeyedText( "Text|Age|InDay", prefix + age.getDays() );
            } else {
                return new KeyedText( "Text|Age|InDays", prefix + age.getDays() );
            }
        }
    }

    /**
     * A stillborn person gets an empty AgeInfo, not null. Null means the age cannot be computed:
     * there is no start date, or the person is deceased with no end date. A living person without
     * an end date is measured to an end built from a new CalendarDate.
     */
    public static AgeInfo ageInfo( final Person person ) {
        if( person.isStillborn() ) {
            return new AgeInfo();
        }
        final DateBoundary start = person.getStartDateInfo();
        if( start == null ) {
            return null;
        }
        DateBoundary end = person.getEndDateInfo();
        if( end == null ) {
            if( person.isDeceased() ) {
                return null;
            } else {
                end = new DateBoundary( new CalendarDate() );
            }
        }
        return new AgeInfo( start, end );
    }

    /**
     * Only persons with an end date qualify. The test is strictly more than 110 whole years, so
     * exactly 110 gives false.
     */
    public static boolean isOver110( final Person person ) {
        if( person.getEndDateInfo() == null ) {
            return false;
        }
        final AgeInfo age = ageInfo( person );
        return age != null && age.getYears() > 110;
    }

}
