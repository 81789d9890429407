/*
 * Reads a GEDCOM file into a FamilyTree. importFile resets the per-import state, loads and repairs
 * the lines, groups the top-level records by kind and parses the header. buildGenealogy then reads
 * notes, media object groups, sources, persons and families in that order, so each later record
 * can resolve cross-references through the id maps filled before it. Subclasses supply readPerson,
 * readFamily and the supported tags, and call the protected helpers here, which attach overflow
 * notes, sources and material to currentOwner. Extra URL or material sources collected per owner,
 * and deferred material references, are resolved once all records exist.
 */
package nl.oblano.atm.io.gedcom;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.DatedItem;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.GedcomHeader;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Period;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Place;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.ProgramInfo;
import nl.oblano.atm.data.genealogy.PublicationType;
import nl.oblano.atm.data.genealogy.QualityLink;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.genealogy.SourceRecord;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.genealogy.TimeOfDay;
import nl.oblano.atm.io.PersonLinker;
import nl.oblano.atm.io.VersionChecker;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.io.UrlUtils;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppException;

/**
 * Read genealogy data from GEDCOM file.
 */
public abstract class GedcomImporter extends GedcomBase {

  private final GedcomVersion version;
  /**
   * Tree built by the current import; replaced at the start of each importFile call and returned
   * by buildGenealogy.
   */
  private FamilyTree genealogy;

  /**
   * Producing program as reported by the file info; it selects the program-specific branches
   * throughout the readers below.
   */
  protected GedcomSoftware program;
  // Current main Person or Family object.
  protected GenealogyEntity currentOwner;

  /**
   * Filled from the SOURCE section; until then, or when the file has none, it is an empty map and
   * every lookup returns null.
   */
  private Map<Integer, Source> sourcesById;
  /**
   * Shared notes by record id, loaded before any other section so note references in later records
   * can be resolved.
   */
  private Map<Integer, Note> notesById;
  /**
   * Media object groups by record id, loaded before sources because readMaterialSource expands
   * OBJE references through it.
   */
  private Map<Integer, MaterialGroup> materialGroupsById;
  /**
   * Per owner, the URL and material sources that addSourceWithNoteType could not turn into notes;
   * handed to GedcomPostProcessor.handleExtraSources at the end of buildGenealogy.
   */
  private Map<GenealogyEntity, List<Source>> sourcesByOwner;
  /**
   * Deferred material references from _OBJE children, grouped per owner and sourced item; resolved
   * in handleAldfaerMaterialReferences after all records are read.
   */
  private Map<MaterialReferenceKey, List<PersonMaterial>> aldfaerReferences;

  // Tags related to facts.
  protected final static List<String> factTags = new ArrayList<>();

  protected final static List<String> inquiryTags = new ArrayList<>();

  static {
    // Each fact tag listed here has its own branch in the type switch of readFact; a tag added
    // here without a branch there leaves the fact type null and ends in the plain typed-fact
    // branch.
    factTags.add("EVEN");
    factTags.add("FACT");
    factTags.add("RELI");
    factTags.add("EDUC");
    factTags.add("OCCU");
    factTags.add("TITL");
    factTags.add("PROP");
    factTags.add("RESI");
    factTags.add("ADDR");
    factTags.add("ADOP");
    factTags.add("CENS");
    factTags.add("CONF");
    factTags.add("EMIG");
    factTags.add("FCOM");
    factTags.add("GRAD");
    factTags.add("IMMI");
    factTags.add("NATI");
    factTags.add("NATU");
    factTags.add("PROB");
    factTags.add("RETI");
    factTags.add("WILL");
    inquiryTags.add("_INQUBIRT");
    inquiryTags.add("_INQUDEAT");
    inquiryTags.add("_INQURELA");
    inquiryTags.add("_INQUCHIL");
    inquiryTags.add("_INQUVAR1");
    inquiryTags.add("_INQUVAR2");
    inquiryTags.add("_INQUVAR3");
    inquiryTags.add("_INQUVAR1CAT");
    inquiryTags.add("_INQUVAR2CAT");
    inquiryTags.add("_INQUVAR3CAT");
  }

  // *** Constructor and initialization ***

  public GedcomImporter(final GedcomFileInfo format) {
    // The program is fixed for the importer's lifetime; importFile passes it on to GedcomLine and
    // GedcomMigrator on every run.
    program = format.getSource();
    // Any version other than 7.0, including 5.5, is handled as 5.5.1.
    if(format.getVersion() == GedcomVersion.VERSION_7_0) {
      version = GedcomVersion.VERSION_7_0;
    }
    else {
      version = GedcomVersion.VERSION_5_5_1;
    }
  }

  /**
   * Returns the tags supported by the program.
   *
   * @param program the program to get the supported tags for
   * @return the supported tags
   */
  @SuppressWarnings({"Duplicates", "WeakerAccess"})
  protected abstract List<String> getSupportedTags(final GedcomSoftware program);

  /**
   * Reads a genealogy from a GEDCOM file.
   *
   * @param file the GEDCOM file to read
   * @return the genealogy
   * @throws AppException if the import fails
   */
  public FamilyTree importFile(final File file) throws AppException {
    // Resets all per-import state so one importer can run several imports; the id maps start as
    // empty maps and are replaced wholesale only when their section exists.
    this.genealogy = new FamilyTree();
    this.currentOwner = null;
    sourcesById = Collections.emptyMap();
    notesById = Collections.emptyMap();
    materialGroupsById = Collections.emptyMap();
    sourcesByOwner = new HashMap<>();
    aldfaerReferences = new HashMap<>();

    // Lines are repaired into a map keyed by an integer, which GedcomParser.groupByType then
    // splits into one Section per record kind.
    final List<String> lines = GedcomLoader.readLines(file);
    final TreeMap<Integer, String> nodes = GedcomMigrator.repairLines(lines);
    // The static migrator and line settings are set for this program before any record is parsed,
    // since the readers below depend on them.
    GedcomMigrator.reset();
    GedcomLine.setVersion(program);
    GedcomMigrator.setIgnoredTags(getSupportedTags(program));
    GedcomHeader header = null;
    boolean trailerFound = false;

    // Holds the sections to read later; HEADER, TRAILER and UNKNOWN sections are handled in the
    // loop and never reach buildGenealogy.
    final Map<GedcomRecordKind, Section> sectionMap = new HashMap<>();

    for(final Section section : GedcomParser.groupByType(nodes).values()) {
      switch(section.getType()) {
        // Only the first header chunk is read; any further header records are ignored.
        case HEADER -> header = readHeader(section.getChunks().get(0));
        case TRAILER -> trailerFound = true;
        // Unknown record kinds are only reported, and their data is not imported.
        case UNKNOWN -> warnUnsupportedDataTypes(section);
        default -> sectionMap.put(section.getType(), section);
      }
    }

    // A missing header aborts the import, while a missing trailer below only logs a warning.
    if(header == null) {
      throw new AppException(new MessageKey("Msg|Gedcom|NoHeaderTagFound"));
    }
    else {
      logger.info(header.toString());
      // With no SOUR line in the header the program is unknown, so the version support check is
      // skipped.
      if(header.getProgram() == null) {
        logger.warn(Messages.getText("Msg|Gedcom|UnspecifiedSource"));
      }
      else if(!program.supportsVersion(header.getVersion())) {
        logger.warn(Messages.getText("Msg|Gedcom|FileUntested", header.getVersion()));
      }
      // The version detail from the header SOUR record is checked only for files this program
      // itself wrote.
      if(header.getProgram() != null && program == GedcomSoftware.ATM) {
        VersionChecker.checkVersion(header.getProgram().getDetail());
      }
    }

    if(!trailerFound) {
      logger.warn(Messages.getText("Msg|NoTrailerTagFound"));
    }

    return buildGenealogy(sectionMap);
  }

  // Logs for each unknown data type the line where it occurred for the first time.
  private static void warnUnsupportedDataTypes(final Section section) {
    // The list keeps the types already reported, so three records of the same unknown type give
    // one warning, carrying the line number of the first.
    final List<String> datatypes = new ArrayList<>();
    for(final GedcomNode node : section.getChunks()) {
      final String datatype = node.getLine().getValue();
      if(!datatypes.contains(datatype)) {
        logger.warn(Messages.getText("Msg|Gedcom|UnsupportedDataTypes", datatype, node.getLine().getLineNumber()));
        datatypes.add(datatype);
      }
    }
  }

  @SuppressWarnings({"Duplicates", "WeakerAccess"})
  private static GedcomHeader readHeader(final GedcomNode rootNode) {
    final GedcomHeader header = new GedcomHeader();
    int gedcomLevel = -1;
    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      try {
        if(line.getTag().equals("SOUR")) {
          header.setProgram(readSourceSoftware(node));
        }
        else if(line.getTag().equals("GEDC")) {
          for(final GedcomNode subNode : node.getChildren()) {
            final GedcomLine subLine = subNode.getLine();
            if(subLine.getTag().equals("VERS")) {
              header.setVersion(subLine.getPayload());
            }
          }
          gedcomLevel = line.getLineNumber();
        }
        else if(line.getTag().equals("VERS")) {
          if(header.getVersion() == "?"
              && gedcomLevel != -1 && line.getLineNumber() - 1 == gedcomLevel) {
            header.setVersion(line.getPayload());
          }
        }
        else if(line.getTag().equals("CHAR")) {
          header.setCharacterSet(line.getPayload());
        }
      }
      catch(final Exception ex) {
        logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), ex);
      }
    }
    return header;
  }

  private static ProgramInfo readSourceSoftware(final GedcomNode rootNode) {
    // The SOUR payload is the program identifier; NAME and VERS children fill in the name and the
    // version detail, the last occurrence of each winning.
    final ProgramInfo program = new ProgramInfo(rootNode.getLine().getPayload());
    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      if(line.getTag().equals("NAME")) {
        program.setName(line.getPayload());
      }
      else if(line.getTag().equals("VERS")) {
        program.setDetail(line.getPayload());
      }
    }
    return program;
  }

  /**
   * The reading order is required: notes first, since setSharedNotes and note references need
   * them; material groups before sources, since readMaterialSource expands OBJE ids; sources
   * before persons and families, since readSourceReference looks ids up in sourcesById; persons
   * before families, since connectPartner and connectChild fetch persons from genealogy.
   */
  private FamilyTree buildGenealogy(final Map<GedcomRecordKind, Section> sections) {
    // Load notes.
    final GedcomRecordKind key = switch(version) {
      case VERSION_5_5, VERSION_5_5_1 -> GedcomRecordKind.NOTE;
      case VERSION_7_0 -> GedcomRecordKind.SHARED_NOTE;
    };
    if(sections.containsKey(key)) {
      notesById = readNotes(sections.get(key));
    }
    // Called even without a note section, in which case the migrator gets the empty map from
    // importFile.
    GedcomMigrator.setSharedNotes(notesById);

    // Process (external) media section.
    if(sections.containsKey(GedcomRecordKind.OBJECT)) {
      // Without an OBJE section materialGroupsById stays empty, so OBJE references by id in
      // sources and facts find no group.
      materialGroupsById = readMaterialGroups(sections.get(GedcomRecordKind.OBJECT));
    }

    // Load sources.
    if(sections.containsKey(GedcomRecordKind.SOURCE)) {
      sourcesById = readSources(sections.get(GedcomRecordKind.SOURCE));
    }

    // Create persons.
    if(sections.containsKey(GedcomRecordKind.PERSON)) {
      // Each person is read with readPerson, which subclasses implement; the resulting map
      // replaces the tree's person map.
      genealogy.loadPersonMap(readPersons(sections.get(GedcomRecordKind.PERSON)));
    }

    // Create families.
    final Map<Integer, Family> tempFamilyMap;
    if(sections.containsKey(GedcomRecordKind.FAMILY)) {
      // Families are kept in a temporary map here; PersonLinker.linkAssociations puts them into
      // the tree, and the debug block below reports families that do not survive that step.
      tempFamilyMap = readFamilies(sections.get(GedcomRecordKind.FAMILY));
    }
    else {
      tempFamilyMap = Collections.emptyMap();
    }

    if(logger.isDebugEnabled()) {
      logger.debug("Note map size: " + notesById.size());
      logger.debug("Material group map size: " + materialGroupsById.size());
      logger.debug("Source map size: " + sourcesById.size());
      logger.debug("Person map size: " + genealogy.getNumberOfPersons());
      logger.debug("Family map size: " + tempFamilyMap.size());
    }

    // Link persons and families.
    PersonLinker.linkAssociations(genealogy, tempFamilyMap);

    // Handle Aldfaer material references.
    handleAldfaerMaterialReferences();

    GedcomPostProcessor.handleExtraSources(sourcesByOwner);

    // Runs last on the finished tree so program-specific migration sees all links, sources and
    // notes.
    GedcomPostProcessor.handleMigration(genealogy, program);

    // Final report.
    logger.info(Messages.getText("Info|NumberOfPersons", genealogy.getNumberOfPersons()));

    if(logger.isDebugEnabled()) {
      final List<Family> families = genealogy.getFamilies();
      // A size difference means some families read from the file were not kept in the tree; each
      // missing one is logged by id.
      if(families.size() != tempFamilyMap.size()) {
        logger.debug("Final number of families " + families.size());
        for(final Family family : tempFamilyMap.values()) {
          if(!families.contains(family)) {
            logger.debug("Family disappeared " + family.getId());
          }
        }
      }
      // Counts sourced facts and life events, and the notes per category, for the debug report
      // only; nothing in the tree is changed.
      int factCounter = 0;
      int sourceCounter = 0;
      int noteCounter = 0;
      int activeAssociationCounter = 0;
      int validActiveAssociationCounter = 0;
      for(final Person person : genealogy.getPersons()) {
        activeAssociationCounter += person.getActiveAssociations().size();
        validActiveAssociationCounter += person.getValidActiveAssociations().size();
        for(final Fact fact : person.getFacts()) {
          factCounter++;
          if(fact.hasSource()) {
            sourceCounter++;
          }
        }
        for(final LifeEvent lifeEvent : person.getLifeEvents()) {
          if(lifeEvent.hasSource()) {
            sourceCounter++;
          }
        }
        if(person.getNote(NoteCategory.PERSON) != null) {
          noteCounter++;
        }
        if(person.getNote(NoteCategory.BIRTH) != null) {
          noteCounter++;
        }
        if(person.getNote(NoteCategory.DEATH) != null) {
          noteCounter++;
        }
        if(person.getNote(NoteCategory.INTERNAL) != null) {
          noteCounter++;
        }
      }
      for(final Family family : families) {
        for(final LifeEvent lifeEvent : family.getLifeEvents()) {
          if(lifeEvent.hasSource()) {
            sourceCounter++;
          }
        }
        if(family.getNote(NoteCategory.RELATIONSHIP) != null) {
          noteCounter++;
        }
      }
      logger.debug("Number of facts: " + factCounter);
      logger.debug("Number of sources: " + sourceCounter);
      logger.debug("Number of notes: " + noteCounter);
      logger.debug("Number of active associations: " + activeAssociationCounter);
      logger.debug("Number of valid active associations: " + validActiveAssociationCounter);
    }

    return genealogy;
  }

  private Map<Integer, Note> readNotes(final Section section) {
    // Keyed by record id in a TreeMap; a later record with the same id replaces the earlier one.
    final Map<Integer, Note> noteMap = new TreeMap<>();
    for(final GedcomNode node : section.getChunks()) {
      final Note note = readNote(node);
      if(note != null) {
        noteMap.put(note.getId(), note);
      }
      else {
        // A note without text lines is dropped; the error is only logged when the record also has
        // children other than custom or bookkeeping tags.
        if(hasUnknownTags(node)) {
          logger.error(Messages.getText("Msg|Gedcom|FailedToConstruct|Note", node.toString()));
        }
      }
    }
    return noteMap;
  }

  /**
   * Returns true at the first child whose tag is neither underscore-prefixed nor CREA, CHAN or
   * REFN; a node with no children gives false.
   */
  private static boolean hasUnknownTags(final GedcomNode node) {
    for(final GedcomNode childNode : node.getChildren()) {
      final GedcomLine line = childNode.getLine();
      if(!line.getTag().startsWith("_")
          && !line.getTag().equals("CREA")
          && !line.getTag().equals("CHAN")
          && !line.getTag().equals("REFN")) {
        return true;
      }
    }
    return false;
  }

  // Returns a Note if the constructor finds lines.
  private static Note readNote(final GedcomNode rootNode) {
    // The note keeps the record id so references can find it; a record whose value lines are empty
    // yields null, which readNotes skips.
    final Note note = new Note(rootNode.getLine().getId(), GedcomMigrator.getValueLines(rootNode));
    if(note.getLines().isEmpty()) {
      return null;
    }
    return note;
  }

  private Map<Integer, MaterialGroup> readMaterialGroups(final Section section) {
    // Keyed by record id, with later duplicates replacing earlier ones; the groups are read before
    // sources so OBJE references can be expanded.
    final Map<Integer, MaterialGroup> map = new TreeMap<>();
    for(final GedcomNode node : section.getChunks()) {
      final MaterialGroup materialGroup = readMaterialGroup(node);
      if(materialGroup != null) {
        map.put(materialGroup.getId(), materialGroup);
      }
      else {
        if(node.hasChildren()) {
          logger.error(Messages.getText("Msg|Gedcom|FailedToConstruct|Material", node.toString()));
        }
      }
    }
    return map;
  }

  /**
   * Each FILE child becomes one material of the group. FORM is skipped, TITL and NOTE lines become
   * the material's title, and a FILE with an empty path is left out because createMaterial returns
   * null. An error in one child is logged and the rest of the group is still read.
   */
  private MaterialGroup readMaterialGroup(final GedcomNode rootNode) {
    final MaterialGroup materialGroup = new MaterialGroup(rootNode.getLine().getId());
    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      try {
        if(line.getTag().equals("FILE")) {
          MediaPath media = createMaterial(line.getPayload());
          List<String> title = null;
          List<String> notes = null;
          for(final GedcomNode subnode : node.getChildren()) {
            final GedcomLine subLine = subnode.getLine();
            if(subLine.getTag().equals("FORM")) {
              // Ignored.
            }
            else if(subLine.getTag().equals("TITL")) {
              title = GedcomMigrator.getValueLines(subnode);
            }
            else if(subLine.getTag().equals("NOTE")) {
              notes = GedcomMigrator.getValueLines(subnode);
            }
          }
          if(media != null) {
            // NOTE lines are appended after TITL lines in the list returned by getValueLines; for
            // example TITL [A] and NOTE [B, C] give the title [A, B, C].
            if(notes != null) {
              if(title == null) {
                title = notes;
              }
              else {
                title.addAll(notes);
              }
            }
            if(title != null) {
              // Only materials with title or note text are wrapped in TitledMaterial; plain ones
              // are added unchanged.
              media = new TitledMaterial(media, title);
            }
            materialGroup.addMaterial(media);
          }
        }
        else if(line.getTag().equals("CREA")) {
          // Do nothing.
        }
        else if(line.getTag().equals("CHAN")) {
          // Do nothing.
        }
      }
      catch(final Exception ex) {
        logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), ex);
      }
    }
    return materialGroup;
  }

  private Map<Integer, Source> readSources(final Section section) {
    // Keyed by record id; a record that yields no source is dropped, and the error is logged only
    // when it has children other than custom or bookkeeping tags.
    final Map<Integer, Source> sourceMap = new TreeMap<>();
    for(final GedcomNode node : section.getChunks()) {
      final Source source = readSource(node);
      if(source != null) {
        sourceMap.put(source.getId(), source);
      }
      else {
        if(hasUnknownTags(node)) {
          logger.error(Messages.getText("Msg|Gedcom|FailedToConstruct|Source", node.toString()));
        }
      }
    }
    return sourceMap;
  }

  /**
   * @param rootNode a source node
   * @return a Source if the node contains lines
   */
  private Source readSource(final GedcomNode rootNode) {
    // First try if the subsection holds a media source.
    final Source source = readMaterialSource(rootNode);
    // A record that holds material always wins over the program-specific readers; those are only
    // tried when readMaterialSource finds no material.
    if(source != null) {
      return source;
    }
    else {
      // Now try within the context of the program.
      switch(program) {
        case GENS_DATA_PRO -> {
          return readGensDataSource(rootNode);
        }
        case HAZA_21 -> {
          return readHazaSource(rootNode);
        }
        case HUMOGEN -> {
          return readHumogenSource(rootNode);
        }
        case GRAMPS, MY_HERITAGE, LEGACY -> {
          return readStandardSource(rootNode);
        }
        default -> {
          // For other programs the children are scanned in order and the first TEXT with lines, or
          // the first WWW or URL line, ends the scan; so a URL before a TEXT gives a URL source.
          // When neither appears the standard reader is used.
          final int sourceId = rootNode.getLine().getId();
          Source source1 = null;
          for(final GedcomNode node : rootNode.getChildren()) {
            final GedcomLine line = node.getLine();
            try {
              if(line.getTag().equals("TEXT")) {
                final List<String> lines = GedcomMigrator.getValueLines(node);
                // A TEXT child with no lines does not stop the scan, so a later child can still
                // supply the source.
                if(!lines.isEmpty()) {
                  source1 = GedcomConverter.createSource(sourceId, lines.get(0));
                }
              }
              else if(line.getTag().equals("WWW") || line.getTag().equals("URL")) {
                source1 = new Source(sourceId, line.getPayload());
              }
            }
            catch(final Exception ex) {
              logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), ex);
            }
            if(source1 != null) {
              return source1;
            }
          }
          return readStandardSource(rootNode);
        }
      }
    }
  }

  private Map<Integer, Person> readPersons(final Section section) {
    // readPerson must return a person, since its id is read unconditionally; a later record with
    // the same id replaces the earlier one.
    final Map<Integer, Person> map = new TreeMap<>();
    for(final GedcomNode node : section.getChunks()) {
      final Person person = readPerson(node);
      map.put(person.getId(), person);
    }
    return map;
  }

  /**
   * Reads a person from the node.
   *
   * @param rootNode the node to read the person from
   * @return the person for the node
   */
  protected abstract Person readPerson(final GedcomNode rootNode);

  private Map<Integer, Family> readFamilies(final Section section) {
    // Families that readFamily returns as null are skipped; later duplicates replace earlier ones.
    final Map<Integer, Family> map = new TreeMap<>();
    for(final GedcomNode node : section.getChunks()) {
      final Family family = readFamily(node);
      if(family != null) {
        map.put(family.getId(), family);
      }
    }
    return map;
  }

  /**
   * Reads a family from the node.
   *
   * @param rootNode the node to read the family from
   * @return the family from the node
   */
  protected abstract Family readFamily(final GedcomNode rootNode);

  // *** Handling materials ***

  // Reads a source that holds material (OBJE).
  private Source readMaterialSource(final GedcomNode rootNode) {
    // Collects all material of a source record and returns null when there is none, so readSource
    // falls back to the text-based readers. TITL gives the title, NOTE or TEXT the note (the last
    // one wins), and _SCAN_PAGE a legacy scan page.
    final List<MediaPath> materials = new ArrayList<>();
    final int id = rootNode.getLine().getId();
    String scanPage = null;
    String title = null;
    Note note = null;
    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      try {
        if(line.getTag().equals("TITL")) {
          title = GedcomMigrator.getSingleLineValue(node);
        }
        else if(line.getTag().equals("OBJE")) {
          // An OBJE with an id expands into all materials of that group; an OBJE without an id is
          // an inline object read with readMaterial.
          if(line.getId() != -1) {
            final MaterialGroup materialGroup = materialGroupsById.get(line.getId());
            if(materialGroup != null) {
              materials.addAll(materialGroup.getMaterials());
            }
            else {
              logger.error("No material group found for ID " + line.getId());
            }
          }
          else {
            final MediaPath mediaPath = readMaterial(node);
            if(mediaPath != null) {
              materials.add(mediaPath);
            }
          }
        }
        else if(line.getTag().equals("NOTE") || line.getTag().equals("TEXT")) {
          note = readNoteReference(node);
        }
        else if(line.getTag().equals("_SCAN_PAGE")) {
          scanPage = line.getPayload();
        }
      }
      catch(final Exception ex) {
        logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), ex);
      }
    }

    if(materials.isEmpty()) {
      return null;
    }

    // A scan page always gives a SourceRecord, whatever the number of materials.
    if(scanPage != null) {
      final SourceRecord sourceRecord = new SourceRecord(materials);
      sourceRecord.setTitle(title);
      sourceRecord.setNote(note);
      sourceRecord.setLegacyScanPage(new MediaPath(scanPage));
      return new Source(id, new SourceMaterial(sourceRecord));
    }

    // One plain material with no title and no note becomes a URL source or a single-material
    // source; a movie file falls through and is wrapped in a SourceRecord like the multi-material
    // case.
    if(materials.size() == 1 && title == null && note == null) {
      final MediaPath mediaPath = materials.get(0);
      if(MaterialType.fromMaterial(mediaPath) == MaterialType.URL) {
        return new Source(id, Source.DataType.URL, mediaPath.getPath());
      }
      else if(!mediaPath.isMovieFile()) {
        return new Source(id, new SourceMaterial(mediaPath));
      }
    }

    final SourceRecord sourceRecord = new SourceRecord(materials);
    sourceRecord.setTitle(title);
    sourceRecord.setNote(note);
    return new Source(id, new SourceMaterial(sourceRecord));
  }

  // *** Custom interpretations of Gedcom sources and material ***

  private Source readGensDataSource(final GedcomNode rootNode) {
    // The source is rebuilt as children arrive, so the order of the children decides the result:
    // TITL always replaces what was read before, a REFN NOTE starting with "URL: " replaces it
    // with the text after the prefix, and TEXT replaces it only when nothing was read yet or the
    // current source is a text source. Other known tags are skipped and unknown ones are reported
    // as unused data.
    final int id = rootNode.getLine().getId();
    Source source = null;
    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      try {
        if(line.getTag().equals("TITL")) {
          source = GedcomConverter.createSource(id, GedcomMigrator.getSingleLineValue(node));
        }
        else if(line.getTag().equals("REFN")) {
          for(final GedcomNode subNode : node.getChildren()) {
            final GedcomLine subLine = subNode.getLine();
            if(subLine.getTag().equals("NOTE")) {
              final String text = subLine.getPayload();
              if(text.startsWith("URL: ")) {
                source = GedcomConverter.createSource(id, text.substring("URL: ".length()));
                // Only the first URL note under a REFN is used; the rest of that REFN is skipped.
                break; // URL found
              }
            }
          }
        }
        else if(line.getTag().equals("TEXT")) {
          // Overwrite the source only if there is none yet or it is a text source.
          if(source == null || source.getType() == Source.DataType.TEXT) {
            source = GedcomConverter.createSource(id, GedcomMigrator.getSingleLineValue(node));
          }
        }
        else if(line.getTag().equals("PAGE")) {
          // No special action.
        }
        else if(line.getTag().equals("QUAY")) {
          // Ignored.
        }
        else if(line.getTag().equals("EVEN")) {
          // Ignored.
        }
        else if(line.getTag().equals("DATA")) {
          // Ignored.
        }
        else {
          GedcomMigrator.warnUnusedData(Messages.getText("Tag|Source"), line);
        }
      }
      catch(final Exception ex) {
        logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), ex);
      }
    }
    return source;
  }

  private Source readHazaSource(final GedcomNode rootNode) {
    // Collects OBJE paths without duplicates, the title, one period from DATE and the NOTE texts,
    // and builds one of four shapes from them.
    final List<MediaPath> materials = new ArrayList<>();
    final List<String> texts = new ArrayList<>();
    String title = null;
    Period period = null;

    final int id = rootNode.getLine().getId();

    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      try {
        if(line.getTag().equals("TITL")) {
          title = GedcomMigrator.getSingleLineValue(node);
        }
        else if(line.getTag().equals("OBJE")) {
          final MediaPath mediaPath = createMaterial(line.getPayload());
          if(!materials.contains(mediaPath)) {
            materials.add(mediaPath);
          }
        }
        else if(line.getTag().equals("DATE")) {
          period = GedcomConverter.parsePeriod(line.getPayload());
        }
        else if(line.getTag().equals("NOTE")) {
          texts.add(GedcomMigrator.getSingleLineValue(node));
        }
      }
      catch(final Exception ex) {
        logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), ex);
      }
    }

    if(materials.isEmpty()) {
      // Without material, a title alone becomes a text source; otherwise the title, a blank line
      // and the notes go into the note of a source fact that also carries the period. For example
      // TITL "T" and NOTE "n1" give the lines [T, "", n1].
      if(title != null && texts.isEmpty()) {
        return new Source(id, Source.DataType.TEXT, title);
      }
      else {
        if(title != null) {
          texts.add(0, "");
          texts.add(0, title);
        }
        Note note = null;
        if(!texts.isEmpty()) {
          note = new Note(texts);
        }
        final Fact fact = new Fact(Messages.getText("Text|Category|Source"), note);
        fact.setPeriod(period);
        return new Source(id, fact);
      }
    }

    // One material with no title and no notes is stored as a single-material source; anything more
    // becomes a SourceRecord with the title and the notes as its note.
    if(materials.size() == 1 && title == null && texts.isEmpty()) {
      return new Source(id, new SourceMaterial(materials.get(0)));
    }

    final SourceRecord sourceRecord = new SourceRecord(materials);
    sourceRecord.setTitle(title);
    if(!texts.isEmpty()) {
      sourceRecord.setNote(new Note(texts));
    }
    return new Source(id, new SourceMaterial(sourceRecord));
  }

  /**
   * Joins the lines of all NOTE children with newlines, so lines [a, b] give the source text
   * "a\nb". CREA and CHAN are skipped, and a record with no note text yields null so the caller
   * can use its fallback.
   */
  @SuppressWarnings({"Duplicates", "unused", "RedundantSuppression"})
  private Source readHumogenSource(final GedcomNode rootNode) {
    final int id = rootNode.getLine().getId();
    final List<String> texts = new ArrayList<>();
    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      try {
        if(line.getTag().equals("NOTE")) {
          texts.addAll(GedcomMigrator.getValueLines(node));
        }
        else if(line.getTag().equals("CREA")) {
          // Ignored.
        }
        else if(line.getTag().equals("CHAN")) {
          // Ignored.
        }
      }
      catch(final Exception ex) {
        logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), ex);
      }
    }
    if(texts.isEmpty()) {
      return null;
    }
    else {
      return new Source(id, String.join("\n", texts));
    }
  }

  private Source readStandardSource(final GedcomNode rootNode) {
    // Each of title, publisher and author keeps its last occurrence; the result then uses the
    // title if present, else the publisher, else the author, whatever the order of the lines.
    final int id = rootNode.getLine().getId();
    String title = null;
    String publisher = null;
    String author = null;
    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      try {
        switch(line.getTag()) {
          case "TITL" -> title = GedcomMigrator.getSingleLineValue(node);
          case "PUBL" -> publisher = GedcomMigrator.getSingleLineValue(node);
          case "AUTH" -> author = GedcomMigrator.getSingleLineValue(node);
          case "RIN", "CHAN", "NOTE", "TEXT", "QUAY",
               "_UPD", "_TYPE", "_MEDI", "ABBR", "REPO", "PAGE", "DATA" -> {
            // Do nothing.
          }
          // Tags not in the list above are reported as unused source data rather than silently
          // dropped.
          default -> GedcomMigrator.warnUnusedData(Messages.getText("Tag|Source"), line);
        }
      }
      catch(final Exception ex) {
        logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), ex);
      }
    }
    if(title != null) {
      return GedcomConverter.createSource(id, title);
    }
    else if(publisher != null) {
      return GedcomConverter.createSource(id, publisher);
    }
    else if(author != null) {
      return GedcomConverter.createSource(id, author);
    }
    else {
      return null;
    }
  }

  /**
   * Starts from the name parsed out of the NAME payload and lets the child parts replace its
   * pieces. Notes, sources and unsupported children go to currentOwner, which the caller must set
   * before calling. NSFX and alias tags are kept as person notes instead of name parts.
   */
  protected PersonName readPersonName(final GedcomNode node) {
    final PersonName name = GedcomConverter.parseName(node.getLine().getPayload());

    for(final GedcomNode childNode : node.getChildren()) {
      final GedcomLine childLine = childNode.getLine();
      try {
        if(childLine.getTag().equals("GIVN")) {
          // GIVN does not replace the forenames for SYNIUM_FAMILY_TREE files, but its sub-notes
          // are still kept.
          if(program != GedcomSoftware.SYNIUM_FAMILY_TREE) {
            name.setForenames(GedcomConverter.cleanName(childLine.getPayload()));
          }
          GedcomMigrator.addSubNotes(currentOwner, NoteCategory.PERSON, childNode);
        }
        else if(childLine.getTag().equals("SPFX")) {
          name.setSurnamePrefix(GedcomConverter.cleanName(childLine.getPayload()));
          GedcomMigrator.addSubNotes(currentOwner, NoteCategory.PERSON, childNode);
        }
        else if(childLine.getTag().equals("SURN")) {
          name.setSurname(GedcomConverter.cleanName(childLine.getPayload()));
          GedcomMigrator.addSubNotes(currentOwner, NoteCategory.PERSON, childNode);
        }
        else if(childLine.getTag().equals("NICK")) {
          name.setCallName(GedcomConverter.cleanName(childLine.getPayload()));
          GedcomMigrator.addSubNotes(currentOwner, NoteCategory.PERSON, childNode);
        }
        else if(childLine.getTag().equals("_PATR")) {
          name.setPatronymic(GedcomConverter.cleanName(childLine.getPayload()));
        }
        else if(childLine.getTag().equals("SOUR")) {
          addSourceFromNode(currentOwner, childNode);
        }
        else if(childLine.getTag().equals("NOTE") || childLine.getTag().equals("SNOTE")) {
          GedcomMigrator.addNoteFromNode(currentOwner, NoteCategory.PERSON, childNode);
        }
        else if(childLine.getTag().equals("NSFX")) {
          // Name suffix.
          GedcomMigrator.addNote(currentOwner, NoteCategory.PERSON, childLine.getPayload());
        }
        else if(childLine.getTag().equals("_AKAN")
            || childLine.getTag().equals("_AKA")
            || childLine.getTag().equals("_ALIA")) {
          GedcomMigrator.addNote(currentOwner, NoteCategory.PERSON,
              Messages.getText("Text|Gedcom|Alias", childLine.getPayload()));
        }
        else if(childLine.getTag().equals("TYPE")) {
          // The name type is ignored.
        }
        else {
          GedcomMigrator.addUnsupportedTag(currentOwner, childNode);
        }
      }
      catch(final Exception ex) {
        logger.error(Messages.getText("Msg|ErrorHandlingLine", childLine.getLineNumber()), ex);
      }
    }

    // Removes the prefix from the start of the surname when the surname repeats it, for example
    // prefix "De" and surname "DeWitt" give "Witt"; this relies on both getters returning non-null
    // strings.
    final String prefix = name.getSurnamePrefix();
    if(!prefix.isEmpty() && name.getSurname().startsWith(prefix)) {
      name.setSurname(name.getSurname().substring(prefix.length()));
    }

    return name;
  }

  /**
   * Builds one Fact from an event or attribute node and always returns one. The tag gives the
   * type, the children give period, sources, notes and material, and whatever does not fit on the
   * fact goes to currentOwner: the sources after the first, unknown children, the notes of typed
   * facts and deferred material references. currentOwner must be set to the owning person or
   * family before the call.
   */
  @SuppressWarnings({"unused", "RedundantSuppression"})
  protected Fact readFact(final GedcomNode rootNode) {
    Fact fact;

    Fact.Type factType = null;
    String category = null;
    Place place = null;
    Period period = null;
    List<String> eventNote = null;
    List<Note> sourceNotes = new ArrayList<>();
    List<Source> sources = new ArrayList<>();
    String customFactType = null;
    List<MediaPath> materials = new ArrayList<>();
    List<GedcomNode> materialReferences = new ArrayList<>();
    List<GedcomNode> unknownNodes = new ArrayList<>();

    // Determine fact type.
    final GedcomLine eventLine = rootNode.getLine();
    // RESI and ADDR read their place right away from the whole node, and the remaining standard
    // tags become MISCELLANEOUS facts with a fixed category label.
    switch(eventLine.getTag()) {
      case "EVEN", "FACT" -> factType = Fact.Type.MISCELLANEOUS;
      case "RELI" -> factType = Fact.Type.RELIGION;
      case "EDUC" -> factType = Fact.Type.EDUCATION;
      case "OCCU" -> factType = Fact.Type.OCCUPATION;
      case "TITL" -> factType = Fact.Type.TITLE;
      case "PROP" -> factType = Fact.Type.PROPERTY;
      case "RESI" -> {
        factType = Fact.Type.ADDRESS;
        place = readResidence(rootNode);
      }
      case "ADDR" -> {
        factType = Fact.Type.ADDRESS;
        place = readAddress(rootNode);
      }
      case "ADOP", "CONF", "CENS", "EMIG", "FCOM", "GRAD", "IMMI",
           "NATI", "NATU", "PROB", "RETI", "WILL" -> {
        factType = Fact.Type.MISCELLANEOUS;
        category = getCategoryLabel(eventLine.getTag());
      }
    }

    // Address facts take their text through the place, so their value lines are not read and
    // eventNote stays null only for them.
    if(factType != Fact.Type.ADDRESS) {
      eventNote = GedcomMigrator.getValueLines(rootNode);
    }

    // Determine other fact properties.
    for(final GedcomNode childNode : rootNode.getChildren()) {
      final GedcomLine childLine = childNode.getLine();
      try {
        if(childLine.getTag().equals("CONC") || childLine.getTag().equals("CONT")) {
          // Do not process again.
        }
        else if(childLine.getTag().equals("TYPE")) {
          // TYPE only matters for MISCELLANEOUS facts; when parseFactType maps its text to another
          // type the fact takes that type and the text is dropped, otherwise the text is kept for
          // the category.
          if(factType == Fact.Type.MISCELLANEOUS) {
            customFactType = GedcomMigrator.getSingleLineValue(childNode);
            final Fact.Type type = GedcomConverter.parseFactType(customFactType);
            if(type != Fact.Type.MISCELLANEOUS) {
              factType = type;
              customFactType = null;
            }
          }
        }
        else if(childLine.getTag().equals("DATE")) {
          period = GedcomConverter.parsePeriod(childLine.getPayload());
          // For SYNIUM_FAMILY_TREE files a date that fails the normal parse is parsed again in
          // day-month-year order, and the fallback is used only if it gives a valid period.
          if((period == null || !period.isValid(false))
              && program == GedcomSoftware.SYNIUM_FAMILY_TREE) {
            final Period period2 = GedcomConverter.parsePeriodDayMonthYear(childLine.getPayload());
            if(period2 != null && period2.isValid(false)) {
              period = period2;
              logger.warn(Messages.getText("Msg|Gedcom|InvalidDateConversion",
                  EventTexts.periodLabel(period), childLine.getLineNumber(), childLine.getText()));
            }
          }
          // An invalid date is not put on the fact; it is kept as an internal note of the owner, a
          // marker line followed by the raw payload, so no data is lost.
          if(period == null || !period.isValid(false)) {
            // Keep the invalid date as an internal note.
            period = null;
            logger.error(Messages.getText("Msg|Gedcom|FailedToConstruct|Period",
                childLine.getLineNumber(), childLine.getText()));
            final List<String> notes = new ArrayList<>();
            notes.add("$GEDCOM DATE$");
            notes.add(childLine.getPayload());
            GedcomMigrator.addNotes(currentOwner, NoteCategory.INTERNAL, notes);
          }
        }
        else if(childLine.getTag().equals("SOUR")) {
          final Source source = readSourceReference(childNode);
          if(source != null) {
            sources.add(source);
          }
          else {
            // A SOUR that yields no source is kept as an unknown child so its data can still be
            // stored on the owner.
            unknownNodes.add(childNode);
          }
        }
        else if(childLine.getTag().equals("NOTE") || childLine.getTag().equals("SNOTE")) {
          final Note note;
          // A NOTE with an id resolves through notesById and is skipped silently when the id is
          // unknown; an inline NOTE is built from its own lines.
          if(childLine.getId() != -1) {
            note = notesById.get(childLine.getId());
          }
          else {
            note = new Note(GedcomMigrator.getValueLines(childNode));
          }
          if(note != null) {
            sourceNotes.add(note);
          }
        }
        else if(childLine.getTag().equals("OBJE")) {
          // An unknown group id is ignored here without a log entry, unlike in readMaterialSource.
          if(childLine.getId() != -1) {
            final MaterialGroup materialGroup = materialGroupsById.get(childLine.getId());
            if(materialGroup != null) {
              materials.addAll(materialGroup.getMaterials());
            }
          }
          else {
            final MediaPath mediaPath = readMaterial(childNode);
            if(mediaPath != null) {
              materials.add(mediaPath);
            }
          }
        }
        else if(childLine.getTag().equals("_OBJE") && program == GedcomSoftware.ALDFAER) {
          // The material is read later in storeAldfaerMaterialReference, once the fact exists to
          // serve as part of the key.
          materialReferences.add(childNode); // Save to get material later.
        }
        else if(childLine.getTag().equals("ASSO") && program == GedcomSoftware.ALDFAER) {
          // Do nothing.
        }
        else if(childLine.getTag().equals("CHAN")) {
          // Do nothing.
        }
        else if(childLine.getTag().equals("ADDR") || childLine.getTag().equals("ADR1") ||
            childLine.getTag().equals("ADR2") || childLine.getTag().equals("ADR3") ||
            childLine.getTag().equals("CITY") ||
            childLine.getTag().equals("CTRY") ||
            childLine.getTag().equals("POST") ||
            childLine.getTag().equals("PLAC")) {
          // Address parts were already read into the place of an address fact; for any other type
          // they are treated as unknown children.
          if(factType != Fact.Type.ADDRESS) {
            unknownNodes.add(childNode);
          }
        }
        else {
          unknownNodes.add(childNode);
        }
      }
      catch(final Exception ex) {
        logger.error(Messages.getText("Msg|ErrorHandlingLine", childLine.getLineNumber()), ex);
      }
    }

    // Compose fact.
    if(factType == Fact.Type.ADDRESS) {
      // An address fact always gets a place, an empty one when no address part was found.
      if(place != null) {
        fact = new Fact(place);
      }
      else {
        fact = new Fact(new Place());
      }
    }
    else if(factType == Fact.Type.MISCELLANEOUS) {
      // The category comes from the tag label first, then from the custom TYPE text, then "<Note>"
      // for ATM files, then the localized unknown label; custom text used as the category is
      // cleared so it is not repeated in the note.
      if(category == null) {
        if(customFactType != null) {
          category = customFactType;
          customFactType = null;
        }
        else if(program == GedcomSoftware.ATM) {
          category = "<Note>";
        }
        else {
          category = Messages.getText("Text|Category|Unknown");
        }
      }
      // The note is built from the value lines, then the custom type text, then the flattened
      // notes, with a blank line between parts; for example value [x], custom "y" and one note [z]
      // give [x, "", y, "", z].
      final List<String> lines = new ArrayList<>(eventNote);
      if(customFactType != null) {
        if(!lines.isEmpty()) {
          lines.add("");
        }
        lines.add(customFactType);
      }
      if(!sourceNotes.isEmpty()) {
        if(!lines.isEmpty()) {
          lines.add("");
        }
        lines.addAll(GedcomMigrator.flattenNotes(sourceNotes));
        // Clearing stops the same notes from being stored again as fact notes at the end.
        sourceNotes.clear();
      }
      Note note = null;
      if(!lines.isEmpty()) {
        note = new Note(lines);
      }
      fact = new Fact(category,  note);
    }
    else {
      if(eventNote != null) {
        // For typed facts the value lines are joined into the fact's value, and their notes stay
        // in sourceNotes for the end of the method.
        fact = new Fact(factType, GedcomMigrator.joinLines(eventNote));
      }
      else {
        fact = new Fact(factType, null);
      }
    }

    fact.setPeriod(period);

    if(!sources.isEmpty()) {
      // Only the first source goes on the fact; the others go to the owner, as a note or as an
      // extra source depending on their kind.
      fact.setSource(sources.get(0));
      sources.remove(0);
      for(final Source source : sources) {
        addSourceToOwner(currentOwner, source);
      }
    }

    for(final GedcomNode node : materialReferences) {
      storeAldfaerMaterialReference(currentOwner, fact, node);
    }

    if(!materials.isEmpty()) {
      addEventMaterial(currentOwner, fact, materials);
    }

    if(!unknownNodes.isEmpty()) {
      boolean addUnknown = true;
      // Only for 7.0 files, since the constructor stores no other version than 5.5.1, with a
      // person owner, an EVEN tag and the ALDFAER or HUMOGEN program; when at least one
      // association is read, none of the unknown children are stored.
      if(version != GedcomVersion.VERSION_5_5_1
          && currentOwner instanceof Person
          && (rootNode.getLine().getTag().equals("EVEN")
          && (program == GedcomSoftware.ALDFAER
          || program == GedcomSoftware.HUMOGEN))) {
        final Person person = (Person)currentOwner;
        final List<Association> associations = readEventAssociations(person, rootNode);
        for(final Association association : associations) {
          person.loadPassiveAssociation(association);
        }
        // Only when the association cannot be handled, put the node as a note
        // to prevent loss of data.
        addUnknown = associations.isEmpty();
      }
      if(addUnknown) {
        // Unknown children are stored against this fact on the owner, so they are not lost.
        GedcomMigrator.addFactData(currentOwner, fact, unknownNodes);
      }
    }

    if(!sourceNotes.isEmpty()) {
      // Notes of typed facts and address facts are stored against the fact on the owner, since
      // they were not merged into a fact note above.
      GedcomMigrator.addFactNotes(currentOwner, fact, sourceNotes);
    }

    return fact;
  }

  /**
   * Merges the ADDR payload and ADR1 to ADR3 into one address line, uses CITY, with STAE appended,
   * as the region and CTRY as the country. For example ADDR "Main St 1", ADR1 "Main St 1", ADR2
   * "Floor 2", CITY "Town" and STAE "Area" give the name "Main St 1, Floor 2" and the region
   * "Town, Area". Unexpected tags are stored as unsupported on currentOwner.
   */
  private Place readAddress(final GedcomNode rootNode){
    String addressLine = rootNode.getLine().getPayload();
    String administrative = null;
    String state = null;
    String nation = null;
    String line1 = null;
    String line2 = null;
    String line3 = null;

    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      final String payload = GenealogyUtil.normalizeWhitespace(line.getPayload());
      try {
        if(line.getTag().equals("CONT")) {
          // Line has been handled already.
        }
        else if(line.getTag().equals("ADDR")) {
          // A child ADDR fills the address line only when the root line has no payload.
          if(addressLine == null || addressLine.isEmpty()) {
            addressLine = payload;
          }
        }
        else if(line.getTag().equals("ADR1")) {
          line1 = payload;
        }
        else if(line.getTag().equals("ADR2")) {
          line2 = payload;
        }
        else if(line.getTag().equals("ADR3")) {
          line3 = payload;
        }
        else if(line.getTag().equals("CITY")) {
          administrative = payload;
        }
        else if(line.getTag().equals("CTRY")) {
          nation = payload;
        }
        else if(line.getTag().equals("STAE")) {
          state = payload;
        }
        else {
          GedcomMigrator.addUnsupportedTag(currentOwner, node);
          if(logger.isDebugEnabled()) {
            logger.debug("Unexpected tag within address: " + line);
          }
        }
      }
      catch(final Exception ex) {
        logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), ex);
      }
    }

    final Place place = new Place();

    if(line1 != null) {
      if(addressLine == null) {
        addressLine = line1;
      }
      else {
        // ADR1 is skipped only on an exact match, while ADR2 and ADR3 are also skipped when the
        // address line already contains them.
        if(!addressLine.equals(line1)) {
          addressLine = addressLine + ", " + line1;
        }
      }
    }
    if(line2 != null) {
      if(addressLine == null) {
        addressLine = line2;
      }
      else {
        if(!addressLine.equals(line2) && !addressLine.contains(line2)) {
          addressLine = addressLine + ", " + line2;
        }
      }
    }
    if(line3 != null) {
      if(addressLine == null) {
        addressLine = line3;
      }
      else {
        if(!addressLine.equals(line3) && !addressLine.contains(line3)) {
          addressLine = addressLine + ", " + line3;
        }
      }
    }
    if(administrative != null) {
      // When the city equals the whole address line the name is cleared so the same text is not
      // shown twice; for example ADDR "Town" with CITY "Town" gives no name and the region "Town".
      // The check is repeated after the state is appended.
      if(administrative.equals(addressLine)) {
        addressLine = null;
      }
    }
    if(state != null) {
      if(administrative == null) {
        administrative = state;
      }
      else {
        administrative = administrative + ", " + state;
      }
    }
    if(administrative != null) {
      if(administrative.equals(addressLine)) {
        addressLine = null;
      }
    }
    place.setName(addressLine);
    place.setRegion(administrative);
    place.setCountry(nation);

    return place;
  }

  /**
   * Reads a RESI node into a place or null. An ADDR with children is read as a nested address, a
   * childless ADDR payload becomes the name, PLAC becomes the region and CTRY the country; for
   * GRAMPS files ADDR is ignored and TYPE supplies the name. Parts read directly only fill the
   * gaps of the nested address.
   */
  private Place readResidence(final GedcomNode rootNode) {
    Place place = null;
    String type = null;
    String city = null;
    String nation = null;

    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      final String payload = GenealogyUtil.normalizeWhitespace(line.getPayload());
      try {
        if(line.getTag().equals("ADDR")) {
          if(program == GedcomSoftware.GRAMPS) {
            // Ignored for Gramps.
          }
          else {
            // ADDR based on embedded ADR lines.
            if(node.hasChildren()) {
              place = readAddress(node);
            }
            else {
              type = payload;
            }
          }
        }
        else if(line.getTag().equals("PLAC")) {
          city = payload;
        }
        else if(line.getTag().equals("CTRY")) {
          nation = payload;
        }
        else if(line.getTag().equals("TYPE") && program == GedcomSoftware.GRAMPS) {
          if(type == null) {
            // The TYPE payload becomes the name only when no name was set before it, so a
            // childless ADDR read earlier is kept.
            type = line.getPayload();
          }
        }
        else if(line.getTag().equals("DATE")) {
          // Ignored.
        }
        else if(line.getTag().equals("SOUR")) {
          // Ignored.
        }
        else if(line.getTag().equals("NOTE") || line.getTag().equals("SNOTE")) {
          // Ignored.
        }
        else if(line.getTag().equals("CHAN")) {
          // Ignored.
        }
        else if(line.getTag().equals("OBJE")) {
          // Ignored.
        }
        else {
          GedcomMigrator.addUnsupportedTag(currentOwner, node);
          // The debug line is left out for tags the program is known to support.
          if(logger.isDebugEnabled() && !getSupportedTags(program).contains(line.getTag())) {
            logger.debug("Unexpected tag within address: " + line);
          }
        }
      }
      catch(final Exception ex) {
        logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), ex);
      }
    }

    if(type != null || city != null || nation != null) {
      if(place == null) {
        place = new Place();
        place.setName(type);
        place.setRegion(city);
        place.setCountry(nation);
      }
      else {
        if(place.getName() == null && type != null) {
          place.setName(type);
        }
        if(place.getRegion() == null && city != null) {
          place.setRegion(city);
        }
        if(place.getCountry() == null && nation != null) {
          place.setCountry(nation);
        }
      }
    }

    // No address part found.
    if(place != null && !place.hasAnyPart()) {
      place = null;
    }

    if(place == null && rootNode.getLine().getPayload() != null) {
      // Payload not yet handled.
      final String payload2 = GenealogyUtil.normalizeWhitespace(rootNode.getLine().getPayload());
      // The RESI payload becomes the region only when no address part was found at all; for
      // example a childless RESI "Town" gives a place with the region "Town".
      if(!payload2.isEmpty()) {
        place = new Place();
        place.setRegion(payload2);
      }
    }

    return place;
  }

  // Event categories used in ATM.
  private static String getCategoryLabel(final String tag) {
    // Returns the localized category for the twelve tags that readFact turns into MISCELLANEOUS
    // facts; any other tag gives null, which leaves the category to later steps in readFact.
    return switch(tag) {
      case "ADOP" -> Messages.getText("Text|Category|Adoption");
      case "CENS" -> Messages.getText("Text|Category|Census");
      case "CONF" -> Messages.getText("Text|Category|Confirmation");
      case "EMIG" -> Messages.getText("Text|Category|Emigration");
      case "FCOM" -> Messages.getText("Text|Category|FirstCommunion");
      case "GRAD" -> Messages.getText("Text|Category|Graduation");
      case "IMMI" -> Messages.getText("Text|Category|Immigration");
      case "NATI" -> Messages.getText("Text|Category|Nationality");
      case "NATU" -> Messages.getText("Text|Category|Naturalization");
      case "PROB" -> Messages.getText("Text|Category|Probate");
      case "RETI" -> Messages.getText("Text|Category|Retirement");
      case "WILL" -> Messages.getText("Text|Category|Will");
      default -> null;
    };
  }

  protected MaterialGroup getMaterialGroup(final int refId) {
    // Returns null for an unknown id and before the OBJE section has been read.
    return materialGroupsById.get(refId);
  }

  /**
   * Static method to read the visibility of a note.
   *
   * @param rootNode the root node for the note
   * @return the note visibility level
   */
  protected static NoteCategory readNoteVisibility(final GedcomNode rootNode) {
    // Any _HIDDEN child makes the note internal, whatever its payload; without one the note is a
    // person note.
    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      if(line.getTag().equals("_HIDDEN")) {
        return NoteCategory.INTERNAL;
      }
    }
    return NoteCategory.PERSON;
  }

  /**
   * Static method to extract the pedigree type.
   *
   * @param rootNode the FAMC Tag or Object rootNode of the child
   * @return the PedigreeType
   */
  protected static PedigreeType readPedigree(final GedcomNode rootNode) {
    // The first PEDI or _PEDI child decides the result. Its upper-cased payload is first matched
    // exactly against the enum names, so "birth" gives BIRTH. Otherwise a prefix decides:
    // "Adoption" gives ADOPTED, "Foster child" gives FOSTER and anything else OTHER. With no
    // pedigree child the result is NONE.
    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      if(line.getTag().equals("PEDI") || line.getTag().equals("_PEDI")) {
        final String pedigreeText = line.getPayload().toUpperCase();
        PedigreeType pedigreeType = null;
        // Is the value equal to a known enum value?
        try {
          pedigreeType = Enum.valueOf(PedigreeType.class, pedigreeText);
        }
        catch(final Exception ex) {
          // Ignore.
        }
        // When the pedigree text does not contain a regular pedigree value, check for common
        // values.
        if(pedigreeType == null) {
          if(pedigreeText.startsWith("ADOP")) {
            pedigreeType = PedigreeType.ADOPTED;
          }
          else if(pedigreeText.startsWith("FOSTER")) {
            pedigreeType = PedigreeType.FOSTER;
          }
          else {
            pedigreeType = PedigreeType.OTHER;
          }
        }
        return pedigreeType;
      }
    }
    return PedigreeType.NONE;
  }

  /**
   * The first DATE with a payload gives the date, while TIME lines under every DATE child replace
   * the time, so the last one wins. The time defaults to midnight, and a missing date or one
   * without a year gives null.
   */
  protected static DatedItem readDateTime(final GedcomNode rootNode) {
    HistoricalDate date = null;
    TimeOfDay time = new TimeOfDay(0, 0, 0);
    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      try {
        if(line.getTag().equals("DATE")) {
          if(date == null) {
            if(line.getPayload() != null) {
              date = GedcomConverter.parseDateValue(line.getPayload());
            }
          }
          for(final GedcomNode subnode : node.getChildren()) {
            final GedcomLine subLine = subnode.getLine();
            if(subLine.getTag().equals("TIME")) {
              time = GedcomConverter.parseTime(subLine.getPayload());
            }
          }
        }
      }
      catch(final Exception ex) {
        logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), ex);
      }
    }
    if(date != null && date.hasYear()) {
      return new DatedItem(date, time);
    }
    else {
      return null;
    }
  }

  /**
   * Splits the payload on single spaces: the first three pieces form the date and the fourth is
   * the time, so "12 MAR 1901 10:15" gives that date at 10:15. Fewer than three pieces give null,
   * and pieces after the fourth are ignored.
   */
  protected static DatedItem parseDateTime(final GedcomNode rootNode) {
    TimeOfDay time = new TimeOfDay(0, 0, 0);
    final String[] pieces = rootNode.getLine().getPayload().split(" ");
    if(pieces.length > 2) {
      final HistoricalDate date = GedcomConverter.parseDateValue(
          pieces[0] + " " + pieces[1] + " " + pieces[2]
      );
      if(pieces.length > 3) {
        time = GedcomConverter.parseTime(pieces[3]);
      }
      return new DatedItem(date, time);
    }
    else {
      return null;
    }
  }

  /**
   * _OBJECTION wins over _PUBLISH whatever their order, giving EXCLUDE; _PUBLISH alone gives
   * CONSENT and neither gives STANDARD. NOTE children are stored as internal notes of
   * currentOwner.
   */
  protected PublicationType readPublicationType(final GedcomNode rootNode) {
    boolean publishConsent = false;
    boolean privacy = false;
    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      try {
        if(line.getTag().equals("_PUBLISH")) {
          publishConsent = true;
        }
        else if(line.getTag().equals("_OBJECTION")) {
          privacy = true;
        }
        else if(line.getTag().equals("NOTE") || line.getTag().equals("SNOTE")) {
          final Note note = readNoteReference(node);
          GedcomMigrator.addNotes(currentOwner, NoteCategory.INTERNAL, note.getLines());
        }
      }
      catch(final Exception ex) {
        logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), ex);
      }
    }
    if(privacy) {
      return PublicationType.EXCLUDE;
    }
    if(publishConsent) {
      return PublicationType.CONSENT;
    }
    return PublicationType.STANDARD;
  }

  /**
   * CONT lines are joined with ", " instead of a newline and CONC lines are not used, so "Main St"
   * with CONT "Town" gives "Main St, Town" before whitespace is normalized.
   */
  protected static String readMultilineText(final GedcomNode rootNode) {
    String text = rootNode.getLine().getPayload();
    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      try {
        if(line.getTag().equals("CONT")) {
          text += ", " + line.getPayload();
        }
      }
      catch(final Exception ex) {
        logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), ex);
      }
    }
    return GenealogyUtil.normalizeWhitespace(text);
  }

  /**
   * Links the person referenced by a HUSB or WIFE line to the family. When the person's own record
   * does not name this family, a warning is logged but the link is still made. A _QUALITY or _QUAY
   * sub-tag adds a quality link between the family's current husband and wife; other sub-tags are
   * stored as unsupported on the family.
   */
  protected void connectPartner(final Family family, final GedcomNode node) {
    final String tag = node.getLine().getTag();
    final Person person = genealogy.getPerson(node.getLine().getId());
    if(!person.getPartnerFamilyIds().contains(family.getId())) {
      if(tag.equals("HUSB")) {
        logger.warn(Messages.getText("Msg|Gedcom|HusbandInconsistency",
            person.getDescription(), family.getIdName()));
      }
      else {
        logger.warn(Messages.getText("Msg|Gedcom|WifeInconsistency",
            person.getDescription(), family.getIdName()));
      }
    }
    person.addPartnerFamily(family);
    for(final GedcomNode subNode : node.getChildren()) {
      final GedcomLine subLine = subNode.getLine();
      if(subLine.getTag().equals("_QUALITY")
          || subLine.getTag().startsWith("_QUAY")) {
        family.loadQualityLink(new QualityLink(family.getHusband(), family.getWife()));
      }
      else {
        GedcomMigrator.addUnsupportedTag(family, subNode);
      }
    }
  }

  /**
   * Decides whether the child referenced by the node joins this family. When the child's record
   * names other families but not this one, the check below is skipped and the child is added
   * directly. When the child already has a parent family, the family the child's record names
   * wins; if both or neither are named, equal pedigree codes favour the new family only when it
   * has more partners and shares one with the old, and otherwise the lower code wins. A rejected
   * new family gets a parent-type note and the method returns without linking.
   */
  @SuppressWarnings({"Duplicates", "WeakerAccess"})
  protected void connectChild(final Family family, final GedcomNode node) {
    final Person child = genealogy.getPerson(node.getLine().getId());
    if(logger.isDebugEnabled()) {
      if(child.getParentFamilyIds().size() != 1) {
        logger.debug("Problem connecting child - parent family IDs: " + child.getParentFamilyIds());
      }
    }
    if(child.getParentFamilyIds().containsKey(family.getId()) || child.getParentFamilyIds().isEmpty()) {
      if(child.getParentFamily() != null) {
        // Determine which family should be used: the newly found one or the older one?
        // - use the newly found one when the pedigree type is the same but the first parent(s)
        //   (registered as partners) are found in the new family.
        // - otherwise use the type.
        boolean replaceParentFamily = false;
        final Family parentFamily = child.getParentFamily();
        if(child.getParentFamilyIds().containsKey(family.getId()) && !child.getParentFamilyIds().containsKey(parentFamily.getId())) {
          replaceParentFamily = true;
        }
        else if(!child.getParentFamilyIds().containsKey(family.getId()) && child.getParentFamilyIds().containsKey(parentFamily.getId())) {
          replaceParentFamily = false;
        }
        else {
          final Integer newFamilyPedigreeType = child.getParentFamilyIds().get(family.getId());
          final Integer oldFamilyPedigreeType = child.getParentFamilyIds().get(parentFamily.getId());
          if(Objects.equals(newFamilyPedigreeType, oldFamilyPedigreeType)) {
            // For example, an old family holding only the mother and a new family holding mother
            // and father, both with the same code, makes the new family replace the old one.
            if(parentFamily.getPartners().size() < family.getPartners().size()) {
              if(family.getPartners().contains(parentFamily.getHusband()) ||
                  family.getPartners().contains(parentFamily.getWife())) {
                replaceParentFamily = true;
              }
            }
          }
          else if(newFamilyPedigreeType < oldFamilyPedigreeType) {
            replaceParentFamily = true;
          }
        }
        if(replaceParentFamily) {
          // The child's quality links are removed before the child is removed from the old family,
          // so none are left pointing at it there.
          parentFamily.removeQualityLinks(child);
          parentFamily.removeChild(child);
          logger.warn(Messages.getText("Msg|Gedcom|ChildNotConnectedToFamily",
              child.getDescription(), parentFamily));
        }
        else {
          addParentTypeNote(child, family);
          logger.warn(Messages.getText("Msg|Gedcom|ChildNotConnectedToFamily",
              child.getDescription(), family));
          return;
        }
      }
    }
    family.loadChild(child);
    for(final GedcomNode subNode : node.getChildren()) {
      final GedcomLine subLine = subNode.getLine();
      // Quality sub-tags link the husband or the wife to this child; other sub-tags are stored as
      // unsupported on the family.
      if(subLine.getTag().equals("_QUALITY_HUSBAND")
          || subLine.getTag().equals("_QUAYHUSB")) {
        family.loadQualityLink(new QualityLink(family.getHusband(), child));
      }
      else if(subLine.getTag().equals("_QUALITY_WIFE")
          || subLine.getTag().equals("_QUAYWIFE")) {
        family.loadQualityLink(new QualityLink(family.getWife(), child));
      }
      else {
        GedcomMigrator.addUnsupportedTag(family, subNode);
      }
    }
    // Runs only for an accepted family; the rejected case adds its note before returning.
    addParentTypeNote(child, family);
  }

  private static void addParentTypeNote(final Person person, final Family family) {
    // Only families named by the child's own record carry a pedigree code; for others nothing is
    // noted.
    if(!person.getParentFamilyIds().containsKey(family.getId())) {
      return;
    }

    final int relationCode = person.getParentFamilyIds().get(family.getId());
    final PedigreeType relationType = PedigreeType.fromCode(relationCode);

    final String messageKey = switch(relationType) {
      case NONE, BIRTH -> null;
      case ADOPTED -> "Text|Gedcom|AdoptiveParent";
      case FOSTER -> "Text|Gedcom|FosterParent";
      case OTHER -> "Text|Gedcom|NotBiologicalParent";
    };
    if(messageKey == null) {
      return;
    }

    // One line per partner, so a FOSTER code in a family with two partners adds two person notes
    // to the child.
    final List<String> lines = new ArrayList<>();
    for(final Person parent : family.getPartners()) {
      lines.add(Messages.getText(messageKey, parent));
    }
    GedcomMigrator.addNotes(person, NoteCategory.PERSON, lines);
  }

  /**
   * Needs a FILE child and returns null without one; the last FILE wins. TITL and NOTE lines are
   * merged into one title list, _PARTNER is skipped because findPartnerId reads it, and other tags
   * are stored as unsupported on currentOwner.
   */
  protected MediaPath readMaterial(final GedcomNode rootNode) {
    MediaPath materialFile = null;
    List<String> materialTitle = null;
    List<String> materialNotes = null;
    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      try {
        if(line.getTag().equals("FILE")) {
          materialFile = createMaterial(line.getPayload());
        }
        else if(line.getTag().equals("FORM")) {
          // Ignored.
        }
        else if(line.getTag().equals("TITL")) {
          materialTitle = GedcomMigrator.getValueLines(node);
        }
        else if(line.getTag().equals("NOTE")) {
          materialNotes = GedcomMigrator.getValueLines(node);
        }
        // Aldfaer
        else if(line.getTag().equals("_PARTNER")) {
          // Do nothing.
        }
        else {
          GedcomMigrator.addUnsupportedTag(currentOwner, node);
        }
      }
      catch(final Exception ex) {
        logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), ex);
      }
    }

    if(materialFile == null) {
      return null;
    }

    // Notes are appended to the title list returned by GedcomMigrator.getValueLines, so that list
    // is changed in place.
    if(materialNotes != null) {
      if(materialTitle == null) {
        materialTitle = materialNotes;
      }
      else {
        materialTitle.addAll(materialNotes);
      }
    }

    if(materialTitle != null) {
      return new TitledMaterial(materialFile, materialTitle);
    }
    else {
      return materialFile;
    }
  }

  protected MediaPath createMaterial(final String path) {
    // A null or empty path gives no material, which the callers use to skip the entry.
    if(path == null || path.isEmpty()) {
      return null;
    }
    String actualPath = path;
    if(version == GedcomVersion.VERSION_7_0) {
      if(actualPath.startsWith("file://")) {
        actualPath = actualPath.substring("file://".length());
      }
      actualPath = UrlUtils.decodeSpaces(actualPath);
    }
    return GedcomConverter.createMaterial(actualPath);
  }

  protected static void addMaterialGroupMaterials(
      final GenealogyEntity owner, final MaterialGroup materialGroup) {

    // Each material is routed on its own, so one group can give portraits and facts at the same
    // time.
    for(final MediaPath material : materialGroup.getMaterials()) {
      addMaterialToOwner(owner, material);
    }
  }

  protected void addMaterialFromNode(final GenealogyEntity owner, final GedcomNode node) {
    final MediaPath material = readMaterial(node);
    if(material != null) {
      addMaterialToOwner(owner, material);
    }
  }

  /**
   * Routes one material by its type: an image becomes a portrait, a document becomes a material
   * fact, a URL becomes a fact with a URL source, and a MISCELLANEOUS one is only reported. For a
   * family owner the same portrait or fact object is added to each partner; owners that are
   * neither person nor family get nothing.
   */
  private static void addMaterialToOwner(final GenealogyEntity owner, final MediaPath materialFile) {
    if(logger.isDebugEnabled()) {
      logger.debug("handleMaterialForOwner for: " + owner + " -> " + materialFile);
    }
    final MaterialType materialType = MaterialType.fromMaterial(materialFile);
    if(materialType == MaterialType.IMAGE) {
      final Portrait portrait;
      if(materialFile instanceof TitledMaterial) {
        final TitledMaterial titledMaterial = (TitledMaterial)materialFile;
        // A titled material is stored as a portrait built from a MediaPath made from it plus its
        // titles, so the titles sit on the portrait.
        portrait = new Portrait(new MediaPath(titledMaterial), titledMaterial.getTitles());
      }
      else {
        portrait = new Portrait(materialFile);
      }
      if(owner instanceof Person) {
        ((Person)owner).addPortrait(portrait);
      }
      else if(owner instanceof Family) {
        final Family family = (Family)owner;
        for(final Person person : family.getPartners()) {
          person.addPortrait(portrait);
        }
      }
    }
    else if(materialType == MaterialType.DOCUMENT
        || materialType == MaterialType.UNSUPPORTED_DOCUMENT) {
      final Fact fact = new Fact(Messages.getText("Text|Category|Material"), null);
      fact.setSource(new Source(new SourceMaterial(materialFile)));
      if(owner instanceof Person) {
        ((Person)owner).addFact(fact);
      }
      else if(owner instanceof Family) {
        final Family family = (Family)owner;
        for(final Person person : family.getPartners()) {
          person.addFact(fact);
        }
      }
    }
    else if(materialType == MaterialType.URL) {
      final Fact fact = new Fact(Messages.getText("Text|Category|Material"), null);
      fact.setSource(new Source(Source.DataType.URL, materialFile.getPath()));
      if(owner instanceof Person) {
        ((Person)owner).addFact(fact);
      }
      else if(owner instanceof Family) {
        final Family family = (Family)owner;
        for(final Person person : family.getPartners()) {
          person.addFact(fact);
        }
      }
    }
    else if(materialType == MaterialType.MISCELLANEOUS) {
      logger.warn(Messages.getText("Msg|Gedcom|UnsupportedMaterialDisconnected",
          owner.getDescription(), materialFile.getPath()));
    }
  }

  /**
   * Attaches event material to a sourced item and changes the caller's list: MISCELLANEOUS entries
   * are removed and reported, URLs are moved to their own list, and the rest becomes one source.
   * Sources that do not fit on the item go to the owner through addSourceWithNoteType.
   */
  protected void addEventMaterial(
      final GenealogyEntity owner, final Sourced sourced, final List<MediaPath> materials) {

    if(logger.isDebugEnabled()) {
      logger.debug("handleEventMaterial for: " + owner + " - " + sourced + " -> " + materials);
    }

    final List<MediaPath> urls = new ArrayList<>();

    // Iterating over an array copy allows removing entries from the list inside the loop.
    for(final MediaPath mediaPath : materials.toArray(new MediaPath[0])) {
      final MaterialType materialType = MaterialType.fromMaterial(mediaPath);
      if(materialType == MaterialType.MISCELLANEOUS) {
        materials.remove(mediaPath);
        logger.warn(Messages.getText("Msg|Gedcom|UnsupportedMaterialDisconnected",
            owner.getDescription(), mediaPath));
      }
      else if(materialType == MaterialType.URL) {
        urls.add(mediaPath);
        materials.remove(mediaPath);
      }
    }

    // Create data source for events with material.
    if(!materials.isEmpty()) {
      final Source source;
      // One material gives a single-material source; several are wrapped in one SourceRecord.
      if(materials.size() == 1) {
        source = new Source(new SourceMaterial(materials.get(0)));
      }
      else {
        final SourceRecord sourceRecord = new SourceRecord(materials);
        source = new Source(new SourceMaterial(sourceRecord));
      }
      final Source sourceObject = sourced.getSource();
      // An existing source with material is kept and the new source is added to the owner;
      // otherwise the new source replaces it and the old one is added to the owner.
      if(sourceObject != null && sourceObject.hasMaterial()) {
        addSourceWithNoteType(owner, source, GedcomMigrator.getEventCategory(sourced));
      }
      else {
        sourced.setSource(source);
        if(sourceObject != null) {
          addSourceWithNoteType(owner, sourceObject, GedcomMigrator.getEventCategory(sourced));
        }
      }
    }

    // A single URL becomes the source when there is none or only a text source.
    // Otherwise each URL becomes a new Fact (when the target is not a Fact)
    // or an extra source of the owner.
    if(urls.isEmpty()) {
      return;
    }
    if(logger.isDebugEnabled()) {
      logger.debug("URL list: " + urls);
    }
    final boolean storeAsSource = (!sourced.hasSource() || sourced.getSource().getType() == Source.DataType.TEXT)
        && urls.size() == 1;
    // Decided after the material step, so a source just set there counts. For example, one image
    // and one URL on a fact without a source: the image becomes the fact's source, and if that
    // source's type is not TEXT the URL cannot replace it; since the item is a fact it is not
    // stored as a new fact either, and goes to the owner as an extra source.
    final boolean storeAsFact = !storeAsSource && !(sourced instanceof Fact);
    if(logger.isDebugEnabled()) {
      logger.debug("storeAsSource: " + storeAsSource + " - storeAsFact: " + storeAsFact);
    }
    for(final MediaPath mediaPath : urls) {
      final Source source = new Source(Source.DataType.URL, mediaPath.getPath());
      if(storeAsSource) {
        // With storeAsSource there is exactly one URL, so it replaces any text source once.
        sourced.setSource(source);
      }
      else if(storeAsFact) {
        // Each URL becomes its own source fact, added to the person or to each family partner.
        final Fact fact = new Fact(Messages.getText("Text|Category|Source"), null);
        fact.setSource(source);
        if(owner instanceof Person) {
          ((Person)owner).addFact(fact);
        }
        else if(owner instanceof Family) {
          final Family family = (Family)owner;
          for(final Person person : family.getPartners()) {
            person.addFact(fact);
          }
        }
      }
      else {
        addSourceWithNoteType(owner, source, GedcomMigrator.getEventCategory(sourced));
      }
    }
  }

  /**
   * Groups the reference under its owner and sourced item, so all references of one event reach
   * addEventMaterial together. The material is read now; the person is the owner itself, or for a
   * family the partner named by the _PARTNER child, looked up in genealogy, which is filled before
   * families are read.
   */
  protected void storeAldfaerMaterialReference(
      final GenealogyEntity owner, final Sourced sourced, final GedcomNode rootNode) {

    if(logger.isDebugEnabled()) {
      logger.debug("storeAldfaerMaterialReference for: " + owner + " - " + sourced + " -> " + rootNode);
    }
    final MaterialReferenceKey key = new MaterialReferenceKey(owner, sourced);
    List<PersonMaterial> list = aldfaerReferences.get(key);
    if(list == null) {
      list = new ArrayList<>();
      aldfaerReferences.put(key, list);
    }
    final Person person;
    if(owner instanceof Person) {
      person = (Person)owner;
    }
    else {
      final int personId = findPartnerId(rootNode);
      person = genealogy.getPerson(personId);
    }
    final PersonMaterial personMaterial = new PersonMaterial(readMaterial(rootNode), person);
    list.add(personMaterial);
  }

  private static int findPartnerId(final GedcomNode rootNode) {
    // Gives the id of the first _PARTNER child, or -1 when there is none.
    int id = -1;
    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      if(line.getTag().equals("_PARTNER")) {
        id = line.getId();
        break;
      }
    }
    return id;
  }

  /**
   * Runs once after all records are read; with no stored references it does nothing.
   */
  protected void handleAldfaerMaterialReferences() {
    if(aldfaerReferences.isEmpty()) {
      return;
    }

    if(logger.isDebugEnabled()) {
      logger.debug("handleAldfaerMaterialReferences");
    }

    for(final MaterialReferenceKey key : aldfaerReferences.keySet()) {
      final List<PersonMaterial> list = aldfaerReferences.get(key);
      final List<MediaPath> materials = new ArrayList<>();
      // Each entry's material is taken first and removeMaterial is called on it afterwards, so the
      // material must be collected before that call.
      for(final PersonMaterial personMaterial : list) {
        materials.add(personMaterial.getMaterial());
        personMaterial.removeMaterial();
      }
      // All materials of one event are handled in one call, so several references of one event
      // form a single SourceRecord rather than separate sources.
      addEventMaterial(key.getEntity(), key.getType(), materials);
    }

    if(logger.isDebugEnabled()) {
      logger.debug("handleAldfaerMaterialReferences finished");
    }
  }

  // *** Source ***

  @SuppressWarnings({"unused", "RedundantSuppression"})
  protected List<Source> readNodeSources(final GenealogyEntity owner, final GedcomNode rootNode) {
    // Collects every SOUR child that resolves to a source, in file order; unresolved ones are left
    // out and an error in one child does not stop the rest.
    final List<Source> sources = new ArrayList<>();
    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      try {
        if(line.getTag().equals("SOUR")) {
          final Source source = readSourceReference(node);
          if(source != null) {
            sources.add(source);
          }
        }
      }
      catch(final Exception ex) {
        logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), ex);
      }
    }

    if(sources.size() > 1) {
      logger.debug("Rescue multiple sources " + rootNode);
    }

    return sources;
  }

  protected void addSourceFromNode(final GenealogyEntity owner, final GedcomNode node) {
    // An unresolved reference is stored as an unsupported tag on the owner, so its data is kept.
    final Source source = readSourceReference(node);
    if(source != null) {
      addSourceToOwner(owner, source);
    }
    else {
      GedcomMigrator.addUnsupportedTag(owner, node);
    }
  }

  /**
   * Resolves a SOUR line either as inline text or as a reference to a source record. An inline
   * citation joins the payload with CONC lines directly and with CONT lines after a newline, so
   * "Parish" plus CONC " book" plus CONT "p. 4" gives "Parish book\np. 4". For a reference with
   * children, the record source and the source read from the citation's own children are merged,
   * or one of them is kept and the other goes to currentOwner.
   */
  protected Source readSourceReference(final GedcomNode rootNode) {
    // A source reference without an ID holds its text in the line itself.
    // Returns null when that text is empty.
    if(rootNode.getLine().getId() == -1) {
      String text = "";
      if(rootNode.getLine().getPayload() != null) {
        text = rootNode.getLine().getPayload();
      }
      for(final GedcomNode node : rootNode.getChildren()) {
        final GedcomLine line = node.getLine();
        if(line.getTag().equals("CONC")) {
          text += line.getPayload();
        }
        else if(line.getTag().equals("CONT")) {
          text += "\n" + line.getPayload();
        }
        else if(line.getTag().equals("DATA") && program == GedcomSoftware.GENI
            || line.getTag().equals("REFN") || line.getTag().equals("QUAY")) {
          // Ignored.
        }
        else {
          logger.debug("SOURCE handling problem (unexpected tag found) " + node);
        }
      }
      if(text.isEmpty()) {
        return null;
      }
      else {
        return new Source(Source.DataType.TEXT, text);
      }
    }
    else {
      // The source reference is an ID.
      Source source = sourcesById.get(rootNode.getLine().getId());
      // Without children the record source is returned as is, which is null for an unknown id.
      if(!rootNode.hasChildren()) {
        return source;
      }

      // Check if a (PAGE subline) can be added to a text source.
      boolean handleOwnerNode = true;
      // A text source whose citation only holds PAGE lines gets the pages appended, so "Register"
      // with PAGE "12" gives "Register, 12"; any other child sends the node down the full path,
      // and the pages appended so far stay on the source.
      if(source != null && source.getType() == Source.DataType.TEXT) {
        // Check new source data.
        handleOwnerNode = false;
        for(final GedcomNode node : rootNode.getChildren()) {
          final GedcomLine line = node.getLine();
          if(line.getTag().equals("PAGE")) {
            final String pageText = GedcomMigrator.getSingleLineValue(node);
            if(pageText != null && !pageText.isEmpty()) {
              // Add page to text.
              source = new Source(Source.DataType.TEXT,
                  source.getData() + ", " + pageText);
            }
          }
          else {
            handleOwnerNode = true;
          }
        }
      }
      // Do not read the remaining children when the origin source could be modified.
      if(!handleOwnerNode) {
        return source;
      }

      // Try and handle the children of the source itself. This may fail, i.e. return null
      // when the source knows unsupported tags (i.e. only NOTEs). The check above
      // handles the case that a node only needs information from the parent.
      final Source nodeSource = readSource(rootNode);
      if(nodeSource == null) {
        return source;
      }

      if(source == null) {
        return nodeSource;
      }

      // Identical sources need no merge and nothing is added to the owner.
      if(source.equals(nodeSource)) {
        return source;
      }

      // A null merge result means the two kinds cannot be combined and both are kept, one returned
      // and one stored on the owner.
      final Source mergedSource = mergeSources(source, nodeSource);
      if(mergedSource != null) {
        return mergedSource;
      }

      // When the parent has no material or just text, then add the parent
      // to make sure it is also considered, and return the material.
      if(!source.hasMaterial() && nodeSource.hasMaterial()) {
        addSourceToOwner(currentOwner, source);
        return nodeSource;
      }
      else {
        addSourceToOwner(currentOwner, nodeSource);
        return source;
      }
    }
  }

  protected void addSourceToOwner(final GenealogyEntity owner, final Source source) {
    // Sources that end up as notes go to the internal category for persons and to the relationship
    // category for any other owner.
    if(owner instanceof Person) {
      addSourceWithNoteType(owner, source, NoteCategory.INTERNAL);
    }
    else {
      addSourceWithNoteType(owner, source, NoteCategory.RELATIONSHIP);
    }
  }

  protected void addSourceWithNoteType(
      final GenealogyEntity owner, final Source source, final NoteCategory noteType) {

    // A null source is ignored, so callers can pass lookup results unchecked.
    if(source == null) {
      return;
    }

    // URL and material sources cannot be written as note text, so they are collected per owner for
    // GedcomPostProcessor; any other source becomes a note line made of the localized source label
    // and the content.
    if(source.getType() == Source.DataType.URL || source.hasMaterial()) {
      List<Source> list = sourcesByOwner.get(owner);
      if(list == null) {
        list = new ArrayList<>();
        sourcesByOwner.put(owner,  list);
      }
      list.add(source);
    }
    else {
      GedcomMigrator.addNote(owner, noteType,
          Messages.getText("Field|Source") + ": " + source.getContent());
    }
  }

  /**
   * Combines a record source with the source read from a citation. Text plus text is joined with
   * ", "; text plus URL keeps only the URL; text with material puts the text into the material's
   * title or note, or keeps the material alone when that fails. A URL record absorbs text, and
   * material absorbs text. A null result means the pair cannot be merged and the caller keeps
   * both.
   */
  protected static Source mergeSources(final Source source, final Source nodeSource) {
    // Merge sources.
    if(source.getType() == Source.DataType.TEXT) {
      switch(nodeSource.getType()) {
        case TEXT -> {
          return new Source(Source.DataType.TEXT, source.getData() + ", " + nodeSource.getData());
        }
        case URL -> {
          return nodeSource;
        }
        case MATERIAL -> {
          // Try and add the text to the material. Text in a material list
          // can be part of the title (preferred) or else the description.
          final SourceMaterial sourceMaterial = addTextToMaterial(
              nodeSource.getSourceMaterial(), source.getData());
          if(sourceMaterial != null) {
            return new Source(sourceMaterial);
          }
          else {
            return nodeSource;
          }
        }
      }
    }
    else if(source.getType() == Source.DataType.URL) {
      return switch(nodeSource.getType()) {
        case TEXT -> source;
        case URL -> null; // Handle as a separate source in the parent Note.
        case MATERIAL -> null; // Handle as a separate source in the parent Note.
      };
    }
    else if(source.getType() == Source.DataType.MATERIAL) {
      switch(nodeSource.getType()) {
        case TEXT -> {
          // Try and add the text to the material. Text in a material list
          // can be part of the title (preferred) or else the description.
          final SourceMaterial sourceMaterial = addTextToMaterial(
              source.getSourceMaterial(), nodeSource.getData());
          if(sourceMaterial != null) {
            return new Source(sourceMaterial);
          }
          else {
            return source;
          }
        }
        case URL -> {
          return null;
        }
        case MATERIAL -> {
          return null;
        }
      }
    }
    return null;
  }

  protected static SourceMaterial addTextToMaterial(
      final SourceMaterial sourceMaterial, final String text) {

    // The record is copied before changes, so the source it came from is not modified; the text
    // fills the title when there is none, else the note, and when both are taken null is returned.
    if(sourceMaterial.getSourceRecord() != null) {
      final SourceRecord sourceRecord = new SourceRecord(sourceMaterial.getSourceRecord());
      if(sourceRecord.getTitle() == null) {
        sourceRecord.setTitle(text);
      }
      else {
        if(sourceRecord.getNote() != null) {
          return null;
        }
        sourceRecord.setNote(new Note(text));
      }
      return new SourceMaterial(sourceRecord);
    }
    else if(sourceMaterial.getFile() instanceof TitledMaterial) {
      // A single titled file is wrapped in a new record with the text as the record title, while
      // the file keeps its own titles; a plain single file gives null.
      final List<MediaPath> files = new ArrayList<>();
      files.add(sourceMaterial.getFile());
      final SourceRecord sourceRecord = new SourceRecord(files);
      sourceRecord.setTitle(text);
      return new SourceMaterial(sourceRecord);
    }
    return null;
  }

  // Returns the source referenced by the first SOUR child of the node.
  protected Source readSourceLink(final GedcomNode rootNode) {
    // Only the first SOUR child is used and any later ones are ignored; with no SOUR child the
    // result is null.
    for(final GedcomNode childNode : rootNode.getChildren()) {
      final GedcomLine childLine = childNode.getLine();
      if(childLine.getTag().equals("SOUR")) {
        return sourcesById.get(childLine.getId());
      }
    }
    return null;
  }

  // *** Notes ***

  /**
   * Reads a note from a node.
   *
   * @param node the node to read the note from
   * @return the note from the node
   */
  protected Note readNoteReference(final GedcomNode node) {
    // Never returns null: an unknown or absent id falls back to a note built from the node's own
    // lines, so inline notes work too.
    final Note note = notesById.get(node.getLine().getId());
    if(note != null) {
      return note;
    }
    else {
      return new Note(GedcomMigrator.getValueLines(node));
    }
  }

  // *** Associations ***

  protected static Association readRegistrationAssociation(
      final Person mainPerson, final GedcomNode rootNode) {

    // The first RELA with exactly one of the two payloads decides the type, compared with case;
    // other RELA values are skipped and the search goes on, and with no match the result is null.
    // The association uses the id of the root line.
    final int id = rootNode.getLine().getId();
    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      if(line.getTag().equals("RELA")) {
        if(line.getPayload().equals("Witness_of_Birth")) {
          return new Association(id, mainPerson, Association.Type.BIRTH_REGISTRATION);
        }
        else if(line.getPayload().equals("Witness_of_Death")) {
          return new Association(id, mainPerson, Association.Type.DEATH_REGISTRATION);
        }
      }
    }
    return null;
  }

  protected static Association readBaptismAssociation(
      final Person mainPerson, final GedcomNode rootNode) {

    // Only one payload, compared without case, gives a BAPTISM association; every other RELA value
    // is printed to standard output and the search goes on.
    final int id = rootNode.getLine().getId();
    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      if(line.getTag().equals("RELA")) {
        if(line.getPayload().equalsIgnoreCase("doopgetuige")) {
          return new Association(id, mainPerson, Association.Type.BAPTISM);
        }
        else {
          System.out.println("---> Person Association: " + line.getPayload()
              + " (line " + line.getLineNumber() + ")");
        }
      }
    }
    return null;
  }

  protected static Association readMarriageAssociation(
      final Family family, final GedcomNode rootNode) {

    // Three spellings, compared without case, give a MARRIAGE association owned by the family;
    // other RELA values are printed and the search goes on.
    final int id = rootNode.getLine().getId();
    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      if(line.getTag().equals("RELA")) {
        if(line.getPayload().equalsIgnoreCase("huwelijksgetuige")
            || line.getPayload().equalsIgnoreCase("huwelijks-getuige")
            || line.getPayload().equalsIgnoreCase("getuige bij het huwelijk")) {
          return new Association(id, family, Association.Type.MARRIAGE);
        }
        else {
          System.out.println("---> Family Association: " + line.getPayload()
              + " (line " + line.getLineNumber() + ")");
        }
      }
    }
    return null;
  }

  /**
   * Reads witness associations from an event's children for readFact. A TYPE line sets the event
   * type, and a later TYPE changes it for the ASSO lines after it. ASSO lines before any
   * recognized TYPE are only logged, so TYPE must come first. Each WITN role adds one association,
   * and other roles are stored as migration info on the person.
   */
  protected List<Association> readEventAssociations(
      final Person person, final GedcomNode rootNode) {

    final List<Association> associations = new ArrayList<>();

    String eventTypeName = null;
    Association.Type eventType = null;
    for(final GedcomNode node : rootNode.getChildren()) {
      final GedcomLine line = node.getLine();
      if(line.getTag().equals("TYPE")) {
        eventTypeName = line.getPayload();
        eventType = GedcomConverter.parseAssociationType(eventTypeName);
      }
      else if(line.getTag().equals("ASSO")) {
        final int id = line.getId();
        if(eventType != null) {
          // Since the role of the associate can vary, all associates with a role other than
          // "WITN" (for "witness") are considered "unknown" and handled as parent notes.
          for(final GedcomNode childNode : node.getChildren()) {
            final GedcomLine childLine = childNode.getLine();
            if(childLine.getTag().equals("ROLE")) {
              if(childLine.getPayload().equals("WITN")) {
                associations.add(new Association(id, person, eventType));
              }
              else {
                final Class<? extends LifeEvent> eventClass;
                // The role note uses the Birth witness label for birth registration and the
                // Death label otherwise.
                if(eventType == Association.Type.BIRTH_REGISTRATION) {
                  // Birth registrations use the Birth witness label and every other event type
                  // uses the Death label.
                  eventClass = Birth.class;
                }
                else {
                  eventClass = Death.class;
                }
                GedcomMigrator.addMigrationInfo(person, childNode,
                    Messages.getText("Text|Gedcom|UnsupportedAssociateRole",
                        childLine.getPayload(), EventTexts.witnessLabel(eventClass)));
              }
            }
          }
        }
        else {
          logger.debug("Association for unknown event type: "
              + eventTypeName + " on line " + line.getLineNumber());
        }
      }
    }

    return associations;
  }

}
