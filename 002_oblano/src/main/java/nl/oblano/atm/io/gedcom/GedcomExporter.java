package nl.oblano.atm.io.gedcom;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.data.general.EraMarker;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.DatedItem;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Place;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.PublicationType;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.genealogy.SourceRecord;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.io.LineWriter;
import nl.oblano.atm.io.TextFiles;
import nl.oblano.atm.reporting.ScanPageWriter;

/**
 * Abstract super class for exporting GEDCOM files.
 */

public abstract class GedcomExporter extends GedcomBase {

    protected final FamilyTree genealogy;
    protected final String softwareVersion;
    protected final ExportSettings settings;
    protected final boolean privatePersons;
    protected final boolean facts;
    protected final boolean portraits;
    protected final boolean sourceMaterial;
    protected final boolean atmSpecificData;
    protected final boolean detailedNames;
    protected final PatronymicFormat patronymicFormat;
    protected final java.util.List<NoteCategory> noteTypes;

    // Following maps are filled during export
    protected Map<Integer, Person> hiddenPersons;
    protected Map<Integer, Family> hiddenFamilies;
    protected Map<Integer, SourceCitation> sourceCitations;
    protected Map<Integer, MaterialGroup> portraitObjects;
    protected int objectCounter = 0;

    // -----------------------------------------------------------------------------------------------------------------
    //     Public methods
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Constructs a GEDCOM exporter.
     *
     * @param genealogy       the family tree to export
     * @param softwareVersion the version of the software
     * @param settings        the export settings
     */
    public GedcomExporter(final FamilyTree genealogy, final String softwareVersion, final ExportSettings settings) {
        this.genealogy = genealogy;
        this.softwareVersion = softwareVersion;
        this.settings = settings;

        final GedcomExportOptions options = settings.getOptions();
        privatePersons = options.isSet(GedcomExportOptions.Item.PRIVATE_PERSONS);
        facts = options.isSet(GedcomExportOptions.Item.FACTS);
        portraits = options.isSet(GedcomExportOptions.Item.PORTRAITS);
        sourceMaterial = options.isSet(GedcomExportOptions.Item.SOURCE_MATERIAL);
        atmSpecificData = options.isSet(GedcomExportOptions.Item.ATM_SPECIFIC_DATA);

        detailedNames = settings.isDetailedNames();
        patronymicFormat = settings.getPatronymicFormat();

        // The note types are fixed when the exporter is constructed. Later changes to the options
        // do not affect this exporter.
        noteTypes = new ArrayList<>();
        if (options.isSet(GedcomExportOptions.Item.PERSON_NOTE)) {
            noteTypes.add(NoteCategory.PERSON);
        }
        if (options.isSet(GedcomExportOptions.Item.BIRTH_NOTE)) {
            noteTypes.add(NoteCategory.BIRTH);
        }
        if (options.isSet(GedcomExportOptions.Item.DEATH_NOTE)) {
            noteTypes.add(NoteCategory.DEATH);
        }
        if (options.isSet(GedcomExportOptions.Item.RELATIONSHIP_NOTE)) {
            noteTypes.add(NoteCategory.RELATIONSHIP);
        }
        if (options.isSet(GedcomExportOptions.Item.INTERNAL_NOTE)) {
            noteTypes.add(NoteCategory.INTERNAL);
        }
    }


    /**
     * Exports the genealogy to the GEDCOM file.
     *
     * @throws IOException if the data could not be fully exported to a GEDCOM file
     */
    public void export() throws IOException {
        // Content is written through TextFiles.writeAtomically.
        TextFiles.writeAtomically(settings.getFile(), settings.getCharset(), new ContentWriter());
    }

    // -----------------------------------------------------------------------------------------------------------------
    //     Protected methods
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Formats the media objects.
     *
     * @param group a list of object groups
     * @return the formatted media objects
     */
    protected abstract java.util.List<String> formatMediaObjects(java.util.List<MaterialGroup> group);


    /**
     * Formats a list of note lines for one note.
     *
     * @param level the level number
     * @param note  a note
     * @return the list of formatted note lines
     */
    protected List<String> formatNote(final int level, final Note note) {
        // GEDCOM 5.5.1 splits long lines with CONC. Other versions write each note line whole,
        // using CONT.
        if (settings.getVersion() == GedcomVersion.VERSION_5_5_1) {
            return formatNoteConc(level, note);
        } else {
            return formatNoteCont(level, note);
        }
    }

    /**
     * Returns the file extension of the object without the leading dot.
     *
     * @return the file extension
     */
    protected static String fileExtension(final MediaPath mediaPath) {
        // The extension includes the leading dot, which is removed here. For example, ".JPG"
        // becomes "jpg".
        final String extension = mediaPath.getExtension().toLowerCase();
        if (extension.isEmpty()) {
            return "";
        } else {
            return extension.substring(1);
        }
    }


    /**
     * Returns the MIME-type (FORM record) of the object.
     *
     * @return the MIME-type
     */
    protected static String mimeType(final MediaPath mediaPath) {
        String extension = mediaPath.getExtension().toLowerCase();
        if (extension.isEmpty()) {
            return "";
        }
        // ".jpg" is normalised before the subtype is taken, so ".JPG" gives "image/jpeg". An
        // unknown extension gives an empty string.
        if (extension.equals(".jpg")) {
            extension = ".jpeg";
        }
        final String subType = extension.substring(1);
        return switch (extension) {
            case ".jpeg", ".png", ".bmp", ".gif" -> "image/" + subType;
            case ".pdf" -> "application/" + subType;
            case ".html", ".htm" -> "text/html";
            case ".doc" -> "application/msword";
            case ".docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case ".odt" -> "application/vnd.oasis.opendocument.text";
            case ".rtf" -> "application/rtf";
            case ".txt" -> "text/plain";
            // Unknown file type
            default -> "";
        };
    }

    // -----------------------------------------------------------------------------------------------------------------
    //     Private methods
    // -----------------------------------------------------------------------------------------------------------------

    /**
     * Formats the HEAD record.
     *
     * @param softwareVersion the version of the software
     * @param version         the GEDCOM version number
     * @param charset         the character set
     * @return the formatted record
     */
    private static List<String> formatHeader(
            final String softwareVersion, final GedcomVersion version, final Charset charset) {

        final List<String> result = new ArrayList<>();
        // The BOM is prepended to the first line so that it ends up at the very start of the file.
        result.add(charsetBom(charset, version) + "0 " + GedcomRecordKind.toTag(GedcomRecordKind.HEADER));
        result.add("1 SOUR " + GedcomSoftware.ATM.getName());
        result.add("2 NAME Ancestor Tree Manager");
        result.add("2 VERS " + softwareVersion);
        result.add("1 DATE " + GedcomConverter.formatDateParts(new HistoricalDate()));
        result.add("1 GEDC");
        result.add("2 VERS " + version.getVersionNumber());
        // FORM and CHAR are written only for GEDCOM 5.5.1.
        if (version == GedcomVersion.VERSION_5_5_1) {
            result.add("2 FORM LINEAGE-LINKED");
            result.add("1 CHAR " + GedcomCharacterSet.formatCharset(charset));
        }
        // This pointer must match the xref written by formatSubmitter.
        result.add("1 SUBM @U1@");

        return result;
    }


    /**
     * Formats the SUBM record.
     *
     * @param submitter the submitter of the data
     * @return the formatted record
     */
    private static List<String> formatSubmitter(final GedcomSubmitter submitter) {
        final List<String> result = new ArrayList<>();

        int level = 0;
        // This xref must match the SUBM pointer in the header.
        result.add(level + " " + "@U1@" + " " + GedcomRecordKind.toTag(GedcomRecordKind.SUBMITTER));
        level++;
        result.add(level + " NAME " + submitter.getName());
        // EMAIL is omitted when the submitter has no email address.
        if (submitter.getEmail() != null) {
            result.add(level + " EMAIL " + submitter.getEmail());
        }

        return result;
    }


    /**
     * Returns the TRLR record.
     *
     * @return the record
     */
    protected static String trailer() {
        return "0 " + GedcomRecordKind.toTag(GedcomRecordKind.TRAILER);
    }


    /**
     * Formats a person.
     *
     * @param person a person
     * @param base   the base directory for the multimedia objects
     * @return a formatted person
     */
    protected List<String> formatPerson(final Person person, final String base) {
        final List<String> result = new ArrayList<>();

        int level = 0;
        result.add(level + " " + GedcomConverter.toXref(person) + " " + GedcomRecordKind.toTag(GedcomRecordKind.PERSON));

        // level 1
        level++;
        result.addAll(formatName(level, person.getName()));
        result.add(level + " SEX " + GedcomConverter.formatSex(person.getSex()));

        result.addAll(formatLifeEvents(level, person, Birth.class));
        result.addAll(formatLifeEvents(level, person, Baptism.class));
        result.addAll(formatLifeEvents(level, person, Death.class));
        result.addAll(formatLifeEvents(level, person, Burial.class));

        if (facts) {
            for (final Fact fact : person.getFacts()) {
                result.addAll(formatFact(level, person, fact));
            }
        }

        if (portraits) {
            for (final Portrait portrait : person.getPortraits()) {
                result.add(formatPortrait(level, portrait, base));
            }
        }

        // ATM-specific data
        if (atmSpecificData) {
            if (person.isReference()) {
                result.add(level + " _REFERENCE");
            }
            // A manual order only matters when there is more than one partner family.
            if ((person.getPartners().size() > 1) && person.getPartnerFamilySorting() == Sorting.MANUAL) {
                result.add(level + " _ORDERED_FAMILIES");
            }
            if (person.getPublicationType() == PublicationType.CONSENT) {
                result.add(level + " _PUBLICATION_CONSENT");
            } else if (person.getPublicationType() == PublicationType.EXCLUDE) {
                result.add(level + " _PUBLICATION_EXCLUDE");
            }
            if (person.isOptionEnabled(Person.Option.PROBAND_ANCESTOR_TREE)) {
                result.add(level + " _PROBAND_ANCESTOR_TREE");
            }
            if (person.isOptionEnabled(Person.Option.PROBAND_DESCENDANT_TREE)) {
                result.add(level + " _PROBAND_DESCENDANT_TREE");
            }
            if (person.isOptionEnabled(Person.Option.PROBAND_GENEALOGY)) {
                result.add(level + " _PROBAND_GENEALOGY");
            }
            if (person.isOptionEnabled(Person.Option.STORY)) {
                result.add(level + " _STORY");
            }
            if (person.isOptionEnabled(Person.Option.RESEARCH)) {
                result.add(level + " _RESEARCH");
            }
            if (person.isOptionEnabled(Person.Option.NO_DATA_CHECK)) {
                result.add(level + " _NO_DATA_CHECK");
            }
        }

        // Notes (subordinated by person as level 1 tags)
        if (noteTypes.contains(NoteCategory.PERSON)) {
            final Note note = person.getNote(NoteCategory.PERSON);
            if (note != null) {
                result.addAll(formatNote(level, note));
            }
        }
        if (noteTypes.contains(NoteCategory.INTERNAL)) {
            final Note note = person.getNote(NoteCategory.INTERNAL);
            if (note != null) {
                result.addAll(formatNote(level, note));
                // Written one level below the internal note's NOTE line, marking that note as
                // hidden.
                result.add((level + 1) + " _HIDDEN");
            }
        }

        // Relations to other people
        final Family parentFamily = person.getParentFamily();
        // Families in hiddenFamilies are never written, so they are skipped here to avoid FAMC and
        // FAMS pointers to records that do not exist.
        if (parentFamily != null && !hiddenFamilies.containsKey(parentFamily.getId())) {
            result.add(level + " FAMC " + GedcomConverter.toXref(parentFamily));
        }
        for (final Family family : person.getPartnerFamilies()) {
            if (!hiddenFamilies.containsKey(family.getId())) {
                result.add(level + " FAMS " + GedcomConverter.toXref(family));
            }
        }

        // The creation timestamp is written only with ATM-specific data. The change timestamp
        // (CHAN) is always written when it is present.
        if (atmSpecificData) {
            if (person.getCreationDateTime() != null) {
                result.add(level + " " + createdTag(settings.getVersion()));
                result.addAll(formatDateTime(level + 1, person.getCreationDateTime()));
            }
        }
        if (person.getChangeDateTime() != null) {
            result.add(level + " CHAN");
            result.addAll(formatDateTime(level + 1, person.getChangeDateTime()));
        }

        return result;
    }


    /**
     * Formats a family.
     *
     * @param family the family to be formatted
     * @return the formatted family
     */
    protected List<String> formatFamily(final Family family) {
        final List<String> result = new ArrayList<>();

        int level = 0;
        result.add(level + " " + GedcomConverter.toXref(family) + " " + GedcomRecordKind.toTag(GedcomRecordKind.FAMILY));

        // level 1
        level++;
        boolean husbInFamily = false;
        boolean wifeInFamily = false;
        // A hidden partner is left out, and any flags that depend on that partner are left out
        // with them.
        if (family.getHusband() != null && !hiddenPersons.containsKey(family.getHusband().getId())) {
            husbInFamily = true;
            result.add(level + " HUSB " + GedcomConverter.toXref(family.getHusband()));
        }
        if (family.getWife() != null && !hiddenPersons.containsKey(family.getWife().getId())) {
            wifeInFamily = true;
            result.add(level + " WIFE " + GedcomConverter.toXref(family.getWife()));
        }

        if (atmSpecificData) {
            // _QUALITY is written one level deeper. Because both partners are present, it follows
            // the WIFE line and is subordinate to it.
            if (husbInFamily && wifeInFamily) {
                if (family.getQuality(family.getHusband(), family.getWife()) == Quality.UNCERTAIN) {
                    result.add((level + 1) + " _QUALITY");
                }
            }
        }

        // With no hidden persons this is true even for a family with only one partner. That is why
        // the dummy relationship below also checks that there are exactly two partners.
        if (hasTwoPublicPartners(family)) {
            // Life events
            if (family.hasLifeEvent()) {
                result.addAll(formatLifeEvents(level, family, Relationship.class));
                result.addAll(formatLifeEvents(level, family, MarriageBanns.class));
                result.addAll(formatLifeEvents(level, family, Divorce.class));
            } else if (family.getPartners().size() == 2) {
                // Add relationship life event to store the relation and/or quality.
                result.addAll(formatLifeEvent(level, family, new Relationship(Relationship.Type.NONE),
                        Collections.emptyList(), null));
            }
            // Notes (subordinated by family as level 1 tags)
            if (noteTypes.contains(NoteCategory.RELATIONSHIP)) {
                if (family.getNote() != null) {
                    result.addAll(formatNote(level, family.getNote()));
                }
            }
        }

        // Children
        int cCounter = 0;
        for (final Person child : family.getChildren()) {
            if (hiddenPersons.containsKey(child.getId())) {
                continue;
            }
            // Only exported children are counted, so _ORDERED_CHILDREN is written only when more
            // than one visible child exists.
            cCounter++;
            result.add(level + " CHIL " + GedcomConverter.toXref(child));

            if (atmSpecificData) {
                if (husbInFamily) {
                    if (child.getParentQuality(family.getHusband()) == Quality.UNCERTAIN) {
                        result.add((level + 1) + " _QUALITY_HUSBAND");
                    }
                }
                if (wifeInFamily) {
                    if (child.getParentQuality(family.getWife()) == Quality.UNCERTAIN) {
                        result.add((level + 1) + " _QUALITY_WIFE");
                    }
                }
            }
        }

        if (atmSpecificData) {
            if (cCounter > 1 && family.getChildSorting() == Sorting.MANUAL) {
                result.add(level + " _ORDERED_CHILDREN");
            }
        }

        return result;
    }


    /**
     * Formats the life event of the given type of a person or family.
     *
     * @param <T>             a life event type
     * @param level           the level number
     * @param entity          the entity to be exported
     * @param eventClass      type of life event
     * @return the formatted life event
     */
    private <T extends LifeEvent> List<String> formatLifeEvents(
            final int level, final GenealogyEntity entity, final Class<T> eventClass) {
        LifeEvent lifeEvent = entity.getLifeEvent(eventClass);
        // A deceased person with no recorded death event still gets a Death, so a DEAT line
        // is written anyway.
        if (lifeEvent == null && eventClass == Death.class && entity instanceof final Person person) {
            if (person.isDeceased()) {
                lifeEvent = new Death();
            }
        }

        // Passive associations
        final List<Association> passiveAssociations = entity.getPassiveAssociations(eventClass);
        // The loop runs over an array snapshot so that associations with hidden persons can be
        // removed from the list while it is being iterated.
        for (final Association association : passiveAssociations.toArray(new Association[0])) {
            if (hiddenPersons.containsKey(association.getWitnessId())) {
                passiveAssociations.remove(association);
            }
        }

        // Notes (subordinated by life event as level 2 tags)
        Note note = null;
        // The birth note is attached to the Birth event and the death note to the
        // Death event. No other event class carries a note here.
        if (eventClass == Birth.class) {
            if (noteTypes.contains(NoteCategory.BIRTH)) {
                note = entity.getNote(NoteCategory.BIRTH);
            }
        } else if (eventClass == Death.class) {
            if (noteTypes.contains(NoteCategory.DEATH)) {
                note = entity.getNote(NoteCategory.DEATH);
            }
        }

        // Check if a life event should be formatted
        if (lifeEvent == null && passiveAssociations.isEmpty() && note == null) {
            // No life event
            return Collections.emptyList();
        }

        // A dummy event of the requested class is created only to carry the note and the passive
        // associations. A class not listed below leaves lifeEvent null.
        if (lifeEvent == null) {
            // The life event is formatted because we need to store the information of the
            // passive associations and/or note
            String storedItems = "";
            if (note != null) {
                storedItems = "NOTE";
            }
            if (!passiveAssociations.isEmpty()) {
                if (!storedItems.isEmpty()) {
                    storedItems = storedItems + " and ";
                }
                storedItems = storedItems + "ASSO";
            }
            logger.debug("Creating a dummy event for " + entity.getDescription() + " and " + eventClass.getSimpleName() +
                    " to store " + storedItems);

            // We need a dummy life event to store this information in.
            if (eventClass == Birth.class) {
                lifeEvent = new Birth();
            } else if (eventClass == Baptism.class) {
                lifeEvent = new Baptism();
            } else if (eventClass == Death.class) {
                lifeEvent = new Death();
            } else if (eventClass == Burial.class) {
                lifeEvent = new Burial();
            } else if (eventClass == Relationship.class) {
                lifeEvent = new Relationship();
            } else if (eventClass == MarriageBanns.class) {
                lifeEvent = new MarriageBanns();
            } else if (eventClass == Divorce.class) {
                lifeEvent = new Divorce();
            }
        }

        return formatLifeEvent(level, entity, lifeEvent, passiveAssociations, note);
    }


    /**
     * Formats a life event.
     *
     * @param level        the level number
     * @param entity       the entity to be exported
     * @param lifeEvent    a life event
     * @param associations the list of passive associations
     * @param note         a note attached to the life event
     * @return the formatted life event
     */
    private List<String> formatLifeEvent(
            final int level, final GenealogyEntity entity, final LifeEvent lifeEvent,
            final List<Association> associations, final Note note) {

        final List<String> result = new ArrayList<>();

        int l = level;
        // Event classes map to tags as follows: Birth to BIRT, Baptism to CHR,
        // Death to DEAT, Burial to BURI or CREM, MarriageBanns to MARB, Relationship to
        // MARR and Divorce to DIV.
        if (lifeEvent instanceof Birth) {
            result.add(l + " BIRT");
        } else if (lifeEvent instanceof Baptism) {
            result.add(l + " CHR");
        } else if (lifeEvent instanceof Death) {
            // A DEAT with no details gets the yes value, so the bare tag still states that the
            // death happened.
            if (lifeEvent.isEmpty()) {
                result.add(l + " DEAT " + GedcomConverter.yesValue());
            } else {
                result.add(l + " DEAT");
            }
        } else if (lifeEvent instanceof final Burial b) {
            // Any burial type other than BURIAL is written as CREM.
            if (b.getType() == Burial.Type.BURIAL) {
                result.add(l + " BURI");
            } else {
                result.add(l + " CREM");
            }
        } else if (lifeEvent instanceof MarriageBanns) {
            result.add(l + " MARB");
        } else if (lifeEvent instanceof Relationship) {
            result.add(l + " MARR");
        } else if (lifeEvent instanceof Divorce) {
            result.add(l + " DIV");
        }
        l += 1;

        if (lifeEvent instanceof final Birth c) {
            if (c.isStillborn()) {
                result.add(l + " TYPE " + GedcomConverter.stillbornValue());
            }
        } else if (lifeEvent instanceof final Death d) {
            if (d.getText() != null) {
                result.add(l + " CAUS " + d.getText());
            }
        } else if (lifeEvent instanceof final Relationship r) {
            final String typeValue = GedcomConverter.formatRelationshipType(r.getType());
            if (typeValue != null) {
                result.add(l + " TYPE " + typeValue);
            }
        }

        // Date and place
        if (lifeEvent.hasDate()) {
            result.add(l + " DATE " + GedcomConverter.formatDate(lifeEvent.getDate(), dateFormat(settings.getVersion())));
        }

        if (lifeEvent.hasPlace()) {
            result.add(l + " PLAC " + lifeEvent.getPlace());
        }

        // Source
        if (lifeEvent.hasSource() && (sourceMaterial || !lifeEvent.getSource().hasMaterial())) {
            result.add(formatSourceCitation(l, new SourceCitation(entity, lifeEvent)));
        }

        // Passive associations
        if (!associations.isEmpty()) {
            result.addAll(formatAssociations(l, associations));
        }

        // Notes (subordinated by life event as level 2 tags)
        if (note != null) {
            result.addAll(formatNote(l, note));
        }

        return result;
    }


    /**
     * Formats a fact.
     *
     * @param level  the level number
     * @param entity the entity to be exported
     * @param fact   a fact
     * @return the formatted fact
     */
    private List<String> formatFact(final int level, final GenealogyEntity entity, final Fact fact) {
        // A miscellaneous fact with no note, whose only content is a source with material, would
        // be empty when source material is excluded. It is dropped entirely.
        if (fact.getType() == Fact.Type.MISCELLANEOUS &&
                fact.getNote() == null &&
                fact.hasSource() &&
                fact.getSource().hasMaterial()) {
            if (!sourceMaterial) {
                // Miscellaneous facts without another description and only a source with material must not be exported
                return Collections.emptyList();
            }
        }
        final List<String> result = new ArrayList<>();
        int l = level;
        String data = fact.getData();
        // A null value is turned into an empty string, so tag lines never contain the text "null".
        if (data == null) {
            data = "";
        }
        switch (fact.getType()) {
            case ADDRESS -> {
                result.add(l + " RESI");
                result.addAll(formatAddress(l + 1, fact.getAddress()));
            }
            case RELIGION -> result.add(l + " RELI " + data);
            case EDUCATION -> result.add(l + " EDUC " + data);
            case OCCUPATION -> result.add(l + " OCCU " + data);
            case TITLE -> result.add(l + " TITL " + data);
            case PROPERTY -> result.add(l + " PROP " + data);
            case HONOUR, FUNCTION -> {
                result.add(l + " FACT " + data);
                result.add((l + 1) + " TYPE " + GedcomConverter.formatFactType(fact.getType()));
            }
            case MISCELLANEOUS -> {
                String category = fact.getCategory();
                // Without ATM-specific data, the first and last characters of a note category are
                // dropped. For example, a 6-character category keeps its middle 4.
                if (!atmSpecificData && Fact.isNoteCategory(category)) {
                    category = category.substring(1, category.length() - 1);
                }
                result.add(l + " FACT");
                result.add((l + 1) + " TYPE " + category);
                if (fact.getNote() != null) {
                    result.addAll(formatNote(l + 1, fact.getNote()));
                }
            }
        }
        // Date and source lines belong one level below the fact's own tag line.
        l += 1;

        // Date
        if (fact.hasPeriod()) {
            result.add(l + " DATE " + GedcomConverter.formatPeriod(fact.getPeriod(), dateFormat(settings.getVersion())));
        }

        // Source
        if (fact.hasSource() && (sourceMaterial || !fact.getSource().hasMaterial())) {
            result.add(formatSourceCitation(l, new SourceCitation(entity, fact)));
        }

        return result;
    }


    /**
     * Formats a list of associations.
     *
     * @param level        the level number
     * @param associations the list of passive associations
     * @return the formatted associations
     */
    private List<String> formatAssociations(final int level, final List<Association> associations) {
        final List<String> result = new ArrayList<>();

        for (final Association association : associations) {
            int l = level;
            result.add(l + " " + associationTag(settings.getVersion()) + " " + GedcomConverter.toXref(association.getWitness()));

            l++;
            // Every passive association is written with the role WITN.
            result.add(l + " " + roleTag(settings.getVersion()) + " WITN");
            if (association.getQuality() == Quality.UNCERTAIN) {
                result.add(l + " _QUALITY");
            }
        }

        return result;
    }


    /**
     * Formats a list of sources to SOUR record.
     *
     * @return the formatted sources
     */
    protected List<String> formatSources(final List<SourceCitation> sourceCitations) {
        if (logger.isDebugEnabled()) {
            logger.debug("Sources " + sourceCitations.size());
        }

        String base = null;
        if (settings.getSourceMaterialFormat() != SourceMaterialFormat.RELATIVE) {
            base = settings.getBasePath();
        }

        // HYPERLINK is not RELATIVE, so base is always set when hyperlinks are written.
        final boolean hyperlinks = settings.getSourceMaterialFormat() == SourceMaterialFormat.HYPERLINK;

        final List<String> result = new ArrayList<>();
        // There is one citation per source id, so each source gets exactly one SOUR record.
        for (final SourceCitation sourceCitation : sourceCitations) {
            final Source source = sourceCitation.getSourced().getSource();

            int level = 0;
            result.add(level + " " + GedcomConverter.toXref(source) + " " + GedcomRecordKind.toTag(GedcomRecordKind.SOURCE));

            level++;
            if (source.hasMaterial()) {
                final SourceMaterial sourceMaterial = source.getSourceMaterial();
                if (hyperlinks) {
                    String sourceLink;
                    // A source record is exported as a scan page link built from the citing owner.
                    // A plain file is exported as its path.
                    if (sourceMaterial.getSourceRecord() != null) {
                        // There is a source record, so it is a combination of a hyperlink and source record
                        sourceLink = ScanPageWriter.scanPageLink(sourceCitation.getOwner(), sourceCitation.getSourced());
                    } else {
                        // No source record, so it is only a hyperlink
                        sourceLink = sourceMaterial.getFile().getPath();
                    }
                    result.add(level + " TEXT " + base + sourceLink);
                } else {
                    if (sourceMaterial.getSourceRecord() != null) {
                        result.addAll(formatPlace(level, sourceMaterial.getSourceRecord(), base));
                    } else {
                        result.add(formatFileObject(level, Collections.singletonList(sourceMaterial.getFile()), base));
                    }
                }
            } else {
                // Source with a description only, i.e. not URL or source record.
                result.add(level + " TEXT " + source.getData());
            }
        }

        return result;
    }


    /**
     * Formats a person name to NAME record.
     *
     * @param level the level number
     * @param name  the person name
     * @return the formatted name
     */
    private List<String> formatName(final int level, final PersonName name) {
        final List<String> result = new ArrayList<>();

        int l = level;
        result.add(l + " NAME " + GedcomConverter.formatName(name, patronymicFormat));
        l++;
        if (detailedNames) {
            // When the patronymic is kept inside the given name, GIVN holds the combined form.
            // Otherwise GIVN holds the given name alone.
            if (!name.getPatronymic().isEmpty() && patronymicFormat != PatronymicFormat.SEPARATE) {
                result.add(l + " GIVN " + GedcomConverter.formatGivenName(name, patronymicFormat));
            } else if (!name.getForenames().isEmpty()) {
                result.add(l + " GIVN " + name.getForenames());
            }
            if (!name.getSurnamePrefix().isEmpty()) {
                result.add(l + " SPFX " + name.getSurnamePrefix());
            }
            if (!name.getSurname().isEmpty()) {
                result.add(l + " SURN " + name.getSurname());
            }
        }
        // NICK and _PATR are written whether or not detailed names are enabled.
        if (!name.getCallName().isEmpty()) {
            result.add(l + " NICK " + name.getCallName());
        }
        if (!name.getPatronymic().isEmpty() && patronymicFormat == PatronymicFormat.SEPARATE) {
            result.add(l + " _PATR " + name.getPatronymic());
        }

        return result;
    }


    /**
     * Returns true if the family should be exported.
     *
     * @param family a family
     * @return true if the family should be exported
     */
    private boolean shouldExportFamily(final Family family) {
        // Rules for exporting a family: if nobody is hidden, always export. With two public
        // partners, export. With no public partners, do not export. With exactly one public
        // partner, export only if at least one child is public. For example, one hidden partner
        // and only hidden children means the family is hidden.
        if (hiddenPersons.isEmpty()) {
            return true;
        }
        // Count the number of not hidden partners
        int publicPartnerCount = 0;
        for (final Person partner : family.getPartners()) {
            if (!hiddenPersons.containsKey(partner.getId())) {
                publicPartnerCount++;
            }
        }
        if (publicPartnerCount == 2) {
            return true;
        } else if (publicPartnerCount == 0) {
            return false;
        }
        // Check if there are public children
        for (final Person child : family.getChildren()) {
            if (!hiddenPersons.containsKey(child.getId())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns true if the family has two partners that are not 'private'.
     *
     * @param family a family
     * @return true if there are 2 public partners
     */
    private boolean hasTwoPublicPartners(final Family family) {
        if (hiddenPersons.isEmpty()) {
            return true;
        }
        // Count the number of not hidden partners
        int publicPartnerCount = 0;
        for (final Person partner : family.getPartners()) {
            if (!hiddenPersons.containsKey(partner.getId())) {
                publicPartnerCount++;
            }
        }
        return publicPartnerCount == 2;
    }


    /**
     * Formats a time stamp.
     *
     * @param level the level number
     * @param dt    the time stamp
     * @return the formatted time stamp
     */
    private static List<String> formatDateTime(final int level, final DatedItem dt) {
        final List<String> result = new ArrayList<>();
        int l = level;
        result.add(l + " DATE " + GedcomConverter.formatDateParts(dt.getDate()));
        l += 1;
        // TIME is written one level below DATE.
        result.add(l + " TIME " + dt.getDetails());
        return result;
    }


    /**
     * Formats a postal address with place name and country.
     *
     * @return the formatted address
     */
    private static List<String> formatAddress(final int level, final Place place) {
        final List<String> result = new ArrayList<>();
        int l = level;
        if (place.getName() != null) {
            result.add(l + " ADDR " + place.getName());
        } else {
            // ADDR is written even without a name, so CITY and CTRY always have a parent line.
            result.add(l + " ADDR");
        }
        l += 1;
        if (place.getRegion() != null) {
            result.add(l + " CITY " + place.getRegion());
        }
        if (place.getCountry() != null) {
            result.add(l + " CTRY " + place.getCountry());
        }
        return result;
    }


    /**
     * Formats a source record with its title, note and materials.
     *
     * @param level        the level number
     * @param sourceRecord a source record
     * @param base         the base directory for the multimedia objects
     * @return the formatted source record
     */
    protected List<String> formatPlace(final int level, final SourceRecord sourceRecord, final String base) {
        final List<String> result = new ArrayList<>();

        // TITL, NOTE and OBJE are all written at the given level.
        if (sourceRecord.getTitle() != null) {
            result.add(level + " TITL " + sourceRecord.getTitle());
        }

        if (sourceRecord.getNote() != null) {
            result.addAll(formatNote(level, sourceRecord.getNote()));
        }

        result.add(formatFileObject(level, sourceRecord.getMaterials(), base));

        return result;
    }


    /**
     * Formats source citation.
     *
     * @param level    the level number
     * @param citation a source citation
     * @return the formatted citation
     */
    private String formatSourceCitation(final int level, final SourceCitation citation) {
        final Source source = citation.getSourced().getSource();

        // Add the source to the list of sources for later inclusion in the GEDCOM file
        sourceCitations.put(source.getId(), citation);

        return (level + " SOUR " + GedcomConverter.toXref(source));
    }


    /**
     * Create and formats a portrait.
     *
     * @param level    the level number
     * @param portrait a portrait
     * @param base     the base directory for the multimedia objects
     * @return the formatted portrait
     */
    private String formatPortrait(final int level, final Portrait portrait, final String base) {
        // Portraits and file objects share this counter and map, so object ids are unique across
        // both kinds. The first id is 1.
        objectCounter++;
        final MaterialGroup media = new MaterialGroup(objectCounter, portrait, base);
        portraitObjects.put(objectCounter, media);
        return (level + " OBJE " + GedcomConverter.toXref(media));
    }

    /**
     * Creates a file object for the given files.
     *
     * @param level the level number
     * @param files a list of media paths
     * @param base  the base directory for the multimedia objects
     * @return an object
     */
    private String formatFileObject(final int level, final List<MediaPath> files, final String base) {
        // Shares objectCounter and portraitObjects with formatPortrait, keeping object ids unique
        // across portraits and source files.
        objectCounter++;
        final MaterialGroup media = new MaterialGroup(objectCounter, files, base);
        portraitObjects.put(objectCounter, media);
        return (level + " OBJE " + GedcomConverter.toXref(media));
    }


    /**
     * Returns the CREA record for the given GEDCOM version.
     *
     * @param version the gedcom version
     * @return the CREA record
     */
    private static String createdTag(final GedcomVersion version) {
        if (version == GedcomVersion.VERSION_5_5_1) {
            return "_CREATED";
        } else {
            return "CREA";
        }
    }


    /**
     * Returns the ASSO tag for the given GEDCOM version.
     *
     * @param version the gedcom version
     * @return the ASSO tag
     */
    private static String associationTag(final GedcomVersion version) {
        // GEDCOM 5.5.1 uses underscore-prefixed custom tags where version 7 has standard ASSO,
        // ROLE and CREA tags.
        if (version == GedcomVersion.VERSION_5_5_1) {
            return "_ASSO";
        } else {
            return "ASSO";
        }
    }


    /**
     * Returns the ROLE tag for the given GEDCOM version.
     *
     * @param version the gedcom version
     * @return the ROLE tag
     */
    private static String roleTag(final GedcomVersion version) {
        if (version == GedcomVersion.VERSION_5_5_1) {
            return "_ROLE";
        } else {
            return "ROLE";
        }
    }


    /**
     * Returns the date format for the given GEDCOM version.
     *
     * @param version the gedcom version
     * @return the date format
     */
    private static EraMarker dateFormat(final GedcomVersion version) {
        if (version == GedcomVersion.VERSION_5_5_1) {
            return EraMarker.GEDCOM_5;
        } else {
            return EraMarker.GEDCOM_7;
        }
    }


    /**
     * Returns the BOM for the given charset and GEDCOM version.
     *
     * @param charset the character set
     * @param version the GEDCOM version
     * @return the BOM
     */
    private static String charsetBom(final Charset charset, final GedcomVersion version) {
        // ASCII never gets a BOM, and neither does UTF-8 under GEDCOM 5.5.1. The UTF-16 encoder
        // writes its own BOM. Every other combination, including UTF-8 under GEDCOM 7, starts
        // with U+FEFF.
        if (charset.equals(GedcomCharacterSet.ASCII.getCharset()) ||
                charset.equals(GedcomCharacterSet.UTF_16.getCharset())) {
            return "";
        } else if (charset.equals(GedcomCharacterSet.UTF_8.getCharset()) &&
                version == GedcomVersion.VERSION_5_5_1) {
            return "";
        } else {
            return "\ufeff";
        }
    }


    /**
     * Returns the list of formatted note lines of a note for a GEDCOM file from version 7.
     *
     * @param level the level number
     * @param note  a note
     * @return the list of formatted note lines
     */
    private static List<String> formatNoteCont(final int level, final Note note) {
        final List<String> result = new ArrayList<>();
        boolean first = true;
        for (final String line : note.getLines()) {
            String tag;
            // An empty note line gives a bare CONT with no trailing space. Tabs are replaced by
            // spaces in every line. A note without lines produces no output.
            if (!line.isEmpty()) {
                tag = " " + line.replace("\t", " ");
            } else {
                tag = "";
            }
            if (first) {
                result.add(level + " NOTE" + tag);
                first = false;
            } else {
                result.add((level + 1) + " CONT" + tag);
            }
        }
        return result;
    }


    /**
     * Returns the list of formatted note lines of a note for a GEDCOM file BEFORE version 7.
     *
     * @param level the level number
     * @param note  a note
     * @return the list of formatted note lines
     */
    private static List<String> formatNoteConc(final int level, final Note note) {
        final List<String> result = new ArrayList<>();
        int l = level;
        String tag = l + " NOTE";
        l++;
        for (String line : note.getLines()) {
            line = line.replace("\t", " ");
            // With a one-digit level, "2 CONC " plus 248 characters gives 255, which is the GEDCOM
            // 5.5.1 line length limit. Shorter lines are written whole.
            if (line.length() < 248) {
                // Okay, the line is short enough
                result.add(tag + " " + line);
            } else {
                // Split the line into parts that do not start or end with whitespace
                for (final String part : splitLine(line)) {
                    result.add(tag + " " + part);
                    // Only the first part of a split line takes the NOTE or CONT tag. The rest
                    // become CONC, so readers join them without a line break.
                    tag = l + " CONC";
                }
            }
            // Every later source line starts a new line in the note, so it uses CONT even when the
            // line before it was split.
            tag = l + " CONT";
        }
        return result;
    }


    /**
     * Splits a long line into parts of at most 248 characters, never splitting next to a whitespace character.
     *
     * @param line a line
     * @return list of lines of at most 248 characters
     */
    @SuppressWarnings("SameParameterValue")
    private static List<String> splitLine(final String line) {
        final List<String> result = new ArrayList<>();
        String l = line;
        while (l.length() > 248) {
            int pos = 248;
            // Moves the cut point back while the character at the cut or just before it is
            // whitespace, so no part ends or starts with whitespace. A reader that joins CONC
            // parts directly would lose that whitespace. For example, a 300-character word with no
            // spaces is cut at 248, giving parts of 248 and 52 characters. If no such point
            // exists, the cut stays at 248.
            while (pos > 0 && (Character.isWhitespace(l.charAt(pos)) || Character.isWhitespace(l.charAt(pos - 1)))) {
                pos--;
            }
            if (pos == 0) {
                pos = 248;
            }
            result.add(l.substring(0, pos));
            l = l.substring(pos);
        }
        result.add(l);
        return result;
    }

    // -----------------------------------------------------------------------------------------------------------------
    //     Nested Writer class
    // -----------------------------------------------------------------------------------------------------------------

    private final class ContentWriter implements TextFiles.WriterAction {

        /**
         * Writes the whole file in this order: header, submitter, persons, families, sources,
         * media objects and trailer.
         */
        @Override
        public void write(final BufferedWriter out) throws IOException {
            // Source ids are reset before formatting starts. The source xrefs written in citations
            // and in the SOUR records both depend on these ids.
            SourceIdUpdater.updateIds(genealogy);

            // Create empty maps to store references to hidden items, sources and objects
            hiddenPersons = new TreeMap<>();
            hiddenFamilies = new TreeMap<>();
            sourceCitations = new TreeMap<>();
            portraitObjects = new TreeMap<>();

            final List<Person> persons;
            final List<Family> families;
            if (privatePersons) {
                persons = genealogy.getPersons();
                families = genealogy.getFamilies();
            } else {
                persons = new ArrayList<>();
                for (final Person person : genealogy.getPersons()) {
                    if (person.isPublic()) {
                        persons.add(person);
                    } else {
                        hiddenPersons.put(person.getId(), person);
                    }
                }
                families = new ArrayList<>();
                for (final Family family : genealogy.getFamilies()) {
                    // hiddenPersons must be complete before this loop, because shouldExportFamily
                    // decides by which partners and children are hidden.
                    if (shouldExportFamily(family)) {
                        families.add(family);
                    } else {
                        hiddenFamilies.put(family.getId(), family);
                    }
                }
            }

            // Write all data
            final LineWriter w = new LineWriter(out);
            w.writeLines(
                    formatHeader(softwareVersion, settings.getVersion(), settings.getCharset()));
            w.writeLines(formatSubmitter(settings.getSubmitter()));

            String path = null;
            // In RELATIVE format, path stays null and portraits are written without a base path.
            if (settings.getPortraitMaterialFormat() != PortraitMaterialFormat.RELATIVE) {
                // No relative path is used, so an absolute path is required
                path = settings.getBasePath();
            }

            for (final Person person : persons) {
                w.writeLines(formatPerson(person, path));
            }
            for (final Family family : families) {
                w.writeLines(formatFamily(family));
            }
            // Sources and media objects must be written after all persons and families. Those
            // formatters fill sourceCitations and portraitObjects as a side effect, so writing
            // them earlier would leave the maps empty.
            w.writeLines(formatSources(new ArrayList<>(sourceCitations.values())));
            w.writeLines(formatMediaObjects(new ArrayList<>(portraitObjects.values())));
            w.writeLine(trailer());
        }

    }

    // -----------------------------------------------------------------------------------------------------------------
    //     Nested SourceCitation class
    // -----------------------------------------------------------------------------------------------------------------

    private static class SourceCitation {

        /**
         * Pairs a sourced item with the entity that owns it. The owner is used to build scan page
         * links for the source.
         */
        private final GenealogyEntity owner;
        private final Sourced source;

        /**
         * Creates a new source citation.
         *
         * @param o the item that owns the source
         * @param s the sourced item
         */
        public SourceCitation(final GenealogyEntity o, final Sourced s) {
            this.owner = o;
            this.source = s;
        }

        /**
         * Returns the item that owns the source citation.
         *
         * @return the owner of the source citation
         */
        public GenealogyEntity getOwner() {
            return owner;
        }


        /**
         * Returns the sourced item of the citation.
         *
         * @return the sourced item
         */
        public Sourced getSourced() {
            return source;
        }

    }

}
