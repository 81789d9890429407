package nl.oblano.atm.kinship;

import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.NameParts;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteType;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.DataOrder;
import nl.oblano.atm.data.general.DateFormat;
import nl.oblano.atm.data.general.OutputFormat;
import nl.oblano.atm.data.general.TextBalloonPosition;
import nl.oblano.atm.text.TextManager;
import nl.oblano.zip.Uris;

/**
 * This class holds a variety of tag macro's for HTML files.
 */
public final class HtmlTags {

    public static final String NL = System.lineSeparator();
    public static final String DIV_CLOSE = "</div>" + NL;
    public static final String TABLE_OPEN = "<table>" + NL;
    public static final String TABLE_CLOSE = "</table>" + NL;
    public static final String TBODY_OPEN = "<tbody>" + NL;
    public static final String TBODY_CLOSE = "</tbody>" + NL;
    public static final String TR_OPEN = "<tr>" + NL;
    public static final String TR_CLOSE = "</tr>" + NL;
    public static final String TD_CLOSE = "</td>" + NL;
    public static final String UL_OPEN = "<ul>" + NL;
    public static final String UL_CLOSE = "</ul>" + NL;
    public static final String OL_OPEN = "<ol>" + NL;
    public static final String OL_CLOSE = "</ol>" + NL;
    public static final String LI_CLOSE = "</li>" + NL;
    public static final String BR = "<br>" + NL;

    /** Returns the symbol code of an event type.
     * @param lifeEvent the lifeEvent
     * @return the code */
    public static String getEventMarker(final LifeEvent lifeEvent) {
        if(lifeEvent instanceof Birth) {
            return "*";
        } else if(lifeEvent instanceof Baptism) {
            return "~";
        } else if(lifeEvent instanceof Death) {
            return "&dagger;";
        } else if(lifeEvent instanceof Burial burial) {
            if(burial.getType().equals(Burial.Type.BURIAL)) {
                return "[]";
            } else {
                return "&#x26b1";
            }
        } else {
            return "";
        }
    }

    /** Emboldens some text.
     * @param text the text
     * @return the emboldened text */
    public static String bold(final String text) {
        return "<b>" + text + "</b>";
    }

    /**
     * Returns the opening div tag with a given CSS class.
     * @param cssClass the CSS class to use in the tag
     * @return the tag
     */
    public static String divOpen(final String cssClass) {
        return "<div class=\"{DATA}\">".replace("{DATA}", cssClass);
    }

    /**
     * Returns the opening td tag with a given CSS class.
     * @param cssClass the CSS class to use in the tag
     * @return the tag
     */
    public static String tdOpen(final String cssClass) {
        return "<td class=\"{DATA}\">".replace("{DATA}", cssClass);
    }

    public static String olStart(final int start) {
        if(start == 1) {
            return OL_OPEN;
        } else {
            String s = "<ol start=\"{START}\">";
            s = s.replace("{START}", String.valueOf(start));
            s += NL;
            return s;
        }
    }

    /**
     * Creates an HTML link for a source.
     * @param source the source
     * @param scan indicates that the scan must be opened
     * @return the HTML link
     * @throws NullPointerException if 'source' is null
     */
    public static String sourceLink(final Source source, final boolean scan) {
        if(source.getType() == Source.SourceType.TEXT) {
            return popoverLink(
                    TextManager.format("Text|Source"), source.getContent(),
                    TextBalloonPosition.getActivePosition());
        } else if(source.getType() == Source.SourceType.URL) {
            String s = "<a class=\"button-lookalike\" href=\"{DATA}\" target=\"_blank\">{NAME}</a>";
            s = s.replace("{NAME}", TextManager.format("Text|Link"));
            s = s.replace("{DATA}", Uris.encode(source.getContent()));
            return s;
        } else if(scan && !source.getSourceMaterial().isEmpty()) {
            String s = "<a class=\"button-lookalike\" href=\"{DATA}\" target=\"_blank\">{NAME}</a>";
            s = s.replace("{NAME}", TextManager.format("Text|Scan"));
            s = s.replace("{DATA}", "../" + source.getContent());
            return s;
        } else {
            return null;
        }
    }

    /**
     * Returns the name of a person.
     * @param person the person
     * @param nickname indicates that the nickname, if any, must be used
     * @return the name
     * @throws NullPointerException if 'person' is null
     */
    public static String personName(final Person person, final boolean nickname) {
        if(nickname) {
            return escapeHtml(person.getName().getNameWithNickname());
        } else {
            return escapeHtml(person.getName().getFullName());
        }
    }

    /**
     * Returns a summary of an event.
     * @param event the event
     * @param format the date format
     * @return the summary
     */
    public static String eventSummary(final LifeEvent event, final OutputFormat format) {
        String date = "";
        String place = "";
        if(event.hasDate()) {
            date = DateFormatter.format(event.getDate(), format);
        }
        if(event.hasPlace()) {
            place = escapeHtml(event.getPlace());
        }
        return (date + " " + place).trim();
    }

    /**
     * Returns the details of an event.
     * @param event the event
     * @param format the date format
     * @param withPin flag to indicate if the location has a pin that links a maps site
     * @return the details
     */
    public static String eventDetail(
            final LifeEvent event, final OutputFormat format, final boolean withPin) {
        String date = "";
        String place = "";
        if(event.hasDate()) {
            date = DateFormatter.formatForReport(event.getDate(), format, DateFormat.getReportFormat(),
                                     TextManager.getLocale());

        }
        if(event.hasPlace()) {
            place = escapeHtml(event.getPlace());
            if(withPin) {
                place = place + " " + mapsPin(place);
            }
        }
        if(DataOrder.getActiveOrder() == DataOrder.DATE_PLACE) {
            return (date + " " + place).trim();
        } else {
            return (place + " " + date).trim();
        }
    }

    /**
     * Creates an HTML link to an interactive maps site.
     * @param location some location information
     * @return the link
     */
    public static String mapsPin(final String location) {
        String mapsPin = "<a href=\"{QUERY}\" target=\"_blank\">"
                + "<img src=\"../Style/Images/Pin.png\"></a>";
        return mapsPin.replace("{QUERY}", Uris.encode(mapsUrl(location)));
    }

    /**
     * Creates an HTML link to an interactive maps site.
     * @param nameParts contains the name parts that must be used for the location information
     * @return the link or null if no name parts are available
     */
    public static String placePin(final NameParts nameParts) {
        if(nameParts.getSurname() != null) {
            String place = nameParts.getSurname();
            if(nameParts.getNickname() != null) {
                place += " " + nameParts.getNickname();
            }
            return mapsPin(place);
        } else {
            return null;
        }
    }

    /**
     * Creates an URL to an interactive maps site.
     * @param location some location information
     * @return the url
     */
    public static String mapsUrl(final String location) {
        return "https://www.google.com/maps/search/?api=1&query=" + escapeHtml(location);
    }

    public static String portraitTitle(final Portrait portrait, final String br) {
        String s = "";
        for(final String line: portrait.getTitleLines()) {
            if(s.length() > 0) {
                s += br;
            }
            s += line;
        }
        return s;
    }

    /**
     * Returns the lines of a note in HTML format.
     * @param person the person
     * @param noteType the note type
     * @param tab the text to insert at the start of each line
     * @return the note paragraphs
     */
    public static String personNote(final Person person, final NoteType noteType,
                                              final String tab) {
        final Note note = person.getNote(noteType);
        if(note != null && !note.getParagraphs().isEmpty()) {
            String s = "";
            switch(noteType) {
                case BIRTH:
                    s += "<span class=\"note-header\">{DATA}</span>";
                    s = s.replace("{DATA}", TextManager.format("Label|Note|Birth"));
                    s += "<br>" + BR;
                    break;
                case DEATH:
                    s += "<span class=\"note-header\">{DATA}</span>";
                    s = s.replace("{DATA}", TextManager.format("Label|Note|Death"));
                    s += "<br>" + BR;
                    break;
            }
            s = tab + s;
            return s + noteParagraphs(note, tab);
        }
        return null;
    }

    /**
     * Returns the lines of a relationship note in HTML format.
     * @param person the person
     * @param family the family
     * @param tab the text to insert at the start of each line
     * @return the note paragraphs
     */
    public static String familyNote(
            final Person person, final Family family, final String tab) {
        final Note note = family.getNote();
        if(note != null && !note.getParagraphs().isEmpty()) {
            final Person partner = family.getPartnerOf(person);
            String s = "<span class=\"note-header\">{DATA}</span>";
            s = s.replace("{DATA}", TextManager.format("Label|Note|Relationship", partner));
            s += "<br>" + BR;
            s = tab + s;
            return s + noteParagraphs(note, tab);
        }
        return null;
    }

    /**
     * Returns the lines of a note in HTML format.
     * @param note the object
     * @param indent the text to insert at the start of each line
     * @return the note paragraphs
     */
    public static String noteParagraphs(final Note note, final String indent) {
        String s = "";
        for(final String p: note.getParagraphs()) {
            if(s.length() > 0) {
                s += BR;
            }
            s += indent + p;
        }
        return s;
    }

    /**
     * Escapes characters.
     * @param text the input text
     * @return the escaped text
     */
    public static String escapeHtml(final String text) {
        // Double quotes become single quotes and angle brackets become spaces.
        return text.replace("\"", "'").replace("<", " ").replace(">", " ");
    }

    /** Returns a button-like link that opens a popover. */
    private static String popoverLink(
            final String linkText, final String linkData, final TextBalloonPosition position) {
        String link = "<a class=\"button-lookalike\" href=\"#0\" data-bs-html=\"true\" "
                + "data-bs-toggle=\"popover\" data-bs-placement=\"{POSITION}\" "
                + "data-bs-content=\"{DATA}\">{NAME}</a>";
        link = link.replace("{NAME}", linkText);
        link = link.replace("{POSITION}", position.name().toLowerCase());
        link = link.replace("{DATA}", encodeAttribute(linkData));
        return link;
    }

    /** Encodes text for use inside a double-quoted attribute value. */
    private static String encodeAttribute(final String text) {
        if(text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("\"", "&quot;")
                .replace("<", "&lt;").replace(">", "&gt;");
    }

}
