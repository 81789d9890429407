/*
 * Reads a GEDCOM 5.5.1 file and turns it into a Genealogy. The lines are grouped into record
 * groups by type, and the header is parsed and checked. Notes, media objects, sources, persons and
 * families are then built in that order, so each later kind can resolve pointers to the kinds
 * already read. After that the families are linked and migrations are applied. While a person or
 * family is parsed it is held in currentOwner, and the nested parsers for names, life events,
 * facts and citations attach extra notes, sources and associations to it. Many tags are read
 * differently depending on which exporting program gedcomVersion identifies.
 */
package nl.oblano.atm.io.gedcom.importer;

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
import nl.oblano.atm.data.genealogy.GedcomHeader;
import nl.oblano.atm.data.genealogy.Genealogy;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MarriageLicense;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.MaterialHolder;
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
import nl.oblano.atm.io.gedcom.GedcomImporter;
import nl.oblano.atm.gedcom.GedcomLine;
import nl.oblano.atm.gedcom.GedcomRecord;
import nl.oblano.atm.gedcom.GedcomRecordGroup;
import nl.oblano.atm.gedcom.GedcomRecordIndex;
import nl.oblano.atm.gedcom.GedcomRecordType;
import nl.oblano.atm.gedcom.GedcomSoftware;
import nl.oblano.atm.io.gedcom.GedcomTools;
import nl.oblano.atm.io.gedcom.GedcomValueParser;
import nl.oblano.atm.gedcom.MaterialClassifier;
import nl.oblano.atm.gedcom.MediaGroup;
import nl.oblano.atm.gedcom.Migrator;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.atm.util.TextUtil;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;
import nl.oblano.util.AppException;
import nl.oblano.util.StringUtil;

/**
 * Class for importing GEDCOM files.
 */
public final class Gedcom551Importer extends GedcomImporter {

    /**
     * Tags of person-level structures that parsePerson passes to parseFact. Membership is tested
     * with contains, so the order of the entries has no effect.
     */
    private static final List<String> personEventTags;
    /**
     * Tags that parsePerson turns into miscellaneous facts through parseReunionFact, but only for
     * one specific exporting program. For any other program these tags reach none of the fact
     * branches and end in unsupported-tag handling.
     */
    private static final List<String> reunionFactTags;
    /**
     * Research marker tags. Any of them enables the RESEARCH option on the person. The four fixed
     * topics and the three CAT variants can also add an internal note; the plain _INQUVAR1..3 tags
     * only set the option.
     */
    private static final List<String> researchTags;

    static {
        // Sets the inherited standardVersion. The three tag lists are filled once at class load,
        // and nothing in this class modifies them afterwards.
        standardVersion = GedcomVersion.VERSION_5_5_1;

        personEventTags = new ArrayList<>();
        personEventTags.add("EVEN"); // "Event"
        personEventTags.add("FACT"); // "Attribute"
        personEventTags.add("RELI"); // "Religion"
        personEventTags.add("EDUC"); // "Education"
        personEventTags.add("OCCU"); // "Occupation"
        personEventTags.add("TITL"); // "Title"
        personEventTags.add("PROP"); // "Possessions"
        personEventTags.add("RESI"); // "Residence"
        personEventTags.add("ADDR"); // "Address"
        personEventTags.add("ADOP"); // "Adoption"
        personEventTags.add("FCOM"); // "First Communion"
        personEventTags.add("GRAD"); // "Graduation"
        personEventTags.add("RETI"); // "Retirement"
        personEventTags.add("EMIG"); // "Emigration"
        personEventTags.add("IMMI"); // "Immigration"
        personEventTags.add("NATU"); // "Naturalization"
        personEventTags.add("NATI"); // "Nationality"
        personEventTags.add("CENS"); // "Census"
        personEventTags.add("WILL"); // "Will"
        personEventTags.add("PROB"); // "Probate"

        reunionFactTags = new ArrayList<>();
        reunionFactTags.add("WITN"); // "Witness at baptism"
        reunionFactTags.add("DESC"); // "Description"
        reunionFactTags.add("CONF"); // "Confirmation"

        researchTags = new ArrayList<>();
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
     * Groups every line of the file by record type. It then sorts the header, trailer and unknown
     * groups away from the data groups and builds the database from the data groups only. A
     * missing header throws an AppException and stops the import. A missing trailer, an unnamed
     * source system or an untested version only logs a warning. Only the first record of the
     * header group is parsed.
     */
    public Genealogy parseFile(final File file) throws AppException {

        final Map<GedcomRecordType, GedcomRecordGroup> groupMap
                = GedcomRecordIndex.groupByType(importFile(file));

        GedcomHeader header = null;
        boolean trailerFound = false;
        // Holds every group except the header, trailer and unknown ones, keyed by type.
        // buildDatabase looks these groups up by type, and any type it does not ask for is left
        // unused.
        final Map<GedcomRecordType, GedcomRecordGroup> recordMap = new HashMap<>();
        for (final GedcomRecordGroup group: groupMap.values()) {
            switch (group.getType()) {
                case HEADER -> header = parseHeader(group.getRecords().get(0));
                case TRAILER -> trailerFound = true;
                case UNKNOWN -> warnUnsupportedDataTypes(group);
                default -> recordMap.put(group.getType(), group);
            }
        }

        // The header is the only required part. Everything after this point may assume that header
        // is not null.
        if (header == null) {
            throw new AppException(new KeyedMessage("Msg|Gedcom|NoHeaderTagFound"));
        } else {
            logger.info(header.toString());
        }

        // The version check runs only when the header names a source system. A version outside the
        // range gedcomVersion supports logs the untested-file warning, and the import still
        // continues.
        if (header.getSourceSystem() == null) {
            logger.warn(Messages.translate("Msg|Gedcom|UnspecifiedSource"));
        } else {
            if (!gedcomVersion.supportsVersion(header.getVersion())) {
                logger.warn(Messages.translate("Msg|Gedcom|FileUntested", header.getVersion()));
            }
        }

        // Compatibility info is registered only when the header names a source system and
        // gedcomVersion is GedcomSoftware.ATM. The source system's version is passed as read, so
        // it may be null if the header had no VERS under SOUR.
        if (header.getSourceSystem() != null && gedcomVersion == GedcomSoftware.ATM) {
            CompatibilityInfo.register(header.getSourceSystem().getVersion());
        }

        // A missing TRLR record usually means a truncated file, but here it only logs a warning.
        // All records read up to that point are still imported.
        if (!trailerFound) {
            logger.warn(Messages.translate("Msg|NoTrailerTagFound"));
        }

        return buildDatabase(recordMap);
    }


    /**
     * Delegates to IgnoredTags for the given software. parseAddress uses the same lookup with
     * gedcomVersion to keep its debug output quiet for tags that are expected to be ignored.
     */
    @Override
    public List<String> getIgnoredTags(final GedcomSoftware softwareVersion) {
        return IgnoredTags.forSoftware(softwareVersion);
    }

    /**
     * Reads SOUR, GEDC/VERS and CHAR from the header and skips any other tag. If a tag repeats,
     * the last occurrence wins. A failure on one line is logged with its line number and the
     * remaining header lines are still read, so any field may stay null. parseFile checks the
     * source system for null and reports it.
     */
    private static GedcomHeader parseHeader(final GedcomRecord record) {
        final GedcomHeader gedcomHeader = new GedcomHeader();
        for (final GedcomRecord subRecord: record.getSubRecords()) {
            final GedcomLine line = subRecord.getLine();
            try {
                if (line.getTag().equals("SOUR")) {
                    // An exception thrown inside parseSourceSystem ends up in the catch below, and
                    // the header then has no source system.
                    gedcomHeader.setSourceSystem(parseSourceSystem(subRecord));
                } else if (line.getTag().equals("GEDC")) {
                    // Only VERS under GEDC is read. Other children, such as FORM, are skipped
                    // without a warning.
                    for (final GedcomRecord recordLine: subRecord.getSubRecords()) {
                        final GedcomLine versionLine = recordLine.getLine();
                        if (versionLine.getTag().equals("VERS")) {
                            gedcomHeader.setVersion(versionLine.getValue());
                        }
                    }
                } else if (line.getTag().equals("CHAR")) {
                    gedcomHeader.setEncoding(line.getValue());
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        return gedcomHeader;
    }

    /**
     * The SOUR value becomes the system identifier, and the NAME and VERS children fill in the
     * name and version. There is no local exception handling, so a failure here propagates to the
     * per-line catch in parseHeader.
     */
    private static SourceSystem parseSourceSystem(final GedcomRecord record) {
        final SourceSystem sourceSystem = new SourceSystem(record.getLine().getValue());
        for (final GedcomRecord subRecord: record.getSubRecords()) {
            final GedcomLine line = subRecord.getLine();
            if (line.getTag().equals("NAME")) {
                sourceSystem.setName(line.getValue());
            } else if (line.getTag().equals("VERS")) {
                sourceSystem.setVersion(line.getValue());
            }
        }
        return sourceSystem;
    }

    /**
     * The order of the steps matters. Notes come first so GedcomTools can resolve note pointers.
     * Media objects and sources follow, because person, family and citation parsing look them up
     * by pointer id. Persons are loaded into the database before families are parsed, and
     * parseFamily then reads a family's partners as Person objects. Linking, material references
     * and migrations run only after all records exist.
     */
    private Genealogy buildDatabase(final Map<GedcomRecordType, GedcomRecordGroup> recordMap) {

        if (recordMap.containsKey(GedcomRecordType.NOTE)) {
            // The notes field keeps its inherited value when the file has no NOTE records.
            notes = readNotes(recordMap.get(GedcomRecordType.NOTE));
        }
        // Runs even when the file has no NOTE records, so GedcomTools always gets the current
        // notes map, whether it was filled here or not.
        GedcomTools.setNotesById(notes);

        if (recordMap.containsKey(GedcomRecordType.OBJECT)) {
            // Media objects must be read before sources, persons and families. Each of those
            // resolves an OBJE pointer through mediaObjects.get.
            mediaObjects = readMediaObjects(recordMap.get(GedcomRecordType.OBJECT));
        }

        if (recordMap.containsKey(GedcomRecordType.SOURCE)) {
            // Sources must be read before persons and families, because resolveSourceCitation
            // resolves pointer citations through sources.get.
            sources = parseSources(recordMap.get(GedcomRecordType.SOURCE));
        }

        if (recordMap.containsKey(GedcomRecordType.PERSON)) {
            // The person map is passed to database.loadPersonMap as a whole, and a later person
            // with a duplicate id has already replaced the earlier one in parsePersons.
            database.loadPersonMap(parsePersons(recordMap.get(GedcomRecordType.PERSON)));
        }

        // An empty map stands in for a file without FAM records, so the linker and the size checks
        // below can run without a null check.
        final Map<Integer, Family> familyMap;
        if (recordMap.containsKey(GedcomRecordType.FAMILY)) {
            familyMap = parseFamilies(recordMap.get(GedcomRecordType.FAMILY));
        } else {
            // No FAM records in the file
            familyMap = Collections.emptyMap();
        }

        // Logs the size of every map, but only when debug logging is enabled.
        if (logger.isDebugEnabled()) {
            logger.debug("Note map size: " + notes.size());
            logger.debug("Material group map size: " + mediaObjects.size());
            logger.debug("Source map size: " + sources.size());
            logger.debug("Person map size: " + database.getNumberOfPersons());
            logger.debug("Family map size: " + familyMap.size());
        }

        // Only the families that parseFamily kept are in familyMap. Redundant families were
        // returned as null and are never linked.
        FamilyLinker.linkFamilies(database, familyMap);

        // Called only after all persons and families are parsed, so the material references
        // recorded by storeMaterialReference during parsing are all collected by then.
        handleMaterialReferences();

        // Migration facts are added from ownerSources before the general migration step, which
        // then runs with the detected gedcomVersion.
        Migrator.addMigrationFacts(ownerSources);

        Migrator.migrate(database, gedcomVersion);

        logger.info(Messages.translate("Info|NumberOfPersons", database.getNumberOfPersons()));

        // In debug mode only, compares the families left in the database with the parsed map. When
        // the counts differ, it logs the ids of parsed families that are no longer present.
        if (logger.isDebugEnabled()) {
            final List<Family> cTree = database.getFamilies();
            if (cTree.size() != familyMap.size()) {
                logger.debug("Final number of families " + cTree.size());
                for (final Family family: familyMap.values()) {
                    if (!cTree.contains(family)) {
                        logger.debug("Family disappeared " + family.getId());
                    }
                }
            }
        }

        return database;
    }

    /**
     * A TreeMap keyed by pointer id keeps the persons in ascending id order. A second record with
     * the same id replaces the first.
     */
    private Map<Integer, Person> parsePersons(final GedcomRecordGroup recordGroup) {
        final Map<Integer, Person> map = new TreeMap<>();
        for (final GedcomRecord record: recordGroup.getRecords()) {
            final Person person = parsePerson(record);
            map.put(person.getId(), person);
        }
        return map;
    }

    /**
     * parseFamily returns null for a redundant family, and that family is left out of the map.
     * Like persons, a duplicate id replaces the earlier entry.
     */
    private Map<Integer, Family> parseFamilies(final GedcomRecordGroup recordGroup) {
        final Map<Integer, Family> map = new TreeMap<>();
        for (final GedcomRecord record: recordGroup.getRecords()) {
            final Family family = parseFamily(record);
            if (family != null) {
                map.put(family.getId(), family);
            }
        }
        return map;
    }

    /**
     * A null result is reported as an error only when the record had sub-lines. An empty SOUR
     * record is dropped without a message.
     */
    private Map<Integer, Source> parseSources(final GedcomRecordGroup recordGroup) {
        final Map<Integer, Source> map = new TreeMap<>();
        for (final GedcomRecord record: recordGroup.getRecords()) {
            final Source source = parseSource(record);
            if (source != null) {
                map.put(source.getId(), source);
            } else if (record.hasSubLines()) {
                logger.error(Messages.translate("Msg|Gedcom|FailedToConstruct|Source", record.getMessageArgs()));
            }
        }
        return map;
    }

    /**
     * Builds a person from its pointer id and makes it currentOwner, so that name, event, fact and
     * citation helpers attach their notes and sources to it. currentOwner is cleared at the end.
     * Each sub-record is dispatched by tag in file order. A failure on one line is logged and the
     * next line is still processed. Tags that no branch handles go to handleUnsupportedTag.
     */
    private Person parsePerson(final GedcomRecord record) {

        final Person person = new Person(record.getLine().getPointer());
        currentOwner = person;

        for (final GedcomRecord subrecord: record.getSubRecords()) {
            final GedcomLine line = subrecord.getLine();
            try {
                // RIN, RFN and REFN have empty branches so they are accepted without being
                // reported as unsupported.
                if (line.getTag().equals("RIN")) { // Record ID Number is ignored
                    ;
                } else if (line.getTag().equals("RFN")) { // Record File Number
                    ;
                } else if (line.getTag().equals("REFN")) { // User Reference Number
                    ;
                } else if (line.getTag().equals("NAME")) {
                    // The first non-empty NAME becomes the person's name. A later non-empty NAME
                    // is kept as an alias note with its display name, and a later empty NAME is
                    // dropped. If the stored name is still empty, the next NAME replaces it even
                    // when that one is also empty.
                    final PersonName name = parseName(subrecord);
                    if (person.getName() == null || person.getName().isEmpty()) {
                        person.setName(name);
                    } else if (!name.isEmpty()) {
                        // Two names; non-empty name is an alias name
                        GedcomTools.addNote(person, NoteType.PERSON,
                                Messages.translate("Text|Gedcom|Alias", name.getDisplayName()));
                    }
                } else if (line.getTag().equals("_PATR")) {
                    // Can be present as a separate tag even if it is already included in a NAME tag
                    final PersonName name = person.getName();
                    // Fills the patronymic only when a NAME was already read and its patronymic is
                    // empty. Otherwise the value goes into a person note, which happens when _PATR
                    // comes before NAME or when NAME already held a patronymic. This relies on
                    // getPatronymic returning a non-null string.
                    if (name != null && name.getPatronymic().isEmpty()) {
                        name.setPatronymic(line.getValue());
                    } else {
                        GedcomTools.addNote(person, NoteType.PERSON, Messages.translate("Text|Gedcom|Patronymic", line.getValue()));
                    }
                } else if (line.getTag().equals("AKA")) {
                    // Slashes mark the surname in GEDCOM name values, and they are removed before
                    // the AKA text is stored as an alias note.
                    GedcomTools.addNote(currentOwner, NoteType.PERSON,
                            Messages.translate("Text|Gedcom|Alias", line.getValue().replace("/", "")));
                } else if (line.getTag().equals("ALIA")) {
                    GedcomTools.addNote(currentOwner, NoteType.PERSON, Messages.translate("Text|Gedcom|Alias", line.getValue()));
                } else if (line.getTag().equals("SEX")) {
                    person.setSex(GedcomValueParser.parseSex(line.getValue()));
                } else if (line.getTag().equals("BIRT") ||
                        line.getTag().equals("CHR") ||
                        line.getTag().equals("BAPM") ||
                        line.getTag().equals("DEAT") ||
                        line.getTag().equals("BURI") ||
                        line.getTag().equals("CREM")) {
                    // These six tags are the life events. CHR and BAPM both become a Baptism, and
                    // BURI and CREM become a Burial of different types. See parseLifeEvent.
                    person.loadLifeEvent(parseLifeEvent(subrecord));
                } else if (personEventTags.contains(line.getTag())) {
                    // Checked before the program-specific list. The two lists share no tag, so the
                    // order of these two branches does not change the result.
                    person.loadFact(parseFact(subrecord));
                } else if (reunionFactTags.contains(line.getTag()) && gedcomVersion == GedcomSoftware.REUNION) {
                    person.loadFact(parseReunionFact(subrecord));
                } else if (line.getTag().equals("CAUS") && gedcomVersion == GedcomSoftware.REUNION) {
                    // Sets the cause on the existing Death, or creates a Death that has only a
                    // cause. When CAUS comes before DEAT, the later DEAT is passed to
                    // loadLifeEvent while a Death already exists.
                    final String text = GedcomTools.continuedText(subrecord);
                    final Death event = person.getLifeEvent(Death.class);
                    if (event != null) {
                        event.setCause(text);
                    } else {
                        final Death newDeath = new Death();
                        newDeath.setCause(text);
                        person.loadLifeEvent(newDeath);
                    }
                } else if (line.getTag().equals("_CREATED") || line.getTag().equals("_NEW") || line.getTag().equals("_CRE")) {
                    // Three spellings of a creation timestamp. CHAN and _UPD both set the change
                    // time: CHAN is parsed as a structure, _UPD from the line value. If both
                    // appear, the later one in the file wins.
                    person.setCreationDateTime(parseDate(subrecord));
                } else if (line.getTag().equals("CHAN")) {
                    person.setChangeDateTime(parseDate(subrecord));
                } else if (line.getTag().equals("_UPD")) {
                    person.setChangeDateTime(parseDateValue(subrecord));
                } else if (line.getTag().equals("OBJE")) { // Object
                    // A pointer of -1 marks an inline OBJE structure. Any other value refers to a
                    // top-level media object read earlier in buildDatabase.
                    if (line.getPointer() == -1) {
                        addMaterial(person, subrecord);
                    } else {
                        addMaterials(person, mediaObjects.get(line.getPointer()));
                    }
                } else if (line.getTag().equals("_REFERENCE")) {
                    person.setReference(true);
                } else if (line.getTag().equals("FAMC")) { // Parent Family Pointer
                    // Only ids are recorded here. FAMC also carries the pedigree type name from
                    // getParentType. FamilyLinker resolves these ids after all families are
                    // parsed.
                    person.loadParentFamilyId(line.getPointer(), getParentType(subrecord).getName());
                } else if (line.getTag().equals("FAMS")) { // Spouse Family Pointer
                    person.loadPartnerFamilyId(line.getPointer());
                } else if (line.getTag().equals("_WITNESSED")) {
                    // A _WITNESSED line is always read as an active association of this person
                    // toward the record it points to, whatever the exporting program.
                    person.loadActiveAssociation(parseActiveAssociation(person, subrecord));
                } else if (line.getTag().equals("ASSO") || line.getTag().equals("_ASSO")) {
                    // ASSO and _ASSO depend on the exporting program. Two programs use active
                    // associations. One maps birth and death registration witnesses, and one maps
                    // a baptism witness relation, both stored as passive associations. One
                    // program's lines are ignored. Any other program, or a mapper that returns
                    // null, falls back to unsupported-tag handling.
                    if (gedcomVersion == GedcomSoftware.ATM || gedcomVersion == GedcomSoftware.ALDFAER) {
                        person.loadActiveAssociation(parseActiveAssociation(person, subrecord));
                    } else if (gedcomVersion == GedcomSoftware.SYNIUM_FAMILY_TREE) {
                        final Association association = parseRegistrationAssociation(person, subrecord);
                        if (association != null) {
                            person.loadPassiveAssociation(association);
                        } else {
                            GedcomTools.handleUnsupportedTag(person, subrecord);
                        }
                    } else if (gedcomVersion == GedcomSoftware.REUNION) {
                        final Association association = parseBaptismAssociation(person, subrecord);
                        if (association != null) {
                            person.loadPassiveAssociation(association);
                        } else {
                            GedcomTools.handleUnsupportedTag(person, subrecord);
                        }
                    } else if (gedcomVersion == GedcomSoftware.GENE_WEB) {
                        // Ignored
                    } else {
                        GedcomTools.handleUnsupportedTag(person, subrecord);
                    }
                } else if (line.getTag().equals("NOTE")) {

                    // The note's visibility is read from its sub-records, and the same note type
                    // is used for any text from source citations under the note. A citation that
                    // resolves to a material-type source is only logged in debug and is not
                    // stored.
                    final NoteType noteType = getVisibility(subrecord);
                    GedcomTools.addNoteRecord(person, noteType, subrecord);

                    final List<Source> sources = parseSourceList(person, subrecord);
                    for (final Source source: sources) {
                        if (source.getType() == Source.SourceType.MATERIAL) {
                            logger.debug("FIXME material in source in note " + line.toString());
                        } else {
                            GedcomTools.addNote(person, noteType, source.getData());
                        }
                    }
                } else if (line.getTag().equals("HIST") && gedcomVersion == GedcomSoftware.REUNION) { // History
                    // History text is kept as an internal note, and it also marks the person for
                    // research.
                    GedcomTools.addNoteRecord(person, NoteType.INTERNAL, subrecord);
                    person.setOptionEnabled(Person.Option.RESEARCH, true);
                } else if (line.getTag().equals("_NOPARTNER")) {
                    GedcomTools.addNote(person, NoteType.INTERNAL, Messages.translate("Text|Gedcom|NoPartner"));
                } else if (line.getTag().equals("_NOCHILD")) {
                    GedcomTools.addNote(person, NoteType.INTERNAL, Messages.translate("Text|Gedcom|NoChildren"));
                } else if (line.getTag().equals("NCHI")) {
                    // The child count is kept only as note text. Nothing checks it against the
                    // children actually linked.
                    GedcomTools.addNote(person, NoteType.INTERNAL, Messages.translate("Text|Gedcom|NumberOfChildren", line.getValue()));
                } else if (line.getTag().equals("_COMM")) { // Comment
                    GedcomTools.addNoteRecord(person, NoteType.PERSON, subrecord);
                } else if (line.getTag().equals("_ORDERED_FAMILIES") || line.getTag().equals("_SORTPARTNER")) {
                    // Only the sorting mode is set to MANUAL here. No order values are read from
                    // these tags.
                    person.setPartnerFamilySorting(Sorting.MANUAL);
                } else if (line.getTag().equals("_SORTCHILD")) {
                    person.setChildSorting(Sorting.MANUAL);
                } else if (line.getTag().equals("_PUBLICATION_CONSENT")) {
                    person.setPublicationType(PublicationType.CONSENT);
                } else if (line.getTag().equals("_PUBLICATION_EXCLUDE")) {
                    person.setPublicationType(PublicationType.EXCLUDE);
                } else if (line.getTag().equals("_PRIVACY")) {
                    // _PRIVACY is mapped through getPublicationType. _UNHID and _HID act only when
                    // their value equals the parser's flag value; any other value is ignored
                    // without a note.
                    person.setPublicationType(getPublicationType(subrecord));
                } else if (line.getTag().equals("_UNHID")) {
                    if (line.getValue().equals(GedcomValueParser.getFlagValue())) {
                        person.setPublicationType(PublicationType.CONSENT);
                    }
                } else if (line.getTag().equals("_HID")) {
                    if (line.getValue().equals(GedcomValueParser.getFlagValue())) {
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
                    person.setOptionEnabled(Person.Option.RESEARCH, true);
                    if (line.getTag().equals("_INQUBIRT")) {
                        GedcomTools.addNote(person, NoteType.INTERNAL, Messages.translate("Text|Gedcom|Research|Birth"));
                    } else if (line.getTag().equals("_INQUDEAT")) {
                        GedcomTools.addNote(person, NoteType.INTERNAL, Messages.translate("Text|Gedcom|Research|Death"));
                    } else if (line.getTag().equals("_INQURELA")) {
                        GedcomTools.addNote(person, NoteType.INTERNAL, Messages.translate("Text|Gedcom|Research|Relationship"));
                    } else if (line.getTag().equals("_INQUCHIL")) {
                        GedcomTools.addNote(person, NoteType.INTERNAL, Messages.translate("Text|Gedcom|Research|Children"));
                    } else if (line.getTag().endsWith("CAT")) {
                        if (line.getValue() != null && !line.getValue().isEmpty()) {
                            GedcomTools.addNote(person, NoteType.INTERNAL, Messages.translate("Text|Gedcom|Research", line.getValue()));
                        }
                    }
                } else if (line.getTag().equals("_NO_DATA_CHECK") || line.getTag().equals("_NOCHECK")) {
                    // Two spellings of the same flag, and both enable the NO_DATA_CHECK option.
                    person.setOptionEnabled(Person.Option.NO_DATA_CHECK, true);
                } else if (line.getTag().equals("SOUR")) { // Source Citation
                    // A person-level citation is resolved and stored on the person. A citation
                    // that resolves to nothing is reported as unsupported.
                    addSourceCitation(person, subrecord);
                } else {
                    GedcomTools.handleUnsupportedTag(person, subrecord);
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }

        // Cleared so that helpers called later, outside a person, cannot attach data to this
        // person by accident.
        currentOwner = null;

        return person;
    }

    /**
     * Builds a family and makes it currentOwner. Partners, children, events, notes and citations
     * are handled right away. EVEN and RESI facts and OBJE materials are gathered first and
     * processed after the loop, because the facts are added to each partner. At the end, a
     * redundant family is detached and null is returned. A one-partner family loses its
     * relationship data, and a family with two or more partners may get a relationship created for
     * it.
     */
    private Family parseFamily(final GedcomRecord record) {

        final Family family = new Family(record.getLine().getPointer());
        currentOwner = family;

        List<GedcomRecord> factList = null;
        List<GedcomRecord> objectList = null;
        for (final GedcomRecord subrecord: record.getSubRecords()) {
            final GedcomLine line = subrecord.getLine();
            try {
                if (line.getTag().equals("RIN")) { // Record ID Number is ignored
                    ;
                } else if (line.getTag().equals("RFN")) { // Record File Number
                    ;
                } else if (line.getTag().equals("HUSB")) { // Husband
                    // HUSB and WIFE are handled the same way, so the partner's role comes from the
                    // person record and not from this tag.
                    connectPartner(family, subrecord);
                } else if (line.getTag().equals("WIFE")) { // Wife
                    connectPartner(family, subrecord);
                } else if (line.getTag().equals("MARR") || line.getTag().equals("_LIV")) {
                    // parseLifeEvent returns a Relationship for MARR and _LIV, so the cast holds.
                    // A relationship whose TYPE line parsed to NONE is dropped, and so is a null
                    // result.
                    final Relationship r = (Relationship)parseLifeEvent(subrecord);
                    if (r != null && r.getType() != Relationship.Type.NONE) {
                        family.loadLifeEvent(r);
                    }
                } else if (line.getTag().equals("MARL") || line.getTag().equals("MARB") || line.getTag().equals("DIV")) {
                    family.loadLifeEvent(parseLifeEvent(subrecord));
                } else if (line.getTag().equals("SEP") || line.getTag().equals("_SEP")) {
                    // A separation is also parsed as a Divorce, so it is skipped once a Divorce
                    // has been loaded by an earlier DIV or separation in this record.
                    if (family.getLifeEvent(Divorce.class) == null) {
                        family.loadLifeEvent(parseLifeEvent(subrecord));
                    }
                } else if (line.getTag().equals("CHIL")) { // Child
                    connectChild(family, subrecord);
                } else if (line.getTag().equals("_ORDERED_CHILDREN")) {
                    family.setChildSorting(Sorting.MANUAL);
                } else if (line.getTag().equals("CHAN")) {
                    // ignored
                } else if (line.getTag().equals("_UPD")) {
                    // ignored
                } else if (line.getTag().equals("NOTE")) {

                    // Family notes and any text from sources under them all get the RELATIONSHIP
                    // note type.
                    GedcomTools.addNoteRecord(family, NoteType.RELATIONSHIP, subrecord);

                    final List<Source> sources = parseSourceList(family, subrecord);
                    for (final Source source: sources) {
                        if (source.getType() == Source.SourceType.MATERIAL) {
                            logger.debug("FIXME material in source in note " + line.toString());
                        } else {
                            GedcomTools.addNote(family, NoteType.RELATIONSHIP, source.getData());
                        }
                    }
                } else if (line.getTag().equals("SOUR")) { // Source Citation
                    addSourceCitation(family, subrecord);
                } else if (line.getTag().equals("EVEN") || line.getTag().equals("RESI")) {
                    // The deferred lists are created only when needed, so null means the record
                    // had no such sub-records.
                    if (factList == null) {
                        factList = new ArrayList<>();
                    }
                    factList.add(subrecord);
                } else if (line.getTag().equals("OBJE")) { // Object
                    if (objectList == null) {
                        objectList = new ArrayList<>();
                    }
                    objectList.add(subrecord);
                } else if (line.getTag().equals("NCHI")) {
                    GedcomTools.addNote(family, NoteType.RELATIONSHIP, Messages.translate("Text|Gedcom|NumberOfChildren", line.getValue()));
                } else if (line.getTag().equals("ASSO") && gedcomVersion == GedcomSoftware.REUNION) {
                    final Association association = parseMarriageAssociation(family, subrecord);
                    if (association != null) {
                        family.loadPassiveAssociation(association);
                    } else {
                        GedcomTools.handleUnsupportedTag(family, subrecord);
                    }
                } else {
                    GedcomTools.handleUnsupportedTag(family, subrecord);
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }

        // Deferred facts are parsed only now, when every HUSB and WIFE line of the record has been
        // processed, so getPartners returns the full set.
        if (factList != null) {
            System.out.println("-----------> FAMILY: " + family.getId() + " factList \n" + factList);
            for (final GedcomRecord subrecord: factList) {
                final Fact fact = parseFact(subrecord);
                if (fact == null) {
                    continue;
                }
                System.out.println("FACT: " + fact);
                // For one program, an EVEN or RESI fact with category unmarried, in a family with
                // at least two partners and no Relationship yet, creates a plain RELATIONSHIP. It
                // takes the fact's period start as its date and the fact's source. If the fact
                // holds no further data, it is not added to the partners.
                if (gedcomVersion == GedcomSoftware.GENE_WEB && fact.getCategory() != null
                        && fact.getCategory().equalsIgnoreCase("unmarried")
                        && family.getPartners().size() > 1 && family.getLifeEvent(Relationship.class) == null) {
                    final Relationship r = new Relationship(Relationship.Type.RELATIONSHIP);
                    if (fact.getPeriod() != null && fact.getPeriod().getStart() != null) {
                        r.setDate(fact.getPeriod().getStart());
                    }
                    if (fact.getSource() != null) {
                        r.setSource(fact.getSource());
                    }
                    family.loadLifeEvent(r);
                    System.out.println("---> ADDED RELATIONSHIP " + r + " to family " + family.getId());
                    if (!fact.containsData()) {
                        continue;
                    }
                }
                // A fact whose category is _STAT is reported as unsupported and is not added to
                // the partners.
                if (fact.getCategory() != null && fact.getCategory().equals("_STAT")) {
                    GedcomTools.handleUnsupportedTag(family, subrecord);
                    continue;
                }
                // The fact is added to each partner. A family with no partners keeps nothing of
                // the fact.
                for (final Person partner: family.getPartners()) {
                    partner.addFact(fact);
                }
            }
        }
        // Family materials are attached to the family itself, inline or through the media object
        // group the pointer refers to.
        if (objectList != null) {
            for (final GedcomRecord subrecord: objectList) {
                final GedcomLine line = subrecord.getLine();
                if (line.getPointer() == -1) {
                    addMaterial(family, subrecord);
                } else {
                    addMaterials(family, mediaObjects.get(line.getPointer()));
                }
            }
        }

        // Cleared before the validity checks, so nothing in the remaining checks is attributed to
        // this family through currentOwner.
        currentOwner = null;

        // A redundant family is detached from its first partner and from its children, then
        // dropped by returning null, so parseFamilies leaves it out of the map.
        if (family.isRedundant()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Invalid family ignored: " + record);
            }
            if (!family.getPartners().isEmpty()) {
                family.getPartners().get(0).removePartnerFamily(family);
            }
            family.removeChildren();
            return null;
        }

        // With fewer than two partners, any life event or note is removed, because a relationship
        // needs two people. With two or more partners and no Relationship, a licence or divorce
        // implies a MARRIAGE, and a note alone implies a plain RELATIONSHIP. For example, HUSB,
        // WIFE and DIV without MARR give a family with a MARRIAGE and a Divorce.
        if (family.getPartners().size() < 2) {
            if (family.hasLifeEvent() || family.getNote() != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Family with only one partner can not have a relationship or a note: " + family.getIdName());
                }
                family.removeRelationshipData();
            }
        } else {
            if (family.getRelationship() == null) {
                if (family.getMarriageLicense() != null || family.getDivorce() != null) {
                    // Rescued marriage
                    family.loadLifeEvent(new Relationship(Relationship.Type.MARRIAGE));
                } else if (family.getNote() != null) {
                    logger.debug("Rescue note for family " + EventTexts.describeEntity(family));
                    family.loadLifeEvent(new Relationship(Relationship.Type.RELATIONSHIP));
                }
            }
        }

        return family;
    }

    /**
     * First tries the material-based reading, and only a source without any material falls through
     * to the program-specific parsers. In the default branch, the first TEXT line or WWW/URL value
     * that gives a source ends the loop. If none gives one, parseGenericSource is used.
     * resolveSourceCitation also calls this method on citation records.
     */
    private Source parseSource(final GedcomRecord record) {

        final Source source = parseSourceWithMaterial(record);
        if (source != null) {
            return source;
        }

        switch (gedcomVersion) {
            case HAZA_21 -> {
                return parseHazaSource(record);
            }
            case GENS_DATA_PRO -> {
                return parseGensDataProSource(record);
            }
            case LEGACY, GRAMPS, MY_HERITAGE -> {
                return parseGenericSource(record);
            }
            default -> {
                final int id = record.getLine().getPointer();
                Source source1 = null;
                for (final GedcomRecord subrecord: record.getSubRecords()) {
                    final GedcomLine line = subrecord.getLine();
                    try {
                        if (line.getTag().equals("TEXT")) {
                            final List<String> lines = GedcomTools.textLines(subrecord);
                            if (!lines.isEmpty()) {
                                source1 = GedcomValueParser.createSource(id, lines.get(0));
                            }
                        } else if (line.getTag().equals("WWW") || line.getTag().equals("URL")) {
                            source1 = new Source(id, line.getValue());
                        }
                    } catch (Exception e) {
                        logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
                    }
                    // Stops at the first source found, so later TEXT or URL lines are not read. A
                    // line whose parsing threw leaves source1 null, and the loop goes on.
                    if (source1 != null) {
                        break;
                    }
                }
                if (source1 == null) {
                    source1 = parseGenericSource(record);
                }
                return source1;
            }
        }
    }

    /**
     * Returns null when no OBJE yields material, which tells parseSource to try other readings. A
     * _SCAN_PAGE value makes the scan page the main material, with all the materials and any title
     * and note as details. A single material without title or note becomes a URL source or a plain
     * material source. Any other combination wraps the materials, title and note in SourceDetails.
     * Example: one OBJE file and no TITL gives Source(id, SourceMaterial(file)).
     */
    private Source parseSourceWithMaterial(final GedcomRecord record) {

        final int id = record.getLine().getPointer();
        final List<Material> materials = new ArrayList<>();
        String title = null;
        Note note = null;
        String scanPage = null;

        for (final GedcomRecord subrecord: record.getSubRecords()) {
            final GedcomLine line = subrecord.getLine();
            try {
                if (line.getTag().equals("TITL")) {
                    title = GedcomTools.continuedText(subrecord);
                } else if (line.getTag().equals("OBJE")) {
                    // An inline OBJE adds at most one material. A pointer adds every material of
                    // the referenced group, and a missing group is logged and skipped.
                    if (line.getPointer() == -1) {
                        final Material m = readMaterial(subrecord);
                        if (m != null) {
                            materials.add(m);
                        }
                    } else {
                        final MediaGroup mediaGroup = mediaObjects.get(line.getPointer());
                        if (mediaGroup != null) {
                            materials.addAll(mediaGroup.getMaterials());
                        } else {
                            logger.error("No material group found for ID " + line.getPointer());
                        }
                    }
                } else if (line.getTag().equals("NOTE") || line.getTag().equals("TEXT")) {
                    // NOTE and TEXT share one slot, so the last such line in the record wins.
                    note = getNote(subrecord);
                } else if (line.getTag().equals("_SCAN_PAGE")) {
                    scanPage = line.getValue();
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }

        if (materials.isEmpty()) {
            return null;
        }

        // _SCAN_PAGE takes precedence over the single-material shortcut below, even when there is
        // only one material.
        if (scanPage != null) {
            final SourceDetails sourceDetails = new SourceDetails(materials);
            sourceDetails.setTitle(title);
            sourceDetails.setNote(note);
            final SourceMaterial sm = new SourceMaterial(new Material(scanPage), sourceDetails);
            return new Source(id, sm);
        }

        // A lone material without title or note is classified. A URL becomes a URL-type source
        // holding the material's location, and anything else becomes a plain material source.
        if (materials.size() == 1 && title == null && note == null) {
            final Material material = materials.get(0);
            if (MaterialClassifier.classify(material) == MaterialClassifier.URL) {
                return new Source(id, Source.SourceType.URL, material.getLocation());
            } else {
                final SourceMaterial sm = new SourceMaterial(material);
                return new Source(id, sm);
            }
        }

        final SourceDetails sourceDetails = new SourceDetails(materials);
        sourceDetails.setTitle(title);
        sourceDetails.setNote(note);
        final SourceMaterial sm = new SourceMaterial(sourceDetails);
        return new Source(id, sm);
    }

    /**
     * A TITL or a NOTE starting with URL: under REFN creates the source, and the later of these in
     * the file wins. Citation-style tags are accepted without effect, and any other tag is warned
     * about as unused. Returns null when neither a title nor a URL note is present.
     */
    private Source parseGensDataProSource(final GedcomRecord record) {

        final int id = record.getLine().getPointer();

        Source source = null;
        for (final GedcomRecord subrecord: record.getSubRecords()) {
            final GedcomLine line = subrecord.getLine();
            try {
                if (line.getTag().equals("TITL")) {
                    source = GedcomValueParser.createSource(id, GedcomTools.continuedText(subrecord));
                } else if (line.getTag().equals("REFN")) {
                    // A URL may be stored in a NOTE below REFN
                    for (final GedcomRecord gedcomRecord: subrecord.getSubRecords()) {
                        final GedcomLine refLine = gedcomRecord.getLine();
                        if (refLine.getTag().equals("NOTE")) {
                            final String value = refLine.getValue();
                            // The URL: prefix is removed before the source is created, and only
                            // the first matching NOTE under each REFN is used.
                            if (value.startsWith("URL: ")) {
                                source = GedcomValueParser.createSource(id, value.substring("URL: ".length()));
                                break;
                            }
                        }
                    }
                } else if (line.getTag().equals("PAGE")) {
                    // Ignored
                } else if (line.getTag().equals("QUAY")) {
                    // Ignored
                } else if (line.getTag().equals("EVEN")) {
                    // Ignored
                } else if (line.getTag().equals("DATA")) {
                    // Ignored
                } else {
                    GedcomTools.warnUnusedData(Messages.translate("Tag|Source"), line);
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }

        return source;
    }

    /**
     * OBJE values are file names turned into materials, and duplicates are dropped through
     * contains. Without material, a title with no notes gives a plain text source. Otherwise the
     * source becomes a miscellaneous fact with the DATE period and the notes. With material, a
     * single material without title or notes gives a material source, and any other case wraps the
     * materials, title and notes in SourceDetails.
     */
    private Source parseHazaSource(final GedcomRecord record) {

        final int id = record.getLine().getPointer();
        final List<Material> materials = new ArrayList<>();
        String title = null;
        Period period = null;
        final List<String> noteLines = new ArrayList<>();

        for (final GedcomRecord subrecord: record.getSubRecords()) {
            final GedcomLine line = subrecord.getLine();
            try {
                if (line.getTag().equals("TITL")) {
                    title = GedcomTools.continuedText(subrecord);
                } else if (line.getTag().equals("OBJE")) {
                    final Material material = toFileMaterial(line.getValue());
                    if (!materials.contains(material)) {
                        materials.add(material);
                    }
                } else if (line.getTag().equals("DATE")) {
                    // A later DATE replaces an earlier one, and the parsed period is used only in
                    // the fact form of the source.
                    period = GedcomValueParser.parsePeriod(line.getValue());
                } else if (line.getTag().equals("NOTE")) {
                    noteLines.add(GedcomTools.continuedText(subrecord));
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }

        if (materials.isEmpty()) {

            if (title != null && noteLines.isEmpty()) {
                return new Source(id, Source.SourceType.TEXT, title);
            }

            // Without material the source is stored as a miscellaneous fact
            final Fact fact = new Fact(Fact.Type.MISCELLANEOUS);
            fact.setCategory(Messages.translate("Text|Category|Source"));
            fact.setPeriod(period);
            if (title != null) {
                // Both inserts go to index 0, so the title ends up first and the blank line
                // second. For example, TITL X with NOTE Y gives the note lines X, empty, Y.
                noteLines.add(0, "");
                noteLines.add(0, title);
            }
            fact.setNote(new Note(noteLines));
            return new Source(id, fact);
        }
        // A title or any note line means material details are built, even when there is only one
        // material.
        if (materials.size() == 1 && title == null && noteLines.isEmpty()) {
            return new Source(id, new SourceMaterial(materials.get(0)));
        }
        final SourceDetails sourceDetails = new SourceDetails(materials);
        sourceDetails.setTitle(title);
        if (!noteLines.isEmpty()) {
            sourceDetails.setNote(new Note(noteLines));
        }
        return new Source(id, new SourceMaterial(sourceDetails));
    }

    /**
     * Only TITL creates a source, and a repeated TITL replaces the earlier one. The listed tags
     * are accepted and left without effect, and any other tag is warned about as unused. Returns
     * null when the record has no TITL.
     */
    private Source parseGenericSource(final GedcomRecord record) {

        final int id = record.getLine().getPointer();

        Source source = null;
        for (final GedcomRecord subrecord: record.getSubRecords()) {
            final GedcomLine line = subrecord.getLine();
            try {
                switch (line.getTag()) {
                    case "RIN" -> {
                    } // Record ID Number
                    case "TITL" -> source = GedcomValueParser.createSource(id, GedcomTools.continuedText(subrecord));
                    case "TEXT" -> {
                    } // Text
                    case "_TYPE" -> { // ignored
                    }
                    case "_MEDI" -> { // ignored
                    }
                    case "ABBR" -> { // ignored
                    }
                    case "AUTH" -> { // Author
                    }
                    case "PUBL" -> { // Publication Facts
                    }
                    case "REPO" -> { // Repository Cross-Reference
                    }
                    case "PAGE" -> { // ignored
                    }
                    case "DATA" -> { // ignored
                    }
                    case "QUAY" -> { // ignored
                    }
                    case "CHAN" -> { // ignored
                    }
                    case "_UPD" -> { // ignored
                    }
                    case "NOTE" -> { // ignored
                    }
                    default -> GedcomTools.warnUnusedData(Messages.translate("Tag|Source"), line);
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        return source;
    }

    /**
     * Starts from the NAME value as parsed by GedcomValueParser, and sub-tags then overwrite
     * single parts. Notes, citations, suffix and alias text are attached to currentOwner, so this
     * must run while the person is current. For one program GIVN leaves the given name unchanged,
     * but any notes under GIVN are still imported.
     */
    private PersonName parseName(final GedcomRecord record) {
        final PersonName name = GedcomValueParser.parsePersonName(record.getLine().getValue());
        for (final GedcomRecord subrecord: record.getSubRecords()) {
            final GedcomLine line = subrecord.getLine();
            try {
                if (line.getTag().equals("GIVN")) {
                    if (gedcomVersion != GedcomSoftware.SYNIUM_FAMILY_TREE) {
                        name.setGivenName(GedcomValueParser.cleanName(line.getValue()));
                    }
                    GedcomTools.importNotes(currentOwner, NoteType.PERSON, subrecord);
                } else if (line.getTag().equals("SPFX")) {
                    name.setPrefix(GedcomValueParser.cleanName(line.getValue()));
                    GedcomTools.importNotes(currentOwner, NoteType.PERSON, subrecord);
                } else if (line.getTag().equals("SURN")) {
                    name.setSurname(GedcomValueParser.cleanName(line.getValue()));
                    GedcomTools.importNotes(currentOwner, NoteType.PERSON, subrecord);
                } else if (line.getTag().equals("NICK")) {
                    name.setNickname(GedcomValueParser.cleanName(line.getValue()));
                    GedcomTools.importNotes(currentOwner, NoteType.PERSON, subrecord);
                } else if (line.getTag().equals("_PATR")) {
                    name.setPatronymic(GedcomValueParser.cleanName(line.getValue()));
                } else if (line.getTag().equals("SOUR")) { // Source Citation
                    addSourceCitation(currentOwner, subrecord);
                } else if (line.getTag().equals("NOTE")) {
                    GedcomTools.addNoteRecord(currentOwner, NoteType.PERSON, subrecord);
                } else if (line.getTag().equals("NSFX")) {
                    // The name suffix is not part of PersonName. It is kept as a plain person
                    // note.
                    GedcomTools.addNote(currentOwner, NoteType.PERSON, line.getValue());
                } else if (line.getTag().equals("_ALIA")) {
                    GedcomTools.addNote(currentOwner, NoteType.PERSON, Messages.translate("Text|Gedcom|Alias", line.getValue()));
                } else if (line.getTag().equals("TYPE")) {
                    // Ignored
                } else {
                    GedcomTools.handleUnsupportedTag(currentOwner, subrecord);
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }

        // Remove a prefix that is repeated at the start of the surname
        final String prefix = name.getPrefix();
        // Example: prefix van and surname van Dam. The surname starts with the prefix, so it
        // becomes the substring after it, which is the space followed by Dam. This relies on
        // getPrefix and getSurname returning non-null strings.
        if (!prefix.isEmpty() && name.getSurname().startsWith(prefix)) {
            name.setSurname(name.getSurname().substring(prefix.length()));
        }

        return name;
    }

    /**
     * Picks the event class from the tag, or logs an error and returns null for any other tag. It
     * then reads the sub-records. The note type from classifyEvent decides where the text that
     * does not fit the event goes on currentOwner. Materials are gathered while reading and stored
     * once at the end. Unknown sub-tags set handled to false and reach handleUnsupportedTag.
     */
    private LifeEvent parseLifeEvent(final GedcomRecord record) {

        final LifeEvent event;
        final List<Material> materials = new ArrayList<>();

        final String tag = record.getLine().getTag();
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
            logger.error(Messages.translate("Msg|ErrorHandlingLine", record.getLine().getLineNumber()));
            return null;
        }

        final NoteType noteType = GedcomTools.classifyEvent(event);

        // Check data on event line; "Y" is accepted
        final String valueText = record.getLine().getValue();
        // Only Y or YES, in any case, counts as a flag on the event line. Any other value is kept
        // as a note on the owner. For example, 1 BIRT Y adds nothing, while 1 BIRT at home adds
        // the note at home.
        if (valueText != null && !(valueText.equalsIgnoreCase("Y") || valueText.equalsIgnoreCase("YES"))) {
            GedcomTools.addNote(currentOwner, noteType, valueText);
            if (logger.isDebugEnabled()) {
                logger.debug(Messages.translate("Msg|Gedcom|UnexpectedDataStoredInNote",
                        record.getLine().getLineNumber(), record.getLine().getOriginalLine()));
            }
        }

        for (final GedcomRecord subrecord: record.getSubRecords()) {

            final GedcomLine line = subrecord.getLine();

            try {

                boolean handled = true;

                if (line.getTag().equals("DATE")) {

                    // Only the first DATE with a value sets the date. Later DATE lines still
                    // import their notes and sources.
                    if (event.getDate() == null && line.getValue() != null) {
                        DateInfo dateInfo = GedcomValueParser.parseDateInfo(line.getValue());
                        // For one program an invalid date is passed to convertDateInfo, and the
                        // result is kept with a warning only if it is valid.
                        if (!dateInfo.isValid() && gedcomVersion == GedcomSoftware.SYNIUM_FAMILY_TREE) {
                            // Try to rescue the reported invalid date
                            final DateInfo conversion = GedcomValueParser.convertDateInfo(line.getValue());
                            if (conversion != null && conversion.isValid()) {
                                dateInfo = conversion;
                                logger.warn(Messages.translate("Msg|Gedcom|InvalidDateConversion", dateInfo,
                                        line.getLineNumber(), line.getOriginalLine()));
                            }
                        }
                        if (dateInfo.isValid()) {
                            event.setDate(dateInfo);
                        } else {
                            // An unparsable date is logged and kept as three note lines: a marker,
                            // the event text and the raw value. The exact value Onbekend is
                            // skipped without any note or error.
                            if (!line.getValue().equals("Onbekend")) {
                                logger.error(Messages.translate("Msg|Gedcom|FailedToConstruct|Date",
                                        line.getLineNumber(), line.getOriginalLine()));
                                final List<String> lines = new ArrayList<>();
                                lines.add("$GEDCOM DATE$");
                                lines.add(EventTexts.getEventText(event).toString());
                                lines.add(line.getValue());
                                GedcomTools.addNotes(currentOwner, noteType, lines);
                            }
                        }
                    }
                    GedcomTools.importNotes(currentOwner, noteType, subrecord);

                    // A source under DATE becomes the event source if the event has none yet. A
                    // different source goes to the owner through addSource, and an equal one is
                    // dropped.
                    final Source source = getSource(subrecord);
                    if (source != null) {
                        if (!event.hasSource()) {
                            event.setSource(source);
                        } else if (!event.getSource().equals(source)) {
                            addSource(currentOwner, source, noteType);
                        }
                    }

                } else if (line.getTag().equals("PLAC")) {

                    // Each PLAC replaces the place, so the last PLAC wins, unlike DATE where the
                    // first one wins.
                    event.setPlace(TextUtil.normalizeText(line.getValue()));
                    GedcomTools.importNotes(currentOwner, noteType, subrecord);

                    final Source source = getSource(subrecord);
                    if (source != null) {
                        if (!event.hasSource()) {
                            event.setSource(source);
                        } else if (!event.getSource().equals(source)) {
                            addSource(currentOwner, source, noteType);
                        }
                    }

                } else if (line.getTag().equals("ADDR") && gedcomVersion == GedcomSoftware.GENI) {

                    // For one program an ADDR under the event gives the place from the
                    // concatenated text, and it also replaces any earlier place.
                    event.setPlace(getConcatenatedText(subrecord));

                } else if (line.getTag().equals("SOUR")) {

                    // A source cited directly under the event fills the event source first. Every
                    // later citation is added to the owner, even one equal to the event's own,
                    // unlike the DATE and PLAC cases.
                    final Source source = resolveSourceCitation(subrecord);
                    if (source != null) {
                        if (!event.hasSource()) {
                            event.setSource(source);
                        } else {
                            addSource(currentOwner, source, noteType);
                        }
                    } else {
                        GedcomTools.handleUnsupportedTag(currentOwner, subrecord);
                    }

                } else if (line.getTag().equals("OBJE")) { // Object
                    if (line.getPointer() == -1) {
                        final Material m = readMaterial(subrecord);
                        if (m != null) {
                            materials.add(m);
                        }
                    } else {
                        final MediaGroup mediaGroup = mediaObjects.get(line.getPointer());
                        if (mediaGroup != null) {
                            materials.addAll(mediaGroup.getMaterials());
                        }
                    }
                } else if (line.getTag().equals("_OBJE") && gedcomVersion == GedcomSoftware.ALDFAER) {
                    // The cast assumes the event type implements MaterialHolder. A
                    // ClassCastException is caught below and logged with the line number.
                    storeMaterialReference(currentOwner, (MaterialHolder) event, subrecord);
                } else if (line.getTag().equals("NOTE")) {
                    GedcomTools.addNoteRecord(currentOwner, noteType, subrecord);
                } else if (line.getTag().equals("_DUMMY_")) {
                    GedcomTools.importNotes(currentOwner, noteType, subrecord);
                } else if (line.getTag().equals("TYPE")) {
                    // TYPE is ignored for one program. A set flag marks a Birth as stillborn, and
                    // a Relationship gets its type parsed, which parseFamily drops when the result
                    // is NONE. Any other case is reported as unsupported.
                    if (gedcomVersion == GedcomSoftware.GRAMPS) {
                        // Ignored
                    } else if (event instanceof Birth birth && GedcomValueParser.isFlagSet(line.getValue())) {
                        birth.setStillborn(true);
                    } else if (event instanceof Relationship relationship) {
                        relationship.setType(GedcomValueParser.parseRelationshipType(line.getValue()));
                    } else {
                        handled = false;
                    }
                } else if (line.getTag().equals("CAUS") && event instanceof Death death) {
                    death.setCause(line.getValue());
                } else if (line.getTag().equals("_ASSO") && gedcomVersion == GedcomSoftware.ATM) {
                    // Only for GedcomSoftware.ATM. A null result is not reported again here,
                    // because parseWitnessAssociation has already stored migration info for it.
                    final Association association = parseWitnessAssociation(currentOwner, event, subrecord);
                    if (association != null) {
                        currentOwner.loadPassiveAssociation(association);
                    }
                } else if (line.getTag().equals("_WITN") || line.getTag().equals("WITN")) { // WITness
                    // The line value is a witness name. A REFN child pointing to a person adds a
                    // passive association and clears the name. Without REFN the name becomes a
                    // note through witnessLabel, or the line is reported as unsupported when no
                    // label exists.
                    String unknownWitness = line.getValue();
                    for (final GedcomRecord subrecord2: subrecord.getSubRecords()) {
                        final GedcomLine line2 = subrecord2.getLine();
                        if (line2.getTag().equals("REFN")) {
                            currentOwner.loadPassiveAssociation(new Association(line2.getPointer(), currentOwner, event));
                            unknownWitness = null;
                        } else if (line2.getTag().equals("NOTE")) {
                            // Ignored
                        }
                    }
                    if (unknownWitness != null) {
                        final String note = GedcomTools.witnessLabel(event, unknownWitness);
                        if (note != null) {
                            GedcomTools.addNote(currentOwner, noteType, note);
                        } else {
                            GedcomTools.handleUnsupportedTag(currentOwner, subrecord);
                        }
                    }
                } else if (line.getTag().equals("ASSO")) {
                    // Only the RELA values witness, WITN, godparent and GODP, in any case, create
                    // an association with the pointed-to id. Any other role is dropped without a
                    // message.
                    final int id = line.getPointer();
                    for (final GedcomRecord subrecord2: subrecord.getSubRecords()) {
                        final GedcomLine line2 = subrecord2.getLine();
                        if (line2.getTag().equals("RELA")) {
                            if (line2.getValue().equalsIgnoreCase("witness") || line2.getValue().equalsIgnoreCase("WITN") ||
                                    line2.getValue().equalsIgnoreCase("godparent") || line2.getValue().equalsIgnoreCase("GODP")) {
                                currentOwner.loadPassiveAssociation(new Association(id, currentOwner, event));
                            }
                        } else if (line2.getTag().equals("NOTE")) {
                            // Ignored
                        }
                    }
                } else if (line.getTag().equals("_SHAR")) {
                    // Only the ROLE value Witness, in any case, creates an association. Other
                    // roles are dropped without a message.
                    final int id = line.getPointer();
                    for (final GedcomRecord subrecord2: subrecord.getSubRecords()) {
                        final GedcomLine line2 = subrecord2.getLine();
                        if (line2.getTag().equals("ROLE")) {
                            if (line2.getValue().equalsIgnoreCase("Witness")) {
                                currentOwner.loadPassiveAssociation(new Association(id, currentOwner, event));
                            }
                        } else if (line2.getTag().equals("NOTE")) {
                            // Ignored
                        }
                    }
                } else if (line.getTag().equals("TIME")
                        || line.getTag().equals("_ALDFAER_TIME") && (
                        event instanceof Birth || event instanceof Death)) {
                    // Time, birth length, weight and religion are kept as translated note text on
                    // the owner, not as structured event data.
                    GedcomTools.addNote(currentOwner, noteType, Messages.translate("Text|Gedcom|Time", line.getValue()));
                } else if (line.getTag().equals("_LENGTH") && event instanceof Birth) {
                    GedcomTools.addNote(currentOwner, noteType, Messages.translate("Text|Gedcom|BirthLength", line.getValue()));
                } else if (line.getTag().equals("_WEIGHT") && event instanceof Birth) {
                    GedcomTools.addNote(currentOwner, noteType, Messages.translate("Text|Gedcom|BirthWeight", line.getValue()));
                } else if (line.getTag().equals("RELI")) {
                    GedcomTools.addNote(currentOwner, noteType, Messages.translate("Text|Gedcom|Religion", line.getValue()));
                } else if (line.getTag().equals("ADDR") && gedcomVersion == GedcomSoftware.GRAMPS) {
                    // Ignored
                } else if (line.getTag().equals("CHAN")) {
                    // Ignored
                } else {
                    handled = false;
                }
                // Every branch that could not use its tag ends here, so each unhandled sub-tag is
                // reported exactly once.
                if (!handled) {
                    GedcomTools.handleUnsupportedTag(currentOwner, subrecord);
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }

        // Materials are stored only when at least one was collected, and they are attached through
        // the owner together with the event.
        if (!materials.isEmpty()) {
            storeEventMaterial(currentOwner, event, materials);
        }

        return event;
    }

    /**
     * The fact type comes from the tag. RESI and ADDR get a parsed address, and unlisted tags
     * become MISCELLANEOUS with a category from getCategoryName when it has one. Sub-records then
     * refine the fact with TYPE, PLAC, DATE, SOUR, OBJE, NOTE and CONC. A miscellaneous fact still
     * without a category at the end gets a default one. Collected materials are stored through the
     * owner.
     */
    private Fact parseFact(final GedcomRecord record) {

        final Fact fact;
        final List<Material> materials = new ArrayList<>();
        final GedcomLine line = record.getLine();
        if (line.getTag().equals("RELI")) {
            fact = new Fact(Fact.Type.RELIGION, line.getValue());
        } else if (line.getTag().equals("EDUC")) {
            fact = new Fact(Fact.Type.EDUCATION, line.getValue());
        } else if (line.getTag().equals("OCCU")) {
            fact = new Fact(Fact.Type.OCCUPATION, line.getValue());
        } else if (line.getTag().equals("TITL")) {
            fact = new Fact(Fact.Type.TITLE, line.getValue());
        } else if (line.getTag().equals("PROP")) {
            fact =  new Fact(Fact.Type.PROPERTY, line.getValue());
        } else if (line.getTag().equals("RESI")) {
            fact = new Fact(Fact.Type.ADDRESS);
            fact.setAddress(parseAddress(record));
        } else if (line.getTag().equals("ADDR")) {
            fact = new Fact(Fact.Type.ADDRESS);
            fact.setAddress(parseStructuredAddress(record));
        } else {
            fact = new Fact(Fact.Type.MISCELLANEOUS, line.getValue());
            final String category = getCategoryName(line.getTag());
            if (category != null) {
                fact.setCategory(category);
            }
        }

        for (final GedcomRecord subrecord: record.getSubRecords()) {
            final GedcomLine subline = subrecord.getLine();
            try {
                if (subline.getTag().equals("TYPE")) {
                    // TYPE is used only for miscellaneous facts. parseFactType may change the fact
                    // to a specific type. If it stays miscellaneous, the TYPE text with its CONC
                    // parts becomes the category. If a category already exists, the text becomes
                    // the note, or is appended to the existing note after a blank line.
                    if (fact.getType() == Fact.Type.MISCELLANEOUS) {
                        fact.setType(GedcomValueParser.parseFactType(subline.getValue()));
                        if (fact.getType() == Fact.Type.MISCELLANEOUS) {
                            String text = subline.getValue();
                            if (subrecord.hasSubLines()) {
                                for (final GedcomRecord subrecord2: subrecord.getSubRecords()) {
                                    if (subrecord2.getLine().getTag().equals("CONC")) {
                                        text += subrecord2.getLine().getValue();
                                    }
                                }
                            }
                            if (fact.getCategory() == null) {
                                fact.setCategory(text);
                            } else if (fact.getNote() == null) {
                                fact.setNote(new Note(text));
                            } else {
                                final List<String> lines = new ArrayList<>(fact.getNote().getLines());
                                lines.add("");
                                lines.add(text);
                                fact.setNote(new Note(lines));
                            }
                        }
                    }
                } else if (subline.getTag().equals("ADDR") ||
                        subline.getTag().equals("ADR1") ||
                        subline.getTag().equals("ADR2") ||
                        subline.getTag().equals("ADR3") ||
                        subline.getTag().equals("CITY") ||
                        subline.getTag().equals("CTRY") ||
                        subline.getTag().equals("POST")) {
                    // For address facts these sub-tags were already read by parseAddress or
                    // parseStructuredAddress. For other fact types they are reported as
                    // unsupported.
                    if (fact.getType() != Fact.Type.ADDRESS) {
                        // Unsupported tag, handled by default code
                        GedcomTools.handleUnsupportedTag(currentOwner, subrecord);
                    }
                } else if (subline.getTag().equals("PLAC")) {
                    // For address facts the place was already read by parseAddress. For occupation
                    // and education it is appended to the data with a comma, for example OCCU
                    // baker with PLAC Town gives baker, Town. For miscellaneous facts it goes into
                    // the note.
                    if (fact.getType() != Fact.Type.ADDRESS) {
                        switch (fact.getType()) {
                            case OCCUPATION, EDUCATION -> {
                                if (fact.getData() == null || fact.getData().isEmpty()) {
                                    fact.setData(subline.getValue());
                                } else {
                                    fact.setData(fact.getData() + ", " + subline.getValue());
                                }
                            }
                            case MISCELLANEOUS -> {
                                if (fact.getNote() == null) {
                                    fact.setNote(new Note(subline.getValue()));
                                } else {
                                    final List<String> lines = new ArrayList<>(fact.getNote().getLines());
                                    lines.add("");
                                    lines.add(subline.getValue());
                                    fact.setNote(new Note(lines));
                                }
                            }
                            default -> {
                                logger.debug("Unexpected tag within fact of type " + fact.getType() + ": " + subline);
                                GedcomTools.handleUnsupportedTag(currentOwner, subrecord);
                            }
                        }
                    }
                } else if (subline.getTag().equals("DATE")) {
                    // A period counts only when isValid(false) accepts it, and one program gets a
                    // repair attempt first. A period that fails is logged and kept as an internal
                    // note with the date marker and the raw value.
                    Period period = GedcomValueParser.parsePeriod(subline.getValue());
                    if ((period == null || !period.isValid(false)) &&
                            gedcomVersion == GedcomSoftware.SYNIUM_FAMILY_TREE) {
                        // Try to repair the date
                        final Period conversion = GedcomValueParser.convertPeriod(subline.getValue());
                        if (conversion != null && conversion.isValid(false)) {
                            period = conversion;
                            logger.warn(Messages.translate("Msg|Gedcom|InvalidDateConversion",
                                    EventTexts.getPeriodText(period),
                                    subline.getLineNumber(), subline.getOriginalLine()));
                        }
                    }
                    if (period != null && period.isValid(false)) {
                        fact.setPeriod(period);
                    } else {
                        logger.error(Messages.translate("Msg|Gedcom|FailedToConstruct|Period",
                                subline.getLineNumber(), subline.getOriginalLine()));
                        final List<String> lines = new ArrayList<>();
                        lines.add("$GEDCOM DATE$");
                        lines.add(subline.getValue());
                        GedcomTools.addNotes(currentOwner, NoteType.INTERNAL, lines);
                    }
                } else if (subline.getTag().equals("SOUR")) {
                    // The first resolved citation becomes the fact's source, and later ones are
                    // stored on the owner. A citation that resolves to nothing is reported as
                    // unsupported.
                    final Source source = resolveSourceCitation(subrecord);
                    if (source != null) {
                        if (!fact.hasSource()) {
                            fact.setSource(source);
                        } else {
                            storeSource(currentOwner, source);
                        }
                    } else {
                        GedcomTools.handleUnsupportedTag(currentOwner, subrecord);
                    }
                } else if (subline.getTag().equals("OBJE")) { // Object
                    if (subline.getPointer() == -1) {
                        final Material m = readMaterial(subrecord);
                        if (m != null) {
                            materials.add(m);
                        }
                    } else {
                        final MediaGroup mediaGroup = mediaObjects.get(subline.getPointer());
                        if (mediaGroup != null) {
                            materials.addAll(mediaGroup.getMaterials());
                        }
                    }
                } else if (subline.getTag().equals("_OBJE")) {
                    // Unlike in parseLifeEvent, _OBJE here is handled for any program and not only
                    // one.
                    storeMaterialReference(currentOwner, fact, subrecord);
                } else if (subline.getTag().equals("NOTE")) {
                    GedcomTools.addFactNote(currentOwner, fact, subrecord);
                } else if (subline.getTag().equals("CONC")) {
                    // CONC continues the line value directly, with no separator added.
                    fact.setData(fact.getData() + subline.getValue());
                } else if (subline.getTag().equals("CHAN")) {
                    // Ignored
                } else {
                    GedcomTools.handleUnsupportedTag(currentOwner, subrecord);
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", subline.getLineNumber()), e);
            }
        }

        // The default category is the literal <Note> for GedcomSoftware.ATM, and the translated
        // unknown label for any other program.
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
     * The line value with its continuations is the fact text, and the tag chooses a fixed
     * category. DATE, PLAC, NOTE and SOUR sub-lines are read, and a repeated tag keeps its last
     * value. The place and note are used only for CONF, and only when the line itself has no text.
     * The final text is split into lines and becomes the fact note.
     */
    private Fact parseReunionFact(final GedcomRecord record) {

        String type = GedcomTools.continuedText(record);
        Period period = null;
        String place = null;
        String note = null;

        final Fact fact = new Fact(Fact.Type.MISCELLANEOUS);

        if (record.getLine().getTag().equals("WITN")) {
            fact.setCategory(Messages.translate("Text|Category|WitnessAtBaptism"));
        } else if (record.getLine().getTag().equals("DESC")) {
            fact.setCategory(Messages.translate("Text|Category|Description"));
        } else if (record.getLine().getTag().equals("CONF")) {
            fact.setCategory(Messages.translate("Text|Category|Confirmation"));
        } else {
            fact.setCategory("Text|Category|Unknown");
        }

        for (final GedcomRecord subrecord: record.getSubRecords()) {
            final GedcomLine line = subrecord.getLine();
            try {
                // Continuation lines were already folded into type by continuedText, so they are
                // skipped here.
                if (line.getTag().equals("CONC") || line.getTag().equals("CONT")) {
                    // Ignored
                } else if (line.getTag().equals("DATE")) {
                    period = GedcomValueParser.parsePeriod(line.getValue());
                } else if (line.getTag().equals("PLAC")) {
                    place = line.getValue();
                } else if (line.getTag().equals("NOTE")) {
                    note = GedcomTools.continuedText(subrecord);
                } else if (line.getTag().equals("SOUR")) {
                    fact.setSource(resolveSourceCitation(subrecord));
                } else {
                    logger.debug("Unexpected tag within Reunion fact: " + line);
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }

        fact.setPeriod(period);

        if (record.getLine().getTag().equals("CONF")) {
            if (place != null || note != null) {
                // Example: CONF with no value, PLAC Church and NOTE n gives the text Church, a
                // blank line, then n. A value on the CONF line takes precedence over place and
                // note.
                if (type == null || type.isEmpty()) {
                    String text = "";
                    if (place != null) {
                        text += place;
                    }
                    if (note != null) {
                        if (!text.isEmpty()) {
                            text += "\n\n";
                        }
                        text += note;
                    }
                    type = text;
                }
            }
        }

        if (type != null && !type.isEmpty()) {
            fact.setNote(new Note(StringUtil.splitLines(type)));
        }

        return fact;
    }

    /**
     * Builds the NameParts of a residence. The given name holds the address line, the surname the
     * city taken from PLAC, and the nickname the country. A structured ADDR with children is
     * parsed by parseStructuredAddress. The loose values then fill only the parts it left null.
     * Returns null when no part is found and the record line itself has no value.
     */
    private NameParts parseAddress(final GedcomRecord record) {

        NameParts address = null;
        String addr = null;
        String city = null;
        String country = null;

        for (final GedcomRecord subrecord: record.getSubRecords()) {
            final GedcomLine line = subrecord.getLine();
            // Each value is normalized before the tag is checked, so the address line, city and
            // country are all stored normalized.
            final String value = TextUtil.normalizeText(line.getValue());
            try {
                if (line.getTag().equals("ADDR")) {
                    // For one program ADDR under RESI is ignored. Its TYPE value serves as the
                    // address line instead, as long as no line is set yet.
                    if (gedcomVersion != GedcomSoftware.GRAMPS) {
                        if (subrecord.hasSubLines()) {
                            address = parseStructuredAddress(subrecord);
                        } else {
                            addr = value;
                        }
                    }
                } else if (line.getTag().equals("PLAC")) {
                    city = value;
                } else if (line.getTag().equals("CTRY")) {
                    country = value;
                } else if (line.getTag().equals("TYPE") && gedcomVersion == GedcomSoftware.GRAMPS) {
                    // The address type is used as address line when there is none
                    if (addr == null) {
                        addr = line.getValue();
                    }
                } else if (line.getTag().equals("DATE") || line.getTag().equals("SOUR") || line.getTag().equals("NOTE") ||
                        line.getTag().equals("CHAN") || line.getTag().equals("OBJE")) {
                    // Interpreted in calling method
                } else {
                    GedcomTools.handleUnsupportedTag(currentOwner, subrecord);
                    if (logger.isDebugEnabled() && !IgnoredTags.forSoftware(gedcomVersion).contains(line.getTag())) {
                        logger.debug("Unexpected tag within address: " + line);
                    }
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }

        // Loose ADDR, PLAC and CTRY values create the address when none was built. Otherwise they
        // fill only the parts the structured address left null.
        if (addr != null || city != null || country != null) {
            if (address == null) {
                address = new NameParts();
                address.setGivenName(addr);
                address.setSurname(city);
                address.setNickname(country);
            } else {
                if (address.getGivenName() == null && addr != null) {
                    address.setGivenName(addr);
                }
                if (address.getSurname() == null && city != null) {
                    address.setSurname(city);
                }
                if (address.getNickname() == null && country != null) {
                    address.setNickname(country);
                }
            }
        }

        // An address with no part set is treated as missing, so the line-value fallback below can
        // still apply.
        if (address != null && !address.hasAnyPart()) {
            address = null;
        }

        // Check address string on the record line itself
        if (address == null && record.getLine().getValue() != null) {
            final String value = TextUtil.normalizeText(record.getLine().getValue());
            if (!value.isEmpty()) {
                address = new NameParts();
                address.setSurname(value);
            }
        }

        return address;
    }

    /**
     * Merges the ADDR line value and ADR1 to ADR3 into one address line joined by commas, and
     * appends the state to the city. Always returns a NameParts, possibly with every part null.
     * The line's own value is used as read, while sub-values are normalized.
     */
    private NameParts parseStructuredAddress(final GedcomRecord record) {

        String addr = null;
        String city = null;
        String state = null;
        String country = null;
        String adr1 = null;
        String adr2 = null;
        String adr3 = null;

        addr = record.getLine().getValue();

        for (final GedcomRecord subrecord: record.getSubRecords()) {
            final GedcomLine line = subrecord.getLine();
            final String value = TextUtil.normalizeText(line.getValue());
            try {
                if (line.getTag().equals("CONT")) {
                    // ignored
                } else if (line.getTag().equals("ADDR")) {
                    // A child ADDR line is used only when the record line itself has no address
                    // text.
                    if (addr == null || addr.isEmpty()) {
                        addr = value;
                    }
                } else if (line.getTag().equals("ADR1")) {
                    adr1 = value;
                } else if (line.getTag().equals("ADR2")) {
                    adr2 = value;
                } else if (line.getTag().equals("ADR3")) {
                    adr3 = value;
                } else if (line.getTag().equals("CITY")) {
                    city = value;
                } else if (line.getTag().equals("CTRY")) {
                    country = value;
                } else if (line.getTag().equals("STAE")) {
                    state = value;
                } else {
                    GedcomTools.handleUnsupportedTag(currentOwner, subrecord);
                    if (logger.isDebugEnabled()) {
                        logger.debug("Unexpected tag within address: " + line);
                    }
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }

        final NameParts address = new NameParts();

        // ADR1 is skipped only when it equals the line. ADR2 and ADR3 are also skipped when they
        // occur inside it. Example: the line Main St 1 with ADR1 Main St 1 and ADR2 Apt 2 gives
        // Main St 1, Apt 2.
        if (adr1 != null) {
            if (addr == null) {
                addr = adr1;
            } else if (!addr.equals(adr1)) {
                addr += ", " + adr1;
            }
        }
        if (adr2 != null) {
            if (addr == null) {
                addr = adr2;
            } else if (!addr.equals(adr2) && !addr.contains(adr2)) {
                addr += ", " + adr2;
            }
        }
        if (adr3 != null) {
            if (addr == null) {
                addr = adr3;
            } else if (!addr.equals(adr3) && !addr.contains(adr3)) {
                addr += ", " + adr3;
            }
        }
        // The address line is dropped when it equals the city, checked both before and after the
        // state is appended. Example: a city Utrecht with a line Utrecht drops the line, and STAE
        // UT then makes the city Utrecht, UT.
        if (city != null && city.equals(addr)) {
            addr = null;
        }
        if (state != null) {
            if (city == null) {
                city = state;
            } else {
                city += ", " + state;
            }
        }
        if (city != null && city.equals(addr)) {
            addr = null;
        }
        address.setGivenName(addr);
        address.setSurname(city);
        address.setNickname(country);

        return address;
    }

    /**
     * Handles two citation forms. An inline citation with pointer -1 becomes a text source from
     * the value plus CONC and CONT lines, or null when that text is empty. A pointer citation is
     * looked up in sources and returned unchanged when it has no sub-lines, possibly as null. A
     * text source with only PAGE children gets the pages appended. In any other case the citation
     * itself is parsed as a source and merged with the referenced one.
     */
    private Source resolveSourceCitation(final GedcomRecord record) {
        if (record.getLine().getPointer() == -1) {
            String text = "";
            if (record.getLine().getValue() != null) {
                text = record.getLine().getValue();
            }
            for (final GedcomRecord subrecord: record.getSubRecords()) {
                final GedcomLine line = subrecord.getLine();
                if (line.getTag().equals("CONC")) {
                    text += line.getValue();
                } else if (line.getTag().equals("CONT")) {
                    // CONT starts a new line, while CONC joins text without a separator.
                    text += "\n" + line.getValue();
                } else if ((line.getTag().equals("DATA") && gedcomVersion == GedcomSoftware.GENI)
                        || line.getTag().equals("REFN") || line.getTag().equals("QUAY")) {
                    // Ignored
                } else {
                    logger.debug("SOURCE handling problem (unexpected tag found) " + subrecord);
                }
            }
            if (text.isEmpty()) {
                return null;
            } else {
                return new Source(Source.SourceType.TEXT, text);
            }
        } else {
            Source source = sources.get(record.getLine().getPointer());
            if (!record.hasSubLines()) {
                return source;
            }
            // searchSource stays false only when the referenced source is text and every child
            // line is PAGE. Example: Register X with PAGE p. 5 gives Register X, p. 5, and each
            // further PAGE is appended the same way.
            boolean searchSource = true;
            if (source != null && source.getType() == Source.SourceType.TEXT) {
                searchSource = false;
                for (final GedcomRecord subrecord: record.getSubRecords()) {
                    final GedcomLine line = subrecord.getLine();
                    if (line.getTag().equals("PAGE")) {
                        final String page = GedcomTools.continuedText(subrecord);
                        if (page != null && !page.isEmpty()) {
                            source = new Source(Source.SourceType.TEXT, source.getData() + ", " + page);
                        }
                    } else {
                        searchSource = true;
                    }
                }
            }
            if (!searchSource) {
                return source;
            }
            // The citation record is parsed with parseSource under the referenced id. An equal
            // result returns the referenced source. Otherwise mergeSources is tried. If it returns
            // null, the source with material is returned and the other one is stored on
            // currentOwner.
            final Source source2 = parseSource(record);
            if (source2 == null) {
                return source;
            }
            if (source == null) {
                return source2;
            }
            if (source.equals(source2)) {
                return source;
            }
            final Source mergedSource = mergeSources(source, source2);
            if (mergedSource != null) {
                return mergedSource;
            } else if (!source.hasMaterial() && source2.hasMaterial()) {
                // Store the first source in the current owner and use the second one, which has material
                storeSource(currentOwner, source);
                return source2;
            } else {
                storeSource(currentOwner, source2);
                return source;
            }
        }
    }

    /**
     * The pointer is the associated record. TYPE is ignored, and the last RELA or _EVENT_TYPE sets
     * the association type. Any _QUALITY or _QUAY tag marks the association as uncertain, whatever
     * its value.
     */
    private Association parseActiveAssociation(final Person person, final GedcomRecord record) {

        final Association association = new Association(person, record.getLine().getPointer());

        for (final GedcomRecord subrecord: record.getSubRecords()) {
            final GedcomLine line = subrecord.getLine();
            try {
                if (line.getTag().equals("TYPE")) {
                    // Ignored
                } else if (line.getTag().equals("_EVENT_TYPE") || line.getTag().equals("RELA")) {
                    association.setType(GedcomValueParser.parseAssociationType(line.getValue()));
                } else if (line.getTag().equals("_QUALITY") || line.getTag().startsWith("_QUAY")) {
                    association.setQuality(Quality.UNCERTAIN);
                } else {
                    GedcomTools.handleUnsupportedTag(currentOwner, subrecord);
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }

        return association;
    }

    /**
     * The first RELA that exactly matches, case included, one of two registration witness values
     * returns an association. Returns null when none matches, and the caller then reports the tag
     * as unsupported.
     */
    private static Association parseRegistrationAssociation(final Person person, final GedcomRecord record) {
        final int id = record.getLine().getPointer();
        for (final GedcomRecord subrecord: record.getSubRecords()) {
            final GedcomLine line = subrecord.getLine();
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
     * Only a RELA equal to doopgetuige, in any case, gives a BAPTISM association. Other RELA
     * values are printed to standard output, and the search continues.
     */
    private static Association parseBaptismAssociation(final Person person, final GedcomRecord record) {
        final int id = record.getLine().getPointer();
        for (final GedcomRecord subrecord: record.getSubRecords()) {
            final GedcomLine line = subrecord.getLine();
            if (line.getTag().equals("RELA")) {
                if (line.getValue().equalsIgnoreCase("doopgetuige")) {
                    return new Association(id, person, Association.Type.BAPTISM);
                } else {
                    System.out.println("---> Person Association: " + line.getValue() + " (line "
                            + line.getLineNumber() + ")");
                }
            }
        }
        return null;
    }

    /**
     * Three spellings, in any case, give a MARRIAGE association on the family. Other RELA values
     * are printed to standard output, and the search continues.
     */
    private static Association parseMarriageAssociation(final Family family, final GedcomRecord record) {
        final int id = record.getLine().getPointer();
        for (final GedcomRecord subrecord: record.getSubRecords()) {
            final GedcomLine line = subrecord.getLine();
            if (line.getTag().equals("RELA")) {
                if (line.getValue().equalsIgnoreCase("huwelijksgetuige")
                        || line.getValue().equalsIgnoreCase("huwelijks-getuige")
                        || line.getValue().equalsIgnoreCase("getuige bij het huwelijk")) {
                    return new Association(id, family, Association.Type.MARRIAGE);
                } else {
                    System.out.println("---> Family Association: " + line.getValue() + " (line "
                            + line.getLineNumber() + ")");
                }
            }
        }
        return null;
    }

    /**
     * A _ROLE of WITN or GODP, case included, creates the association. Any other role is
     * remembered for a message. _QUALITY marks the association as uncertain only if it comes after
     * that _ROLE. When no association is created, migration info is stored on the owner, with a
     * note naming the role when one was given.
     */
    private Association parseWitnessAssociation(final Record owner, final LifeEvent event, final GedcomRecord record) {
        final int id = record.getLine().getPointer();
        Association association = null;
        String witnessRole = null;
        for (final GedcomRecord subrecord: record.getSubRecords()) {
            final GedcomLine line = subrecord.getLine();
            try {
                if (line.getTag().equals("_ROLE")) {
                    if (line.getValue().equals("WITN") || line.getValue().equals("GODP")) {
                        association = new Association(id, currentOwner, event);
                    } else {
                        witnessRole = line.getValue();
                    }
                } else if (line.getTag().equals("_QUALITY")) {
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
            String note = null;
            if (witnessRole != null) {
                note = Messages.translate("Text|Gedcom|UnsupportedAssociateRole", witnessRole,
                        EventTexts.getWitnessText(event.getClass()));
            }
            GedcomTools.addMigrationInfo(owner, record, note);
        }
        return association;
    }

    // Used for NOTE records

    private List<Source> parseSourceList(final Record owner, final GedcomRecord record) {
        // Collects the resolved SOUR citations under a NOTE and skips those that resolve to null.
        // Other children of the note are not read here, and more than one source is only logged in
        // debug.
        final List<Source> sources = new ArrayList<>();
        for (final GedcomRecord subrecord: record.getSubRecords()) {
            final GedcomLine line = subrecord.getLine();
            try {
                if (line.getTag().equals("SOUR")) {
                    final Source source = resolveSourceCitation(subrecord);
                    if (source != null) {
                        sources.add(source);
                    }
                }
            } catch (Exception e) {
                logger.error(Messages.translate("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        if (sources.size() > 1) {
            logger.debug("Rescue multiple sources " + record);
        }
        return sources;
    }

    /**
     * Stores the resolved citation on the given owner. A citation that resolves to null, such as
     * an empty inline one or an unknown pointer without sub-lines, is passed to
     * handleUnsupportedTag.
     */
    private void addSourceCitation(final Record owner, final GedcomRecord record) {
        final Source source = resolveSourceCitation(record);
        if (source != null) {
            storeSource(owner, source);
        } else {
            GedcomTools.handleUnsupportedTag(owner, record);
        }
    }


}
