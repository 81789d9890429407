/*
 * Runs a chosen set of consistency checks over the loaded family tree and collects each finding as
 * a PersonRow in a popup report that is reused between runs. The public check method builds the
 * report on the first run and clears it on later ones. It then calls private static checks in a
 * fixed order: tree-wide checks first, then per-person checks inside one loop over all persons,
 * then family, duplicate-person and place-name checks. Each check returns its own list of rows; a
 * row may be marked as an error and carries LinkData for the editor it leads to. Message texts are
 * passed as MessageKey or Translatable values and translated later, with AgeDifferenceText
 * formatting time gaps, and the report keeps a refresher that reruns check with the same options.
 */
package nl.oblano.atm.datacheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.check.tabs.DataCheckPopupFactory;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.Period;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.general.Age;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.DataCheckOptions;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.atm.data.general.LinkData;
import nl.oblano.atm.data.general.NullPerson;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.Refreshable;
import nl.oblano.atm.helpers.AgeFormatter;
import nl.oblano.atm.filter.DateComparison;
import nl.oblano.atm.filter.NameUtils;
import nl.oblano.atm.filter.PersonComparators;
import nl.oblano.atm.helpers.AssociationFormatter;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.PlainText;
import nl.oblano.messages.Translatable;
import nl.oblano.util.Equality;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds one report instance for its whole lifetime, so a second run keeps the dialog title, help
 * topic and columns and only replaces the rows.
 */
public final class DataChecker {

    private static final Logger LOGGER = LoggerFactory.getLogger(DataChecker.class);
    /**
     * Shared NullPerson that owns the place-name rows, because a place name found in field values
     * belongs to no single person.
     */
    private static final Person placeholderPerson = new NullPerson();
    /**
     * Returned by witnessChecks and factChecks when a person has nothing to check; its only use is
     * as the argument to report.addRows in check.
     */
    private static final List<PersonRow> EMPTY_LIST = new ArrayList<>();

    /**
     * Source of the genealogy data, the file handler and its loop detector, all read again on
     * every run.
     */
    private final MainWindow app;
    /**
     * Null until the first call to check, which creates it; later calls reuse the same object.
     */
    private DataCheckPopupFactory report;


    public DataChecker(final MainWindow app) {
        this.app = app;
    }


    /**
     * Adds rows to the report only for the items present in options and returns the filled report.
     * Row order follows the calls below: loop errors, future events and facts, then each person's
     * checks, then family events, duplicate persons and place names.
     */
    public DataCheckPopupFactory check(final List<DataCheckOptions.Item> options) {
        // The first run sets up the title, help topic, sort column index 2 and the three columns
        // Id, Name and Information; later runs skip that set-up and only clear old rows.
        if (report == null) {
            report = new DataCheckPopupFactory();
            report.setDialogTitle(nl.oblano.messages.Literals.literal("Title|DataCheck"));
            report.setHelpTopic(ActionType.MAINTENANCE_DATA_CHECK);
            report.setSortColumn(2);
            report.addColumn("Header|Id", Integer.class);
            report.addColumn("Header|Name");
            report.addColumn("Header|Information");
        } else {
            report.clearRows();
        }
        // The refresher is replaced on every run, so a refresh repeats the options of the latest
        // call and not those of the first.
        report.setRefresher(new ApplyOptionsTask(app, options));
        // Loop errors are added first on purpose: report.isEmpty just after holds only when no
        // loop rows were found, and only then is the loop detector's stored error cleared. Moving
        // another check before this would leave the stored error in place whenever that check
        // reports anything.
        if (options.contains(DataCheckOptions.Item.LOOP_ERROR)) {
            report.addRows(loopErrors(app));
            if (report.isEmpty()) {
                app.getFileHandler().getLoopDetector().clearLoopError();
            }
        }
        if (options.contains(DataCheckOptions.Item.EVENTS)) {
            report.addRows(futureEvents(app.getGenealogyData()));
        }
        if (options.contains(DataCheckOptions.Item.FACTS)) {
            report.addRows(futureFacts(app.getGenealogyData()));
        }
        // A person with the NO_DATA_CHECK option is skipped by every per-person check below unless
        // EXCLUDED_PERSONS is among the options.
        for (Person person: app.getGenealogyData().getPersons()) {
            if (options.contains(DataCheckOptions.Item.EXCLUDED_PERSONS)
                    || !person.isOptionEnabled(Person.Option.NO_DATA_CHECK)) {
                if (options.contains(DataCheckOptions.Item.NAME)) {
                    report.addRows(nameChecks(person));
                }
                if (options.contains(DataCheckOptions.Item.SEX)) {
                    report.addRows(sexChecks(person));
                }
                if (options.contains(DataCheckOptions.Item.AGE)) {
                    report.addRows(ageChecks(person));
                }
                // EVENTS selects four per-person checks at once: stillborn rules, event order and
                // ages, duplicate partners and relationships, and spacing between a woman's
                // children.
                if (options.contains(DataCheckOptions.Item.EVENTS)) {
                    report.addRows(stillbornChecks(person));
                    report.addRows(eventChecks(person));
                    report.addRows(partnerChecks(person));
                    report.addRows(childSpacingChecks(person));
                }
                if (options.contains(DataCheckOptions.Item.FACTS)) {
                    report.addRows(factChecks(person));
                }
                if (options.contains(DataCheckOptions.Item.WITNESSES)) {
                    report.addRows(witnessChecks(person));
                }
                if (options.contains(DataCheckOptions.Item.DUPLICATE_MATERIAL)) {
                    report.addRows(duplicateMaterialChecks(person));
                }
                // The connection test needs both the NO_CONNECTION option and isUnconnected; the
                // row is a warning that links to the person editor.
                if (options.contains(DataCheckOptions.Item.NO_CONNECTION) && person.isUnconnected()) {
                    final PersonRow row = new PersonRow(person,
                            nl.oblano.messages.Literals.literal("CheckInfo|NoConnectionWithOtherPerson"));
                    row.setLinkData(LinkData.PERSON);
                    report.addRow(row);
                }
            }
        }
        // Family checks run after the per-person loop and apply their own exclusion rule per
        // family, so a family can be checked even when one partner is excluded.
        if (options.contains(DataCheckOptions.Item.EVENTS)) {
            report.addRows(familyEventChecks(options, app.getGenealogyData()));
        }
        if (options.contains(DataCheckOptions.Item.DUPLICATE_PERSONS)) {
            report.addRows(duplicatePersons(app.getGenealogyData()));
        }
        // Place names are taken from the file handler's stored values for the PLACE field, not by
        // walking the events of each person.
        if (options.contains(DataCheckOptions.Item.PLACE_NAMES)) {
            report.addRows(placeNameChecks(
                    app.getFileHandler().getFieldValues().getFieldValues(FieldType.PLACE)));
        }
        return report;
    }

    /**
     * Asks the loop detector for each person's loop path in tree order and stops at the first
     * non-empty one, turning each person on that path into an error row. For example, if the first
     * person's path is empty and the second person's path is [B, C], rows for B and C are returned
     * and no later person is asked.
     */
    private static List<PersonRow> loopErrors(final MainWindow app) {
        final List<PersonRow> rows = new ArrayList<>();
        for (Person person: app.getGenealogyData().getPersons()) {
            final List<Person> loopPersons = app.getFileHandler().getLoopDetector().getLoopPath(person);
            if (!loopPersons.isEmpty()) {
                for (Person p: loopPersons) {
                    final PersonRow row = new PersonRow(p, nl.oblano.messages.Literals.literal("CheckInfo|LoopError"));
                    row.setError(true);
                    row.setLinkData(LinkData.PERSON);
                    rows.add(row);
                }
                // This break ends the outer loop as well, so at most one loop path is reported in
                // a run.
                break;
            }
        }
        return rows;
    }

    /**
     * Reports every dated person event and every dated family event that lies after today as an
     * error. Person rows link to the person editor; family rows belong to the husband, name the
     * wife through relationshipReference and link to the family.
     */
    private static List<PersonRow> futureEvents(final FamilyTree genealogyData) {
        final List<PersonRow> rows = new ArrayList<>();
        // Today's date is taken once, so every comparison in this run uses the same reference
        // date.
        final HistoricalDate today = new HistoricalDate();

        for (Person person: genealogyData.getPersons()) {
            for (LifeEvent e: person.getLifeEvents()) {
                if (e.hasDate()) {
                    // Only a result above zero counts, so an event dated today is not reported.
                    if (e.getDate().getDate().compareDates(today) > 0) {
                        final PersonRow row = new PersonRow(person, new MessageKey(
                                "CheckInfo|FutureDate", describeEvent(e), e.getDate().getDate()));
                        row.setError(true);
                        row.setLinkData(LinkData.PERSON);
                        rows.add(row);
                    }
                }
            }
        }
        for (Family family: genealogyData.getFamilies()) {
            for (LifeEvent e: family.getLifeEvents()) {
                if (e.hasDate()) {
                    if (e.getDate().getDate().compareDates(today) > 0) {
                        // Both partners are read only for the message; the row belongs to the
                        // husband and the wife is named as partner.
                        final Person husband = family.getHusband();
                        final Person wife = family.getWife();
                        final PersonRow row = new PersonRow(husband, new MessageKey(
                                "CheckInfo|FutureDate", relationshipReference(e, wife), e.getDate().getDate()));
                        row.setError(true);
                        row.setLinkData(new LinkData(family));
                        rows.add(row);
                    }
                }
            }
        }
        return rows;
    }

    /**
     * Same future-date test for fact periods: the start date is tested first, then the end date,
     * and either may be null and is then ignored. Each row links to the fact itself and wraps the
     * fact name in a CheckInfo|Fact text.
     */
    private static List<PersonRow> futureFacts(final FamilyTree genealogyData) {
        final List<PersonRow> rows = new ArrayList<>();
        final HistoricalDate today = new HistoricalDate();

        for (Person person: genealogyData.getPersons()) {
            for (Fact fact: person.getFacts()) {
                if (fact.hasPeriod()) {
                    if (fact.getPeriod().getStart() != null
                            && fact.getPeriod().getStart().getDate().compareDates(today) > 0) {
                        final MessageKey eventText = new MessageKey("CheckInfo|Fact", describeEvent(fact));
                        final PersonRow row = new PersonRow(person, new MessageKey(
                                "CheckInfo|FutureDate", eventText, fact.getPeriod().getStart().getDate()));
                        row.setError(true);
                        row.setLinkData(new LinkData(fact));
                        rows.add(row);
                        // Skipping the end test once the start is in the future keeps a fact whose
                        // start and end both lie ahead to a single row.
                        continue;
                    }
                    if (fact.getPeriod().getEnd() != null
                            && fact.getPeriod().getEnd().getDate().compareDates(today) > 0) {
                        final MessageKey eventText = new MessageKey("CheckInfo|Fact", describeEvent(fact));
                        final PersonRow row = new PersonRow(person, new MessageKey(
                                "CheckInfo|FutureDate", eventText, fact.getPeriod().getEnd().getDate()));
                        row.setError(true);
                        row.setLinkData(new LinkData(fact));
                        rows.add(row);
                    }
                }
            }
        }
        return rows;
    }

    /**
     * An empty name gives only the NoNameSpecified error, and no further name checks run for that
     * person. A non-empty name gets one surname check and then the text checks.
     */
    private static List<PersonRow> nameChecks(final Person person) {
        final List<PersonRow> rows = new ArrayList<>();
        if (person.getName().isEmpty()) {
            final PersonRow row = new PersonRow(
                    person, nl.oblano.messages.Literals.literal("CheckInfo|NoNameSpecified"));
            row.setError(true);
            row.setLinkData(LinkData.PERSON);
            rows.add(row);
        } else {
            // A surname prefix without a surname is an error. Only when that does not apply is a
            // missing full surname considered, and then only for persons with a start event whose
            // year is greater than 1811. For example, start year 1811 gives no row, while start
            // year 1812 gives a SurnameMissing warning.
            if (person.getName().getSurname().isEmpty() && !person.getName().getSurnamePrefix().isEmpty()) {
                final PersonRow row = new PersonRow(
                        person, nl.oblano.messages.Literals.literal("CheckInfo|SurnameWithPrefixOnly"));
                row.setError(true);
                row.setLinkData(LinkData.PERSON);
                rows.add(row);
            } else if (person.getName().getFullSurname().isEmpty() && person.getStartEvent() != null
                    && person.getStartEvent().getDate().getDate().getYear() > 1811) {
                final PersonRow row = new PersonRow(person, nl.oblano.messages.Literals.literal("CheckInfo|SurnameMissing"));
                row.setLinkData(LinkData.PERSON);
                rows.add(row);
            }
            // Each finding from nameTextChecks becomes its own warning row, so one name can give
            // several rows, all linking to the person editor.
            for (Translatable text: nameTextChecks(person)) {
                final PersonRow row = new PersonRow(person, text);
                row.setLinkData(LinkData.PERSON);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Unknown and intersex sex each give one warning and skip the partner test. Otherwise a
     * partner of the same sex is reported only when this person is the husband of the family, so
     * each such family gives one row, owned by the husband and linking to the partner.
     */
    private static List<PersonRow> sexChecks(final Person person) {
        final List<PersonRow> rows = new ArrayList<>();
        if (person.getSex() == Sex.UNKNOWN) {
            final PersonRow row = new PersonRow(person, nl.oblano.messages.Literals.literal("CheckInfo|Sex|Unknown"));
            row.setLinkData(LinkData.PERSON);
            rows.add(row);
        } else if (person.getSex() == Sex.INTERSEX) {
            final PersonRow row = new PersonRow(person, nl.oblano.messages.Literals.literal("CheckInfo|Sex|Intersex"));
            row.setLinkData(LinkData.PERSON);
            rows.add(row);
        } else {
            for (Family family: person.getPartnerFamilies()) {
                if (family.getHusband() == person) {
                    final Person partner = family.getPartnerOf(person);
                    if (partner != null && person.getSex() == partner.getSex()) {
                        final PersonRow row = new PersonRow(person, new MessageKey("CheckInfo|SameSexAsPartner", partner));
                        row.setLinkData(new LinkData(partner));
                        rows.add(row);
                    }
                }
            }
        }
        return rows;
    }

    /**
     * Two independent warnings: a computed age above Person.MAXIMUM_AGE, and a deceased person
     * with a start event but no end event who would still be younger than MAXIMUM_AGE today.
     */
    private static List<PersonRow> ageChecks(final Person person) {
        final List<PersonRow> rows = new ArrayList<>();

        final Age personAge = AgeFormatter.ageInfo(person);
        // ageInfo may return null when no age can be computed. No warning is given then.
        if (personAge != null && personAge.getYears() > Person.MAXIMUM_AGE) {
            final PersonRow row = new PersonRow(person, new MessageKey(
                    "CheckInfo|Age", String.valueOf(personAge.getYears())));
            row.setLinkData(LinkData.PERSON);
            rows.add(row);
        }

        // Stillborn persons are left out here. The possible age runs from the start date to today,
        // and only when it is below MAXIMUM_AGE is the missing end event reported, with the start
        // year in the message. A person whose start lies further back than MAXIMUM_AGE years is
        // not flagged.
        if (!person.isStillborn() && person.isDeceased()) {
            if (person.getStartEvent() != null && person.getEndEvent() == null) {
                final Age possibleAge = new Age(person.getStartEvent().getDate(),
                        new QualifiedDate(new HistoricalDate()));
                if (possibleAge.getYears() < Person.MAXIMUM_AGE) {
                    final String birthYear = String.valueOf(person.getStartEvent().getDate().getDate().getYear());
                    final PersonRow row = new PersonRow(person, new MessageKey(
                            "CheckInfo|DeceasedWithoutEndDate", birthYear));
                    row.setLinkData(LinkData.PERSON);
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * Runs only when the birth is marked stillborn and otherwise returns Collections.emptyList. Up
     * to three error rows are possible: birth and death dates that differ, partners or children,
     * and active associations. Each row links to a different editor: person, relationship or
     * association.
     */
    private static List<PersonRow> stillbornChecks(final Person person) {
        if (person.getBirth() != null && person.getBirth().isStillborn()) {
            final List<PersonRow> rows = new ArrayList<>();
            // The dates are compared only when birth and death both exist and both have a date, so
            // a missing death gives no date row.
            if (person.getBirth().hasDate() && person.getDeath() != null && person.getDeath().hasDate()) {
                if (person.getBirth().getDate().compareQualified(person.getDeath().getDate()) != 0) {
                    final PersonRow row = new PersonRow(person,
                            nl.oblano.messages.Literals.literal("CheckInfo|StillbornWithDifferentDates"));
                    row.setError(true);
                    row.setLinkData(LinkData.PERSON);
                    rows.add(row);
                }
            }
            if (person.getPartners().size() != 0 || person.hasChildren()) {
                final PersonRow row = new PersonRow(person,
                        nl.oblano.messages.Literals.literal("CheckInfo|StillbornWithPartnerOrChildren"));
                row.setError(true);
                row.setLinkData(LinkData.RELATIONSHIP);
                rows.add(row);
            }
            if (person.getActiveAssociations().size() != 0) {
                final PersonRow row = new PersonRow(person,
                        nl.oblano.messages.Literals.literal("CheckInfo|StillbornAndWitness"));
                row.setError(true);
                row.setLinkData(LinkData.ASSOCIATION);
                rows.add(row);
            }
            return rows;
        }
        return Collections.emptyList();
    }

    /**
     * Collects date-order and plausibility findings for one person. It checks the baptism
     * qualifier, baptism, burial and end events against birth, death and start, relationship
     * events against the person's lifespan, the person's age at the children's start events, the
     * person's start against each parent's lifespan, and source problems on each life event.
     */
    private static List<PersonRow> eventChecks(final Person person) {
        final List<PersonRow> rows = new ArrayList<>();

        // A dated baptism whose qualifier is anything other than EXACT is reported as a warning,
        // not as an error.
        if (person.getBaptism() != null && person.getBaptism().hasDate()) {
            if (person.getBaptism().getDate().getQualifier() != QualifiedDate.Qualifier.EXACT) {
                final PersonRow row = new PersonRow(person, new MessageKey(
                        "CheckInfo|BaptismDateUncertain", person.getBaptism().getDate()));
                row.setLinkData(LinkData.PERSON);
                rows.add(row);
            }
        }

        // Baptism before birth, burial before death and end before start are each an error row.
        // The difference is measured from the earlier event to the later one and shown in
        // parentheses.
        if (DateComparison.isOnSide(person.getBaptism(), DateComparison.DateSide.BEFORE, person.getBirth())) {
            final Age difference = ageBetween(person.getBaptism(), person.getBirth());
            final PersonRow row = new PersonRow(person,
                    eventBeforeEvent(person.getBaptism(), person.getBirth(), difference));
            row.setError(true);
            row.setLinkData(LinkData.PERSON);
            rows.add(row);
        }

        if (DateComparison.isOnSide(person.getBurial(), DateComparison.DateSide.BEFORE, person.getDeath())) {
            final Age difference = ageBetween(person.getBurial(), person.getDeath());
            final PersonRow row = new PersonRow(person,
                    eventBeforeEvent(person.getBurial(), person.getDeath(), difference));
            row.setError(true);
            row.setLinkData(LinkData.PERSON);
            rows.add(row);
        }

        if (DateComparison.isOnSide(person.getEndEvent(), DateComparison.DateSide.BEFORE, person.getStartEvent())) {
            final Age difference = ageBetween(person.getEndEvent(), person.getStartEvent());
            final PersonRow row = new PersonRow(person,
                    eventBeforeEvent(person.getEndEvent(), person.getStartEvent(), difference));
            row.setError(true);
            row.setLinkData(LinkData.PERSON);
            rows.add(row);
        }

        // Families with fewer than two partners are skipped, so a partner is present to name in
        // the relationship messages.
        for (Family family: person.getPartnerFamilies()) {
            if (family.getPartners().size() < 2) {
                continue;
            }
            final Person partner = family.getPartnerOf(person);
            for (LifeEvent e: family.getLifeEvents()) {
                boolean error = false;
                // A family event before the person's start, or the person's end before a family
                // event, is an error; error records that either one was found for this event.
                if (DateComparison.isOnSide(e, DateComparison.DateSide.BEFORE, person.getStartEvent())) {
                    final Age difference = ageBetween(e, person.getStartEvent());
                    final PersonRow row = new PersonRow(person,
                            eventBeforeRelationship(e, person.getStartEvent(), partner, difference));
                    row.setError(true);
                    row.setLinkData(new LinkData(family));
                    rows.add(row);
                    error = true;
                }
                if (DateComparison.isOnSide(person.getEndEvent(), DateComparison.DateSide.BEFORE, e)) {
                    final Age difference = ageBetween(person.getEndEvent(), e);
                    final PersonRow row = new PersonRow(person,
                            eventBeforeRelationship(person.getEndEvent(), e, partner, difference));
                    row.setError(true);
                    row.setLinkData(new LinkData(family));
                    rows.add(row);
                    error = true;
                }
                // The age test runs only when neither order error fired, so one event never gives
                // both an order error and an age warning. An age at the event of under 16 or over
                // 100 years is a warning. For example, a start in March 1800 and a marriage in
                // June 1815 give 15 years and a row.
                if (!error) {
                    if (person.getStartEvent() != null && person.getStartEvent().getDate() != null
                            && e.getDate() != null) {
                        final Age ageDiff = ageBetween(person.getStartEvent(), e);
                        if (ageDiff.getYears() < 16
                                || ageDiff.getYears() > 100) {
                            final PersonRow row = new PersonRow(person, new MessageKey("CheckInfo|AgeAtRelationship",
                                    relationshipReference(e, partner), new AgeDifferenceText(ageDiff, false)));
                            row.setLinkData(new LinkData(family));
                            rows.add(row);
                        }
                    }
                }
            }
        }

        // Finds the person's youngest and oldest age at a child's start event. Children without a
        // start event are skipped.
        if (person.getStartEvent() != null && person.hasChildren()) {
            Age minAgeChild = null;
            Age maxAgeChild = null;
            for (Person child: person.getChildren()) {
                if (child.getStartEvent() == null) {
                    continue;
                }
                final Age ageDiff = ageBetween(person.getStartEvent(), child.getStartEvent());
                // A child who starts before this parent clears the minimum and stops the loop.
                // That order is reported from the child's side by the parent checks further down,
                // and only a maximum found before the break can still give a row here.
                if (ageDiff.isNegative()) {
                    minAgeChild = null;
                    break;
                }
                if (minAgeChild == null || minAgeChild.compareAges(ageDiff) > 0) {
                    minAgeChild = ageDiff;
                }
                if (maxAgeChild == null || maxAgeChild.compareAges(ageDiff) < 0) {
                    maxAgeChild = ageDiff;
                }
            }
            // Under 16 at a child's start is a warning for either sex.
            if (minAgeChild != null && minAgeChild.getYears() < 16) {
                final PersonRow row = new PersonRow(person, new MessageKey(
                        "CheckInfo|AgeAtChildBirth", new AgeDifferenceText(minAgeChild, false)));
                row.setLinkData(LinkData.PERSON);
                rows.add(row);
            }
            // The limit at the oldest child depends on sex: over 80 years for males and over 50
            // for females, and other sexes are never flagged here. For example, a mother aged 51
            // years and 2 months at a start event gives a row, while a father of 79 does not.
            if (maxAgeChild != null &&
                    ((person.getSex() == Sex.MALE && maxAgeChild.getYears() > 80)
                    || (person.getSex() == Sex.FEMALE && maxAgeChild.getYears() > 50))) {
                final PersonRow row = new PersonRow(person, new MessageKey(
                        "CheckInfo|AgeAtChildBirth", new AgeDifferenceText(maxAgeChild, false)));
                row.setLinkData(LinkData.PERSON);
                rows.add(row);
            }
        }

        // Compares this person's start event with the start and end events of each partner in the
        // parent family.
        if (person.getParentFamily() != null) {
            for (Person parent: person.getParentFamily().getPartners()) {
                // Starting before a parent's own start is always an error row; the gap is measured
                // from the parent's start to the child's start.
                if (DateComparison.isOnSide(person.getStartEvent(), DateComparison.DateSide.BEFORE, parent.getStartEvent())) {
                    final Age difference = ageBetween(parent.getStartEvent(), person.getStartEvent());
                    final PersonRow row = new PersonRow(person,
                            parentEventMessage(person.getStartEvent(), DateComparison.DateSide.BEFORE,
                                    parent.getStartEvent(), parent, difference));
                    row.setError(true);
                    row.setLinkData(LinkData.PERSON);
                    rows.add(row);
                }
                // Starting after a parent's end event is judged by how long after it is, by
                // whether the start event is a Birth, and by whether the parent is the mother. The
                // row is added only when isIssue comes out true.
                if (DateComparison.isOnSide(person.getStartEvent(), DateComparison.DateSide.AFTER, parent.getEndEvent())) {
                    final Age difference = ageBetween(parent.getEndEvent(), person.getStartEvent());
                    final PersonRow row = new PersonRow(person,
                            parentEventMessage(person.getStartEvent(), DateComparison.DateSide.AFTER,
                                    parent.getEndEvent(), parent, difference));

                    boolean isIssue;
                    // For a Birth, being born after the mother's end is always an issue. After any
                    // other parent's end it is an issue only beyond 9 months: 10 months gives an
                    // error row, and 8 months gives none.
                    if (person.getStartEvent() instanceof Birth) {
                        if (person.getMother() == parent) {
                            isIssue = true;
                        } else {
                            // E.g. father died recently, allow some time difference
                            isIssue = (difference.getYears() > 0
                                    || difference.getMonths() > 9);
                        }
                        row.setError(isIssue);
                    } else {
                        // E.g. born short time after death of parent
                        if (person.getMother() == parent) {
                            isIssue = difference.getTotalDays() > 6 * 30;
                        } else {
                            isIssue = (difference.getTotalDays() > 450);
                        }
                    }
                    if (isIssue) {
                        row.setLinkData(LinkData.PERSON);
                        rows.add(row);
                    }
                }
            }
        }

        // Checks the sources of each personal life event. A source with no date or description is
        // a warning, and a TEXT source matching the pattern in hasWrongSourceText is an error.
        for (LifeEvent event: person.getLifeEvents()) {
            if (hasUnsourcedEvent(event)) {
                final PersonRow row = new PersonRow(person, new MessageKey(
                        "CheckInfo|EventWithSourceButNoData", describeEvent(event, true)));
                row.setLinkData(LinkData.PERSON);
                rows.add(row);
            }
            if (hasWrongSourceText(event)) {
                final PersonRow row = new PersonRow(person, new MessageKey(
                        "CheckInfo|EventWithWrongSourceText", describeEvent(event, true), event.getSource()));
                row.setError(true);
                row.setLinkData(LinkData.PERSON);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Applies only to women with at least two children. The children are sorted by start date and
     * each neighbouring pair whose dates both pass isValidRange is checked for a gap under 300
     * days or over 14610 days. index is the 0-based position in sorted order, and the pair is
     * named as index and index + 1. These rows carry neither an error flag nor link data.
     */
    private static List<PersonRow> childSpacingChecks(final Person person) {
        if (person.getSex() != Sex.FEMALE || person.getChildren().size() < 2) {
            return Collections.emptyList();
        }
        final List<PersonRow> rows = new ArrayList<>();
        Person previous = null;
        int index = 0;
        final List<Person> children = person.getChildren();
        PersonComparators.sortByStartDate(children);
        for (Person p: children) {
            if (previous != null) {
                final QualifiedDate d1 = previous.getStartDateInfo();
                final QualifiedDate d2 = p.getStartDateInfo();
                if (isValidRange(d1) && isValidRange(d2)) {
                    final Age difference = new Age(d1, d2);
                    // A gap of 0 or 1 days is skipped, and previous and index still advance, so
                    // the next comparison starts from this child.
                    if (difference.getTotalDays() == 0 || difference.getTotalDays() == 1) {
                        // twins or weird start date
                        previous = p;
                        index++;
                        continue;
                    }
                    // For example, children born on 2 January and 1 October of the same non-leap
                    // year are 272 days apart, below 300, so a row is added.
                    if (difference.getTotalDays() < 300
                            || difference.getTotalDays() > 14610) {
                        rows.add(new PersonRow(person, new MessageKey(
                                "CheckInfo|TimeBetweenChildren",
                                describeEvent(previous.getStartEvent()),
                                index,
                                describeEvent(p.getStartEvent()),
                                index + 1,
                                new AgeDifferenceText(difference, false))));
                    }
                }
            }
            previous = p;
            index++;
        }
        return rows;
    }

    /**
     * Accepts a date only when it is not null and neither its year nor its month is -1. A date
     * without a month is rejected, so that child is left out of both of its comparisons.
     */
    private static boolean isValidRange(final QualifiedDate date) {
        return date != null && date.getDate().getYear() != -1 && date.getDate().getMonth() != -1;
    }

    /**
     * Needs at least two partners. A partner who appears more than once in the list gives an error
     * row for each appearance; for example, partners [A, B, A] give two rows naming A and none for
     * B. Duplicate relationship and banns events are checked after that.
     */
    private static List<PersonRow> partnerChecks(final Person person) {
        final List<Person> partners = person.getPartners();
        if (partners.size() < 2) {
            return Collections.emptyList();
        }
        final List<PersonRow> rows = new ArrayList<>();
        for (Person p: partners) {
            if (partners.indexOf(p) != partners.lastIndexOf(p)) {
                final PersonRow row = new PersonRow(person, new MessageKey("CheckInfo|MultipleRelationshipsWith", p));
                row.setError(true);
                row.setLinkData(LinkData.RELATIONSHIP);
                rows.add(row);
            }
        }
        // Relationship and MarriageBanns events are compared separately. Only events of the
        // same class across this person's partner families are paired.
        rows.addAll(duplicateRelationships(person, Relationship.class));
        rows.addAll(duplicateRelationships(person, MarriageBanns.class));
        return rows;
    }

    /**
     * Gathers the event of eventClass from each partner family and compares every pair once,
     * skipping pairs where either date is null. Equal dates give a DuplicateRelationship error;
     * otherwise a small gap gives a PossibleDuplicateRelationship warning.
     */
    private static <T extends LifeEvent> List<PersonRow> duplicateRelationships(
            final Person person, final Class<T> eventClass) {

        final List<LifeEvent> events = new ArrayList<>();
        for (Family family: person.getPartnerFamilies()) {
            final LifeEvent event = family.getLifeEvent(eventClass);
            if (event != null) {
                events.add(event);
            }
        }
        if (events.size() < 2) {
            return Collections.emptyList();
        }
        final List<PersonRow> rows = new ArrayList<>();
        for (int i = 0; i < events.size()-1; i++) {
            final LifeEvent e1 = events.get(i);
            for (int j = i+1; j < events.size(); j++) {
                final LifeEvent e2 = events.get(j);
                final QualifiedDate d1 = e1.getDate();
                final QualifiedDate d2 = e2.getDate();
                if (d1 != null && d2 != null) {
                    if (d1.equals(d2)) {
                        final PersonRow row = new PersonRow(person, new MessageKey("CheckInfo|DuplicateRelationship"));
                        row.setError(true);
                        row.setLinkData(LinkData.RELATIONSHIP);
                        rows.add(row);
                    } else {
                        final Age timeDiff = ageBetween(e1, e2);
                        // Both parts of the gap must be small. For example, 6 months apart is
                        // flagged, while 7 months or 1 year and 2 months is not.
                        if (timeDiff.getYears() < 1 && timeDiff.getMonths() < 7) {
                            final PersonRow row = new PersonRow(person,
                                    new MessageKey("CheckInfo|PossibleDuplicateRelationship"));
                            row.setLinkData(LinkData.RELATIONSHIP);
                            rows.add(row);
                        }
                    }
                }
            }
        }
        return rows;
    }

    /**
     * Checks each family with at least two partners. A family is skipped only when both partners
     * have NO_DATA_CHECK and EXCLUDED_PERSONS is not selected, so one excluded partner is not
     * enough. Every row belongs to the husband and links to the family.
     */
    private static List<PersonRow> familyEventChecks(final List<DataCheckOptions.Item> options,
            final FamilyTree genealogyData) {

        final List<PersonRow> rows = new ArrayList<>();
        for (Family family: genealogyData.getFamilies()) {
            if (family.getPartners().size() < 2) {
                continue;
            }
            if (options.contains(DataCheckOptions.Item.EXCLUDED_PERSONS)
                    || (!family.getHusband().isOptionEnabled(Person.Option.NO_DATA_CHECK)
                    || !family.getWife().isOptionEnabled(Person.Option.NO_DATA_CHECK))) {

                final Person person = family.getHusband();
                // Applies the same two source checks as for personal events to each family event,
                // with rows linking to the family instead of the person.
                for (LifeEvent event: family.getLifeEvents()) {
                    if (hasUnsourcedEvent(event)) {
                        final PersonRow row = new PersonRow(person,
                                new MessageKey(
                                        "CheckInfo|EventWithSourceButNoData", describeEvent(event, true)));
                        row.setLinkData(new LinkData(family));
                        rows.add(row);
                    }
                    if (hasWrongSourceText(event)) {
                        final PersonRow row = new PersonRow(person, new MessageKey(
                                "CheckInfo|EventWithWrongSourceText", describeEvent(event, true), event.getSource()));
                        row.setError(true);
                        row.setLinkData(new LinkData(family));
                        rows.add(row);
                    }
                }
                // Three date-order rules, each an error: relationship before banns, divorce before
                // banns, and divorce before relationship. eventBeforeRelationship decides which
                // side of the message carries the partner reference.
                if (DateComparison.isOnSide(family.getRelationship(), DateComparison.DateSide.BEFORE, family.getMarriageBanns())) {
                    final Age difference = ageBetween(family.getRelationship(), family.getMarriageBanns());
                    final PersonRow row = new PersonRow(person, eventBeforeRelationship(family.getRelationship(),
                            family.getMarriageBanns(), family.getPartnerOf(person), difference));
                    row.setError(true);
                    row.setLinkData(new LinkData(family));
                    rows.add(row);
                }
                if (DateComparison.isOnSide(family.getDivorce(), DateComparison.DateSide.BEFORE, family.getMarriageBanns())) {
                    final Age difference = ageBetween(family.getDivorce(), family.getMarriageBanns());
                    final PersonRow row = new PersonRow(person, eventBeforeRelationship(family.getDivorce(),
                            family.getMarriageBanns(), family.getPartnerOf(person), difference));
                    row.setError(true);
                    row.setLinkData(new LinkData(family));
                    rows.add(row);
                }
                if (DateComparison.isOnSide(family.getDivorce(), DateComparison.DateSide.BEFORE, family.getRelationship())) {
                    final Age difference = ageBetween(family.getDivorce(), family.getRelationship());
                    final PersonRow row = new PersonRow(person, eventBeforeRelationship(family.getDivorce(),
                            family.getRelationship(), family.getPartnerOf(person), difference));
                    row.setError(true);
                    row.setLinkData(new LinkData(family));
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * For each active association, an event with neither date nor place is an error row. Otherwise
     * the person's start must not lie after the witnessed event, and the person's end must not lie
     * before it.
     */
    private static List<PersonRow> witnessChecks(final Person person) {
        if (person.getActiveAssociations().isEmpty()) {
            return EMPTY_LIST;
        }
        final List<PersonRow> rows = new ArrayList<>();
        for (Association a: person.getActiveAssociations()) {
            if (a.getEvent() != null &&
                    (a.getEvent().getDate() != null || a.getEvent().getPlace() != null)) {
                // A deceased or assumed-dead person with a start event but no end event gets a
                // temporary Death event qualified as BEFORE, dated MAXIMUM_AGE years after the
                // start with the same month and day. This keeps the end-side test working; for
                // example, a start on 5 March 1800 with a MAXIMUM_AGE of 100 gives a bound before
                // 5 March 1900.
                LifeEvent startEvent = person.getStartEvent();
                LifeEvent endEvent = person.getEndEvent();
                if (startEvent != null && endEvent == null) {
                    if (person.isDeceased() || person.isAssumedDead()) {
                        final int year = startEvent.getDate().getDate().getYear();
                        final HistoricalDate endDate = new HistoricalDate(
                                year + Person.MAXIMUM_AGE,
                                startEvent.getDate().getDate().getMonth(),
                                startEvent.getDate().getDate().getDay());
                        endEvent = new Death();
                        endEvent.setDate(new QualifiedDate(endDate, QualifiedDate.Qualifier.BEFORE));
                    }
                }
                if (DateComparison.isOnSide(startEvent, DateComparison.DateSide.AFTER, a.getEvent())) {
                    final Age difference = ageBetween(a.getEvent(), startEvent);
                    final Translatable witness = AssociationFormatter.eventDescription(a);
                    final PersonRow row = new PersonRow(person,
                            new MessageKey("CheckInfo|EventAfterWitnessedEvent",
                                    describeEvent(startEvent), witness, new AgeDifferenceText(difference)));
                    // A difference with MAXIMUM precision stays a warning; any other precision
                    // makes the row an error.
                    row.setError(difference.getPrecision() != Age.Precision.MAXIMUM);
                    row.setLinkData(LinkData.ASSOCIATION);
                    rows.add(row);
                }
                if (DateComparison.isOnSide(endEvent, DateComparison.DateSide.BEFORE, a.getEvent())) {
                    final Age difference = ageBetween(endEvent, a.getEvent());
                    final Translatable witness = AssociationFormatter.eventDescription(a);
                    final PersonRow row = new PersonRow(person,
                            new MessageKey("CheckInfo|EventBeforeWitnessedEvent",
                                    describeEvent(endEvent), witness, new AgeDifferenceText(difference)));
                    row.setError(difference.getPrecision() != Age.Precision.MAXIMUM);
                    row.setLinkData(LinkData.ASSOCIATION);
                    rows.add(row);
                }
            } else {
                final Translatable witness = AssociationFormatter.eventDescription(a);
                final PersonRow row = new PersonRow(person,
                        new MessageKey("CheckInfo|WitnessAtUndefinedEvent", witness));
                row.setError(true);
                row.setLinkData(LinkData.ASSOCIATION);
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Checks each fact of a person for an invalid category, missing data, a bad or out-of-life
     * period and a TEXT source matching the path pattern. It then adds one warning for more than
     * one religion fact and an error for each pair of equal facts.
     */
    private static List<PersonRow> factChecks(final Person person) {
        if (person.getFacts().isEmpty()) {
            return EMPTY_LIST;
        }
        final List<PersonRow> rows = new ArrayList<>();
        // Each invalid category is reported once per person, however many facts use it; later
        // facts with the same category add no row.
        final List<String> invalidFactCategories = new ArrayList<>();
        for (Fact fact: person.getFacts()) {
            if (fact.getCategory() != null && !Fact.isValidCategory(fact.getCategory())) {
                if (!invalidFactCategories.contains(fact.getCategory())) {
                    invalidFactCategories.add(fact.getCategory());
                    final PersonRow row = new PersonRow(person,
                            new MessageKey("CheckInfo|CategoryInvalid", fact.getCategory()));
                    row.setLinkData(new LinkData(fact));
                    rows.add(row);
                }
            }
            if (!fact.containsData()) {
                final PersonRow row = new PersonRow(person, new MessageKey(
                        "CheckInfo|FactWithoutData", describeEvent(fact)));
                // A MISCELLANEOUS fact without data but with a non-TEXT source is only a warning;
                // every other fact without data is an error.
                final boolean warning = (fact.getType() == Fact.Type.MISCELLANEOUS
                        && fact.hasSource()
                        && fact.getSource().getType() != Source.DataType.TEXT);
                if (!warning) {
                    row.setError(true);
                }
                row.setLinkData(new LinkData(fact));
                rows.add(row);
            }
            // A RANGE period must also pass isValid(true). A DATE period is tested against the
            // person's start and end, while any other type tests both period start and period end
            // against both life events, giving up to four warning rows for one fact.
            if (fact.hasPeriod()) {
                final Period period = fact.getPeriod();
                if (period.getType() == Period.Type.RANGE) {
                    if (!period.isValid(true)) {
                        final PersonRow row = new PersonRow(person,
                                new MessageKey("CheckInfo|InvalidPeriodForFact", describeEvent(fact)));
                        row.setLinkData(new LinkData(fact));
                        row.setError(true);
                        rows.add(row);
                    }
                }
                if (period.getType() == Period.Type.DATE) {
                    if (DateComparison.isOnSide(person.getStartEvent(), DateComparison.DateSide.AFTER, period.getDate())) {
                        final Age difference = new Age(period.getDate(), person.getStartEvent().getDate());
                        final MessageKey s = new MessageKey("CheckInfo|Fact", describeEvent(fact));
                        final PersonRow row = new PersonRow(person,
                                eventSideMessage(person.getStartEvent(), DateComparison.DateSide.AFTER, s, difference));
                        row.setLinkData(new LinkData(fact));
                        rows.add(row);
                    }
                    if (DateComparison.isOnSide(person.getEndEvent(), DateComparison.DateSide.BEFORE, period.getDate())) {
                        final Age difference = new Age(person.getEndEvent().getDate(), period.getDate());
                        final MessageKey s = new MessageKey("CheckInfo|Fact", describeEvent(fact));
                        final PersonRow row = new PersonRow(person,
                                eventSideMessage(person.getEndEvent(), DateComparison.DateSide.BEFORE, s, difference));
                        row.setLinkData(new LinkData(fact));
                        rows.add(row);
                    }
                } else {
                    if (DateComparison.isOnSide(person.getStartEvent(), DateComparison.DateSide.AFTER, period.getStart())) {
                        final Age difference = new Age(period.getStart(), person.getStartEvent().getDate());
                        final MessageKey s = new MessageKey("CheckInfo|StartFact", describeEvent(fact));
                        final PersonRow row = new PersonRow(person, eventSideMessage(
                                person.getStartEvent(), DateComparison.DateSide.AFTER, s, difference));
                        row.setLinkData(new LinkData(fact));
                        rows.add(row);
                    }
                    if (DateComparison.isOnSide(person.getStartEvent(), DateComparison.DateSide.AFTER, period.getEnd())) {
                        final Age difference = new Age(period.getEnd(), person.getStartEvent().getDate());
                        final MessageKey s = new MessageKey("CheckInfo|EndFact", describeEvent(fact));
                        final PersonRow row = new PersonRow(person, eventSideMessage(
                                person.getStartEvent(), DateComparison.DateSide.AFTER, s, difference));
                        row.setLinkData(new LinkData(fact));
                        rows.add(row);
                    }
                    if (DateComparison.isOnSide(person.getEndEvent(), DateComparison.DateSide.BEFORE, period.getStart())) {
                        final Age difference = new Age(person.getEndEvent().getDate(), period.getStart());
                        final MessageKey s = new MessageKey("CheckInfo|StartFact", describeEvent(fact));
                        final PersonRow row = new PersonRow(person, eventSideMessage(
                                person.getEndEvent(), DateComparison.DateSide.BEFORE, s, difference));
                        row.setLinkData(new LinkData(fact));
                        rows.add(row);
                    }
                    if (DateComparison.isOnSide(person.getEndEvent(), DateComparison.DateSide.BEFORE, period.getEnd())) {
                        final Age difference = new Age(person.getEndEvent().getDate(), period.getEnd());
                        final MessageKey s = new MessageKey("CheckInfo|EndFact", describeEvent(fact));
                        final PersonRow row = new PersonRow(person, eventSideMessage(
                                person.getEndEvent(), DateComparison.DateSide.BEFORE, s, difference));
                        row.setLinkData(new LinkData(fact));
                        rows.add(row);
                    }
                }
            }
            if (hasWrongSourceText(fact)) {
                final PersonRow row = new PersonRow(person, new MessageKey(
                        "CheckInfo|FactWithWrongSourceText", describeEvent(fact), fact.getSource()));
                row.setError(true);
                row.setLinkData(new LinkData(fact));
                rows.add(row);
            }
        }
        // Having more than one RELIGION fact gives a single warning row, however many there are.
        if (person.getFacts(Fact.Type.RELIGION).size() > 1) {
            final PersonRow row = new PersonRow(person, nl.oblano.messages.Literals.literal("CheckInfo|MultipleReligions"));
            row.setLinkData(LinkData.ASSOCIATION);
            rows.add(row);
        }

        // Every pair of facts is compared once with equals, and the later fact of an equal pair is
        // named and linked. For example, three equal facts form the pairs (0,1), (0,2) and (1,2)
        // and give three rows.
        final List<Fact> facts = person.getFacts();
        for (int i = 0; i < facts.size()-1; i++) {
            final Fact f1 = facts.get(i);
            for (int j = i+1; j < facts.size(); j++) {
                final Fact f2 = facts.get(j);
                if (f1.equals(f2)) {
                    final PersonRow row = new PersonRow(person, new MessageKey("CheckInfo|DuplicateFact", describeEvent(f2)));
                    row.setError(true);
                    row.setLinkData(new LinkData(f2));
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * Gathers media paths from portraits, personal events, facts and the events of partner
     * families into one list. A path seen again is put in a set, so each repeated path gives
     * exactly one warning however often it appears. Row order follows the set's iteration order.
     */
    private static List<PersonRow> duplicateMaterialChecks(final Person person) {
        final List<String> paths = new ArrayList<>();
        final Set<String> duplicatePaths = new HashSet<>();
        for (Portrait p: person.getPortraits()) {
            final String path = p.getMaterial().getPath();
            if (paths.contains(path)) {
                duplicatePaths.add(path);
            } else {
                paths.add(path);
            }
        }

        for (LifeEvent e: person.getLifeEvents()) {
            for (MediaPath mp: materialsOf(e)) {
                final String p = mp.getPath();
                if (paths.contains(p)) {
                    duplicatePaths.add(p);
                } else {
                    paths.add(p);
                }
            }
        }

        for (Fact fact: person.getFacts()) {
            for (MediaPath mp: materialsOf(fact)) {
                final String p = mp.getPath();
                if (paths.contains(p)) {
                    duplicatePaths.add(p);
                } else {
                    paths.add(p);
                }
            }
        }

        for (Family family: person.getPartnerFamilies()) {
            for (LifeEvent e: family.getLifeEvents()) {
                for (MediaPath mp: materialsOf(e)) {
                    final String p = mp.getPath();
                    if (paths.contains(p)) {
                        duplicatePaths.add(p);
                    } else {
                        paths.add(p);
                    }
                }
            }
        }

        if (duplicatePaths.isEmpty()) {
            return Collections.emptyList();
        }
        final List<PersonRow> rows = new ArrayList<>();
        for (String duplicatePath: duplicatePaths) {
            final PersonRow row = new PersonRow(person, new MessageKey("CheckInfo|DuplicateMaterial", duplicatePath));
            row.setLinkData(LinkData.PERSON);
            rows.add(row);
        }
        return rows;
    }

    /**
     * Returns the source material files of a sourced item, or an empty list when the item is null
     * or hasMaterial is false.
     */
    private static List<MediaPath> materialsOf(final Sourced sourced) {
        if (sourced != null && sourced.hasMaterial()) {
            return sourced.getSource().getSourceMaterial().getFiles();
        }
        return Collections.emptyList();
    }

    /**
     * Collects duplicate candidates in two passes: persons with equal sort names who share an
     * equally dated record event, and two-partner families whose partner sort names match. The set
     * merges pairs found more than once, and pairs with equal ids are dropped before the rows are
     * made.
     */
    private static List<PersonRow> duplicatePersons(final FamilyTree genealogyData) {
        final Set<DuplicateCandidate> candidates = new HashSet<>();

        // find possible duplicate persons
        final List<Person> persons = genealogyData.getPersons();
        // The list returned by getPersons is sorted in place by sort name, and the break below
        // depends on this order: once names differ, no later person can match p1.
        persons.sort(new NameComparator());
        for (int i = 0; i < persons.size()-1; i++) {
            final Person p1 = persons.get(i);
            for (int j = i+1; j < persons.size(); j++) {
                final Person p2 = persons.get(j);
                if (!p1.getName().getSortName().equals(p2.getName().getSortName())) {
                    break;
                }
                final LifeEvent se = findSharedEvent(p1, p2);
                if (se != null) {
                    candidates.add(new DuplicateCandidate(p1, p2, se));
                }
            }
        }

        // find possible duplicate partners
        final List<Family> families = genealogyData.getFamilies();
        // Iterates over an array copy, so removing from families does not disturb the loop.
        // Afterwards only families with exactly two partners remain for the key comparison.
        for (Family family: families.toArray(new Family[0])) {
            if (family.getPartners().size() != 2) {
                families.remove(family);
            }
        }
        families.sort(new FamilyComparator());
        for (int i = 0; i < families.size()-1; i++) {
            final Family family1 = families.get(i);
            for (int j = i+1; j < families.size(); j++) {
                final Family family2 = families.get(j);
                if (!FamilyComparator.partnerKey(family1).equals(FamilyComparator.partnerKey(family2))) {
                    break;
                }
                // Matching families give two candidates: the husbands, with the first wife's name
                // as reason, and the wives, with the first husband's name.
                candidates.add(new DuplicateCandidate(family1.getHusband(), family2.getHusband(), family1.getWife().getName()));
                candidates.add(new DuplicateCandidate(family1.getWife(), family2.getWife(), family1.getHusband().getName()));
            }
        }

        final List<PersonRow> rows = new ArrayList<>();
        // A candidate found through a shared event links to the person editor, and a partner match
        // links to the relationship editor.
        for (DuplicateCandidate dc: candidates) {
            if (dc.differentIds()) {
                final PersonRow row = new PersonRow(dc.person, dc.reasonText());
                if (dc.hasSource()) {
                    row.setLinkData(LinkData.PERSON);
                } else {
                    row.setLinkData(LinkData.RELATIONSHIP);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Returns p1's event for the first record class, in AtmConstants.recordClasses order, where
     * both persons have an event and both dates are equal and not null. The same id on both sides
     * gives null at once.
     */
    private static LifeEvent findSharedEvent(final Person p1, final Person p2) {
        if (p1.getId() == p2.getId()) {
            return null;
        }
        for (Class recordClass: AtmConstants.recordClasses) {
            final LifeEvent e1 = p1.getLifeEvent(recordClass);
            final LifeEvent e2 = p2.getLifeEvent(recordClass);
            if (e1 != null && e2 != null) {
                final QualifiedDate d1 = e1.getDate();
                final QualifiedDate d2 = e2.getDate();
                if (d1 != null && d2 != null) {
                    // stillborn siblings with identical dates are not reported as duplicates
                    if (d1.equals(d2) && !sameStillbornSiblings(p1, p2)) {
                        return e1;
                    }
                }
            }
        }
        return null;
    }

    /**
     * True only when both persons are stillborn, have the same parent family object and have equal
     * start and end date info as compared by Equality.equal.
     */
    private static boolean sameStillbornSiblings(final Person p1, final Person p2) {
        return p1.isStillborn() && p2.isStillborn()
                && p1.getParentFamily() == p2.getParentFamily()
                && Equality.equal(p1.getStartDateInfo(), p2.getStartDateInfo())
                && Equality.equal(p1.getEndDateInfo(), p2.getEndDateInfo());
    }

    /**
     * The invalid-character test runs first, so a name failing both tests gets only that row.
     * Every row uses placeholderPerson and sets no link data.
     */
    private static List<PersonRow> placeNameChecks(final List<String> placeNames) {
        final List<PersonRow> rows = new ArrayList<>();
        for (String placeName: placeNames) {
            if (!NameUtils.isSimpleNameText(placeName)) {
                rows.add(new PersonRow(placeholderPerson,
                        new MessageKey("CheckInfo|PlaceNameContainsInvalidCharacter", placeName)));
            } else if (NameUtils.endsWithSeparator(placeName)) {
                rows.add(new PersonRow(placeholderPerson,
                        new MessageKey("CheckInfo|PlaceNameEndsWithInvalidCharacter", placeName)));
            }
        }
        return rows;
    }

    private static boolean hasUnsourcedEvent(final LifeEvent event) {
        // An event with a source but neither date nor place is reported as having a source
        // without data.
        return !event.hasDateOrDescription() && event.hasSource();
    }

    /**
     * Combines the short heading of a family event with the partner into one Relationship text,
     * used wherever a family event is named in a message.
     */
    private static Translatable relationshipReference(final LifeEvent event, final Person partner) {
        return new MessageKey("CheckInfo|Relationship", describeEvent(event, false), partner);
    }

    /**
     * Both events are named by their short heading, and the gap is put in parentheses because
     * AgeDifferenceText rounds by default.
     */
    private static Translatable eventBeforeEvent(final Sourced event1, final Sourced event2, final Age difference) {
        return new MessageKey("CheckInfo|EventBeforeEvent",
                describeEvent(event1), describeEvent(event2), new AgeDifferenceText(difference));
    }

    /**
     * Decides which side carries the partner reference: eventAfter if it is a Relationship,
     * MarriageBanns or Divorce, otherwise eventBefore. For example, a person's end event before a
     * marriage puts the partner on the marriage side, while a marriage before the person's start
     * puts it on the first side.
     */
    private static Translatable eventBeforeRelationship(final LifeEvent eventBefore, final LifeEvent eventAfter,
                                                        final Person partner, final Age difference) {
        if (isRelationshipEvent(eventAfter)) {
            return new MessageKey("CheckInfo|EventBeforeEvent", describeEvent(eventBefore),
                    relationshipReference(eventAfter, partner), new AgeDifferenceText(difference));
        } else {
            return new MessageKey("CheckInfo|EventBeforeEvent", relationshipReference(eventBefore, partner),
                    describeEvent(eventAfter), new AgeDifferenceText(difference));
        }
    }

    /**
     * Both branches build the same arguments: child event, parent event, parent and gap in
     * parentheses. Only the message key changes with side.
     */
    private static Translatable parentEventMessage(
            final LifeEvent child, final DateComparison.DateSide side, final LifeEvent parentEvent,
            final Person parent, final Age difference) {
        if (side == DateComparison.DateSide.BEFORE) {
            return new MessageKey("CheckInfo|EventBeforeParentEvent",
                    describeEvent(child), describeEvent(parentEvent), parent, new AgeDifferenceText(difference));
        } else {
            return new MessageKey("CheckInfo|EventAfterParentEvent",
                    describeEvent(child), describeEvent(parentEvent), parent, new AgeDifferenceText(difference));
        }
    }

    /**
     * Used by the fact checks. s is the prepared fact text and always takes the second place after
     * the life event; side only selects the message key.
     */
    private static Translatable eventSideMessage(
            final Sourced event, final DateComparison.DateSide side, final Translatable s, final Age difference) {
        if (side == DateComparison.DateSide.BEFORE) {
            return new MessageKey("CheckInfo|EventBeforeEvent", describeEvent(event), s,
                    new AgeDifferenceText(difference));
        } else {
            return new MessageKey("CheckInfo|EventAfterEvent", describeEvent(event), s,
                    new AgeDifferenceText(difference));
        }
    }

    private static Translatable describeEvent(final Sourced sourced) {
        return describeEvent(sourced, false);
    }

    /**
     * A LifeEvent gets a full description when longDescription is true and a heading otherwise. A
     * Fact gets its type label, or its category as plain text for MISCELLANEOUS, and anything else
     * gives null.
     */
    private static Translatable describeEvent(final Sourced sourced, final boolean longDescription) {
        if (sourced instanceof LifeEvent event) {
            if (longDescription) {
                return EventTexts.describeEvent(event);
            } else {
                return EventTexts.eventHeading(event);
            }
        } else if (sourced instanceof Fact fact) {
            if (fact.getType() != Fact.Type.MISCELLANEOUS) {
                return new EnumLabel<>(fact.getType());
            } else {
                return new PlainText(fact.getCategory());
            }
        } else {
            return null;
        }
    }

    /**
     * Returns one message per problem found in the name text, and every lowercase-started given
     * name adds its own entry. For example, forenames "jan piet" give two
     * GivenNameStartsWithLowercase entries.
     */
    private static List<Translatable> nameTextChecks(final Person person) {
        final PersonName name = person.getName();
        final List<Translatable> texts = new ArrayList<>();

        if (!NameUtils.isNameText(person.getName().getFullName())) {
            texts.add(nl.oblano.messages.Literals.literal("Msg|NameContainsInvalidCharacter"));
        }

        final String givenNames = name.getForenames();
        if (!givenNames.isEmpty()) {
            // Splitting on a single space yields empty pieces for double spaces; the isEmpty test
            // below skips them before charAt is called.
            final String[] names = givenNames.split(" ");
            for (String givenName : names) {
                if (!givenName.isEmpty() && Character.isLowerCase(givenName.charAt(0))) {
                    texts.add(nl.oblano.messages.Literals.literal("CheckInfo|GivenNameStartsWithLowercase"));
                }
            }
        }

        // Any uppercase letter in the prefix is found by comparing the prefix with its lower-case
        // form, so an empty prefix passes.
        if (!name.getSurnamePrefix().equals(name.getSurnamePrefix().toLowerCase())) {
            texts.add(nl.oblano.messages.Literals.literal("CheckInfo|NamePrefixContainsUppercase"));
        }

        final String surname = name.getSurname();
        if (!surname.isEmpty()) {
            if (Character.isLowerCase(surname.charAt(0))) {
                texts.add(nl.oblano.messages.Literals.literal("CheckInfo|SurnameStartsWithLowercase"));
            }
        }

        final String patronymic = name.getPatronymic();
        if (!patronymic.isEmpty()) {
            if (Character.isLowerCase(patronymic.charAt(0))) {
                texts.add(nl.oblano.messages.Literals.literal("CheckInfo|PatronymicStartsWithLowercase"));
            }
        }

        final String nickName = name.getCallName();
        if (!nickName.isEmpty()) {
            if (Character.isLowerCase(nickName.charAt(0))) {
                texts.add(nl.oblano.messages.Literals.literal("CheckInfo|NicknameStartsWithLowercase"));
            }
        }

        return texts;
    }

    /**
     * The order of the arguments matters: eventChecks relies on isNegative of the result to see a
     * child who starts before the parent.
     */
    private static Age ageBetween(final LifeEvent e1, final LifeEvent e2) {
        return new Age(e1.getDate(), e2.getDate());
    }

    /**
     * Divorce is grouped with Relationship and MarriageBanns here, so it is also described
     * through a relationship reference.
     */
    private static boolean isRelationshipEvent(final LifeEvent event) {
        return (event instanceof Relationship
                || event instanceof MarriageBanns
                || event instanceof Divorce);
    }

    /**
     * Only TEXT sources are tested. The data matches when it begins with "Sources-", then either
     * nothing or one capital letter, then a slash, as in "Sources-/x" or "Sources-B/x".
     */
    private static boolean hasWrongSourceText(final Sourced sourced) {
        if (sourced.getSource() != null && sourced.getSource().getType() == Source.DataType.TEXT) {
            return sourced.getSource().getData().matches("^Sources-(|[A-Z])/.*");
        }
        return false;
    }

    /**
     * Text for an age gap that is built when toString is called, using Messages for the unit
     * words; round wraps the result in parentheses.
     */
    private static class AgeDifferenceText implements Translatable {

        private final Age age;
        private final boolean round;


        public AgeDifferenceText(final Age age) {
            this(age, true);
        }

        public AgeDifferenceText(final Age age, final boolean round) {
            this.age = age;
            this.round = round;
        }

        @Override
        public String toString() {
            if (age == null) {
                return "";
            } else {
                String ageText = "";
                // Each non-zero part among years, months and days is added with its singular or
                // plural text and joined with ", ". For example, 1 year, 0 months and 3 days give
                // the year text, then ", ", then the days text.
                if (age.getYears() != 0) {
                    if (age.getYears() == 1) {
                        ageText += Messages.getText("Text|Year", new Object[]{String.valueOf(age.getYears())});
                    } else {
                        ageText += Messages.getText("Text|Years", new Object[]{String.valueOf(age.getYears())});
                    }
                }
                if (age.getMonths() != 0) {
                    if (!ageText.isEmpty()) {
                        ageText += ", ";
                    }
                    if (age.getMonths() == 1) {
                        ageText += Messages.getText("Text|Age|InMonth", new Object[]{String.valueOf(age.getMonths())});
                    } else {
                        ageText += Messages.getText("Text|Age|InMonths", new Object[]{String.valueOf(age.getMonths())});
                    }
                }
                if (age.getDays() != 0) {
                    if (!ageText.isEmpty()) {
                        ageText += ", ";
                    }
                    if (age.getDays() == 1) {
                        ageText += Messages.getText("Text|Age|InDay", new Object[]{String.valueOf(age.getDays())});
                    } else {
                        ageText += Messages.getText("Text|Age|InDays", new Object[]{String.valueOf(age.getDays())});
                    }
                }
                // no difference at all
                if (age.getTotalDays() == 0) {
                    ageText = Messages.getText("Text|Age|InDays", new Object[]{String.valueOf(0)});
                }
                // The precision adds a leading ±, > or < or a trailing ?; any other precision
                // leaves the text as it is.
                switch (age.getPrecision()) {
                    case ABOUT -> ageText = "± " + ageText;
                    case MINIMUM -> ageText = "> " + ageText;
                    case MAXIMUM -> ageText = "< " + ageText;
                    case FUZZY -> ageText += "?";
                }
                if (round) {
                    return "(" + ageText + ")";
                } else {
                    return ageText;
                }
            }
        }
    }

    /**
     * One possible duplicate pair, with either the shared event or the partner name kept as the
     * reason for the message.
     */
    private static class DuplicateCandidate {

        final Person person;
        final Person otherPerson;
        final LifeEvent event;
        final PersonName partnerName;

        private int hash;

        DuplicateCandidate(final Person p1, final Person p2, final PersonName partnerName) {
            this(p1, p2, null, partnerName);
        }

        DuplicateCandidate(final Person p1, final Person p2, final LifeEvent sharedEvent) {
            this(p1, p2, sharedEvent, null);
        }

        /**
         * Stores the pair ordered by id, so the same two persons found in either order give equal
         * candidates. equals compares only this ordered pair, so the set keeps the first candidate
         * added and its reason.
         */
        DuplicateCandidate(final Person p1, final Person p2, final LifeEvent sharedEvent, final PersonName partnerName) {
            if (p1.getId() < p2.getId()) {
                this.person = p1;
                this.otherPerson = p2;
            } else {
                this.person = p2;
                this.otherPerson = p1;
            }
            this.event = sharedEvent;
            this.partnerName = partnerName;
        }

        @Override
        public boolean equals(final Object o) {
            if (o == this) {
                return true;
            } else if (o instanceof DuplicateCandidate dc) {
                return (this.person.equals(dc.person) && this.otherPerson.equals(dc.otherPerson));
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            if (this.hash == 0) {
                this.hash = this.person.hashCode() ^ this.person.hashCode();
            }
            return hash;
        }

        @Override
        public String toString() {
            return this.person.getDescription() + " <-> " + this.otherPerson.getDescription();
        }

        /**
         * Equal ids mean both sides are one person, and duplicatePersons drops such pairs.
         */
        public boolean differentIds() {
            return this.person.getId() != this.otherPerson.getId();
        }

        public boolean hasSource() {
            return this.event != null;
        }

        /**
         * Birth and Baptism events give the birth reason, and Death and Burial
         * events give the death reason. Candidates without an event fall back to the partner name,
         * otherwise to an empty reason.
         */
        public Translatable reasonText() {
            final Translatable reason;
            if (this.event instanceof Birth || this.event instanceof Baptism) {
                reason = nl.oblano.messages.Literals.literal("CheckInfo|ReasonBirth");
            } else if (this.event instanceof Death || this.event instanceof Burial) {
                reason = nl.oblano.messages.Literals.literal("CheckInfo|ReasonDeath");
            } else if (this.partnerName != null) {
                reason = new MessageKey("CheckInfo|ReasonPartner", this.partnerName);
            } else {
                reason = new PlainText("");
            }
            // The row belongs to the lower-id person, and the message names the other person with
            // the chosen reason.
            return new MessageKey("CheckInfo|PossibleDuplicatePerson", this.otherPerson.getDescription(), reason);
        }

    }

    /**
     * Raw Comparator that orders persons by sort name, so persons with equal sort names are next
     * to each other after sorting.
     */
    private static class NameComparator implements Comparator {

        public int compareNames(final Person p1, final Person p2) {
            return p1.getName().getSortName().compareTo(p2.getName().getSortName());
        }

        @Override
        public int compare(final Object o1, final Object o2) {
            final Person p1 = (Person)o1;
            final Person p2 = (Person)o2;
            return compareNames(p1, p2);
        }

    }

    private static class FamilyComparator implements Comparator {

        public int compareKeys(final Family f1, final Family f2) {
            return partnerKey(f1).compareTo(partnerKey(f2));
        }

        /**
         * The key is the husband's sort name, " x ", and the wife's sort name; a family without
         * exactly two partners gets an empty key.
         */
        public static String partnerKey(final Family family) {
            if (family.getPartners().size() != 2) {
                return "";
            } else {
                return family.getHusband().getName().getSortName() + " x "
                        + family.getWife().getName().getSortName();
            }
        }

        @Override
        public int compare(final Object o1, final Object o2) {
            final Family f1 = (Family)o1;
            final Family f2 = (Family)o2;
            return compareKeys(f1, f2);
        }

    }

    /**
     * Refresh action stored in the report with the options of one run. It reloads the fact editor
     * first, then calls check with those options on the data checker held by the file handler.
     */
    private static class ApplyOptionsTask implements Refreshable {

        private final MainWindow app;
        private final List<DataCheckOptions.Item> options;


        ApplyOptionsTask(final MainWindow app, final List<DataCheckOptions.Item> options) {
            this.app = app;
            this.options = options;
        }

        @Override
        public void refresh() {
            app.getFactEditor().reload();
            app.getFileHandler().getDataChecker().check(options);
        }

    }

}
