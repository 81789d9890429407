/*
 * Writes the pictures page, an optional slideshow page and the stories page for a list of persons,
 * each filled into a template through PageWriter. generate builds the pictures page first. That
 * step selects persons with at least one portrait whose material state is NORMAL, and when ten or
 * more are selected it also writes the slideshow from the same list. The stories page lists
 * persons with the STORY option. Each listed person gets a link to their person page one folder
 * up, plus a lifespan when one can be formed, in the order the persons are given.
 */
package nl.oblano.atm.reporting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.DateFormatKind;
import nl.oblano.atm.data.general.PersonLifespan;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.material.MaterialState;
import nl.oblano.atm.text.Texts;
import nl.oblano.util.AppException;

/**
 * Report generator for the pictures page and stories page.
 */
public final class ReportGenerator {

    private final MainWindow app;
    private final FamilyTreeFolders sitePaths;
    /**
     * Provides the render request that PageWriter needs for each output file.
     */
    private final ReportFolders reportFolders;

    /**
     * Creates a new report generator.
     *
     * @param app Application
     */
    public ReportGenerator(final MainWindow app) {
        this.app = app;
        sitePaths = app.getFileHandler().getFolders();
        reportFolders = app.getFileHandler().getReportFolders();
    }

    /**
     * Generates reports.
     *
     * @param persons List of persons to process
     * @throws AppException on exceptions
     */
    public void generate(final List<Person> persons) throws AppException {
        buildPicturesPage(persons);
        buildStoriesPage(persons);
    }

    private void buildPicturesPage(final List<Person> persons) throws AppException {

        // Build personal overview
        final StringBuilder overview = new StringBuilder();
        // Holds exactly the persons listed in the overview, in the same order, so the slideshow
        // covers the same people as the pictures page.
        final List<Person> selectedPersons = new ArrayList<>();
        for (final Person person: persons) {
            if (hasPrintablePortrait(person)) {
                selectedPersons.add(person);
                overview.append(getPersonLink(person));
                // fromPerson can return null; the parentheses are then left out and the line holds
                // only the link.
                final PersonLifespan dates = PersonLifespan.fromPerson(person, DateFormatKind.REPORT);
                if (dates != null) {
                    overview.append(" (").append(dates).append(")");
                }
                overview.append(Formatter.BR);
            }
        }

        // Build slideshow button
        String button = "";
        // The button and the slideshow page appear only with ten or more selected persons; with
        // nine, {BUTTON} becomes an empty cell and no slideshow file is written.
        if (selectedPersons.size() >= 10) {
            button =
                    "<a class=\"atm-button\" href=\"{HTML}\">{NAME}</a>"
                            .replace("{HTML}", PageTemplate.SLIDESHOW.getFileName())
                            .replace("{NAME}", Texts.format("Title|Slideshow"));
            buildSlideshowPage(selectedPersons);
        }

        // Build title with button
        final String title =
                ("<table class=\"full-width\">\n" +
                        "<tr>\n" +
                        "<td><h2>{TITLE}</h2></td><td class=\"button-right\">{BUTTON}</td>\n" +
                        "</tr>\n" +
                        "</table>")
                        .replace("{TITLE}", Texts.format("Title|Pictures"))
                        .replace("{BUTTON}", button);

        // Write page
        final Map<TemplateTag, String> tags = new HashMap<>();
        tags.put(TemplateTag.TITLE, title);
        tags.put(TemplateTag.CONTENT, overview.toString());
        PageWriter.writeTemplate(
                sitePaths.getOutputFile(OutputFile.PORTRAITS), reportFolders.renderRequest(OutputFile.PORTRAITS), tags);
    }

    /**
     * Builds one JavaScript array entry per NORMAL portrait, not per person, so a person with
     * three such portraits gives three slides with the same caption.
     */
    private void buildSlideshowPage(final List<Person> persons) throws AppException {

        final StringBuilder slides = new StringBuilder();
        for (final Person person: persons) {
            final String personName = person.getName().getFullName();
            final String name;
            final PersonLifespan dates = PersonLifespan.fromPerson(person, DateFormatKind.REPORT);
            if (dates != null) {
                // The caption is the full name followed by the lifespan in parentheses, or the
                // bare name when fromPerson returns null.
                name = personName + " (" + dates + ")";
            } else {
                name = personName;
            }
            final List<Portrait> portraits = person.getPortraits();
            for (final Portrait portrait: portraits) {
                if (sitePaths.getMaterialState(portrait.getMaterial())
                        == MaterialState.NORMAL) {
                    slides.append(
                            "{src: \"../{IMAGE}\", link: \"../{HTML}\", text: \"{NAME}\"},\n"
                                    .replace("{IMAGE}", portrait.getMaterial().getPath())
                                    .replace("{HTML}", ReportType.PERSON_PAGE.getPath(person))
                                    .replace("{NAME}", name.replace("\\", "\\\\").replace("\"", "\\\"")));
                }
            }
        }

        // Each entry ends with ",\n", so the array has a trailing comma, which JavaScript array
        // literals allow.
        final String data = "const data = [\n{DATA}]".replace("{DATA}", slides.toString());

        // The buttons call methods on a mySlideShow object in the page; Start moves one slide
        // forward before playing. The timeout options are milliseconds, with 3 seconds
        // preselected.
        final String slideshow =
                ("<form id=\"ss_form\" name=\"ss_form\" method=\"GET\">\n\n" +
                        "<div>\n" +
                        "   <a class=\"atm-button\" href=\"javascript:mySlideShow.next();mySlideShow.play()\">{BUTTON_START}</a>\n" +
                        "   <a class=\"atm-button\" href=\"javascript:mySlideShow.pause()\">{BUTTON_PAUSE}</a>\n" +
                        "   <a class=\"atm-button\" href=\"javascript:mySlideShow.previous()\">{BUTTON_PREVIOUS}</a>\n" +
                        "   <a class=\"atm-button\" href=\"javascript:mySlideShow.next()\">{BUTTON_NEXT}</a>\n" +
                        "</div>\n\n" +
                        "<br>\n" +
                        "<br>\n\n" +
                        "<table>\n" +
                        "<tr>\n" +
                        "<td>{DISPLAY_TIME}</td>\n" +
                        "<td>\n" +
                        "<select id=\"ss_timeout\" name=\"ss_timeout\" onChange=\"mySlideShow.timeout=this.value\">\n" +
                        "   <option value=\"1000\">1</option>\n" +
                        "   <option value=\"2000\">2</option>\n" +
                        "   <option value=\"3000\" selected>3</option>\n" +
                        "   <option value=\"4000\">4</option>\n" +
                        "   <option value=\"5000\">5</option>\n" +
                        "   <option value=\"6000\">6</option>\n" +
                        "   <option value=\"7000\">7</option>\n" +
                        "   <option value=\"8000\">8</option>\n" +
                        "   <option value=\"9000\">9</option>\n" +
                        "   <option value=\"10000\">10</option>\n" +
                        "</select>\n" +
                        "</td>\n" +
                        "</tr>\n\n" +
                        "<tr class=\"large-screen\">\n" +
                        "<td>{STARTING_POINT}</td>\n" +
                        "<td>\n" +
                        "<!-- The following select list will be modified with the slide titles -->\n" +
                        "<select id=\"ss_select\" name=\"ss_select\" onchange=\"mySlideShow.goto_slide(this.selectedIndex)\">\n" +
                        "</select>\n" +
                        "</td>\n" +
                        "</tr>\n" +
                        "</table>\n\n" +
                        "<br>\n" +
                        "<br>\n" +
                        "<br>\n" +
                        "<br>\n\n" +
                        "</form>")
                        .replace("{BUTTON_START}", Texts.format("Button|Start"))
                        .replace("{BUTTON_PAUSE}", Texts.format("Button|Pause"))
                        .replace("{BUTTON_PREVIOUS}", Texts.format("Button|Previous"))
                        .replace("{BUTTON_NEXT}", Texts.format("Button|Next"))
                        .replace("{DISPLAY_TIME}", Texts.format("Text|DisplayTime"))
                        .replace("{STARTING_POINT}", Texts.format("Text|StartingPoint"));

        final Map<TemplateTag, String> tags = new HashMap<>();
        tags.put(TemplateTag.TITLE, Texts.format("Title|Slideshow"));
        tags.put(TemplateTag.SLIDES, data);
        tags.put(TemplateTag.FORM, slideshow);
        PageWriter.writeTemplate(
                sitePaths.getOutputFile(OutputFile.SLIDESHOW), reportFolders.renderRequest(OutputFile.SLIDESHOW), tags);
    }

    /**
     * Uses the same line format as the pictures page but has no threshold; the page is written
     * even when no person has the STORY option.
     */
    private void buildStoriesPage(final List<Person> persons) throws AppException {

        // Build personal overview
        final StringBuilder overview = new StringBuilder();
        for (final Person person: persons) {
            if (person.isOptionEnabled(Person.Option.STORY)) {
                overview.append(getPersonLink(person));
                final PersonLifespan dates = PersonLifespan.fromPerson(person, DateFormatKind.REPORT);
                if (dates != null) {
                    overview.append(" (").append(dates).append(")");
                }
                overview.append(Formatter.BR);
            }
        }

        final Map<TemplateTag, String> tags = new HashMap<>();
        tags.put(TemplateTag.TITLE, Texts.format("Title|Stories"));
        tags.put(TemplateTag.CONTENT, overview.toString());
        PageWriter.writeTemplate(
                sitePaths.getOutputFile(OutputFile.STORIES), reportFolders.renderRequest(OutputFile.STORIES), tags);
    }

    /**
     * Returns true at the first portrait whose material state is NORMAL; a person with no
     * portraits gives false.
     */
    private boolean hasPrintablePortrait(final Person person) {
        List<Portrait> portraits = person.getPortraits();
        for (Portrait portrait: portraits) {
            if (sitePaths.getMaterialState(portrait.getMaterial())
                == MaterialState.NORMAL) {
                return true;
            }
        }
        return false;
    }

    /**
     * A plain link with no tooltip and no privacy check: every person passed in is linked by full
     * name. The "../" prefix makes the path from the report page lead to the person page.
     */
    private static String getPersonLink(final Person person) {
        return "<a href=\"../{HTML}\">{NAME}</a>"
                .replace("{HTML}", ReportType.PERSON_PAGE.getPath(person))
                .replace("{NAME}", person.getName().getFullName());
    }

}
