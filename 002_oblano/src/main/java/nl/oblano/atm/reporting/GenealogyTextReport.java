/*
 * Builds the HTML text fragments that genealogy reports share: links to person pages, sentences
 * about a person's life events, family descriptions and section headers. Each text comes from
 * localized message keys passed to Texts. The subject's sex is supplied only when the locale is
 * supported, so the wording can follow gender. Whether an entity or event appears depends on
 * report settings read through the application window. Private entities are hidden unless the
 * private-people option is on, and an event counts only if it has a date, a description, or a
 * source that may be shown.
 */
package nl.oblano.atm.reporting;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.DateSigns;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.atm.text.Texts;

/**
 * Abstract base class for genealogy text reports.
 */

public abstract class GenealogyTextReport extends LoggedReport {

    protected final static String htmlLineBreak = Formatter.NEWLINE;
    protected final static String htmlNewline = Formatter.BR;
    /**
     * Ends with Formatter.NEWLINE so each header sits on its own line in the generated source.
     */
    private final static String headerTemplate = "<h3>{HEADER}</h3>" + htmlLineBreak;

    /**
     * Used only to read report settings for the option checks below.
     */
    private final MainWindow app;

    protected GenealogyTextReport(final MainWindow app) {
        this.app = app;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    protected String linkToPerson(final Person person) {

        // A hidden person gets the localized private-person text instead of a link, so no path to
        // their page is written.
        if (!isVisible(person)) {
            return Texts.format("Text|PrivatePerson");
        }

        // The href starts with "../" and then the person page path that ReportType.PERSON_PAGE
        // gives for this person.
        return "<a href=\"../{HTML}\">{NAME}</a>".
                replace("{HTML}", ReportType.PERSON_PAGE.getPath(person)).
                replace("{NAME}", Formatter.formatPersonName(person, false));

    }

    /**
     * Returns a text describing the life events of a person in the correct gender.
     *
     * @param person a person
     * @return a text describing the life events of a person
     */
    protected String lifeEvents(final Person person) {

        if (!isVisible(person)) {
            return "";
        }

        // With an unsupported locale, null is passed to Texts.formatForSex so no gendered wording
        // is chosen.
        Sex sex;
        if (Texts.isSupportedLocale()) {
            sex = person.getSex();
        } else {
            sex = null;
        }

        String eventsText = "";
        // Baptism is only mentioned when the birth text lacks a date and a description. For
        // example, a birth with a date but no description still lets the baptism follow.
        boolean birthDatedTextAdded = false;
        if (isSourceShown(person.getBirth())) {
            String birthKey = "Text|Born";
            if (person.isStillborn()) {
                birthKey = "Text|StillbornInfo";
            }
            // Every part starts with ", ", so a non-empty result always begins with a comma and
            // can be appended right after a name. If nothing is shown, the result is "".
            eventsText += ", " + Texts.formatForSex(sex, birthKey, sourceText(person, person.getBirth()));
            birthDatedTextAdded = person.getBirth().hasDateAndDescription();
        }
        if (!birthDatedTextAdded && isSourceShown(person.getBaptism())) {
            eventsText += ", " + Texts.formatForSex(sex, "Text|Baptized", sourceText(person, person.getBaptism()));
        }

        boolean deathDatedTextAdded = false;
        if (isSourceShown(person.getDeath())) {
            eventsText += ", " + Texts.formatForSex(sex, "Text|Died", sourceText(person, person.getDeath()));
            deathDatedTextAdded = person.getDeath().hasDateAndDescription();
        }

        // Burial is only described when the death text lacks a date and a description. Any burial
        // type other than BURIAL is described as a cremation.
        if (!deathDatedTextAdded && isSourceShown(person.getBurial())) {
            if (person.getBurial().getType() == Burial.Type.BURIAL) {
                eventsText += ", " + Texts.formatForSex(sex, "Text|Buried", sourceText(person, person.getBurial()));
            } else {
                eventsText += ", " + Texts.formatForSex(sex, "Text|Cremated", sourceText(person, person.getBurial()));
            }
        }

        return eventsText;

    }

    /**
     * Returns a text describing the family, seen from the husband.
     *
     * @param family a family
     * @return a text describing the family
     */
    protected String describeFamily(final Family family) {
        // The husband's sex selects the gendered wording.
        return describeFamilyFor(family.getHusband(), family);
    }

    /**
     * Returns a text describing the family of a person in the correct gender.
     *
     * @param person a member of the family
     * @param family a family
     * @return a text describing the family
     */
    protected String describeFamilyFor(final Person person, final Family family) {

        // Without a relationship the family yields an empty string, without even the trailing line
        // break.
        if (family.getRelationship() == null) {
            return "";
        }

        Sex sex;
        if (Texts.isSupportedLocale()) {
            sex = person.getSex();
        } else {
            sex = null;
        }

        // The phrase key is chosen before the visibility check. A hidden family still gets the
        // relationship phrase, but with empty event and reason parts.
        String relationshipPhrase = relationshipPhrase(family.getRelationship());
        String eventText = "";
        String endReason = "";
        if (isVisible(family)) {
            if (isSourceShown(family.getRelationship())) {
                eventText = sourceText(family, family.getRelationship()).trim();
            }
            // Marriage banns are only used when the relationship itself lacks a date and a
            // description.
            if (!family.getRelationship().hasDateAndDescription()) {
                if (isSourceShown(family.getMarriageBanns())) {
                    endReason += Texts.format("Text|MarriageBanns", sourceText(family, family.getMarriageBanns()));
                }
            }
            if (isSourceShown(family.getDivorce())) {
                if (!endReason.isEmpty()) {
                    endReason += ", ";
                }
                // A marriage ends in the gendered "divorced" text. Any other relationship type
                // uses the neutral "ended" text.
                if (family.getRelationship().getType() == Relationship.Type.MARRIAGE) {
                    endReason += Texts.formatForSex(sex, "Text|Divorced", sourceText(family, family.getDivorce()));
                } else {
                    endReason += Texts.format("Text|Ended", sourceText(family, family.getDivorce()));
                }
            }
            if (!endReason.isEmpty()) {
                // Both parts share one pair of parentheses, e.g. banns and a divorce give "(banns
                // text, divorced text)".
                endReason = "(" + endReason + ")";
            }
        }

        // Empty placeholders can leave double spaces, which are collapsed to one. The result
        // always ends in a line break.
        return Texts.formatForSex(sex, relationshipPhrase, eventText, endReason).replace("  ", " ") + Formatter.BR;

    }

    protected static String wrapHeader(final String text) {
        return headerTemplate.replace("{HEADER}", text);
    }

    /**
     * An empty quality tag stays empty. A non-empty tag gets a trailing space so it can be put
     * straight before the text it marks.
     */
    protected static String qualityPrefix(final Quality quality) {
        String prefix = Formatter.qualityTag(quality);
        if (prefix.isEmpty()) {
            return prefix;
        }
        return prefix + " ";
    }

    protected boolean isOptionEnabled(final String option) {
        return app.getSettings().getBoolean(option);
    }

    protected boolean isVisible(final GenealogyEntity entity) {
        // The private-people option overrides each entity's own public flag.
        return isOptionEnabled("Report.General.Show.PrivatePeople") || entity.isPublic();
    }

    /**
     * A null or empty event is never shown, and a date or description always is. A bare source is
     * shown when the option to show sources with material is on, or when the event has no
     * material. For example, with that option off, an event whose only data is a source with
     * material is left out.
     */
    private boolean isSourceShown(final LifeEvent event) {
        if (event == null || event.isEmpty()) {
            return false;
        }
        if (event.hasDateOrDescription()) {
            return true;
        }
        if (event.hasSource()) {
            return isOptionEnabled("Report.Tree.Show.SourcesWithMaterial") || !event.hasMaterial();
        }
        return false;
    }

    /**
     * Returns the formatted text of the specified source.
     *
     * @param entity     the entity for which the source is the data source
     * @param sourceData the source data
     * @return the formatted text of the specified source
     */
    private String sourceText(final GenealogyEntity entity, final LifeEvent sourceData) {

        // The date signs are fixed to REPORT_TEXT, and the Google Maps option decides the last
        // argument.
        String text = Formatter.formatEventFull(
                sourceData,
                DateSigns.REPORT_TEXT,
                isOptionEnabled("Report.Tree.Show.GoogleMaps"));

        if (sourceData.hasSource()) {
            String link = null;
            // A scan-page link is only built when sources with material are shown; otherwise null
            // goes to Formatter.sourceLink.
            if (isOptionEnabled("Report.Tree.Show.SourcesWithMaterial")) {
                link = ScanPageWriter.scanPageLink(entity, sourceData);
            }
            String sourceText = Formatter.sourceLink(sourceData.getSource(), link);
            // When Formatter.sourceLink returns null, nothing is appended.
            if (sourceText != null) {
                text += " " + sourceText;
            }
        }

        // Trimming removes the leading space left when the event text itself is empty.
        return text.trim();

    }

    private static String relationshipPhrase(final Relationship relationship) {
        String phrase;
        // MARRIAGE and RELIGIOUS share the "married to" phrase. Any type other than these and
        // PARTNERSHIP gets the generic relationship phrase.
        switch (relationship.getType()) {
            case MARRIAGE:
            case RELIGIOUS:
                phrase = "Text|X|MarriedTo";
                break;
            case PARTNERSHIP:
                phrase = "Text|X|PartnershipWith";
                break;
            default:
                phrase = "Text|X|RelationshipWith";
        }
        return phrase;
    }

}
