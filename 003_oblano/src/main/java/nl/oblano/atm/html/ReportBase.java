package nl.oblano.atm.html;

import java.io.File;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.Record;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.general.OutputFormat;
import nl.oblano.atm.data.general.PageType;
import nl.oblano.atm.data.general.ReportType;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.atm.kinship.HtmlTags;
import nl.oblano.atm.text.TextManager;
import nl.oblano.util.AppException;
import nl.oblano.util.Locales;

/**
 * This is the base class for creating HTML reports.
 *
 * It provides a number of utility methods.
 */
public abstract class ReportBase {

    protected static final String LINE_SEPARATOR = HtmlTags.NL;
    protected static final String SPACE = HtmlTags.BR;

    private static final String HEADER_TEMPLATE = "<h3>{HEADER}</h3>" + LINE_SEPARATOR;

    private final MainWindow app;
    private final Person person;
    private final ReportType reportType;
    private final ExportFolders locations;


    protected ReportBase(final MainWindow app, final Person person, final ReportType reportType) {
        this.app = app;
        this.person = person;
        this.reportType = reportType;
        this.locations = app.getFamilyTreeController().getExportFolders();
    }


    /**
     * Returns a text with a link to the person's personal page. If the person is
     * invisible, the name is replaced by an appropriate text.
     *
     * @param person Specifies the person
     * @return Link or invisible person text
     */
    protected String personLink(final Person person) {
        // Report pages live under "Reports/", so "../" reaches the person pages. For id 42 the
        // link is "../Persons/I42.html".
        if ( !isPersonVisible(person) ) {
            return TextManager.format("Text|PrivatePerson");
        }
        return "<a href=\"../{HTML}\">{NAME}</a>"
                .replace("{HTML}", ReportHelper.personPath(person))
                .replace("{NAME}", HtmlTags.personName(person, false));
    }


    /**
     * Creates a text describing the main life events of a person.
     *
     * @param person Specifies the person
     * @return Life events text
     */
    protected String lifeEvents(final Person person) {
        if ( !isPersonVisible(person) ) {
            return "";
        }

        Sex sex = null;
        // Sex-specific wording is used only in the sex-specific locale; otherwise formatForSex
        // receives null.
        if ( TextManager.getLocale().equals(Locales.getSexSpecificLocale()) ) {
            sex = person.getSex();
        }

        // Every fragment starts with ", ", so a non-empty result begins with a comma and is meant
        // to follow the name. An invisible person gives "".
        String result = "";

        // Birth
        boolean birthIsInByInOp = false;
        if ( hasVisibleSource(person.getBirth()) ) {
            String text = "Text|Born";
            if ( person.isStillborn() ) {
                text = "Text|Stillborn";
            }
            result = result + ", " +
                    TextManager.formatForSex(
                            sex,
                            text,
                            sourceText(person.getBirth()));
            // An exclusive birth event suppresses the baptism below; an exclusive death event does
            // the same for cremation or burial.
            birthIsInByInOp = person.getBirth().isExclusive();
        }

        // Baptism
        if ( !birthIsInByInOp && hasVisibleSource(person.getBaptism()) ) {
            result = result + ", " +
                    TextManager.formatForSex(
                            sex,
                            "Text|Baptized",
                            sourceText(person.getBaptism()));
        }

        // Death
        boolean deathIsInByInOp = false;
        if ( hasVisibleSource(person.getDeath()) ) {
            result = result + ", " +
                    TextManager.formatForSex(
                            sex,
                            "Text|Died",
                            sourceText(person.getDeath()));
            deathIsInByInOp = person.getDeath().isExclusive();
        }

        // Cremation or burial
        if ( !deathIsInByInOp && hasVisibleSource(person.getBurial()) ) {
            // Any burial type other than BURIAL is described as a cremation.
            if ( person.getBurial().getType() == Burial.Type.BURIAL ) {
                result = result + ", " +
                        TextManager.formatForSex(
                                sex,
                                "Text|Buried",
                                sourceText(person.getBurial())
                        );
            } else {
                result = result + ", " +
                        TextManager.formatForSex(
                                sex,
                                "Text|Cremated",
                                sourceText(person.getBurial())
                        );
            }
        }

        return result;
    }


    /**
     * Creates a text describing a family from the perspective of the husband.
     *
     * @param family Specifies the family
     * @return Family description
     */
    protected String familyDescription(final Family family) {
        return familyDetails(family.getHusband(), family);
    }


    /**
     * Creates a text describing a family from the perspective of the given person.
     *
     * @param person Specifies the main person
     * @param family Specifies the family
     * @return Family text
     */
    protected String familyDetails(final Person person, final Family family) {
        // Without a relationship nothing is written, not even the trailing SPACE.
        if ( family.getRelationship() == null ) {
            return "";
        }

        Sex sex = null;
        if ( person != null && TextManager.getLocale().equals(Locales.getSexSpecificLocale()) ) {
            sex = person.getSex();
        }

        String mainText = relationshipPhrase(family.getRelationship());

        String details = "";
        String licenseDivorced = "";
        // For a family that is not visible, only the relationship phrase is written, without
        // dates, places or sources.
        if ( isPersonVisible(family) ) {
            if ( hasVisibleSource(family.getRelationship()) ) {
                details = sourceText(family.getRelationship()).trim();
            }

            // The marriage license is left out when the relationship event is exclusive.
            if ( !family.getRelationship().isExclusive() && hasVisibleSource(family.getMarriageLicense()) ) {
                licenseDivorced += TextManager.formatForSex(
                        sex,
                        "Text|MarriageLicense",
                        sourceText(family.getMarriageLicense())
                );

            }

            if ( hasVisibleSource(family.getDivorce()) ) {
                if ( !licenseDivorced.isEmpty() ) {
                    licenseDivorced += ", ";
                }
                // Only a MARRIAGE is described as divorced. RELIGIOUS and other types are
                // described as ended.
                if ( family.getRelationship().getType() == Relationship.Type.MARRIAGE ) {
                    licenseDivorced += TextManager.formatForSex(
                            sex,
                            "Text|Divorced",
                            sourceText(family.getDivorce())
                    );
                } else {
                    licenseDivorced += TextManager.formatForSex(
                            sex,
                            "Text|Ended",
                            sourceText(family.getDivorce())
                    );
                }
            }

            if ( !licenseDivorced.isEmpty() ) {
                licenseDivorced = "(" + licenseDivorced + ")";
            }
        }

        // Empty details leave double spaces in the phrase. A single replace pass collapses each
        // pair, so three spaces become two.
        return TextManager.formatForSex(sex, mainText, details, licenseDivorced)
                .replace("  ", " ") + SPACE;
    }


    /**
     * Returns the given text surrounded by header tags.
     *
     * @param text Specifies the text
     * @return Text with header tags
     */
    protected static String wrapHeader(final String text) {
        // The text is inserted as given.
        return HEADER_TEMPLATE.replace("{HEADER}", text);
    }


    /**
     * Returns the quality label with a space after it when there is a
     * label, else an empty string is returned.
     *
     * @param quality Specifies the quality
     * @return Quality label plus space or an empty string
     */
    protected static String qualityPrefix(final Quality quality) {
        String label = ReportHelper.qualityLabel(quality);
        if ( label.isEmpty() ) {
            return label;
        }
        return label + " ";
    }


    /**
     * Generates the output by replacing placeholders in the template with
     * generated texts.
     *
     * @param content Specifies the main output text
     * @return Output file
     * @throws AppException on reading or writing failure
     */
    protected File writeOutput(final String content) throws AppException {
        // The output path, and so the template, depends on the report type and the person. Every
        // {TITLE} occurrence is replaced.
        File output = locations.getFile(ReportHelper.fileName(reportType, person));
        String template = app.getFamilyTreeController().getTemplates().loadTemplate(PageType.REPORT, output);
        ReportHelper.writeText(
                output,
                template
                        .replace("{TITLE}", ReportHelper.title(reportType, person))
                        .replace(PageBuilder.contentPlaceholder, content)
        );
        return output;
    }


    /**
     * Returns whether the given setting is enabled in the setup dialog.
     *
     * @param key Specifies the key of the setting
     * @return TRUE if the given setting is enabled, False otherwise
     */
    protected boolean isSettingEnabled(final String key) {
        return app.getOptions().isEnabled(key);
    }


    /**
     * Checks if the given record is public or if invisible persons are shown in the reports.
     *
     * @param record Specifies the record
     * @return TRUE if the record is visible
     */
    protected boolean isPersonVisible(final Record record) {
        // The show-private-people setting overrides the record's own public flag.
        return isSettingEnabled("Report.General.Show.PrivatePeople") || record.isPublic();
    }


    // Checks if the given life event is to be shown.
    private boolean hasVisibleSource(final LifeEvent event) {
        // Hidden events are never shown, and events with details always are. A source-only event
        // is shown unless it has material and sources with material are not to be shown. An event
        // with neither details nor a source is not shown.
        if ( event == null || event.isHidden() ) {
            return false;
        }
        if ( event.hasDetails() ) {
            return true;
        }
        if ( event.hasSource() ) {
            return isSettingEnabled("Report.Tree.Show.SourcesWithMaterial") || !event.hasMaterial();
        }
        return false;
    }


    // Returns a description of an event, followed by a link to its source if present.
    private String sourceText(final LifeEvent event) {
        String details = HtmlTags.eventDetail(
                event,
                OutputFormat.REPORT_TEXT,
                isSettingEnabled("Report.Tree.Show.GoogleMaps")
        );

        // The source link is appended only when HtmlTags returns one.
        if ( event.hasSource() ) {
            String link = HtmlTags.sourceLink(
                    event.getSource(),
                    isSettingEnabled("Report.Tree.Show.SourcesWithMaterial")
            );
            if ( link != null ) {
                details = details + " " + link;
            }
        }
        return details.trim();
    }


    // Returns a phrase for the given relationship
    private static String relationshipPhrase(final Relationship relationship) {
        String result;
        // MARRIAGE and RELIGIOUS share a phrase; any other type falls back to the generic
        // relationship phrase.
        switch ( relationship.getType() ) {
            case MARRIAGE:
            case RELIGIOUS:
                result = "Text|X|MarriedTo";
                break;
            case PARTNERSHIP:
                result = "Text|X|PartnershipWith";
                break;
            default:
                result = "Text|X|RelationshipWith";
                break;
        }
        return result;
    }

}
