package nl.oblano.atm.kinship;

import nl.oblano.atm.data.genealogy.DateInfo;
import nl.oblano.atm.data.genealogy.DateValue;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.Age;
import nl.oblano.atm.data.general.OutputFormat;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.atm.text.ManagedMessage;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.RawText;
import nl.oblano.text.TextItem;

/**
 * This class contains methods for generating textual age.
 */
public final class AgeText {

    /**
     * Gets the age of a person.
     *
     * @param person       the person whose age will be returned
     * @param outputFormat the output format
     * @return the person's age in text
     */
    public static TextItem getAgeText(final Person person, final OutputFormat outputFormat) {
        // Stillborn persons never get an age text, although getAgeSpan gives them an empty Age
        // rather than null.
        if (person.isStillborn()) {
            return EventTexts.EMPTY;
        }
        final Age age = getAgeSpan(person);
        // A null span (dates unknown) and an empty span both produce the empty text.
        if (age != null && !age.isEmpty()) {
            return getAgeText(age, outputFormat);
        } else {
            return EventTexts.EMPTY;
        }
    }

    /**
     * Gets the age in text format.
     *
     * @param age          the age to be represented
     * @param outputFormat the output format
     * @return the age in text format
     */
    public static TextItem getAgeText(final Age age, final OutputFormat outputFormat) {
        // Stays empty for qualifiers the switch does not list, so an exact age is printed without
        // a sign.
        String ageSign = "";
        switch (age.getQualifier()) {
            case ABOUT:
                // HTML_SIGN output gets HTML entities; every other format gets the plain
                // character.
                if (outputFormat == OutputFormat.HTML_SIGN) {
                    ageSign = "&plusmn;";
                } else {
                    ageSign = "\u00B1";
                }
                break;
            case MINIMUM:
                if (outputFormat == OutputFormat.HTML_SIGN) {
                    ageSign = "&gt;";
                } else {
                    ageSign = ">";
                }
                break;
            case MAXIMUM:
                if (outputFormat == OutputFormat.HTML_SIGN) {
                    ageSign = "&lt;";
                } else {
                    ageSign = "<";
                }
                break;
            case FUZZY:
                ageSign = "?";
                break;
        }
        // A fuzzy age gives no text at all. The "?" only marks that case and is never printed.
        if (ageSign.equals("?")) {
            return EventTexts.EMPTY;
        }
        // A sign is separated from the number by one space, e.g. "± 3". Exact ages have no leading
        // space.
        if (!ageSign.isEmpty()) {
            ageSign += " ";
        }
        // Years win: an age of 2 years and 5 months prints just "2". Months and days appear only
        // under one year.
        if (age.getYears() > 0) {
            return new RawText(ageSign + age.getYears());
        }
        // Both branches use the same keys. HTML_SIGN wraps them in ManagedMessage, other formats
        // in KeyedMessage.
        if (outputFormat == OutputFormat.HTML_SIGN) {
            if (age.getMonths() == 1) {
                return new ManagedMessage("Text|AgeInMonth", ageSign + age.getMonths());
            }
            if (age.getMonths() > 1) {
                return new ManagedMessage("Text|AgeInMonths", ageSign + age.getMonths());
            }
            if (age.getDays() == 1) {
                return new ManagedMessage("Text|AgeInDay", ageSign + age.getDays());
            }
            // Zero days also ends here and uses the plural key with "0".
            return new ManagedMessage("Text|AgeInDays", ageSign + age.getDays());
        } else {
            if (age.getMonths() == 1) {
                return new KeyedMessage("Text|AgeInMonth", ageSign + age.getMonths());
            }
            if (age.getMonths() > 1) {
                return new KeyedMessage("Text|AgeInMonths", ageSign + age.getMonths());
            }
            if (age.getDays() == 1) {
                return new KeyedMessage("Text|AgeInDay", ageSign + age.getDays());
            }
            return new KeyedMessage("Text|AgeInDays", ageSign + age.getDays());
        }
    }

    /**
     * Returns the age of this person.
     *
     * @param person the person
     * @return the age of this person or null if it cannot be calculated
     */
    public static Age getAgeSpan(final Person person) {
        // An empty Age, not null, so callers can tell a stillborn from an unknown age.
        if (person.isStillborn()) {
            return new Age();
        }
        final DateInfo startDate = person.getStartDateInfo();
        // Without a start date there is no age.
        if (startDate == null) {
            return null;
        }
        DateInfo endDate = person.getEndDateInfo();
        // A missing end date means "unknown" for a deceased person. For anyone else the span runs
        // to a DateInfo built on a new, default DateValue.
        if (endDate == null) {
            if (person.isDeceased()) {
                return null;
            }
            endDate = new DateInfo(new DateValue());
        }
        return new Age(startDate, endDate);
    }

    /**
     * Indicates whether this person's age is higher than the deceased condition.
     *
     * @param person the person to check
     * @return true if the age of this person is higher than the deceased condition;
     * false otherwise
     */
    public static boolean isAgeAboveDeceasedCondition(final Person person) {
        // Only persons with a recorded end date are checked; all others return false.
        if (person.getEndDateInfo() == null) {
            return false;
        }
        final Age age = getAgeSpan(person);
        // Strictly greater: an age equal to the condition's years returns false. Months and days
        // are not compared.
        return age != null && age.getYears() > Person.getDeceasedCondition().getYears();
    }

}
