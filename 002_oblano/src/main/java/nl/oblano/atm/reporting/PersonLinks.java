package nl.oblano.atm.reporting;

import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.DateSigns;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.atm.text.Texts;

/**
 * Person links provider.
 */
public final class PersonLinks {

    private final MainWindow app;

    /**
     * Creates a new person links provider.
     *
     * @param app Application
     */
    public PersonLinks(final MainWindow app) {
        this.app = app;
    }

    /**
     * Gets a HTML link to the given person.
     *
     * @param person Person to make link to
     * @return String Person link in HTML
     */
    public String getPersonLink(final Person person) {
        // A null person gives an empty string. A person who is not visible gets the private-person
        // text and no link, so the name never shows.
        if (person == null) {
            return "";
        } else if (isVisible(person)) {
            // The href is only the file name, so it resolves only from a page in the same folder
            // as the person pages.
            final String html = ReportType.PERSON_PAGE.getFileName(person);
            final String name = Formatter.formatPersonName(person, false);
            final String tooltip = getTooltipText(person);
            return "<a class=\"atm-tooltip\" href=\"{HTML}\">{NAME}<span class=\"tooltip-text tip-long\">{TOOL_TIP}</span></a>"
                    .replace("{HTML}", html)
                    .replace("{NAME}", name)
                    .replace("{TOOL_TIP}", tooltip);
        } else {
            return Texts.format("Text|PrivatePerson");
        }
    }

    /**
     * Gets the tooltip text for the given person.
     * The text is formatted in HTML.
     *
     * @param person Person to make tooltip text of
     * @return String tooltip text in HTML
     */
    public String getTooltipText(final Person person) {
        // The tooltip is built as: name and sex icon, then at most one start line and one end
        // line, then one line per partner family, joined by "<br>".
        String text = Formatter.formatPersonName(person, true)
                + " "
                + Formatter.sexIcon("tooltip-icon", person.getSex());
        LifeEvent event = person.getStartEvent();
        // A Death or Burial start event is not used. The tooltip falls back to birth, then
        // baptism, and only when that event has a date or description.
        if (event instanceof Death || event instanceof Burial) {
            event = null;
        }
        if (event == null) {
            if (person.getBirth() != null && person.getBirth().hasDateOrDescription()) {
                event = person.getBirth();
            } else if (person.getBaptism() != null && person.getBaptism().hasDateOrDescription()) {
                event = person.getBaptism();
            }
        }
        if (event != null) {
            String value = Formatter.formatEventFull(event, DateSigns.HTML_SIGN, false);
            // A stillborn Birth adds the stillborn text. It stands alone when the event
            // formats to nothing, otherwise it goes in parentheses.
            if (event instanceof Birth birth && birth.isStillborn()) {
                String stillborn = Texts.formatForSex(person.getSex(), "Text|Stillborn");
                if (value.isEmpty()) {
                    value = stillborn;
                } else {
                    value += " (" + stillborn + ")";
                }
            }
            // An event that formats to an empty value adds no line.
            if (!value.isEmpty()) {
                text += "<br>" + Formatter.eventMarker(event) + " " + value;
            }
        }
        // The end event is used as it is, without the Death/Burial filter. Death, then
        // burial, only fill in when there is no end event.
        event = person.getEndEvent();
        if (event == null) {
            if (person.getDeath() != null && person.getDeath().hasDateOrDescription()) {
                event = person.getDeath();
            } else if (person.getBurial() != null && person.getBurial().hasDateOrDescription()) {
                event = person.getBurial();
            }
        }
        if (event != null) {
            String value = Formatter.formatEventFull(event, DateSigns.HTML_SIGN, false);
            if (!value.isEmpty()) {
                text += "<br>" + Formatter.eventMarker(event) + " " + value;
            }
        }
        final List<Family> families = person.getPartnerFamilies();
        for (Family family: families) {
            final Person partner = family.getPartnerOf(person);
            // "?" marks a family without a known partner. A private partner shows the
            // private-person text without the family event, but the child count is still added.
            String partnerName = "?";
            if (partner != null) {
                if (isVisible(partner)) {
                    partnerName = Formatter.formatPersonName(partner, true);
                    if (family.getStartEvent() != null) {
                        partnerName += ", " + Formatter.formatEventFull(family.getStartEvent(), DateSigns.HTML_SIGN, false);
                    }
                } else {
                    partnerName = Texts.format("Text|PrivatePerson");
                }
            }
            if (family.hasChildren()) {
                if (family.getChildren().size() == 1) {
                    partnerName += ", " + Texts.format("Text|OneChild");
                } else {
                    partnerName += ", " + Texts.format("Text|NumberOfChildren", family.getChildren().size());
                }
            }
            // &#8734; is the infinity sign that begins each partner line.
            text += "<br>&#8734; " + partnerName;
        }
        return text;
    }

    /**
     * Gets whether the given person is visible or not.
     *
     * @param person Person to check
     * @return <code>true</code> if the person is visible, otherwise <code>false</code>
     */
    private boolean isVisible(final Person person) {
        // When the setting is on, every person is visible. Otherwise only public persons are.
        return app.getSettings().getBoolean("Report.General.Show.PrivatePeople") || person.isPublic();
    }

}
