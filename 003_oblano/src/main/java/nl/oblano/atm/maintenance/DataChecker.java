/*
 * Runs consistency checks over the loaded genealogy and collects each finding as a PersonRow in
 * one reusable CheckTable. runCheck first calls createDefaultResult, which clears the table and
 * adds loop errors. It then runs each check whose item is in the chosen options: per-person checks
 * of names, sex, ages, events, facts, witnesses and attached material, followed by checks over the
 * whole genealogy for family events, possible duplicate persons and place names. Each static check
 * returns its own list of rows, marks contradictions with setError(true), leaves doubtful values
 * as warnings and tags each row with a MaterialCategory detail. The table carries a RefreshAction
 * that reruns the same options, and three nested classes format ages, pair possible duplicates and
 * perform that refresh.
 */
package nl.oblano.atm.maintenance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.oblano.atm.FileTypes;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.DateInfo;
import nl.oblano.atm.data.genealogy.DateValue;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Event;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Genealogy2;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MarriageLicense;
import nl.oblano.atm.data.genealogy.Period;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.Age;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.DataCheckOptions;
import nl.oblano.atm.data.general.EmptyPerson;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.atm.data.general.MaterialCategory;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.atm.gui.table.column.TableAction;
import nl.oblano.atm.gui.table.column.check.CheckTable;
import nl.oblano.atm.kinship.AgeText;
import nl.oblano.atm.kinship.AssociationSorter;
import nl.oblano.atm.kinship.AssociationText;
import nl.oblano.atm.kinship.EventOrder;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.text.EnumLabel;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;
import nl.oblano.text.RawText;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the main window, which supplies the data, options and controllers, and keeps the
 * CheckTable that every run fills again.
 */
public final class DataChecker {

    private static final Logger logger = LoggerFactory.getLogger(DataChecker.class);
    
    /**
     * Stands in as the row owner for findings that belong to no person, such as place names with
     * invalid characters.
     */
    private static final Person emptyPerson = new EmptyPerson();
    /**
     * Shared empty list returned by checkWitnesses and checkFacts when a person has nothing to
     * check.
     */
    private static final List<PersonRow> noResults = new ArrayList<>();

    private final MainWindow app;

    /**
     * Built on the first call to createDefaultResult and only cleared after that, so every run
     * returns this same table instance.
     */
    private CheckTable defaultResult;

    public DataChecker(final MainWindow app) {
        this.app = app;
    }

    /**
     * Returns the shared table holding only the loop-error rows. runCheck builds on this call, so
     * the loop check runs before every full data check and its rows come first.
     */
    public CheckTable createDefaultResult() {
        // The first call creates the table with its title, kind and three columns (id, name,
        // information). Later calls clear it so that rows from an earlier run do not remain.
        if(this.defaultResult == null) {
            this.defaultResult = new CheckTable();
            this.defaultResult.setTitle(TextKeys.keyOf("Title|DataCheck"));
            this.defaultResult.setKind(CheckKind.MAINTENANCE_DATA_CHECK);
            this.defaultResult.addColumn("Header|Id", Integer.class);
            this.defaultResult.addColumn("Header|Name");
            this.defaultResult.addColumn("Header|Information");
        } else {
            this.defaultResult.clear();
        }
        // Controleer op lus-fouten:
        for(final Person person: this.app.getGenealogyData().getPersons()) {
            // Each person caught in an association loop gets one error row with the general
            // detail.
            if(AssociationSorter.isInLoop(person)) {
                final PersonRow row = new PersonRow(person, TextKeys.keyOf("CheckInfo|LoopError"));
                row.setError(true);
                row.setDetail(MaterialCategory.GENERAL);
                this.defaultResult.addRow(row);
            }
        }
        // Right after the clear only loop rows can be present, so a non-empty table means at least
        // one loop error. The result is stored on the family tree administration and logged.
        final boolean loopErrorsDetected = !this.defaultResult.isEmpty();
        this.app.getFamilyTree().getAdministration().setLoopErrorDetected(loopErrorsDetected);
        if(loopErrorsDetected) {
            logger.error(Messages.translate("Msg|LoopErrorDetected"));
        }
        // The default action reruns the check with every option item, for a table produced without
        // a chosen option list; runCheck replaces it with its own options.
        this.defaultResult.setAction(new RefreshAction(this.app, new DataCheckOptions().getAllItems()));
        return this.defaultResult;
    }

    /**
     * Runs each check whose item is in options and returns the same table that createDefaultResult
     * refilled. EVENTS adds the future-event, stillborn, event, relationship, child-spacing and
     * family-event checks, and FACTS adds the future-fact and fact checks. Every other item maps
     * to one check.
     */
    public CheckTable runCheck(final List<DataCheckOptions.Item> options) {
        // Roep de data check voor alle entiteiten op:
        final int maxAge = this.app.getOptions().getDataCheck().getMaxAge();
        final CheckTable result = this.createDefaultResult();
        // The future-date checks walk all persons themselves, so they also cover persons that have
        // the no-data-check option.
        if(options.contains(DataCheckOptions.Item.EVENTS)) {
            result.addRows(checkFutureEvents(this.app.getGenealogyData()));
        }
        if(options.contains(DataCheckOptions.Item.FACTS)) {
            result.addRows(checkFutureFacts(this.app.getGenealogyData()));
        }
        for(final Person person: this.app.getGenealogyData().getPersons()) {
            // A person with the NO_DATA_CHECK option is skipped unless the EXCLUDED_PERSONS item
            // is selected, which brings such persons back into every per-person check.
            if(options.contains(DataCheckOptions.Item.EXCLUDED_PERSONS)
                    || !person.isOptionEnabled(Person.Option.NO_DATA_CHECK)) {
                if(options.contains(DataCheckOptions.Item.NAME)) {
                    result.addRows(checkName(person));
                }
                if(options.contains(DataCheckOptions.Item.SEX)) {
                    result.addRows(checkSex(person));
                }
                if(options.contains(DataCheckOptions.Item.AGE)) {
                    result.addRows(checkAge(person, maxAge));
                }
                if(options.contains(DataCheckOptions.Item.EVENTS)) {
                    result.addRows(checkStillborn(person));
                    result.addRows(checkEvents(person));
                    result.addRows(checkRelationships(person));
                    result.addRows(checkChildSpacing(person));
                }
                if(options.contains(DataCheckOptions.Item.FACTS)) {
                    result.addRows(checkFacts(person));
                }
                if(options.contains(DataCheckOptions.Item.WITNESSES)) {
                    result.addRows(checkWitnesses(person));
                }
                if(options.contains(DataCheckOptions.Item.DUPLICATE_MATERIAL)) {
                    result.addRows(DataChecker.checkDuplicateMaterial(person));
                }
                // Unconnected persons get a warning only, because no error flag is set on this
                // row.
                if(options.contains(DataCheckOptions.Item.NO_CONNECTION) && person.isUnconnected()) {
                    final PersonRow row = new PersonRow(person,
                            TextKeys.keyOf("CheckInfo|NoConnectionWithOtherPerson"));
                    row.setDetail(MaterialCategory.GENERAL);
                    result.addRow(row);
                }
            }
        }
        // Family event checks run after the per-person loop and apply their own exclusion test to
        // husband and wife.
        if(options.contains(DataCheckOptions.Item.EVENTS)) {
            result.addRows(checkFamilyEvents(options, this.app.getGenealogyData()));
        }
        if(options.contains(DataCheckOptions.Item.DUPLICATE_PERSONS)) {
            result.addRows(checkDuplicatePersons(this.app.getGenealogyData()));
        }
        // Tests every place value known to the family tree's field values. The rows use
        // emptyPerson because a place belongs to no single person.
        if(options.contains(DataCheckOptions.Item.PLACE_NAMES)) {
            for(final String place: this.app.getFamilyTreeController().getFieldValues().getValues(FieldType.PLACE)) {
                if(!AssociationSorter.hasValidCharacters(place)) {
                    final PersonRow row = new PersonRow(emptyPerson,
                            new KeyedMessage("CheckInfo|PlaceNameContainsInvalidCharacter", place));
                    result.addRow(row);
                }
            }
        }
        // The action keeps the chosen options, so a refresh repeats exactly this selection.
        result.setAction(new RefreshAction(this.app, options));
        return result;
    }

    /**
     * Flags each dated life event whose date value compares greater than a fresh DateValue held as
     * today, first for persons and then for families. All these rows are errors.
     */
    private static List<PersonRow> checkFutureEvents(final Genealogy2 genealogy) {
        final List<PersonRow> result = new ArrayList<>();
        final DateValue today = new DateValue();
        for(final Person person: genealogy.getPersons()) {
            for(final LifeEvent event: person.getLifeEvents()) {
                if(event.hasDate() && event.getDateInfo().getValue().compareTo(today) > 0) {
                    final PersonRow row = new PersonRow(person,
                            new KeyedMessage("CheckInfo|FutureDate",
                                    describeEvent(event), event.getDateInfo().getValue()));
                    row.setError(true);
                    row.setDetail(MaterialCategory.GENERAL);
                    result.add(row);
                }
            }
        }
        // Family rows are owned by the husband, name the wife through relationshipMessage and
        // carry the family as detail.
        for(final Family family: genealogy.getFamilies()) {
            for(final LifeEvent event: family.getLifeEvents()) {
                if(event.hasDate() && event.getDateInfo().getValue().compareTo(today) > 0) {
                    final Person husband = family.getHusband();
                    final Person wife = family.getWife();
                    final PersonRow row = new PersonRow(husband,
                            new KeyedMessage("CheckInfo|FutureDate",
                                    relationshipMessage(event, wife), event.getDateInfo().getValue()));
                    row.setError(true);
                    row.setDetail(new MaterialCategory(family));
                    result.add(row);
                }
            }
        }
        return result;
    }

    /**
     * For facts with a period, the start date is tested first. The end date is tested only when
     * the start is absent or not in the future, so each fact yields at most one future-date row.
     */
    private static List<PersonRow> checkFutureFacts(final Genealogy2 genealogy) {
        final List<PersonRow> result = new ArrayList<>();
        final DateValue today = new DateValue();
        for(final Person person: genealogy.getPersons()) {
            for(final Fact fact: person.getFacts()) {
                if(fact.hasPeriod()) {
                    if(fact.getPeriod().getStart() != null
                            && fact.getPeriod().getStart().getValue().compareTo(today) > 0) {
                        final KeyedMessage factText = new KeyedMessage("CheckInfo|Fact", describeEvent(fact));
                        final PersonRow row = new PersonRow(person,
                                new KeyedMessage("CheckInfo|FutureDate",
                                        factText, fact.getPeriod().getStart().getValue()));
                        row.setError(true);
                        row.setDetail(new MaterialCategory(fact));
                        result.add(row);
                    } else if(fact.getPeriod().getEnd() != null
                            && fact.getPeriod().getEnd().getValue().compareTo(today) > 0) {
                        final KeyedMessage factText = new KeyedMessage("CheckInfo|Fact", describeEvent(fact));
                        final PersonRow row = new PersonRow(person,
                                new KeyedMessage("CheckInfo|FutureDate",
                                        factText, fact.getPeriod().getEnd().getValue()));
                        row.setError(true);
                        row.setDetail(new MaterialCategory(fact));
                        result.add(row);
                    }
                }
            }
        }
        return result;
    }

    /**
     * An empty name gives one error and ends the name checks. Otherwise at most one surname row is
     * added, followed by one row for each name warning.
     */
    private static List<PersonRow> checkName(final Person person) {
        final List<PersonRow> result = new ArrayList<>();
        if(person.getName().isEmpty()) {
            final PersonRow row = new PersonRow(person, TextKeys.keyOf("CheckInfo|NoNameSpecified"));
            row.setError(true);
            row.setDetail(MaterialCategory.GENERAL);
            result.add(row);
        } else {
            // A prefix without a surname is an error. Otherwise a missing full surname is only a
            // warning, and only when the start event has a date whose year is above 1811; an
            // undated or earlier start gives no row.
            if(person.getName().getSurname().isEmpty() && !person.getName().getPrefix().isEmpty()) {
                final PersonRow row = new PersonRow(person, TextKeys.keyOf("CheckInfo|SurnameWithPrefixOnly"));
                row.setError(true);
                row.setDetail(MaterialCategory.GENERAL);
                result.add(row);
            } else if(person.getName().getFullSurname().isEmpty()
                    && person.getStartEvent() != null
                    && person.getStartEvent().getDateInfo() != null
                    && person.getStartEvent().getDateInfo().getValue().getYear() > 1811) {
                final PersonRow row = new PersonRow(person, TextKeys.keyOf("CheckInfo|SurnameMissing"));
                row.setDetail(MaterialCategory.GENERAL);
                result.add(row);
            }
            // Name warnings are added as warnings whichever surname branch was taken.
            for(final TextItem message: getNameWarnings(person)) {
                final PersonRow row = new PersonRow(person, message);
                row.setDetail(MaterialCategory.GENERAL);
                result.add(row);
            }
        }
        return result;
    }

    /**
     * Unknown sex gives one warning and skips the partner test.
     */
    private static List<PersonRow> checkSex(final Person person) {
        final List<PersonRow> result = new ArrayList<>();
        if(person.getSex() == Sex.UNKNOWN) {
            final PersonRow row = new PersonRow(person, TextKeys.keyOf("CheckInfo|SexUnknown"));
            row.setDetail(MaterialCategory.GENERAL);
            result.add(row);
        } else {
            for(final Family partners: person.getPartnerFamilies()) {
                // Only the family in which this person is the husband reports, so a same-sex
                // couple yields one row from the husband's side and none from the partner's side.
                if(partners.getHusband() == person) {
                    final Person partner = partners.getPartnerOf(person);
                    if(partner != null && person.getSex() == partner.getSex()) {
                        final PersonRow row = new PersonRow(person,
                                new KeyedMessage("CheckInfo|SameSexAsPartner", partner));
                        row.setDetail(new MaterialCategory(partner));
                        result.add(row);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Runs two age checks against maxAge: an age span above it, and a deceased person without an
     * end event whose start lies fewer than maxAge years before today.
     */
    private static List<PersonRow> checkAge(final Person person, final int maxAge) {
        final List<PersonRow> result = new ArrayList<>();
        // Leeftijd boven maximum:
        final Age age = AgeText.getAgeSpan(person);
        // getAgeSpan may return null, and then the first check is skipped.
        if(age != null && age.getYears() > maxAge) {
            final PersonRow row = new PersonRow(person, new KeyedMessage("CheckInfo|Age", age.getYears()));
            row.setDetail(MaterialCategory.GENERAL);
            result.add(row);
        }
        // Overleden zonder einddatum:
        if(!person.isStillborn() && person.isDeceased() && person.getStartEvent() != null
                && person.getEndEvent() == null) {
            final Age approximateAge = new Age(person.getStartEvent().getDateInfo(), new DateInfo(new DateValue()));
            if(approximateAge.getYears() < maxAge) {
                final PersonRow row = new PersonRow(person, TextKeys.keyOf("CheckInfo|DeceasedWithoutEndDate"));
                row.setDetail(MaterialCategory.GENERAL);
                result.add(row);
            }
        }
        return result;
    }

    /**
     * Only persons whose birth is marked stillborn are checked, and all three findings here are
     * errors.
     */
    private static List<PersonRow> checkStillborn(final Person person) {
        if(person.getBirth() == null || !person.getBirth().isStillborn()) {
            return Collections.emptyList();
        }
        final List<PersonRow> result = new ArrayList<>();
        // Als er een geboortedatum en een overlijden is, dan dezelfde datum:
        if(person.getBirth().hasDate() && person.getDeath() != null && person.getDeath().hasDate()
                && person.getBirth().getDateInfo().compareTo(person.getDeath().getDateInfo()) != 0) {
            final PersonRow row = new PersonRow(person, TextKeys.keyOf("CheckInfo|StillbornWithDifferentDates"));
            row.setError(true);
            row.setDetail(MaterialCategory.GENERAL);
            result.add(row);
        }
        // Partners en kinderen:
        if(person.getPartners().size() != 0 || person.hasChildren()) {
            final PersonRow row = new PersonRow(person,
                    TextKeys.keyOf("CheckInfo|StillbornWithPartnerOrChildren"));
            row.setError(true);
            row.setDetail(MaterialCategory.RELATIONSHIP);
            result.add(row);
        }
        // Getuige bij gebeurtenis:
        if(person.getActiveAssociations().size() != 0) {
            final PersonRow row = new PersonRow(person,
                    TextKeys.keyOf("CheckInfo|StillbornAndWitness"));
            row.setError(true);
            row.setDetail(MaterialCategory.OTHER);
            result.add(row);
        }
        return result;
    }

    /**
     * Compares the person's own events with each other, with family events, and with the start
     * events of children and parents, then checks the sources of life events. Ordering
     * contradictions are errors, and implausible ages are warnings.
     */
    private static List<PersonRow> checkEvents(final Person person) {
        final List<PersonRow> result = new ArrayList<>();
        // Controleer of de doopdatum exact is:
        if(person.getBaptism() != null && person.getBaptism().hasDate()
                && person.getBaptism().getDateInfo().getAccuracy() != DateInfo.Accuracy.EXACT) {
            final PersonRow row = new PersonRow(person,
                    new KeyedMessage("CheckInfo|BaptismDateUncertain", person.getBaptism().getDateInfo()));
            row.setDetail(MaterialCategory.GENERAL);
            result.add(row);
        }
        // Datum doop voor geboorte:
        if(EventOrder.check(person.getBaptism(), EventOrder.Position.BEFORE, person.getBirth())) {
            final Age age = ageBetween(person.getBaptism(), person.getBirth());
            final PersonRow row = new PersonRow(person, eventBeforeEventMessage(person.getBaptism(), person.getBirth(), age));
            row.setError(true);
            row.setDetail(MaterialCategory.GENERAL);
            result.add(row);
        }
        // Datum begrafenis voor overlijden:
        if(EventOrder.check(person.getBurial(), EventOrder.Position.BEFORE, person.getDeath())) {
            final Age age = ageBetween(person.getBurial(), person.getDeath());
            final PersonRow row = new PersonRow(person, eventBeforeEventMessage(person.getBurial(), person.getDeath(), age));
            row.setError(true);
            row.setDetail(MaterialCategory.GENERAL);
            result.add(row);
        }
        // Datum van einde leven voor begin leven:
        if(EventOrder.check(person.getEndEvent(), EventOrder.Position.BEFORE, person.getStartEvent())) {
            final Age age = ageBetween(person.getEndEvent(), person.getStartEvent());
            final PersonRow row = new PersonRow(person, eventBeforeEventMessage(person.getEndEvent(), person.getStartEvent(), age));
            row.setError(true);
            row.setDetail(MaterialCategory.GENERAL);
            result.add(row);
        }
        // Datum van levensgebeurtenissen voor begin/na eind leven, leeftijd huwelijk of relatie:
        for(final Family family: person.getPartnerFamilies()) {
            if(family.getPartners().size() < 2) {
                continue;
            }
            final Person partner = family.getPartnerOf(person);
            for(final LifeEvent event: family.getLifeEvents()) {
                // agesChecked records that an ordering error was already reported for this family
                // event, so the age-at-relationship warning is not added as well.
                boolean agesChecked = false;
                if(EventOrder.check(event, EventOrder.Position.BEFORE, person.getStartEvent())) {
                    final Age age = ageBetween(event, person.getStartEvent());
                    final PersonRow row = new PersonRow(person, eventBeforePersonMessage(event, person.getStartEvent(), partner, age));
                    row.setError(true);
                    row.setDetail(new MaterialCategory(family));
                    result.add(row);
                    agesChecked = true;
                }
                if(EventOrder.check(person.getEndEvent(), EventOrder.Position.BEFORE, event)) {
                    final Age age = ageBetween(person.getEndEvent(), event);
                    final PersonRow row = new PersonRow(person, eventBeforePersonMessage(person.getEndEvent(), event, partner, age));
                    row.setError(true);
                    row.setDetail(new MaterialCategory(family));
                    result.add(row);
                    agesChecked = true;
                }
                // Without an ordering error and with both dates present, an age under 16 or over
                // 100 years between the start and the family event gives a warning, with the age
                // shown without parentheses.
                if(!agesChecked
                        && person.getStartEvent() != null && person.getStartEvent().getDateInfo() != null
                        && event.getDateInfo() != null) {
                    final Age age = ageBetween(event, person.getStartEvent());
                    if(age.getYears() < 16 || age.getYears() > 100) {
                        final PersonRow row = new PersonRow(person,
                                new KeyedMessage("CheckInfo|AgeAtRelationship",
                                        relationshipMessage(event, partner), new AgeItem(age, false)));
                        row.setDetail(new MaterialCategory(family));
                        result.add(row);
                    }
                }
            }
        }
        // Leeftijd bij geboorte kinderen:
        if(person.getStartEvent() != null && person.hasChildren()) {
            Age minAge = null;
            Age maxAge = null;
            for(final Person child: person.getChildren()) {
                if(child.getStartEvent() == null) {
                    continue;
                }
                final Age age = ageBetween(person.getStartEvent(), child.getStartEvent());
                // An unknown age clears minAge and stops the loop, so the too-young test is
                // skipped. maxAge keeps the largest age found before the break, and the too-old
                // test still runs on it.
                if(age.isUnknown()) {
                    // Bij een onbekende datum kan de leeftijd niet worden bepaald!
                    minAge = null;
                    break;
                } else {
                    // Bepaal de minimum leeftijd:
                    if(minAge == null || minAge.compareTo(age) > 0) {
                        minAge = age;
                    }
                    // Bepaal de maximum leeftijd:
                    if(maxAge == null || maxAge.compareTo(age) < 0) {
                        maxAge = age;
                    }
                }
            }
            // An age under 16 at a child's start gives a warning. Example: a mother aged 22 and 52
            // at her two children's births gives minAge 22, which adds no row, and maxAge 52,
            // which is above the limit of 50 for women and adds one row.
            if(minAge != null && minAge.getYears() < 16) {
                final PersonRow row = new PersonRow(person,
                        new KeyedMessage("CheckInfo|AgeAtChildBirth", new AgeItem(minAge, false)));
                row.setDetail(MaterialCategory.GENERAL);
                result.add(row);
            }
            // The upper limit depends on sex: above 80 years for men and above 50 for women. A
            // person of unknown sex is never reported here.
            if(maxAge != null && (person.getSex() == Sex.MALE && maxAge.getYears() > 80
                    || person.getSex() == Sex.FEMALE && maxAge.getYears() > 50)) {
                final PersonRow row = new PersonRow(person,
                        new KeyedMessage("CheckInfo|AgeAtChildBirth", new AgeItem(maxAge, false)));
                row.setDetail(MaterialCategory.GENERAL);
                result.add(row);
            }
        }
        // Datum van levensgebeurtenissen voor/na begin/einde leven van ouders:
        if(person.getParentFamily() != null) {
            // Each partner in the parent family is compared with the person. A start before the
            // parent's start is always an error.
            for(final Person parent: person.getParentFamily().getPartners()) {
                if(EventOrder.check(person.getStartEvent(), EventOrder.Position.BEFORE, parent.getStartEvent())) {
                    final Age age = ageBetween(parent.getStartEvent(), person.getStartEvent());
                    final PersonRow row = new PersonRow(person,
                            parentEventMessage(person.getStartEvent(), EventOrder.Position.BEFORE,
                                    parent.getStartEvent(), parent, age));
                    row.setError(true);
                    row.setDetail(MaterialCategory.GENERAL);
                    result.add(row);
                }
                // A start after the parent's end is judged by the type of start event and by which
                // parent it is before the row is reported.
                if(EventOrder.check(person.getStartEvent(), EventOrder.Position.AFTER, parent.getEndEvent())) {
                    final Age age = ageBetween(parent.getEndEvent(), person.getStartEvent());
                    final PersonRow row = new PersonRow(person,
                            parentEventMessage(person.getStartEvent(), EventOrder.Position.AFTER,
                                    parent.getEndEvent(), parent, age));
                    boolean report;
                    // For a Birth, the row is only added when it is an error. That is always the
                    // case for the mother, and for another parent when the gap exceeds nine
                    // months: ten months gives months 10 and an error, while exactly nine months
                    // gives no row.
                    if(person.getStartEvent() instanceof Birth) {
                        // Bij geboorte na overlijden:
                        // - moeder: altijd een fout
                        // - vader: fout na meer dan 9 maanden
                        if(person.getMother() == parent) {
                            row.setError(true);
                        } else {
                            row.setError(age.getYears() > 0 || age.getMonths() > 9);
                        }
                        report = row.isError();
                    } else {
                        // toegestaan:
                        // - vader na overlijden tot 450 dagen
                        // - moeder na overlijden tot 180 dagen
                        if(person.getMother() == parent) {
                            report = age.getTotalDays() > 180;
                        } else {
                            report = age.getTotalDays() > 450;
                        }
                    }
                    if(report) {
                        row.setDetail(MaterialCategory.GENERAL);
                        result.add(row);
                    }
                }
            }
        }
        // Controleer de bronvermeldingen van de gebeurtenissen:
        for(final LifeEvent event: person.getLifeEvents()) {
            // Controleer bronvermelding zonder gegevens bij de entiteit:
            if(isSourcedWithoutData(event)) {
                final PersonRow row = new PersonRow(person,
                        new KeyedMessage("CheckInfo|EventWithSourceButNoData", describeEvent(event, true)));
                row.setDetail(MaterialCategory.GENERAL);
                result.add(row);
            }
            // Controleer bronvermelding als dit zorgt voor een foutief verwijzing:
            if(hasWrongSourceText(event)) {
                final PersonRow row = new PersonRow(person,
                        new KeyedMessage("CheckInfo|EventWithWrongSourceText", describeEvent(event, true), event.getSource()));
                row.setError(true);
                row.setDetail(MaterialCategory.GENERAL);
                result.add(row);
            }
        }
        return result;
    }

    /**
     * Only women with at least two children are checked. Their children are sorted, and each
     * consecutive pair is compared by start date.
     */
    private static List<PersonRow> checkChildSpacing(final Person person) {
        // Controleert het aantal dagen tussen kinderen.
        // Wordt alleen bij moeders gedaan.
        if(person.getSex() != Sex.FEMALE || person.getChildren().size() < 2) {
            return Collections.emptyList();
        }
        final List<PersonRow> result = new ArrayList<>();
        // Sorteer de kinderen:
        Person previousChild = null;
        // i counts the children already passed, so messages number the children from 1: the second
        // loop pass names children 1 and 2.
        int i = 0;
        final List<Person> children = person.getChildren();
        // sortChildren is called for its effect on the list fetched just above, and the pairwise
        // comparison below depends on that order.
        AssociationSorter.sortChildren(children);
        for(final Person child: children) {
            if(previousChild != null) {
                final DateInfo previousChildDate = previousChild.getStartDateInfo();
                final DateInfo childDate = child.getStartDateInfo();
                // Both dates need a known year and month. Otherwise the pair is skipped, but the
                // current child still becomes previousChild.
                if(isDated(previousChildDate) && isDated(childDate)) {
                    final Age age = new Age(previousChildDate, childDate);
                    final long dayDiff = age.getTotalDays();
                    // Geboortes op dezelfde of volgende dag worden overgeslagen:
                    if(dayDiff == 0 || dayDiff == 1) {
                        previousChild = child;
                        i++;
                        continue;
                    }
                    // Gaps under 300 days or over 14610 days give a warning. Example: births on 1
                    // January and 1 June of the same year are 151 days apart, so children 1 and 2
                    // are reported with that age.
                    if(dayDiff < 300 || dayDiff > 14610) {
                        result.add(new PersonRow(person,
                                new KeyedMessage("CheckInfo|TimeBetweenChildren",
                                        describeEvent(previousChild.getStartEvent()), i,
                                        describeEvent(child.getStartEvent()), i+1, new AgeItem(age, false))));
                    }
                }
            }
            previousChild = child;
            i++;
        }
        return result;
    }

    /**
     * A year or month of -1 marks the date as undated, so a date with only a year fails. The day
     * is not tested.
     */
    private static boolean isDated(final DateInfo date) {
        return date != null && date.getValue().getYear() != -1 && date.getValue().getMonth() != -1;
    }

    /**
     * Looks for several relationships with the same partner, and for repeated relationship or
     * marriage license events across the person's partner families.
     */
    private static List<PersonRow> checkRelationships(final Person person) {
        final List<PersonRow> result = new ArrayList<>();
        final List<Person> partners = person.getPartners();
        if(partners.size() > 1) {
            for(final Person partner: partners) {
                // A partner who occurs more than once matches at each occurrence, so a partner
                // listed twice yields two identical error rows.
                if(partners.indexOf(partner) != partners.lastIndexOf(partner)) {
                    final PersonRow row = new PersonRow(person,
                            new KeyedMessage("CheckInfo|MultipleRelationshipsWith", partner));
                    row.setError(true);
                    row.setDetail(MaterialCategory.RELATIONSHIP);
                    result.add(row);
                }
            }
        }
        // Controleer meer dan 1 relatie en huwelijk:
        for(final Class<? extends LifeEvent> eventClass: new Class[]{Relationship.class, MarriageLicense.class}) {
            final List<LifeEvent> events = new ArrayList<>();
            for(final Family partners: person.getPartnerFamilies()) {
                final LifeEvent event = partners.getLifeEvent(eventClass);
                if(event != null) {
                    events.add(event);
                }
            }
            if(events.size() >= 2) {
                for(int i = 0; i < events.size()-1; i++) {
                    final LifeEvent event1 = events.get(i);
                    for(int j = i+1; j < events.size(); j++) {
                        final LifeEvent event2= events.get(j);
                        final DateInfo date1 = event1.getDateInfo();
                        final DateInfo date2 = event2.getDateInfo();
                        if(date1 != null && date2 != null) {
                            // Equal date infos give an error. Otherwise, a gap of zero years and
                            // under seven months gives a possible-duplicate warning. Events
                            // without a date are not compared.
                            if(date1.equals(date2)) {
                                final PersonRow row = new PersonRow(person,
                                        new KeyedMessage("CheckInfo|DuplicateRelationship"));
                                row.setError(true);
                                row.setDetail(MaterialCategory.RELATIONSHIP);
                                result.add(row);
                            } else {
                                final Age age = ageBetween(event1, event2);
                                if(age.getYears() < 1 && age.getMonths() < 7) {
                                    final PersonRow row = new PersonRow(person,
                                            new KeyedMessage("CheckInfo|PossibleDuplicateRelationship"));
                                    row.setDetail(MaterialCategory.RELATIONSHIP);
                                    result.add(row);
                                }
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Checks sources and event order in every family with two partners. All rows belong to the
     * husband and carry the family as detail.
     */
    private static List<PersonRow> checkFamilyEvents(final List<DataCheckOptions.Item> options,
                                                     final Genealogy2 genealogy) {
        final List<PersonRow> result = new ArrayList<>();
        for(final Family family: genealogy.getFamilies()) {
            if(family.getPartners().size() < 2) {
                continue;
            }
            // The family is checked when EXCLUDED_PERSONS is selected, or when the husband or the
            // wife lacks the NO_DATA_CHECK option.
            if(options.contains(DataCheckOptions.Item.EXCLUDED_PERSONS)
                    || !family.getHusband().isOptionEnabled(Person.Option.NO_DATA_CHECK)
                    || !family.getWife().isOptionEnabled(Person.Option.NO_DATA_CHECK)) {
                // Controleer op bronvermelding zonder gegevens:
                final Person husband = family.getHusband();
                for(final LifeEvent event: family.getLifeEvents()) {
                    // Controleer bronvermelding zonder gegevens bij de entiteit of van het verkeerde type:
                    if(isSourcedWithoutData(event)) {
                        final PersonRow row = new PersonRow(husband,
                                new KeyedMessage("CheckInfo|EventWithSourceButNoData", describeEvent(event, true)));
                        row.setDetail(new MaterialCategory(family));
                        result.add(row);
                    }
                    // Controleer bronvermelding als dit zorgt voor een foutief verwijzing:
                    if(hasWrongSourceText(event)) {
                        final PersonRow row = new PersonRow(husband,
                                new KeyedMessage("CheckInfo|EventWithWrongSourceText", describeEvent(event, true), event.getSource()));
                        row.setError(true);
                        row.setDetail(new MaterialCategory(family));
                        result.add(row);
                    }
                }

                // Adds three ordering errors: relationship before marriage license, divorce before
                // marriage license, and divorce before relationship. The husband's partner is
                // named in each message.
                if(EventOrder.check(family.getRelationship(), EventOrder.Position.BEFORE,
                        family.getMarriageLicense())) {
                    final Age age = ageBetween(family.getRelationship(), family.getMarriageLicense());
                    final PersonRow row = new PersonRow(husband,
                            eventBeforePersonMessage(family.getRelationship(), family.getMarriageLicense(),
                                    family.getPartnerOf(husband), age));
                    row.setError(true);
                    row.setDetail(new MaterialCategory(family));
                    result.add(row);
                }
                if(EventOrder.check(family.getDivorce(), EventOrder.Position.BEFORE,
                        family.getMarriageLicense())) {
                    final Age age = ageBetween(family.getDivorce(), family.getMarriageLicense());
                    final PersonRow row = new PersonRow(husband,
                            eventBeforePersonMessage(family.getDivorce(), family.getMarriageLicense(),
                                    family.getPartnerOf(husband), age));
                    row.setError(true);
                    row.setDetail(new MaterialCategory(family));
                    result.add(row);
                }
                if(EventOrder.check(family.getDivorce(), EventOrder.Position.BEFORE, family.getRelationship())) {
                    final Age age = ageBetween(family.getDivorce(), family.getRelationship());
                    final PersonRow row = new PersonRow(husband,
                            eventBeforePersonMessage(family.getDivorce(), family.getRelationship(),
                                    family.getPartnerOf(husband), age));
                    row.setError(true);
                    row.setDetail(new MaterialCategory(family));
                    result.add(row);
                }
            }
        }
        return result;
    }

    /**
     * Checks each active association of the person against the person's start and end of life.
     */
    private static List<PersonRow> checkWitnesses(final Person person) {
        // Number of years taken from the deceased condition, used below to estimate a missing
        // death.
        final int deathYears = Person.getDeceasedCondition().getYears();
        if(person.getActiveAssociations().isEmpty()) {
            return DataChecker.noResults;
        }
        final List<PersonRow> result = new ArrayList<>();
        for(final Association association: person.getActiveAssociations()) {
            // An association whose event is missing, or has neither a date nor a place, is an
            // error and is not compared by date.
            if(association.getEvent() == null
                    || (association.getEvent().getDateInfo() == null && association.getEvent().getPlace() == null)) {
                final TextItem eventInfo = AssociationText.getEventDescription(association);
                final PersonRow row = new PersonRow(person,
                        new KeyedMessage("CheckInfo|WitnessAtUndefinedEvent", eventInfo));
                row.setError(true);
                row.setDetail(MaterialCategory.OTHER);
                result.add(row);
                continue;
            }
            LifeEvent start = person.getStartEvent();
            LifeEvent end = person.getEndEvent();
            // For a deceased or assumed dead person with a dated start but no end event, a Death
            // is built and dated BEFORE the start plus deathYears, keeping month and day. Example:
            // a start on 3 May 1850 and 100 years give a death before 3 May 1950.
            if(start != null && start.getDateInfo() != null && end == null
                    && (person.isDeceased() || person.isAssumedDead())) {
                // Schat het overlijden op uiterlijk de begindatum plus het maximale aantal jaren:
                final DateValue dieDate = start.getDateInfo().getValue();
                final DateValue deathDate = new DateValue(dieDate.getYear() + deathYears, dieDate.getMonth(), dieDate.getDay());
                end = new Death();
                end.setDateInfo(new DateInfo(deathDate, DateInfo.Accuracy.BEFORE));
            }
            // A start after the witnessed event, or an end before it, gives a row. The row is an
            // error unless the age bound is MAXIMUM, in which case it stays a warning.
            if(EventOrder.check(start, EventOrder.Position.AFTER, association.getEvent())) {
                final Age age = ageBetween(association.getEvent(), start);
                final TextItem eventInfo = AssociationText.getEventDescription(association);
                final PersonRow row = new PersonRow(person,
                        new KeyedMessage("CheckInfo|EventAfterWitnessedEvent", describeEvent(start), eventInfo, new AgeItem(age)));
                row.setError(age.getBound() != Age.Bound.MAXIMUM);
                row.setDetail(MaterialCategory.OTHER);
                result.add(row);
            }
            if(EventOrder.check(end, EventOrder.Position.BEFORE, association.getEvent())) {
                final Age age = ageBetween(end, association.getEvent());
                final TextItem eventInfo = AssociationText.getEventDescription(association);
                final PersonRow row = new PersonRow(person,
                        new KeyedMessage("CheckInfo|EventBeforeWitnessedEvent", describeEvent(end), eventInfo, new AgeItem(age)));
                row.setError(age.getBound() != Age.Bound.MAXIMUM);
                row.setDetail(MaterialCategory.OTHER);
                result.add(row);
            }
        }
        
        return result;
    }

    /**
     * Checks each fact for category length, content, period order, dates against the start and end
     * of life, and source type. It then checks the person's facts as a whole for more than one
     * religion and for duplicates.
     */
    private static List<PersonRow> checkFacts(final Person person) {
        // Meldt verschillende fouten over de feiten van een persoon
        if(person.getFacts().isEmpty()) {
            return DataChecker.noResults;
        }
        final List<PersonRow> result = new ArrayList<>();
        // Long categories already reported for this person are remembered, so each such category
        // gives only one row.
        final List<String> knownCategories = new ArrayList<>(); // bewaar de categorieën
        for(final Fact fact: person.getFacts()) {
            // controleer op categorielengte
            if(fact.getCategory() != null && fact.getCategory().length() > 25
                    && !knownCategories.contains(fact.getCategory())) {
                final PersonRow row = new PersonRow(person,
                        new KeyedMessage("CheckInfo|CategoryLength", 25, new RawText(fact.getCategory())));
                row.setDetail(new MaterialCategory(fact));
                result.add(row);
                knownCategories.add(fact.getCategory());
            }
            // controleer of gegevens zijn opgegeven
            if(!fact.containsData()) {
                final PersonRow row = new PersonRow(person,
                        new KeyedMessage("CheckInfo|FactWithoutData", describeEvent(fact)));
                boolean also = (fact.getType() == Fact.Type.MISCELLANEOUS && fact.hasSource()
                        && fact.getSource().getType() != Source.SourceType.TEXT);
				if(!also) {
                    row.setError(true);
                }
                row.setDetail(new MaterialCategory(fact));
                result.add(row);
            }
            // controleer of de datums in orde zijn
            if(fact.hasPeriod()) {
                final Period period = fact.getPeriod();
                // A RANGE period whose ends are out of order is an error.
                if(period.getType() == Period.Type.RANGE && !period.isRangeOrdered()) {
                    final PersonRow row = new PersonRow(person,
                            new KeyedMessage("CheckInfo|InvalidPeriodForFact", describeEvent(fact)));
                    row.setDetail(new MaterialCategory(fact));
                    row.setError(true);
                    result.add(row);
                }
                // A single-date period is tested against the start and end of life. Other periods
                // test both of their ends against the start and both against the end. All these
                // rows are warnings.
                if(period.getType() == Period.Type.DATE) {
                    // controleer of de feitdatum na de geboorte ligt:
                    if(EventOrder.check(person.getStartEvent(), EventOrder.Position.AFTER, period.getDate())) {
                        final Age age = new Age(period.getDate(), person.getStartEvent().getDateInfo());
                        final KeyedMessage factText = new KeyedMessage("CheckInfo|Fact", describeEvent(fact));
                        final PersonRow row = new PersonRow(person,
                                eventOrderMessage(person.getStartEvent(), EventOrder.Position.AFTER, factText, age));
                        row.setDetail(new MaterialCategory(fact));
                        result.add(row);
                    }
                    // controleer of de feiten het overlijden voorafgaan:
                    if(EventOrder.check(person.getEndEvent(), EventOrder.Position.BEFORE, period.getDate())) {
                        final Age age = new Age(person.getEndEvent().getDateInfo(), period.getDate());
                        final KeyedMessage factText = new KeyedMessage("CheckInfo|Fact", describeEvent(fact));
                        final PersonRow row = new PersonRow(person,
                                eventOrderMessage(person.getEndEvent(), EventOrder.Position.BEFORE, factText, age));
                        row.setDetail(new MaterialCategory(fact));
                        result.add(row);
                    }
                } else {
                    // controleer de begindatum:
                    if(EventOrder.check(person.getStartEvent(), EventOrder.Position.AFTER, period.getStart())) {
                        final Age age = new Age(period.getStart(), person.getStartEvent().getDateInfo());
                        final KeyedMessage factText = new KeyedMessage("CheckInfo|StartFact", describeEvent(fact));
                        final PersonRow row = new PersonRow(person,
                                eventOrderMessage(person.getStartEvent(), EventOrder.Position.AFTER, factText, age));
                        row.setDetail(new MaterialCategory(fact));
                        result.add(row);
                    }
                    // controleer de einddatum:
                    if(EventOrder.check(person.getStartEvent(), EventOrder.Position.AFTER, period.getEnd())) {
                        final Age age = new Age(period.getEnd(), person.getStartEvent().getDateInfo());
                        final KeyedMessage factText = new KeyedMessage("CheckInfo|EndFact", describeEvent(fact));
                        final PersonRow row = new PersonRow(person,
                                eventOrderMessage(person.getStartEvent(), EventOrder.Position.AFTER, factText, age));
                        row.setDetail(new MaterialCategory(fact));
                        result.add(row);
                    }
                    // controleer de begindatum tegen het einde leven:
                    if(EventOrder.check(person.getEndEvent(), EventOrder.Position.BEFORE, period.getStart())) {
                        final Age age = new Age(person.getEndEvent().getDateInfo(), period.getStart());
                        final KeyedMessage factText = new KeyedMessage("CheckInfo|StartFact", describeEvent(fact));
                        final PersonRow row = new PersonRow(person,
                                eventOrderMessage(person.getEndEvent(), EventOrder.Position.BEFORE, factText, age));
                        row.setDetail(new MaterialCategory(fact));
                        result.add(row);
                    }
                    // controleer de einddatum tegen het einde leven:
                    if(EventOrder.check(person.getEndEvent(), EventOrder.Position.BEFORE, period.getEnd())) {
                        final Age age = new Age(person.getEndEvent().getDateInfo(), period.getEnd());
                        final KeyedMessage factText = new KeyedMessage("CheckInfo|EndFact", describeEvent(fact));
                        final PersonRow row = new PersonRow(person,
                                eventOrderMessage(person.getEndEvent(), EventOrder.Position.BEFORE, factText, age));
                        row.setDetail(new MaterialCategory(fact));
                        result.add(row);
                    }
                }
            }
            // bronvermelding van het verkeerde type:
            if(hasWrongSourceText(fact)) {
                final PersonRow row = new PersonRow(person,
                        new KeyedMessage("CheckInfo|FactWithWrongSourceText", describeEvent(fact), fact.getSource()));
                row.setError(true);
                row.setDetail(new MaterialCategory(fact));
                result.add(row);
            }
        }
        // alleen 1 religie toegelaten:
        if(person.getFacts(Fact.Type.RELIGION).size() > 1) {
            final PersonRow row = new PersonRow(person,
                    TextKeys.keyOf("CheckInfo|MultipleReligions"));
            row.setDetail(MaterialCategory.OTHER);
            result.add(row);
        }
        // Controleer op dubbele feiten:
        final List<Fact> facts = person.getFacts();
        // Facts are compared pair by pair with equals. A fact present three times yields three
        // rows, one for each pair, and each row names the later fact.
        for(int i = 0; i < facts.size()-1; i++) {
            final Fact fact1 = facts.get(i);
            for(int j = i+1; j < facts.size(); j++) {
                final Fact fact2 = facts.get(j);
                if(fact1.equals(fact2)) {
                    final PersonRow row = new PersonRow(person,
                            new KeyedMessage("CheckInfo|DuplicateFact", describeEvent(fact2)));
                    row.setError(true);
                    row.setDetail(new MaterialCategory(fact2));
                    result.add(row);
                }
            }
        }
        return result;
    }

    /**
     * Puts the material references of portraits, life event sources, fact sources and family event
     * sources into one list. A reference seen again goes into the set, so each duplicated
     * reference gives one warning however often it repeats.
     */
    private static List<PersonRow> checkDuplicateMaterial(final Person person) {
        // Controleer of een persoon hetzelfde materiaal meerdere keren gebruikt:
        final List<String> materials = new ArrayList<>();
        final Set<String> duplicateMaterials = new HashSet<>();
        for(final Portrait portrait: person.getPortraits()) {
            final String material = portrait.getMaterial().getReference();
            if(materials.contains(material)) {
                duplicateMaterials.add(material);
            } else {
                materials.add(material);
            }
        }
        for(final LifeEvent lifeEvent: person.getLifeEvents()) {
            if(lifeEvent.hasMaterial()) {
                final String material = lifeEvent.getSource().getMaterial().getReference();
                if(materials.contains(material)) {
                    duplicateMaterials.add(material);
                } else {
                    materials.add(material);
                }
            }
        }
        for(final Fact fact: person.getFacts()) {
            if(fact.hasMaterial()) {
                final String material = fact.getSource().getMaterial().getReference();
                if(materials.contains(material)) {
                    duplicateMaterials.add(material);
                } else {
                    materials.add(material);
                }
            }
        }
        for(final Family partners: person.getPartnerFamilies()) {
            for(final LifeEvent lifeEvent: partners.getLifeEvents()) {
                if(lifeEvent.hasMaterial()) {
                    final String material = lifeEvent.getSource().getMaterial().getReference();
                    if(materials.contains(material)) {
                        duplicateMaterials.add(material);
                    } else {
                        materials.add(material);
                    }
                }
            }
        }

        if(duplicateMaterials.isEmpty()) {
            return Collections.emptyList();
        }
        final List<PersonRow> result = new ArrayList<>();
        for(final String duplicateMaterial: duplicateMaterials) {
            final PersonRow row = new PersonRow(person,
                    new KeyedMessage("CheckInfo|DuplicateMaterial", duplicateMaterial));
            row.setDetail(MaterialCategory.GENERAL);
            result.add(row);
        }
        return result;
    }

    /**
     * Finds possible duplicate persons in two passes: pairs with the same name and an equally
     * dated event, and couples whose partner names match. The set merges a pair found by both
     * passes.
     */
    private static List<PersonRow> checkDuplicatePersons(final Genealogy2 genealogy) {
        final Set<PersonPair> duplicates = new HashSet<>();
        final List<Person> persons = genealogy.getPersons();
        for(int i = 0; i < persons.size() - 1; i++) {
            final Person p1 = persons.get(i);
            for(int j = i + 1; j < persons.size(); j++) {
                final Person p2 = persons.get(j);
                if(isSamePerson(p1, p2)) {
                    duplicates.add(new PersonPair(p1, p2));
                }
            }
        }
        final List<Family> families = genealogy.getFamilies();
        for(int i = 0; i < families.size() - 1; i++) {
            final Family f1 = families.get(i);
            for(int j = i + 1; j < families.size(); j++) {
                final Family f2 = families.get(j);
                duplicates.addAll(findDuplicateCouples(f1, f2));
            }
        }
        final List<PersonRow> result = new ArrayList<>();
        for(final PersonPair duplicate: duplicates) {
            // Drops pairs of a person with itself, which can arise when two families share a
            // partner. The row belongs to the pair member with the lower id and names the other.
            if(duplicate.hasDistinctIds()) {
                final PersonRow row = new PersonRow(duplicate.first,
                        new KeyedMessage("CheckInfo|PossibleDuplicatePerson",
                                EventTexts.describeEntity(duplicate.second)));
                row.setDetail(MaterialCategory.GENERAL);
                result.add(row);
            }
        }
        return result;
    }

    /**
     * The normalized names must be equal, and for some event class in FileTypes.EVENT_CLASSES both
     * persons need that event with equal date infos. A date missing on either side does not count.
     */
    private static boolean isSamePerson(final Person p1, final Person p2) {
        // namen gelijk?
        if(p1.getName().getNormalizedName().equals(p2.getName().getNormalizedName())) {
            // Controleer of er 2 dezelfde gebeurtenissen zijn:
            for(final Class<? extends LifeEvent> eventClass: FileTypes.EVENT_CLASSES) {
                final LifeEvent event1 = p1.getLifeEvent(eventClass);
                final LifeEvent event2 = p2.getLifeEvent(eventClass);
                if(event1 != null && event2 != null) {
                    final DateInfo date1 = event1.getDateInfo();
                    final DateInfo date2 = event2.getDateInfo();
                    if(date1 != null && date2 != null && date1.equals(date2)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Both families need exactly two partners. Matching husband-to-husband and wife-to-wife names
     * give those two pairs; a crossed match, where one family's husband matches the other's wife,
     * gives the crossed pairs.
     */
    private static List<PersonPair> findDuplicateCouples(final Family f1, final Family f2) {
        if(f1.getPartners().size() != 2 || f2.getPartners().size() != 2) {
            return Collections.emptyList();
        }
        if(f1.getHusband().getName().getNormalizedName().equals(f2.getHusband().getName().getNormalizedName())
                && f1.getWife().getName().getNormalizedName().equals(f2.getWife().getName().getNormalizedName())) {
            final List<PersonPair> result = new ArrayList<>();
            result.add(new PersonPair(f1.getHusband(), f2.getHusband()));
            result.add(new PersonPair(f1.getWife(), f2.getWife()));
            return result;
        }
        if(f1.getHusband().getName().getNormalizedName().equals(f2.getWife().getName().getNormalizedName())
                && f1.getWife().getName().getNormalizedName().equals(f2.getHusband().getName().getNormalizedName())) {
            final List<PersonPair> result = new ArrayList<>();
            result.add(new PersonPair(f1.getHusband(), f2.getWife()));
            result.add(new PersonPair(f1.getWife(), f2.getHusband()));
            return result;
        }
        return Collections.emptyList();
    }


    /**
     * True for an event that has a source but no data of its own.
     */
    private static boolean isSourcedWithoutData(final LifeEvent lifeEvent) {
        return !lifeEvent.containsData() && lifeEvent.hasSource();
    }

    /**
     * Combines the event label with the partner for family-event messages.
     */
    private static TextItem relationshipMessage(final LifeEvent lifeEvent, final Person partner) {
        return new KeyedMessage("CheckInfo|Relationship", describeEvent(lifeEvent), partner);
    }

    private static TextItem eventBeforeEventMessage(final Event event1, final Event event2, final Age age) {
        return new KeyedMessage("CheckInfo|EventBeforeEvent",
                describeEvent(event1), describeEvent(event2), new AgeItem(age));
    }

    /**
     * The relationship text with the partner goes to event2 when that event is a Relationship,
     * MarriageLicense or Divorce, and to event1 otherwise. The age is shown in parentheses.
     */
    private static TextItem eventBeforePersonMessage(final LifeEvent event1, final LifeEvent event2, final Person partner,
                                                     final Age age) {
        if(isRelationshipEvent(event2)) {
            return new KeyedMessage("CheckInfo|EventBeforeEvent",
                    describeEvent(event1), relationshipMessage(event2, partner), new AgeItem(age));
        } else {
            return new KeyedMessage("CheckInfo|EventBeforeEvent",
                    relationshipMessage(event1, partner), describeEvent(event2), new AgeItem(age));
        }
    }

    /**
     * Selects the before or after message key and passes the other arguments unchanged.
     */
    private static TextItem parentEventMessage(final LifeEvent event1, final EventOrder.Position position, final LifeEvent event2,
                                               final Person parent, final Age age) {
        if(position == EventOrder.Position.BEFORE) {
            return new KeyedMessage("CheckInfo|EventBeforeParentEvent",
                    describeEvent(event1), describeEvent(event2), parent, new AgeItem(age));
        } else {
            return new KeyedMessage("CheckInfo|EventAfterParentEvent",
                    describeEvent(event1), describeEvent(event2), parent, new AgeItem(age));
        }
    }

    /**
     * event2 is already text, so callers can describe a fact in their own message.
     */
    private static TextItem eventOrderMessage(final Event event1, final EventOrder.Position position, final TextItem event2,
                                              final Age age) {
        if(position == EventOrder.Position.BEFORE) {
            return new KeyedMessage("CheckInfo|EventBeforeEvent",
                    describeEvent(event1), event2, new AgeItem(age));
        } else {
            return new KeyedMessage("CheckInfo|EventAfterEvent",
                    describeEvent(event1), event2, new AgeItem(age));
        }
    }

    private static TextItem describeEvent(final Event event) {
        return describeEvent(event, false);
    }

    /**
     * A life event gives its label, or with includePlaceAndDate its full event text. A fact gives
     * its category as raw text when it is miscellaneous and its type label otherwise. Anything
     * else gives null.
     */
    private static TextItem describeEvent(final Event event, final boolean includePlaceAndDate) {
        if(event instanceof final LifeEvent eventObject) {
            if(includePlaceAndDate) {
                return EventTexts.getTextFor(eventObject);
            }
            return EventTexts.getEventLabel(eventObject);
        } else if(event instanceof final Fact factObject) {
            if(factObject.getType() == Fact.Type.MISCELLANEOUS) {
                return new RawText(factObject.getCategory());
            }
            return new EnumLabel<>(factObject.getType());
        }
        return null;
    }

    /**
     * Collects name warnings: invalid characters; a lowercase start of a given name, surname,
     * patronymic or nickname; and a prefix containing an uppercase letter.
     */
    private static List<TextItem> getNameWarnings(final Person person) {
        final PersonName name = person.getName();
        final List<TextItem> result = new ArrayList<>();
        if(!AssociationSorter.hasValidCharacters(person)) {
            result.add(TextKeys.keyOf("Msg|NameContainsInvalidCharacter"));
        }
        final String names = name.getGivenName();
        if(! names.isEmpty()) {
            // Given names are split on single spaces, and the empty parts produced by repeated
            // spaces are skipped. Each lowercase part adds its own warning, so "jan piet" gives
            // two identical rows.
            for(final String n: names.split(" ")) {
                if(!n.isEmpty() && Character.isLowerCase(n.charAt(0))) {
                    result.add(TextKeys.keyOf("CheckInfo|GivenNameStartsWithLowercase"));
                }
            }
        }
        // The prefix must equal its lowercase form, so "van" passes and "Van" gives a warning.
        if(!name.getPrefix().equals(name.getPrefix().toLowerCase())) {
            result.add(TextKeys.keyOf("CheckInfo|NamePrefixContainsUppercase"));
        }
        // Geslachtsnaam:
        final String surname = name.getSurname();
        if(!surname.isEmpty() && Character.isLowerCase(surname.charAt(0))) {
            result.add(TextKeys.keyOf("CheckInfo|SurnameStartsWithLowercase"));
        }
        // patroniem:
        final String patronymic = name.getPatronymic();
        if(!patronymic.isEmpty() && Character.isLowerCase(patronymic.charAt(0))) {
            result.add(TextKeys.keyOf("CheckInfo|PatronymicStartsWithLowercase"));
        }
        // roepnaam:
        final String nickname = name.getNickname();
        if(!nickname.isEmpty() && Character.isLowerCase(nickname.charAt(0))) {
            result.add(TextKeys.keyOf("CheckInfo|NicknameStartsWithLowercase"));
        }
        return result;
    }

    private static Age ageBetween(final LifeEvent event1, final LifeEvent event2) {
        // Age between the date infos of the two events, in argument order; every ordering message
        // uses it.
        return new Age(event1.getDateInfo(), event2.getDateInfo());
    }

    private static boolean isRelationshipEvent(final LifeEvent event) {
        return (event instanceof Relationship
                || event instanceof MarriageLicense
                || event instanceof Divorce);
    }

    /**
     * Only text sources are tested. Other source types, and events without a source, give false.
     */
    private static boolean hasWrongSourceText(final Event event) {
        // Controleer bronvermelding als dit zorgt voor een foutief verwijzing:
        if(event.getSource() != null && event.getSource().getType() == Source.SourceType.TEXT) {
            // The whole source text must start with "Sources-", then at most one uppercase letter,
            // then a slash. "Sources-/a" and "Sources-B/a" match, while "Sources-AB/a" and
            // "sources-/a" do not.
            return event.getSource().getData().matches("^Sources-(|[A-Z])/.*");
        }
        return false;
    }


    // HULPKLASSEN



    private static class AgeItem implements TextItem {

        /**
         * Text item that formats an Age only when the message is rendered. parenthesized wraps the
         * result in brackets.
         */
        private final Age age;
        private final boolean parenthesized;

        /**
         * Wraps the age in parentheses by default.
         */
        public AgeItem(final Age age) {
            this(age, true);
        }

        public AgeItem(final Age age, final boolean parenthesized) {
            this.age = age;
            this.parenthesized = parenthesized;
        }

        /**
         * Joins the translated years, months and days with commas and leaves out zero parts. A
         * total of zero days is replaced by a translated zero-days text. The bound adds "±", ">"
         * or "<" in front, or "?" at the end. Example: 1 year and 2 months with bound MINIMUM,
         * parenthesized, gives "(> " + year text + ", " + months text + ")".
         */
        @Override
        public String toString() {
            // A null age renders as an empty string.
            if(this.age == null) {
                return "";
            }
            String description = "";
            if(this.age.getYears() != 0) {
                if(this.age.getYears() == 1) {
                    description += Messages.translate("Text|Year", String.valueOf(this.age.getYears()));
                } else {
                    description += Messages.translate("Text|Years", String.valueOf(this.age.getYears()));
                }
            }
            if(this.age.getMonths() != 0) {
                if(!description.isEmpty()) {
                    description += ", ";
                }
                if(this.age.getMonths() == 1) {
                    description += Messages.translate("Text|AgeInMonth", String.valueOf(this.age.getMonths()));
                } else {
                    description += Messages.translate("Text|AgeInMonths", String.valueOf(this.age.getMonths()));
                }
            }
            if(this.age.getDays() != 0) {
                if(!description.isEmpty()) {
                    description += ", ";
                }
                if(this.age.getDays() == 1) {
                    description += Messages.translate("Text|AgeInDay", String.valueOf(this.age.getDays()));
                } else {
                    description += Messages.translate("Text|AgeInDays", String.valueOf(this.age.getDays()));
                }
            }
            if(this.age.getTotalDays() == 0) {
                description = Messages.translate("Text|AgeInDays", String.valueOf(0));
            }
            switch(this.age.getBound()) {
                case ABOUT -> description = "\u00B1 " + description;
                case MINIMUM -> description = "> " + description;
                case MAXIMUM -> description = "< " + description;
                case FUZZY -> description = description + "?";
                default -> {
                }
            }
            if(this.parenthesized) {
                description = "(" + description + ")";
            }
            return description;
        }

    }

    private static class PersonPair {

        /**
         * The constructor orders the pair by id, so (a, b) and (b, a) are equal and hash alike,
         * which lets the set in checkDuplicatePersons merge them.
         */
        final Person first;
        final Person second;

        /**
         * Zero means the hash has not been computed yet.
         */
        private int cachedHash;

        PersonPair(final Person p1, final Person p2) {
            // Equal ids put p2 first.
            if(p1.getId() < p2.getId()) {
                this.first = p1;
                this.second = p2;
            } else {
                this.first = p2;
                this.second = p1;
            }
        }

        @Override
        public boolean equals(final Object object) {
            if(object == this) {
                return true;
            }
            if(object instanceof PersonPair) {
                final PersonPair other = (PersonPair)object;
                return this.first.equals(other.first) && this.second.equals(other.second);
            }
            return false;
        }

        @Override
        public int hashCode() {
            if(this.cachedHash == 0) {
                // XOR of both hashes, computed on first use.
                this.cachedHash = this.first.hashCode() ^ this.second.hashCode();
            }
            return this.cachedHash;
        }

        @Override
        public String toString() {
            return EventTexts.describeEntity(this.first) + " <-> " + EventTexts.describeEntity(this.second);
        }

        /**
         * False when both members carry the same id, which is how checkDuplicatePersons drops a
         * person paired with itself.
         */
        public boolean hasDistinctIds() {
            return this.first.getId() != this.second.getId();
        }

    }

    /**
     * Table action that refreshes the details panel and then reruns the data check with the stored
     * options, through the data checker that the family tree controller holds.
     */
    private static class RefreshAction implements TableAction {

        private final MainWindow app;
        private final List<DataCheckOptions.Item> options;

        RefreshAction(final MainWindow app, final List<DataCheckOptions.Item> options) {
            this.app = app;
            this.options = options;
        }

        @Override
        public void perform() {
            this.app.getDetailsPanel().refresh();
            this.app.getFamilyTreeController().getDataChecker().runCheck(this.options);
        }

    }

}
