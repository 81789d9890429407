/*
 * Turns a person's lifespan into a short age label. ageText asks ageInfo for an Age, returns empty
 * text for stillborn, uncomputable or empty ages, and hands the rest to formatAge. formatAge puts
 * a precision sign before the number and shows whole years, or else months or days through a
 * message key. The markup flag picks HTML entities with a TextMessage, or plain signs with a
 * MessageKey.
 */
package nl.oblano.atm.helpers;

import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.Age;
import nl.oblano.atm.data.general.DateSigns;
import nl.oblano.atm.text.TextMessage;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.PlainText;

public final class AgeFormatter {

    public static Translatable ageText( final Person person, final DateSigns markupType ) {
        if( person.isStillborn() ) {
            return PlainText.EMPTY;
        }
        final Age age = ageInfo( person );
        if( age == null || age.isEmpty() ) {
            return PlainText.EMPTY;
        }
        return formatAge( age, markupType );
    }

    public static Translatable formatAge( final Age age, final DateSigns markupType ) {
        // A switch expression with no default must name every precision value, so a new value will
        // not compile until it gets a case here.
        String prefix = switch( age.getPrecision() ) {
            case EXACT -> "";
            case ABOUT -> markupType == DateSigns.HTML_SIGN ? "&plusmn;" : "±";
            case MINIMUM -> markupType == DateSigns.HTML_SIGN ? "&gt;" : ">";
            case MAXIMUM -> markupType == DateSigns.HTML_SIGN ? "&lt;" : "<";
            case FUZZY -> "?";
        };
        // A fuzzy age yields no text at all rather than a bare question mark.
        if( prefix.equals( "?" ) ) {
            return PlainText.EMPTY;
        }
        if( !prefix.isEmpty() ) {
            prefix += " ";
        }

        // Any whole year wins and is shown as a bare number without a unit; e.g. ABOUT with 42
        // years in HTML gives "&plusmn; 42". Months and days count only when years is 0.
        if( age.getYears() > 0 ) {
            return new PlainText( prefix + age.getYears() );
        }

        // Both branches pick the same keys and months win over days; e.g. 0 years, 0 months, 1 day
        // picks InDay with "1", while 0 days falls through to InDays with "0".
        if( markupType == DateSigns.HTML_SIGN ) {
            if( age.getMonths() == 1 ) {
                return new TextMessage( "Text|Age|InMonth", prefix + age.getMonths() );
            } else if( age.getMonths() > 1 ) {
                return new TextMessage( "Text|Age|InMonths", prefix + age.getMonths() );
            } else if( age.getDays() == 1 ) {
                return new TextMessage( "Text|Age|InDay", prefix + age.getDays() );
            } else {
                return new TextMessage( "Text|Age|InDays", prefix + age.getDays() );
            }
        } else {
            if( age.getMonths() == 1 ) {
                return new MessageKey( "Text|Age|InMonth", prefix + age.getMonths() );
            } else if( age.getMonths() > 1 ) {
                return new MessageKey( "Text|Age|InMonths", prefix + age.getMonths() );
            } else if( age.getDays() == 1 ) {
                return new MessageKey( "Text|Age|InDay", prefix + age.getDays() );
            } else {
                return new MessageKey( "Text|Age|InDays", prefix + age.getDays() );
            }
        }
    }

    /**
     * A stillborn person gets an empty Age, not null. Null means the age cannot be computed:
     * there is no start date, or the person is deceased with no end date. A living person without
     * an end date is measured to an end built from a new HistoricalDate.
     */
    public static Age ageInfo( final Person person ) {
        if( person.isStillborn() ) {
            return new Age();
        }
        final QualifiedDate start = person.getStartDateInfo();
        if( start == null ) {
            return null;
        }
        QualifiedDate end = person.getEndDateInfo();
        if( end == null ) {
            if( person.isDeceased() ) {
                return null;
            } else {
                end = new QualifiedDate( new HistoricalDate() );
            }
        }
        return new Age( start, end );
    }

    public static boolean isOver110( final Person person ) {
        // Without a recorded end date the check is skipped, so a living person measured against a
        // fresh date never counts.
        if( person.getEndDateInfo() == null ) {
            return false;
        }
        final Age age = ageInfo( person );
        // The limit is exclusive: exactly MAXIMUM_AGE years returns false.
        return age != null && age.getYears() > Person.MAXIMUM_AGE;
    }

}
