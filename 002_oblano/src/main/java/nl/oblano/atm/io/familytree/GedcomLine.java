package nl.oblano.atm.io.familytree;

import java.util.ArrayList;
import java.util.List;

import nl.oblano.messages.Messages;

/**
 * This class is used for parsing the level, tag and value
 * from a single GEDCOM line.
 */
public final class GedcomLine {

    private final String text;
    private final int lineNumber;
    private final int level;
    private final String tag;
    private final String value;
    private final RecordType type;

    /**
     * Each GEDCOM line consists of 3 parts:
     * 1. Level: int; nested levels.
     * 2. Tag: String; The category of the information that follows in the line.
     * 3. Value: String; optional; The actual data. If not present just a flag is stored.
     * @param text        the text of the GEDCOM line
     * @param lineNumber  the line number in the GEDCOM file
     * throws NumberFormatException  if the level number cannot be obtained
     */
    public GedcomLine(final String text, final int lineNumber) throws NumberFormatException {

        this.text = text;
        this.lineNumber = lineNumber;

        // General format of a line:
        // level <delimiter> tag <delimiter> value

        final List<String> pieces = splitFields(text, 3);

        // Throws NumberFormatException for a non-numeric level, and IndexOutOfBoundsException for
        // a line without a tag such as "0".
        this.level = Integer.parseInt(pieces.get(0));
        this.tag = pieces.get(1);
        // The value is either null or non-empty, because splitFields never returns an empty third
        // field.
        if ( pieces.size() > 2 ) {
            this.value = pieces.get(2);
        } else {
            this.value = null;
        }

        // Only level 0 lines start a record. Their tag must exactly equal a RecordType name, or
        // Enum.valueOf throws IllegalArgumentException.
        if ( level == 0 ) {
            type = Enum.valueOf(RecordType.class, tag);
        } else {
            type = null;
        }
    }

    /**
     * Returns the number of the GEDCOM line.
     * @return the line number from the GEDCOM file
     */
    public int getLineNumber() {
        return lineNumber;
    }

    /**
     * Returns the level of the line in the GEDCOM file.
     * @return the level of the line in the file
     */
    public int getLevel() {
        return level;
    }

    /**
     * Returns the tag of the line, e.g. NAME.
     * @return the tag of the line
     */
    public String getTag() {
        return tag;
    }

    /**
     * Returns the value of the line.
     * This is null in case no value is present in the GEDCOM line.
     * @return the value of the line
     */
    public String getValue() {
        return value;
    }

    /**
     * Returns the <code>RecordType</code> if this line is the start of
     * a new record, null otherwise.
     * @return the <code>RecordType</code> if this line is the start of
     * a new record, null otherwise
     */
    public RecordType getType() {
        return type;
    }

    /**
     * Returns the XREF number in case the type of this line is
     * PERSON or FAMILY.
     * @return the XREF number of a person or family
     */
    public int getXrefNumber() {
        // Format: I<number> or F<number>

        if ( value == null ) {
            return -1;
        }

        try {
            // Drops the one-letter prefix, so "I42" gives 42; "I" alone or a non-numeric rest
            // gives -1.
            return Integer.parseInt(value.substring(1));
        } catch ( NumberFormatException e ) {
            return -1;
        }
    }

    @Override
    public String toString() {
        // Line 126 [1 RECORD value of the record]
        return Messages.getText("Text|Line", lineNumber) + " [" + text + "]";
    }

    /**
     * Splits the given line into a number of fields.
     * It is possible that the remaining part of the line
     * does not contain a new GEDCOM field, but just text.
     * This cannot be tested for, since it can also be a
     * field in the GEDCOM standard. The only way to know
     * at this level is to keep track of the order of the
     * fields and to check which the last field is.
     * @param input    GEDCOM line that must be split into a number of fields
     * @param size     max number  of fields
     * @return         the fields in a list
     */
    private static List<String> splitFields(final String input, final int size) {

        final List<String> result = new ArrayList<>(size);
        int offset = 0;

        while ( true ) {

            // Only a single space delimits fields; tabs are ordinary characters. After size - 1
            // fields the rest is taken whole, so "2 CAUSE heart failure" gives ["2", "CAUSE",
            // "heart failure"], and an extra space before the value stays part of it.
            final int index = input.indexOf(' ', offset);

            if ( index < 0 ) {
                result.add(input.substring(offset));
                break;
            }

            result.add(input.substring(offset, index));
            offset = index + 1;

            if ( result.size() == size - 1 ) {
                final String piece = input.substring(offset);
                // A trailing delimiter, as in "2 NOTE ", adds no empty field, so such a line has a
                // null value.
                if ( !piece.isEmpty() ) {
                    result.add(piece);
                }
                break;
            }
        }

        return result;
    }

}
