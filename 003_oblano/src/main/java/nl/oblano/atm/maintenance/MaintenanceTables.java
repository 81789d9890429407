/*
 * Builds the maintenance tables that list persons, families and associations needing attention in
 * the genealogy held by the main window. createTable dispatches on the data selection to one
 * builder per table. Each builder reuses a table from infoCache when one is found and clears only
 * its rows. Otherwise it creates the table with a title, typed columns and, for most tables, check
 * options, and stores it under its title. Rows are then rebuilt by scanning
 * model.getGenealogyData(), and each row gets a detail category. getLifeEvent, PersonLabel and
 * LifeEvent supply cell values for the not-deceased and uncertain-relatives tables.
 */
package nl.oblano.atm.maintenance;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.DateInfo;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Genealogy2;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.NoteType;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PublicationType;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.QualityLink;
import nl.oblano.atm.data.genealogy.Record;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.DataSelection;
import nl.oblano.atm.data.general.HiddenPrefix;
import nl.oblano.atm.data.general.MaterialCategory;
import nl.oblano.atm.data.general.OptionTypes;
import nl.oblano.atm.data.general.PersonAge;
import nl.oblano.atm.table.column.ColumnType;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.atm.table.column.TableDefinition;
import nl.oblano.atm.gui.table.column.maintenance.HiddenPrefixTable;
import nl.oblano.atm.gui.table.column.maintenance.MissingReligionTable;
import nl.oblano.atm.gui.table.column.maintenance.NotDeceasedTable;
import nl.oblano.atm.gui.table.column.maintenance.RedundantPersonsTable;
import nl.oblano.atm.gui.table.column.maintenance.RelationshipTable;
import nl.oblano.atm.gui.table.column.maintenance.UnrelatedTable;
import nl.oblano.atm.kinship.AssociationSorter;
import nl.oblano.atm.kinship.AssociationText;
import nl.oblano.atm.kinship.Kinship;
import nl.oblano.atm.kinship.RelationshipPaths;
import nl.oblano.text.EnumLabel;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;

/**
 * A table returned by an earlier call can be the same instance that a later call for the same
 * selection finds in infoCache and refills in place, so holders of an old result see its rows
 * replaced.
 */
public final class MaintenanceTables {

    /**
     * One shared message object, used in the witness table's Relationship column for every
     * association that has no description and whose witness has no relative.
     */
    private static final TextItem standAloneWitnessText = new KeyedMessage("Text|StandAloneWitness");

    /**
     * The genealogy is fetched from this window on every build, so each call reflects the data as
     * it is at that moment.
     */
    private final MainWindow model;

    /** Special information for certain tables that can be created once. */
    private final Map<String, TableDefinition<PersonRow>> infoCache = new HashMap<>();

    public MaintenanceTables(final MainWindow model) {
        this.model = model;
    }

    /**
     * The switch expression has no default, so the compiler requires a case for every
     * DataSelection constant; a new constant needs a builder here. items is read only for the
     * OPTIONS selection and is ignored otherwise.
     */
    public TableDefinition<PersonRow> createTable(final DataSelection selection,
                                                  final List<OptionTypes.Item> items) {
        final TableDefinition<PersonRow> table;
        table = switch (selection) {
            case NOT_DECEASED -> createNotDeceasedTable();
            case PRIVATE -> createPrivateTable();
            case STILLBORN -> createStillbornTable();
            case UNRELATED_TO_REFERENCE -> createUnrelatedTable();
            case WITNESSES -> createWitnessTable();
            case RELATIONSHIPS -> createRelationshipTable();
            case UNCERTAIN_RELATIVES -> createUncertainTable();
            case MANUAL_SORTING -> createManualSortingTable();
            case OPTIONS -> createOptionsTable(items);
            case HIDDEN_PREFIX -> createHiddenPrefixTable();
            case MISSING_RELIGION -> createMissingReligionTable();
        };
        return table;
    }

    private NotDeceasedTable createNotDeceasedTable() {
        // The lookup uses a fixed key, but the new table is stored under getTitle(). When the
        // lookup returns a table, its columns and options are kept and only its rows are cleared
        // before the refill below; the other builders follow the same pattern.
        NotDeceasedTable table = (NotDeceasedTable)infoCache.get("NotDeceasedPersonsInfo");
        if (table == null) {
            table = new NotDeceasedTable();
            table.setTitle(TextKeys.keyOf("Title|NotDeceasedPersons"));
            table.setOptions(CheckKind.MAINTENANCE_NOT_DECEASED);
            table.addTypedColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name");
            table.addTypedColumn("Header|AssumedDead", Boolean.class);
            table.addTypedColumn("Header|Information", LifeEvent.class);
            infoCache.put(table.getTitle(), table);
        } else {
            table.clearRows();
        }
        for (final Person person: model.getGenealogyData().getPersons()) {
            // Only persons not marked deceased are listed. Persons merely assumed dead stay in the
            // table, and that state shows in the AssumedDead column instead.
            if (person.isDeceased()) {
                continue;
            }
            // AssumedDead is true when either the person's own flag or the by-proxy flag is set.
            // The Information cell is null when getLifeEvent finds no usable event.
            final PersonRow row = new PersonRow(person, person.isAssumedDead() || person.isAssumedDeadByProxy(),
                    getLifeEvent(person));
            row.setDetail(MaterialCategory.PERSON);
            table.addRow(row);
        }
        return table;
    }

    private RedundantPersonsTable createPrivateTable() {
        final String key = "PrivatePersons";
        RedundantPersonsTable table = (RedundantPersonsTable)infoCache.get(key);
        if (table == null) {
            table = new RedundantPersonsTable(key);
            table.setTitle(TextKeys.keyOf("Title|PrivatePersons"));
            table.addTypedColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name");
            infoCache.put(table.getTitle(), table);
        } else {
            table.clearRows();
        }
        for (final Person person: model.getGenealogyData().getPersons()) {
            // Only non-public persons get a row.
            if (person.isPublic()) {
                continue;
            }
            final PersonRow row = new PersonRow(person);
            row.setDetail(MaterialCategory.PERSON);
            table.addRow(row);
        }
        return table;
    }

    private RedundantPersonsTable createStillbornTable() {
        final String key = "StillbornChildren";
        RedundantPersonsTable table = (RedundantPersonsTable)infoCache.get(key);
        if (table == null) {
            table = new RedundantPersonsTable(key);
            table.setTitle(TextKeys.keyOf("Title|StillbornChildren"));
            table.addTypedColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name");
            infoCache.put(table.getTitle(), table);
        } else {
            table.clearRows();
        }
        for (final Person person: model.getGenealogyData().getPersons()) {
            // The null check must come first, because a person without a birth record has nothing
            // to ask isStillborn.
            if (person.getBirth() == null || !person.getBirth().isStillborn()) {
                continue;
            }
            final PersonRow row = new PersonRow(person);
            row.setDetail(MaterialCategory.PERSON);
            table.addRow(row);
        }
        return table;
    }

    private UnrelatedTable createUnrelatedTable() {
        UnrelatedTable table = (UnrelatedTable)infoCache.get("UnrelatedPersons");
        if (table == null) {
            table = new UnrelatedTable();
            table.setTitle(TextKeys.keyOf("Title|UnrelatedPersons"));
            table.setOptions(CheckKind.MAINTENANCE_NOT_RELATED);
            table.addTypedColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name");
            table.addTypedColumn("Header|WitnessConnection", Boolean.class);
            infoCache.put(table.getTitle(), table);
        } else {
            table.clearRows();
        }
        // The list is empty when no reference person is set, so the table then has no rows.
        final List<Person> unrelated = getUnrelatedPersons(model.getGenealogyData());
        for (final Person person: unrelated) {
            // Feeds the WitnessConnection column. It turns true as soon as one of the three checks
            // below finds a link to a person outside the unrelated list, and each later check is
            // skipped once it is set.
            boolean connected = false;
            // Connections through the person's active associations
            for (final Association association: person.getActiveAssociations()) {
                final Record record = association.getRecord();
                if (record instanceof Person person1) {
                    // unrelated is a List, so each contains call scans it linearly; the cost of
                    // this loop grows with the number of unrelated persons times their
                    // associations.
                    if (!unrelated.contains(person1)) {
                        connected = true;
                    }
                } else if (record instanceof Family family) {
                    // A family counts when either partner is present and not in the unrelated list.
                    if ((family.getHusband() != null && !unrelated.contains(family.getHusband()))
                            || (family.getWife() != null && !unrelated.contains(family.getWife()))) {
                        connected = true;
                    }
                }
                // Stops at the first association that connects; the rest cannot change the result.
                if (connected) {
                    break;
                }
            }
            if (!connected) {
                // Connections through the person's passive associations
                for (final Association association: person.getPassiveAssociations()) {
                    // Each passive association counts through its witness: a witness who is not in
                    // the unrelated list connects this person.
                    if (!unrelated.contains(association.getWitness())) {
                        connected = true;
                        break;
                    }
                }
            }
            if (!connected) {
                // Connections through partnerships
                for (final Family family: person.getPartnerFamilies()) {
                    // Connections through the family's passive associations
                    for (final Association association: family.getPassiveAssociations()) {
                        if (!unrelated.contains(association.getWitness())) {
                            connected = true;
                            break;
                        }
                    }
                    if (connected) {
                        break;
                    }
                }
            }
            // The person is listed whether or not a connection was found; connected only sets the
            // column value.
            final PersonRow row = new PersonRow(person, connected);
            row.setDetail(MaterialCategory.PERSON);
            table.addRow(row);
        }
        return table;
    }

    /**
     * Copies all persons and removes the reference person's relatives, keeping the order of
     * getPersons. For example, persons A, B, C with relatives {A, C} give [B]. The false argument
     * is passed through as it stands.
     */
    private static List<Person> getUnrelatedPersons(final Genealogy2 genealogy) {
        if (genealogy.getReferencePerson() == null) {
            return Collections.emptyList();
        }
        final Set<Person> relatives = RelationshipPaths.getRelatives(genealogy.getReferencePerson(), false);
        final List<Person> persons = new ArrayList<>(genealogy.getPersons());
        persons.removeAll(relatives);
        return persons;
    }

    /**
     * One row is added per active association of every person, so a person with three active
     * associations appears three times, and a person with none does not appear. This is the only
     * table here marked editable.
     */
    private RedundantPersonsTable createWitnessTable() {
        final String key = "Witnesses";
        RedundantPersonsTable table = (RedundantPersonsTable)infoCache.get(key);
        if (table == null) {
            table = new RedundantPersonsTable(key);
            table.setTitle(TextKeys.keyOf("Title|Witnesses"));
            table.setOptions(CheckKind.MAINTENANCE_WITNESS);
            table.setEditable(true);
            table.addTypedColumn("Header|Id", Integer.class);
            table.addColumn("Header|Witness");
            table.addColumn("Header|Event");
            table.addTypedColumn("Header|Date", DateInfo.class);
            table.addColumn("Header|Relationship");
            table.addTypedColumn("Header|Uncertain", Boolean.class);
            infoCache.put(table.getTitle(), table);
        } else {
            table.clearRows();
        }
        for (final Person person: model.getGenealogyData().getPersons()) {
            for (final Association association: person.getActiveAssociations()) {
                DateInfo date = null;
                // The date stays null when the association has no event or the event has no date.
                if (association.getEvent() != null && association.getEvent().hasDate()) {
                    date = association.getEvent().getDate();
                }
                final TextItem eventText = AssociationText.getEventDescription(association);
                TextItem associationText = AssociationText.getAssociationDescription(association);
                // The stand-alone text replaces a missing description only when the witness has no
                // relative. A missing description for a witness who has a relative stays null.
                if (associationText == null && !association.getWitness().hasRelative()) {
                    associationText = standAloneWitnessText;
                }
                final PersonRow row = new PersonRow(person, eventText, date, associationText,
                        association.getQuality() == Quality.UNCERTAIN);
                // Error and warning are both derived from the single status, so at most one of
                // them is set, and any other status leaves both false.
                row.setError(association.getStatus() == Association.Status.ERROR);
                row.setWarning(association.getStatus() == Association.Status.WARNING);
                row.setDetail(MaterialCategory.ASSOCIATION);
                table.addRow(row);
            }
        }
        return table;
    }

    private RelationshipTable createRelationshipTable() {
        RelationshipTable table = (RelationshipTable)infoCache.get("Relationships");
        if (table == null) {
            table = new RelationshipTable();
            table.setTitle(TextKeys.keyOf("Title|Relationships"));
            table.setOptions(CheckKind.MAINTENANCE_RELATIONSHIP);
            table.setSortKeys(3);
            table.addTypedColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name");
            table.addColumn("Header|Partner");
            table.addColumn("Header|RelationshipType");
            table.addTypedColumn("Header|Date", DateInfo.class);
            table.addColumn("Header|Place");
            table.addTypedColumn("Header|NumberOfChildren", Integer.class);
            infoCache.put(table.getTitle(), table);
        } else {
            table.clearRows();
        }
        for (final Family family: model.getGenealogyData().getFamilies()) {
            // Families with fewer than two partners are skipped, so a family with only one partner
            // never appears here.
            if (family.getPartners().size() < 2) {
                continue;
            }
            // Determine relationship
            var relationshipType = Relationship.Type.NONE;
            DateInfo date = null;
            String place = null;
            if (family.getRelationship() != null) {
                relationshipType = family.getRelationship().getType();
                var event = family.getRelationship();
                // The marriage license is used only when the relationship event has neither a date
                // nor a place. For example, a relationship with neither but a dated license takes
                // the license's date and place, while a relationship with only a date keeps its
                // own place, possibly null. A missing license leaves both null.
                if (!event.hasDate() && !event.hasPlace()) {
                    event = family.getMarriageLicense();
                }
                if (event != null) {
                    date = event.getDate();
                    place = event.getPlace();
                }
            }
            // Counts every child of the family.
            final var numberOfChildren = family.getChildren().size();
            final var row = new PersonRow(family.getHusband(), family.getWife(),
                    new EnumLabel<>(relationshipType), date, place, numberOfChildren);
            row.setDetail(new MaterialCategory(family));
            table.addRow(row);
        }
        return table;
    }

    private RedundantPersonsTable createUncertainTable() {
        final String key = "UncertainRelatives";
        RedundantPersonsTable table = (RedundantPersonsTable)infoCache.get(key);
        if (table == null) {
            table = new RedundantPersonsTable(key);
            table.setTitle(TextKeys.keyOf("Title|UncertainRelatives"));
            table.setOptions(CheckKind.MAINTENANCE_UNCERTAIN);
            table.addTypedColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name");
            table.addColumn("Header|Relative");
            infoCache.put(table.getTitle(), table);
        } else {
            table.clearRows();
        }
        // For each partner family of a person, the first quality link that involves the person
        // adds one row. A person with uncertain links in two families therefore gets two rows.
        for (final Person person: model.getGenealogyData().getPersons()) {
            for (final Family family: person.getPartnerFamilies()) {
                for (final QualityLink link: family.getQualityLinks()) {
                    if (link.involves(person)) {
                        final Person relative = link.getRelative(person);
                        // The kinship is computed from the person towards the relative, and
                        // PersonLabel renders it next to the relative's name.
                        final PersonAge kinship = Kinship.getRelation(person, relative);
                        final PersonRow row = new PersonRow(person, new PersonLabel(relative, kinship));
                        // The detail is the family rather than the person, because the uncertain
                        // link belongs to the family.
                        row.setDetail(new MaterialCategory(family));
                        table.addRow(row);
                        // The break limits the output to one row per family, even when several
                        // links involve this person.
                        break;
                    }
                }
            }
        }
        return table;
    }

    private RedundantPersonsTable createManualSortingTable() {
        final String key = "ManualSorting";
        RedundantPersonsTable table = (RedundantPersonsTable)infoCache.get(key);
        if (table == null) {
            table = new RedundantPersonsTable(key);
            table.setTitle(TextKeys.keyOf("Title|ManualSorting"));
            table.setOptions(CheckKind.MAINTENANCE_SORTED);
            table.addTypedColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name");
            table.addColumn("Header|Information");
            infoCache.put(table.getTitle(), table);
        } else {
            table.clearRows();
        }
        for (final Person person: model.getGenealogyData().getPersons()) {
            // A person can get up to two rows: one when the order of their partner families is
            // manual, and one when any partner family has manually sorted children.
            if (person.getPartnerFamilySorting() == Sorting.MANUAL) {
                PersonRow row = new PersonRow(person, TextKeys.keyOf("Text|Partners"));
                row.setDetail(MaterialCategory.SORTING);
                table.addRow(row);
            }
            for (final Family family: person.getPartnerFamilies()) {
                if (family.getChildSorting() == Sorting.MANUAL) {
                    PersonRow row = new PersonRow(person, TextKeys.keyOf("Text|Children"));
                    row.setDetail(MaterialCategory.SORTING);
                    table.addRow(row);
                    // Stops after the first family with manual child sorting, so several such
                    // families still produce a single Children row.
                    break;
                }
            }
        }
        return table;
    }

    private RedundantPersonsTable createOptionsTable(final List<OptionTypes.Item> items) {
        final String key = "OptionsInfo";
        RedundantPersonsTable table = (RedundantPersonsTable)infoCache.get(key);
        if (table == null) {
            table = new RedundantPersonsTable(key);
            table.setTitle(TextKeys.keyOf("Title|Options"));
            table.setOptions(CheckKind.MAINTENANCE_OPTIONS);
            table.addTypedColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name");
            table.addColumn("Header|Option");
            infoCache.put(table.getTitle(), table);
        } else {
            table.clearRows();
        }
        // Translates the selected items into person options. PROBAND expands to three options,
        // while PUBLICATION is checked separately through the publication type.
        final boolean includePublication = items.contains(OptionTypes.Item.PUBLICATION);
        final List<Person.Option> enabledOptions = new ArrayList<>();
        if (items.contains(OptionTypes.Item.PROBAND)) {
            enabledOptions.add(Person.Option.PROBAND_ANCESTOR_TREE);
            enabledOptions.add(Person.Option.PROBAND_DESCENDANT_TREE);
            enabledOptions.add(Person.Option.PROBAND_GENEALOGY);
        }
        if (items.contains(OptionTypes.Item.STORY)) {
            enabledOptions.add(Person.Option.STORY);
        }
        if (items.contains(OptionTypes.Item.RESEARCH)) {
            enabledOptions.add(Person.Option.RESEARCH);
        }
        if (items.contains(OptionTypes.Item.NO_DATA_CHECK)) {
            enabledOptions.add(Person.Option.NO_DATA_CHECK);
        }
        // Example: with items PROBAND and STORY, a person with PROBAND_GENEALOGY and STORY enabled
        // and a STANDARD publication type gets two rows. Adding PUBLICATION to the items and
        // giving the person a non-standard type adds a third row. Empty items leave the table
        // empty.
        for (final Person person: model.getGenealogyData().getPersons()) {
            if (includePublication && person.getPublicationType() != PublicationType.STANDARD) {
                final PersonRow row = new PersonRow(person, new EnumLabel<>(person.getPublicationType()));
                row.setDetail(MaterialCategory.ASSOCIATION);
                table.addRow(row);
            }
            for (final Person.Option option: enabledOptions) {
                if (person.isOptionEnabled(option)) {
                    final PersonRow row = new PersonRow(person, new EnumLabel<>(option));
                    row.setDetail(MaterialCategory.ASSOCIATION);
                    table.addRow(row);
                }
            }
        }
        return table;
    }

    private HiddenPrefixTable createHiddenPrefixTable() {
        HiddenPrefixTable table = (HiddenPrefixTable)infoCache.get("HiddenPrefix");
        if (table == null) {
            table = new HiddenPrefixTable();
            table.setTitle(TextKeys.keyOf("Title|HiddenPrefixes"));
            table.setOptions(CheckKind.MAINTENANCE_HIDDEN_PREFIX);
            table.addTypedColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name");
            table.addColumn("Header|Prefix");
            // Records which column holds the prefix. If the columns above are added to or
            // reordered, this index must be changed to match.
            table.getColumnIndexes().put(ColumnType.PREFIX, 2);
            infoCache.put(table.getTitle(), table);
        } else {
            table.clearRows();
        }
        for (final Person person: model.getGenealogyData().getPersons()) {
            // Persons whose name yields no hidden prefix are left out.
            final HiddenPrefix prefix = AssociationSorter.getHiddenPrefix(person.getName());
            if (prefix != null) {
                final PersonRow row = new PersonRow(person, prefix);
                row.setDetail(MaterialCategory.PERSON);
                table.addRow(row);
            }
        }
        return table;
    }

    private MissingReligionTable createMissingReligionTable() {
        final String key = "MissingBaptizeReligion";
        MissingReligionTable table = (MissingReligionTable)infoCache.get(key);
        if (table == null) {
            table = new MissingReligionTable(key);
            table.setTitle(TextKeys.keyOf("Title|MissingReligion"));
            table.addTypedColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name");
            table.addTypedColumn("Header|Date", DateInfo.class);
            table.addColumn("Header|Place");
            table.addTypedColumn("Header|Note", Boolean.class);
            table.addTypedColumn("Header|Material", Boolean.class);
            // Records which index holds the material for this table; it must be kept in step with
            // the columns above and with the values passed to the row below.
            table.getColumnIndexes().put(ColumnType.MATERIAL, 6);
            infoCache.put(table.getTitle(), table);
        } else {
            table.clearRows();
        }
        for (final Person person: model.getGenealogyData().getPersons()) {
            // Only persons with no religion fact at all and with a baptism are listed.
            if (!person.getFacts(Fact.Type.RELIGION).isEmpty()) {
                continue;
            }
            final Baptism baptism = person.getBaptism();
            if (baptism == null) {
                continue;
            }
            // The Note column reflects the person's birth note, not a note on the baptism.
            final boolean hasNote = person.getNote(NoteType.BIRTH) != null;
            Material material = null;
            // The baptism's source is tried first and the birth's source second. For example, a
            // baptism without a source and a birth whose source has material give the birth's
            // material, and the Material column shows true.
            if (baptism.hasSource()) {
                material = baptism.getSource().getMaterial();
            }
            if (material == null) {
                final Birth birth = person.getBirth();
                if (birth != null && birth.hasSource()) {
                    material = birth.getSource().getMaterial();
                }
            }
            // The material is passed twice: once as the Boolean shown in the Material column and
            // once as the object itself, which is null when neither source gave any.
            final PersonRow row = new PersonRow(person, baptism.getDate(), baptism.getPlace(),
                    hasNote, material != null, material);
            row.setDetail(MaterialCategory.ASSOCIATION);
            table.addRow(row);
        }
        return table;
    }

    /**
     * Returns the person's own start event when it is a birth or baptism. Otherwise it returns the
     * earliest start event among the person's partner families and children, or null when none
     * exists. The result fills the not-deceased table's Information column.
     */
    private static LifeEvent getLifeEvent(final Person person) {
        if (person.getStartEvent() instanceof Birth) {
            return new LifeEvent(LifeEvent.EventKind.BIRTH, person.getStartEvent().getDate());
        } else if (person.getStartEvent() instanceof Baptism) {
            return new LifeEvent(LifeEvent.EventKind.BAPTISM, person.getStartEvent().getDate());
        } else {
            LifeEvent.EventKind eventType = null;
            DateInfo date = null;
            for (final Family family: person.getPartnerFamilies()) {
                if (family.getStartEvent() != null) {
                    // The strict less-than keeps the earlier candidate on equal dates. Partner
                    // families are scanned before children, so a family and a child with the same
                    // date yield RELATIONSHIP. For example, a child dated earlier than the only
                    // family start event yields CHILD with the child's date.
                    if (date == null || family.getStartEvent().getDate().compareWith(date) < 0) {
                        eventType = LifeEvent.EventKind.RELATIONSHIP;
                        date = family.getStartEvent().getDate();
                    }
                }
            }
            for (final Person child: person.getChildren()) {
                if (child.getStartEvent() != null) {
                    if (date == null || child.getStartEvent().getDate().compareWith(date) < 0) {
                        eventType = LifeEvent.EventKind.CHILD;
                        date = child.getStartEvent().getDate();
                    }
                }
            }
            // date is set only together with eventType, so a non-null date guarantees a non-null
            // kind for the LifeEvent constructor.
            if (date != null) {
                return new LifeEvent(eventType , date);
            }
        }
        return null;
    }

    /**
     * Text cell for the uncertain-relatives table, rendered as the relative followed by the
     * kinship description in parentheses.
     */
    private static class PersonLabel implements TextItem {

        private final Person person;
        private final PersonAge details;

        PersonLabel(final Person person, final PersonAge details) {
            this.person = person;
            this.details = details;
        }

        @Override
        public String toString() {
            return person + " (" + details.getDescription() + ")";
        }

    }


    /**
     * Cell value for the not-deceased table's Information column, which is declared with this
     * type. It pairs the kind of event with its date and a message combining both.
     */
    private static class LifeEvent implements Comparable<LifeEvent> {

        private final EventKind eventType;
        private final DateInfo date;
        /**
         * Not final because it is assigned inside a switch without a default, which the compiler
         * does not accept as definite assignment of a final field.
         */
        private TextItem text;

        LifeEvent(final EventKind eventType, final DateInfo date) {
            this.eventType = eventType;
            this.date = date;
            // Every EventKind constant needs a case here, because toString and compareWith read
            // text and would fail on null.
            switch (eventType) {
                case BIRTH:
                    text = new KeyedMessage("Text|LifeInfo|Birth", date);
                    break;
                case BAPTISM:
                    text = new KeyedMessage("Text|LifeInfo|Baptism", date);
                    break;
                case RELATIONSHIP:
                    text = new KeyedMessage("Text|LifeInfo|Relationship", date);
                    break;
                case CHILD:
                    text = new KeyedMessage("Text|LifeInfo|Child", date);
                    break;
            }
        }

        @Override
        public int compareTo(final LifeEvent object) {
            return compareWith(object);
        }

        /**
         * Events of different kinds compare by their rendered message text, and events of the same
         * kind compare by date. Two BIRTH events therefore order by date, while a BIRTH and a
         * CHILD order by their message strings.
         */
        public int compareWith(final LifeEvent object) {
            if (eventType != object.eventType) {
                return text.toString().compareTo(object.text.toString());
            } else {
                return date.compareWith(object.date);
            }
        }

        @Override
        public String toString() {
            return text.toString();
        }

        /**
         * BIRTH and BAPTISM come from the person's own start event; RELATIONSHIP and CHILD come
         * from the earliest partner family or child start event chosen in getLifeEvent.
         */
        public enum EventKind {
            BIRTH,
            BAPTISM,
            RELATIONSHIP,
            CHILD
        }

    }

}
