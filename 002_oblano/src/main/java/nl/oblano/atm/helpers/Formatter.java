package nl.oblano.atm.helpers;

import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Place;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.DataOrder;
import nl.oblano.atm.data.general.DateFormat;
import nl.oblano.atm.data.general.DateSigns;
import nl.oblano.atm.filter.DateParser;
import nl.oblano.atm.reporting.TextBalloonPosition;
import nl.oblano.atm.text.Texts;
import nl.oblano.io.UrlUtils;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * This class formats person related data to various representation formats.
 */
public final class Formatter {

    /**
     * All tag constants below end with the platform line separator, so the generated HTML puts
     * each such tag on its own line.
     */
    public static final String NEWLINE = System.lineSeparator();
    public static final String DIV_END = "</div>" + NEWLINE;

    public static final String TABLE_START = "<table>" + NEWLINE;
    public static final String TABLE_END = "</table>" + NEWLINE;
    public static final String TBODY_START = "<tbody>" + NEWLINE;
    public static final String TBODY_END = "</tbody>" + NEWLINE;

    public static final String TR_START = "<tr>" + NEWLINE;
    public static final String TR_END = "</tr>" + NEWLINE;
    public static final String TD_END = "</td>" + NEWLINE;

    public static final String UL_START = "<ul>" + NEWLINE;
    public static final String UL_END = "</ul>" + NEWLINE;

    public static final String OL_START = "<ol>" + NEWLINE;
    public static final String OL_END = "</ol>" + NEWLINE;
    public static final String LI_END = "</li>" + NEWLINE;

    public static final String BR = "<br>" + NEWLINE;

    //--- Formatting ------------------------------------------------|

    /**
     * Returns the event marker for the specified event.
     *
     * @param event the event
     * @return the event marker for the specified event
     */
    public static String eventMarker(final LifeEvent event) {
        // Death and burial markers are HTML character references, so the result must go into HTML,
        // not plain text.
        final String result;
        if ( event instanceof Birth ) {
            result = "*";
        }
        else if ( event instanceof Baptism ) {
            result = "~";
        }
        else if ( event instanceof Death ) {
            result = "&dagger;";
        }
        else if ( event instanceof Burial ) {
            final Burial burial = (Burial)event;
            // getType() must not be null here. Any type other than BURIAL gets the second marker.
            if ( burial.getType().equals(Burial.Type.BURIAL) ) {
                result = "[]";
            }
            else {
                result = "&#x26b1";
            }
        }
        else {
            // Other event types get an empty marker, never null, so callers can concatenate the
            // result directly.
            result = "";
        }
        return result;
    }

    /**
     * Returns the specified string as bold string.
     *
     * @param string the string to encapsulate between bold tags
     * @return the specified string as bold string
     */
    public static String bold(final String string) {
        // The string is not escaped; callers pass text that is already HTML-safe.
        return "<b>" + string + "</b>";
    }

    /**
     * Returns the specified string as div tag.
     *
     * @param tag the config of the <tt>div</tt> tag
     * @return the specified string as div tag
     */
    public static String div(final String tag) {
        // The tag is inserted unescaped into a double-quoted attribute, so it must not contain a
        // double quote.
        return "<div class=\"{DATA}\">".replace("{DATA}", tag);
    }

    /**
     * Returns the specified string as td tag.
     *
     * @param tag the config of the <tt>td</tt> tag
     * @return the specified string as td tag
     */
    public static String td(final String tag) {
        return "<td class=\"{DATA}\">".replace("{DATA}", tag);
    }

    /**
     * Returns an HTML piece of code for the start of an ordered list.
     *
     * @param start the number the list starts with
     * @return an HTML piece of code for the start of an ordered list
     */
    public static String orderedListOpen(final int start) {
        // A list starting at 1 needs no start attribute, so the plain tag constant is reused.
        if ( start == 1 ) {
            return OL_START;
        }
        return "<ol start=\"{START}\">".replace("{START}", String.valueOf(start)) + NEWLINE;
    }

    /**
     * Returns the given text as html text.
     *
     * @param text the original text
     * @return the given text as html text
     */
    public static String html(final String text) {
        // The text is not escaped; it may carry markup of its own.
        return "<html><div style=\"padding: 4px\">" + text + "</div></html>";
    }

    /**
     * Returns a source link for the specified source.
     *
     * @param source  the source
     * @param relPath the path to the scan file relative to the start file
     * @return the source link
     */
    public static String sourceLink(final Source source, final String relPath) {
        final String link;
        // Text sources return early with a popover. Escaping of the content happens in
        // popoverLink.
        if ( source.getType() == Source.DataType.TEXT ) {
            return popoverLink(Texts.format("Text|Show|Source"), source.getContent(),
                TextBalloonPosition.getActivePosition());
        }
        else if ( source.getType() == Source.DataType.URL ) {
            // Script addresses get no link. Spaces are encoded and the URL is escaped for the attribute.
            if ( isScriptUrl(source.getContent()) ) {
                return null;
            }
            final String url = escapeHtml(UrlUtils.encodeSpaces(source.getContent()).replace("&", "&amp;"));
            link = "<a class=\"source-button\" href=\"{DATA}\">{NAME}</a>".
                replace("{NAME}", Texts.format("Text|Show|Link")).
                replace("{DATA}", url);
        }
        else {
            // Callers must handle null: no link is produced without source material.
            if ( source.getSourceMaterial().getFiles().isEmpty() ) {
                return null;
            }
            String path = null;
            // Image material is linked through the caller's relPath. If there is no relPath, the
            // method returns null instead of a link.
            if ( source.getSourceMaterial().isImageFile() ) {
                if ( relPath != null ) {
                    path = "../" + relPath;
                }
            }
            else {
                // File material links to its first file, held directly or in a source record, with
                // spaces encoded. The relPath branch above is used without that encoding.
                path = "../" + UrlUtils.encodeSpaces(source.getSourceMaterial().getFirstFile().getPath());
            }
            if ( path == null ) {
                return null;
            }
            link = "<a class=\"source-button\" href=\"{DATA}\">{NAME}</a>".
                replace("{NAME}", Texts.format("Text|Show|Scan")).
                replace("{DATA}", path);
        }
        return link;
    }

    /**
     * Returns the name of the specified person formatted as required.
     *
     * @param person    the person
     * @param firstName if <tt>true</tt>, use the full form of the name;
     *                  otherwise use the short form
     * @return the name of the specified person formatted as required
     */
    public static String formatPersonName(final Person person, final boolean firstName) {
        if ( firstName ) {
            // Names go into HTML, so they are escaped here.
            return escapeHtml(person.getName().getFullName());
        }
        else {
            return escapeHtml(person.getName().getShortName());
        }
    }

    /**
     * Returns a short format of date and place fields.
     *
     * @param ev        the event
     * @param dateSigns the date signs to use to format the date
     * @return a short format of date and place fields
     */
    public static String formatEventShort(final LifeEvent ev, final DateSigns dateSigns) {
        String date = "";
        String place = "";
        if ( ev.hasDate() ) {
            date = DateParser.formatDate(ev.getDate(), dateSigns);
        }
        if ( ev.hasPlace() ) {
            place = escapeHtml(ev.getPlace());
        }
        // Trimming drops the separating space when one part is missing. Only a date gives "date",
        // and neither part gives "".
        return (date + " " + place).trim();
    }

    /**
     * Returns a full format of date and place fields.
     *
     * @param ev          the event
     * @param dateSigns   the date signs to use to format the date
     * @param showMapLink if <tt>true</tt>, show a map link for the location
     * @return a full format of date and place fields
     */
    public static String formatEventFull(
        final LifeEvent ev, final DateSigns dateSigns, final boolean showMapLink) {
        String date = "";
        String place = "";
        if ( ev.hasDate() ) {
            // The full form uses the report date format and the active locale, unlike
            // formatEventShort.
            date = DateParser.formatDate(
                ev.getDate(), dateSigns, DateFormat.getReportFormat(), Texts.getLocale());
        }
        if ( ev.hasPlace() ) {
            place = escapeHtml(ev.getPlace());
            if ( showMapLink ) {
                // The map query is built from the original place text.
                place += " " + mapLink(ev.getPlace());
            }
        }
        // The active data order decides which part comes first. Trimming again covers a missing
        // part.
        if ( DataOrder.getActiveOrder() == DataOrder.DATE_PLACE ) {
            return (date + " " + place).trim();
        }
        else {
            return (place + " " + date).trim();
        }
    }

    /**
     * Returns a quality string tag for the specified quality. If the quality is certain, this
     * function returns an empty string.
     *
     * @param quality the quality
     * @return a quality string tag for the specified quality.
     */
    public static String qualityTag(final Quality quality) {
        // A null quality is treated like a certain one and yields no tag.
        if ( quality == null || quality == Quality.CERTAIN ) {
            return "";
        }
        return "[" + Texts.enumText(quality) + "]";
    }

    /**
     * Returns the html link string for the specified query in Google Maps.
     *
     * @param query the query to handle by Google Maps
     * @return the html link string for the specified query in Google Maps
     */
    public static String mapLink(final String query) {
        // The query is URL-encoded by googleMapsUrl.
        return "<a href=\"{QUERY}\" target=\"_blank\"><img  class=\"no-print\" src=\"../Style/Images/Pin.png\" alt=\"Google\"></a>".
            replace("{QUERY}", googleMapsUrl(query));
    }

    /**
     * Returns a map link to the location with the given place.
     *
     * @param place the place
     * @return a map link to the location with the given place
     */
    public static String locationMapLink(final Place place) {
        // Without a region there is no link and the method returns null. The country is optional,
        // e.g. region "Utrecht" and country "Nederland" give the query "Utrecht Nederland".
        if ( place.getRegion() != null ) {
            String query = place.getRegion();
            if ( place.getCountry() != null ) {
                query += " " + place.getCountry();
            }
            return mapLink(query);
        }
        return null;
    }

    /**
     * Returns the search url for the specified address.
     *
     * @param address the address
     * @return the search url for the specified address
     */
    public static String googleMapsUrl(final String address) {
        // The address is URL-encoded as a query parameter value.
        return "https://www.google.com/maps/search/?api=1&query=" + URLEncoder.encode(address, StandardCharsets.UTF_8);
    }

    /**
     * Joins all lines in the given portrait to a string. The lines are separated by the specified
     * separator.
     *
     * @param portrait  the portrait
     * @param separator the separator to use
     * @return the joined lines
     */
    public static String joinTitleLines(final Portrait portrait, final String separator) {
        String result = "";
        for ( final String line : portrait.getTitleLines() ) {
            // The separator is added only once the result is non-empty. An empty list gives "",
            // and leading empty lines add no separator.
            if ( result.length() > 0 ) {
                result += separator;
            }
            result += line;
        }
        return result;
    }

    /**
     * Returns the birth/death notes of the specified person.
     *
     * @param person   the person
     * @param category the category (birth or death)
     * @return the birth/death notes of the specified person
     */
    public static String eventNote(final Person person, final NoteCategory category) {
        final Note note = person.getNote(category);
        // Returns null when there is no note or the note has no lines.
        if ( note != null && !note.getLines().isEmpty() ) {
            // The header is followed by "<br>" plus BR, which leaves an empty line before the note
            // text. Other categories get no header.
            String header = switch ( category ) {
                case BIRTH -> "<span class=\"note-header\">{DATA}</span>".
                    replace("{DATA}", Texts.format("Label|Note|Birth")) + "<br>" + BR;
                case DEATH -> "<span class=\"note-header\">{DATA}</span>".
                    replace("{DATA}", Texts.format("Label|Note|Death")) + "<br>" + BR;
                default -> "";
            };
            header += noteText(note);
            return header;
        }
        else {
            return null;
        }
    }

    /**
     * Returns the note for the specified family.
     *
     * @param person the person
     * @param family the family
     * @return the note for the specified family
     */
    public static String familyNote(final Person person, final Family family) {
        final Note note = family.getNote();
        if ( note != null && !note.getLines().isEmpty() ) {
            final Person partner = family.getPartnerOf(person);
            String header = "<span class=\"note-header\">{DATA}</span>".
                replace("{DATA}", Texts.format("Label|Note|Relationship", partner)) + "<br>" + BR;
            header += noteText(note);
            return header;
        }
        else {
            return null;
        }
    }

    /**
     * Returns the specified note as note text.
     *
     * @param note the note
     * @return the specified note as note text
     */
    public static String noteText(final Note note) {
        String result = "";
        for ( final String line : note.getLines() ) {
            // Lines are joined with BR, and each line is escaped on its own.
            if ( result.length() > 0 ) {
                result += BR;
            }
            result += escapeHtml(line);
        }
        return result;
    }

    /**
     * Escapes the following characters in the specified string: <, > and ".
     *
     * @param text a string
     * @return the string with escaped characters
     */
    public static String escapeHtml(final String text) {
        // Ampersands are not replaced, so entity text already in the input stays an entity.
        return text.replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Escapes quotes characters in the specified string.
     *
     * @param text a string
     * @return the string with escaped quotes
     */
    public static String escapeQuotes(final String text) {
        return text.replace("\"", "\\\"");
    }

    /**
     * Returns an HTML string for the male or female image (if applicable) for the specified sex.
     *
     * @param prefix a prefix to use for the image
     * @param sex    the sex
     * @return an HTML string for the male or female image (if applicable) for the specified sex
     */
    public static String sexIcon(final String prefix, final Sex sex) {
        // A null sex throws here. Only MALE and FEMALE produce an image; any other value gives "".
        return switch ( sex ) {
            case MALE -> "<img class=\"{NAME}\" src=\"../Style/Images/Male.png\" alt=\"{MALE}\">".
                replace("{NAME}", prefix).
                replace("{MALE}", Texts.format("Text|Male"));
            case FEMALE -> "<img class=\"{NAME}\" src=\"../Style/Images/Female.png\" alt=\"{FEMALE}\">".
                replace("{NAME}", prefix).
                replace("{FEMALE}", Texts.format("Text|Female"));
            default -> "";
        };
    }

    /**
     * Returns a link for a popover for the specified tag, content and position.
     *
     * @param tag      the tag
     * @param content  the content of the popover
     * @param position the position of the popover
     * @return a link for a popover for the specified tag, content and position
     */
    private static String popoverLink(final String tag, final String content,
                                      final TextBalloonPosition position) {
        // The content goes into a double-quoted attribute and must be escaped. With data-bs-html
        // set, Bootstrap renders the attribute value as HTML. The placement value is the
        // lowercased enum name.
        return ("<a class=\"source-button\" href=\"#0\" data-bs-html=\"true\" " +
            "data-bs-toggle=\"popover\" " +
            "data-bs-placement=\"{POSITION}\" " +
            "data-bs-content=\"{DATA}\">" +
            "{NAME}" +
            "</a>").
            replace("{NAME}", tag).
            replace("{POSITION}", position.name().toLowerCase()).
            replace("{DATA}", Formatter.escapeHtml(content));
    }

    /**
     * Returns whether the specified URL uses a script-capable scheme.
     *
     * @param url the URL
     * @return <tt>true</tt> if the URL uses a script-capable scheme
     */
    private static boolean isScriptUrl(final String url) {
        final String compact = url.replaceAll("[\\x00-\\x20]", "").toLowerCase(Locale.ROOT);
        return compact.startsWith("javascript:") || compact.startsWith("vbscript:") || compact.startsWith("data:");
    }

}
