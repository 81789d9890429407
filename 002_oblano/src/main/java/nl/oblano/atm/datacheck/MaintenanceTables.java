/*
 * Builds the maintenance check tables for the genealogy data in the main window. createTable picks
 * one builder for each ExclusionCriterion. On its first call, each builder creates and configures
 * its table (title, help topic, columns) and stores it in a per-instance cache. On later calls it
 * clears the cached table's rows instead. It then refills the rows by scanning the current persons
 * or families, so every call reflects the data as it is at that moment. Rows are PersonRow objects
 * whose link data says what a row leads back to: a person, a detail view, a family or a partner
 * list.
 */
package nl.oblano.atm.datacheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.check.tabs.EmptyMenuCheckPopupFactory;
import nl.oblano.atm.check.tabs.FileNameCheckPopupFactory;
import nl.oblano.atm.check.tabs.HiddenPrefixPopupFactory;
import nl.oblano.atm.check.tabs.IdenticalFactsPopupFactory;
import nl.oblano.atm.check.tabs.NotDeceasedPersonsPopupFactory;
import nl.oblano.atm.check.tabs.RelationshipsTab;
import nl.oblano.atm.check.tabs.UnrelatedPersonsPopupFactory;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PublicationType;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.KinshipRelation;
import nl.oblano.atm.data.general.LinkData;
import nl.oblano.atm.data.general.ExclusionCriterion;
import nl.oblano.atm.data.general.OptionTypes;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.atm.helpers.AssociationFormatter;
import nl.oblano.atm.filter.NameUtils;
import nl.oblano.atm.helpers.PartnerUtil;
import nl.oblano.atm.filter.RelationshipFinder;
import nl.oblano.atm.material.MaterialRef;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Translatable;

/**
 * Factory for creating the different tables.
 */

public final class MaintenanceTables {

    /**
     * Fallback text for the witness column, used only when an association has no program
     * description and its witness has no relative.
     */
    private static final Translatable standAloneWitnessLabel =
            new MessageKey("Text|StandAloneWitness");

    /**
     * Read afresh by every builder through getGenealogyData(), so no table keeps data from an
     * earlier call.
     */
    private final MainWindow mainWindow;
    /**
     * Tables are stored under their getTitle() but looked up with a fixed key in each builder, so
     * reuse of a table depends on those two strings being equal.
     */
    private final Map<String, TableConfig<PersonRow>> tableCache;

    /**
     * The cache starts empty; each table is built lazily on the first request for its type.
     */
    public MaintenanceTables(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        this.tableCache = new HashMap<>();
    }

    /**
     * OPTIONS reads options and IDENTICAL_FACTS reads factTypes, so each must be non-null for its
     * own type. Every other type ignores both arguments. The switch has no default, so adding a
     * ExclusionCriterion constant fails compilation until a case is added here.
     */
    public TableConfig<PersonRow> createTable(
            final ExclusionCriterion tableType, final List<OptionTypes.Item> options,
            final List<Fact.Type> factTypes) {
        // Each case returns a cached instance that is refilled in place, so a caller still holding
        // the result of an earlier call sees its rows replaced.
        return switch ( tableType ) {
            case PRIVATE -> privateTable();
            case NOT_DECEASED -> notDeceasedTable();
            case STILLBORN -> stillbornTable();
            case UNRELATED_TO_REFERENCE -> unrelatedTable();
            case MANUAL_SORTING -> manualSortingTable();
            case OPTIONS -> optionsTable(options);
            case WITNESSES -> witnessesTable();
            case RELATIONSHIPS -> relationshipsTable();
            case UNCERTAIN_RELATIVES -> uncertainRelativesTable();
            case IDENTICAL_FACTS -> identicalFactsTable(factTypes);
            case HIDDEN_PREFIX -> hiddenPrefixTable();
            case MISSING_RELIGION -> missingReligionTable();
        };
    }

    /**
     * Lists every person not marked deceased, with whether they are assumed dead and the earliest
     * dated event known for them.
     */
    private NotDeceasedPersonsPopupFactory notDeceasedTable() {
        NotDeceasedPersonsPopupFactory table =
                (NotDeceasedPersonsPopupFactory)this.tableCache.get("NotDeceasedPersonsInfo");
        // First call: create and configure the table once. Later calls only clear the rows,
        // because addRow appends and the old rows would otherwise be listed twice.
        if ( table == null ) {
            table = new NotDeceasedPersonsPopupFactory();
            table.setDialogTitle(Literals.literal("Title|NotDeceasedPersons"));
            table.setHelpTopic(ActionType.MAINTENANCE_NOT_DECEASED);
            table.addColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name", Person.class);
            table.addColumn("Header|AssumedDead", Boolean.class);
            // LifeEvent implements Comparable, ordering by label text across event kinds and by
            // date within one kind.
            table.addColumn("Header|Information", LifeEvent.class);
            this.tableCache.put(table.getTitle(), table);
        }
        else {
            table.clearRows();
        }

        for ( var person: this.mainWindow.getGenealogyData().getPersons() ) {
            if ( !person.isDeceased() ) {
                // The assumed-dead cell is true when either the person's own flag or the proxy
                // flag is set. The information value is null when lifeEventOf finds no dated
                // event.
                var row = new PersonRow(
                        person,
                        person.isAssumedDead() || person.isAssumedDeadByProxy(),
                        lifeEventOf(person));
                row.setLinkData(LinkData.PERSON);
                table.addRow(row);
            }
        }
        return table;
    }

    /**
     * Lists persons that are not public, each with their start date info.
     */
    private EmptyMenuCheckPopupFactory privateTable() {
        var key = "PrivatePersons";
        EmptyMenuCheckPopupFactory table =
                (EmptyMenuCheckPopupFactory)this.tableCache.get(key);
        if ( table == null ) {
            table = new EmptyMenuCheckPopupFactory(key);
            table.setDialogTitle(Literals.literal("Title|PrivatePersons"));
            table.addColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name", Person.class);
            table.addColumn("Header|Date", QualifiedDate.class);
            this.tableCache.put(table.getTitle(), table);
        }
        else {
            table.clearRows();
        }
        for ( var person: this.mainWindow.getGenealogyData().getPersons() ) {
            if ( !person.isPublic() ) {
                var row = new PersonRow(person, person.getStartDateInfo());
                row.setLinkData(LinkData.PERSON);
                table.addRow(row);
            }
        }
        return table;
    }

    /**
     * Lists persons whose birth is flagged stillborn; persons without a birth record are skipped.
     */
    private EmptyMenuCheckPopupFactory stillbornTable() {
        String key = "StillbornChildren";
        EmptyMenuCheckPopupFactory table =
                (EmptyMenuCheckPopupFactory)this.tableCache.get(key);
        if ( table == null ) {
            table = new EmptyMenuCheckPopupFactory(key);
            table.setDialogTitle(Literals.literal("Title|StillbornChildren"));
            table.addColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name", Person.class);
            table.addColumn("Header|Date", QualifiedDate.class);
            this.tableCache.put(table.getTitle(), table);
        }
        else {
            table.clearRows();
        }
        for ( var person: this.mainWindow.getGenealogyData().getPersons() ) {
            if ( person.getBirth() != null && person.getBirth().isStillborn() ) {
                // Falls back to the end date, so a stillborn child with only an end date still
                // shows a date. Both dates may be absent, leaving the cell null.
                QualifiedDate date = person.getStartDateInfo();
                if ( date == null ) {
                    date = person.getEndDateInfo();
                }
                var row = new PersonRow(person, date);
                row.setLinkData(LinkData.PERSON);
                table.addRow(row);
            }
        }
        return table;
    }

    /**
     * Lists persons outside the reference person's relatives. Each row's boolean is true when an
     * association connects the person to someone inside that circle. Three checks run in order,
     * and each later check is skipped once a connection is found: the owners of the person's
     * active associations, the witnesses of the person's passive associations, then the witnesses
     * on the person's partner families.
     */
    private UnrelatedPersonsPopupFactory unrelatedTable() {
        UnrelatedPersonsPopupFactory table =
                (UnrelatedPersonsPopupFactory)this.tableCache.get("UnrelatedPersons");
        if ( table == null ) {
            table = new UnrelatedPersonsPopupFactory();
            table.setDialogTitle(Literals.literal("Title|UnrelatedPersons"));
            table.setHelpTopic(ActionType.MAINTENANCE_NOT_RELATED);
            table.addColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name", Person.class);
            table.addColumn("Header|WitnessConnection", Boolean.class);
            this.tableCache.put(table.getTitle(), table);
        }
        else {
            table.clearRows();
        }

        // Empty when the tree has no reference person, which leaves the table with no rows.
        List<Person> outsidePersons = personsOutsideReference(this.mainWindow.getGenealogyData());
        // contains on this list is a linear scan, so the work grows with the number of outside
        // persons times the number of their associations.
        for ( Person person : outsidePersons ) {
            boolean unrelated = false;
            for ( Association association: person.getActiveAssociations() ) {
                GenealogyEntity entity = association.getOwner();
                // An association owned by a person counts as a connection when that owner is not
                // in the outside list.
                if ( entity instanceof Person p ) {
                    if ( !outsidePersons.contains(p) ) {
                        unrelated = true;
                    }

                }
                else if ( entity instanceof Family f ) {
                    // An association owned by a family counts when either partner is present and
                    // outside the outside list; a missing husband or wife is ignored.
                    if ( (f.getHusband() != null && !outsidePersons.contains(f.getHusband())) ||
                            (f.getWife() != null && !outsidePersons.contains(f.getWife())) ) {
                        unrelated = true;
                    }
                }
                // Stops scanning the active associations at the first connection found.
                if ( unrelated ) {
                    break;
                }
            }
            // Checks the associations in which this person is the one witnessed, but only if no
            // connection was found yet.
            if ( !unrelated ) {
                for ( Association association: person.getPassiveAssociations() ) {
                    if ( !outsidePersons.contains(association.getWitness()) ) {
                        unrelated = true;
                        break;
                    }
                }
            }
            if ( !unrelated ) {
                // Witnesses on the families where this person is a partner count as well; the
                // inner break ends only the inner loop, so the flag is checked again here.
                for ( Family family: person.getPartnerFamilies() ) {
                    for ( Association association: family.getPassiveAssociations() ) {
                        if ( !outsidePersons.contains(association.getWitness()) ) {
                            unrelated = true;
                            break;
                        }
                    }
                    if ( unrelated ) {
                        break;
                    }
                }
            }
            // Every outside person gets a row, whether the flag is true or false.
            PersonRow row = new PersonRow(person, unrelated);
            row.setLinkData(LinkData.PERSON);
            table.addRow(row);
        }
        return table;
    }

    /**
     * Returns a new list of all persons minus those that collectRelatives returns for the
     * reference person. For example, 10 persons of which 6 are returned as relatives leave 4. The
     * tree's own collection is copied, so removeAll does not touch it.
     */
    private static List<Person> personsOutsideReference(final FamilyTree tree) {
        if ( tree.getReferencePerson() == null ) {
            // Immutable empty list; the only caller shown just iterates and calls contains on it.
            return Collections.emptyList();
        }
        Set<Person> partners = PartnerUtil.collectRelatives(tree.getReferencePerson(), false);
        List<Person> persons = new ArrayList<>(tree.getPersons());
        persons.removeAll(partners);
        return persons;
    }

    /**
     * One row for each active association of each person. The row holds the event description, the
     * event date, the witness label and an uncertainty flag, and validate() decides its error or
     * warning mark.
     */
    private EmptyMenuCheckPopupFactory witnessesTable() {
        String key = "Witnesses";
        EmptyMenuCheckPopupFactory table =
                (EmptyMenuCheckPopupFactory)this.tableCache.get(key);
        if ( table == null ) {
            table = new EmptyMenuCheckPopupFactory(key);
            table.setDialogTitle(Literals.literal("Title|Witnesses"));
            table.setHelpTopic(ActionType.MAINTENANCE_WITNESS);
            // Of the tables built here, only this one is made checkable.
            table.setCheckable(true);
            table.addColumn("Header|Id", Integer.class);
            table.addColumn("Header|Witness");
            table.addColumn("Header|Event");
            table.addColumn("Header|Date", QualifiedDate.class);
            table.addColumn("Header|Relationship");
            table.addColumn("Header|Uncertain", Boolean.class);
            this.tableCache.put(table.getTitle(), table);
        }
        else {
            table.clearRows();
        }

        for ( var person: this.mainWindow.getGenealogyData().getPersons() ) {
            for ( var association: person.getActiveAssociations() ) {
                QualifiedDate eventDate = null;
                // The date cell stays null when the association has no event or the event has no
                // date.
                if ( association.getEvent() != null && association.getEvent().hasDate() ) {
                    eventDate = association.getEvent().getDate();
                }
                Translatable associationLabel = AssociationFormatter.eventDescription(association);
                Translatable witnessLabel = AssociationFormatter.programDescription(association);
                // Besides this fallback case, witnessLabel can stay null when programDescription
                // returns null and the witness does have a relative.
                if ( witnessLabel == null && !association.getWitness().hasRelative() ) {
                    witnessLabel = standAloneWitnessLabel;
                }
                PersonRow row = new PersonRow(
                        person, associationLabel, eventDate, witnessLabel,
                        association.getQuality() == Quality.UNCERTAIN);
                // validate() is called once for each flag. A result other than ERROR or WARNING
                // leaves both flags false.
                row.setError(association.validate() == Association.Validity.ERROR);
                row.setWarning(association.validate() == Association.Validity.WARNING);
                row.setLinkData(LinkData.DETAIL);
                table.addRow(row);
            }
        }
        return table;
    }

    /**
     * One row for each family with at least two partners, showing the relationship type, its date
     * and place, and the number of children.
     */
    private RelationshipsTab relationshipsTable() {
        RelationshipsTab table = (RelationshipsTab)this.tableCache.get("Relationships");
        if ( table == null ) {
            table = new RelationshipsTab();
            table.setDialogTitle(Literals.literal("Title|Relationships"));
            table.setHelpTopic(ActionType.MAINTENANCE_RELATIONSHIP);
            table.setSortColumn(3);
            table.addColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name", Person.class);
            table.addColumn("Header|Partner");
            table.addColumn("Header|Relationship|Type");
            table.addColumn("Header|Date", QualifiedDate.class);
            table.addColumn("Header|Place");
            table.addColumn("Header|NumberOfChildren", Integer.class);
            this.tableCache.put(table.getTitle(), table);
        }
        else {
            table.clearRows();
        }
        for ( var relationship: this.mainWindow.getGenealogyData().getFamilies() ) {
            // Families with fewer than two partners have no pair to show, so they get no row.
            if ( relationship.getPartners().size() < 2 ) {
                continue;
            }
            // Without a relationship event, the type stays NONE and the date and place stay null.
            var type = Relationship.Type.NONE;
            QualifiedDate relationshipDate = null;
            String relationshipPlace = null;
            if ( relationship.getRelationship() != null ) {
                type = relationship.getRelationship().getType();
                // Fully qualified because the nested LifeEvent class in this type hides the
                // genealogy LifeEvent name.
                nl.oblano.atm.data.genealogy.LifeEvent lifeEvent = relationship.getRelationship();
                // A relationship with neither a date nor a place takes its date and place
                // from the marriage banns. If there are no banns, both values stay null.
                if ( !lifeEvent.hasDate() && !lifeEvent.hasPlace() ) {
                    lifeEvent = relationship.getMarriageBanns();
                }
                // lifeEvent is null here only when the banns were looked up and the family has
                // none.
                if ( lifeEvent != null ) {
                    relationshipDate = lifeEvent.getDate();
                    relationshipPlace = lifeEvent.getPlace();
                }
            }

            int numberOfChildren = relationship.getChildren().size();
            var row = new PersonRow(
                    relationship.getHusband(), relationship.getWife(),
                    new EnumLabel<>(type), relationshipDate, relationshipPlace,
                    numberOfChildren);
            // The row links to the family itself rather than to a person.
            row.setLinkData(new LinkData(relationship));
            table.addRow(row);
        }
        return table;
    }

    /**
     * For each person and each of their partner families, the first quality link that involves the
     * person yields one row. The row names the other party together with the kinship that
     * RelationshipFinder computes between the two.
     */
    private EmptyMenuCheckPopupFactory uncertainRelativesTable() {
        String key = "UncertainRelatives";
        EmptyMenuCheckPopupFactory table =
                (EmptyMenuCheckPopupFactory)this.tableCache.get(key);
        if ( table == null ) {
            table = new EmptyMenuCheckPopupFactory(key);
            table.setDialogTitle(Literals.literal("Title|UncertainRelatives"));
            table.setHelpTopic(ActionType.MAINTENANCE_UNCERTAIN);
            table.addColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name", Person.class);
            table.addColumn("Header|Relative");
            this.tableCache.put(table.getTitle(), table);
        }
        else {
            table.clearRows();
        }
        for ( var person: this.mainWindow.getGenealogyData().getPersons() ) {
            for ( var family: person.getPartnerFamilies() ) {
                for ( var qualityLink: family.getQualityLinks() ) {
                    if ( qualityLink.involves(person) ) {
                        var relative = qualityLink.getOther(person);
                        var kinship = RelationshipFinder.findRelationship(person, relative);
                        var row =
                                new PersonRow(person, new RelativeDescription(relative, kinship));
                        row.setLinkData(new LinkData(family));
                        table.addRow(row);
                        // At most one row per person per family, even if several quality links
                        // involve the same person.
                        break;
                    }
                }
            }
        }
        return table;
    }

    /**
     * Flags manual sorting. A person gets a Partners row when their partner families are sorted
     * manually. They also get at most one Children row, linked to the first of their partner
     * families whose children are sorted manually.
     */
    private EmptyMenuCheckPopupFactory manualSortingTable() {
        String key = "ManualSorting";
        EmptyMenuCheckPopupFactory table =
                (EmptyMenuCheckPopupFactory)this.tableCache.get(key);
        if ( table == null ) {
            table = new EmptyMenuCheckPopupFactory(key);
            table.setDialogTitle(Literals.literal("Title|ManualSorting"));
            table.setHelpTopic(ActionType.MAINTENANCE_SORTED);
            table.addColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name", Person.class);
            table.addColumn("Header|Information");
            this.tableCache.put(table.getTitle(), table);
        }
        else {
            table.clearRows();
        }
        for ( var person: this.mainWindow.getGenealogyData().getPersons() ) {
            if ( person.getPartnerFamilySorting() == Sorting.MANUAL ) {
                var row = new PersonRow(person, Literals.literal("Text|Partners"));
                row.setLinkData(LinkData.PARTNERS);
                table.addRow(row);
            }
            // Runs for each person, so a family with manual child sorting can appear under each of
            // its partners.
            for ( var family: person.getPartnerFamilies() ) {
                if ( family.getChildSorting() == Sorting.MANUAL ) {
                    var row = new PersonRow(person, Literals.literal("Text|Children"));
                    row.setLinkData(new LinkData(family));
                    table.addRow(row);
                    // Only the first manually sorted family produces a Children row for this
                    // person.
                    break;
                }
            }
        }
        return table;
    }

    /**
     * The options list chooses the checks. PUBLICATION adds a row for each person whose
     * publication type is not STANDARD. PROBAND adds three proband options, and STORY, RESEARCH
     * and NO_DATA_CHECK add one each. A person gets one row for each selected option that is
     * enabled. For example, with options PROBAND and STORY, a person with STORY and
     * PROBAND_GENEALOGY enabled gets two rows.
     */
    private EmptyMenuCheckPopupFactory optionsTable(final List<OptionTypes.Item> options) {
        String key = "OptionsInfo";
        EmptyMenuCheckPopupFactory table =
                (EmptyMenuCheckPopupFactory)this.tableCache.get(key);
        if ( table == null ) {
            table = new EmptyMenuCheckPopupFactory(key);
            table.setDialogTitle(Literals.literal("Title|Options"));
            table.setHelpTopic(ActionType.MAINTENANCE_OPTIONS);
            table.addColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name", Person.class);
            table.addColumn("Header|Option");
            this.tableCache.put(table.getTitle(), table);
        }
        else {
            table.clearRows();
        }

        // Worked out once before the person loop, so each person is tested only against the
        // selected options.
        var testPublicationType = options.contains(OptionTypes.Item.PUBLICATION);
        var availableOptions = new ArrayList<Person.Option>();
        if ( options.contains(OptionTypes.Item.PROBAND) ) {
            availableOptions.add(Person.Option.PROBAND_ANCESTOR_TREE);
            availableOptions.add(Person.Option.PROBAND_DESCENDANT_TREE);
            availableOptions.add(Person.Option.PROBAND_GENEALOGY);
        }
        if ( options.contains(OptionTypes.Item.STORY) ) {
            availableOptions.add(Person.Option.STORY);
        }
        if ( options.contains(OptionTypes.Item.RESEARCH) ) {
            availableOptions.add(Person.Option.RESEARCH);
        }
        if ( options.contains(OptionTypes.Item.NO_DATA_CHECK) ) {
            availableOptions.add(Person.Option.NO_DATA_CHECK);
        }

        // For each person, the publication row comes first, followed by the option rows in the
        // order they were added above.
        for ( var person: this.mainWindow.getGenealogyData().getPersons() ) {
            if ( testPublicationType ) {
                if ( person.getPublicationType() != PublicationType.STANDARD ) {
                    var row =
                            new PersonRow(person, new EnumLabel<>(person.getPublicationType()));
                    row.setLinkData(LinkData.DETAIL);
                    table.addRow(row);
                }
            }
            for ( var option: availableOptions ) {
                if ( person.isOptionEnabled(option) ) {
                    var row = new PersonRow(person, new EnumLabel<>(option));
                    row.setLinkData(LinkData.DETAIL);
                    table.addRow(row);
                }
            }
        }
        return table;
    }

    /**
     * Groups the facts of the selected types by using Fact as a HashMap key, so what counts as
     * identical is decided by Fact's equals and hashCode. Only groups shared by more than one
     * distinct person reach the table.
     */
    private IdenticalFactsPopupFactory identicalFactsTable(final List<Fact.Type> factTypes) {
        IdenticalFactsPopupFactory table =
                (IdenticalFactsPopupFactory)this.tableCache.get("IdenticalFacts");
        if ( table == null ) {
            table = new IdenticalFactsPopupFactory();
            table.setDialogTitle(Literals.literal("Title|IdenticalFacts"));
            table.setHelpTopic(ActionType.MAINTENANCE_IDENTICAL_FACTS);
            table.setSortColumn(3);
            table.addColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name", Person.class);
            table.addColumn("Header|Fact");
            table.addColumn("Header|Data");
            table.addColumn("Header|DatePeriod");
            table.addColumn("Header|Source");
            table.getColumnIndexes().put(ColumnKey.FACT, 6);
            this.tableCache.put(table.getTitle(), table);
        }
        else {
            table.clearRows();
        }
        // Maps each fact to the distinct persons holding an equal fact.
        Map<Fact, List<Person>> persons2facts = new HashMap<>();
        for ( var person: this.mainWindow.getGenealogyData().getPersons() ) {
            for ( var fact: person.getFacts() ) {
                if ( !factTypes.contains(fact.getType()) ) {
                    continue;
                }
                List<Person> persons = persons2facts.get(fact);
                if ( persons == null ) {
                    persons = new ArrayList<>();
                    persons2facts.put(fact, persons);
                }
                // Skips repeats, so a person holding the same fact twice still counts once. For
                // example, one person with two equal facts gives a list of size 1 and no entry.
                if ( !persons.contains(person) ) {
                    persons.add(person);
                }
            }
        }
        // HashMap iteration order is unspecified, so the groups are added in no fixed order.
        for ( var fact: persons2facts.keySet() ) {
            var persons = persons2facts.get(fact);
            if ( persons.size() > 1 ) {
                table.addFactEntries(persons, fact);
            }
        }
        return table;
    }

    /**
     * Lists persons whose name splitName breaks into parts. A null result means no row, and the
     * split value becomes the row's prefix cell.
     */
    private HiddenPrefixPopupFactory hiddenPrefixTable() {
        HiddenPrefixPopupFactory table =
                (HiddenPrefixPopupFactory)this.tableCache.get("HiddenPrefix");
        if ( table == null ) {
            table = new HiddenPrefixPopupFactory();
            table.setDialogTitle(Literals.literal("Title|HiddenPrefixes"));
            table.setHelpTopic(ActionType.MAINTENANCE_HIDDEN_PREFIX);
            table.addColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name", Person.class);
            table.addColumn("Header|Prefix");
            // Maps the PREFIX key to index 2, the position of the third column added above.
            table.getColumnIndexes().put(ColumnKey.PREFIX, 2);
            this.tableCache.put(table.getTitle(), table);
        }
        else {
            table.clearRows();
        }
        for ( var person: this.mainWindow.getGenealogyData().getPersons() ) {
            var splitName = NameUtils.splitName(person.getName());
            if ( splitName != null ) {
                var row = new PersonRow(person, splitName);
                row.setLinkData(LinkData.PERSON);
                table.addRow(row);
            }
        }
        return table;
    }

    /**
     * Lists persons who have a baptism but no religion fact. Each row shows the baptism date and
     * place, whether a birth note exists, and the source material of the baptism, or of the birth
     * when the baptism has none.
     */
    private FileNameCheckPopupFactory missingReligionTable() {
        String key = "MissingBaptizeReligion";
        FileNameCheckPopupFactory table =
                (FileNameCheckPopupFactory)this.tableCache.get(key);
        if ( table == null ) {
            table = new FileNameCheckPopupFactory(key);
            table.setDialogTitle(Literals.literal("Title|MissingReligion"));
            table.addColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name", Person.class);
            table.addColumn("Header|Date", QualifiedDate.class);
            table.addColumn("Header|Place");
            table.addColumn("Header|Note", Boolean.class);
            table.addColumn("Header|File");
            // Maps the MATERIAL key to index 5, the position of the File column, the sixth added.
            table.getColumnIndexes().put(ColumnKey.MATERIAL, 5);
            this.tableCache.put(table.getTitle(), table);
        }
        else {
            table.clearRows();
        }

        // Find missing religion entries
        for ( var person: this.mainWindow.getGenealogyData().getPersons() ) {
            // Any religion fact at all excludes the person.
            if ( !person.getFacts(Fact.Type.RELIGION).isEmpty() ) {
                continue;
            }
            var baptism = person.getBaptism();
            // Persons without a baptism are skipped, so the table covers only baptized persons.
            if ( baptism == null ) {
                continue;
            }
            boolean hasBirthNote = person.getNote(NoteCategory.BIRTH) != null;
            SourceMaterial sourceMaterial = null;
            if ( baptism.hasSource() ) {
                sourceMaterial = baptism.getSource().getSourceMaterial();
            }
            // The birth source is used only when the baptism gave no source material.
            if ( sourceMaterial == null ) {
                var birth = person.getBirth();
                if ( birth != null && birth.hasSource() ) {
                    sourceMaterial = birth.getSource().getSourceMaterial();
                }
            }
            MaterialRef materialRef = null;
            // materialRef stays null when neither event has source material, leaving the File cell
            // empty.
            if ( sourceMaterial != null ) {
                materialRef = new MaterialRef(sourceMaterial);
            }
            var row = new PersonRow(person, baptism.getDate(), baptism.getPlace(), hasBirthNote,
                    materialRef);
            row.setLinkData(LinkData.DETAIL);
            table.addRow(row);
        }
        return table;
    }

    /**
     * A Birth or Baptism start event wins outright. Otherwise the earliest start event among the
     * person's partner families and children is used, and null is returned when none exists.
     * Because the comparison is strict, the first event found wins a tie, and families are scanned
     * before children. For example, a relationship in 1900 and a child in 1899 yield CHILD with
     * 1899.
     */
    private static LifeEvent lifeEventOf(final Person person) {
        if ( person.getStartEvent() instanceof Birth ) {
            return new LifeEvent(LifeEvent.EventKind.BIRTH, person.getStartEvent().getDate());
        }
        if ( person.getStartEvent() instanceof Baptism ) {
            return new LifeEvent(LifeEvent.EventKind.BAPTISM, person.getStartEvent().getDate());
        }
        // kind is always set together with startDate, so it is never null when startDate is
        // non-null.
        LifeEvent.EventKind kind = null;
        QualifiedDate startDate = null;
        for ( Family family: person.getPartnerFamilies() ) {
            if ( family.getStartEvent() != null &&
                    (startDate == null || family.getStartEvent().getDate().compareQualified(startDate) < 0) ) {
                kind = LifeEvent.EventKind.RELATIONSHIP;
                startDate = family.getStartEvent().getDate();
            }
        }
        for ( Person child: person.getChildren() ) {
            if ( child.getStartEvent() != null &&
                    (startDate == null || child.getStartEvent().getDate().compareQualified(startDate) < 0) ) {
                kind = LifeEvent.EventKind.CHILD;
                startDate = child.getStartEvent().getDate();
            }
        }
        if ( startDate != null ) {
            return new LifeEvent(kind, startDate);
        }
        return null;
    }

    /**
     * Cell value for the information column: it renders as a translated label with the date filled
     * in, and compares as described in compareEvent.
     */
    private static class LifeEvent implements Comparable {

        private final EventKind kind;
        private final QualifiedDate date;
        /**
         * Not final because it is assigned inside the switch in the constructor.
         */
        private Translatable label;

        LifeEvent(final EventKind kind, final QualifiedDate date) {
            this.kind = kind;
            this.date = date;
            // Covers every EventKind constant, so each instance gets a label.
            switch ( kind ) {
                case BIRTH -> this.label = new MessageKey("Text|LifeInfo|Birth", date);
                case BAPTISM -> this.label = new MessageKey("Text|LifeInfo|Baptism", date);
                case RELATIONSHIP -> this.label = new MessageKey("Text|LifeInfo|Relationship", date);
                case CHILD -> this.label = new MessageKey("Text|LifeInfo|Child", date);
            }
        }

        /**
         * Events of different kinds are ordered by their rendered label text, and events of the
         * same kind by qualified date. For example, two BIRTH events compare by date, while a
         * BIRTH and a CHILD event compare as strings.
         */
        public int compareEvent(final LifeEvent event) {
            if ( this.kind != event.kind ) {
                return this.label.toString().compareTo(event.label.toString());
            }
            else {
                return this.date.compareQualified(event.date);
            }
        }

        @Override
        public String toString() {
            return this.label.toString();
        }

        @Override
        public int compareTo(final Object o) {
            // Raw Comparable: comparing with an object that is not a LifeEvent throws
            // ClassCastException from the cast.
            return compareEvent((LifeEvent)o);
        }

        public enum EventKind {BIRTH, BAPTISM, RELATIONSHIP, CHILD}

    }

    /**
     * Cell value for the relative column; it only overrides toString.
     */
    private static class RelativeDescription implements Translatable {

        private final Person person;
        private final KinshipRelation relationship;

        RelativeDescription(final Person person, final KinshipRelation relationship) {
            this.person = person;
            this.relationship = relationship;
        }

        @Override
        public String toString() {
            // Renders the relative's own string form followed by the kinship label in parentheses;
            // the relationship must be non-null for getLabel.
            return this.person + " (" + this.relationship.getLabel() + ")";
        }
    }

}
