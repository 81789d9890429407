/*
 * Static helpers that translate between GEDCOM tag values and the genealogy model: cross-reference
 * ids, names, dates and periods, times, sex codes, association, fact and relationship types, and
 * source texts or media paths. Period parsing works down from parsePeriod to parseDate to
 * parseDateValue, and formatting mirrors it through formatPeriod, formatDate, formatDateValue and
 * formatDateParts. The only shared state is the constant month table, whose zero-based positions
 * are the month numbers stored in HistoricalDate; -1 marks a missing day, month or year. Parsers
 * are lenient: bad numbers are swallowed, and unknown codes fall back to a default or to null.
 */
package nl.oblano.atm.io.gedcom;

import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.GenealogyObject;
import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.Period;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.genealogy.TimeOfDay;
import nl.oblano.atm.data.general.DateStyle;
import nl.oblano.atm.data.general.EraMarker;
import nl.oblano.atm.filter.DateParser;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.material.ExtensionNormalizer;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Messages;

public class GedcomConverter extends GedcomBase {

    /**
     * The index in this table is the month number, so JAN is 0 and DEC is 11. The table is used
     * both to read month tokens and to write them, so formatDateParts needs a month in 0..11.
     */
    private final static String[] MONTH_ABBREVIATIONS = {
            "JAN", "FEB", "MAR", "APR", "MAY", "JUN",
            "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};

    public static String yesValue() {
        return "Y";
    }


    public static String unwrapXref(String value) {
        if (value.startsWith("@") && value.endsWith("@")) {
            return value.substring(1, value.length() - 1);
        }
        return null;
    }


    public static String toXref(final GenealogyObject object) {
        if (object instanceof Person) {
            return "@I" + object.getId() + "@";
        } else if (object instanceof Family) {
            return "@F" + object.getId() + "@";
        } else if (object instanceof Source) {
            return "@S" + object.getId() + "@";
        } else if (object instanceof Note) {
            return "@N" + object.getId() + "@";
        } else if (object instanceof MaterialGroup) {
            return "@M" + object.getId() + "@";
        } else {
            return "";
        }
    }


    /**
     * Splits on slashes. "John /Smith/" gives the parts "John " and "Smith", because Java drops
     * the trailing empty part, so the forenames are "John" and the surname is "Smith". Text
     * without a slash becomes forenames only, and anything after a second slash is ignored. Null
     * input gives an empty PersonName.
     */
    public static PersonName parseName(final String value) {
        final PersonName name = new PersonName();
        if (value != null) {
            final String[] parts = value.split("/");
            if (parts.length > 0) {
                name.setForenames(cleanName(parts[0]));
            }
            if (parts.length > 1) {
                name.setSurname(cleanName(parts[1]));
            }
        }
        return name;
    }

    /**
     * Null becomes an empty string, so this never sets a name field to null.
     */
    public static String cleanName(final String value) {
        if (value != null) {
            return GenealogyUtil.normalizeWhitespace(value.trim());
        } else {
            return "";
        }
    }


    /**
     * Formats the name as the given name followed by the surname between slashes.
     */

    public static String formatName(final PersonName name, final PatronymicFormat format)
    {
        // The patronymic is merged into the given-name part unless the format keeps it separate or
        // it is empty. For example, forenames Jan, patronymic Pieterszoon and surname Vries with
        // the quoted format give "Jan 'Pieterszoon'/Vries/".
        if (format == PatronymicFormat.SEPARATE || name.getPatronymic().isEmpty())
            return name.getForenames() + "/" + name.getSurname() + "/";
        else
            return formatGivenName(name, format) + "/" + name.getSurname() + "/";
    }


    public static String formatGivenName(final PersonName name, final PatronymicFormat format)
    {
        String patronymic = name.getPatronymic();
        if (format == PatronymicFormat.PART_OF_GIVEN_NAME_IN_QUOTES)
            patronymic = "'" + patronymic + "'";
        // The trim removes the joining space when the forenames are empty.
        return (name.getForenames() + " " + patronymic).trim();
    }


    /**
     * Detects a leading qualifier keyword or symbol, strips it and passes the rest to
     * parseDateValue; with no prefix the date is EXACT. CA and EST both map to ABOUT.
     */
    public static QualifiedDate parseDate(final String value) {

        QualifiedDate.Qualifier qualifier = QualifiedDate.Qualifier.EXACT;
        String dateString = value.trim().toUpperCase();

        // Remove enclosing brackets
        if (dateString.startsWith("(") && dateString.endsWith(")"))
            dateString = dateString.substring(1, dateString.length() - 1).trim().replace("-", " ");

        if (dateString.startsWith("ABT")) {
            qualifier = QualifiedDate.Qualifier.ABOUT;
            dateString = dateString.substring("ABT".length()).trim();
        }
        else if (dateString.startsWith("BEF")) {
            qualifier = QualifiedDate.Qualifier.BEFORE;
            dateString = dateString.substring("BEF".length()).trim();
        }
        else if (dateString.startsWith("AFT")) {
            qualifier = QualifiedDate.Qualifier.AFTER;
            dateString = dateString.substring("AFT".length()).trim();
        }
        else if (dateString.startsWith("CA")) {
            qualifier = QualifiedDate.Qualifier.ABOUT;
            dateString = dateString.substring("CA".length()).trim();
        }
        else if (dateString.startsWith("EST")) {
            qualifier = QualifiedDate.Qualifier.ABOUT;
            dateString = dateString.substring("EST".length()).trim();
        }
        else if (dateString.startsWith("<")) {
            qualifier = QualifiedDate.Qualifier.BEFORE;
            dateString = dateString.substring("<".length()).trim();
        }
        else if (dateString.startsWith(">")) {
            qualifier = QualifiedDate.Qualifier.AFTER;
            dateString = dateString.substring(">".length()).trim();
        }
        else if (dateString.startsWith("BET")) {
            qualifier = QualifiedDate.Qualifier.BEFORE;
            // For a BET range only the part after AND is kept, and it is qualified as BEFORE; "BET
            // 1850 AND 1860" yields 1860.
            dateString = dateString.substring(dateString.indexOf("AND") + "AND".length()).trim();
        }
        return new QualifiedDate(parseDateValue(dateString), qualifier);
    }


    /**
     * Only ABOUT, BEFORE and AFTER get a prefix, and any other qualifier is written as the bare
     * date. CA or EST read in therefore come back out as ABT.
     */
    public static String formatDate(final QualifiedDate date, final EraMarker era) {
        String prefix;
        switch (date.getQualifier()) {
            case ABOUT -> prefix = "ABT ";
            case BEFORE -> prefix = "BEF ";
            case AFTER -> prefix = "AFT ";
            default -> prefix = "";
        }
        return prefix + formatDateValue(date.getDate(), era);
    }


    /**
     * Reads the tokens from the right: the last is the year, the one before it a month
     * abbreviation, and the one before that the day. "12 MAR 1850" gives day 12, month 2 and year
     * 1850. "1850" alone gives only the year, because the month and day indexes go negative. Parts
     * that cannot be read stay -1.
     */
    public static HistoricalDate parseDateValue(final String value) {
        String string = value.toUpperCase();
        int day = -1;
        int month = -1;
        int year = -1;
        boolean bc = false;

        // A trailing space plus an era label marks the date as BC, and the label is cut off before
        // splitting.
        for (EraMarker em : EraMarker.class.getEnumConstants()) {
            String marker = " " + em.getLabel();
            if (value.endsWith(marker)) {
                bc = true;
                string = string.substring(0, string.length() - marker.length());
            }
        }

        String[] split = string.split(" ");

        int yearIndex = split.length - 1;
        int monthIndex = yearIndex - 1;
        int dayIndex = monthIndex - 1;

        // Year
        try {
            // A non-numeric last token leaves the year at -1 rather than failing.
            year = Integer.parseInt(split[yearIndex]);
        }
        catch (Exception ex) {
            // Not of the expected form. Just ignore it.
        }

        // Month
        if (monthIndex > -1) {
            // The match is exact against the upper-cased token, so an unknown word leaves the
            // month at -1.
            String monthString = split[monthIndex];
            for (int i = 0; i < MONTH_ABBREVIATIONS.length; i++) {
                if (MONTH_ABBREVIATIONS[i].equals(monthString)) {
                    month = i;
                    break;
                }
            }
        }

        // Day
        try {
            if (dayIndex > -1) {
                day = Integer.parseInt(split[dayIndex]);
            }
        }
        catch (Exception ex) {
            // Not of the expected form. Just ignore it.
        }

        return new HistoricalDate(year, month, day, bc);
    }


    public static String formatDateValue(
            final HistoricalDate historicalDate, final EraMarker era) {
        // The era label is appended only for BC dates, so year 50 BC becomes "0050" followed by a
        // space and the label.
        String result = formatDateParts(historicalDate);
        if (historicalDate.isBc()) {
            result += " " + era.getLabel();
        }
        return result;
    }


    /**
     * Joins whichever of day, month and year are set with single spaces, so a year-only date gives
     * just the year.
     */
    public static String formatDateParts(final HistoricalDate historicalDate) {
        final StringBuilder result = new StringBuilder(16);
        if (historicalDate.getDay() != -1) {
            result.append(historicalDate.getDay());
        }
        if (historicalDate.getMonth() != -1) {
            if (!result.isEmpty()) {
                result.append(" ");
            }
            result.append(MONTH_ABBREVIATIONS[historicalDate.getMonth()]);
        }
        if (historicalDate.getYear() != -1) {
            if (!result.isEmpty()) {
                result.append(" ");
            }
            // Left-pads the year with zeros to four digits. For year 5, the checks against 1000,
            // 100 and 10 each add a zero, giving "0005", and 812 gives "0812". Years of 1000 or
            // more are left as they are.
            int factor = 1000;
            while (factor > 1) {
                if (historicalDate.getYear() < factor) {
                    result.append('0');
                    factor /= 10;
                }
                else {
                    break;
                }
            }
            result.append(historicalDate.getYear());
        }
        return result.toString();
    }


    /**
     * A BET...AND range is rewritten to FROM...TO and then split around TO. "BET 1850 AND 1860"
     * becomes "1850 TO 1860" with toIndex 5, so the start is "1850", the end is "1860" and the
     * result is a RANGE. FROM alone gives START, TO alone gives END, and text with neither goes to
     * the single-date constructor. Text that contains FROM or TO without starting with one returns
     * null.
     */
    public static Period parsePeriod(final String value) {

        String s = value.toUpperCase();

        if (s.startsWith("BET")) {
            s = s.replace("BET", "FROM").replace("AND", "TO");
        }

        if (s.contains("FROM") || s.contains("TO")) {
            if (s.startsWith("FROM")) {
                s = s.substring("FROM".length()).trim();
                final int toIndex = s.indexOf("TO");
                if (toIndex == -1) {
                    return new Period(Period.Type.START,
                            parseDate(s));
                }
                else {
                    // Using toIndex - 1 drops the space before TO, and trim absorbs any extra
                    // spacing.
                    final QualifiedDate from = parseDate(s.substring(0, toIndex - 1).trim());
                    final QualifiedDate to = parseDate(s.substring(toIndex + "TO".length()).trim());
                    return new Period(Period.Type.RANGE, from, to);
                }
            }
            else if (s.startsWith("TO")) {
                return new Period(Period.Type.END,
                        parseDate(s.substring("TO".length()).trim()));
            }
            else {
                return null;
            }
        }
        else {
            return new Period(parseDate(s));
        }
    }


    /**
     * Expands the GEDCOM abbreviations into words before handing the lower-cased text to
     * DateParser in day-month-year order. Each abbreviation is replaced only when a space follows
     * it.
     */
    public static QualifiedDate parseDateDayMonthYear(final String value) {
        String s = value.toLowerCase().
                replace("bef ", "before ").
                replace("aft ", "after ").
                replace("est ", "about ");
        return DateParser.parseDate(s, DateStyle.DAY_MONTH_YEAR);
    }


    /**
     * Uses the same FROM/TO splitting as parsePeriod, but each date goes through
     * parseDateDayMonthYear instead of the GEDCOM date parser.
     */
    public static Period parsePeriodDayMonthYear(final String value) {

        String s = value.toUpperCase();

        if (s.startsWith("BET")) {
            s = s.replace("BET", "FROM").replace("AND", "TO");
        }

        if (s.contains("FROM") || s.contains("TO")) {
            if (s.startsWith("FROM")) {
                s = s.substring("FROM".length()).trim();
                final int toIndex = s.indexOf("TO");
                if (toIndex == -1) {
                    return new Period(Period.Type.START,
                            parseDateDayMonthYear(s));
                }
                else {
                    final QualifiedDate from =
                            parseDateDayMonthYear(s.substring(0, toIndex - 1).trim());
                    final QualifiedDate to =
                            parseDateDayMonthYear(s.substring(toIndex + "TO".length()).trim());
                    return new Period(Period.Type.RANGE, from, to);
                }
            }
            else if (s.startsWith("TO")) {
                return new Period(Period.Type.END,
                        parseDateDayMonthYear(s.substring("TO".length()).trim()));
            }
            else {
                return null;
            }
        }
        else {
            return new Period(parseDateDayMonthYear(s));
        }
    }


    /**
     * Writes the inverse of parsePeriod, so a BET range that was read in is written back in
     * FROM...TO form.
     */
    public static String formatPeriod(final Period period, final EraMarker era) {
        return switch (period.getType()) {
            case DATE ->
                    formatDate(period.getDate(), era);
            case START ->
                    "FROM " + formatDate(period.getStart(), era);
            case END ->
                    "TO " + formatDate(period.getEnd(), era);
            case RANGE ->
                    "FROM " + formatDate(period.getStart(), era) + " TO " + formatDate(period.getEnd(), era);
        };
    }


    /**
     * Splits on colons and parses hour, minute and second in order. A failure keeps whatever was
     * already parsed, so "12:30" gives 12:30:00. The values are then clamped, so "25:70:99" gives
     * 23:59:59 and negative values become 0.
     */
    public static TimeOfDay parseTime(final String value) {

        int hour = 0;
        int minute = 0;
        int second = 0;

        try {
            final String[] parts = value.split(":");
            hour = Integer.parseInt(parts[0]);
            minute = Integer.parseInt(parts[1]);
            second = Integer.parseInt(parts[2]);
        }
        catch (final Exception ex) {
            // Suppress exceptions
        }

        if (hour < 0) hour = 0;
        else if (hour > 23) hour = 23;

        if (minute < 0) minute = 0;
        else if (minute > 59) minute = 59;

        if (second < 0) second = 0;
        else if (second > 59) second = 59;

        return new TimeOfDay(hour, minute, second);
    }


    /**
     * Only the exact upper-case codes are recognized; lower-case or other values, like null, give
     * UNKNOWN.
     */
    public static Sex parseSex(final String value) {
        if (value == null) {
            return Sex.UNKNOWN;
        }
        else
            return switch (value) {
                case "M" -> Sex.MALE;
                case "F" -> Sex.FEMALE;
                case "X" -> Sex.INTERSEX;
                case "U" -> Sex.UNKNOWN;
                default -> Sex.UNKNOWN;
            };
    }


    /**
     * Inverse of parseSex, covering every Sex constant.
     */
    public static String formatSex(final Sex sex) {
        return switch (sex) {
            case MALE -> "M";
            case FEMALE -> "F";
            case INTERSEX -> "X";
            case UNKNOWN -> "U";
        };
    }


    /**
     * Matches fixed role words case-insensitively. An unmatched word gives null, so callers must
     * handle a missing type.
     */
    public static Association.Type parseAssociationType(final String value) {
        return switch (value.toLowerCase()) {
            case "birth registration" -> Association.Type.BIRTH_REGISTRATION;
            case "baptize" -> Association.Type.BAPTISM;
            case "death registration" -> Association.Type.DEATH_REGISTRATION;
            case "burial" -> Association.Type.BURIAL;
            case "marriage", "civil", "religious" -> Association.Type.MARRIAGE;
            case "licence" -> Association.Type.MARRIAGE_BANNS;
            default -> null;
        };
    }


    /**
     * Maps fixed Dutch labels, compared case-insensitively, to fact types. Null or any other label
     * gives MISCELLANEOUS.
     */
    public static Fact.Type parseFactType(final String value) {
        if (value == null) {
            return Fact.Type.MISCELLANEOUS;
        }
        else if (value.equalsIgnoreCase("Functie")) {
            return Fact.Type.FUNCTION;
        }
        else if (value.equalsIgnoreCase("Onderscheiding")) {
            return Fact.Type.HONOUR;
        }
        else if (value.equalsIgnoreCase("Predikaat")) {
            return Fact.Type.TITLE;
        }
        else if (value.equalsIgnoreCase("Heerlijkheid")) {
            return Fact.Type.PROPERTY;
        }
        else {
            return Fact.Type.MISCELLANEOUS;
        }
    }


    /**
     * Only FUNCTION and HONOUR have a label here, and every other type gives null. TITLE and
     * PROPERTY read by parseFactType are therefore not written back with their label.
     */
    public static String formatFactType(final Fact.Type type)
    {
        if (type.equals(Fact.Type.FUNCTION)) {
            return "Functie";
        }
        else if (type.equals(Fact.Type.HONOUR)) {
            return "Onderscheiding";
        }
        else {
            return null;
        }
    }


    /**
     * The tests run in order, and the first one uses contains, so "religious marriage" gives
     * MARRIAGE before the RELIGIOUS test is reached. Unrecognized values are logged and fall back
     * to RELATIONSHIP, as "unknown" and "not given" do.
     */
    public static Relationship.Type parseRelationshipType(final String value) {
        final String valueLc = value.toLowerCase();
        if (valueLc.equals("civil") || valueLc.contains("marriage") || valueLc.contains("huwelijk")) {
            return Relationship.Type.MARRIAGE;
        }
        else if (valueLc.equals("religious") || valueLc.equals("reli") || valueLc.equals("church")) {
            return Relationship.Type.RELIGIOUS;
        }
        else if (valueLc.equals("registered") || valueLc.equals("registered partnership")) {
            return Relationship.Type.PARTNERSHIP;
        }
        else if (valueLc.equals("partners")) {
            return Relationship.Type.RELATIONSHIP;
        }
        else if (valueLc.equals("none")) {
            return Relationship.Type.NONE;
        }
        else if (valueLc.equals("unknown") || valueLc.equals("not given")) {
            return Relationship.Type.RELATIONSHIP;
        }
        else if (valueLc.equals("relation") || valueLc.equals("relationship")) {
            return Relationship.Type.RELATIONSHIP;
        }
        else {
            logger.warn(Messages.getText("Msg|Gedcom|UnknownRelationshipType", valueLc));
            return Relationship.Type.RELATIONSHIP;
        }
    }


    /**
     * MARRIAGE gives null. RELIGIOUS and RELATIONSHIP both fall to the default "relationship", so
     * RELIGIOUS is not kept through a write and re-read.
     */
    public static String formatRelationshipType(final Relationship.Type type) {
        return switch (type) {
            case MARRIAGE -> null;
            case PARTNERSHIP -> "registered";
            case NONE -> "none";
            default -> "relationship";
        };
    }


    /**
     * An exact, case-sensitive match against the same text that stillbornValue returns.
     */
    public static boolean isStillborn(final String value) {
        return value.equals("stillborn");
    }


    public static String stillbornValue() {
        return "stillborn";
    }


    /**
     * Null text gives no source. Text classified as MATERIAL is turned into a media path, while
     * URL and plain text are stored as the text itself.
     */
    public static Source createSource(final int id, final String text) {
        if (text == null) {
            return null;
        }
        else {
            final Source.DataType type = sourceTypeOf(text);
            if (type == Source.DataType.MATERIAL) {
                return new Source(id, new SourceMaterial(createMaterial(text)));
            }
            else {
                return new Source(id, type, text);
            }
        }
    }


    /**
     * URL prefixes are checked before file extensions, so a link ending in an allowed extension
     * still counts as a URL. The comparison uses the lower-cased text, so it only matches prefixes
     * and extensions written in lower case.
     */
    public static Source.DataType sourceTypeOf(final String text) {
        String lcText = text.toLowerCase();
        for (String urlPrefix : AtmConstants.urlPrefixes)
        {
            if (lcText.startsWith(urlPrefix))
            {
                return Source.DataType.URL;
            }
        }
        for (String fileExtension : AtmConstants.allowedFileExtensions)
        {
            if (lcText.endsWith(fileExtension))
            {
                return Source.DataType.MATERIAL;
            }
        }
        return Source.DataType.TEXT;
    }


    public static MediaPath createMaterial(final String path) {
        // ExtensionNormalizer normalises the path first, and the local step then makes it relative.
        final String normalizedPath = ExtensionNormalizer.normalizeExtension(path);
        return new MediaPath(normalizeMaterialPath(normalizedPath));
    }


    /**
     * Makes an absolute path relative. "/photos/a.jpg" loses its leading slash. "C:\photos\a.jpg"
     * loses everything up to and including ":\", leaving "photos\a.jpg", which then becomes
     * "photos/a.jpg".
     */
    private static String normalizeMaterialPath(final String path) {
        String tmpPath = path;
        if (tmpPath.startsWith("/")) {
            tmpPath = tmpPath.substring(1);
        }
        else {
            final int semicolonIndex = tmpPath.indexOf(":\\");
            if (semicolonIndex != -1) {
                tmpPath = tmpPath.substring(semicolonIndex + 2);
            }
        }
        return FileUtils.toForwardSlashes(tmpPath);
    }

}
