/*
 * Turns a genealogy database into the lines of a GEDCOM file and writes them in one call. export
 * builds a header, a fixed submitter record, the content records and a trailer in memory, then
 * hands the whole list to the writer. collectRecords first splits persons and families into
 * exported and private ones; the private maps then suppress every pointer to an unexported record.
 * Source and media records are gathered as a side effect of formatting persons, families and
 * sources, so they must be formatted after those. Each line is "level tag value", and nesting is
 * expressed by raising the level number.
 */
package nl.oblano.atm.gedcom;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.DateTime;
import nl.oblano.atm.data.genealogy.DateValue;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Genealogy;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MarriageLicense;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.NameParts;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteType;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.PublicationType;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.Record;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceDetails;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.general.DateFormatOption;
import nl.oblano.atm.data.general.ExportSettings;
import nl.oblano.atm.data.general.GedcomCharacterSet;
import nl.oblano.atm.data.general.GedcomExportOptions;
import nl.oblano.atm.data.general.GedcomVersion;
import nl.oblano.atm.data.general.MaterialFormat;
import nl.oblano.atm.data.general.PatronymicFormat;
import nl.oblano.atm.data.general.Submitter;
import nl.oblano.atm.io.GedcomWriter;
import nl.oblano.atm.text.EventTexts;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for GEDCOM exporters; a subclass supplies only the layout of media object records, and
 * everything else is shared.
 */
public abstract class GedcomExporter {

    /**
     * Shared by every exporter subclass, so log lines name this base class.
     */
    protected static final Logger logger = LoggerFactory.getLogger(GedcomExporter.class);

    /**
     * The final fields are read from the settings once, in the constructor, and do not change
     * while exporting.
     */
    protected final Genealogy database;
    protected final String appVersion;
    protected final ExportSettings settings;
    protected final boolean includePrivatePersons;
    protected final boolean includePortraits;
    protected final boolean includeSourceMaterial;
    protected final boolean includeAtmData;
    protected final PatronymicFormat patronymicFormat;
    protected final MaterialFormat materialFormat;
    /**
     * Holds the note kinds that may be exported; code only ever calls contains on it, so the order
     * of entries has no effect.
     */
    protected final List<NoteType> noteTypes;

    /**
     * Ids of persons left out of the export; lookups by id decide whether FAMC, FAMS, HUSB, WIFE,
     * CHIL and ASSO pointers are written.
     */
    protected Map<Integer, Person> privatePersons;
    /**
     * Families left out because no partner, or only one partner without public children, is
     * exported.
     */
    protected Map<Integer, Family> privateFamilies;
    /**
     * Sources registered by formatSourceLink while persons and families are formatted; a TreeMap
     * keeps them in ascending id order and stores a source referenced many times only once.
     */
    protected Map<Integer, Source> sources;
    /**
     * Media groups keyed by mediaCounter, so they come out in the order their links were written.
     */
    protected Map<Integer, MediaGroup> mediaObjects;
    /**
     * Incremented before each use, so on a new exporter the first media group gets number 1;
     * collectRecords does not reset it.
     */
    protected int mediaCounter = 0;


    /**
     * Reads every export option once; each enabled note option adds its NoteType to noteTypes.
     */
    public GedcomExporter(final Genealogy database, final String appVersion, final ExportSettings settings) {
        this.database = database;
        this.appVersion = appVersion;
        this.settings = settings;
        final GedcomExportOptions options = settings.getOptions();
        this.includePrivatePersons = options.isEnabled(GedcomExportOptions.Item.PRIVATE_PERSONS);
        this.includePortraits = options.isEnabled(GedcomExportOptions.Item.PORTRAITS);
        this.includeSourceMaterial = options.isEnabled(GedcomExportOptions.Item.SOURCE_MATERIAL);
        this.includeAtmData = options.isEnabled(GedcomExportOptions.Item.ATM_SPECIFIC_DATA);
        this.patronymicFormat = settings.getPatronymicFormat();
        this.materialFormat = settings.getMaterialFormat();
        this.noteTypes = new ArrayList<>();
        if(options.isEnabled(GedcomExportOptions.Item.PERSON_NOTE)) {
            noteTypes.add(NoteType.PERSON);
        }
        if(options.isEnabled(GedcomExportOptions.Item.BIRTH_NOTE)) {
            noteTypes.add(NoteType.BIRTH);
        }
        if(options.isEnabled(GedcomExportOptions.Item.DEATH_NOTE)) {
            noteTypes.add(NoteType.DEATH);
        }
        if(options.isEnabled(GedcomExportOptions.Item.RELATIONSHIP_NOTE)) {
            noteTypes.add(NoteType.RELATIONSHIP);
        }
        if(options.isEnabled(GedcomExportOptions.Item.INTERNAL_NOTE)) {
            noteTypes.add(NoteType.INTERNAL);
        }
    }

    /**
     * The steps run in a fixed order: sources are renumbered before any SOUR pointer is formatted,
     * and the trailer is appended last. The file is written only after every line is built, so an
     * exception while formatting means nothing is written.
     */
    public void export() throws IOException {
        // create consecutive ids for sources
        SourceIdUpdater.renumberAll(database);
        // all records
        final List<String> all = new ArrayList<>();
        // header
        all.addAll(formatHeader(appVersion, settings.getGedcomVersion(), settings.getCharset()));
        // submitter
        all.addAll(formatSubmitter(settings.getSubmitter()));
        // content
        all.addAll(collectRecords());
        // trailer
        all.add(formatTrailer());
        // write
        GedcomWriter.write(settings.getFile(), all, settings.getCharset());
    }

    /**
     * Receives the media groups created during this export, in ascending counter order, and
     * returns their level 0 records.
     */
    protected abstract List<String>  formatMediaObjects(List<MediaGroup> mediaObjects);

    /**
     * GEDCOM 5.5.1 notes get long lines split with CONC; any other version writes one CONT line
     * per note line without splitting.
     */
    protected List<String> formatNote(final int level, final Note note) {
        if(settings.getGedcomVersion() == GedcomVersion.VERSION_5_5_1) {
            return formatNoteGedcom55(level, note);
        }
        return formatNoteGedcom7(level, note);
    }

    // -----------------------
    // Intermezzo: file header
    // -----------------------

    private static List<String> formatHeader(final String appVersion, final GedcomVersion gedcomVersion, final Charset charset) {
        // Builds the fixed header record. The byte order mark, if any, is prefixed to the very
        // first line so it lands at the start of the file. FORM and CHAR are written only for
        // 5.5.1. The SUBM pointer @U1@ must match the xref used by formatSubmitter.
        final List<String> header = new ArrayList<>();
        header.add(getBomPrefix(charset, gedcomVersion) + "0 " + GedcomRecordType.getTag(GedcomRecordType.HEADER));
        header.add("1 SOUR " + GedcomSoftware.ATM.getName());
        header.add("2 NAME Ancestor Tree Manager");
        header.add("2 VERS " + appVersion);
        header.add("1 DATE " + GedcomFormatter.formatDate(new DateValue()));
        header.add("1 GEDC");
        header.add("2 VERS " + gedcomVersion.getValue());
        if(gedcomVersion == GedcomVersion.VERSION_5_5_1) {
            header.add("2 FORM LINEAGE-LINKED");
            header.add("1 CHAR " + GedcomCharacterSet.formatCharset(charset));
        }
        header.add("1 SUBM @U1@");
        return header;
    }

    // ---------------------------
    // Intermezzo: submitter
    // ---------------------------

    private static List<String> formatSubmitter(final Submitter submitter) {
        // Writes the single submitter record under the fixed xref @U1@ that the header points to;
        // EMAIL is written only when an address is set.
        final List<String> lines = new ArrayList<>();
        int level = 0;
        lines.add(level + " @U1@ " + GedcomRecordType.getTag(GedcomRecordType.SUBMITTER));
        level++;
        lines.add(level +  " NAME " + submitter.getName());
        if(submitter.getEmail() != null) {
            lines.add(level + " EMAIL " + submitter.getEmail());
        }
        return lines;
    }

    // ---------------------------
    // Intermezzo: records
    // ---------------------------

    private List<String> collectRecords() {

        // The maps are recreated here because the formatting steps below both read privatePersons
        // and privateFamilies and fill sources and mediaObjects.
        privatePersons = new TreeMap<>();
        privateFamilies = new TreeMap<>();
        sources = new TreeMap<>();
        mediaObjects = new TreeMap<>();

        // select persons and families
        final List<Person> persons;
        final List<Family> families;
        // When private persons are included, both private maps stay empty, so every containsKey
        // check later is false and all pointers are written.
        if(includePrivatePersons) {
            persons = database.getPersons();
            families = database.getFamilies();
        } else {
            persons = new ArrayList<>();
            for(final Person person: database.getPersons()) {
                if(person.isPublic()) {
                    persons.add(person);
                } else {
                    privatePersons.put(person.getId(), person);
                }
            }
            families = new ArrayList<>();
            // Families are classified only after all persons, because hasPublicMembers reads the
            // privatePersons map filled by the loop above.
            for(final Family family: database.getFamilies()) {
                if(hasPublicMembers(family)) {
                    families.add(family);
                } else {
                    privateFamilies.put(family.getId(), family);
                }
            }
        }

        final List<String> all = new ArrayList<>();

        // all persons
        all.addAll(formatPersons(persons));

        // all families
        all.addAll(formatFamilies(families));

        // all sources
        all.addAll(formatSources(new ArrayList<>(sources.values())));

        // all media objects
        all.addAll(formatMediaObjects(new ArrayList<>(mediaObjects.values())));

        return all;
    }

    // ------------------------
    // Intermezzo: file trailer
    // ------------------------

    protected static String formatTrailer() {
        // Level 0 TRLR-style closing record that export appends after all content.
        return "0 " + GedcomRecordType.getTag(GedcomRecordType.TRAILER);
    }

    // ----------------------
    // Intermezzo: persons
    // ----------------------

    protected List<String> formatPersons(final List<Person> persons) {
        // Writes one level 0 record per person with its details at level 1. Events appear in the
        // fixed order birth, baptism, death, burial, then facts, portraits, ATM tags, notes,
        // family pointers and time stamps.
        if(logger.isDebugEnabled()) {
            logger.debug("Persons " + persons.size());
        }
        final List<String> lines = new ArrayList<>();
        for(final Person person: persons) {
            int level = 0;
            lines.add(level + " " + GedcomFormatter.formatId(person) + " " + GedcomRecordType.getTag(GedcomRecordType.PERSON));
            level++;
            lines.addAll(formatName(level, person.getName()));
            // No SEX line is written for an unknown sex.
            if(person.getSex() != Sex.UNKNOWN) {
                lines.add(level + " SEX " + GedcomFormatter.formatSex(person.getSex()));
            }
            lines.addAll(formatLifeEvents(level, person, Birth.class));
            lines.addAll(formatLifeEvents(level, person, Baptism.class));
            lines.addAll(formatLifeEvents(level, person, Death.class));
            lines.addAll(formatLifeEvents(level, person, Burial.class));
            for(final Fact fact: person.getFacts()) {
                lines.addAll(formatFact(level, fact));
            }
            // Each portrait gets its own new media group and number, so the same image on two
            // persons yields two media records.
            if(includePortraits) {
                for(final Portrait portrait: person.getPortraits()) {
                    lines.add(formatPortrait(level, portrait, settings.getMediaFolder()));
                }
            }
            if(includeAtmData) {
                if(person.isReference()) {
                    lines.add(level + " _REFERENCE");
                }
                // Manual ordering of partner families is only marked when there is more than one
                // partner to order.
                if(person.getPartners().size() > 1 && person.getPartnerFamilySorting() == Sorting.MANUAL) {
                    lines.add(level + " _ORDERED_FAMILIES");
                }
                if(person.getPublicationType() == PublicationType.CONSENT) {
                    lines.add(level + " _PUBLICATION_CONSENT");
                } else if(person.getPublicationType() == PublicationType.EXCLUDE) {
                    lines.add(level + " _PUBLICATION_EXCLUDE");
                }
                if(person.isOptionEnabled(Person.Option.PROBAND_ANCESTOR_TREE)) {
                    lines.add(level + " _PROBAND_ANCESTOR_TREE");
                }
                if(person.isOptionEnabled(Person.Option.PROBAND_DESCENDANT_TREE)) {
                    lines.add(level + " _PROBAND_DESCENDANT_TREE");
                }
                if(person.isOptionEnabled(Person.Option.PROBAND_GENEALOGY)) {
                    lines.add(level + " _PROBAND_GENEALOGY");
                }
                if(person.isOptionEnabled(Person.Option.STORY)) {
                    lines.add(level + " _STORY");
                }
                if(person.isOptionEnabled(Person.Option.RESEARCH)) {
                    lines.add(level + " _RESEARCH");
                }
                if(person.isOptionEnabled(Person.Option.NO_DATA_CHECK)) {
                    lines.add(level + " _NO_DATA_CHECK");
                }
            }
            if(noteTypes.contains(NoteType.PERSON)){
                final Note note = person.getNote(NoteType.PERSON);
                if(note != null) {
                    lines.addAll(formatNote(level, note));
                }
            }
            if(noteTypes.contains(NoteType.INTERNAL)){
                final Note note = person.getNote(NoteType.INTERNAL);
                if(note != null) {
                    lines.addAll(formatNote(level, note));
                    // _HIDDEN goes one level below the NOTE just written, marking that internal
                    // note as hidden rather than the person.
                    lines.add((level + 1) + " _HIDDEN");
                }
            }
            final Family parentFamily = person.getParentFamily();
            // A private parent family has no record in the file, so its FAMC pointer is left out
            // to avoid a dangling reference.
            if(parentFamily != null && !privateFamilies.containsKey(parentFamily.getId())) {
                lines.add(level + " FAMC " + GedcomFormatter.formatId(parentFamily));
            }
            for(final Family family: person.getPartnerFamilies()) {
                if(!privateFamilies.containsKey(family.getId())) {
                    lines.add(level + " FAMS " + GedcomFormatter.formatId(family));
                }
            }
            // The creation stamp is an ATM-only item and its tag depends on the GEDCOM version;
            // the CHAN stamp below is written whenever a change time exists.
            if(includeAtmData && (person.getCreationDateTime() != null)) {
                lines.add(level + " " + getCreatedTag(settings.getGedcomVersion()));
                lines.addAll(formatDateTime(level + 1, person.getCreationDateTime()));
            }
            if(person.getChangeDateTime() != null) {
                lines.add(level + " CHAN");
                lines.addAll(formatDateTime(level + 1, person.getChangeDateTime()));
            }
        }
        return lines;
    }

    // ----------------------
    // Intermezzo: families
    // ----------------------

    protected List<String> formatFamilies(final List<Family> families) {
        // Writes one level 0 record per family. HUSB and WIFE appear only for exported partners,
        // then events and note, then exported children with optional quality marks.
        if(logger.isDebugEnabled()) {
            logger.debug("Families " + families.size());
        }
        final List<String> lines = new ArrayList<>();
        for(final Family family: families) {
            int level = 0;
            lines.add(level + " " + GedcomFormatter.formatId(family) + " " + GedcomRecordType.getTag(GedcomRecordType.FAMILY));
            level++;
            // These flags record which partner pointers were actually written, so quality marks
            // are only attached to partners present in the file.
            boolean fatherAdded = false;
            boolean motherAdded = false;
            if(family.getHusband() != null && !privatePersons.containsKey(family.getHusband().getId())) {
                fatherAdded = true;
                lines.add(level + " HUSB " + GedcomFormatter.formatId(family.getHusband()));
            }
            if(family.getWife() != null && !privatePersons.containsKey(family.getWife().getId())) {
                motherAdded = true;
                lines.add(level + " WIFE " + GedcomFormatter.formatId(family.getWife()));
            }
            // Written at level 2 right after the WIFE line, so it nests under it.
            if(includeAtmData && fatherAdded && motherAdded && (family.getQuality(family.getHusband(), family.getWife()) == Quality.UNCERTAIN)) {
                lines.add((level + 1) + " _QUALITY");
            }
            // A family kept only for one public partner with public children gets pointers and
            // children but no events and no relationship note.
            if(hasTwoPublicPartners(family)) {
                // life event
                if(family.hasLifeEvent()) {
                    lines.addAll(formatLifeEvents(level, family, Relationship.class));
                    lines.addAll(formatLifeEvents(level, family, MarriageLicense.class));
                    lines.addAll(formatLifeEvents(level, family, Divorce.class));
                }
                // add a Relationship of type NONE if no life event was found
                else {
                    // hasTwoPublicPartners returns true whenever nobody is private, even for a
                    // family with fewer than two partners, so this size check keeps single-partner
                    // families from getting a MARR line.
                    if(family.getPartners().size() == 2) {
                        lines.addAll(formatLifeEvent(level, new Relationship(Relationship.Type.NONE), Collections.emptyList(), null));
                    }
                }
                // note
                if(noteTypes.contains(NoteType.RELATIONSHIP) && family.getNote() != null) {
                    lines.addAll(formatNote(level, family.getNote()));
                }
            }
            // Counts only children actually written, so the ordering mark below ignores private
            // children.
            int childCount = 0;
            for(final Person child: family.getChildren()) {
                // export children only if not private
                if(!privatePersons.containsKey(child.getId())) {
                    childCount++;
                    lines.add(level + " CHIL " + GedcomFormatter.formatId(child));
                    if(includeAtmData) {
                        // _QUALITY_HUSBAND and _QUALITY_WIFE nest one level below the CHIL line
                        // they follow.
                        if(fatherAdded && (child.getParentQuality(family.getHusband()) == Quality.UNCERTAIN)) {
                            lines.add((level + 1) + " _QUALITY_HUSBAND");
                        }
                        if(motherAdded && (child.getParentQuality(family.getWife()) == Quality.UNCERTAIN)) {
                            lines.add((level + 1) + " _QUALITY_WIFE");
                        }
                    }
                }
            }
            // Manual child ordering is marked only when more than one exported child exists.
            if(includeAtmData && (childCount > 1) && (family.getChildSorting() == Sorting.MANUAL)) {
                lines.add(level + " _ORDERED_CHILDREN");
            }
        }
        return lines;
    }

    // -----------------------
    // Intermezzo: life events
    // -----------------------

    private <T extends LifeEvent> List<String> formatLifeEvents(final int level, final Record record, final Class<T> type) {
        // Looks up the record's event of the given class and returns its lines, or an empty list
        // when there is nothing to write. A deceased person without a Death event gets a blank
        // Death so the death is still recorded.
        LifeEvent lifeEvent = record.getLifeEvent(type);
        if((lifeEvent == null) && (type == Death.class) && (record instanceof Person person) && person.isDeceased()) {
            lifeEvent = new Death();
        }
        // Associations with private persons are dropped; iteration runs over an array copy so
        // removing entries does not disturb the loop.
        final List<Association> passiveAssociations = record.getPassiveAssociations(type);
        for(final Association passiveAssociation: passiveAssociations.toArray(Association[]::new)) {
            if(privatePersons.containsKey(passiveAssociation.getPersonId())) {
                passiveAssociations.remove(passiveAssociation);
            }
        }
        // Only birth and death carry a note here, and only when that note kind is enabled.
        Note note = null;
        if((type == Birth.class) && noteTypes.contains(NoteType.BIRTH)) {
            note = record.getNote(NoteType.BIRTH);
        } else if((type == Death.class) && noteTypes.contains(NoteType.DEATH)) {
            note = record.getNote(NoteType.DEATH);
        }
        if((lifeEvent == null) && passiveAssociations.isEmpty() && (note == null)) {
            return Collections.emptyList();
        }
        // With no event but with associations or a note, a blank event of the requested type is
        // created so those lines have a parent tag to nest under.
        if(lifeEvent == null) {
            logger.debug("Creating a dummy event for " + EventTexts.describeEntity(record) +
                    " and " + type.getSimpleName() + " to store ASSO or NOTE");
            if(type == Birth.class) {
                lifeEvent = new Birth();
            } else if(type == Baptism.class) {
                lifeEvent = new Baptism();
            } else if(type == Death.class) {
                lifeEvent = new Death();
            } else if(type == Burial.class) {
                lifeEvent = new Burial();
            } else if(type == Relationship.class) {
                lifeEvent = new Relationship();
            } else if(type == MarriageLicense.class) {
                lifeEvent = new MarriageLicense();
            } else if(type == Divorce.class) {
                lifeEvent = new Divorce();
            }
        }
        return formatLifeEvent(level, lifeEvent, passiveAssociations, note);
    }

    /**
     * Writes the event tag at the given level and every detail one level deeper. The associations
     * and note passed in are attached under this event.
     */
    private List<String> formatLifeEvent(final int level, final LifeEvent lifeEvent, final List<Association> associations, final Note note) {
        final List<String> lines = new ArrayList<>();
        int lvl = level;
        if(lifeEvent instanceof Birth) {
            lines.add(lvl + " BIRT");
        } else if(lifeEvent instanceof Baptism) {
            lines.add(lvl + " CHR");
        } else if(lifeEvent instanceof Death) {
            // When the death event carries the deceased flag, the tag line gets the value from
            // formatDeceased, marking a death with no further details.
            if(lifeEvent.isDeceasedFlag()) {
                lines.add(lvl + " DEAT " + GedcomFormatter.formatDeceased());
            } else {
                lines.add(lvl + " DEAT");
            }
        } else if(lifeEvent instanceof Burial burial) {
            // Any burial type other than BURIAL is written as a cremation.
            if(burial.getType() == Burial.Type.BURIAL) {
                lines.add(lvl + " BURI");
            } else {
                lines.add(lvl + " CREM");
            }
        } else if(lifeEvent instanceof MarriageLicense) {
            lines.add(lvl + " MARL");
        } else if(lifeEvent instanceof Relationship) {
            lines.add(lvl + " MARR");
        } else if(lifeEvent instanceof Divorce) {
            lines.add(lvl + " DIV");
        }
        lvl++;
        // At most one of these branches applies, since an event has a single class; a relationship
        // type the formatter maps to null gets no TYPE line.
        if((lifeEvent instanceof Birth birth) && birth.hasType()) {
            lines.add(lvl + " TYPE " + GedcomFormatter.formatBirthType());
        } else if((lifeEvent instanceof Death death) && (death.getCause() != null)) {
            lines.add(lvl + " CAUS " + death.getCause());
        } else if(lifeEvent instanceof Relationship relationship) {
            final String relationshipType = GedcomFormatter.formatRelationshipType(relationship.getType());
            if(relationshipType != null) {
                lines.add(lvl + " TYPE " + relationshipType);
            }
        }
        // The date format follows the GEDCOM version, the same choice used for fact periods.
        if(lifeEvent.hasDate()) {
            DateFormatOption dateFormat = getDateFormat(settings.getGedcomVersion());
            lines.add(lvl + " DATE " + GedcomFormatter.formatDate(lifeEvent.getDate(), dateFormat));
        }
        if(lifeEvent.hasPlace()) {
            lines.add(lvl + " PLAC " + lifeEvent.getPlace());
        }
        // When material export is off, a source that has material is not linked and, not being
        // registered, is left out of the file entirely.
        if(lifeEvent.hasSource() && (includeSourceMaterial || !lifeEvent.getSource().hasMaterial())) {
            lines.add(formatSourceLink(lvl, lifeEvent.getSource()));
        }
        if(!associations.isEmpty()) {
            lines.addAll(formatAssociations(lvl, associations));
        }
        if(note != null) {
            lines.addAll(formatNote(lvl, note));
        }
        return lines;
    }

    // -------------------
    // Intermezzo: facts
    // -------------------

    private List<String> formatFact(final int level, final Fact fact) {
        // skip miscellaneous facts without note whose source material is not exported
        if((fact.getType() == Fact.Type.MISCELLANEOUS) && (fact.getNote() == null)) {
            if(fact.hasSource() && fact.getSource().hasMaterial() && !this.includeSourceMaterial) {
                return Collections.emptyList();
            }
        }
        // Facts are written as their own tag, except FUNCTION and HONOUR, which become a generic
        // FACT with a TYPE, and MISCELLANEOUS, which becomes EVEN with its category as TYPE.
        final List<String> lines = new ArrayList<>();
        int lvl = level;
        String data = fact.getData();
        // A null value becomes empty so the line reads "1 RELI " and not "1 RELI null".
        if(data == null) {
            data = "";
        }
        switch(fact.getType()) {
            case RELIGION: {
                lines.add(lvl + " RELI " + data);
                break;
            }
            case EDUCATION: {
                lines.add(lvl + " EDUC " + data);
                break;
            }
            case OCCUPATION: {
                lines.add(lvl + " OCCU " + data);
                break;
            }
            case TITLE: {
                lines.add(lvl + " TITL " + data);
                break;
            }
            case PROPERTY: {
                lines.add(lvl + " PROP " + data);
                break;
            }
            case FUNCTION:
            case HONOUR: {
                lines.add(lvl + " FACT " + data);
                lines.add((lvl + 1) + " TYPE " + GedcomFormatter.formatFactType(fact.getType()));
                break;
            }
            case ADDRESS: {
                // The address nests one level below RESI: with a person at level 1 this gives "1
                // RESI", "2 ADDR ...", then CITY and CTRY at level 3.
                lines.add(lvl + " RESI");
                lines.addAll(formatAddress(lvl + 1, fact.getAddress()));
                break;
            }
            // Last case of the switch, so it needs no break.
            case MISCELLANEOUS: {
                lines.add(lvl + " EVEN");
                lines.add((lvl + 1) + " TYPE " + fact.getCategory());
            }
        }
        // Period, note and source nest one level below the fact's tag line.
        lvl++;
        if(fact.hasPeriod()) {
            DateFormatOption dateFormat = getDateFormat(settings.getGedcomVersion());
            lines.add(lvl + " DATE " + GedcomFormatter.formatPeriod(fact.getPeriod(), dateFormat));
        }
        if(fact.getNote() != null) {
            lines.addAll(formatNote(lvl, fact.getNote()));
        }
        if(fact.hasSource() && (includeSourceMaterial || !fact.getSource().hasMaterial())) {
            lines.add(formatSourceLink(lvl, fact.getSource()));
        }
        return lines;
    }

    /**
     * Each association becomes a pointer line followed one level deeper by a role line with WITN,
     * and a _QUALITY line at that same level when uncertain. GEDCOM 5.5.1 gets underscore-prefixed
     * tags for both.
     */
    private List<String> formatAssociations(final int level, final List<Association> associations) {
        final List<String> lines = new ArrayList<>();
        for(final Association association: associations) {
            int lvl = level;
            lines.add(lvl + " " + getAssociationTag(settings.getGedcomVersion())
                    + " " + GedcomFormatter.formatId(association.getPerson()));
            lvl++;
            lines.add(lvl + " " + getRoleTag(settings.getGedcomVersion()) + " WITN");
            if(association.getQuality() == Quality.UNCERTAIN) {
                lines.add((lvl) + " _QUALITY");
            }
        }
        return lines;
    }

    // -----------------------
    // Intermezzo: sources
    // -----------------------

    protected List<String> formatSources(final List<Source> sources) {
        // Writes one level 0 record per registered source. A source with material gets media
        // links, or component details, depending on materialFormat; one without material gets its
        // data as TEXT. Media links created here are numbered after all portraits.
        if(logger.isDebugEnabled()) {
            logger.debug("Sources " + sources.size());
        }
        final List<String> lines = new ArrayList<>();
        final String mediaFolder = settings.getMediaFolder();
        for(final Source source: sources) {
            int level = 0;
            lines.add(level + " " + GedcomFormatter.formatId(source) + " " + GedcomRecordType.getTag(GedcomRecordType.SOURCE));
            level++;
            if(source.hasMaterial()) {
                final SourceMaterial sourceMaterial = source.getSourceMaterial();
                if(sourceMaterial.getDetails() != null) {
                    // The scan page formats link only the single scan material, while the
                    // component formats write title, address and component materials from the
                    // details.
                    if(materialFormat == MaterialFormat.RELATIVE_SCAN_PAGE || materialFormat == MaterialFormat.ABSOLUTE_SCAN_PAGE) {
                        lines.add(formatMediaLink(level, Collections.singletonList(sourceMaterial.getMaterial()), mediaFolder));
                    } else if(materialFormat == MaterialFormat.RELATIVE_COMPONENTS || materialFormat == MaterialFormat.ABSOLUTE_COMPONENTS) {
                        lines.addAll(formatSourceMaterial(level, sourceMaterial.getDetails(), mediaFolder));
                        if(includeAtmData && (materialFormat == MaterialFormat.RELATIVE_COMPONENTS)) {
                            // ATM specific tag (original scan page)
                            lines.add(level + " _SCAN_PAGE " + sourceMaterial.getMaterial().getFileName());
                        }
                    }
                } else if(sourceMaterial.getComponents() != null) {
                    lines.addAll(formatSourceMaterial(level, sourceMaterial.getComponents(), mediaFolder));
                } else {
                    lines.add(formatMediaLink(level, Collections.singletonList(sourceMaterial.getMaterial()), mediaFolder));
                }
            } else {
                lines.add(level + " TEXT " + source.getData());
            }
        }
        return lines;
    }

    // ----------- *******************
    // Intermezzo: name
    // ----------- *******************

    private List<String> formatName(final int level, final PersonName name) {
        // Writes NAME and its parts one level below it. The name parts must not be null, since
        // isEmpty is called on each. Unless patronymics are kept separate, a present patronymic is
        // merged into GIVN by the formatter; when separate, it is written as _PATR instead.
        final List<String> lines = new ArrayList<>();
        int lvl = level;
        lines.add(lvl + " NAME " + GedcomFormatter.formatName(name, patronymicFormat));
        lvl++;
        if((patronymicFormat != PatronymicFormat.SEPARATE) && !name.getPatronymic().isEmpty()) {
            lines.add(lvl + " GIVN " + GedcomFormatter.formatGivenNames(name, patronymicFormat));
        } else if(!name.getGivenName().isEmpty()) {
            lines.add(lvl + " GIVN " + name.getGivenName());
        }
        if(!name.getPrefix().isEmpty()) {
            lines.add(lvl + " SPFX " + name.getPrefix());
        }
        if(!name.getSurname().isEmpty()) {
            lines.add(lvl + " SURN " + name.getSurname());
        }
        if(!name.getNickname().isEmpty()) {
            lines.add(lvl + " NICK " + name.getNickname());
        }
        if(!name.getPatronymic().isEmpty() && (patronymicFormat == PatronymicFormat.SEPARATE)) {
            // ATM specific tag
            lines.add(lvl + " _PATR " + name.getPatronymic());
        }
        return lines;
    }

    // -----------------------
    // Intermezzo: private
    // -----------------------

    private boolean hasPublicMembers(final Family family) {
        // Decides whether a family is exported: with both partners public it is kept, with none it
        // is dropped, and with one it is kept only if at least one child is public. A family with
        // no partners at all counts zero and is dropped regardless of its children. Example:
        // private husband, public wife, one public child returns true.
        if(privatePersons.isEmpty()) {
            // performance: shortcut if no private persons
            return true;
        }
        int partners = 0;
        for(final Person partner: family.getPartners()) {
            if(!privatePersons.containsKey(partner.getId())) {
                partners++;
            }
        }
        // both partners are public -> export
        if(partners == 2) {
            return true;
        }
        // no public partner -> do not export
        if(partners == 0) {
            return false;
        }
        // only one partner is public -> export if public children
        for(final Person child: family.getChildren()) {
            if(!privatePersons.containsKey(child.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true whenever no person is private, whatever the number of partners; otherwise
     * exactly two exported partners are required.
     */
    private boolean hasTwoPublicPartners(final Family family) {
        if(privatePersons.isEmpty()) {
            return true;
        }
        int partners = 0;
        for(final Person partner: family.getPartners()) {
            if(!privatePersons.containsKey(partner.getId())) {
                partners++;
            }
        }
        return partners == 2;
    }

    // ---------------------------
    // Intermezzo: date-time stamp
    // ---------------------------

    private static List<String> formatDateTime(final int level, final DateTime dateTime) {
        // DATE sits at the given level with TIME one level below it, so a person's change stamp
        // comes out as "1 CHAN", "2 DATE ...", "3 TIME ...".
        final List<String> lines = new ArrayList<>();
        int lvl = level;
        lines.add(lvl + " DATE " + GedcomFormatter.formatDate(dateTime.getDate()));
        lvl++;
        lines.add(lvl + " TIME " + dateTime.getTime());
        return lines;
    }

    // ---------------------------
    // Intermezzo: address
    // ---------------------------

    private static List<String> formatAddress(final int level, final NameParts address) {
        // Maps the NameParts fields onto address tags: the given name holds the address line, the
        // surname the city and the nickname the country. The ADDR line is always written, without
        // a value when the given name is null, so CITY and CTRY have a parent.
        final List<String> lines = new ArrayList<>();
        int lvl = level;
        if(address.getGivenName() != null) {
            lines.add(lvl + " ADDR " + address.getGivenName());
        } else {
            lines.add(lvl + " ADDR");
        }
        lvl++;
        if(address.getSurname() != null) {
            lines.add(lvl + " CITY " + address.getSurname());
        }
        if(address.getNickname() != null) {
            lines.add(lvl + " CTRY " + address.getNickname());
        }
        return lines;
    }

    // -----------------------
    // Intermezzo: content
    // -----------------------

    protected List<String> formatSourceMaterial(final int level, final SourceDetails sourceDetails, final String mediaFolder) {
        // Title and address are written at the caller's level, followed by one OBJE link that
        // groups all of the details' materials into a single media record.
        final List<String> lines = new ArrayList<>();
        if(sourceDetails.getTitle() != null) {
            lines.add(level + " TITL " + sourceDetails.getTitle());
        }
        if(sourceDetails.getNameParts() != null) {
            lines.addAll(formatAddress(level, sourceDetails.getNameParts()));
        }
        lines.add(formatMediaLink(level, sourceDetails.getMaterials(), mediaFolder));
        return lines;
    }

    // -----------------------
    // Intermezzo: references
    // -----------------------

    private String formatSourceLink(final int level, final Source source) {
        // Registers the source as a side effect so formatSources writes its record later;
        // registering the same id again just replaces the entry.
        sources.put(source.getId(), source);
        return level + " SOUR " + GedcomFormatter.formatId(source);
    }

    /**
     * Every call creates a new media group with the next counter value and records it, so each
     * returned OBJE pointer has exactly one matching media record.
     */
    private String formatPortrait(final int level, final Portrait portrait, final String mediaFolder) {
        mediaCounter++;
        MediaGroup mediaGroup = new MediaGroup(mediaCounter, portrait, mediaFolder);
        mediaObjects.put(mediaCounter, mediaGroup);
        return level + " OBJE " + GedcomFormatter.formatId(mediaGroup);
    }

    /**
     * Like formatPortrait, but the group holds a list of materials; source records use it for
     * scans and components.
     */
    private String formatMediaLink(final int level, final List<Material> materials, final String mediaFolder) {
        mediaCounter++;
        MediaGroup mediaGroup = new MediaGroup(mediaCounter, materials, mediaFolder);
        mediaObjects.put(mediaCounter, mediaGroup);
        return level + " OBJE " + GedcomFormatter.formatId(mediaGroup);
    }

    // -----------------------
    // Intermezzo: private/ATM tags
    // -----------------------

    private static String getCreatedTag(final GedcomVersion gedcomVersion) {
        // GEDCOM 5.5.1 has no creation tag, so a custom underscore tag is used; other versions get
        // CREA.
        if(gedcomVersion == GedcomVersion.VERSION_5_5_1) {
            return "_CREATED";
        }
        return "CREA";
    }

    /**
     * For 5.5.1 the association pointer uses a custom underscore tag; other versions get the plain
     * ASSO tag.
     */
    private static String getAssociationTag(final GedcomVersion gedcomVersion) {
        if(gedcomVersion == GedcomVersion.VERSION_5_5_1) {
            return "_ASSO";
        }
        return "ASSO";
    }

    /**
     * Same version rule as getAssociationTag, applied to the role line below each association.
     */
    private static String getRoleTag(final GedcomVersion gedcomVersion) {
        if(gedcomVersion == GedcomVersion.VERSION_5_5_1) {
            return "_ROLE";
        }
        return "ROLE";
    }

    /**
     * Chosen once per call from the GEDCOM version and used for both event dates and fact periods.
     */
    private static DateFormatOption getDateFormat(final GedcomVersion gedcomVersion) {
        if(gedcomVersion == GedcomVersion.VERSION_5_5_1) {
            return DateFormatOption.GEDCOM_5;
        }
        return DateFormatOption.GEDCOM_7;
    }

    /**
     * ASCII output and UTF-8 output for 5.5.1 get no byte order mark; every other charset and
     * version gets U+FEFF, whose bytes depend on the charset the writer encodes with.
     */
    private static String getBomPrefix(final Charset charset, final GedcomVersion gedcomVersion) {
        if(charset.equals(GedcomCharacterSet.ASCII.getCharset())) {
            return "";
        }
        if(charset.equals(GedcomCharacterSet.UTF_8.getCharset()) && (gedcomVersion == GedcomVersion.VERSION_5_5_1)) {
            // no BOM for UTF-8 in GEDCOM 5.5.1
            return "";
        }
        return "\uFEFF";
    }

    // -----------------------
    // Intermezzo: NOTE
    // -----------------------

    private static List<String> formatNoteGedcom55(final int level, final Note note) {
        // The first line carries NOTE at the given level and every later line sits one level
        // deeper. Tabs become spaces, and a line of 248 characters or more is split, its pieces
        // joined with CONC. After each source line the tag switches to CONT, so the next note line
        // starts a new line. Example at level 1 with lines "a" and 600 unbroken characters: "1
        // NOTE a", "2 CONT" with 248, "2 CONC" with 248, "2 CONC" with 104.
        final List<String> lines = new ArrayList<>();
        int lvl = level;
        String tag = lvl + " NOTE";
        lvl++;
        for(final String in: note.getLines()) {
            final String text = in.replace("\t", " ");
            if(text.length() < 248) {
                lines.add(tag + " " + text);
            } else {
                final List<String> parts = splitText(text);
                for(final String part: parts) {
                    lines.add(tag + " " + part);
                    tag = lvl + " CONC";
                }
            }
            tag = lvl + " CONT";
        }
        return lines;
    }

    /**
     * No splitting is done: each note line becomes exactly one NOTE or CONT line, with tabs turned
     * into spaces.
     */
    private static List<String> formatNoteGedcom7(final int level, final Note note) {
        final List<String> lines = new ArrayList<>();
        int lvl = level;
        String tag = lvl + " NOTE";
        lvl++;
        for(final String line: note.getLines()) {
            final String value = line.replace("\t", " ");
            lines.add(tag + " " + value);
            tag = lvl + " CONT";
        }
        return lines;
    }

    /**
     * Cuts pieces of at most 248 characters. Each cut point moves left until neither neighbouring
     * character is whitespace, so no piece starts or ends with a space that could be lost when
     * joined with CONC. If no such point exists, the cut stays at 248.
     * For example, 600 characters with no whitespace near the cuts give pieces
     * of 248, 248 and 104.
     */
    private static List<String> splitText(final String source) {
        // Each pass removes at least one character, because pos ends between 1 and 248, so the
        // loop always ends. Example: if characters 246 and 247 are letters and 248 is a space, pos
        // 248 fails, pos 247 passes, and the piece is 247 characters long while the space stays
        // inside the remainder.
        final List<String> parts = new ArrayList<>();
        String remainder = source;
        while(remainder.length() > 248) {
            int pos = 248;
            while(pos > 0 && (Character.isWhitespace(remainder.charAt(pos)) || Character.isWhitespace(remainder.charAt(pos - 1)))) {
                pos--;
            }
            // pos reaches zero only when every cut point from 1 to 248 touches whitespace; the
            // hard cut at 248 then keeps the loop moving.
            if(pos == 0) {
                pos = 248;
            }
            final String part = remainder.substring(0, pos);
            remainder = remainder.substring(pos);
            parts.add(part);
        }
        // The last remainder is never empty, since each cut is at most 248 characters and the loop
        // only runs while more than 248 are left.
        parts.add(remainder);
        return parts;
    }

}
