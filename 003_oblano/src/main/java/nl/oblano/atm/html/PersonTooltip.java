/*
 * Renders a person as an HTML link to their page, with a hover span summarising them. The summary
 * holds the name, a sex icon, the first and last life events, and a line per partner family with
 * the number of children. People count as visible when the "Report.General.Show.PrivatePeople"
 * option is on or the person is public. Hidden people are replaced by the private-person text,
 * both as the link and as a partner.
 */
package nl.oblano.atm.html;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.general.OutputFormat;
import nl.oblano.atm.kinship.HtmlTags;
import nl.oblano.atm.text.TextManager;

public final class PersonTooltip {

    private final MainWindow application;

    public PersonTooltip(final MainWindow application) {
        this.application = application;
    }

    /**
     * Null gives an empty string, and a hidden person gives plain private-person text with no
     * link. Otherwise the three placeholders in the template are filled with the page file name,
     * the short name and the details.
     */
    public String toTooltip(final Person person) {
        if (person == null) {
            return "";
        }
        else if (!isVisible(person)) {
            return TextManager.format("Text|PrivatePerson");
        }
        final String p = ReportHelper.personFileName(person);
        final String n = HtmlTags.personName(person, false);
        final String d = buildDetails(person);
        String s = "<a class=\"simple-tooltip\" href=\"{HTML}\">{NAME}<span class=\"tooltip-text\">{TOOL_TIP}</span></a>";
        s = s.replace("{HTML}", p);
        s = s.replace("{NAME}", n);
        s = s.replace("{TOOL_TIP}", d);
        return s;
    }

    /**
     * The first event is the start event unless that is a death or burial. Failing that it is a
     * birth, then a baptism, and a fallback is used only if hasDetails is true. The last event is
     * the end event, with death then burial as fallbacks under the same rule. Each shown event
     * adds a line break, its marker and its detail text.
     */
    public String buildDetails(final Person person) {
        String t = HtmlTags.personName(person, true) + " " + getSexIcon(person.getSex());
        // First event.
        LifeEvent e = person.getStartEvent();
        if (e instanceof Death || e instanceof Burial) {
            e = null;
        }
        if (e == null) {
            if ((person.getBirth() != null) && (person.getBirth().hasDetails())) {
                e = person.getBirth();
            }
            else if ((person.getBaptism() != null) && (person.getBaptism().hasDetails())) {
                e = person.getBaptism();
            }
        }
        if (e != null) {
            String event = HtmlTags.eventDetail(e, OutputFormat.HTML_SIGN, false);
            // A stillborn birth with no detail text still gets a line, using the stillborn label.
            if (event.isEmpty() && (e instanceof Birth birth) && (birth.isStillborn())) {
                event = TextManager.format("Text|Stillborn");
            }
            if (!event.isEmpty()) {
                t += "<br>" + HtmlTags.getEventMarker(e) + " " + event;
            }
        }
        // Last event.
        e = person.getEndEvent();
        if (e == null) {
            if ((person.getDeath() != null) && (person.getDeath().hasDetails())) {
                e = person.getDeath();
            }
            else if ((person.getBurial() != null) && (person.getBurial().hasDetails())) {
                e = person.getBurial();
            }
        }
        if (e != null) {
            final String event = HtmlTags.eventDetail(e, OutputFormat.HTML_SIGN, false);
            if (!event.isEmpty()) {
                t += "<br>" + HtmlTags.getEventMarker(e) + " " + event;
            }
        }
        // Partners.
        for (final Family f : person.getPartnerFamilies()) {
            final Person partner = f.getPartnerOf(person);
            String s = "?";
            if (partner != null) {
                if (isVisible(partner)) {
                    s = HtmlTags.personName(partner, true);
                    if (f.getStartEvent() != null) {
                        s += ", " + HtmlTags.eventDetail(f.getStartEvent(), OutputFormat.HTML_SIGN, false);
                    }
                }
                else {
                    s = TextManager.format("Text|PrivatePerson");
                }
            }
            if (f.hasChildren()) {
                if (f.getChildren().size() == 1) {
                    s += ", " + TextManager.format("Text|OneChild");
                }
                else {
                    s += ", " + TextManager.format("Text|NumberOfChildren", f.getChildren().size());
                }
            }
            t += "<br>&#8734; " + s;
        }
        return t;
    }

    /**
     * The option overrides the person's own flag, so with the option on everyone is visible.
     */
    private boolean isVisible(final Person person) {
        return application.getOptions().getBoolean("Report.General.Show.PrivatePeople") || person.isPublic();
    }

    /**
     * The switch throws NullPointerException for a null sex. Any value other than MALE or FEMALE
     * gives no icon. The image paths go one folder up from the page.
     */
    private static String getSexIcon(final Sex sex) {
        return switch (sex) {
            case MALE -> "<img class=\"tooltip-icon\" src=\"../Style/Images/Male.png\">";
            case FEMALE -> "<img class=\"tooltip-icon\" src=\"../Style/Images/Female.png\">";
            default -> "";
        };
    }

}
