/*
 * Turns a genealogy into GEDCOM text and writes it to the file named in the export settings, using
 * the chosen charset. The output is built in a fixed order: header, submitter, person records,
 * family records, source records, media-object records and the trailer. The constructor caches the
 * export options as flags and note types. createRecords resets the four shared maps before any
 * record is built. When private persons are excluded, the private-person and private-family maps
 * hold what was left out, and every reference to those ids is skipped. Source and media maps fill
 * up as a side effect while person, family and source lines are built. Version 5.5.1 gets
 * underscore-prefixed custom tags, GEDCOM 5 dates and CONC/CONT note splitting. Every other
 * version gets the standard tags, GEDCOM 7 dates and one CONT line per note line.
 */
package nl.oblano.atm.io.gedcom;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.data.genealogy.Address;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.PublicationType;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.reporting.SourceMaterialLinks;

/**
 * Subclasses supply only the media-object records; all other record types are built here.
 */
public abstract class GedcomWriter extends GedcomProcessor {

    protected final nl.oblano.atm.data.genealogy.Genealogy genealogy;
    protected final String appVersion;
    protected final GedcomExportSettings settings;
    protected final boolean includePrivatePersons;
    protected final boolean includeFacts;
    protected final boolean includePortraits;
    protected final boolean includeSourceMaterial;
    protected final boolean includeAtmData;
    protected final boolean includeNameParts;
    protected final PatronymicFormat patronymicFormat;
    protected final List<nl.oblano.atm.data.genealogy.NoteType> noteTypes;
    /**
     * Keyed by person id. It stays empty when private persons are included, and then
     * shouldExportFamily and hasTwoPublicPartners return true at once.
     */
    protected Map<Integer, Person> privatePersons;
    protected Map<Integer, Family> privateFamilies;
    /**
     * Keyed by source id, so a source cited several times gets one record; a later citation
     * replaces the stored owner of an earlier one.
     */
    protected Map<Integer, SourceCitation> sourceCitations;
    /**
     * Keyed by the running media counter, so its values come out in creation order.
     */
    protected Map<Integer, GedcomMediaObject> mediaObjects;
    /**
     * Incremented before each use, so the first media object gets number 1.
     */
    protected int mediaObjectCount = 0;

    public GedcomWriter(final nl.oblano.atm.data.genealogy.Genealogy genealogy, final String appVersion, final GedcomExportSettings settings) {
        this.genealogy = genealogy;
        this.appVersion = appVersion;
        this.settings = settings;
        final GedcomExportOptions options = settings.getOptions();
        this.includePrivatePersons = options.isSelected(GedcomExportOptions.Item.PRIVATE_PERSONS);
        this.includeFacts = options.isSelected(GedcomExportOptions.Item.FACTS);
        this.includePortraits = options.isSelected(GedcomExportOptions.Item.PORTRAITS);
        this.includeSourceMaterial = options.isSelected(GedcomExportOptions.Item.SOURCE_MATERIAL);
        this.includeAtmData = options.isSelected(GedcomExportOptions.Item.ATM_SPECIFIC_DATA);
        this.includeNameParts = settings.isNamePartsEnabled();
        this.patronymicFormat = settings.getPatronymicFormat();
        // Only membership is tested, so the order in which note types are added has no effect.
        this.noteTypes = new ArrayList<>();
        if(options.isSelected(GedcomExportOptions.Item.PERSON_NOTE)) {
            this.noteTypes.add(nl.oblano.atm.data.genealogy.NoteType.PERSON);
        }
        if(options.isSelected(GedcomExportOptions.Item.BIRTH_NOTE)) {
            this.noteTypes.add(nl.oblano.atm.data.genealogy.NoteType.BIRTH);
        }
        if(options.isSelected(GedcomExportOptions.Item.DEATH_NOTE)) {
            this.noteTypes.add(nl.oblano.atm.data.genealogy.NoteType.DEATH);
        }
        if(options.isSelected(GedcomExportOptions.Item.RELATIONSHIP_NOTE)) {
            this.noteTypes.add(nl.oblano.atm.data.genealogy.NoteType.RELATIONSHIP);
        }
        if(options.isSelected(GedcomExportOptions.Item.INTERNAL_NOTE)) {
            this.noteTypes.add(nl.oblano.atm.data.genealogy.NoteType.INTERNAL);
        }
    }

    /**
     * Every line is collected in memory first and the file is written in one call at the end;
     * preparation of the genealogy runs before any line is built.
     */
    public void write() throws IOException {
        GedcomExportPreparer.prepare(genealogy);
        final List<String> lines = new ArrayList<>();
        lines.addAll(createHeaderLines(appVersion, settings.getVersion(), settings.getCharset()));
        lines.addAll(createSubmitterLines(settings.getSubmitter()));
        lines.addAll(createRecords());
        lines.add(createTrailerLine());
        nl.oblano.atm.io.TextFiles.writeLines(settings.getFile(), lines, settings.getCharset());
    }

    /**
     * Receives the media objects collected from portraits and source material, in counter order,
     * after all person, family and source lines have been built.
     */
    protected abstract List<String> createMediaObjectLines(final List<GedcomMediaObject> from);

    /**
     * Only 5.5.1 splits long lines with CONC; every other version value takes the version 7
     * layout.
     */
    protected List<String> createNoteLinesForVersion(final int level, final nl.oblano.atm.data.genealogy.Note note) {
        if(settings.getVersion() == GedcomVersion.VERSION_5_5_1) {
            return createNoteLines(level, note);
        } else {
            return createNoteLinesV7(level, note);
        }
    }

    /**
     * Assumes a non-empty extension starts with a single separator character, which is dropped.
     * For example ".JPG" becomes "jpg", and an empty extension yields "".
     */
    protected static String getFileExtension(final nl.oblano.atm.data.genealogy.MediaFile mediaFile) {
        final String extension = mediaFile.getExtension().toLowerCase();
        if(extension.isEmpty()) {
            return "";
        } else {
            return extension.substring(1);
        }
    }

    /**
     * The lookup runs on the lowercased extension, with ".jpg" folded into ".jpeg". So ".JPG"
     * gives "image/jpeg" and ".pdf" gives "application/pdf"; any unlisted extension gives "".
     */
    protected static String getMimeType(final nl.oblano.atm.data.genealogy.MediaFile mediaFile) {
        String extension = mediaFile.getExtension().toLowerCase();
        if(extension.isEmpty()) {
            return "";
        }
        if(extension.equals(".jpg")) {
            extension = ".jpeg";
        }
        // Taken after the jpg folding, so image and pdf types reuse the extension text without its
        // leading dot.
        final String mimeType = extension.substring(1);
        return switch(extension) {
            case ".jpeg", ".png", ".bmp", ".gif" -> "image/" + mimeType;
            case ".pdf" -> "application/" + mimeType;
            case ".html", ".htm" -> "text/html";
            case ".doc" -> "application/msword";
            case ".docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case ".odt" -> "application/vnd.oasis.opendocument.text";
            case ".rtf" -> "application/rtf";
            case ".txt" -> "text/plain";
            default -> "";
        };
    }

    private static List<String> createHeaderLines(final String appVersion, final GedcomVersion version, final Charset charset) {
        final List<String> list = new ArrayList<>();
        // A byte order mark, when one applies, is put only in front of the very first line of the
        // output.
        list.add(getByteOrderMark(charset, version) + "0 " + GedcomRecordType.format(GedcomRecordType.HEADER));
        list.add("1 SOUR " + GedcomSystem.ATM.getId());
        list.add("2 NAME Ancestor Tree Manager");
        list.add("2 VERS " + appVersion);
        list.add("1 DATE " + GedcomFormatter.formatDate(new nl.oblano.atm.data.genealogy.GenealogyDate()));
        list.add("1 GEDC");
        list.add("2 VERS " + version.getNumber());
        // FORM and CHAR are written only for 5.5.1; other versions carry just the GEDC version
        // number.
        if(version == GedcomVersion.VERSION_5_5_1) {
            list.add("2 FORM LINEAGE-LINKED");
            list.add("1 CHAR " + GedcomCharacterSet.formatCharset(charset));
        }
        // The submitter reference is fixed and must match the fixed xref used as the record id in
        // createSubmitterLines.
        list.add("1 SUBM @U1@");
        return list;
    }

    /**
     * Writes the level 0 submitter record under the same fixed xref the header points to; the
     * email line is added only when present.
     */
    private static List<String> createSubmitterLines(final GedcomSubmitter submitter) {
        final List<String> list = new ArrayList<>();
        int n = 0;
        list.add(n + " @U1@ " + GedcomRecordType.format(GedcomRecordType.SUBMITTER));
        ++n;
        list.add(n + " NAME " + submitter.getName());
        if(submitter.getEmail() != null) {
            list.add(n + " EMAIL " + submitter.getEmail());
        }
        return list;
    }

    /**
     * The maps are recreated on every call, so state from an earlier export cannot leak into the
     * id lookups.
     */
    private List<String> createRecords() {
        this.privatePersons = new TreeMap<>();
        this.privateFamilies = new TreeMap<>();
        this.sourceCitations = new TreeMap<>();
        this.mediaObjects = new TreeMap<>();
        final List<Person> persons;
        final List<Family> families;
        // Including private persons exports everything unfiltered and leaves both private maps
        // empty.
        if(this.includePrivatePersons) {
            persons = this.genealogy.getPersons();
            families = this.genealogy.getFamilies();
        } else {
            // All persons are sorted into public and private before any family is classified,
            // because shouldExportFamily reads the finished private-person map.
            persons = new ArrayList<>();
            for(final Person person : this.genealogy.getPersons()) {
                if(person.isPublic()) {
                    persons.add(person);
                } else {
                    this.privatePersons.put(person.getId(), person);
                }
            }
            families = new ArrayList<>();
            for(final Family family : this.genealogy.getFamilies()) {
                if(this.shouldExportFamily(family)) {
                    families.add(family);
                } else {
                    this.privateFamilies.put(family.getId(), family);
                }
            }
        }
        final List<String> list = new ArrayList<>();
        // Persons, families and sources must come before media objects, because those earlier
        // steps are what fill sourceCitations and mediaObjects. createSourceLines itself registers
        // media objects for source material.
        list.addAll(this.createPersonLines(persons));
        list.addAll(this.createFamilyLines(families));
        list.addAll(this.createSourceLines(new ArrayList<>(this.sourceCitations.values())));
        list.addAll(this.createMediaObjectLines(new ArrayList<>(this.mediaObjects.values())));
        return list;
    }

    protected static String createTrailerLine() {
        return "0 " + GedcomRecordType.format(GedcomRecordType.TRAILER);
    }

    /**
     * Writes one INDI-style record per person, starting at level 0. Its sub-lines follow in a
     * fixed order: name, sex, birth, christening, death, burial, facts, portraits, custom flags,
     * notes, family links and timestamps.
     */
    protected List<String> createPersonLines(final List<Person> persons) {
        if(logger.isDebugEnabled()) {
            logger.debug("Persons " + persons.size());
        }
        // Stays null for the RELATIVE portrait format; otherwise the material path is handed to
        // each media object created for a portrait.
        String objectFilePath = null;
        if(this.settings.getPortraitMaterialFormat() != PortraitMaterialFormat.RELATIVE) {
            objectFilePath = this.settings.getMaterialPath();
        }
        final List<String> list = new ArrayList<>();
        for(final Person person : persons) {
            int n = 0;
            final List<String> target = list;
            final String recordLine = n + " " + GedcomFormatter.toXref(person) + " " + GedcomRecordType.format(GedcomRecordType.PERSON);
            ++n;
            target.add(recordLine);
            list.addAll(this.createNameLines(n, person.getName()));
            list.add(n + " SEX " + GedcomFormatter.formatSex(person.getSex()));
            list.addAll(this.createLifeEventLines(n, person, nl.oblano.atm.data.genealogy.Birth.class));
            list.addAll(this.createLifeEventLines(n, person, nl.oblano.atm.data.genealogy.Christening.class));
            list.addAll(this.createLifeEventLines(n, person, nl.oblano.atm.data.genealogy.Death.class));
            list.addAll(this.createLifeEventLines(n, person, Burial.class));
            if(this.includeFacts) {
                for(final Fact fact : person.getFacts()) {
                    list.addAll(this.createFactLines(n, person, fact));
                }
            }
            if(this.includePortraits) {
                for(final Portrait portrait : person.getPortraits()) {
                    list.add(this.createObjectLine(n, portrait, objectFilePath));
                }
            }
            if(this.includeAtmData) {
                if(person.isReference()) {
                    list.add(n + " _REFERENCE");
                }
                // Family order is only flagged when it can matter: more than one partner and
                // manual sorting.
                if(person.getPartners().size() > 1 && person.getPartnerFamilySorting() == Sorting.MANUAL) {
                    list.add(n + " _ORDERED_FAMILIES");
                }
                if(person.getPublicationType() == PublicationType.CONSENT) {
                    list.add(n + " _PUBLICATION_CONSENT");
                } else if(person.getPublicationType() == PublicationType.EXCLUDE) {
                    list.add(n + " _PUBLICATION_EXCLUDE");
                }
                if(person.isOptionEnabled(Person.Option.PROBAND_ANCESTOR_TREE)) {
                    list.add(n + " _PROBAND_ANCESTOR_TREE");
                }
                if(person.isOptionEnabled(Person.Option.PROBAND_DESCENDANT_TREE)) {
                    list.add(n + " _PROBAND_DESCENDANT_TREE");
                }
                if(person.isOptionEnabled(Person.Option.PROBAND_GENEALOGY)) {
                    list.add(n + " _PROBAND_GENEALOGY");
                }
                if(person.isOptionEnabled(Person.Option.STORY)) {
                    list.add(n + " _STORY");
                }
                if(person.isOptionEnabled(Person.Option.RESEARCH)) {
                    list.add(n + " _RESEARCH");
                }
                if(person.isOptionEnabled(Person.Option.NO_DATA_CHECK)) {
                    list.add(n + " _NO_DATA_CHECK");
                }
            }
            if(this.noteTypes.contains(nl.oblano.atm.data.genealogy.NoteType.PERSON)) {
                final nl.oblano.atm.data.genealogy.Note note = person.getNote(nl.oblano.atm.data.genealogy.NoteType.PERSON);
                if(note != null) {
                    list.addAll(this.createNoteLinesForVersion(n, note));
                }
            }
            if(this.noteTypes.contains(nl.oblano.atm.data.genealogy.NoteType.INTERNAL)) {
                final nl.oblano.atm.data.genealogy.Note internalNote = person.getNote(nl.oblano.atm.data.genealogy.NoteType.INTERNAL);
                if(internalNote != null) {
                    list.addAll(this.createNoteLinesForVersion(n, internalNote));
                    // Integer addition happens before string concatenation here, so with n = 1
                    // this writes "2 _HIDDEN" beneath the internal note.
                    list.add(n + 1 + " _HIDDEN");
                }
            }
            final Family parentFamily = person.getParentFamily();
            // Links to families held in privateFamilies are dropped, so no FAMC or FAMS points at
            // a record that is not written.
            if(parentFamily != null && !this.privateFamilies.containsKey(parentFamily.getId())) {
                list.add(n + " FAMC " + GedcomFormatter.toXref(parentFamily));
            }
            for(final Family family : person.getPartnerFamilies()) {
                if(!this.privateFamilies.containsKey(family.getId())) {
                    list.add(n + " FAMS " + GedcomFormatter.toXref(family));
                }
            }
            // The creation stamp is written only with ATM data, while the change stamp is written
            // whenever it exists.
            if(this.includeAtmData && person.getCreationDateTime() != null) {
                list.add(n + " " + getCreatedTag(this.settings.getVersion()));
                list.addAll(createDateTimeLines(n + 1, person.getCreationDateTime()));
            }
            if(person.getChangeDateTime() != null) {
                list.add(n + " CHAN");
                list.addAll(createDateTimeLines(n + 1, person.getChangeDateTime()));
            }
        }
        return list;
    }

    /**
     * Writes one record per exported family. Partners and children listed in privatePersons are
     * left out of the links, so no reference points at a person record that is not written.
     */
    protected List<String> createFamilyLines(final List<Family> families) {
        if(logger.isDebugEnabled()) {
            logger.debug("Families " + families.size());
        }
        final List<String> list = new ArrayList<>();
        for(final Family family : families) {
            int n = 0;
            final List<String> target = list;
            final String recordLine = n + " " + GedcomFormatter.toXref(family) + " " + GedcomRecordType.format(GedcomRecordType.FAMILY);
            ++n;
            target.add(recordLine);
            boolean hasHusband = false;
            boolean hasWife = false;
            if(family.getHusband() != null && !this.privatePersons.containsKey(family.getHusband().getId())) {
                hasHusband = true;
                list.add(n + " HUSB " + GedcomFormatter.toXref(family.getHusband()));
            }
            if(family.getWife() != null && !this.privatePersons.containsKey(family.getWife().getId())) {
                hasWife = true;
                list.add(n + " WIFE " + GedcomFormatter.toXref(family.getWife()));
            }
            // Written at level n + 1, so it sits beneath the WIFE line just added. It needs both
            // partners to be public.
            if(this.includeAtmData && hasHusband && hasWife && family.getQuality(family.getHusband(), family.getWife()) == Quality.UNCERTAIN) {
                list.add(n + 1 + " _QUALITY");
            }
            // Events and the relationship note are written only when both partners are public.
            if(this.hasTwoPublicPartners(family)) {
                if(family.hasLifeEvent()) {
                    list.addAll(this.createLifeEventLines(n, family, Relationship.class));
                    list.addAll(this.createLifeEventLines(n, family, nl.oblano.atm.data.genealogy.MarriageBanns.class));
                    list.addAll(this.createLifeEventLines(n, family, nl.oblano.atm.data.genealogy.Divorce.class));
                } else if(family.getPartners().size() == 2) {
                    list.addAll(this.createEventLines(n, family, new Relationship(Relationship.Type.NONE), Collections.emptyList(), null));
                }
                if(this.noteTypes.contains(nl.oblano.atm.data.genealogy.NoteType.RELATIONSHIP) && family.getNote() != null) {
                    list.addAll(this.createNoteLinesForVersion(n, family.getNote()));
                }
            }
            int childCount = 0;
            final Iterator<Person> childIterator = family.getChildren().iterator();
            // Private children are skipped before counting, so childCount and the ordering flag
            // reflect only the exported children.
            while(childIterator.hasNext()) {
                final Person child = childIterator.next();
                if(this.privatePersons.containsKey(child.getId())) {
                    continue;
                }
                ++childCount;
                list.add(n + " CHIL " + GedcomFormatter.toXref(child));
                if(!this.includeAtmData) {
                    continue;
                }
                // Quality markers go one level below the CHIL line; a child can get both the
                // husband and the wife marker.
                if(hasHusband && child.getParentQuality(family.getHusband()) == Quality.UNCERTAIN) {
                    list.add(n + 1 + " _QUALITY_HUSBAND");
                }
                if(!hasWife || child.getParentQuality(family.getWife()) != Quality.UNCERTAIN) {
                    continue;
                }
                list.add(n + 1 + " _QUALITY_WIFE");
            }
            if(this.includeAtmData && childCount > 1 && family.getChildSorting() == Sorting.MANUAL) {
                list.add(n + " _ORDERED_CHILDREN");
            }
        }
        return list;
    }

    /**
     * Builds the lines for one event type of a person or family. It returns nothing when there is
     * no event, no public witness association and no selected note. Otherwise it substitutes an
     * empty event so the note or associations have a parent line.
     */
    private <T extends nl.oblano.atm.data.genealogy.LifeEvent> List<String> createLifeEventLines(final int n, final nl.oblano.atm.data.genealogy.LifeEventHolder holder, final Class<T> clazz) {
        nl.oblano.atm.data.genealogy.LifeEvent lifeEvent = holder.getLifeEvent(clazz);
        // A person flagged deceased but without a recorded death still gets an empty Death, so a
        // DEAT line is written.
        if(lifeEvent == null && clazz == nl.oblano.atm.data.genealogy.Death.class && holder instanceof Person person && person.isDeceased()) {
            lifeEvent = new nl.oblano.atm.data.genealogy.Death();
        }
        final List<Association> passiveAssociations = holder.getPassiveAssociations(clazz);
        // The loop runs over an array copy, so associations with private persons can be removed
        // from the list without disturbing the iteration.
        for(final Association association : (Association[])passiveAssociations.toArray(new Association[0])) {
            if(this.privatePersons.containsKey(association.getPersonId())) {
                passiveAssociations.remove(association);
            }
        }
        nl.oblano.atm.data.genealogy.Note note = null;
        // Only birth and death events carry notes here, and only when that note type was selected.
        if(clazz == nl.oblano.atm.data.genealogy.Birth.class && this.noteTypes.contains(nl.oblano.atm.data.genealogy.NoteType.BIRTH)) {
            note = holder.getNote(nl.oblano.atm.data.genealogy.NoteType.BIRTH);
        } else if(clazz == nl.oblano.atm.data.genealogy.Death.class && this.noteTypes.contains(nl.oblano.atm.data.genealogy.NoteType.DEATH)) {
            note = holder.getNote(nl.oblano.atm.data.genealogy.NoteType.DEATH);
        }
        if(lifeEvent == null && passiveAssociations.isEmpty() && note == null) {
            return Collections.emptyList();
        }
        if(lifeEvent == null) {
            // The built text only feeds the debug message naming what the substitute event
            // carries.
            String str = "";
            if(note != null) {
                str = "NOTE";
            }
            if(!passiveAssociations.isEmpty()) {
                if(!str.isEmpty()) {
                    str = str + " and ";
                }
                str = str + "ASSO";
            }
            logger.debug("Creating a dummy event for " + holder.getDescription() + " and " + clazz.getSimpleName() + " to store " + str);
            if(clazz == nl.oblano.atm.data.genealogy.Birth.class) {
                lifeEvent = new nl.oblano.atm.data.genealogy.Birth();
            } else if(clazz == nl.oblano.atm.data.genealogy.Christening.class) {
                lifeEvent = new nl.oblano.atm.data.genealogy.Christening();
            } else if(clazz == nl.oblano.atm.data.genealogy.Death.class) {
                lifeEvent = new nl.oblano.atm.data.genealogy.Death();
            } else if(clazz == Burial.class) {
                lifeEvent = new Burial();
            } else if(clazz == Relationship.class) {
                lifeEvent = new Relationship();
            } else if(clazz == nl.oblano.atm.data.genealogy.MarriageBanns.class) {
                lifeEvent = new nl.oblano.atm.data.genealogy.MarriageBanns();
            } else if(clazz == nl.oblano.atm.data.genealogy.Divorce.class) {
                lifeEvent = new nl.oblano.atm.data.genealogy.Divorce();
            }
        }
        return this.createEventLines(n, holder, lifeEvent, passiveAssociations, note);
    }

    /**
     * Writes the event tag at level n and all details one level deeper, in this order: type or
     * cause, date, place, source citation, associations and note.
     */
    private List<String> createEventLines(final int n, final nl.oblano.atm.data.genealogy.LifeEventHolder holder, final nl.oblano.atm.data.genealogy.LifeEvent event, final List<Association> list, final nl.oblano.atm.data.genealogy.Note note) {
        final List<String> lines = new ArrayList<>();
        int level = n;
        if(event instanceof nl.oblano.atm.data.genealogy.Birth) {
            lines.add(level + " BIRT");
        } else if(event instanceof nl.oblano.atm.data.genealogy.Christening) {
            lines.add(level + " CHR");
        } else if(event instanceof nl.oblano.atm.data.genealogy.Death) {
            // A death that has occurred but has no further data gets the death indicator as the
            // tag value, so the bare tag still states that the death happened.
            if(event.hasOccurred()) {
                lines.add(level + " DEAT " + GedcomFormatter.getDeathIndicator());
            } else {
                lines.add(level + " DEAT");
            }
        } else if(event instanceof Burial) {
            final Burial burial = (Burial)event;
            if(burial.getType() == Burial.Type.BURIAL) {
                lines.add(level + " BURI");
            } else {
                lines.add(level + " CREM");
            }
        } else if(event instanceof nl.oblano.atm.data.genealogy.MarriageBanns) {
            lines.add(level + " MARB");
        } else if(event instanceof Relationship) {
            lines.add(level + " MARR");
        } else if(event instanceof nl.oblano.atm.data.genealogy.Divorce) {
            lines.add(level + " DIV");
        }
        ++level;
        if(event instanceof nl.oblano.atm.data.genealogy.Birth) {
            final nl.oblano.atm.data.genealogy.Birth birth = (nl.oblano.atm.data.genealogy.Birth)event;
            if(birth.hasType()) {
                lines.add(level + " TYPE " + GedcomFormatter.getBirthType());
            }
        } else if(event instanceof nl.oblano.atm.data.genealogy.Death) {
            final nl.oblano.atm.data.genealogy.Death death = (nl.oblano.atm.data.genealogy.Death)event;
            if(death.getCause() != null) {
                lines.add(level + " CAUS " + death.getCause());
            }
        } else if(event instanceof Relationship) {
            final Relationship relationship = (Relationship)event;
            final String type = GedcomFormatter.formatRelationshipType(relationship.getType());
            if(type != null) {
                lines.add(level + " TYPE " + type);
            }
        }
        if(event.hasDate()) {
            // The date format follows the version: GEDCOM 5 for 5.5.1 and GEDCOM 7 otherwise.
            lines.add(level + " DATE " + GedcomFormatter.formatDate(event.getDate(), getDateFormatType(this.settings.getVersion())));
        }
        if(event.hasPlace()) {
            lines.add(level + " PLAC " + event.getPlace());
        }
        // A source is cited only if material export is on or the source has no material. Citing it
        // also registers it for its own source record.
        if(event.hasSource() && (this.includeSourceMaterial || !event.getSource().hasMaterial())) {
            lines.add(this.createSourceCitationLine(level, new SourceCitation(holder, event)));
        }
        if(!list.isEmpty()) {
            lines.addAll(this.createAssociationLines(level, list));
        }
        if(note != null) {
            lines.addAll(this.createNoteLinesForVersion(level, note));
        }
        return lines;
    }

    /**
     * Maps one fact to its GEDCOM tag and data, then adds the period and source citation one level
     * deeper.
     */
    private List<String> createFactLines(final int n, final nl.oblano.atm.data.genealogy.LifeEventHolder holder, final Fact fact) {
        // A miscellaneous fact with no note, whose source carries material, is dropped entirely
        // when material is excluded, even though its category would still be written.
        if(fact.getType() == Fact.Type.MISCELLANEOUS && fact.getNote() == null && fact.hasSource() && fact.getSource().hasMaterial() && !this.includeSourceMaterial) {
            return Collections.emptyList();
        }
        final List<String> list = new ArrayList<>();
        int level = n;
        String data = fact.getData();
        // A null value becomes empty, so for example a religion fact without data yields "1 RELI "
        // with only the tag.
        if(data == null) {
            data = "";
        }
        switch(fact.getType()) {
            case RELIGION -> list.add(level + " RELI " + data);
            case EDUCATION -> list.add(level + " EDUC " + data);
            case OCCUPATION -> list.add(level + " OCCU " + data);
            case TITLE -> list.add(level + " TITL " + data);
            case PROPERTY -> list.add(level + " PROP " + data);
            // Function and honour have no dedicated tag, so they become a generic FACT with a TYPE
            // line saying which.
            case FUNCTION, HONOUR -> {
                list.add(level + " FACT " + data);
                list.add(level + 1 + " TYPE " + GedcomFormatter.formatFactType(fact.getType()));
            }
            case ADDRESS -> {
                list.add(level + " RESI");
                list.addAll(createAddressLines(level + 1, fact.getAddress()));
            }
            case MISCELLANEOUS -> {
                String category = fact.getCategory();
                // Without ATM specific data the enclosing markers of a note category are stripped
                if(!this.includeAtmData && Fact.isNoteCategory(category)) {
                    // Removes the first and last character of the category; for example, a
                    // six-character category keeps its middle four.
                    category = category.substring(1, category.length() - 1);
                }
                list.add(level + " FACT");
                list.add(level + 1 + " TYPE " + category);
                // For miscellaneous facts the note lands before the DATE and SOUR lines written
                // below.
                if(fact.getNote() != null) {
                    list.addAll(this.createNoteLinesForVersion(level + 1, fact.getNote()));
                }
            }
        }
        ++level;
        if(fact.hasPeriod()) {
            list.add(level + " DATE " + GedcomFormatter.formatDate(fact.getPeriod(), getDateFormatType(this.settings.getVersion())));
        }
        if(fact.hasSource() && (this.includeSourceMaterial || !fact.getSource().hasMaterial())) {
            list.add(this.createSourceCitationLine(level, new SourceCitation(holder, fact)));
        }
        return list;
    }

    /**
     * Each association becomes an association tag pointing at the person, with a witness role one
     * level deeper. An uncertain association adds _QUALITY at that same deeper level.
     */
    private List<String> createAssociationLines(final int n, final List<Association> list) {
        final List<String> lines = new ArrayList<>();
        for(final Association association : list) {
            int level = n;
            lines.add(level + " " + getAssociationTag(this.settings.getVersion()) + " " + GedcomFormatter.toXref(association.getPerson()));
            // The pre-increment leaves level at n + 1 for both this role line and the quality line
            // below.
            lines.add(++level + " " + getRoleTag(this.settings.getVersion()) + " WITN");
            if(association.getQuality() != Quality.UNCERTAIN) {
                continue;
            }
            lines.add(level + " _QUALITY");
        }
        return lines;
    }

    /**
     * Writes one record per cited source, in source-id order because the citations come from a
     * TreeMap. With material, the record holds a link text, the document's place lines or a
     * single-file object; without material, it holds the source's own text.
     */
    protected List<String> createSourceLines(final List<SourceCitation> list) {
        if(logger.isDebugEnabled()) {
            logger.debug("Sources " + list.size());
        }
        String objectFilePath = null;
        if(this.settings.getSourceMaterialFormat() != SourceMaterialFormat.RELATIVE) {
            objectFilePath = this.settings.getMaterialPath();
        }
        // When HYPERLINK is chosen, objectFilePath holds the material path, because HYPERLINK is
        // not RELATIVE; that path is prefixed to the link text.
        final boolean hyperlink = this.settings.getSourceMaterialFormat() == SourceMaterialFormat.HYPERLINK;
        final List<String> lines = new ArrayList<>();
        for(final SourceCitation sourceCitation : list) {
            final Source source = sourceCitation.getCitation().getSource();
            int n = 0;
            lines.add(n + " " + GedcomFormatter.toXref(source) + " " + GedcomRecordType.format(GedcomRecordType.SOURCE));
            ++n;
            if(source.hasMaterial()) {
                final SourceMaterial sourceMaterial = source.getSourceMaterial();
                if(hyperlink) {
                    String text;
                    if(sourceMaterial.getDocument() != null) {
                        // The link for document material is derived from the owner and the
                        // citation stored for this source.
                        text = SourceMaterialLinks.getPath(sourceCitation.getOwner(), sourceCitation.getCitation());
                    } else {
                        text = sourceMaterial.getFile().getPath();
                    }
                    lines.add(n + " TEXT " + objectFilePath + text);
                } else if(sourceMaterial.getDocument() != null) {
                    lines.addAll(this.createPlaceLines(n, sourceMaterial.getDocument(), objectFilePath));
                } else {
                    // This registers a new media object, which is why media lines can only be
                    // built after all source lines.
                    lines.add(this.createObjectLineForFiles(n, Collections.singletonList(sourceMaterial.getFile()), objectFilePath));
                }
            } else {
                lines.add(n + " TEXT " + source.getData());
            }
        }
        return lines;
    }

    /**
     * The full name is always written. Given name, prefix and surname parts are added only when
     * name parts are enabled. NICK and _PATR are written regardless, one level below NAME.
     */
    private List<String> createNameLines(final int n, final nl.oblano.atm.data.genealogy.PersonName name) {
        final List<String> list = new ArrayList<>();
        int level = n;
        list.add(level + " NAME " + GedcomFormatter.formatName(name, this.patronymicFormat));
        ++level;
        if(this.includeNameParts) {
            // With a non-empty patronymic kept inside the name, the given-name part comes from the
            // formatter according to the patronymic format rather than from the raw given names.
            if(!name.getPatronymic().isEmpty() && this.patronymicFormat != PatronymicFormat.SEPARATE) {
                list.add(level + " GIVN " + GedcomFormatter.formatGivenNames(name, this.patronymicFormat));
            } else if(!name.getGivenNames().isEmpty()) {
                list.add(level + " GIVN " + name.getGivenNames());
            }
            if(!name.getPrefix().isEmpty()) {
                list.add(level + " SPFX " + name.getPrefix());
            }
            if(!name.getLastName().isEmpty()) {
                list.add(level + " SURN " + name.getSurname());
            }
        }
        if(!name.getNickname().isEmpty()) {
            list.add(level + " NICK " + name.getNickname());
        }
        // A separate patronymic is carried only in the custom _PATR tag.
        if(!name.getPatronymic().isEmpty() && this.patronymicFormat == PatronymicFormat.SEPARATE) {
            list.add(level + " _PATR " + name.getPatronymic());
        }
        return list;
    }

    /**
     * Counts the partners that are not private. Two public partners export the family and zero
     * keeps it private. With one public partner, the family is exported only if at least one child
     * is public. For example, a public husband, a private wife and one public child gives an
     * exported family; with only private children it is held back.
     */
    private boolean shouldExportFamily(final Family family) {
        if(this.privatePersons.isEmpty()) {
            return true;
        }
        int n = 0;
        for(final Person person : family.getPartners()) {
            if(!this.privatePersons.containsKey(person.getId())) {
                ++n;
            }
        }
        if(n == 2) {
            return true;
        }
        if(n == 0) {
            return false;
        }
        for(final Person child : family.getChildren()) {
            if(!this.privatePersons.containsKey(child.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true at once when nothing is private, regardless of how many partners the family
     * has; otherwise exactly two partners must be public.
     */
    private boolean hasTwoPublicPartners(final Family family) {
        if(this.privatePersons.isEmpty()) {
            return true;
        }
        int n = 0;
        for(final Person person : family.getPartners()) {
            if(!this.privatePersons.containsKey(person.getId())) {
                ++n;
            }
        }
        return n == 2;
    }

    /**
     * Writes DATE at the given level with TIME one level deeper; used beneath both the creation
     * and change tags.
     */
    private static List<String> createDateTimeLines(final int n, final nl.oblano.atm.data.genealogy.DateTime dateTime) {
        final List<String> list = new ArrayList<>();
        int level = n;
        list.add(level + " DATE " + GedcomFormatter.formatDate(dateTime.getDate()));
        ++level;
        list.add(level + " TIME " + dateTime.getTime());
        return list;
    }

    /**
     * ADDR is always written, bare when there is no street, so the city and country lines one
     * level deeper always have a parent.
     */
    private static List<String> createAddressLines(final int n, final Address address) {
        final List<String> list = new ArrayList<>();
        int level = n;
        if(address.getStreet() != null) {
            list.add(level + " ADDR " + address.getStreet());
        } else {
            list.add(level + " ADDR");
        }
        ++level;
        if(address.getCity() != null) {
            list.add(level + " CITY " + address.getCity());
        }
        if(address.getCountry() != null) {
            list.add(level + " CTRY " + address.getCountry());
        }
        return list;
    }

    /**
     * Title and address are optional, but an OBJE line for the document's files is always added
     * and registers a new media object.
     */
    protected List<String> createPlaceLines(final int n, final nl.oblano.atm.data.genealogy.SourceDocument place, final String filePath) {
        final List<String> list = new ArrayList<>();
        if(place.getTitle() != null) {
            list.add(n + " TITL " + place.getTitle());
        }
        if(place.getAddress() != null) {
            list.addAll(createAddressLines(n, place.getAddress()));
        }
        list.add(this.createObjectLineForFiles(n, place.getFiles(), filePath));
        return list;
    }

    /**
     * Registering under the source id makes a later citation of the same source replace the stored
     * owner and citation; the returned SOUR line is written either way.
     */
    private String createSourceCitationLine(final int n, final SourceCitation sourceCitation) {
        final Source source = sourceCitation.getCitation().getSource();
        this.sourceCitations.put(source.getId(), sourceCitation);
        return n + " SOUR " + GedcomFormatter.toXref(source);
    }

    /**
     * The counter is bumped first, so the record key and the object's own number are the same
     * value.
     */
    private String createObjectLine(final int n, final Portrait portrait, final String originalFilePath) {
        ++this.mediaObjectCount;
        final GedcomMediaObject object = new GedcomMediaObject(this.mediaObjectCount, portrait, originalFilePath);
        this.mediaObjects.put(this.mediaObjectCount, object);
        return n + " OBJE " + GedcomFormatter.toXref(object);
    }

    private String createObjectLineForFiles(final int n, final List<nl.oblano.atm.data.genealogy.MediaFile> files, final String originalFilePath) {
        ++this.mediaObjectCount;
        final GedcomMediaObject object = new GedcomMediaObject(this.mediaObjectCount, files, originalFilePath);
        this.mediaObjects.put(this.mediaObjectCount, object);
        return n + " OBJE " + GedcomFormatter.toXref(object);
    }

    /**
     * For 5.5.1 this returns the underscore-prefixed custom tag; every other version gets the
     * standard tag.
     */
    private static String getCreatedTag(final GedcomVersion version) {
        if(version == GedcomVersion.VERSION_5_5_1) {
            return "_CREATED";
        }
        return "CREA";
    }

    private static String getAssociationTag(final GedcomVersion version) {
        if(version == GedcomVersion.VERSION_5_5_1) {
            return "_ASSO";
        }
        return "ASSO";
    }

    private static String getRoleTag(final GedcomVersion version) {
        if(version == GedcomVersion.VERSION_5_5_1) {
            return "_ROLE";
        }
        return "ROLE";
    }

    private static nl.oblano.atm.data.general.DateFormatType getDateFormatType(final GedcomVersion version) {
        if(version == GedcomVersion.VERSION_5_5_1) {
            return nl.oblano.atm.data.general.DateFormatType.GEDCOM_5;
        }
        return nl.oblano.atm.data.general.DateFormatType.GEDCOM_7;
    }

    // No byte order mark for ASCII, nor for UTF-8 in GEDCOM 5.5.1
    private static String getByteOrderMark(final Charset charset, final GedcomVersion version) {
        // Every other charset and version combination, including UTF-8 in versions after 5.5.1,
        // gets U+FEFF in front of the header line.
        if(charset.equals(GedcomCharacterSet.ASCII.getCharset())) {
            return "";
        }
        if(charset.equals(GedcomCharacterSet.UTF_8.getCharset()) && version == GedcomVersion.VERSION_5_5_1) {
            return "";
        }
        return "\uFEFF";
    }

    /**
     * The first text line follows NOTE at level n, each later text line follows CONT one level
     * deeper, and tabs become spaces. A line of 248 characters or more is split, and its
     * continuation parts use CONC. For example, a 600-character line without whitespace gives NOTE
     * with 248 characters, then CONC with 248, then CONC with 104. An empty text line still gets
     * the separating space, as in "2 CONT ".
     */
    private static List<String> createNoteLines(final int n, final nl.oblano.atm.data.genealogy.Note note) {
        final List<String> list = new ArrayList<>();
        int level = n;
        String prefix = level + " NOTE";
        ++level;
        for(final String line : note.getLines()) {
            final String text = line.replace("\t", " ");
            if(text.length() < 248) {
                list.add(prefix + " " + text);
            } else {
                final Iterator<String> partIterator = splitLongText(text).iterator();
                while(partIterator.hasNext()) {
                    list.add(prefix + " " + partIterator.next());
                    prefix = level + " CONC";
                }
            }
            // Reset after every text line, so the next text line starts a new line even if the
            // previous one ended in CONC parts.
            prefix = level + " CONT";
        }
        return list;
    }

    /**
     * No length splitting is done here. An empty text line yields a bare CONT without a trailing
     * space, and a note with no lines yields no output at all.
     */
    private static List<String> createNoteLinesV7(final int n, final nl.oblano.atm.data.genealogy.Note note) {
        final List<String> list = new ArrayList<>();
        boolean first = true;
        for(final String line : note.getLines()) {
            String text;
            if(!line.isEmpty()) {
                text = " " + line.replace("\t", " ");
            } else {
                text = "";
            }
            if(first) {
                list.add(n + " NOTE" + text);
                first = false;
            } else {
                list.add(n + 1 + " CONT" + text);
            }
        }
        return list;
    }

    // Splits into parts of at most 248 characters, never splitting next to whitespace
    private static List<String> splitLongText(final String text) {
        final List<String> list = new ArrayList<>();
        String rest = text;
        // Only text longer than 248 characters is cut, so the final part always holds 248
        // characters or fewer.
        while(rest.length() > 248) {
            int n = 248;
            // The cut point moves left while the character at it, or the one before it, is
            // whitespace. A part therefore never ends in whitespace and the rest never starts with
            // it. For example, a space at index 248 moves the cut to 247 when indices 246 and 247
            // are not whitespace.
            while(n > 0 && (Character.isWhitespace(rest.charAt(n)) || Character.isWhitespace(rest.charAt(n - 1)))) {
                --n;
            }
            // When the whole prefix is whitespace, the search reaches zero and the text is cut at
            // 248 anyway.
            if(n == 0) {
                n = 248;
            }
            final String part = rest.substring(0, n);
            rest = rest.substring(n);
            list.add(part);
        }
        list.add(rest);
        return list;
    }

    /**
     * Pairs the person or family that cites a source with the cited event or fact; the pair is
     * what createSourceLines needs to build material links.
     */
    private static class SourceCitation
    {
        private final nl.oblano.atm.data.genealogy.LifeEventHolder owner;
        private final nl.oblano.atm.data.genealogy.SourcedItem citation;

        public SourceCitation(final nl.oblano.atm.data.genealogy.LifeEventHolder owner, final nl.oblano.atm.data.genealogy.SourcedItem citation) {
            this.owner = owner;
            this.citation = citation;
        }

        public nl.oblano.atm.data.genealogy.LifeEventHolder getOwner() {
            return this.owner;
        }

        public nl.oblano.atm.data.genealogy.SourcedItem getCitation() {
            return this.citation;
        }
    }
}
