/*
 * Turns a GEDCOM file into the shared Genealogy2 database by parsing grouped GEDCOM records into
 * notes, media groups, sources, persons and families. read imports the raw records, groups them by
 * record type, checks the header and trailer, and hands the remaining groups to createData.
 * createData parses the groups in a fixed order, because later parsers look up earlier results by
 * id in the inherited notes, mediaObjects and sources maps. While a person or family is parsed,
 * the inherited currentOwner field points at it, so nested helpers for names, events, facts,
 * addresses and citations attach notes, sources and associations to that owner. Every child line
 * is handled in its own try block, so a failing line is logged with its line number and the rest
 * of the record is still imported.
 */
package nl.oblano.atm.gedcom.importer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.DateInfo;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Genealogy2;
import nl.oblano.atm.data.genealogy.GedcomHeader;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MarriageLicense;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.NameParts;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteType;
import nl.oblano.atm.data.genealogy.Period;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.PublicationType;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.Record;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceDetails;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.genealogy.SourceSystem;
import nl.oblano.atm.data.general.GedcomVersion;
import nl.oblano.atm.io.CompatibilityInfo;
import nl.oblano.atm.io.FamilyLinker;
import nl.oblano.atm.gedcom.GedcomFormatter;
import nl.oblano.atm.gedcom.GedcomImporter;
import nl.oblano.atm.gedcom.GedcomMigrator;
import nl.oblano.atm.gedcom.GedcomLine;
import nl.oblano.atm.gedcom.GedcomRecord;
import nl.oblano.atm.gedcom.GedcomRecordGroup;
import nl.oblano.atm.gedcom.GedcomRecordIndex;
import nl.oblano.atm.gedcom.GedcomRecordType;
import nl.oblano.atm.gedcom.GedcomSoftware;
import nl.oblano.atm.gedcom.MaterialClassifier;
import nl.oblano.atm.gedcom.MediaGroup;
import nl.oblano.atm.gedcom.Migrator;
import nl.oblano.atm.kinship.AssociationSorter;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.common.AppException;
import nl.oblano.common.ListUtils;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;

/**
 * GEDCOM importer.
 */
public final class GedcomReader extends GedcomImporter {

    /**
     * Tags under a person record that become a Fact through parseFact. parsePerson tests the six
     * life-event tags before this list, and RESI and ADDR from here get address handling inside
     * parseFact. The lists are only used through contains, so their order has no effect.
     */
    private static final List<String> personalEventTags;
    /**
     * Person-level tags that are only turned into facts when gedcomVersion equals the single
     * software constant tested in parsePerson; they are then built by parseReunionFact rather than
     * parseFact.
     */
    private static final List<String> personalFactTags;
    /**
     * Custom research tags. Each one switches on the RESEARCH option of the person; four of them
     * also add a fixed internal note, and the three ending in CAT add their value as a note when
     * it is not empty.
     */
    private static final List<String> researchTags;

    static {
        // dataVersion is an inherited static field; the static initializer sets it once when the
        // class is loaded, before any instance reads a file.
        dataVersion = GedcomVersion.VERSION_7_0;

        personalEventTags = new ArrayList<>();
        personalFactTags = new ArrayList<>();
        researchTags = new ArrayList<>();

        personalEventTags.add("EVEN");
        personalEventTags.add("FACT");
        personalEventTags.add("RELI");
        personalEventTags.add("EDUC");
        personalEventTags.add("OCCU");
        personalEventTags.add("TITL");
        personalEventTags.add("PROP");
        personalEventTags.add("RESI");
        personalEventTags.add("ADDR");
        personalEventTags.add("ADOP");
        personalEventTags.add("FCOM");
        personalEventTags.add("GRAD");
        personalEventTags.add("RETI");
        personalEventTags.add("EMIG");
        personalEventTags.add("IMMI");
        personalEventTags.add("NATU");
        personalEventTags.add("NATI");
        personalEventTags.add("CENS");
        personalEventTags.add("WILL");
        personalEventTags.add("PROB");

        personalFactTags.add("WITN");
        personalFactTags.add("DESC");
        personalFactTags.add("CONF");

        researchTags.add("_INQUBIRT");
        researchTags.add("_INQUDEAT");
        researchTags.add("_INQURELA");
        researchTags.add("_INQUCHIL");
        researchTags.add("_INQUVAR1");
        researchTags.add("_INQUVAR2");
        researchTags.add("_INQUVAR3");
        researchTags.add("_INQUVAR1CAT");
        researchTags.add("_INQUVAR2CAT");
        researchTags.add("_INQUVAR3CAT");
    }

    /**
     * Parses the file in two phases: first sort the record groups, then build the data. A missing
     * header is fatal, while an unspecified source system, an untested version or a missing
     * trailer only produce warnings. The returned object is the inherited database after
     * createData has filled and migrated it.
     */
    public Genealogy2 read(final File file) throws AppException {
        final TreeMap<Integer, GedcomRecord> map = importFile(file);
        GedcomHeader header = null;
        boolean foundTrailer = false;
        final Map<GedcomRecordType, GedcomRecordGroup> groups = new HashMap<>();
        // groupRecords splits the imported map into one group per record type, and the switch
        // routes each group: unknown types are only reported, the header is parsed at once, the
        // trailer is only noted, and every other group is kept for createData.
        final Map<GedcomRecordType, GedcomRecordGroup> gedcomGroups = GedcomRecordIndex.groupRecords(map);
        for (final GedcomRecordGroup group: gedcomGroups.values()) {
            switch (group.getType()) {
                case UNKNOWN:
                    warnUnsupportedDataTypes(group);
                    break;
                case HEADER:
                    // Only the first record of the header group is read, so any further HEAD
                    // records in the file have no effect.
                    header = readHeader(group.getRecords().get(0));
                    break;
                case TRAILER:
                    foundTrailer = true;
                    break;
                default:
                    groups.put(group.getType(), group);
                    break;
            }
        }
        // The header is required; without it the import stops here with an AppException, before
        // any person or family is parsed.
        if (header == null) {
            throw new AppException(new KeyedMessage("Msg|Gedcom|NoHeaderTagFound"));
        }
        logger.info(header.toString());
        // The version check runs only when the header names a source system, so a file without a
        // SOUR line gets the unspecified-source warning but never the untested-version warning.
        if (header.getSourceSystem() == null) {
            logger.warn(Messages.translate("Msg|Gedcom|UnspecifiedSource"));
        } else if (!gedcomVersion.supportsVersion(header.getVersion())) {
            logger.warn(Messages.translate("Msg|Gedcom|FileUntested", header.getVersion()));
        }
        // When the detected software constant is the one tested here, the version that the
        // header's SOUR record declares is also passed to CompatibilityInfo.checkVersion; no
        // compatibility check runs when the header has no source system.
        if (header.getSourceSystem() != null && gedcomVersion == GedcomSoftware.ATM) {
            CompatibilityInfo.checkVersion(header.getSourceSystem().getVersion());
        }
        if (!foundTrailer) {
            logger.warn(Messages.translate("Msg|NoTrailerTagFound"));
        }
        return createData(groups);
    }

    /**
     * The ignored tags depend on the software that wrote the file; the same TagLists lookup is
     * used in parseAddress to keep expected tags out of the debug log.
     */
    @Override
    protected List<String> getIgnoredTags(final GedcomSoftware gedcomSoftware) {
        return TagLists.forSoftware(gedcomSoftware);
    }

    /**
     * Reads only the SOUR and GEDC children of the header; every other header tag is skipped
     * silently. A failing child is logged and skipped, so the returned header may lack a source
     * system or version, which read then reports as warnings.
     */
    private static GedcomHeader readHeader(final GedcomRecord gedcomRecord) {
        final GedcomHeader header = new GedcomHeader();
        for (final GedcomRecord record: gedcomRecord.getChildren()) {
            final GedcomLine line = record.getLine();
            try {
                if (line.getTag().equals("SOUR")) {
                    header.setSourceSystem(parseSourceSystem(record));
                } else if (line.getTag().equals("GEDC")) {
                    for (final GedcomRecord child: record.getChildren()) {
                        final GedcomLine childLine = child.getLine();
                        if (childLine.getTag().equals("VERS")) {
                            // If GEDC has several VERS children, the last one wins because each
                            // overwrites the version.
                            header.setVersion(childLine.getValue());
                        }
                    }
                }
            } catch (final Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        return header;
    }

    /**
     * The value of the SOUR line is passed to the SourceSystem constructor; NAME and VERS children
     * then set the remaining fields, and a repeated tag overwrites the earlier value.
     */
    private static SourceSystem parseSourceSystem(final GedcomRecord gedcomRecord) {
        final SourceSystem sourceSystem = new SourceSystem(gedcomRecord.getLine().getValue());
        for (final GedcomRecord record: gedcomRecord.getChildren()) {
            final GedcomLine line = record.getLine();
            if (line.getTag().equals("NAME")) {
                sourceSystem.setName(line.getValue());
            } else if (line.getTag().equals("VERS")) {
                sourceSystem.setVersion(line.getValue());
            }
        }
        return sourceSystem;
    }

    /**
     * Parses the groups in dependency order: shared notes, media objects, sources, persons and
     * then families. Person, event and fact parsing look up mediaObjects and sources by id, and
     * source citations are resolved against the sources map, so moving a step earlier would make
     * those lookups find nothing.
     */
    private Genealogy2 createData(final Map<GedcomRecordType, GedcomRecordGroup> groups) {
        if (groups.containsKey(GedcomRecordType.SHARED_NOTE)) {
            // The notes field is only replaced when a shared-note group exists; setNotesById is
            // called either way, so GedcomMigrator always receives the current note map before any
            // NOTE reference is resolved.
            notes = readNotes(groups.get(GedcomRecordType.SHARED_NOTE));
        }
        GedcomMigrator.setNotesById(notes);
        if (groups.containsKey(GedcomRecordType.OBJECT)) {
            mediaObjects = readMediaObjects(groups.get(GedcomRecordType.OBJECT));
        }
        if (groups.containsKey(GedcomRecordType.SOURCE)) {
            sources = parseSources(groups.get(GedcomRecordType.SOURCE));
        }
        if (groups.containsKey(GedcomRecordType.PERSON)) {
            final Map<Integer, Person> map = parsePersons(groups.get(GedcomRecordType.PERSON));
            // Persons are loaded into the database before any family record is parsed, so by the
            // time families connect partners and children the persons already exist in the
            // database.
            database.loadPersonMap(map);
        }
        final Map<Integer, Family> familyMap;
        if (groups.containsKey(GedcomRecordType.FAMILY)) {
            familyMap = parseFamilies(groups.get(GedcomRecordType.FAMILY));
        } else {
            // Collections.emptyMap is immutable, so the size checks and FamilyLinker.link below
            // see an empty, unmodifiable map when the file has no family records.
            familyMap = Collections.emptyMap();
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Note map size: " + notes.size());
            logger.debug("Material group map size: " + mediaObjects.size());
            logger.debug("Source map size: " + sources.size());
            logger.debug("Person map size: " + database.getNumberOfPersons());
            logger.debug("Family map size: " + familyMap.size());
        }
        // Post-processing runs only after all records are parsed: families are linked to persons,
        // stored material references are handled, then migration facts are added for the inherited
        // ownerSources and the database is migrated for the detected software.
        FamilyLinker.link(database, familyMap);
        handleMaterialReferences();
        Migrator.addMigrationFacts(ownerSources);
        Migrator.migrate(database, gedcomVersion);
        logger.info(Messages.translate("Info|NumberOfPersons", database.getNumberOfPersons()));

        // Families that were parsed but are missing from the database after linking and migration
        // are logged by id, which only happens when the two counts differ and debug logging is on.
        if (logger.isDebugEnabled()) {
            final List<Family> families = database.getFamilies();
            if (families.size() != familyMap.size()) {
                logger.debug("Final number of families " + families.size());
                for (final Family family: familyMap.values()) {
                    if (!families.contains(family)) {
                        logger.debug("Family disappeared " + family.getId());
                    }
                }
            }
        }

        return database;
    }

    /**
     * Collects persons in a TreeMap ordered by id; two records with the same id leave only the
     * later person in the map.
     */
    private Map<Integer, Person> parsePersons(final GedcomRecordGroup group) {
        final Map<Integer, Person> map = new TreeMap<>();
        for (final GedcomRecord record: group.getRecords()) {
            final Person person = parsePerson(record);
            map.put(person.getId(), person);
        }
        return map;
    }

    /**
     * parseFamily returns null for families it judges redundant, and those are left out of the
     * map, so FamilyLinker never sees them.
     */
    private Map<Integer, Family> parseFamilies(final GedcomRecordGroup group) {
        final Map<Integer, Family> map = new TreeMap<>();
        for (final GedcomRecord rec: group.getRecords()) {
            final Family family = parseFamily(rec);
            if (family != null) {
                map.put(family.getId(), family);
            }
        }
        return map;
    }

    /**
     * A record that yields no source is reported only when it has child lines; an empty source
     * record is dropped without a message.
     */
    private Map<Integer, Source> parseSources(final GedcomRecordGroup group) {
        final Map<Integer, Source> map = new TreeMap<>();
        for (final GedcomRecord record: group.getRecords()) {
            final Source source = parseSource(record);
            if (source != null) {
                map.put(source.getId(), source);
            } else if (record.hasChildren()) {
                logger.error(Messages.translate("Msg|Gedcom|FailedToConstruct|Source", record.getArguments()));
            }
        }
        return map;
    }
    
    /**
     * Imports a GEDCOM record.
     *
     * @param gedcomRecord a GEDCOM record
     * @return the person
     */
    private Person parsePerson(final GedcomRecord gedcomRecord) {
        // The person takes the id of the record's cross-reference. currentOwner is set before the
        // children are parsed because parseName, parseEvent, parseFact and the citation helpers
        // attach their notes, sources and associations to currentOwner rather than to a parameter.
        final Person person = new Person(gedcomRecord.getLine().getId());
        currentOwner = person;
        for (final GedcomRecord record: gedcomRecord.getChildren()) {
            final GedcomLine line = record.getLine();
            try {
                // Record and reference number tags carry nothing the importer keeps, so they are
                // skipped before any other check.
                if (line.getTag().equals("RIN") || line.getTag().equals("RFN") || line.getTag().equals("REFN")) {
                    continue;
                } else if (line.getTag().equals("NAME")) {
                    // The first non-empty NAME becomes the person's name, and each later non-empty
                    // NAME is kept as an alias note. For example, NAME John /Smith/ followed by
                    // NAME Jack /Smith/ keeps John Smith as the name and adds an alias note with
                    // the full name of the second.
                    final PersonName personName = parseName(record);
                    if (person.getName() == null || person.getName().isEmpty()) {
                        person.setName(personName);
                    } else if (!personName.isEmpty()) {
                        GedcomMigrator.addNote(person, NoteType.PERSON,
                                Messages.translate("Text|Gedcom|Alias", personName.getFullName()));
                    }
                } else if (line.getTag().equals("_PATR")) {
                    // A patronymic only fills an existing name whose patronymic is still empty. If
                    // _PATR comes before any NAME, or the name already has a patronymic, the value
                    // is kept as a note instead.
                    final PersonName pn = person.getName();
                    if (pn != null && pn.getPatronymic().isEmpty()) {
                        pn.setPatronymic(line.getValue());
                    } else {
                        GedcomMigrator.addNote(person, NoteType.PERSON,
                                Messages.translate("Text|Gedcom|Patronymic", line.getValue()));
                    }
                } else if (line.getTag().equals("AKA")) {
                    // AKA values have their slashes, the GEDCOM surname delimiters, removed before
                    // they are stored as an alias note; ALIA values are stored unchanged.
                    GedcomMigrator.addNote(currentOwner, NoteType.PERSON,
                            Messages.translate("Text|Gedcom|Alias", line.getValue().replace("/", "")));
                } else if (line.getTag().equals("ALIA")) {
                    GedcomMigrator.addNote(currentOwner, NoteType.PERSON,
                            Messages.translate("Text|Gedcom|Alias", line.getValue()));
                } else if (line.getTag().equals("SEX")) {
                    person.setSex(GedcomFormatter.parseSex(line.getValue()));
                } else if (line.getTag().equals("BIRT") || line.getTag().equals("CHR") ||
                    line.getTag().equals("BAPM") || line.getTag().equals("DEAT") || line.getTag().equals("BURI") ||
                    line.getTag().equals("CREM")) {
                    // These six tags always map to a LifeEvent type in parseEvent (birth, baptism,
                    // death, burial or cremation), so the value loaded here comes from that
                    // mapping.
                    person.loadLifeEvent(parseEvent(record));
                } else if (personalEventTags.contains(line.getTag())) {
                    // For one software constant an EVEN record can also carry registration
                    // witnesses; parseEventAssociations turns them into passive associations on
                    // this person in addition to the fact.
                    person.loadFact(parseFact(record));
                    if (line.getTag().equals("EVEN") && gedcomVersion == GedcomSoftware.ALDFAER) {
                        for (final Association association: parseEventAssociations(person, record)) {
                            person.loadPassiveAssociation(association);
                        }
                    }
                } else if (personalFactTags.contains(line.getTag()) && gedcomVersion == GedcomSoftware.REUNION) {
                    // Only for the software constant tested here are WITN, DESC and CONF built by
                    // parseReunionFact; for other files these tags fall through to the final else
                    // and are handled as unsupported.
                    person.loadFact(parseReunionFact(record));
                } else if (line.getTag().equals("CAUS") && gedcomVersion == GedcomSoftware.REUNION) {
                    // A cause of death is attached to the existing Death event, or a Death holding
                    // only the cause is created when no death has been loaded yet.
                    final String cause = GedcomMigrator.continuedText(record);
                    final Death death = person.getLifeEvent(Death.class);
                    if (death != null) {
                        death.setCause(cause);
                    } else {
                        final Death newDeath = new Death();
                        newDeath.setCause(cause);
                        person.loadLifeEvent(newDeath);
                    }
                } else if (line.getTag().equals("CREA")) {
                    // CREA and CHAN are read with parseDate, while _UPD also sets the change time
                    // but is read with parseDateValue.
                    person.setCreationDateTime(parseDate(record));
                } else if (line.getTag().equals("CHAN")) {
                    person.setChangeDateTime(parseDate(record));
                } else if (line.getTag().equals("_UPD")) {
                    person.setChangeDateTime(parseDateValue(record));
                } else if (line.getTag().equals("OBJE")) {
                    // An id of -1 marks an OBJE without a cross-reference, which is read inline;
                    // otherwise the media group parsed earlier in createData is looked up by id
                    // and passed to addMaterials as found.
                    if (line.getId() == -1) {
                        addMaterial(person, record);
                    } else {
                        addMaterials(person, mediaObjects.get(line.getId()));
                    }
                } else if (line.getTag().equals("_REFERENCE")) {
                    person.setReference(true);
                } else if (line.getTag().equals("FAMC")) {
                    // FAMC and FAMS only record family ids and the parent type on the person;
                    // FamilyLinker.link connects the actual family objects after all records are
                    // parsed.
                    person.loadParentFamilyId(
                            line.getId(), getParentType(record).getType());
                } else if (line.getTag().equals("FAMS")) {
                    person.loadPartnerFamilyId(line.getId());
                } else if (line.getTag().equals("ASSO")) {
                    // How ASSO is read depends on the software: registration witnesses for one
                    // constant, baptism witnesses for another, silently dropped for a third, and
                    // handled as unsupported for all others. A role the parser does not recognise
                    // also ends up as unsupported data rather than being lost.
                    if (gedcomVersion == GedcomSoftware.SYNIUM_FAMILY_TREE) {
                        final Association association = parseRegistrationWitness(person, record);
                        if (association != null) {
                            person.loadPassiveAssociation(association);
                        } else {
                            GedcomMigrator.handleUnsupportedTag(person, record);
                        }
                    } else if (gedcomVersion == GedcomSoftware.REUNION) {
                        final Association association = parseBaptismWitness(person, record);
                        if (association != null) {
                            person.loadPassiveAssociation(association);
                        } else {
                            GedcomMigrator.handleUnsupportedTag(person, record);
                        }
                    } else if (gedcomVersion == GedcomSoftware.GENE_WEB) {
                        // ignored
                    } else {
                        GedcomMigrator.handleUnsupportedTag(person, record);
                    }
                } else if (line.getTag().equals("NOTE") || line.getTag().equals("SNOTE")) {
                    // Citations inside a note are not kept as sources of the person; their text is
                    // added as extra notes with the same visibility as the note itself. Citations
                    // of material type are only logged at debug level.
                    final NoteType noteType = getVisibility(record);
                    GedcomMigrator.addNoteRecord(person, noteType, record);
                    // Sources within the note are added as note text
                    for (final Source source: parseNoteSources(person, record)) {
                        if (source.getType() == Source.SourceType.MATERIAL) {
                            logger.debug("FIXME material in source in note " + line);
                        } else {
                            GedcomMigrator.addNote(person, noteType, source.getData());
                        }
                    }
                } else if (line.getTag().equals("HIST") && gedcomVersion == GedcomSoftware.REUNION) {
                    // A history record for this software constant becomes an internal note and
                    // also marks the person for research.
                    GedcomMigrator.addNoteRecord(person, NoteType.INTERNAL, record);
                    person.setOptionEnabled(Person.Option.RESEARCH, true);
                } else if (line.getTag().equals("_NOPARTNER")) {
                    GedcomMigrator.addNote(person, NoteType.INTERNAL, Messages.translate("Text|Gedcom|NoPartner"));
                } else if (line.getTag().equals("_NOCHILD")) {
                    GedcomMigrator.addNote(person, NoteType.INTERNAL, Messages.translate("Text|Gedcom|NoChildren"));
                } else if (line.getTag().equals("NCHI")) {
                    GedcomMigrator.addNote(person, NoteType.INTERNAL,
                            Messages.translate("Text|Gedcom|NumberOfChildren", line.getValue()));
                } else if (line.getTag().equals("_COMM")) {
                    GedcomMigrator.addNoteRecord(person, NoteType.PERSON, record);
                } else if (line.getTag().equals("_ORDERED_FAMILIES") || line.getTag().equals("_SORTPARTNER")) {
                    // Either of the two partner-order tags makes partner family sorting manual;
                    // the child-order tag does the same for children.
                    person.setPartnerFamilySorting(Sorting.MANUAL);
                } else if (line.getTag().equals("_SORTCHILD")) {
                    person.setChildSorting(Sorting.MANUAL);
                } else if (line.getTag().equals("_PUBLICATION_CONSENT")) {
                    // The publication tags each overwrite the publication type, so when a record
                    // carries several, the last one in file order wins.
                    person.setPublicationType(PublicationType.CONSENT);
                } else if (line.getTag().equals("_PUBLICATION_EXCLUDE")) {
                    person.setPublicationType(PublicationType.EXCLUDE);
                } else if (line.getTag().equals("_PRIVACY")) {
                    person.setPublicationType(parsePublicationType(record));
                } else if (line.getTag().equals("_UNHID")) {
                    // _UNHID and _HID only change the publication type when their value equals the
                    // hide marker from GedcomFormatter; any other value is accepted without effect
                    // and is not reported as unsupported.
                    if (line.getValue().equals(GedcomFormatter.getHideMarker())) {
                        person.setPublicationType(PublicationType.CONSENT);
                    }
                } else if (line.getTag().equals("_HID")) {
                    if (line.getValue().equals(GedcomFormatter.getHideMarker())) {
                        person.setPublicationType(PublicationType.EXCLUDE);
                    }
                } else if (line.getTag().equals("_PROBAND_ANCESTOR_TREE")) {
                    person.setOptionEnabled(Person.Option.PROBAND_ANCESTOR_TREE, true);
                } else if (line.getTag().equals("_PROBAND_DESCENDANT_TREE")) {
                    person.setOptionEnabled(Person.Option.PROBAND_DESCENDANT_TREE, true);
                } else if (line.getTag().equals("_PROBAND_GENEALOGY")) {
                    person.setOptionEnabled(Person.Option.PROBAND_GENEALOGY, true);
                } else if (line.getTag().equals("_STORY")) {
                    person.setOptionEnabled(Person.Option.STORY, true);
                } else if (line.getTag().equals("_RESEARCH")) {
                    person.setOptionEnabled(Person.Option.RESEARCH, true);
                } else if (researchTags.contains(line.getTag())) {
                    // All research tags set the RESEARCH option. The four fixed tags add a fixed
                    // internal note, the three tags ending in CAT add a note only when their value
                    // is not empty, and the plain VAR1 to VAR3 tags only set the option.
                    person.setOptionEnabled(Person.Option.RESEARCH, true);
                    if (line.getTag().equals("_INQUBIRT")) {
                        GedcomMigrator.addNote(person, NoteType.INTERNAL,
                                Messages.translate("Text|Gedcom|Research|Birth"));
                    } else if (line.getTag().equals("_INQUDEAT")) {
                        GedcomMigrator.addNote(person, NoteType.INTERNAL,
                                Messages.translate("Text|Gedcom|Research|Death"));
                    } else if (line.getTag().equals("_INQURELA")) {
                        GedcomMigrator.addNote(person, NoteType.INTERNAL,
                                Messages.translate("Text|Gedcom|Research|Relationship"));
                    } else if (line.getTag().equals("_INQUCHIL")) {
                        GedcomMigrator.addNote(person, NoteType.INTERNAL,
                                Messages.translate("Text|Gedcom|Research|Children"));
                    } else if (line.getTag().endsWith("CAT") && line.getValue() != null && !line.getValue().isEmpty()) {
                        GedcomMigrator.addNote(person, NoteType.INTERNAL,
                                Messages.translate("Text|Gedcom|Research", line.getValue()));
                    }
                } else if (line.getTag().equals("_NO_DATA_CHECK") || line.getTag().equals("_NOCHECK")) {
                    // Both spellings of the no-data-check tag switch on the same option.
                    person.setOptionEnabled(Person.Option.NO_DATA_CHECK, true);
                } else if (line.getTag().equals("SOUR")) {
                    addSourceCitation(person, record);
                } else {
                    // Any tag not matched above is handed to handleUnsupportedTag with the person
                    // as owner.
                    GedcomMigrator.handleUnsupportedTag(person, record);
                }
            } catch (final Exception e) {
                // The exception is logged with the line number and the loop goes on with the next
                // child, so the person is still returned with everything parsed before and after
                // the failing line.
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        // currentOwner is cleared so that parsing of the next record cannot attach data to this
        // person.
        currentOwner = null;
        return person;
    }

    private Family parseFamily(final GedcomRecord gedcomRecord) {
        // The family takes the id of the record's cross-reference and becomes currentOwner so that
        // nested parsers attach notes and citations to it.
        final Family family = new Family(gedcomRecord.getLine().getId());
        currentOwner = family;
        // EVEN/RESI facts and OBJE records are collected during the loop and processed afterwards.
        // Facts are copied to every partner and one check counts partners, so they must wait until
        // all HUSB and WIFE lines have been connected, wherever those lines appear in the record.
        List<GedcomRecord> factList = null;
        List<GedcomRecord> mediaList = null;
        for (final GedcomRecord record: gedcomRecord.getChildren()) {
            final GedcomLine line = record.getLine();
            try {
                // Unlike in parsePerson, change and update dates are ignored for families.
                if (line.getTag().equals("RIN") || line.getTag().equals("RFN") || line.getTag().equals("CHAN") ||
                    line.getTag().equals("_UPD")) {
                    // ignored
                } else if (line.getTag().equals("HUSB") || line.getTag().equals("WIFE")) {
                    connectPartner(family, record);
                } else if (line.getTag().equals("MARR") || line.getTag().equals("_LIV")) {
                    // parseEvent returns a Relationship for both MARR and _LIV, which makes the
                    // cast valid. A TYPE child can set the relationship type to NONE, and such a
                    // relationship is not loaded.
                    final Relationship relationship = (Relationship) parseEvent(record);
                    if (relationship != null && relationship.getType() != Relationship.Type.NONE) {
                        family.loadLifeEvent(relationship);
                    }
                } else if (line.getTag().equals("MARL") || line.getTag().equals("MARB") || line.getTag().equals("DIV")) {
                    family.loadLifeEvent(parseEvent(record));
                } else if (line.getTag().equals("SEP") || line.getTag().equals("_SEP")) {
                    // Separations are parsed as a Divorce but are skipped when the family already
                    // has a Divorce loaded, so a DIV that comes first is kept.
                    if (family.getLifeEvent(Divorce.class) == null) {
                        family.loadLifeEvent(parseEvent(record));
                    }
                } else if (line.getTag().equals("CHIL")) {
                    connectChild(family, record);
                } else if (line.getTag().equals("_ORDERED_CHILDREN")) {
                    family.setChildSorting(Sorting.MANUAL);
                } else if (line.getTag().equals("NOTE") || line.getTag().equals("SNOTE")) {
                    // As in parsePerson, citations inside a family note become extra relationship
                    // notes instead of family sources.
                    GedcomMigrator.addNoteRecord(family, NoteType.RELATIONSHIP, record);
                    // Sources within the note are added as note text
                    for (final Source source: parseNoteSources(family, record)) {
                        if (source.getType() == Source.SourceType.MATERIAL) {
                            logger.debug("FIXME material in source in note " + line);
                        } else {
                            GedcomMigrator.addNote(family, NoteType.RELATIONSHIP, source.getData());
                        }
                    }
                } else if (line.getTag().equals("SOUR")) {
                    addSourceCitation(family, record);
                } else if (line.getTag().equals("EVEN") || line.getTag().equals("RESI")) {
                    if (factList == null) {
                        factList = new ArrayList<>();
                    }
                    factList.add(record);
                } else if (line.getTag().equals("OBJE")) {
                    if (mediaList == null) {
                        mediaList = new ArrayList<>();
                    }
                    mediaList.add(record);
                } else if (line.getTag().equals("NCHI")) {
                    GedcomMigrator.addNote(family, NoteType.RELATIONSHIP,
                            Messages.translate("Text|Gedcom|NumberOfChildren", line.getValue()));
                } else if (line.getTag().equals("ASSO") && gedcomVersion == GedcomSoftware.REUNION) {
                    // Marriage witnesses are only read for the software constant tested here; a
                    // role that parseMarriageWitness does not recognise, and ASSO for any other
                    // software, is handled as unsupported.
                    final Association association = parseMarriageWitness(family, record);
                    if (association != null) {
                        family.loadPassiveAssociation(association);
                    } else {
                        GedcomMigrator.handleUnsupportedTag(family, record);
                    }
                } else {
                    GedcomMigrator.handleUnsupportedTag(family, record);
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        // The deferred facts are parsed now that all partners are connected. Each fact is either
        // turned into a relationship, rejected or added to the partners.
        if (factList != null) {
            System.out.println("-----------> FAMILY: " + family.getId()+" factList \n"+ factList);
            for (final GedcomRecord record: factList) {
                final Fact fact = parseFact(record);
                if (fact == null) {
                    continue;
                }
                System.out.println("FACT: "+fact );
                // For one software constant, a fact whose category is "unmarried" (any case) in a
                // family with at least two partners and no Relationship yet creates a RELATIONSHIP
                // event, taking its date from the fact's period start and its source from the
                // fact. If the fact holds no further data it is consumed here and not added to the
                // partners.
                if (gedcomVersion == GedcomSoftware.GENE_WEB) {
                    if (fact.getCategory() != null && fact.getCategory().equalsIgnoreCase("unmarried") &&
                            family.getPartners().size() > 1) {
                        if (family.getLifeEvent(Relationship.class) == null) {
                            final Relationship relationship = new Relationship(Relationship.Type.RELATIONSHIP);
                            if (fact.getPeriod() != null && fact.getPeriod().getStart() != null) {
                                relationship.setDate(fact.getPeriod().getStart());
                            }
                            if (fact.getSource() != null) {
                                relationship.setSource(fact.getSource());
                            }
                            family.loadLifeEvent(relationship);
                            System.out.println("---> ADDED RELATIONSHIP " + relationship + " to family " + family.getId());
                            if (!fact.containsData()) {
                                continue;
                            }
                        }
                    }
                }
                // Facts whose category ends up as _STAT are handed to handleUnsupportedTag and not
                // added to the partners.
                if (fact.getCategory() != null && fact.getCategory().equals("_STAT")) {
                    GedcomMigrator.handleUnsupportedTag(family, record);
                    continue;
                }
                // The same Fact object is passed to each partner, so a family with two partners
                // gets the one fact added twice, once per partner.
                for (final Person partner: family.getPartners()) {
                    partner.addFact(fact);
                }
            }
        }
        // Media are resolved like in parsePerson: id -1 is read inline, any other id is looked up
        // in the media groups.
        if (mediaList != null) {
            for (final GedcomRecord record: mediaList) {
                final GedcomLine line = record.getLine();
                if (line.getId() == -1) {
                    addMaterial(family, record);
                } else {
                    addMaterials(family, mediaObjects.get(line.getId()));
                }
            }
        }
        // currentOwner is cleared before the validity checks, because from here on only the family
        // object itself is changed.
        currentOwner = null;
        // A redundant family undoes its links: it is removed from its first partner's partner
        // families and its children are removed. The null return makes parseFamilies leave it out
        // of the family map.
        if (family.isRedundant()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Invalid family ignored: " + gedcomRecord);
            }
            if (!family.getPartners().isEmpty()) {
                family.getPartners().get(0).removePartnerFamily(family);
            }
            family.removeChildren();
            return null;
        }
        // A family with fewer than two partners cannot keep a relationship or a note, so its
        // relationship data is removed when it has a life event or a note.
        if (family.getPartners().size() < 2) {
            if (family.hasLifeEvent() || family.getNote() != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Family with only one partner can not have a relationship or a note: " +
                        family.getIdName());
                }
                family.removeRelationshipData();
            }
        } else if (family.getRelationship() == null) {
            if (family.getMarriageLicense() != null || family.getDivorce() != null) {
                family.loadLifeEvent(new Relationship(Relationship.Type.MARRIAGE));
            } else if (family.getNote() != null) {
                logger.debug("Rescue note for family " + EventTexts.describeEntity(family));
                family.loadLifeEvent(new Relationship(Relationship.Type.RELATIONSHIP));
            }
        }
        return family;
    }

    /**
     * Tries the material-based parse first, which only succeeds when the record has OBJE media.
     * Otherwise the software constant picks a specific parser, and the default case tries TEXT,
     * WWW and URL children before falling back to the title-based generic parser.
     */
    private Source parseSource(final GedcomRecord gedcomRecord) {
        Source source = parseSourceRecord(gedcomRecord);
        if (source != null) {
            return source;
        }
        switch (gedcomVersion) {
            case GENS_DATA_PRO:
                return parseGensDataSource(gedcomRecord);
            case HAZA_21:
                return parseHazaSource(gedcomRecord);
            case GRAMPS:
            case MY_HERITAGE:
            case LEGACY:
                return parseGenericSource(gedcomRecord);
            default:
                // The default loop returns as soon as one child has produced a source, so the
                // first TEXT, WWW or URL child in file order decides the source.
                final int id = gedcomRecord.getLine().getId();
                for (final GedcomRecord record: gedcomRecord.getChildren()) {
                    final GedcomLine line = record.getLine();
                    try {
                        if (line.getTag().equals("TEXT")) {
                            final List<String> lines = GedcomMigrator.textLines(record);
                            if (!lines.isEmpty()) {
                                // Only the first text line of a TEXT child is used to create the
                                // source.
                                source = GedcomFormatter.createSource(id, lines.get(0));
                            }
                        } else if (line.getTag().equals("WWW") || line.getTag().equals("URL")) {
                            source = new Source(id, line.getValue());
                        }
                    } catch (final Exception e) {
                        logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
                    }
                    if (source != null) {
                        return source;
                    }
                }
                return parseGenericSource(gedcomRecord);
        }
    }

    /**
     * Builds a source from OBJE media and returns null when the record has none, which lets
     * parseSource try the other parsers. With a _SCAN_PAGE value the scan page material wraps the
     * details; a single material without title or note becomes a URL source or plain material;
     * anything else becomes a SourceMaterial with details holding all materials, the title and the
     * note.
     */
    private Source parseSourceRecord(final GedcomRecord gedcomRecord) {
        final int id = gedcomRecord.getLine().getId();
        final List<Material> materials = new ArrayList<>();
        String material = null;
        String title = null;
        Note note = null;
        for (final GedcomRecord record: gedcomRecord.getChildren()) {
            final GedcomLine line = record.getLine();
            try {
                if (line.getTag().equals("TITL")) {
                    title = GedcomMigrator.continuedText(record);
                } else if (line.getTag().equals("OBJE")) {
                    if (line.getId() == -1) {
                        // An inline OBJE is read directly, while a cross-reference uses the media
                        // groups parsed earlier in createData; an unknown group id is logged and
                        // adds nothing.
                        final Material m = readMaterial(record);
                        if (m != null) {
                            materials.add(m);
                        }
                    } else {
                        final MediaGroup group = mediaObjects.get(line.getId());
                        if (group != null) {
                            materials.addAll(group.getMaterials());
                        } else {
                            logger.error("No material group found for ID " + line.getId());
                        }
                    }
                } else if (line.getTag().equals("NOTE") || line.getTag().equals("TEXT")) {
                    // NOTE and TEXT both fill the same note, so the last of them in the record
                    // wins.
                    note = getNote(record);
                } else if (line.getTag().equals("_SCAN_PAGE")) {
                    material = line.getValue();
                }
            } catch (final Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        if (materials.isEmpty()) {
            return null;
        }
        if (material != null) {
            final SourceDetails sourceDetails = new SourceDetails(materials);
            sourceDetails.setTitle(title);
            sourceDetails.setNote(note);
            return new Source(id, new SourceMaterial(new Material(material), sourceDetails));
        } else if (materials.size() == 1 && title == null && note == null) {
            final Material m = materials.get(0);
            // A single material that MaterialClassifier marks as a URL becomes a URL source
            // holding the material's path instead of a material source.
            if (MaterialClassifier.classify(m) == MaterialClassifier.URL) {
                return new Source(id, Source.SourceType.URL, m.getPath());
            }
            return new Source(id, new SourceMaterial(m));
        }
        final SourceDetails sourceDetails = new SourceDetails(materials);
        sourceDetails.setTitle(title);
        sourceDetails.setNote(note);
        return new Source(id, new SourceMaterial(sourceDetails));
    }

    /**
     * Builds a text source from a TITL line or from a NOTE under REFN whose value starts with
     * "URL: ". The prefix is cut off, so "URL: abc" gives "abc". A later match overwrites an
     * earlier one, and the result is null when neither is present.
     */
    private Source parseGensDataSource(final GedcomRecord gedcomRecord) {
        final int id = gedcomRecord.getLine().getId();
        Source source = null;
        for (final GedcomRecord record: gedcomRecord.getChildren()) {
            final GedcomLine line = record.getLine();
            try {
                if (line.getTag().equals("TITL")) {
                    source = GedcomFormatter.createSource(id, GedcomMigrator.continuedText(record));
                } else if (line.getTag().equals("REFN")) {
                    for (final GedcomRecord child: record.getChildren()) {
                        final GedcomLine childLine = child.getLine();
                        if (childLine.getTag().equals("NOTE")) {
                            final String url = childLine.getValue();
                            if (url.startsWith("URL: ")) {
                                source = GedcomFormatter.createSource(id, url.substring("URL: ".length()));
                                break;
                            }
                        }
                    }
                } else if (line.getTag().equals("PAGE") || line.getTag().equals("QUAY") ||
                    line.getTag().equals("EVEN") || line.getTag().equals("DATA")) {
                    // ignored
                } else {
                    // Tags not listed above are reported as unused source data rather than dropped
                    // silently.
                    GedcomMigrator.warnUnusedData(Messages.translate("Tag|Source"), line);
                }
            } catch (final Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        return source;
    }

    /**
     * Collects OBJE values as file materials without duplicates, along with the title, the date
     * period and the notes. Without materials, a title alone gives a TEXT source; any other case
     * gives a MISCELLANEOUS fact with the source category, the period, and the title placed above
     * the notes.
     */
    private Source parseHazaSource(final GedcomRecord gedcomRecord) {
        final int id = gedcomRecord.getLine().getId();
        final List<Material> materials = new ArrayList<>();
        String title = null;
        Period period = null;
        final List<String> notes = new ArrayList<>();
        for (final GedcomRecord record: gedcomRecord.getChildren()) {
            final GedcomLine line = record.getLine();
            try {
                if (line.getTag().equals("TITL")) {
                    title = GedcomMigrator.continuedText(record);
                } else if (line.getTag().equals("OBJE")) {
                    final Material m = toFileMaterial(line.getValue());
                    // Duplicate detection relies on Material.equals, so an OBJE repeating the same
                    // value is added only once.
                    if (!materials.contains(m)) {
                        materials.add(m);
                    }
                } else if (line.getTag().equals("DATE")) {
                    period = GedcomFormatter.parsePeriod(line.getValue());
                } else if (line.getTag().equals("NOTE")) {
                    notes.add(GedcomMigrator.continuedText(record));
                }
            } catch (final Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        if (materials.isEmpty()) {
            if (title != null && notes.isEmpty()) {
                return new Source(id, Source.SourceType.TEXT, title);
            }
            final Fact fact = new Fact(Fact.Type.MISCELLANEOUS);
            fact.setCategory(Messages.translate("Text|Category|Source"));
            fact.setPeriod(period);
            if (title != null) {
                // Inserting at index 0 twice puts the title first and a blank line second; with
                // title "T" and notes ["n1"] the note lines become "T", "", "n1".
                notes.add(0, "");
                notes.add(0, title);
            }
            fact.setNote(new Note(notes));
            return new Source(id, fact);
        }
        // One material without title or notes becomes a plain material source; otherwise the
        // materials, title and joined notes go into SourceDetails.
        if (materials.size() == 1 && title == null && notes.isEmpty()) {
            return new Source(id, new SourceMaterial(materials.get(0)));
        }
        final SourceDetails sourceDetails = new SourceDetails(materials);
        sourceDetails.setTitle(title);
        if (!notes.isEmpty()) {
            sourceDetails.setNote(new Note(notes));
        }
        return new Source(id, new SourceMaterial(sourceDetails));
    }

    /**
     * Only TITL produces a source; the tags listed in the switch are ignored without warning, and
     * any other tag is reported as unused source data. With several TITL lines the last one wins.
     */
    private Source parseGenericSource(final GedcomRecord gedcomRecord) {
        final int id = gedcomRecord.getLine().getId();
        Source source = null;
        for (final GedcomRecord record: gedcomRecord.getChildren()) {
            final GedcomLine line = record.getLine();
            try {
                switch (line.getTag()) {
                    case "RIN":
                    case "TEXT":
                    case "_TYPE":
                    case "_MEDI":
                    case "ABBR":
                    case "AUTH":
                    case "PUBL":
                    case "REPO":
                    case "PAGE":
                    case "DATA":
                    case "QUAY":
                    case "CHAN":
                    case "NOTE":
                    case "_UPD":
                        // Ignored
                        break;
                    case "TITL":
                        source = GedcomFormatter.createSource(id, GedcomMigrator.continuedText(record));
                        break;
                    default:
                        GedcomMigrator.warnUnusedData(Messages.translate("Tag|Source"), line);
                }
            } catch (final Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        return source;
    }

    /**
     * Starts from the parts that parseFullName finds in the NAME value and lets the GIVN, SPFX,
     * SURN, NICK and _PATR children overwrite them. Notes on a name part go to currentOwner, the
     * person being parsed. Finally a surname that begins with the prefix has the prefix cut off;
     * with prefix "de" and surname "deVries" the surname becomes "Vries".
     */
    private PersonName parseName(final GedcomRecord gedcomRecord) {
        final PersonName name = GedcomFormatter.parseFullName(gedcomRecord.getLine().getValue());
        for (final GedcomRecord record: gedcomRecord.getChildren()) {
            final GedcomLine line = record.getLine();
            try {
                if (line.getTag().equals("GIVN")) {
                    // For one software constant the GIVN value is not used for the given name, but
                    // notes under GIVN are still imported.
                    if (gedcomVersion != GedcomSoftware.SYNIUM_FAMILY_TREE) {
                        name.setGivenName(GedcomFormatter.parseNamePart(line.getValue()));
                    }
                    GedcomMigrator.importNotes(currentOwner, NoteType.PERSON, record);
                } else if (line.getTag().equals("SPFX")) {
                    name.setPrefix(GedcomFormatter.parseNamePart(line.getValue()));
                    GedcomMigrator.importNotes(currentOwner, NoteType.PERSON, record);
                } else if (line.getTag().equals("SURN")) {
                    name.setSurname(GedcomFormatter.parseNamePart(line.getValue()));
                    GedcomMigrator.importNotes(currentOwner, NoteType.PERSON, record);
                } else if (line.getTag().equals("NICK")) {
                    name.setNickname(GedcomFormatter.parseNamePart(line.getValue()));
                    GedcomMigrator.importNotes(currentOwner, NoteType.PERSON, record);
                } else if (line.getTag().equals("_PATR")) {
                    // A patronymic inside NAME replaces the parsed value directly, unlike the
                    // person-level _PATR, which only fills an empty patronymic.
                    name.setPatronymic(GedcomFormatter.parseNamePart(line.getValue()));
                } else if (line.getTag().equals("SOUR")) {
                    addSourceCitation(currentOwner, record);
                } else if (line.getTag().equals("NOTE") || line.getTag().equals("SNOTE")) {
                    GedcomMigrator.addNoteRecord(currentOwner, NoteType.PERSON, record);
                } else if (line.getTag().equals("NSFX")) {
                    // Name suffixes have no name part here and are kept as a plain note on the
                    // owner.
                    GedcomMigrator.addNote(currentOwner, NoteType.PERSON, line.getValue());
                } else if (line.getTag().equals("_ALIA")) {
                    GedcomMigrator.addNote(currentOwner, NoteType.PERSON,
                            Messages.translate("Text|Gedcom|Alias", line.getValue()));
                } else if (line.getTag().equals("TYPE")) {
                    // ignored
                } else {
                    GedcomMigrator.handleUnsupportedTag(currentOwner, record);
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        final String prefix = name.getPrefix();
        if (!prefix.isEmpty() && name.getSurname().startsWith(prefix)) {
            name.setSurname(name.getSurname().substring(prefix.length()));
        }
        return name;
    }

    /**
     * Maps the tag to a LifeEvent type and returns null for any other tag. noteType from
     * classifyEvent decides where notes about the event go. The event itself is never attached
     * here; callers load it, and materials are stored on currentOwner at the end.
     */
    private LifeEvent parseEvent(final GedcomRecord gedcomRecord) {
        final List<Material> materials = new ArrayList<>();
        final LifeEvent event;
        final String tag = gedcomRecord.getLine().getTag();
        if (tag.equals("BIRT")) {
            event = new Birth();
        } else if (tag.equals("CHR") || tag.equals("BAPM")) {
            event = new Baptism();
        } else if (tag.equals("DEAT")) {
            event = new Death();
        } else if (tag.equals("BURI")) {
            event = new Burial(Burial.Type.BURIAL);
        } else if (tag.equals("CREM")) {
            event = new Burial(Burial.Type.CREMATION);
        } else if (tag.equals("MARR")) {
            event = new Relationship(Relationship.Type.MARRIAGE);
        } else if (tag.equals("_LIV")) {
            event = new Relationship(Relationship.Type.RELATIONSHIP);
        } else if (tag.equals("DIV") || tag.equals("SEP") || tag.equals("_SEP")) {
            event = new Divorce();
        } else if (tag.equals("MARL") || tag.equals("MARB")) {
            event = new MarriageLicense();
        } else {
            logger.error(Messages.translate("Msg|ErrorHandlingLine", gedcomRecord.getLine().getLineNumber()));
            return null;
        }
        final NoteType noteType = GedcomMigrator.classifyEvent(event);
        // A value on the event line itself is kept as a note
        final String value = gedcomRecord.getLine().getValue();
        // GEDCOM uses Y on an event line to assert that the event happened, so Y or YES (in any
        // case) is dropped, while any other value is kept as a note on the owner.
        if (value != null && !value.equalsIgnoreCase("Y") && !value.equalsIgnoreCase("YES")) {
            GedcomMigrator.addNote(currentOwner, noteType, value);
            if (logger.isDebugEnabled()) {
                logger.debug(Messages.translate("Msg|Gedcom|UnexpectedDataStoredInNote",
                        gedcomRecord.getLine().getLineNumber(), gedcomRecord.getLine().getRawLine()));
            }
        }
        for (final GedcomRecord record: gedcomRecord.getChildren()) {
            final GedcomLine line = record.getLine();
            // dataUsed starts true, and branches that cannot use a child set it to false so that
            // the check after the branches hands the child to handleUnsupportedTag.
            boolean dataUsed = true;
            try {
                if (line.getTag().equals("DATE")) {
                    // Only the first DATE with a value is used, because later ones see a date
                    // already set. An invalid date is retried with the alternative parser for one
                    // software constant, which logs a warning on success.
                    if (event.getDate() == null && line.getValue() != null) {
                        DateInfo date = GedcomFormatter.parseDateInfo(line.getValue());
                        if (date.isValid()) {
                            event.setDate(date);
                        } else if (gedcomVersion == GedcomSoftware.SYNIUM_FAMILY_TREE) {
                            date = GedcomFormatter.parseAlternativeDate(line.getValue());
                            if (date != null && date.isValid()) {
                                event.setDate(date);
                                logger.warn(Messages.translate("Msg|Gedcom|InvalidDateConversion",
                                        date, line.getLineNumber(), line.getRawLine()));
                            } else if (!line.getValue().equals("Onbekend")) {
                                logger.error(Messages.translate("Msg|Gedcom|FailedToConstruct|Date",
                                        line.getLineNumber(), line.getRawLine()));
                                final List<String> linesToStore = new ArrayList<>();
                                linesToStore.add("$GEDCOM DATE$");
                                linesToStore.add(EventTexts.getEventText(event).toString());
                                linesToStore.add(line.getValue());
                                GedcomMigrator.addNotes(currentOwner, noteType, linesToStore);
                            }
                        } else if (!line.getValue().equals("Onbekend")) {
                            logger.error(Messages.translate("Msg|Gedcom|FailedToConstruct|Date",
                                    line.getLineNumber(), line.getRawLine()));
                            final List<String> linesToStore = new ArrayList<>();
                            linesToStore.add("$GEDCOM DATE$");
                            linesToStore.add(EventTexts.getEventText(event).toString());
                            linesToStore.add(line.getValue());
                            GedcomMigrator.addNotes(currentOwner, noteType, linesToStore);
                        }
                    }
                    // Notes and citations below DATE are imported too; the citation becomes the
                    // event's source when it has none, and a different source is stored on the
                    // owner instead.
                    GedcomMigrator.importNotes(currentOwner, noteType, record);
                    final Source source = getSource(record);
                    if (source != null) {
                        if (!event.hasSource()) {
                            event.setSource(source);
                        } else if (!event.getSource().equals(source)) {
                            addSource(currentOwner, source, noteType);
                        }
                    }

                } else if (line.getTag().equals("PLAC")) {
                    // The place text is normalized with AssociationSorter.normalize before it is
                    // set, and notes and citations below PLAC follow the same rules as those below
                    // DATE.
                    event.setPlace(AssociationSorter.normalize(line.getValue()));
                    GedcomMigrator.importNotes(currentOwner, noteType, record);
                    final Source source = getSource(record);
                    if (source != null) {
                        if (!event.hasSource()) {
                            event.setSource(source);
                        } else if (!event.getSource().equals(source)) {
                            addSource(currentOwner, source, noteType);
                        }
                    }
                } else if (line.getTag().equals("ADDR") && gedcomVersion == GedcomSoftware.GENI) {
                    // For one software constant an ADDR child is joined into a single text and
                    // used as the event place.
                    event.setPlace(getConcatenatedText(record));
                } else if (line.getTag().equals("SOUR")) {
                    // The first citation becomes the event source and every further one goes to
                    // the owner with the event's note type; unlike DATE and PLAC, a later citation
                    // is not compared with the existing source first.
                    final Source source = parseSourceCitation(record);
                    if (source != null) {
                        if (!event.hasSource()) {
                            event.setSource(source);
                        } else {
                            addSource(currentOwner, source, noteType);
                        }
                    } else {
                        GedcomMigrator.handleUnsupportedTag(currentOwner, record);
                    }
                } else if (line.getTag().equals("OBJE")) {
                    // Materials are collected and stored together after the loop; an unknown media
                    // group id adds nothing and, unlike in parseSourceRecord, is not logged.
                    if (line.getId() == -1) {
                        final Material m = readMaterial(record);
                        if (m != null) {
                            materials.add(m);
                        }
                    } else {
                        final MediaGroup group = mediaObjects.get(line.getId());
                        if (group != null) {
                            materials.addAll(group.getMaterials());
                        }
                    }
                } else if (line.getTag().equals("_OBJE")) {
                    // _OBJE references are kept through storeMaterialReference with both the owner
                    // and this event.
                    storeMaterialReference(currentOwner, event, record);
                } else if (line.getTag().equals("NOTE") || line.getTag().equals("SNOTE")) {
                    GedcomMigrator.addNoteRecord(currentOwner, noteType, record);
                } else if (line.getTag().equals("_DUMMY_")) {
                    GedcomMigrator.importNotes(currentOwner, noteType, record);
                } else if (line.getTag().equals("TYPE")) {
                    // TYPE marks a birth as unsure when its value is true, or sets a
                    // relationship's type; that type may be NONE, which makes parseFamily drop the
                    // relationship. For one software constant TYPE is accepted without change, and
                    // in all other cases it is reported as unsupported.
                    if (gedcomVersion == GedcomSoftware.GRAMPS) {
                        dataUsed = true;
                    } else if (event instanceof Birth && GedcomFormatter.isTrueValue(line.getValue())) {
                        ((Birth) event).setUnsure(true);
                    } else if (event instanceof Relationship) {
                        ((Relationship) event).setType(GedcomFormatter.parseRelationshipType(line.getValue()));
                    } else {
                        dataUsed = false;
                    }
                } else if (line.getTag().equals("CAUS") && event instanceof Death) {
                    ((Death) event).setCause(line.getValue());
                } else if (line.getTag().equals("ASSO")) {
                    // parseAssociation records migration info itself when it cannot build an
                    // association, so a null result needs no further handling here.
                    final Association association = parseAssociation(currentOwner, event, record);
                    if (association != null) {
                        currentOwner.loadPassiveAssociation(association);
                    }
                } else if (line.getTag().equals("_WITN") || line.getTag().equals("WITN")) {
                    // With REFN children each REFN creates an association to the person id on that
                    // child line and suppresses the text witness; without children the line value
                    // is the witness text, which becomes a note when witnessLabel can describe it.
                    final String witness;
                    if (record.hasChildren()) {
                        String refn = line.getValue();
                        for (final GedcomRecord child: record.getChildren()) {
                            final GedcomLine childLine = child.getLine();
                            if (childLine.getTag().equals("REFN")) {
                                currentOwner.loadPassiveAssociation(new Association(childLine.getId(), currentOwner, event));
                                refn = null;
                            } else if (childLine.getTag().equals("NOTE")) {

                            }
                        }
                        witness = refn;
                    } else {
                        witness = line.getValue();
                    }
                    if (witness != null) {
                        final String witnessLabel = GedcomMigrator.witnessLabel(event, witness);
                        if (witnessLabel != null) {
                            GedcomMigrator.addNote(currentOwner, noteType, witnessLabel);
                        } else {
                            GedcomMigrator.handleUnsupportedTag(currentOwner, record);
                        }
                    }
                } else if (line.getTag().equals("ASSO")) {
                    final int id = line.getId();
                    for (final GedcomRecord child: record.getChildren()) {
                        final GedcomLine childLine = child.getLine();
                        if (childLine.getTag().equals("RELA")) {
                            if (childLine.getValue().equalsIgnoreCase("Witness")) {
                                currentOwner.loadPassiveAssociation(new Association(id, currentOwner, event));
                            }
                        } else if (childLine.getTag().equals("NOTE")) {

                        }
                    }
                } else if (line.getTag().equals("_SHAR")) {
                    // A _SHAR line links the id of the shared person to this event, but only when
                    // a ROLE child says Witness (in any case).
                    final int id = line.getId();
                    for (final GedcomRecord child: record.getChildren()) {
                        final GedcomLine childLine = child.getLine();
                        if (childLine.getTag().equals("ROLE")) {
                            if (childLine.getValue().equalsIgnoreCase("Witness")) {
                                currentOwner.loadPassiveAssociation(new Association(id, currentOwner, event));
                            }
                        } else if (childLine.getTag().equals("NOTE")) {

                        }
                    }
                } else if (line.getTag().equals("TIME") ||
                    (line.getTag().equals("_ALDFAER_TIME") && (event instanceof Birth || event instanceof Death))) {
                    GedcomMigrator.addNote(currentOwner, noteType, Messages.translate("Text|Gedcom|Time", line.getValue()));
                } else if (line.getTag().equals("_LENGTH") && event instanceof Birth) {
                    GedcomMigrator.addNote(currentOwner, noteType,
                            Messages.translate("Text|Gedcom|BirthLength", line.getValue()));
                } else if (line.getTag().equals("_WEIGHT") && event instanceof Birth) {
                    GedcomMigrator.addNote(currentOwner, noteType,
                            Messages.translate("Text|Gedcom|BirthWeight", line.getValue()));
                } else if (line.getTag().equals("RELI")) {
                    GedcomMigrator.addNote(currentOwner, noteType,
                            Messages.translate("Text|Gedcom|Religion", line.getValue()));
                } else if ((line.getTag().equals("ADDR") && gedcomVersion == GedcomSoftware.GRAMPS) ||
                    line.getTag().equals("CHAN")) {
                    // ignored
                } else {
                    dataUsed = false;
                }
                if (!dataUsed) {
                    GedcomMigrator.handleUnsupportedTag(currentOwner, record);
                }
            } catch (final Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        // All materials found under the event are stored in one call, together with the owner and
        // the event.
        if (!materials.isEmpty()) {
            storeEventMaterial(currentOwner, event, materials);
        }
        return event;
    }

    /**
     * Maps the tag to a Fact type: RELI, EDUC, OCCU, TITL and PROP keep the line value as data,
     * RESI and ADDR build an address, and any other tag becomes MISCELLANEOUS with a category from
     * getCategoryName. Children then refine type, data, period, source, notes and materials, and a
     * MISCELLANEOUS fact without category gets a default one.
     */
    private Fact parseFact(final GedcomRecord gedcomRecord) {
        final List<Material> materials = new ArrayList<>();
        final GedcomLine line = gedcomRecord.getLine();
        final Fact fact;
        if (line.getTag().equals("RELI")) {
            fact = new Fact(Fact.Type.RELIGION, line.getValue());
        } else if (line.getTag().equals("EDUC")) {
            fact = new Fact(Fact.Type.EDUCATION, line.getValue());
        } else if (line.getTag().equals("OCCU")) {
            fact = new Fact(Fact.Type.OCCUPATION, line.getValue());
        } else if (line.getTag().equals("TITL")) {
            fact = new Fact(Fact.Type.TITLE, line.getValue());
        } else if (line.getTag().equals("PROP")) {
            fact = new Fact(Fact.Type.PROPERTY, line.getValue());
        } else if (line.getTag().equals("RESI")) {
            fact = new Fact(Fact.Type.ADDRESS);
            fact.setAddress(parseAddress(gedcomRecord));
        } else if (line.getTag().equals("ADDR")) {
            fact = new Fact(Fact.Type.ADDRESS);
            fact.setAddress(parseAddressDetails(gedcomRecord));
        } else {
            fact = new Fact(Fact.Type.MISCELLANEOUS, line.getValue());
            final String category = getCategoryName(line.getTag());
            if (category != null) {
                fact.setCategory(category);
            }
        }
        for (final GedcomRecord record: gedcomRecord.getChildren()) {
            final GedcomLine childLine = record.getLine();
            try {
                if (childLine.getTag().equals("TYPE")) {
                    // TYPE only refines MISCELLANEOUS facts. parseFactType may switch the type; if
                    // it stays MISCELLANEOUS the text becomes the category when there is none, and
                    // otherwise it is appended to the note after a blank line.
                    if (fact.getType() == Fact.Type.MISCELLANEOUS) {
                        fact.setType(GedcomFormatter.parseFactType(childLine.getValue()));
                        if (fact.getType() == Fact.Type.MISCELLANEOUS) {
                            final String s = childLine.getValue();
                            if (fact.getCategory() == null) {
                                fact.setCategory(s);
                            } else if (fact.getNote() == null) {
                                fact.setNote(new Note(s));
                            } else {
                                final List<String> lines = new ArrayList<>(fact.getNote().getLines());
                                lines.add("");
                                lines.add(s);
                                fact.setNote(new Note(lines));
                            }
                        }
                    }
                } else if (childLine.getTag().equals("ADDR") || childLine.getTag().equals("ADR1") ||
                    childLine.getTag().equals("ADR2") || childLine.getTag().equals("ADR3") ||
                    childLine.getTag().equals("CITY") || childLine.getTag().equals("CTRY") ||
                    childLine.getTag().equals("POST")) {
                    // For address facts these sub-tags are read by parseAddress or
                    // parseAddressDetails from the same record, so here they only need reporting
                    // when the fact is not an address.
                    if (fact.getType() != Fact.Type.ADDRESS) {
                        GedcomMigrator.handleUnsupportedTag(currentOwner, record);
                    }
                } else if (childLine.getTag().equals("PLAC")) {
                    if (fact.getType() == Fact.Type.ADDRESS) {
                        // ignored
                    } else {
                        // For occupations and education the place is appended to the data, so data
                        // "Teacher" with PLAC "Leiden" becomes "Teacher, Leiden"; for
                        // MISCELLANEOUS facts the place is added to the note after a blank line.
                        switch (fact.getType()) {
                            case OCCUPATION:
                            case EDUCATION:
                                if (fact.getData() == null || fact.getData().isEmpty()) {
                                    fact.setData(childLine.getValue());
                                } else {
                                    fact.setData(fact.getData() + ", " + childLine.getValue());
                                }
                                break;
                            case MISCELLANEOUS:
                                if (fact.getNote() == null) {
                                    fact.setNote(new Note(childLine.getValue()));
                                } else {
                                    final List<String> lines = new ArrayList<>(fact.getNote().getLines());
                                    lines.add("");
                                    lines.add(childLine.getValue());
                                    fact.setNote(new Note(lines));
                                }
                                break;
                            default:
                                logger.debug("Unexpected tag within fact of type " + fact.getType() + ": " + childLine);
                                GedcomMigrator.handleUnsupportedTag(currentOwner, record);
                                break;
                        }
                    }
                } else if (childLine.getTag().equals("DATE")) {
                    // A period that is null or invalid is retried with the alternative parser for
                    // one software constant. When it is still not valid it is logged, and its raw
                    // value is stored as an internal note on the owner behind the date marker.
                    Period period = GedcomFormatter.parsePeriod(childLine.getValue());
                    if (period == null || !period.isValid(false)) {
                        if (gedcomVersion == GedcomSoftware.SYNIUM_FAMILY_TREE) {
                            period = GedcomFormatter.parseAlternativePeriod(childLine.getValue());
                            if (period != null && period.isValid(false)) {
                                logger.warn(Messages.translate("Msg|Gedcom|InvalidDateConversion",
                                        EventTexts.getPeriodText(period), childLine.getLineNumber(), childLine.getRawLine()));
                            }
                        }
                    }
                    if (period != null && period.isValid(false)) {
                        fact.setPeriod(period);
                    } else {
                        logger.error(Messages.translate("Msg|Gedcom|FailedToConstruct|Period",
                                childLine.getLineNumber(), childLine.getRawLine()));
                        final List<String> linesToStore = new ArrayList<>();
                        linesToStore.add("$GEDCOM DATE$");
                        linesToStore.add(childLine.getValue());
                        GedcomMigrator.addNotes(currentOwner, NoteType.INTERNAL, linesToStore);
                    }
                } else if (childLine.getTag().equals("SOUR")) {
                    final Source source = parseSourceCitation(record);
                    if (source != null) {
                        // The first citation becomes the fact's source, and every later citation
                        // is stored on the owner through storeSource.
                        if (!fact.hasSource()) {
                            fact.setSource(source);
                        } else {
                            storeSource(currentOwner, source);
                        }
                    } else {
                        GedcomMigrator.handleUnsupportedTag(currentOwner, record);
                    }
                } else if (childLine.getTag().equals("OBJE")) {
                    if (childLine.getId() == -1) {
                        final Material m = readMaterial(record);
                        if (m != null) {
                            materials.add(m);
                        }
                    } else {
                        final MediaGroup group = mediaObjects.get(childLine.getId());
                        if (group != null) {
                            materials.addAll(group.getMaterials());
                        }
                    }
                } else if (childLine.getTag().equals("_OBJE") && gedcomVersion == GedcomSoftware.ALDFAER) {
                    storeMaterialReference(currentOwner, fact, record);
                } else if (childLine.getTag().equals("ASSO") && gedcomVersion == GedcomSoftware.ALDFAER) {
                    // Data ignored
                } else if (childLine.getTag().equals("NOTE") || childLine.getTag().equals("SNOTE")) {
                    GedcomMigrator.addNoteFact(currentOwner, fact, record);
                } else if (childLine.getTag().equals("CHAN")) {
                    // ignored
                } else {
                    GedcomMigrator.handleUnsupportedTag(currentOwner, record);
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", childLine.getLineNumber()), e);
            }
        }
        // A MISCELLANEOUS fact must end with a category: one software constant gets the literal
        // "<Note>", every other one gets the translated unknown category.
        if (fact.getType() == Fact.Type.MISCELLANEOUS && fact.getCategory() == null) {
            if (gedcomVersion == GedcomSoftware.ATM) {
                fact.setCategory("<Note>");
            } else {
                fact.setCategory(Messages.translate("Text|Category|Unknown"));
            }
        }
        if (!materials.isEmpty()) {
            storeEventMaterial(currentOwner, fact, materials);
        }
        return fact;
    }

    /**
     * The text of the fact line, read with continuedText, is the fact's note unless it is empty.
     * The category is fixed by the tag, and DATE, PLAC, NOTE and SOUR children are read in the
     * loop, where CONT lines are skipped.
     */
    private Fact parseReunionFact(final GedcomRecord factRecord) {
        String eventNote = GedcomMigrator.continuedText(factRecord);
        Period period = null;
        String place = null;
        String factNote = null;
        final Fact fact = new Fact(Fact.Type.MISCELLANEOUS);
        if (factRecord.getLine().getTag().equals("WITN")) {
            fact.setCategory(Messages.translate("Text|Category|WitnessAtBaptism"));
        } else if (factRecord.getLine().getTag().equals("DESC")) {
            fact.setCategory(Messages.translate("Text|Category|Description"));
        } else if (factRecord.getLine().getTag().equals("CONF")) {
            fact.setCategory(Messages.translate("Text|Category|Confirmation"));
        } else {
            fact.setCategory("Text|Category|Unknown");
        }
        for (final GedcomRecord record: factRecord.getChildren()) {
            final GedcomLine line = record.getLine();
            try {
                if (line.getTag().equals("CONT")) {
                    // ignored
                } else if (line.getTag().equals("DATE")) {
                    period = GedcomFormatter.parsePeriod(line.getValue());
                } else if (line.getTag().equals("PLAC")) {
                    place = line.getValue();
                } else if (line.getTag().equals("NOTE")) {
                    factNote = GedcomMigrator.continuedText(record);
                } else if (line.getTag().equals("SOUR")) {
                    // Each SOUR replaces the fact's source, so with several citations the last one
                    // is kept.
                    fact.setSource(parseSourceCitation(record));
                } else {
                    logger.debug("Unexpected tag within Reunion fact: " + line);
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        fact.setPeriod(period);
        // A confirmation whose own text is empty gets its place and note as note text instead,
        // separated by a blank line; PLAC "Kerk" and NOTE "n" give "Kerk\n\nn", which
        // ListUtils.toLines then splits into note lines.
        if (factRecord.getLine().getTag().equals("CONF") && (place != null || factNote != null)) {
            // Without a note of its own the place and note of a confirmation become the note
            if (eventNote == null || eventNote.isEmpty()) {
                final StringBuilder builder = new StringBuilder();
                if (place != null) {
                    builder.append(place);
                }
                if (factNote != null) {
                    if (builder.length() > 0) {
                        builder.append("\n\n");
                    }
                    builder.append(factNote);
                }
                eventNote = builder.toString();
            }
        }
        if (eventNote != null && !eventNote.isEmpty()) {
            fact.setNote(new Note(ListUtils.toLines(eventNote)));
        }
        return fact;
    }

    /**
     * Parses the address of a residence.
     * <p/>
     * The street is stored in the given name field, the place in the surname field
     * and the country in the nickname field.
     *
     * @param gedcomRecord a GEDCOM record
     * @return the address
     */
    private NameParts parseAddress(final GedcomRecord gedcomRecord) {
        // An ADDR child with sub-lines is parsed in full by parseAddressDetails, while a plain
        // ADDR value, PLAC and CTRY give street, place and country. These parts only fill fields
        // the detailed address left empty. For one software constant ADDR is skipped and TYPE is
        // used as the street when none was found.
        NameParts address = null;
        String part0 = null;
        String part1 = null;
        String part2 = null;
        for (final GedcomRecord record: gedcomRecord.getChildren()) {
            final GedcomLine line = record.getLine();
            final String value = AssociationSorter.normalize(line.getValue());
            try {
                if (line.getTag().equals("ADDR")) {
                    if (gedcomVersion != GedcomSoftware.GRAMPS) {
                        if (record.hasChildren()) {
                            address = parseAddressDetails(record);
                        } else {
                            part0 = value;
                        }
                    }
                } else if (line.getTag().equals("PLAC")) {
                    part1 = value;
                } else if (line.getTag().equals("CTRY")) {
                    part2 = value;
                } else if (line.getTag().equals("TYPE") && gedcomVersion == GedcomSoftware.GRAMPS) {
                    if (part0 == null) {
                        part0 = line.getValue();
                    }
                } else if (line.getTag().equals("DATE") || line.getTag().equals("SOUR") ||
                    line.getTag().equals("NOTE") || line.getTag().equals("SNOTE") || line.getTag().equals("CHAN") ||
                    line.getTag().equals("OBJE")) {
                    // ignored
                } else {
                    GedcomMigrator.handleUnsupportedTag(currentOwner, record);
                    // The debug message is only logged for tags that are not in the ignore list of
                    // the detected software; the tag is handed to handleUnsupportedTag either way.
                    if (logger.isDebugEnabled() &&
                        !TagLists.forSoftware(gedcomVersion).contains(line.getTag())) {
                        logger.debug("Unexpected tag within address: " + line);
                    }
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        if (part0 != null || part1 != null || part2 != null) {
            if (address == null) {
                address = new NameParts();
                address.setGivenName(part0);
                address.setSurname(part1);
                address.setNickname(part2);
            } else {
                if (address.getGivenName() == null && part0 != null) {
                    address.setGivenName(part0);
                }
                if (address.getSurname() == null && part1 != null) {
                    address.setSurname(part1);
                }
                if (address.getNickname() == null && part2 != null) {
                    address.setNickname(part2);
                }
            }
        }
        // An address without any part is discarded, so the fallback below can still use the RESI
        // value.
        if (address != null && !address.hasAnyPart()) {
            address = null;
        }
        // When no address was found, the normalized value of the residence line becomes the place,
        // for example RESI Leiden with no children gives an address whose surname field holds
        // Leiden.
        if (address == null && gedcomRecord.getLine().getValue() != null) {
            // The value of the residence line itself is used as place
            final String value = AssociationSorter.normalize(gedcomRecord.getLine().getValue());
            if (!value.isEmpty()) {
                address = new NameParts();
                address.setSurname(value);
            }
        }
        return address;
    }

    /**
     * Starts from the ADDR line value and fills the remaining parts from the sub-tags: ADR1 to
     * ADR3 join the street, CITY and STAE form the place, CTRY is the country. The parts are
     * returned in the given name, surname and nickname fields of a NameParts, which is never null.
     */
    private NameParts parseAddressDetails(final GedcomRecord addrRecord) {
        String lineAddress = addrRecord.getLine().getValue();
        String lineCity = null;
        String lineState = null;
        String lineCountry = null;
        String lineAddr1 = null;
        String lineAddr2 = null;
        String lineAddr3 = null;
        for (final GedcomRecord record: addrRecord.getChildren()) {
            final GedcomLine line = record.getLine();
            final String lineValue = AssociationSorter.normalize(line.getValue());
            try {
                if (line.getTag().equals("CONT")) {
                    // ignored
                } else if (line.getTag().equals("ADDR")) {
                    // A nested ADDR only supplies the street when the line itself had no value.
                    if (lineAddress == null || lineAddress.isEmpty()) {
                        lineAddress = lineValue;
                    }
                } else if (line.getTag().equals("ADR1")) {
                    lineAddr1 = lineValue;
                } else if (line.getTag().equals("ADR2")) {
                    lineAddr2 = lineValue;
                } else if (line.getTag().equals("ADR3")) {
                    lineAddr3 = lineValue;
                } else if (line.getTag().equals("CITY")) {
                    lineCity = lineValue;
                } else if (line.getTag().equals("CTRY")) {
                    lineCountry = lineValue;
                } else if (line.getTag().equals("STAE")) {
                    lineState = lineValue;
                } else {
                    GedcomMigrator.handleUnsupportedTag(currentOwner, record);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Unexpected tag within address: " + line);
                    }
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        final NameParts address = new NameParts();
        // ADR1 is appended unless it equals the street, while ADR2 and ADR3 are also skipped when
        // the street already contains them. ADDR "Main St 1" with ADR1 "Main St 1" and ADR2 "Main"
        // keeps "Main St 1".
        if (lineAddr1 != null) {
            if (lineAddress == null) {
                lineAddress = lineAddr1;
            } else if (!lineAddress.equals(lineAddr1)) {
                lineAddress = lineAddress + ", " + lineAddr1;
            }
        }
        if (lineAddr2 != null) {
            if (lineAddress == null) {
                lineAddress = lineAddr2;
            } else if (!lineAddress.equals(lineAddr2) && !lineAddress.contains(lineAddr2)) {
                lineAddress = lineAddress + ", " + lineAddr2;
            }
        }
        if (lineAddr3 != null) {
            if (lineAddress == null) {
                lineAddress = lineAddr3;
            } else if (!lineAddress.equals(lineAddr3) && !lineAddress.contains(lineAddr3)) {
                lineAddress = lineAddress + ", " + lineAddr3;
            }
        }
        // A street equal to the city is dropped, once before and once after the state is added;
        // with CITY "X" and STAE "Y" the city becomes "X, Y".
        if (lineCity != null && lineCity.equals(lineAddress)) {
            lineAddress = null;
        }
        if (lineState != null) {
            if (lineCity == null) {
                lineCity = lineState;
            } else {
                lineCity = lineCity + ", " + lineState;
            }
        }
        if (lineCity != null && lineCity.equals(lineAddress)) {
            lineAddress = null;
        }
        address.setGivenName(lineAddress);
        address.setSurname(lineCity);
        address.setNickname(lineCountry);
        return address;
    }

    /**
     * Creates a witness association only for the WITN or GODP roles, linking the person id on the
     * ASSO line to currentOwner and the event; any other role is remembered for the message. When
     * no association results, migration info is added to the given record, naming the role when
     * there was one.
     */
    private Association parseAssociation(final Record person, final LifeEvent event, final GedcomRecord gedcomRecord) {
        final int personId = gedcomRecord.getLine().getId();
        Association association = null;
        String role = null;
        for (final GedcomRecord record: gedcomRecord.getChildren()) {
            final GedcomLine line = record.getLine();
            try {
                if (line.getTag().equals("ROLE")) {
                    if (line.getValue().equals("WITN") || line.getValue().equals("GODP")) {
                        association = new Association(personId, currentOwner, event);
                    } else {
                        role = line.getValue();
                    }
                } else if (line.getTag().equals("_QUALITY") || line.getTag().equals("_QUAY")) {
                    // A quality tag only marks an association that already exists, so _QUALITY or
                    // _QUAY must follow the ROLE line to take effect.
                    if (association != null) {
                        association.setQuality(Quality.UNCERTAIN);
                    }
                } else {
                    logger.debug("Unexpected tag within association: " + line);
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        if (association == null) {
            String unsupported = null;
            if (role != null) {
                unsupported = Messages.translate("Text|Gedcom|UnsupportedAssociateRole", role, EventTexts.getWitnessText(
                        event.getClass()));
            }
            GedcomMigrator.addMigrationInfo(person, gedcomRecord, unsupported);
        }
        return association;
    }

    /**
     * Reads registration witnesses from an EVEN record. A TYPE of "birth registration" or "death
     * registration" (exact, case-sensitive) must come before the ASSO lines it applies to, because
     * each ASSO reads the type found so far. A WITN role yields an association; any other role
     * yields migration info naming the birth or death witness text.
     */
    private List<Association> parseEventAssociations(final Person person, final GedcomRecord gedcomRecord) {
        final List<Association> associationList = new ArrayList<>();
        String eventType = null;
        Association.Type associationType = null;
        for (final GedcomRecord record: gedcomRecord.getChildren()) {
            final GedcomLine line = record.getLine();
            if (line.getTag().equals("TYPE")) {
                eventType = line.getValue();
                if (eventType.equals("birth registration")) {
                    associationType = Association.Type.BIRTH_REGISTRATION;
                } else if (eventType.equals("death registration")) {
                    associationType = Association.Type.DEATH_REGISTRATION;
                }
            } else if (line.getTag().equals("ASSO")) {
                final int personId = line.getId();
                if (associationType != null) {
                    for (final GedcomRecord childRecord: record.getChildren()) {
                        final GedcomLine childLine = childRecord.getLine();
                        if (childLine.getTag().equals("ROLE")) {
                            if (childLine.getValue().equals("WITN")) {
                                associationList.add(new Association(personId, person, associationType));
                            } else {
                                final Class<? extends LifeEvent> eventClass;
                                if (associationType == Association.Type.BIRTH_REGISTRATION) {
                                    eventClass = Birth.class;
                                } else {
                                    eventClass = Death.class;
                                }
                                GedcomMigrator.addMigrationInfo(person, childRecord,
                                        Messages.translate("Text|Gedcom|UnsupportedAssociateRole", childLine.getValue(),
                                                EventTexts.getWitnessText(eventClass)));
                            }
                        }
                    }
                } else {
                    // An ASSO before any recognised TYPE is only logged at debug level and yields
                    // no association.
                    logger.debug("Association for unknown event type: " + eventType + " on line " + line.getLineNumber());
                }
            }
        }
        return associationList;
    }

    /**
     * Returns an association for the first RELA naming a birth or death witness, and null
     * otherwise, which makes parsePerson hand the ASSO to handleUnsupportedTag.
     */
    private static Association parseRegistrationWitness(final Person person,
                                                        final GedcomRecord gedcomRecord) {
        final int id = gedcomRecord.getLine().getId();
        for (final GedcomRecord record: gedcomRecord.getChildren()) {
            final GedcomLine line = record.getLine();
            if (line.getTag().equals("RELA")) {
                if (line.getValue().equals("Witness_of_Birth")) {
                    return new Association(id, person, Association.Type.BIRTH_REGISTRATION);
                } else if (line.getValue().equals("Witness_of_Death")) {
                    return new Association(id, person, Association.Type.DEATH_REGISTRATION);
                }
            }
        }
        return null;
    }

    /**
     * Only a RELA value equal to the term compared here, in any case, gives a baptism association;
     * other values return null unless a later RELA matches.
     */
    private static Association parseBaptismWitness(final Person person, final GedcomRecord gedcomRecord) {
        final int id = gedcomRecord.getLine().getId();
        for (final GedcomRecord record: gedcomRecord.getChildren()) {
            final GedcomLine line = record.getLine();
            if (line.getTag().equals("RELA")) {
                if (line.getValue().equalsIgnoreCase("doopgetuige")) {
                    return new Association(id, person, Association.Type.BAPTISM);
                } else {
                    System.out.println("---> Person Association: " + line.getValue() + " (line " + line.getLineNumber() + ")");
                }
            }
        }
        return null;
    }

    /**
     * Any of three spellings of the marriage witness term, compared in any case, gives a marriage
     * association for the family; other values return null unless a later RELA matches.
     */
    private static Association parseMarriageWitness(final Family family, final GedcomRecord gedcomRecord) {
        final int id = gedcomRecord.getLine().getId();
        for (final GedcomRecord record: gedcomRecord.getChildren()) {
            final GedcomLine line = record.getLine();
            if (line.getTag().equals("RELA")) {
                if (line.getValue().equalsIgnoreCase("huwelijksgetuige") ||
                    line.getValue().equalsIgnoreCase("huwelijks-getuige") ||
                    line.getValue().equalsIgnoreCase("getuige bij het huwelijk")) {
                    return new Association(id, family, Association.Type.MARRIAGE);
                } else {
                    System.out.println("---> Family Association: " + line.getValue() + " (line " + line.getLineNumber() + ")");
                }
            }
        }
        return null;
    }

    /**
     * Collects the citations found directly under a note so the callers can add their text as
     * notes; citations that cannot be parsed are left out.
     */
    private List<Source> parseNoteSources(final Record person, final GedcomRecord gedcomRecord) {
        final List<Source> sources = new ArrayList<>();
        for (final GedcomRecord record: gedcomRecord.getChildren()) {
            final GedcomLine line = record.getLine();
            try {
                if (line.getTag().equals("SOUR")) {
                    final Source source = parseSourceCitation(record);
                    if (source != null) {
                        sources.add(source);
                    }
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        if (sources.size() > 1) {
            logger.debug("Rescue multiple sources " + gedcomRecord);
        }
        return sources;
    }

    /**
     * A citation that cannot be parsed is kept as unsupported data on the owner instead of being
     * lost.
     */
    private void addSourceCitation(final Record owner, final GedcomRecord gedcomRecord) {
        final Source source = parseSourceCitation(gedcomRecord);
        if (source != null) {
            storeSource(owner, source);
        } else {
            GedcomMigrator.handleUnsupportedTag(owner, gedcomRecord);
        }
    }

    /**
     * Resolves a citation either as inline text or against the sources parsed earlier. An inline
     * citation joins its value with CONC directly and CONT after a newline, so "abc", CONC "def",
     * CONT "ghi" gives "abcdef\nghi"; an empty result gives null.
     */
    private Source parseSourceCitation(final GedcomRecord gedcomRecord) {
        if (gedcomRecord.getLine().getId() == -1) {
            // Source text without a reference to a source record
            String sourceText = "";
            if (gedcomRecord.getLine().getValue() != null) {
                sourceText = gedcomRecord.getLine().getValue();
            }
            for (final GedcomRecord record: gedcomRecord.getChildren()) {
                final GedcomLine line = record.getLine();
                if (line.getTag().equals("CONC")) {
                    sourceText = sourceText + line.getValue();
                } else if (line.getTag().equals("CONT")) {
                    sourceText = sourceText + "\n" + line.getValue();
                } else if ((line.getTag().equals("DATA") && gedcomVersion == GedcomSoftware.GENI) ||
                    line.getTag().equals("REFN") || line.getTag().equals("QUAY")) {
                    // Ignored
                } else {
                    logger.debug("SOURCE handling problem (unexpected tag found) " + record);
                }
            }
            if (sourceText != null && !sourceText.isEmpty()) {
                return new Source(Source.SourceType.TEXT, sourceText);
            }
            return null;
        } else {
            // A citation without child lines returns the stored source as is, which is null when
            // the id is unknown.
            Source savedSource = sources.get(gedcomRecord.getLine().getId());
            if (!gedcomRecord.hasChildren()) {
                return savedSource;
            }
            boolean newParse = true;
            // PAGE children extend a stored text source, so source "Register" with PAGE "12" gives
            // a new text source "Register, 12", and the stored one stays unchanged. Any other
            // child tag forces a full parse of the citation.
            if (savedSource != null && savedSource.getType() == Source.SourceType.TEXT) {
                // Page references extend a text source; any other tag requires a new parse
                newParse = false;
                for (final GedcomRecord record: gedcomRecord.getChildren()) {
                    final GedcomLine line = record.getLine();
                    if (line.getTag().equals("PAGE")) {
                        final String page = GedcomMigrator.continuedText(record);
                        if (page != null && !page.isEmpty()) {
                            savedSource = new Source(Source.SourceType.TEXT, savedSource.getData() + ", " + page);
                        }
                    } else {
                        newParse = true;
                    }
                }
            }
            if (!newParse) {
                return savedSource;
            }
            // The citation record is parsed with the source parsers using its own children; when
            // that yields nothing the stored source is kept.
            final Source newSource = parseSource(gedcomRecord);
            if (newSource == null) {
                return savedSource;
            }
            if (savedSource == null) {
                return newSource;
            }
            if (savedSource.equals(newSource)) {
                return savedSource;
            }
            // When mergeSources cannot combine the two sources, the one with material is returned
            // and the other is stored on currentOwner, so neither is lost; if both or neither have
            // material, the stored source wins.
            final Source theSource = mergeSources(savedSource, newSource);
            if (theSource != null) {
                return theSource;
            }
            if (!savedSource.hasMaterial() && newSource.hasMaterial()) {
                storeSource(currentOwner, savedSource);
                return newSource;
            }
            storeSource(currentOwner, newSource);
            return savedSource;
        }
    }
}
