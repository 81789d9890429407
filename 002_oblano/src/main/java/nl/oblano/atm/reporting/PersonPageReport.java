package nl.oblano.atm.reporting;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Period;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.general.Age;
import nl.oblano.atm.data.general.DateFormat;
import nl.oblano.atm.data.general.DateSigns;
import nl.oblano.atm.helpers.AgeFormatter;
import nl.oblano.atm.filter.DateParser;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.atm.filter.PersonComparators;
import nl.oblano.atm.material.MaterialState;
import nl.oblano.atm.text.Texts;
import nl.oblano.io.UrlUtils;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppException;
import nl.oblano.util.CancelListener;
import nl.oblano.util.ProgressNotifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class creates the person pages of the family tree.
 */
public final class PersonPageReport extends ProgressNotifier implements CancelListener {


    private static final Logger logger = LoggerFactory.getLogger(PersonPageReport.class);

    private static final ReportType reportType = ReportType.PERSON_PAGE;

    /**
     * These shared instances serve only as type tokens for eventLabel, so that the birth and death
     * rows get a label even when the person has no such event.
     */
    private static final Birth birthEvent = new Birth();
    private static final Death deathEvent = new Death();

    /**
     * A spacer row with two empty cells. It goes before the parents, before each family and before
     * each note.
     */
    private static final String emptyRow =
            "<tr><td class=\"dummy\"></td><td class=\"dummy\"></td></tr>" + Formatter.NEWLINE;

    private final MainWindow app;
    private final PersonLinks linkBuilder;
    private final FamilyTreeFolders fileResolver;

    private volatile boolean cancelled;


    /**
     * Creates a new person page report.
     *
     * @param app the main application window
     */
    public PersonPageReport(
            final MainWindow app) {
        this.app = app;
        this.linkBuilder = app.getFileHandler().getPersonLinks();
        this.fileResolver = app.getFileHandler().getFolders();
    }


    @Override
    public void onCancel() {
        cancelled = true;
    }


    /**
     * Creates the person page for the specified person.
     *
     * @param person the person
     *
     * @return the number of created person pages
     *
     * @throws AppException if creating the person pages fails
     */
    public int createPage(
            final Person person)
            throws AppException {
        // Progress still runs from 0 to 100 for a single person. The return value is 1, or 0 if a
        // cancel arrived before the page was written.
        return createPages(Collections.singletonList(person));
    }


    /**
     * Creates person pages for the specified persons.
     *
     * @param persons the persons
     *
     * @return the number of created person pages
     *
     * @throws AppException if creating the person pages fails
     */
    public int createPages(
            final List<Person> persons)
            throws AppException {

        // The flag is reset so that a cancel from an earlier run does not stop this one. It is
        // checked only between persons, so a page already being written is finished, and count
        // then holds the pages written before the cancel.
        this.cancelled = false;

        final ChartStyle chartStyle = this.app.getSettings().getChartStyle();
        final String formatPath = this.app.getFileHandler().getReportFolders().renderReport(reportType);
        int count = 0;

        int i = 0;
        int percentage = 0;
        // Starting at -1 makes sure the first computed percentage, which may be 0 when there are
        // more than 100 persons, is always reported.
        int oldPercentage = -1;

        fireProgress(0, 100);

        for (final Person person : persons) {

            if (cancelled) {
                break;
            }

            // create page
            writePage(person, formatPath, chartStyle);

            // update counts
            count++;

            // update progress bar
            i = i + 1;
            // Integer division keeps each step between 0 and 100. For example, page 3 of 7 gives
            // 300 / 7 = 42. An empty list never enters the loop, so the division cannot hit zero.
            // The product i * 100 stays within int range only up to about 21 million persons.
            percentage = (i * 100) / persons.size();
            // A status event fires only when the whole-number percentage changes, so there are at
            // most 101 status updates however long the list is.
            if (oldPercentage != percentage) {
                oldPercentage = percentage;
                fireStatus(percentage, Messages.getText("Progress|PersonPages", percentage));
            }

        }

        // Done is reported on normal completion and on cancel alike. An AppException from
        // writePage leaves the method before this point.
        fireDone();

        if (cancelled) {
            logger.info(Messages.getText("Info|CreatingPersonPagesCancelled"));
        }

        // Nothing is logged when no page was written, for example for an empty list or a cancel
        // before the first person.
        if (count > 0) {
            logger.info(Messages.getText("Info|NumberOfPersonPagesCreated", count));
        }

        return count;

    }


    @Override
    public String toString() {
        return getClass().getSimpleName();
    }


    // PRIVATE METHODS


    /**
     * Creates and writes the page.
     *
     * @param person the person
     * @param formatPath the file path of the format file
     * @param chartStyle the ancestors chart style
     *
     * @throws AppException if writing the page fails
     */
    private void writePage(
            final Person person,
            final String formatPath,
            final ChartStyle chartStyle)
            throws AppException {

        // check if page with ancestor chart should be created
        final boolean createWithAncestorsChart =
                chartStyle != ChartStyle.NONE && hasGrandparents(person);

        // build html
        final String personHtml = buildPersonHtml(person);

        // The ancestors block is built only when a chart style is chosen and at least one parent
        // has a parent of their own. Otherwise the page holds block1 alone and has no toggle
        // button.
        final String ancestorsHtml;
        if (createWithAncestorsChart) {
            ancestorsHtml = new AncestorsReport(app).renderChart(person, chartStyle);
        } else {
            ancestorsHtml = "";
        }

        // build first block and compose page
        final String title = reportType.getTitle(person)
                + " " + Formatter.sexIcon("info-icon", person.getSex());
        String buttonText = "";
        if (createWithAncestorsChart) {
            buttonText = Texts.format("Button|Ancestors");
            // The button ids pair up with the block names: block1 carries "show2" and block2
            // carries "show1", so each block offers the button that names the other block.
            buttonText = "<button class=\"atm-button\" id=\"{ACTION}\" type=\"submit\">{BUTTON_TEXT}</button>"
                    .replace("{ACTION}", "show2")
                    .replace("{BUTTON_TEXT}", buttonText);
        }

        String pageHtml = "<div id=\"{NAME}\">\n\n<table class=\"full-width\">\n<tr>\n<td><h2>{TITLE}</h2></td><td class=\"button-right\">{BUTTON}</td>\n</tr>\n</table>\n\n{DATA}\n</div>\n"
                .replace("{NAME}", "block1")
                .replace("{TITLE}", title)
                .replace("{BUTTON}", buttonText)
                .replace("{DATA}", personHtml);

        // build second block and compose page
        if (createWithAncestorsChart) {
            final String title2 = Texts.format("Title|AncestorsOf", person);
            String buttonText2 = Texts.format("Button|Details");
            buttonText2 = "<button class=\"atm-button\" id=\"{ACTION}\" type=\"submit\">{BUTTON_TEXT}</button>"
                    .replace("{ACTION}", "show1")
                    .replace("{BUTTON_TEXT}", buttonText2);

            final String block2 = "<div id=\"{NAME}\">\n\n<table class=\"full-width\">\n<tr>\n<td><h2>{TITLE}</h2></td><td class=\"button-right\">{BUTTON}</td>\n</tr>\n</table>\n\n{DATA}\n</div>\n"
                    .replace("{NAME}", "block2")
                    .replace("{TITLE}", title2)
                    .replace("{BUTTON}", buttonText2)
                    .replace("{DATA}", ancestorsHtml);
            pageHtml = pageHtml + Formatter.NEWLINE + block2;
        }

        // The page content goes into the format file under the CONTENT tag. The target file is
        // resolved from the report type's path for this person.
        final File reportFile = fileResolver.getFile(reportType.getPath(person));
        final Map<TemplateTag, String> map = new HashMap<>();
        map.put(TemplateTag.CONTENT, pageHtml);
        PageWriter.writeTemplate(reportFile, formatPath, map);

    }


    /**
     * Creates the complete html for the data block.
     *
     * @param person the person
     *
     * @return the html
     */
    private String buildPersonHtml(
            final Person person) {

        final StringBuilder sb = new StringBuilder();
        sb.append(Formatter.TABLE_START);

        // Gendered labels receive the person's sex only for supported locales. Otherwise null is
        // passed for every label on this page.
        Sex sex = null;
        if (Texts.isSupportedLocale()) {
            sex = person.getSex();
        }

        // main data
        sb.append(
                tableRow(eventLabel(sex, birthEvent), lifeEventHtml(person, Birth.class)));

        final String baptismHtml = lifeEventHtml(person, Baptism.class);
        if (baptismHtml != null) {
            sb.append(tableRow(eventLabel(sex, person.getBaptism()), baptismHtml));
        }

        // The birth and death rows are always written, even when the event is missing or empty. In
        // that case lifeEventHtml returns null and tableRow renders an empty data cell. Baptism
        // and burial rows appear only when their event has content.
        sb.append(tableRow(eventLabel(sex, deathEvent), lifeEventHtml(person, Death.class)));

        if (isOptionEnabled("Report.PersonPage.Show.CauseOfDeath")) {
            if (person.getDeath() != null && person.getDeath().getText() != null) {
                sb.append(tableRow(Texts.format("Label|Death|Cause"), person.getDeath().getText()));
            }
        }

        final String burialHtml = lifeEventHtml(person, Burial.class);
        if (burialHtml != null) {
            sb.append(tableRow(eventLabel(sex, person.getBurial()), burialHtml));
        }

        if (isOptionEnabled("Report.PersonPage.Show.Age")) {
            final String ageText = ageText(person);
            if (!ageText.isEmpty()) {
                sb.append(tableRow(Texts.format("Label|Age"), ageText));
            }
        }

        // other facts
        List<Fact> notes = Collections.emptyList();
        // Rows follow the declaration order of Fact.Type. Note-category miscellaneous facts stay
        // in this list and are shown only at the very end, after the person, birth, death and
        // relationship notes. The list stays empty when miscellaneous facts are hidden or absent.
        for (final Fact.Type type : Fact.Type.values()) {
            if (isFactTypeShown(type)) {
                final List<Fact> facts = person.getFacts(type);
                if (!facts.isEmpty()) {
                    if (type == Fact.Type.MISCELLANEOUS) {
                        // one row per category, notes are added at the end
                        for (final String category : getNoteCategories(facts)) {
                            // There is one row per distinct non-note category, labelled with the
                            // category itself. With separateEntries set to true, the entries of a
                            // category are separated by a blank line.
                            final List<Fact> categoryFacts = filterByCategory(facts, category);
                            sb.append(
                                    tableRowWithList(category, factValues(person, categoryFacts, true)));
                        }
                        notes = getNoteFacts(facts);
                    } else {
                        sb.append(tableRowWithList(factLabel(type), factValues(person, facts, false)));
                    }
                }
            }
        }

        // events at which the person was a witness
        if (isOptionEnabled("Report.PersonPage.Show.Witnesses")) {
            final String witnessesHtml = AssociationHtml.toActiveHtml(getVisibleAssociations(person), linkBuilder);
            if (!witnessesHtml.isEmpty()) {
                sb.append(tableRow(Texts.format("Label|WitnessAt"), witnessesHtml));
            }
        }

        // parents and partners
        sb.append(emptyRow);
        String fatherHtml = "";
        if (person.getFather() != null) {
            fatherHtml = linkBuilder.getPersonLink(person.getFather())
                    + qualityText(person.getParentQuality(person.getFather()));
        }
        sb.append(tableRow(Texts.format("Label|Father"), fatherHtml));

        String motherHtml = "";
        if (person.getMother() != null) {
            motherHtml = linkBuilder.getPersonLink(person.getMother())
                    + qualityText(person.getParentQuality(person.getMother()));
        }
        sb.append(tableRow(Texts.format("Label|Mother"), motherHtml));

        for (final Family family : person.getPartnerFamilies()) {

            // skip redundant families
            if (family.isRedundant()) {
                // A redundant family is skipped completely, including its partner row and its
                // children.
                logger.error("Redundant family encountered for " + person.getDescription());
                continue;
            }

            // check if family is valid
            if (family.getPartners().size() < 1 && family.hasLifeEvent()) {
                // The family is only logged here, not skipped, so it is still rendered below.
                logger.error("Invalid family " +
                        "(with life event but without partner) encountered for " +
                        person.getDescription());
            }

            // An empty spacer row separates each family from the parents and from the other
            // families.
            sb.append(emptyRow);

            final Person partner = family.getPartnerOf(person);
            if (partner != null) {
                final String partnerQuality = qualityText(family.getQualityPartner());
                sb.append(tableRow(Texts.formatForSex(partner.getSex(), "Label|Partner"),
                        linkBuilder.getPersonLink(partner) + partnerQuality));
                if (family.hasLifeEvent()) {
                    // The relationship, banns and divorce rows of a family are shown only when the
                    // partner is public or private people are shown. The partner link row above is
                    // written in either case.
                    if (partner.isPublic() ||
                            isOptionEnabled("Report.General.Show.PrivatePeople")) {
                        final String relationshipHtml = lifeEventHtml(family, Relationship.class);
                        if (relationshipHtml != null) {
                            sb.append(tableRow(
                                    relationshipLabel(family.getRelationship().getType()), relationshipHtml));
                        }
                        final String bannsHtml = lifeEventHtml(family, MarriageBanns.class);
                        if (bannsHtml != null) {
                            sb.append(tableRow(
                                    Texts.format("Label|Event|MarriageBanns"), bannsHtml));
                        }
                        final String divorceHtml = lifeEventHtml(family, Divorce.class);
                        if (divorceHtml != null) {
                            sb.append(tableRow(
                                    Texts.format("Label|Event|Divorce"), divorceHtml));
                        }
                    }
                } else {
                    // A family with no life event at all gets an explicit no-relationship row
                    // instead of leaving the section empty.
                    sb.append(tableRow(Texts.format("Label|Event|Relationship"),
                            Texts.format("Text|NoRelationship")));
                }
            } else {
                // With no known partner, the label takes the sex opposite to the person's. An
                // unknown sex, or an unsupported locale, leaves it null. The name cell shows "NN".
                Sex pSex = null;
                if (Texts.isSupportedLocale()) {
                    if (person.getSex() == Sex.MALE) {
                        pSex = Sex.FEMALE;
                    } else if (person.getSex() == Sex.FEMALE) {
                        pSex = Sex.MALE;
                    }
                }
                sb.append(tableRow(Texts.formatForSex(pSex, "Label|Partner"), "NN"));
            }

            if (family.hasChildren()) {
                sb.append(tableRow(Texts.format("Label|Children"), childrenHtml(person, family)));
            }

        }

        // notes
        if (isOptionEnabled("Report.PersonPage.Show.NoteForPerson")) {
            final String note = Formatter.eventNote(person, NoteCategory.PERSON);
            if (note != null) {
                sb.append(emptyRow).append(tableRow(null, note));
            }
        }

        if (isOptionEnabled("Report.PersonPage.Show.NoteForBirth")) {
            final String note = Formatter.eventNote(person, NoteCategory.BIRTH);
            if (note != null) {
                sb.append(emptyRow).append(tableRow(null, note));
            }
        }

        if (isOptionEnabled("Report.PersonPage.Show.NoteForDeath")) {
            final String note = Formatter.eventNote(person, NoteCategory.DEATH);
            if (note != null) {
                sb.append(emptyRow).append(tableRow(null, note));
            }
        }

        if (isOptionEnabled("Report.PersonPage.Show.NoteForRelationship")) {
            for (final Family family : person.getPartnerFamilies()) {
                final String note = Formatter.familyNote(person, family);
                if (note != null) {
                    sb.append(emptyRow).append(tableRow(null, note));
                }
            }
        }

        // Note facts are rendered without a label, so any period appears in its table-cell form on
        // its own line above the note.
        for (final Fact note : notes) {
            sb.append(emptyRow).append(tableRow(null, factHtml(person, note, false)));
        }

        sb.append(Formatter.TABLE_END);

        // add portraits if option is enabled
        if (isOptionEnabled("Report.PersonPage.Show.Portraits")) {
            final String portraitBlock = buildPortraitBlock(person);
            if (portraitBlock != null) {
                sb.append(Formatter.NEWLINE).append(portraitBlock);
            }
        }

        // compose complete block and return result
        return "<div class=\"{NAME}\">\n{DATA}\n</div>"
                .replace("{NAME}", "person")
                .replace("{DATA}", sb.toString());

    }

    private String buildPortraitBlock(
            final Person person) {

        // check if there are portraits
        if (person.getPortraits().isEmpty()) {
            // Null tells the caller to leave out the portrait block entirely.
            return null;
        }

        // create block
        final StringBuilder sb = new StringBuilder();
        sb.append(Formatter.div("portrait-block")).append(Formatter.NEWLINE);

        boolean firstLine = true;
        for (final Portrait portrait : person.getPortraits()) {

            // skip media objects that are not in a normal state
            if (fileResolver.getMaterialState(portrait.getMaterial()) != MaterialState.NORMAL) {
                continue;
            }

            // The image path gets a "../" prefix and has its spaces encoded. The lightbox caption
            // joins the portrait lines with "<br>", while the tooltip and alt text join them with
            // the "&#10;" newline entity, because markup is not rendered inside an attribute.
            final String portraitHtml = "<a href=\"../{IMAGE}\" data-lightbox=\"image\" data-title=\"{DATA_TITLE}\">\n<img src=\"../{IMAGE}\" title=\"{IMAGE_TITLE}\" alt=\"{IMAGE_TITLE}\">\n</a>"
                    .replace(
                            "{IMAGE}",
                            UrlUtils.encodeSpaces(portrait.getMaterial().getPath()))
                    .replace(
                            "{DATA_TITLE}",
                            Formatter.joinTitleLines(portrait, "<br>"))
                    .replace(
                            "{IMAGE_TITLE}",
                            Formatter.joinTitleLines(portrait, "&#10;"));

            if (!firstLine) {
                sb.append(Formatter.NEWLINE);
            }
            firstLine = false;

            sb.append(portraitHtml);

        }

        // not a single image created
        if (firstLine) {
            // firstLine is still true here only when every portrait was skipped for a non-NORMAL
            // material state. Null is returned so that no empty block is emitted.
            return null;
        }

        // close block and return result
        sb.append(Formatter.DIV_END);
        return sb.toString();

    }

    private String lifeEventHtml(
            final GenealogyEntity genealogyEntity,
            final Class<? extends LifeEvent> lifeEventClass) {

        final LifeEvent lifeEvent = genealogyEntity.getLifeEvent(lifeEventClass);
        // Null means no row. This is the case for both a missing event and an event that exists
        // but is empty.
        if (lifeEvent == null || lifeEvent.isEmpty()) {
            return null;
        }

        String htmlText = eventHtml(genealogyEntity, lifeEvent);

        // add witnesses if available
        if (isOptionEnabled("Report.PersonPage.Show.Witnesses")) {
            final List<Association> witnesses = getVisiblePassiveAssociations(genealogyEntity, lifeEvent);
            if (!witnesses.isEmpty()) {
                // Witnesses are placed after a line break and a blank line, below the event text
                // and its source.
                htmlText = htmlText + Formatter.BR + "<br>"
                        + Texts.format("Text|Witnesses") + Formatter.BR
                        + AssociationHtml.toPassiveHtml(witnesses, linkBuilder);
            }
        }

        return htmlText;

    }

    private String eventHtml(
            final GenealogyEntity genealogyEntity,
            final LifeEvent lifeEvent) {

        String eventText = Formatter.formatEventFull(
                lifeEvent, DateSigns.REPORT_TEXT,
                isOptionEnabled("Report.PersonPage.Show.GoogleMaps"));

        // Only a stillborn Birth on a Person gets the gendered stillborn text. When the
        // event has no other text, that text stands alone; otherwise it is added in parentheses.
        if (lifeEvent instanceof Birth birth && (birth.isStillborn()
                && genealogyEntity instanceof Person person)) {

            // add stillbirth to description
            final String stillborn = Texts.formatForSex(person.getSex(), "Text|Stillborn");
            if (eventText.isEmpty()) {
                eventText = stillborn;
            } else {
                eventText = eventText + " (" + stillborn + ")";
            }

        }

        if (lifeEvent.hasSource()) {
            // A scan page link is looked up only when the option is on. With a null link the
            // source is formatted without it.
            String scanPageLink = null;
            if (isOptionEnabled("Report.PersonPage.Show.SourcesWithMaterial")) {
                scanPageLink = ScanPageWriter.scanPageLink(genealogyEntity, lifeEvent);
            }
            final String sourceDescription = Formatter.sourceLink(lifeEvent.getSource(), scanPageLink);
            if (sourceDescription != null) {
                eventText = eventText + " " + sourceDescription;
            }
        }

        return eventText;

    }

    private List<String> factValues(
            final Person person,
            final List<Fact> facts,
            final boolean separateEntries) {

        final List<String> values = new ArrayList<>();

        for (final Fact fact : facts) {
            final String data = factHtml(person, fact, true);
            if (data != null) {
                // The blank separator goes only between kept entries, never before the first one.
                // Facts whose html is null are dropped without leaving a separator.
                if (!values.isEmpty() && separateEntries) {
                    values.add("");
                }
                values.add(data);
            }
        }

        return values;

    }

    private String factHtml(
            final Person person,
            final Fact fact,
            final boolean withLabel) {

        // Miscellaneous facts show their note as html instead of their data. Their source goes on
        // a new line, while other facts take the source after a space.
        final boolean aFact = fact.getType() != Fact.Type.MISCELLANEOUS;

        String factText = "";

        if (aFact) {

            // get data
            if (fact.getData() != null) {
                factText = fact.getData();
            }

            // add Google Maps link for addresses if option is selected
            if (fact.getType() == Fact.Type.ADDRESS
                    && isOptionEnabled("Report.PersonPage.Show.Address.GoogleMaps")) {
                final String addressLink = Formatter.locationMapLink(fact.getAddress());
                if (addressLink != null) {
                    factText = factText + " " + addressLink;
                }
            }

        } else {

            // get note
            if (fact.getNote() != null) {
                factText = Formatter.noteText(fact.getNote());
            }

        }

        // add period if available
        if (fact.hasPeriod()) {
            // With a label, the short period text is placed in front on the same line. Without a
            // label, the table-cell form ("Text|Date" or "Text|Period") is used, followed by a
            // break.
            if (withLabel) {
                factText = periodText(fact.getPeriod(), false) + " " + factText;
            } else {
                factText = periodText(fact.getPeriod(), true) + Formatter.BR + factText;
            }
        }

        // add source if available
        if (fact.hasSource()) {
            String scanPageLink = null;
            if (isOptionEnabled("Report.PersonPage.Show.SourcesWithMaterial")) {
                scanPageLink = ScanPageWriter.scanPageLink(person, fact);
            }
            final String sourceDescription = Formatter.sourceLink(fact.getSource(), scanPageLink);
            if (sourceDescription != null) {
                if (!factText.isEmpty()) {
                    if (aFact) {
                        factText = factText + " " + sourceDescription;
                    } else {
                        factText = factText + Formatter.NEWLINE + sourceDescription;
                    }
                } else {
                    factText = sourceDescription;
                }
            }
        }

        if (factText.isEmpty()) {
            // Null when neither data, note, period nor source produced any text, which makes
            // factValues drop the fact.
            return null;
        }

        return factText;

    }

    private List<Association> getVisibleAssociations(
            final Person person) {

        final List<Association> allAssociations = person.getValidActiveAssociations();

        // When private people are shown, or when there is nothing to filter, the list is returned
        // unchanged. Otherwise only associations whose passive person is public are kept.
        if (allAssociations.isEmpty() || isOptionEnabled("Report.General.Show.PrivatePeople")) {
            return allAssociations;
        }

        final List<Association> visibleAssociations = new ArrayList<>();
        for (final Association association : allAssociations) {
            if (association.getOwner().isPublic()) {
                visibleAssociations.add(association);
            }
        }

        return visibleAssociations;

    }

    private List<Association> getVisiblePassiveAssociations(
            final GenealogyEntity genealogyEntity,
            final LifeEvent lifeEvent) {

        // Sorting happens before filtering, so the kept witnesses stay in date order. Here it is
        // the active person that has to be public, which is the mirror of getVisibleAssociations.
        final List<Association> allAssociations = genealogyEntity.getPassiveAssociations(lifeEvent.getClass());
        PersonComparators.sortAssociationsByPerson(allAssociations);

        if (allAssociations.isEmpty() || isOptionEnabled("Report.General.Show.PrivatePeople")) {
            return allAssociations;
        }

        final List<Association> visibleAssociations = new ArrayList<>();
        for (final Association association : allAssociations) {
            if (association.getWitness().isPublic()) {
                visibleAssociations.add(association);
            }
        }

        return visibleAssociations;

    }

    private boolean isFactTypeShown(
            final Fact.Type factType) {
        // There is no default branch, so this enum switch expression must list every Fact.Type. A
        // new type will not compile until it is added here, in factLabel and in periodText's
        // counterpart switches.
        return switch (factType) {
            case RELIGION -> isOptionEnabled("Report.PersonPage.Show.Religion");
            case EDUCATION -> isOptionEnabled("Report.PersonPage.Show.Education");
            case OCCUPATION -> isOptionEnabled("Report.PersonPage.Show.Occupation");
            case FUNCTION -> isOptionEnabled("Report.PersonPage.Show.Function");
            case HONOUR -> isOptionEnabled("Report.PersonPage.Show.Honour");
            case TITLE -> isOptionEnabled("Report.PersonPage.Show.Title");
            case PROPERTY -> isOptionEnabled("Report.PersonPage.Show.Property");
            case ADDRESS -> isOptionEnabled("Report.PersonPage.Show.Address");
            case MISCELLANEOUS -> isOptionEnabled("Report.PersonPage.Show.Miscellaneous");
        };

    }

    private boolean isOptionEnabled(
            final String option) {
        return this.app.getSettings().getBoolean(option);
    }

    private String childrenHtml(
            final Person person,
            final Family family) {

        final StringBuilder sb = new StringBuilder();
        sb.append(Formatter.UL_START);

        final List<Person> children = family.getChildren();

        for (final Person child : children) {
            final String quality = qualityText(child.getParentQuality(person));
            sb.append("<li>");
            sb.append(linkBuilder.getPersonLink(child)).append(quality);
            sb.append(Formatter.LI_END);
        }

        sb.append(Formatter.UL_END);

        return sb.toString();

    }

    /**
     * Returns if the specified person has grandparents.
     *
     * @param person the person
     *
     * @return {@code true} if the specified person has grandparents
     */
    public static boolean hasGrandparents(
            final Person person) {
        // True as soon as any parent has at least one parent. A person without parents has no
        // grandparents.
        for (final Person parent : person.getParents()) {
            if (parent.hasParent()) {
                return true;
            }
        }
        return false;
    }


    // STATIC PRIVATE METHODS


    /**
     * Returns the relation quality as text.
     *
     * @param quality the quality
     *
     * @return the relation quality as text
     */
    private static String qualityText(
            final Quality quality) {
        final String qualityText = Formatter.qualityTag(quality);
        // An empty quality label is returned as it is, so no stray space is added after a link.
        if (qualityText.isEmpty()) {
            return qualityText;
        }
        return " " + qualityText;
    }

    /**
     * Creates a row for a description and its data.
     *
     * @param description the description
     * @param data the data
     *
     * @return the html for the table row
     */
    private static String tableRow(
            final String description,
            final String data) {

        final String value = (data != null ? data : "");
        String rowHtml = Formatter.TR_START;

        // A null description turns the row into a single data cell spanning both columns; the
        // notes at the end of the page use this. Null data becomes an empty cell.
        if (description != null) {
            rowHtml = rowHtml
                    + Formatter.td("description")
                    + description
                    + Formatter.TD_END;
            rowHtml = rowHtml
                    + Formatter.td("data")
                    + value
                    + Formatter.TD_END;
        } else {
            rowHtml = rowHtml
                    + "<td class=\"data\" colspan=\"2\">" + value
                    + Formatter.TD_END;
        }

        rowHtml = rowHtml + Formatter.TR_END;

        return rowHtml;

    }

    /**
     * Creates a row for a description and its data. The data is provided as a list.
     *
     * @param description the description
     * @param data the data
     *
     * @return the html for the table row
     */
    private static String tableRowWithList(
            final String description,
            final List<String> data) {

        // An empty list produces no row at all, not even an empty one.
        if (data.isEmpty()) {
            return "";
        }

        // create data html
        final StringBuilder sb = new StringBuilder();

        // A single value is written without a break. With several values each one, including the
        // last, is followed by a break. For example, ["a", "", "b"] becomes a, break, break, b,
        // break.
        if (data.size() == 1) {
            sb.append(data.get(0));
        } else {
            for (final String s : data) {
                sb.append(s).append(Formatter.BR);
            }
        }

        // create row
        return tableRow(description, sb.toString());

    }

    /**
     * Creates a list of all different note categories for the specified facts.
     *
     * @param facts a list of facts of type {@link Fact.Type#MISCELLANEOUS}
     *
     * @return a list of all different note categories
     */
    private static List<String> getNoteCategories(
            final List<Fact> facts) {

        final List<String> categories = new ArrayList<>();

        // The distinct categories are collected in first-seen order. Note categories are left out
        // here because getNoteFacts collects them.
        for (final Fact fact : facts) {

            // skip notes
            if (Fact.isNoteCategory(fact.getCategory())) {
                continue;
            }

            // category already encountered
            if (categories.contains(fact.getCategory())) {
                continue;
            }

            categories.add(fact.getCategory());
        }

        return categories;

    }

    /**
     * Returns a list of notes (all facts with a note category)
     * for the specified facts.
     *
     * @param facts a list of miscellaneous facts
     *
     * @return a list of notes
     */
    private static List<Fact> getNoteFacts(
            final List<Fact> facts) {

        final List<Fact> notes = new ArrayList<>();

        for (final Fact fact : facts) {
            if (Fact.isNoteCategory(fact.getCategory())) {
                notes.add(fact);
            }
        }

        return notes;

    }

    /**
     * Filters the specified facts on the category.
     *
     * @param facts the facts
     * @param category the category
     *
     * @return the filtered facts
     */
    private static List<Fact> filterByCategory(
            final List<Fact> facts,
            final String category) {

        final List<Fact> filteredFacts = new ArrayList<>();

        for (final Fact fact : facts) {
            if (fact.getCategory().equals(category)) {
                filteredFacts.add(fact);
            }
        }

        return filteredFacts;

    }

    /**
     * Returns a period as a piece of text.
     *
     * @param period the period
     * @param forTableCell flag to indicate if the period is formatted for a table cell
     *
     * @return the period as a piece of text
     */
    private static String periodText(
            final Period period,
            final boolean forTableCell) {

        // The period type decides between a single date, a "from" date, an "until" date or a
        // start-end range.
        String periodText = switch (period.getType()) {
            case DATE -> dateText(period.getDate());
            case START -> Texts.format("Date|From", dateText(period.getStart()));
            case END -> Texts.format("Date|Until", dateText(period.getEnd()));
            case RANGE -> dateText(period.getStart()) + " - "
                    + dateText(period.getEnd());
        };

        String text = periodText;
        if (!forTableCell) {
            return text;
        }

        text = switch (period.getType()) {
            case DATE -> Texts.format("Text|Date", text);
            case START, END, RANGE -> Texts.format("Text|Period", text);
        };

        return text;

    }

    /**
     * Returns the date as text.
     *
     * @param date the date
     *
     * @return the date as text
     */
    private static String dateText(
            final QualifiedDate date) {
        return DateParser.formatDate(
                date, DateSigns.HTML_SIGN,
                DateFormat.getReportFormat(), Texts.getLocale());
    }

    /**
     * Returns the age of the specified person as text.
     *
     * @param person the person
     *
     * @return the age as text
     */
    private static String ageText(
            final Person person) {

        if (person.isDeceased()) {
            // The age of a deceased person is fixed, so it is computed now as static text. For a
            // living person the age is computed by the browser script when the page is viewed.
            return AgeFormatter.ageText(person, DateSigns.HTML_SIGN).toString();
        }

        final QualifiedDate date = person.getStartDateInfo();
        if (date == null || !date.getDate().hasYear()) {
            return "";
        }

        final Age age = AgeFormatter.ageInfo(person);
        if (age == null) {
            return "";
        }
        // A person who is not deceased but whose computed current age is over 110 gets no age row.
        if (age.getYears() > Person.MAXIMUM_AGE) {
            return "";
        }

        // The prefix follows the birth date qualifier. Born before the date means at least the
        // computed age, hence "&gt;". Born after the date means at most that age, hence "&lt;".
        String prefix = switch (date.getQualifier()) {
            case ABOUT -> "&plusmn;";
            case BEFORE -> "&gt;";
            case AFTER -> "&lt;";
            default -> "";
        };

        // calculate age in javascript

        int day = date.getDate().getDay();
        // An unset day or month arrives as -1 and is passed to the script as 0. A set month is
        // shifted up by one, so a stored 0 is sent as 1 and 0 stays free to mean unset.
        if (day == -1) {
            day = 0;
        }

        int month = date.getDate().getMonth();
        if (month == -1) {
            month = 0;
        } else {
            month = month + 1;
        }

        // The prefix is wrapped in double quotes so that it becomes a JavaScript string literal.
        return "<script>document.write(calculateAge({PREFIX}, {DAY}, {MONTH}, {YEAR}, {TEXTS}))</script>"
                .replace("{PREFIX}", "\"" + prefix + "\"")
                .replace("{DAY}", String.valueOf(day))
                .replace("{MONTH}", String.valueOf(month))
                .replace("{YEAR}", String.valueOf(date.getDate().getYear()))
                .replace("{TEXTS}", ageUnitsJs());

    }

    /**
     * Produces the four quoted unit texts as script arguments, in the order day, days, month,
     * months. That order must match the parameters of calculateAge.
     */
    private static String ageUnitsJs() {

        // Each text is formatted with an empty argument and then trimmed, which leaves only the
        // unit word.
        final String[] timeUnits = new String[] {
                Texts.format("Text|Age|InDay", "").trim(),
                Texts.format("Text|Age|InDays", "").trim(),
                Texts.format("Text|Age|InMonth", "").trim(),
                Texts.format("Text|Age|InMonths", "").trim()
        };

        String timeUnitsJs = "";
        for (final String timeUnit : timeUnits) {
            // With four units the result is "a", "b", "c", "d" followed by ", ". The array is
            // never empty, so cutting the last two characters always removes exactly that trailing
            // separator.
            timeUnitsJs = timeUnitsJs + "\"" + timeUnit + "\", ";
        }

        // remove last ", " and return
        return timeUnitsJs.substring(0, timeUnitsJs.length() - 2);

    }

    /**
     * Returns the specified life event as text to be used as label, depending on its type.
     *
     * @param sex the sex of the person
     * @param lifeEvent the life event
     *
     * @return the life event as text
     */
    private static String eventLabel(
            final Sex sex,
            final LifeEvent lifeEvent) {
        if (lifeEvent instanceof Birth) {
            return Texts.formatForSex(sex, "Label|Event|Birth");
        }
        if (lifeEvent instanceof Baptism) {
            return Texts.formatForSex(sex, "Label|Event|Baptism");
        }
        if (lifeEvent instanceof Death) {
            return Texts.formatForSex(sex, "Label|Event|Death");
        }
        if (lifeEvent instanceof Burial) {
            // Any burial type other than BURIAL is labelled as a cremation.
            if (((Burial)lifeEvent).getType().equals(Burial.Type.BURIAL)) {
                return Texts.formatForSex(sex, "Label|Event|Burial");
            } else {
                return Texts.formatForSex(sex, "Label|Event|Cremation");
            }
        }
        // Null for event types that have no label here.
        return null;
    }

    /**
     * Returns the text for a relationship of the specified type.
     *
     * @param type the type of relationship
     *
     * @return the text for a relationship of the specified type
     */
    private static String relationshipLabel(
            final Relationship.Type type) {
        return switch (type) {
            case PARTNERSHIP -> Texts.format("Label|Event|Partnership");
            // MARRIAGE and RELIGIOUS share one label. Every other relationship type gets the
            // generic label.
            case MARRIAGE, RELIGIOUS -> Texts.format("Label|Event|Marriage");
            default -> Texts.format("Label|Event|Relationship");
        };
    }

    /**
     * Returns the label for the specified fact type.
     *
     * @param type the fact type
     *
     * @return the label for the specified fact type
     */
    private static String factLabel(
            final Fact.Type type) {
        return switch (type) {
            case RELIGION -> Texts.format("Label|Fact|Religion");
            case EDUCATION -> Texts.format("Label|Fact|Education");
            case OCCUPATION -> Texts.format("Label|Fact|Occupation");
            case FUNCTION -> Texts.format("Label|Fact|Function");
            case HONOUR -> Texts.format("Label|Fact|Honour");
            case TITLE -> Texts.format("Label|Fact|Title");
            case PROPERTY -> Texts.format("Label|Fact|Property");
            case ADDRESS -> Texts.format("Label|Fact|Address");
            // Miscellaneous facts are labelled by their own category, so this null is never used
            // as a row label.
            case MISCELLANEOUS -> null;
        };
    }

}
