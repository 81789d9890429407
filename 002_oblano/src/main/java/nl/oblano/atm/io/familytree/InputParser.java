package nl.oblano.atm.io.familytree;

import java.io.File;
import java.nio.charset.MalformedInputException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.data.genealogy.Administration;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.atm.data.genealogy.DatedItem;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.GedcomVersion;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Period;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Place;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Project;
import nl.oblano.atm.data.genealogy.PublicationType;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.QualityLink;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.genealogy.SourceRecord;
import nl.oblano.atm.data.genealogy.TimeOfDay;
import nl.oblano.atm.data.general.DateStyle;
import nl.oblano.atm.filter.DateParser;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.io.PersonLinker;
import nl.oblano.atm.io.VersionChecker;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppException;
import nl.oblano.util.VersionUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class parses a GEDCOM file.
 */

public final class InputParser {

    /** Logging. */
    private static final Logger logger = LoggerFactory.getLogger(InputParser.class);


    /** Is the GEDCOM file of an old version? */
    private boolean oldStyleData = true;

    /** Collection of all loaded or created sources. */
    private TreeMap<Integer, Source> sources;

    /** Collection of all loaded or created notes. */
    private TreeMap<Integer, Note> notes;


    // CONSTRUCTORS

    /**
     * Constructor.
     */

    public InputParser() {
        super();
    }


    // METHODS

    /**
     * Loads the GEDCOM file.
     * @param file the file to load
     * @return the loaded project
     * @throws AppException if the file cannot be opened or read
     */

    public Project load(final File file) throws AppException {

        if(logger.isDebugEnabled()) logger.debug("InputParser load " + file);
        List<String> lines = readLines(file);
        if(logger.isDebugEnabled()) logger.debug("Lines read: " + lines.size());

        GedcomVersion version = null;
        DatabaseInfo databaseInfo = null;
        List<NavigationItem> navigationItems = null;
        Administration administration = null;
        boolean endFound = false;

        Map<RecordType, RecordGroup> recordGroups = new HashMap<>();
        // Record groups are only stored in this loop and parsed after it, so oldStyleData from the
        // header is known before any person, family, note or source is built, whatever order the
        // groups come in.
        for(RecordGroup group: GedcomGrouper.groupByType(lines).values()) {

            if(logger.isDebugEnabled()) logger.debug("Handling " + group.getType());

            switch(group.getType()) {

                case HEADER -> {
                    // Each block type uses only its first member; any further HEADER records are
                    // ignored. The same holds for SETTINGS, NAVIGATION and ADMIN below.
                    version = parseHeader(group.getMembers().get(0));
                    VersionChecker.checkVersion(version.getVersion());

                    // Data written before version 11.0 refers to separately stored notes and sources
                    oldStyleData = VersionUtils.compareVersions(version.getVersion(), "11.0") < 0;

                    if(logger.isDebugEnabled()) {
                        logger.debug("Header version: " + version.getVersion() +
                                " -> old style data: " + oldStyleData);
                    }
                }

                case SETTINGS -> databaseInfo = parseSettings(group.getMembers().get(0));

                case NAVIGATION -> navigationItems = parseNavigation(group.getMembers().get(0));

                case ADMIN -> administration = parseAdministration(group.getMembers().get(0));

                case END -> endFound = true;

                default -> recordGroups.put(group.getType(), group);

            }
        }

        // Only files at version 11.0 or later must carry an END record. Because oldStyleData
        // starts as true, a file without a HEADER is treated as old style and is also accepted
        // without END.
        if(!endFound && !oldStyleData)
            throw new AppException(new MessageKey("Msg|FileIncomplete", file));

        // The "<RELATIVE>" folder marker sets read-only in parseSettings. The directory is then
        // taken from the folder that holds the loaded file instead of from the FOLDER value. A file
        // without a SETTINGS block is read as one with that marker.
        if(databaseInfo == null) {
            databaseInfo = new DatabaseInfo();
            databaseInfo.setReadOnly(true);
        }
        if(databaseInfo.isReadOnly()) databaseInfo.setDirectory(file.getParentFile());

        // version is null only when the file has no HEADER. In that case the administration is
        // left exactly as parsed, possibly null.
        if(version != null) {
            if(administration == null) administration = new Administration();
            administration.setCreatedBy(version.getVersion());
            logger.info(Messages.getText("Info|DatabaseVersion", version.getVersion()));
        }

        Project project = new Project(buildGenealogyData(recordGroups), databaseInfo);
        project.setNavigationItems(navigationItems);
        project.setAdministration(administration);

        // Remove redundant families
        for(Person person: project.getGenealogyData().getPersons()) {
            for(Family family: person.getPartnerFamilies()) {
                if(family.isRedundant()) {
                    person.removePartnerFamily(family);
                    logger.debug("Redundant family removed from " + person.getDescription());
                }
            }
        }

        return project;

    }

    /**
     * Parses a HEADER data block.
     * @param node the root of the tree
     * @return the parsed version data
     */

    private static GedcomVersion parseHeader(final LineTreeNode node) {
        GedcomVersion version = new GedcomVersion();
        for(LineTreeNode n: node.getChildren()) {
            GedcomLine line = n.getLine();
            if(line.getTag().equals("VERSION")) version.setVersion(line.getValue());
        }
        return version;
    }

    /**
     * Parses a SETTINGS data block.
     * @param node the root of the tree
     * @return the parsed database information
     */

    private static DatabaseInfo parseSettings(final LineTreeNode node) {
        DatabaseInfo databaseInfo = new DatabaseInfo();
        for(LineTreeNode n: node.getChildren()) {
            GedcomLine line = n.getLine();
            if(line.getTag().equals("TITLE")) {
                databaseInfo.setTitle(line.getValue());
            }
            else if(line.getTag().equals("FOLDER")) {
                // This literal value is a marker, not a path. Any other value is used directly as
                // the directory.
                if(line.getValue().equals("<RELATIVE>"))
                    databaseInfo.setReadOnly(true);
                else
                    databaseInfo.setDirectory(new File(line.getValue()));
            }
        }
        return databaseInfo;
    }

    /**
     * Parses the navigation descriptions.
     * @param node the root of the navigation tree
     * @return the navigation items
     */

    private static List<NavigationItem> parseNavigation(LineTreeNode node) {
        List<NavigationItem> items = new ArrayList<>();
        for(LineTreeNode n: node.getChildren()) {
            items.add(parseNavigationItem(n));
        }
        return items;
    }

    /**
     * Parses a navigation item from the GEDCOM data.
     * @param node the information about the navigation item
     * @return the navigation item
     */

    private static NavigationItem parseNavigationItem(final LineTreeNode node) {
        String title = node.getLine().getValue();
        // MENU entries may nest MENU and ITEM entries to any depth, and other child tags are
        // ignored. An ITEM without a recognised page child, or a node that is neither MENU nor
        // ITEM, returns null. parseNavigation adds that null to its list as it is.
        if(node.getLine().getTag().equals(NavigationTypeNames.menuType)) {
            boolean showContentOnPage = false;
            List<NavigationItem> children = new ArrayList<>();
            for(LineTreeNode n: node.getChildren()) {
                GedcomLine line = n.getLine();
                if(line.getTag().equals("SHOW_CONTENT_ON_PAGE")) {
                    showContentOnPage = true;
                }
                else if(line.getTag().equals(NavigationTypeNames.menuType) || line.getTag().equals("ITEM")) {
                    children.add(parseNavigationItem(n));
                }
            }
            return new NavigationItem(title, showContentOnPage, children);
        }
        else if(node.getLine().getTag().equals("ITEM")) {
            for(LineTreeNode n: node.getChildren()) {
                GedcomLine line = n.getLine();
                if(line.getTag().equals(NavigationTypeNames.standardPageType) ||
                        line.getTag().equals(NavigationTypeNames.userPageType)) {
                    // The tag text itself is used as the enum name, so it must spell a
                    // NavigationItem.Type constant exactly, or valueOf throws
                    // IllegalArgumentException.
                    NavigationItem.Type type = Enum.valueOf(NavigationItem.Type.class, line.getTag());
                    return new NavigationItem(type, title, line.getValue());
                }
                else if(line.getTag().equals(NavigationTypeNames.ancestorTreeType) ||
                        line.getTag().equals(NavigationTypeNames.descendantTreeType) ||
                        line.getTag().equals(NavigationTypeNames.genealogyType)) {
                    NavigationItem.Type type = Enum.valueOf(NavigationItem.Type.class, line.getTag());
                    // Tree and genealogy items carry the xref number of a person instead of the
                    // line value.
                    return new NavigationItem(type, title, line.getXrefNumber());
                }
            }
        }
        return null;
    }

    /**
     * Parses an ADMIN data block.
     * @param node the root of the tree
     * @return the parsed administration data
     */

    private static Administration parseAdministration(final LineTreeNode node) {
        Administration administration = new Administration();
        for(LineTreeNode n: node.getChildren()) {
            GedcomLine line = n.getLine();
            if(line.getTag().equals("SELECTED")) administration.setModifiedBy(line.getValue());
        }
        return administration;
    }

    /**
     * Converts groups of gedcom data into objects. The sequence in which the type of grouped data is handled
     * is not random. The sources and the notes are loaded first, since persons and families refer to them.
     * Then the persons are loaded, followed by the families that link them. All data has to be present before
     * the associations are linked.
     * @param groups the gedcom groups
     * @return the family tree data
     */

    private FamilyTree buildGenealogyData(final Map<RecordType, RecordGroup> groups) {
        FamilyTree familyTree = new FamilyTree();
        Map<Integer, Family> families;

        // These fields must be filled before persons and families are parsed. In old-style data,
        // parsePerson, parseFamily, parseLifeEvent and parseFact resolve NOTE and SOURCE xrefs
        // through these maps, and an unknown id yields null.
        sources = groups.containsKey(RecordType.SOURCE) ?
                parseSources(groups.get(RecordType.SOURCE)) : new TreeMap<>();
        notes = groups.containsKey(RecordType.NOTE) ?
                parseNotes(groups.get(RecordType.NOTE)) : new TreeMap<>();

        // Persons must be loaded before families, because parseFamily resolves HUSBAND, WIFE and
        // CHILD xrefs through familyTree.getPerson.
        if(groups.containsKey(RecordType.PERSON))
            familyTree.loadPersonMap(parsePersons(groups.get(RecordType.PERSON)));
        if(groups.containsKey(RecordType.FAMILY))
            families = parseFamilies(groups.get(RecordType.FAMILY), familyTree);
        else
            families = Collections.emptyMap();

        // Associations are linked only after both the person map and the family map are complete.
        PersonLinker.linkAssociations(familyTree, families);

        logger.info(Messages.getText("Info|NumberOfPersons", familyTree.getNumberOfPersons()));
        if(logger.isDebugEnabled()) {
            logger.debug("Family map loaded: " + families.size());
            logger.debug("Source map loaded: " + sources.size());
            logger.debug("Note map loaded: " + notes.size());
        }

        return familyTree;
    }

    /**
     * Parses the Persons data.
     * @param group the grouped persons data
     * @return the list of Persons
     */

    private Map<Integer, Person> parsePersons(final RecordGroup group) {
        Map<Integer, Person> persons = new TreeMap<>();
        for(LineTreeNode r: group.getMembers()) {
            Person p = parsePerson(r);
            // The map is keyed and ordered by id. A second record with the same id replaces the
            // first.
            persons.put(p.getId(), p);
        }
        return persons;
    }

    /**
     * Parses the Families data.
     * @param group the grouped families data
     * @param familyTree the family tree holding the persons
     * @return the list of Families
     */

    private Map<Integer, Family> parseFamilies(final RecordGroup group, final FamilyTree familyTree) {
        Map<Integer, Family> families = new TreeMap<>();
        for(LineTreeNode r: group.getMembers()) {
            Family f = parseFamily(r, familyTree);
            families.put(f.getId(), f);
        }
        return families;
    }

    /**
     * Parses the collection of all sources.
     * @param group the grouped sources
     * @return the sources
     */

    private static TreeMap<Integer, Source> parseSources(final RecordGroup group) {
        TreeMap<Integer, Source> sources = new TreeMap<>();
        for(LineTreeNode r: group.getMembers()) {
            Source s = parseSource(r);
            // Sources that parse to null are skipped, so later lookups of their id in old-style
            // data return null.
            if(s != null) sources.put(s.getId(), s);
        }
        return sources;
    }

    /**
     * Parses the collection of all notes.
     * @param group the grouped notes
     * @return the notes
     */

    private static TreeMap<Integer, Note> parseNotes(final RecordGroup group) {
        TreeMap<Integer, Note> notes = new TreeMap<>();
        for(LineTreeNode r: group.getMembers()) {
            Note n = parseNote(r);
            notes.put(n.getId(), n);
        }
        return notes;
    }

    /**
     * Builds a person from the collection of lines in the subtree.
     * @param node the root of the tree
     * @return the person
     */

    private Person parsePerson(final LineTreeNode node) {

        // The xref number of the record becomes the person id, which is the key used by
        // parsePersons and by familyTree.getPerson.
        Person person = new Person(node.getLine().getXrefNumber());
        for(LineTreeNode r: node.getChildren()) {
            GedcomLine line = r.getLine();
            switch(line.getTag()) {
                case "NAME" -> person.setName(parseName(r));
                case "SEX" -> person.setSex(Enum.valueOf(Sex.class, line.getValue()));
                case "BIRTH", "BAPTISM", "DEATH", "BURIAL", "CREMATION" -> person.loadLifeEvent(parseLifeEvent(r));
                case "DECEASED" -> person.setDeceased(true);
                case "FACT" -> person.loadFact(parseFact(r, Fact.Type.MISCELLANEOUS));
                case "FILE" -> person.addPortrait(parsePortrait(r));
                case "REFERENCE" -> person.setReference(true);
                case "WITNESSED" -> person.loadActiveAssociation(parseAssociation(person, r));
                case "ORDERED_FAMILIES" -> person.loadPartnerFamilyIds(parseIdList(line.getValue()));
                case "PUBLICATION_CONSENT" -> person.setPublicationType(PublicationType.CONSENT);
                case "PUBLICATION_EXCLUDE" -> person.setPublicationType(PublicationType.EXCLUDE);
                case "PROBAND_ANCESTOR_TREE" -> person.setOptionEnabled(Person.Option.PROBAND_ANCESTOR_TREE, true);
                case "PROBAND_DESCENDANT_TREE" -> person.setOptionEnabled(Person.Option.PROBAND_DESCENDANT_TREE, true);
                case "PROBAND_GENEALOGY" -> person.setOptionEnabled(Person.Option.PROBAND_GENEALOGY, true);
                case "STORY" -> person.setOptionEnabled(Person.Option.STORY, true);
                case "RESEARCH" -> person.setOptionEnabled(Person.Option.RESEARCH, true);
                case "NO_DATA_CHECK" -> person.setOptionEnabled(Person.Option.NO_DATA_CHECK, true);
                // Old-style files reference a separately stored note by xref, while newer files
                // hold the note text as child lines. The same split applies to the other note tags
                // below.
                case "NOTE" -> {
                    if(oldStyleData) person.setNote(NoteCategory.PERSON, notes.get(line.getXrefNumber()));
                    else person.setNote(NoteCategory.PERSON, parseMultiLineNote(r));
                }
                case "BIRTH_NOTE" -> {
                    if(oldStyleData) person.setNote(NoteCategory.BIRTH, notes.get(line.getXrefNumber()));
                    else person.setNote(NoteCategory.BIRTH, parseMultiLineNote(r));
                }
                case "DEATH_NOTE" -> {
                    if(oldStyleData) person.setNote(NoteCategory.DEATH, notes.get(line.getXrefNumber()));
                    else person.setNote(NoteCategory.DEATH, parseMultiLineNote(r));
                }
                case "INTERNAL_NOTE" -> {
                    if(oldStyleData) person.setNote(NoteCategory.INTERNAL, notes.get(line.getXrefNumber()));
                    else person.setNote(NoteCategory.INTERNAL, parseMultiLineNote(r));
                }
                case "CREATED" -> person.setCreationDateTime(parseDateTime(line.getValue()));
                case "CHANGED" -> person.setChangeDateTime(parseDateTime(line.getValue()));
                // Any tag not listed above is tried as a Fact.Type constant name. A tag that
                // matches nothing aborts the whole load with an IllegalArgumentException rather
                // than an AppException.
                default -> {
                    boolean found = false;
                    for(Fact.Type type: Fact.Type.class.getEnumConstants()) {
                        if(type.name().equals(line.getTag())) {
                            person.loadFact(parseFact(r, type));
                            found = true;
                            break;
                        }
                    }
                    if(!found) throw new IllegalArgumentException("Unexpected data encountered: " + r);
                }
            }
        }

        return person;

    }

    /**
     * Builds a Family from the collection of lines in the subtree.
     * @param node the root of the tree
     * @param familyTree the family tree holding the persons
     * @return the Family
     */

    private Family parseFamily(final LineTreeNode node, final FamilyTree familyTree) {

        Family family = new Family(node.getLine().getXrefNumber());
        for(LineTreeNode r: node.getChildren()) {
            GedcomLine line = r.getLine();
            switch(line.getTag()) {
                // The person must already be in familyTree. Partner families and children are
                // added in file order.
                case "HUSBAND", "WIFE" -> familyTree.getPerson(line.getXrefNumber()).addPartnerFamily(family);
                case "MARRIAGE", "REGISTERED", "PARTNERSHIP", "RELATION", "RELATIONSHIP", "RELIGIOUS", "NONE",
                        "BANNS", "LICENSE", "DIVORCE" -> family.loadLifeEvent(parseLifeEvent(r));
                case "CHILD" -> family.loadChild(familyTree.getPerson(line.getXrefNumber()));
                case "ORDERED_CHILDREN" -> family.setChildSorting(Sorting.MANUAL);
                // Only a value with exactly two ids creates a QualityLink; any other count is
                // ignored. For example, "I12 I15" gives the ids 12 and 15.
                case "UNCERTAIN" -> {
                    List<Integer> uncertainIds = parseIdList(line.getValue());
                    if(uncertainIds.size() == 2) {
                        Person person1 = family.getMember(uncertainIds.get(0));
                        Person person2 = family.getMember(uncertainIds.get(1));
                        family.loadQualityLink(new QualityLink(person1, person2));
                    }
                }
                case "NOTE" -> {
                    if(oldStyleData) {
                        Note note = notes.get(line.getXrefNumber());
                        // Old-style family notes whose xref is not in the notes map are skipped,
                        // so the family keeps no note.
                        if(note != null) family.setNote(notes.get(line.getXrefNumber()));
                    }
                    else family.setNote(parseMultiLineNote(r));
                }
                default -> throw new IllegalArgumentException("Unexpected data encountered: " + r);
            }
        }

        // Clean up family note if one or two partners are missing
        if(family.getPartners().size() < 2 && family.getNote() != null) family.setNote(null);

        return family;

    }

    /**
     * Parses a source tree and return the parsed {@code Source} object.
     *
     * @param node the starting point of the source tree
     * @return the source object
     */

    private static Source parseSource(final LineTreeNode node) {

        int sourceId = node.getLine().getXrefNumber();

        SourceMaterial sourceMaterial = parseSourceContent(node);
        // Material takes precedence over TEXT and URL children. Among those, the first one found
        // wins. A record with none of these returns null and is left out of the source map.
        if(sourceMaterial != null) return new Source(sourceId, sourceMaterial);

        for(LineTreeNode n: node.getChildren()) {

            GedcomLine line = n.getLine();

            if(line.getTag().equals("TEXT")) {
                return new Source(sourceId, Source.DataType.TEXT, line.getValue());
            }

            else if(line.getTag().equals("URL")) {
                return new Source(sourceId, Source.DataType.URL, line.getValue());
            }

        }

        return null;

    }

    /**
     * Parses a source tree and return the parsed {@code Source} object. The subtree starts with a
     * SOURCE line, but the source can be text or a record of text files and/or an image.
     *
     * @param node the starting point of the source tree
     * @return the source object
     */

    private static Source parseSourceFromText(final LineTreeNode node) {

        // A value of MATERIAL selects file-based content. Any other value means the first TEXT or
        // URL child is used. When neither yields a source, the error is logged and null is
        // returned, so the event or fact gets no source.
        if(node.getLine().getValue().equals(Source.DataType.MATERIAL.name())) {

            SourceMaterial sourceMaterial = parseSourceContent(node);
            if(sourceMaterial != null) return new Source(sourceMaterial);
            else logger.error(Messages.getText("Msg|FailedToParseSource", node));

        }

        else {

            for(LineTreeNode n: node.getChildren()) {
                GedcomLine line = n.getLine();

                if(line.getTag().equals("TEXT")) {
                    return new Source(Source.DataType.TEXT, line.getValue());
                }

                else if(line.getTag().equals("URL")) {
                    return new Source(Source.DataType.URL, line.getValue());
                }

            }

            logger.error(Messages.getText("Msg|FailedToParseSource", node));

        }

        return null;

    }

    /**
     * Builds a note from the collection of lines in the subtree.
     * @param node the root of the tree
     * @return the note
     */

    private static Note parseNote(final LineTreeNode node) {
        List<String> lines = new ArrayList<>();
        for(LineTreeNode r: node.getChildren()) {
            String l = r.getLine().getValue();
            // Only the first line is stripped of leading whitespace. Null values become empty
            // lines so the line count matches the file.
            if(lines.isEmpty() && l != null) l = l.stripLeading();
            if(l != null) lines.add(l);
            else lines.add("");
        }
        return new Note(node.getLine().getXrefNumber(), lines);
    }

    /**
     * Builds a note from the collection of lines in the subtree.
     * @param node the root of the tree
     * @return the note
     */

    private static Note parseMultiLineNote(final LineTreeNode node) {

        List<String> lines = new ArrayList<>();
        for(LineTreeNode r: node.getChildren()) {
            String l = r.getLine().getValue();
            if(l != null) lines.add(l);
            else lines.add("");
        }

        // Leading blank lines are dropped, but trailing ones are kept. A note that consists only
        // of blank lines yields null instead of an empty Note.
        while(!lines.isEmpty() && lines.get(0).trim().isEmpty())
            lines.remove(0);

        if(lines.isEmpty())
            return null;

        // Remove leading space
        if(lines.get(0).startsWith(" "))
            lines.set(0, lines.get(0).trim());

        return new Note(lines);

    }

    /**
     * Builds a PersonName from the collection of lines in the subtree.
     * @param node the root of the tree
     * @return the PersonName
     */

    private static PersonName parseName(final LineTreeNode node) {
        PersonName pn = new PersonName();
        for(LineTreeNode r: node.getChildren()) {
            GedcomLine line = r.getLine();
            // Quotes are normalised in every name part. Child tags not listed below are ignored.
            String s = GenealogyUtil.normalizeQuotes(line.getValue());
            switch(line.getTag()) {
                case "GIVEN" -> pn.setForenames(s);
                case "PREFIX" -> pn.setSurnamePrefix(s);
                case "SURNAME" -> pn.setSurname(s);
                case "NICKNAME" -> pn.setCallName(s);
                case "PATRONYMIC" -> pn.setPatronymic(s);
            }
        }
        return pn;
    }

    /**
     * Builds a LifeEvent from the collection of lines in the subtree.
     * @param node the root of the tree
     * @return the life event
     */

    @SuppressWarnings("AlibabaSwitchStatement")
    private LifeEvent parseLifeEvent(final LineTreeNode node) {

        LifeEvent e;
        // The tag decides the event class. An unknown tag logs the line number and returns null,
        // and the caller loads that null as it is.
        switch(node.getLine().getTag()) {
            case "BIRTH" -> e = new Birth();
            case "BAPTISM" -> e = new Baptism();
            case "DEATH" -> e = new Death();
            case "BURIAL" -> e = new Burial(Burial.Type.BURIAL);
            case "CREMATION" -> e = new Burial(Burial.Type.CREMATION);
            case "MARRIAGE" -> e = new Relationship(Relationship.Type.MARRIAGE);
            case "RELIGIOUS" -> e = new Relationship(Relationship.Type.RELIGIOUS);
            case "NONE" -> e = new Relationship(Relationship.Type.NONE);
            case "PARTNERSHIP", "REGISTERED" -> e = new Relationship(Relationship.Type.PARTNERSHIP);
            case "RELATIONSHIP", "RELATION" -> e = new Relationship(Relationship.Type.RELATIONSHIP);
            case "BANNS", "LICENSE" -> e = new MarriageBanns();
            case "DIVORCE" -> e = new Divorce();
            default -> {
                logger.error(Messages.getText("Msg|ErrorHandlingLine", node.getLine().getLineNumber()));
                return null;
            }
        }

        for(LineTreeNode r: node.getChildren()) {
            GedcomLine line = r.getLine();
            switch(line.getTag()) {
                case "STILLBORN" -> {
                    // STILLBORN only affects a Birth (BIRTH), and CAUSE only affects a
                    // Death (DEATH). For other event types both tags are ignored.
                    if(e instanceof Birth) ((Birth)e).setStillborn(true);
                }
                case "CAUSE" -> {
                    if(e instanceof Death) ((Death)e).setText(line.getValue());
                }
                // All dates in this file are read in year-month-day order.
                case "DATE" -> e.setDate(DateParser.parseDate(line.getValue(), DateStyle.YEAR_MONTH_DAY));
                case "PLACE" -> e.setPlace(line.getValue());
                case "SOURCE" -> {
                    if(oldStyleData) e.setSource(sources.get(line.getXrefNumber()));
                    else e.setSource(parseSourceFromText(r));
                }
            }
        }

        return e;

    }

    /**
     * Builds a Fact from the collection of lines in the subtree.
     * @param node the root of the tree
     * @param type the type of fact
     * @return the fact
     */

    @SuppressWarnings({"AlibabaSwitchStatement"})
    private Fact parseFact(final LineTreeNode node, final Fact.Type type) {

        Fact f;
        Note note = null;
        Period period = null;
        Source source = null;

        // Note, period and source are collected first because the fact type decides which
        // constructor is used. When a tag repeats, the last occurrence wins.
        for(LineTreeNode r: node.getChildren()) {
            GedcomLine line = r.getLine();
            switch(line.getTag()) {
                case "NOTE" -> {
                    if(oldStyleData) note = notes.get(line.getXrefNumber());
                    else note = parseMultiLineNote(r);
                }
                case "PERIOD" -> period = parsePeriod(r);
                case "SOURCE" -> {
                    if(oldStyleData) source = sources.get(line.getXrefNumber());
                    else source = parseSourceFromText(r);
                }
            }
        }

        switch(type) {

            case ADDRESS -> f = new Fact(parseAddress(node));

            case MISCELLANEOUS -> {
                String title = node.getLine().getValue();
                // An empty value and the literal text "null" both count as a missing title. Only
                // MISCELLANEOUS facts take the collected note.
                if(title == null || title.isEmpty() || title.equals("null"))
                    title = Messages.getText("Text|Category|Unknown");
                f = new Fact(title, note);
            }

            default -> f = new Fact(type, node.getLine().getValue());

        }

        f.setPeriod(period);
        f.setSource(source);

        return f;

    }

    /**
     * Builds a Place from the collection of lines in the subtree.
     * @param node the root of the tree
     * @return the place
     */

    private static Place parseAddress(final LineTreeNode node) {
        Place p = new Place();
        for(LineTreeNode r: node.getChildren()) {
            GedcomLine line = r.getLine();
            switch(line.getTag()) {
                case "STREET" -> p.setName(line.getValue());
                case "PLACE" -> p.setRegion(line.getValue());
                case "COUNTRY" -> p.setCountry(line.getValue());
            }
        }
        return p;
    }

    /**
     * Builds a Period from the collection of lines in the subtree.
     * @param node the root of the tree
     * @return the period
     */

    @SuppressWarnings({"AlibabaSwitchStatement", "EnhancedSwitchMigration"})
    private static Period parsePeriod(final LineTreeNode node) {
        // A PERIOD line without a value names its type through its child tags. With a value, that
        // value must equal a Period.Type name, or valueOf throws.
        if(node.getLine().getValue() == null) {     // period type is designated in the tags
            return parseDatePeriod(node);
        }
        else {
            // Period type designation is on top of PERIOD line
            Period.Type periodType = Enum.valueOf(Period.Type.class, node.getLine().getValue());
            QualifiedDate startDate = null, endDate = null;
            for(LineTreeNode r: node.getChildren()) {
                GedcomLine line = r.getLine();
                switch(line.getTag()) {
                    case "DATE", "START_DATE"->
                            startDate = DateParser.parseDate(line.getValue(), DateStyle.YEAR_MONTH_DAY);
                    case "END_DATE" ->
                            endDate = DateParser.parseDate(line.getValue(), DateStyle.YEAR_MONTH_DAY);
                }
            }
            if(startDate != null && endDate != null) return new Period(periodType, startDate, endDate);
            if(startDate != null) return new Period(periodType, startDate);
            return new Period(periodType, endDate);
        }
    }

    /**
     * Builds a simple time Period from the collection of lines in the subtree. In this case the
     * type of the period is designated in the tags. BEGIN_DATE is accepted as an alternative to START_DATE.
     * @param node the root of the tree
     * @return the period
     */

    @SuppressWarnings({"AlibabaSwitchStatement", "EnhancedSwitchMigration"})
    private static Period parseDatePeriod(final LineTreeNode node) {
        Period.Type periodType = null;
        QualifiedDate startDate = null, endDate = null;
        for(LineTreeNode r: node.getChildren()) {
            GedcomLine line = r.getLine();
            switch(line.getTag()) {
                case "DATE" -> {
                    periodType = Period.Type.DATE;
                    startDate = DateParser.parseDate(line.getValue(), DateStyle.YEAR_MONTH_DAY);
                }
                case "START_DATE", "BEGIN_DATE" -> {
                    periodType = Period.Type.START;
                    startDate = DateParser.parseDate(line.getValue(), DateStyle.YEAR_MONTH_DAY);
                }
                case "END_DATE" -> {
                    periodType = Period.Type.END;
                    endDate = DateParser.parseDate(line.getValue(), DateStyle.YEAR_MONTH_DAY);
                }
            }
        }
        // Two dates always give a RANGE, whichever tags supplied them. For example, DATE plus
        // END_DATE or START_DATE plus END_DATE both give RANGE. periodType, taken from the last
        // date tag seen, only matters when a single date is present.
        if(startDate != null && endDate != null) return new Period(Period.Type.RANGE, startDate, endDate);
        if(startDate != null) return new Period(periodType, startDate);
        return new Period(periodType, endDate);
    }

    /**
     * Builds a portrait from the collection of lines in the subtree.
     * @param node the root of the tree
     * @return the portrait
     */

    private static Portrait parsePortrait(final LineTreeNode node) {
        Portrait portrait = new Portrait(new MediaPath(node.getLine().getValue()));
        for(LineTreeNode r: node.getChildren())
            if(r.getLine().getTag().equals("NOTE")) {
                Note note = parseMultiLineNote(r);
                if(note != null) portrait.setTitleLines(note.getLines());
            }
        return portrait;
    }

    /**
     * Parses a subtree and creates a source material.
     * @param node the root node of the subtree
     * @return the source material or {@code null} if no source was found
     */

    private static SourceMaterial parseSourceContent(final LineTreeNode node) {

        List<MediaPath> files = new ArrayList<>();
        String scanPage = null;
        String title = null;
        Note note = null;

        for(LineTreeNode n: node.getChildren()) {

            GedcomLine line = n.getLine();

            if(line.getTag().equals("TITLE")) {
                title = line.getValue();
            }

            else if(line.getTag().equals("FILE")) {
                MediaPath file = new MediaPath(line.getValue());
                // A FILE listed twice is kept once, according to MediaPath equality, and
                // first-seen order is preserved.
                if(!files.contains(file)) files.add(file);
            }

            else if(line.getTag().equals("NOTE")) {
                note = parseMultiLineNote(n);
            }

            else if(line.getTag().equals("SCAN_PAGE")) {
                scanPage = line.getValue();
            }

        }

        // Without a FILE child there is no material. parseSource then falls back to TEXT or URL,
        // and parseSourceFromText logs an error.
        if(files.isEmpty()) return null;

        if(title != null) title = GenealogyUtil.normalizeWhitespace(title.trim());

        if(note != null) {
            List<String> lines = new ArrayList<>();
            // Each note line is trimmed on both sides, and the note is rebuilt without an id.
            for(String l: note.getLines()) lines.add(l.trim());
            note = new Note(lines);
        }

        // A scan page always produces a SourceRecord, even for a single file, and the scan page is
        // kept as its legacy scan page.
        if(scanPage != null) {

            MediaPath scanPageFile = new MediaPath(scanPage);

            // use the directory spelling of the scan page for files whose directory differs only in case
            for(MediaPath m: files.toArray(new MediaPath[0])) {
                if(!scanPageFile.getDirectory().equals(m.getDirectory())) {
                    if(scanPageFile.getDirectory().equalsIgnoreCase(m.getDirectory())) {
                        // For example, a scan page in "Scans/A" turns "scans/a/p1.jpg" into
                        // "Scans/A/p1.jpg". The loop walks an array snapshot and replaces entries
                        // by indexOf. Duplicates were already dropped, so indexOf finds the right
                        // entry.
                        files.set(files.indexOf(m),
                                new MediaPath(scanPageFile.getDirectory() + "/" + m.getFileName()));
                    }
                }
            }

            // create a source record that keeps the scan page as legacy scan page
            SourceRecord sourceRecord = new SourceRecord(files);
            sourceRecord.setTitle(title);
            sourceRecord.setNote(note);
            sourceRecord.setLegacyScanPage(new MediaPath(scanPage));
            return new SourceMaterial(sourceRecord);

        }

        // A lone non-movie file becomes plain material, and any title or note parsed above is not
        // kept. Movie files and multiple files go into a SourceRecord.
        if(files.size() == 1 && !files.get(0).isMovieFile())
            return new SourceMaterial(files.get(0));

        SourceRecord sourceRecord = new SourceRecord(files);
        sourceRecord.setTitle(title);
        sourceRecord.setNote(note);
        return new SourceMaterial(sourceRecord);

    }

    /**
     * Builds an Association from the collection of lines in the subtree.
     * @param person the person the association belongs to
     * @param node the root of the tree
     * @return the Association
     */

    private static Association parseAssociation(final Person person, final LineTreeNode node) {
        Association a = new Association(person, node.getLine().getXrefNumber());
        for(LineTreeNode r: node.getChildren()) {
            GedcomLine line = r.getLine();
            if(line.getTag().equals("EVENT")) {
                // MARRIAGE_LICENSE is read as MARRIAGE_BANNS
                String associationType = line.getValue();
                // MARRIAGE_LICENSE is mapped to MARRIAGE_BANNS. Any other value must equal an
                // Association.Type name, or valueOf throws IllegalArgumentException.
                if(associationType.equals("MARRIAGE_LICENSE"))
                    associationType = "MARRIAGE_BANNS";
                a.setType(Enum.valueOf(Association.Type.class, associationType));
            }
            else if(line.getTag().equals("UNCERTAIN")) {
                a.setQuality(Quality.UNCERTAIN);
            }
        }
        return a;
    }

    /**
     * Converts a gedcom formatted date and time to a DatedItem object.
     * @param s the gedcom formatted date and time
     * @return the matching DatedItem object
     */

    private static DatedItem parseDateTime(final String s) {
        try {
            // The expected form is "Y-M-D h:m:s" with a single space. Any missing part or
            // non-numeric field ends in the catch block, which returns null instead of failing the
            // load.
            String[] v = s.split(" ");
            String[] date = v[0].split("-");
            int year = Integer.parseInt(date[0]);
            // The stored month is one lower than the written one, so "03" becomes 2.
            int month = Integer.parseInt(date[1]) - 1;
            int day = Integer.parseInt(date[2]);
            String[] time = v[1].split(":");
            int hour = Integer.parseInt(time[0]);
            int minute = Integer.parseInt(time[1]);
            int second = Integer.parseInt(time[2]);

            return new DatedItem(new HistoricalDate(year, month, day), new TimeOfDay(hour, minute, second));
        }
        catch(Exception e) {
            return null;
        }
    }

    /**
     * Converts a gedcom formatted list of ids to a list of integers.
     * @param s the gedcom formatted list of ids
     * @return the list of integers
     */

    private static List<Integer> parseIdList(final String s) {

        List<Integer> ids = new ArrayList<>();

        // Words must be separated by single spaces. The first character of each word is dropped
        // and the rest must parse as an integer, or a NumberFormatException is thrown.
        String[] words = s.split(" ");
        for(String word: words)
            ids.add(Integer.parseInt(word.substring(1)));

        return ids;

    }

    /**
     * Returns the content of the file as a collection of lines.
     * @param file the file to read
     * @return the collection of lines
     * @throws AppException if an exception occurs while reading the file
     */

    private static List<String> readLines(final File file) throws AppException {
        // Files.readAllLines decodes as UTF-8. Bytes that are invalid in that charset raise
        // MalformedInputException and are reported as a damaged file; every other failure is
        // reported as a failed load.
        try { return Files.readAllLines(file.toPath()); }
        catch(Exception e) {
            if(e instanceof MalformedInputException) {
                throw new AppException(new MessageKey("Msg|FileDamaged", file), e);
            }
            else {
                throw new AppException(new MessageKey("Msg|FailedToLoad", file), e);
            }
        }
    }

}
