/*
 * Parses one line of a GEDCOM file into its level, optional cross-reference, tag or record value,
 * trailing payload and a numeric id taken from the cross-reference. The constructor splits the
 * text into at most three space-separated tokens. It reads level 0 lines as record headers and
 * deeper lines as tag lines, then derives the id. The static version and id cache are shared by
 * every instance, so setVersion should be called before the lines of a file are built.
 */
package nl.oblano.atm.io.gedcom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.messages.Messages;

public final class GedcomLine {

    private static GedcomSoftware version = GedcomSoftware.UNKNOWN;
    /**
     * Holds cross-references whose id could not be parsed as a number; getId reads from it for
     * those lines, and setVersion empties it.
     */
    private static final Map<String,Integer> idCache = new HashMap<>();
    private final String text;
    private final int lineNumber;
    private final int level;
    private String value;
    private GedcomRecordKind tagType;
    private String xref;
    private String tag;
    private String payload;
    /**
     * -1 means the line has no cross-reference; -10 marks one that did not parse, whose id then
     * comes from idCache.
     */
    private int id = -1;

    public GedcomLine(final String line, final int lineNumber) throws NumberFormatException {
        text = line;
        this.lineNumber = lineNumber;

        // "0 @I1@ INDI" gives ["0", "@I1@", "INDI"]; anything after the second space stays in the
        // third token.
        final List<String> list = split(line, 3);
        level = parseLevel(list.get(0));
        if (level == 0) {
            xref = GedcomConverter.unwrapXref(list.get(1).trim());
            if (xref == null) {
                value = list.get(1).trim();
            } else {
                // A record header with a cross-reference must also name its type, or the line is
                // rejected.
                if (list.size() < 3) {
                    throw new NumberFormatException(line);
                }
                value = list.get(2).trim();
            }
            tagType = GedcomRecordKind.fromTag(value);

            // A record with an identifier and an unknown type: the type may be followed by extra text
            if (tagType == GedcomRecordKind.UNKNOWN && xref != null) {
                // For example "0 @N1@ NOTE some text": when the whole third token is not a known
                // type, its first word becomes the value and the rest the payload.
                final List<String> subList = split(list.get(2), 2);
                if (subList.size() > 1) {
                    value = subList.get(0);
                    tagType = GedcomRecordKind.fromTag(value);
                    payload = subList.get(1);
                }
            }
        } else {
            tag = list.get(1);
            if (list.size() > 2) {
                xref = GedcomConverter.unwrapXref(list.get(2));
                if (xref == null) {
                    payload = list.get(2);
                }
            }
            // HazA writes source references with swapped tag and xref: @S430 SOUR
            if (version == GedcomSoftware.HAZA_21 && tag.startsWith("@S") && tag.endsWith("@")) {
                if (payload != null && payload.equals("SOUR")) {
                    xref = GedcomConverter.unwrapXref(tag);
                    tag = "SOUR";
                }
            }
        }

        try {
            if (xref != null) {
                // "123" gives 123 and "I42" gives 42 by dropping one leading character; "IND5"
                // fails to parse and falls to the catch.
                if (Character.isDigit(xref.charAt(0))) {
                    id = Integer.parseInt(xref);
                } else {
                    id = Integer.parseInt(xref.substring(1));
                }
            }
        } catch (Exception e) {
            id = -10;
            idCache.put(xref, id);
        }

    }

    public static void setVersion(final GedcomSoftware version) {
        GedcomLine.version = version;
        // Clearing the cache ties its entries to the file read under the current version.
        idCache.clear();
    }

    public static Map<String,Integer> getIdCache() {
        return idCache;
    }

    public String getText() {
        return text;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public int getLevel() {
        return level;
    }

    public String getValue() {
        return value;
    }

    public GedcomRecordKind getTagType() {
        return tagType;
    }

    public String getTag() {
        return tag;
    }

    public String getPayload() {
        return payload;
    }

    public String getXref() {
        return xref;
    }

    /**
     * For an unparsed cross-reference the result is whatever idCache holds for it at call time,
     * which becomes null once setVersion has cleared the cache.
     */
    public Integer getId() {
        if (id == -10) {
            return idCache.get(xref);
        }
        return id;
    }

    @Override
    public String toString() {
        return Messages.getText("Text|Line", lineNumber) + " [" + text + "]";
    }

    /**
     * Splits on single spaces into at most maxCount parts; two adjacent spaces yield an empty
     * part, and an empty final remainder is dropped.
     */
    private static List<String> split(final String line, final int maxCount) {
        final List<String> list = new ArrayList<>(maxCount);
        int index = 0;
        while (true) {
            final int i = line.indexOf(' ', index);
            if (i < 0) {
                list.add(line.substring(index));
                return list;
            }
            list.add(line.substring(index, i));
            index = i + 1;
            if (list.size() == maxCount - 1) {
                break;
            }
        }
        final String tail = line.substring(index);
        if (!tail.isEmpty()) {
            list.add(tail);
        }
        return list;
    }

    /**
     * Falls back to keeping only digit characters, so "x12" reads as 12; with no digits at all,
     * the second parse throws NumberFormatException.
     */
    private static int parseLevel(final String s) throws NumberFormatException {
        int level;
        try {
            level = Integer.parseInt(s);
        } catch (final NumberFormatException e) {
            String number = "";
            for (int i = 0; i < s.length(); i++) {
                final char c = s.charAt(i);
                if (Character.isDigit(c)) {
                    number += c;
                }
            }
            level = Integer.parseInt(number);
        }
        return level;
    }

}
