package nl.oblano.atm.material;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.genealogy.SourceRecord;
import nl.oblano.atm.data.general.DateFormat;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.data.general.LinkData;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.filter.LetterNames;
import nl.oblano.atm.filter.NameUtils;
import nl.oblano.atm.text.Labels;
import nl.oblano.util.AppException;
import nl.oblano.util.InvalidInputException;

/**
 * Utility class that includes logic to determine paths for media files.
 */
public final class MaterialPaths extends BaseTool {

    /**
     * Used for a missing partner in a family folder name and for persons without a surname.
     */
    private static final NameKey UNKNOWN_NAME = new NameKey("NN");
    /**
     * Order matters: createDuplicateBasePath picks the event type with the lowest index here, so
     * BIRTH outranks BAPTISM and FACT comes last for persons.
     */
    private static final List<EventType> PERSON_EVENTS = new ArrayList<>();
    private static final List<EventType> FAMILY_EVENTS = new ArrayList<>();

    static {
        PERSON_EVENTS.add(EventType.BIRTH);
        PERSON_EVENTS.add(EventType.BAPTISM);
        PERSON_EVENTS.add(EventType.DEATH);
        PERSON_EVENTS.add(EventType.BURIAL);
        PERSON_EVENTS.add(EventType.FACT);
        FAMILY_EVENTS.add(EventType.RELATIONSHIP);
        FAMILY_EVENTS.add(EventType.MARRIAGE_BANNS);
        FAMILY_EVENTS.add(EventType.DIVORCE);
    }

    private final MainWindow mainWindow;
    private final FamilyTreeFolders fileManager;
    private final MaterialConverter sourceRepository;
    private final MaterialOperationFactory operations;

    /**
     * Constructor.
     * @param mainWindow the main window
     */
    public MaterialPaths(final MainWindow mainWindow) {
        super();
        this.mainWindow = mainWindow;
        this.fileManager = mainWindow.getFileHandler().getFolders();
        this.sourceRepository = mainWindow.getFileHandler().getMaterialConverter();
        this.operations = mainWindow.getFileHandler().getMaterialOperationFactory();
    }

    /**
     * @param entity the entity
     * @param type   the event type
     * @return the name part of media file paths for an event
     */
    public static String getEventNamePrefix(final GenealogyEntity entity, final EventType type) {
        String prefix = "";
        // Only personal event types of a person get the name prefix; family events and family
        // owners get the suffix alone.
        if (entity instanceof final Person person && type.isPersonal()) {
            prefix = person.getName().getShortDisplayName();
        }
        // Facts get no event suffix, only the prefix.
        if (type == EventType.FACT) {
            return prefix;
        }
        return prefix + MaterialNames.eventText(type);
    }

    /**
     * Determines the media file base path for an event of a particular type.
     * Extensions are not included.
     * @param entity the family member or family
     * @param type   the fact type or life event
     * @return the base path for media files
     */
    public static String getEventBasePath(final GenealogyEntity entity, final EventType type) {
        final String basePath = getEntityBasePath(entity) + "/" + getPersonEventLabel(entity, type);
        // Any "???" segment collapses the whole result to "???", so callers only need to test for
        // that marker.
        if (basePath.contains("???")) {
            return "???";
        }
        return basePath;
    }

    /**
     * Determines the daughter file base path for a person or family. The base
     * path always belongs to a parent file. Extensions are not included.
     * @param entity the family member or family
     * @return the base path for media files
     */
    public static String getEntityBasePath(final GenealogyEntity entity) {
        if (entity instanceof final Person person) {
            // A person with a parent family files material in the parent family's folder; only
            // persons without one get a folder of their own.
            if (person.getParentFamily() != null) {
                return getFamilyFolderPath(person.getParentFamily());
            } else {
                return getPersonFolderPath(person);
            }
        }
        // Any entity that is not a Person is treated as a Family.
        return getFamilyFolderPath((Family)entity);
    }

    /**
     * @param entity the entity
     * @param type   the event type
     * @return the name part of media file paths for an event
     */
    public static String getPersonEventLabel(final GenealogyEntity entity, final EventType type) {
        String label = "";
        if (entity instanceof final Person person && type.isPersonal()) {
            // An invalid name makes the whole label "???", which getEventBasePath turns into a
            // "???" path.
            if (!NameUtils.isNameText(person.getName().getFullName())) {
                return "???";
            } else {
                label = getPersonBaseName(person);
            }
        }
        return label + MaterialNames.eventText(type);
    }

    /**
     * Determines the path to be used for an event that does not yet have
     * material but for which another event (shared with that event) already has
     * media material in the same parent file. So the material is for instance a
     * death certificate of a father which big part is offspring information
     * that can be used by a sibling.<br>
     * In this case the event of the shared date and type is leading. If there
     * are other events on top than this has no effect on the standard path.
     * @param eventMaterial the event source for which to create a path
     * @param entries       the other sides of the material
     * @param withTrailer   use a file name trailer or not
     * @return the path or <code>null</code> if no proper path could be created
     */
    public static String getSharedFilePath(final EventMaterial eventMaterial,
                                           final List<MaterialEntry> entries,
                                           final boolean withTrailer) {
        if (logger.isDebugEnabled()) {
            logger.debug("getPathForSharedFile " + eventMaterial.getFileName());
        }
        // No entries, or any entry without an event, means no shared path can be built.
        if (entries.isEmpty()) {
            return null;
        }
        for (final MaterialEntry entry : entries) {
            // Return null if this method is wrongly used for a list with material sided that is not attached to an event
            if (entry.getEvent() == null) {
                return null;
            }
        }
        // A counter trailer is only possible when the material has more than one file.
        final boolean canHaveCounter = eventMaterial.getMaterial().getFiles().size() > 1;
        final List<MaterialEntry> activeEntries = MaterialUtils.withoutFactEvents(entries);
        String basePath;
        boolean canHaveIdentifier;
        // With a single remaining entry the standard event path applies. An identifier is only
        // possible for a FACT event.
        if (activeEntries.size() == 1) {
            final MaterialEntry entry = activeEntries.get(0);
            basePath = getEventBasePath(entry.getOwner(), entry.getEventType());
            canHaveIdentifier = entry.getEventType() == EventType.FACT;
        } else {
            basePath = createSharedBasePath(activeEntries);
            // A shared path without "&" does not list children by name, so it needs an identifier
            // to stay distinct.
            canHaveIdentifier = basePath != null && !basePath.contains("&");
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Base path: " + basePath + ", can have identifier: " + canHaveIdentifier + ", can have counter: " + canHaveCounter);
        }
        if (basePath == null) {
            return null;
        }
        String trailerPart = "";
        if (withTrailer) {
            FileNameTrailers.TrailerType trailerType = null;
            if (canHaveIdentifier && canHaveCounter) {
                trailerType = FileNameTrailers.TrailerType.BOTH;
            } else if (canHaveIdentifier) {
                trailerType = FileNameTrailers.TrailerType.IDENTIFIER;
            } else if (canHaveCounter) {
                trailerType = FileNameTrailers.TrailerType.COUNTER;
            }
            if (trailerType != null) {
                trailerPart = FileNameTrailers.getTrailerPart(trailerType, eventMaterial.getFileDetail());
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Trailer type: " + trailerType + ", final trailer: " + trailerPart);
            }
        }
        // Result layout: base path, then the optional trailer, then the file key of the event
        // material.
        return basePath + trailerPart + eventMaterial.getFileKey();
    }

    /**
     * Creates the file base path (without suffix) for shared material. This
     * method does not check LifeEvent dates lists.
     * @param sources the data for which to crate a path
     * @return the base path or <code>null</code> if no proper path could be
     * created
     */
    public static String createSharedBasePath(final List<? extends MaterialSource> sources) {
        if (logger.isDebugEnabled()) {
            logger.debug("createBasePathForSharedMaterial");
        }
        for (final MaterialSource materialSource : sources) {
            // Return null if this method is wrongly used for a list with material sided that is not attached to an event
            if (materialSource.getEvent() == null) {
                return null;
            }
        }
        final List<Person> persons = new ArrayList<>();
        EventType eventType = null;
        // All owners must be persons with one common event type; a family owner or a second type
        // makes sharing impossible and yields null.
        for (final MaterialSource materialSource : sources) {
            if (materialSource.getOwner() instanceof final Person person) {
                persons.add(person);
                if (eventType == null) {
                    eventType = materialSource.getEventType();
                } else if (eventType != materialSource.getEventType()) {
                    return null;
                }
            } else {
                return null;
            }
        }
        final Family family = GenealogyUtil.findSharedFamily(persons);
        if (logger.isDebugEnabled()) {
            logger.debug("Shared family: " + family);
        }
        if (family == null) {
            return null;
        }
        // Invalid partner names give the "???" marker rather than null, so callers report invalid
        // names instead of "no path".
        if (!hasValidPartnerNames(family)) {
            return "???";
        }
        String path;
        switch (eventType) {
            case BIRTH, BAPTISM, DEATH, BURIAL -> {
                final List<Person> siblings = new ArrayList<>();
                for (final Person person : family.getChildren()) {
                    if (persons.contains(person)) {
                        siblings.add(person);
                    }
                }
                // Children are named in the prefix only when every person is a child of the common
                // family; otherwise the generic children placeholder is used.
                if (siblings.size() == persons.size()) {
                    final String prefix = MaterialNames.personsLabel(siblings);
                    path = getEntityBasePath(family) + "/" + prefix + MaterialNames.eventText(eventType);
                } else {
                    path = getEntityBasePath(family) + "/" + MaterialNames.childrenPrefix()
                            + MaterialNames.eventText(eventType);
                }
            }
            case FACT -> path = getEntityBasePath(family) + "/" + MaterialNames.sharedFactText();
            // Shared paths exist only for birth, baptism, death, burial and facts.
            default -> path = null;
        }
        return path;
    }

    /**
     * Determines the path to be used for a duplicate file not yet attached to
     * an event.
     * @param eventMaterial the event source for which to create a path
     * @param entries       the event and entity that share the material
     * @return the path or <code>null</code> if no proper path could be created
     */
    public static String getDuplicateFilePath(final EventMaterial eventMaterial, final List<MaterialEntry> entries) {
        if (logger.isDebugEnabled()) {
            logger.debug("getPathForDuplicateFile " + eventMaterial.getFileName());
        }
        final String base = createDuplicateBasePath(entries);
        if (base == null) {
            return null;
        }
        return base + eventMaterial.getFileKey();
    }

    /**
     * Creates the base file path for duplicate material. This main purpose of
     * this method is to determine the path to the lowest event in the
     * order of the person or family event list. If there are
     * multiple lowest events on the list then only the first one in the
     * list is taken into account.
     * @param entries the entries
     * @return the base path or <code>null</code> if no proper base path could
     * be created
     */
    private static String createDuplicateBasePath(final List<MaterialEntry> entries) {
        if (logger.isDebugEnabled()) {
            logger.debug("createBasePathForDuplicateMaterial " + entries);
        }
        GenealogyEntity owner = null;
        EventType eventType = null;
        List<EventType> typeList = null;
        for (final MaterialEntry entry : entries) {
            // The owner, and with it the person or family type list, is fixed by the first entry;
            // later entries only contribute their event type.
            if (owner == null) {
                owner = entry.getOwner();
                if (owner instanceof Person) {
                    typeList = PERSON_EVENTS;
                } else {
                    typeList = FAMILY_EVENTS;
                }
            }
            if (entry.getEvent() == null) {
                return null;
            }
            if (eventType == null) {
                eventType = entry.getEventType();
            } else {
                // Lowest index in typeList wins; a later entry replaces the current type only when
                // strictly lower, so ties keep the first one. A type not in the list has index -1
                // and therefore counts as lowest.
                if (typeList.indexOf(eventType) > typeList.indexOf(entry.getEventType())) {
                    eventType = entry.getEventType();
                }
            }
        }
        return getEventBasePath(owner, eventType);
    }

    // --------------------------------------------- Material management ----

    /**
     * Retrieves the data about all attached material.
     * @return the items
     */
    public List<PersonRow> getMaterials() {
        final List<PersonRow> rows = new ArrayList<>();
        final Map<String, List<MaterialEntry>> entriesByPath = MaterialUtils.groupByPath(mainWindow.getGenealogyData());
        final Map<String, MaterialGroup> groups = new TreeMap<>();
        // Load data for Person entities
        for (final Person person : mainWindow.getGenealogyData().getPersons()) {
            for (final EventMaterial eventMaterial : getEventsWithSource(person)) {
                // Entries are merged over all files of the material; the set drops entries reached
                // through more than one file.
                final Set<MaterialEntry> mergedSet = new HashSet<>();
                for (final MediaPath file : eventMaterial.getMaterial().getFiles()) {
                    mergedSet.addAll(entriesByPath.get(file.getPath()));
                }
                final List<MaterialEntry> entries = new ArrayList<>(mergedSet);
                final MaterialResult result = getPersonMaterialChanges(person, eventMaterial, entries);
                if (result.hasError()) {
                    final PortraitMaterial eventRef = new PortraitMaterial(person, eventMaterial.getEvent());
                    final MaterialRef materialRef = new MaterialRef(eventMaterial.getMaterial());
                    MaterialGroup group = groups.get(eventMaterial.getFileName());
                    if (group == null) {
                        group = new MaterialGroup(eventMaterial, entries);
                        groups.put(eventMaterial.getFileName(), group);
                    }
                    final MaterialStatus status = getMaterialStatus(group);
                    final PersonRow record = new PersonRow(person, eventRef, materialRef, result, status, group);
                    if (result.isInvalidPath()) {
                        record.setError(true);
                    } else if (status == MaterialStatus.MISSING) {
                        record.setWarning(true);
                    }
                    record.setLinkData(new LinkData(eventMaterial.getEvent()));
                    rows.add(record);
                }
            }
        }
        // Load data for Family entities
        for (final Family family : mainWindow.getGenealogyData().getFamilies()) {
            for (final EventMaterial eventMaterial : getEventsWithSource(family)) {
                // Family entries are looked up by the file name only, not per file of the
                // material.
                final List<MaterialEntry> entries = entriesByPath.get(eventMaterial.getFileName());
                final MaterialResult result = getFamilyMaterialChanges(family, eventMaterial);
                if (result.hasError()) {
                    final PortraitMaterial eventRef = new PortraitMaterial(family, eventMaterial.getEvent());
                    final MaterialRef materialRef = new MaterialRef(eventMaterial.getMaterial());
                    MaterialGroup group = groups.get(eventMaterial.getFileName());
                    if (group == null) {
                        group = new MaterialGroup(eventMaterial, entries);
                        groups.put(eventMaterial.getFileName(), group);
                    }
                    final MaterialStatus status = getMaterialStatus(group);
                    // Family rows are attached to the husband. Only the error flag is set; no
                    // missing-file warning is given here.
                    final PersonRow record = new PersonRow(family.getHusband(), eventRef, materialRef, result, status, group);
                    record.setError(result.isInvalidPath());
                    record.setLinkData(new LinkData(family, eventMaterial.getEvent()));
                    rows.add(record);
                }
            }
        }
        return rows;
    }

    /**
     * Checks if the file base path for a material item deviates from the
     * general standard or other material rules.<br>
     * The entries list must at least include all entries with a material item that shares
     * the event of the eventMaterial parameter.
     * @param entity        the entity
     * @param eventMaterial the event material
     * @param entries       the entries to check for shared or duplicate material
     * @return the changes
     */
    public MaterialResult getMaterialChanges(final GenealogyEntity entity, final EventMaterial eventMaterial,
                                             final List<MaterialEntry> entries) {
        if (entity instanceof final Person person) {
            return getPersonMaterialChanges(person, eventMaterial, entries);
        } else {
            return getFamilyMaterialChanges((Family)entity, eventMaterial);
        }
    }

    /**
     * Determines the changes for the file base path of a material item for a FamilyMember.
     * The entries list must at least include all entries with a material item that shares
     * the event of the eventMaterial parameter.
     * @param person        the Person
     * @param eventMaterial the event material
     * @param entries       the entries to check for shared material
     * @return the changes
     */
    public MaterialResult getPersonMaterialChanges(final Person person, final EventMaterial eventMaterial,
                                                   final List<MaterialEntry> entries) {
        MaterialResult result = new MaterialResult();
        // Puzzle: it looks like the Person name is not valid when I use the name and surname part, checking the full name
        result.setInvalidPath(!hasValidNames(person) || !NameUtils.isNameText(person.getName().getFullName()));
        // Folder and name checks only run for valid names; an invalid result leaves both flags
        // unset.
        if (!result.isInvalidPath()) {
            result.setInvalidFolder(!isDefaultBase(eventMaterial));
            result.setInvalidFile(!isStandardPath(person, getPersonBaseName(person), eventMaterial));
        }
        // Check if there is a single or shared file for this event
        if (result.hasError() && entries.size() > 1) {
            // Only if the material is shared with someone else we check the
            // folder and name for a shared or duplicate file
            final String sharedPath;
            // Entries with different owners are treated as shared material; entries of one owner
            // are duplicates.
            if (MaterialUtils.hasMixedOwners(entries)) {
                sharedPath = getSharedFilePath(eventMaterial, entries, true);
            } else {
                sharedPath = getDuplicateFilePath(eventMaterial, entries);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Shared path: " + sharedPath);
            }
            if (sharedPath != null) { // we found a shared path
                final MaterialResult sharedResult = new MaterialResult();
                // A non-null shared path replaces the standard result completely. If it equals the
                // current file name, the replacement has no changes.
                if (!sharedPath.equals(eventMaterial.getFileName())) {
                    if (sharedPath.contains("???")) {
                        sharedResult.setInvalidPath(true);
                    } else {
                        // Every non-"???" path built here contains a slash, so the split separates
                        // folder and name.
                        final int i1 = sharedPath.lastIndexOf("/");
                        final String shared1 = sharedPath.substring(0, i1);
                        final String shared2 = sharedPath.substring(i1 + 1);
                        sharedResult.setInvalidFolder(!shared1.equals(eventMaterial.getFileDescription()));
                        sharedResult.setInvalidFile(!shared2.equals(eventMaterial.getFileExtension()));
                        // We don't need extra notification if we already show a notification for the standard path and that notification has the same reason that we also would like to show for the shared or duplicate path
                        if (result.isInvalidFolder() && sharedResult.isInvalidFolder() && !result.isInvalidFile()) {
                            sharedResult.setInvalidFile(false);
                        }
                    }
                }
                result = sharedResult;
            }
        }
        return result;
    }

    /**
     * Determines the changes for the file base path of a material item for a family.
     * @param family        the family
     * @param eventMaterial the event material
     * @return the changes
     */
    public MaterialResult getFamilyMaterialChanges(final Family family, final EventMaterial eventMaterial) {
        final MaterialResult result = new MaterialResult();
        result.setInvalidPath(!hasValidPartnerNames(family));
        if (!result.isInvalidPath()) {
            result.setInvalidFolder(!isDefaultBase(eventMaterial));
            // Family file names have no person part, so the expected name is the event suffix with
            // an optional valid trailer.
            result.setInvalidFile(!hasMatchingTrailer("", eventMaterial));
        }
        return result;
    }

    /**
     * @param group the material item group
     * @return the status of the material item
     */
    public MaterialStatus getMaterialStatus(final MaterialGroup group) {
        MaterialStatus result = MaterialStatus.NORMAL;
        // Precedence: a missing file beats mixed, mixed beats shared, shared beats duplicate. Only
        // a group with none of these is NORMAL.
        if (!fileManager.getMediaFile(group.getMaterial()).exists()) {
            result = MaterialStatus.MISSING;
        } else if (group.isMixed()) {
            result = MaterialStatus.MIXED;
        } else if (group.isShared()) {
            result = MaterialStatus.SHARED;
        } else if (group.hasMultipleItems()) {
            result = MaterialStatus.DUPLICATE;
        }
        return result;
    }

    /**
     * Adjust the path of a media file to the convention.
     * @param group         the material item group
     * @param materialFiles     the attached files
     * @return a result message
     */
    public Object adjustPathToConvention(final MaterialGroup group, final MaterialFileManager materialFiles) {
        return adjustToConvention(group, MaterialKind.PATH, materialFiles);
    }

    /**
     * Adjust the path or folder of a media file to the convention.
     * @param group         the material item group
     * @param part          the part (file or folder) that must be changed
     * @param materialFiles     the attached files
     * @return a result message
     */
    public Object adjustToConvention(final MaterialGroup group, final MaterialKind part, final MaterialFileManager materialFiles) {
        if (logger.isDebugEnabled()) {
            logger.debug("Adjust to convention: " + group + ", part: " + part);
            logger.debug("Owners: " + group.getItems());
        }
        // Check if we must skip this material item
        if (group.isMixed()) {
            return Labels.resultSkipped;
        }
        if (!fileManager.getMediaFile(group.getMaterial()).exists()) {
            return Labels.resultSkipped;
        }
        // Calculate target base path
        final EventMaterial eventMaterial = group.getSource();
        EventType targetEventType = eventMaterial.getEventType();
        boolean addIdentifier = false;
        String targetBasePath;
        if (!group.hasMultipleItems()) {
            // getBasePathForEvent returns null when folder and name already follow the convention,
            // which ends in resultUnchanged below.
            targetBasePath = getBasePathForEvent(eventMaterial);
        } else if (group.isShared()) {
            final List<MaterialEntry> activeEntries = MaterialUtils.withoutFactEvents(group.getItems());
            if (activeEntries.size() == 1) {
                final MaterialEntry entry = activeEntries.get(0);
                // The single remaining entry's event type drives the target, so a FACT there
                // triggers the safe path step.
                targetEventType = entry.getEventType();
                targetBasePath = getEventBasePath(entry.getOwner(), targetEventType);
            } else {
                targetBasePath = createSharedBasePath(activeEntries);
                // A base path without an & gets an identifier added
                addIdentifier = targetBasePath != null && !targetBasePath.contains("&");
            }
        } else {
            // Duplicates keep the source's own event type for the move.
            targetBasePath = createDuplicateBasePath(group.getItems());
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Target base path: " + targetBasePath);
        }
        // We can't determine a new target path so this item can't be changed
        if (targetBasePath == null) {
            return Labels.resultUnchanged;
        }
        // Some invalid characters in names can lead to '???' places
        if (targetBasePath.contains("???")) {
            return Labels.invalidCharactersInName;
        }
        if (part == MaterialKind.FOLDER) {
            // For a folder-only adjustment the current file name is kept and only the target
            // folder is taken over.
            final String folder = targetBasePath.substring(0, targetBasePath.lastIndexOf("/"));
            final String parsedFolder = eventMaterial.getParsedName().getPath();
            final String fileName = parsedFolder.substring(parsedFolder.lastIndexOf("/") + 1);
            targetBasePath = folder + "/" + fileName;
            if (logger.isDebugEnabled()) {
                logger.debug("NEW Target base path: + " + targetBasePath);
            }
        }
        try {
            // Facts and identifier paths get a free trailer so the target does not collide with a
            // path already used by any event.
            if (targetEventType == EventType.FACT || addIdentifier) {
                targetBasePath = getSafePath(targetBasePath);
            }
        } catch (final AppException e) {
            logger.warn(e.getMessage());
            return Labels.resultFailed;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("FINAL Target base path: + " + targetBasePath);
        }
        // Nothing is moved when the current text already equals the target.
        if (eventMaterial.getText().equals(targetBasePath)) {
            return Labels.resultUnchanged;
        }
        Source newSource = null;
        // Create operation
        try {
            final MaterialOperation operation = createMoveOperation(eventMaterial, targetBasePath, targetEventType);
            newSource = operation.execute(materialFiles);
        } catch (final AppException e) {
            if (e.getCause() != null) {
                logger.error(e.getMessage(), e.getCause());
            } else {
                logger.error(e.getMessage());
            }
            return Labels.resultFailed;
        }
        if (newSource == null) {
            return Labels.resultFailed;
        }
        // Update data
        for (final MaterialEntry entry : group.getItems()) {
            // Update source in event with original material item
            if (eventMaterial.getMaterial().equals(entry.getEvent().getSource().getSourceMaterial())) {
                addSourceToEvent(entry.getOwner(), entry.getEvent(), newSource);
            }
            // Update source in event with a copy of the material item
            else if (entry.getEvent().getSource().getSourceMaterial().getSourceRecord() != null) {
                final SourceRecord oldSourceRecord = entry.getEvent().getSource().getSourceMaterial().getSourceRecord();
                // Events holding a separate record get one built from the moved material's record,
                // keeping their own title and note.
                final SourceRecord newSourceRecord = new SourceRecord(newSource.getSourceMaterial().getSourceRecord());
                newSourceRecord.setTitle(oldSourceRecord.getTitle());
                newSourceRecord.setNote(oldSourceRecord.getNote());
                addSourceToEvent(entry.getOwner(), entry.getEvent(), new Source(new SourceMaterial(newSourceRecord)));
            } else {
                logger.debug("UNEXPECTED situation - this looks like mixed material!!!");
            }
        }
        return new MaterialRef(newSource.getSourceMaterial());
    }

    /**
     * A safe path is a path that can be used without corruption. It
     * makes sure that the path is used for only one event.
     * @param preferredPath the preferred path to start with
     * @return an unused path based on the preferred path
     */
    public String getSafePath(final String preferredPath) throws InvalidInputException {
        if (logger.isDebugEnabled()) {
            logger.debug("Get safe path for: " + preferredPath);
        }
        // Trailers of type BOTH are tried, and the filter rejects any that leads to a base path
        // already used by event material.
        final File baseFolder = fileManager.getOutputFolder();
        final TrailerFilter filter = new UnusedPathCheck(mainWindow.getGenealogyData(), preferredPath);
        final String trailer = FileNameTrailers.getFreeTrailer(FileNameTrailers.TrailerType.BOTH, baseFolder, preferredPath, filter);
        return preferredPath + trailer;
    }

    /**
     * Finds the currently attached data entity if this one can be deducted from
     * particular lexemes of the path. This is not always possible but if the
     * naming conventions are matched it can improves the chances to keep the
     * reference for an entity attached to an event source.
     * @param path the path to investigate
     * @return the linked entity or <code>null</code> if no entity is linked
     */
    public GenealogyEntity findOwnerByPath(final String path) {
        // A path needs both a folder part and an extension; otherwise no owner is found. For
        // example, "a/b/c.jpg" gives parent "a/b" and prefix "c".
        final int i1 = path.lastIndexOf("/");
        if (i1 == -1) {
            return null;
        }
        final String parentPath = path.substring(0, i1);
        final String fileName = path.substring(i1 + 1);
        final int i2 = fileName.lastIndexOf(".");
        if (i2 == -1) {
            return null;
        }
        final String prefix = fileName.substring(0, i2);

        boolean family = false;

        // See if we are dealing with a family file. We search by prefix because the suffix may be missing.
        for (final EventType eventType : EventType.class.getEnumConstants()) {
            if (eventType.isPersonal()) {
                continue;
            }
            final String suffix = MaterialNames.eventText(eventType);
            if (prefix.equals(suffix) || prefix.startsWith(suffix + "-")) {
                family = true;
                break;
            }
        }

        if (family) {
            for (final Family fam : mainWindow.getGenealogyData().getFamilies()) {
                // The first family whose folder equals the parent path wins.
                if (getEntityBasePath(fam).equals(parentPath)) {
                    return fam;
                }
            }
        } else {
            for (final Person person : mainWindow.getGenealogyData().getPersons()) {
                if (getEntityBasePath(person).equals(parentPath)) {
                    final String namePart = getPersonBaseName(person);
                    // A person matches on folder plus a name part equal to the prefix or followed
                    // by a space; the first match wins.
                    if (prefix.equals(namePart) || prefix.startsWith(namePart + " ")) {
                        return person;
                    }
                }
            }
        }

        return null;
    }

    // --------------------------------------------------- Helper methods ----

    /**
     * @param item       the source to move
     * @param targetBase the new path name
     * @param type       the event type
     * @return the created operation
     */
    private MaterialOperation createMoveOperation(final EventMaterial item, final String targetBase, final EventType type) {
        if (logger.isDebugEnabled()) {
            logger.debug("Create MaterialOperation " + item.getFileReference() + ", targetBase " + targetBase);
        }
        final SourceMaterial sourceMaterial = item.getMaterial();
        final File file = fileManager.getMediaFile(item.getFileReference());
        final List<File> sourceFiles = new ArrayList<>();
        Material oldPersistentMaterial = null;
        // With a source record, all files of the persistent material move together. Title and
        // texts are kept in a new Material for the operation.
        if (sourceMaterial.getSourceRecord() != null) {
            final Material persistentMaterial = sourceRepository.fromGenealogy(sourceMaterial.getSourceRecord());
            sourceFiles.addAll(persistentMaterial.getFiles());
            oldPersistentMaterial = new Material(persistentMaterial.getTitle());
            oldPersistentMaterial.setTexts(persistentMaterial.getTexts());
        } else {
            // Without a record only the referenced file is moved.
            sourceFiles.add(file);
        }
        return operations.create(MaterialOperation.OperationType.MOVE, sourceFiles, oldPersistentMaterial, targetBase);
    }

    /**
     * Calculates the base path (without extension) of the file. If the path
     * is the standard base path than this method returns <code>null</code>.
     * @param eventMaterial the source
     * @return the path <code>null</code> if no changed path is required
     */
    private static String getBasePathForEvent(final EventMaterial eventMaterial) {
        if (logger.isDebugEnabled()) {
            logger.debug("Get base path for: " + eventMaterial.getFileName());
        }
        // Folder and name are judged separately; only the failing part is replaced below.
        final boolean belongsToPersonFamily = isDefaultBase(eventMaterial);
        boolean validName;
        if (eventMaterial.getLineage() instanceof Person) {
            final String basePath = getPersonBaseName((Person)eventMaterial.getLineage());
            validName = isStandardPath((Person)eventMaterial.getLineage(), basePath, eventMaterial);
        } else {
            validName = hasMatchingTrailer("", eventMaterial);
        }
        if (belongsToPersonFamily && validName) {
            // Null signals that the path already follows the convention.
            return null;
        }
        String folder = eventMaterial.getFileDescription();
        String name = eventMaterial.getFileDetail();
        if (!belongsToPersonFamily) {
            folder = getEntityBasePath(eventMaterial.getLineage());
        }
        if (!validName) {
            name = getPersonEventLabel(eventMaterial.getLineage(), eventMaterial.getEventType());
        }
        return folder + "/" + name;
    }

    /**
     * Adds a source to a copy of an event and stores that copy in the entity.
     * @param entity the family member or family
     * @param event  the event
     * @param source the source
     */
    private static void addSourceToEvent(final GenealogyEntity entity, final Sourced event, final Source source) {
        // Create a copy so the original event remains unchanged
        final Sourced newEvent = GenealogyUtil.copyEvent(event);
        if (newEvent instanceof final LifeEvent lifeEvent) {
            lifeEvent.setSource(source);
            entity.setLifeEvent(lifeEvent.getClass(), lifeEvent);
        } else if (newEvent instanceof final Fact fact) {
            // Facts are only expected on persons; the owner is cast to Person.
            fact.setSource(source);
            ((Person)entity).replaceFact((Fact)event, fact);
        }
    }

    /**
     * @param item the material source
     * @return <code>true</code> if the file resides at the correct path
     */
    private static boolean isDefaultBase(final EventMaterial item) {
        // True when the file's folder equals the entity's standard folder.
        return getEntityBasePath(item.getLineage()).equals(item.getFileDescription());
    }

    /**
     * Returns <code>true</code> if the material path is based on a person's name,
     * has a proper identifier or is shared with siblings.
     * @param person    the person
     * @param validName a persons name is correct
     * @param item      the source
     * @return <code>true</code> the name is based on the person or has a
     * proper id
     */
    public static boolean isStandardPath(final Person person, final String validName, final EventMaterial item) {
        // Any one of the three forms is accepted as standard.
        return hasMatchingTrailer(validName, item) || hasIdentifierTrailer(person, item) || isSharedWithSiblings(person, item);
    }

    /**
     * @param basePath the base material for the family member
     * @param item     the source to check
     * @return <code>true</code> if the file name matches the base path with an optional valid trailer
     */
    private static boolean hasMatchingTrailer(final String basePath, final EventMaterial item) {
        final String specialPart = item.getFileDetail();
        final String expected = basePath + MaterialNames.eventText(item.getEventType());
        // An exact match needs no trailer.
        if (specialPart.equals(expected)) {
            return true;
        }
        if (specialPart.startsWith(expected)) {
            final String trailer = specialPart.substring(expected.length());
            if (logger.isDebugEnabled()) {
                logger.debug("Main material: " + item.getMaterial().getFirstFile() + " - items: " + item.getMaterial().getFiles().size());
                logger.debug("Trailer: " + trailer);
            }
            // A counter trailer is only accepted when the material has several files.
            if (item.getMaterial().getFiles().size() > 1) {
                if (FileNameTrailers.isValidTrailer(FileNameTrailers.TrailerType.COUNTER, trailer)) {
                    return true;
                }
            }
            // Identifier trailers are only accepted for facts, and the combined trailer only for
            // facts with several files.
            if (item.getEventType() == EventType.FACT) {
                if (FileNameTrailers.isValidTrailer(FileNameTrailers.TrailerType.IDENTIFIER, trailer)) {
                    return true;
                }
                if (item.getMaterial().getFiles().size() > 1) {
                    return FileNameTrailers.isValidTrailer(FileNameTrailers.TrailerType.BOTH, trailer);
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * @param person the person
     * @param item   the source to check
     * @return <code>true</code> if the file name ends with a valid identifier trailer
     */
    private static boolean hasIdentifierTrailer(final Person person, final EventMaterial item) {
        // Identifier file names start with the name prefix, the full name and the event suffix.
        final String expected = getEventNamePrefix(person, item.getEventType());
        // Check if the last field has the identifier format
        if (item.getFileDetail().startsWith(expected)) {
            final String trailer = item.getFileDetail().substring(expected.length());
            return FileNameTrailers.isValidTrailer(FileNameTrailers.TrailerType.IDENTIFIER, trailer);
        }
        return false;
    }

    /**
     * Checks if the file name lists the children of the parent family that
     * share this material, separated by an &amp;.
     * @param person the person of the event that uses the file
     * @param item   the event source
     * @return if the event file is is part of a shared list in a parent family
     */
    private static boolean isSharedWithSiblings(final Person person, final EventMaterial item) {
        // Only names with "&" can list several siblings, and only persons with a parent family
        // have siblings.
        if (!item.getFileDetail().contains("&")) {
            return false;
        }
        if (person.getParentFamily() == null) {
            return false;
        }
        final String type = MaterialNames.eventText(item.getEventType());
        // stripEventSuffix returns the matching suffix itself, not the shortened path, or null
        // when the file detail does not end with it.
        final String id = stripEventSuffix(item.getFileDetail(), person.getName().getFullName(), type);
        if (id == null) {
            return false;
        }
        // id is the trailing " <full name><suffix>" part, so everything before it is the
        // "&"-separated list of given names.
        final int i1 = item.getFileDetail().lastIndexOf(id);
        final String names = item.getFileDetail().substring(0, i1);
        final String[] parts = names.split("&");
        // At most three names may be listed in a shared file name.
        if (parts.length > 3) {
            return false;
        }
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        // Check the coverage of family members
        final List<Person> members = new ArrayList<>();
        for (final Person p : person.getParentFamily().getChildren()) {
            // Members are the person and every sibling that has the same source attached.
            if (p == person || hasSameSourceAs(p, item)) {
                members.add(p);
            }
        }
        boolean result = false;
        // Every listed name must match a different member and the counts must agree. For example,
        // parts "A" and "B" with members A and B give true; an extra sibling with the same source
        // gives false.
        if (members.size() == parts.length) {
            // Puzzle: What do I do when there are two of the same names?
            final List<Person> copy = new ArrayList<>(members);
            for (final String name : parts) {
                for (final Person p : copy) {
                    if (hasName(p, name)) {
                        // Removing from copy while iterating it is only possible because the loop
                        // breaks right after, so no further iteration step happens. Each name part
                        // consumes at most one child.
                        copy.remove(p);
                        break;
                    }
                }
            }
            result = copy.isEmpty();
        }
        return result;
    }

    /**
     * @param person the person
     * @param name   the name
     * @return <code>true</code> if the name is found
     */
    private static boolean hasName(final Person person, final String name) {
        // Exact, case-sensitive match on the given names only.
        return person.getName().getForenames().equals(name);
    }

    /**
     * @param person the person
     * @param item   the source
     * @return <code>true</code> if the person has a similar source attached to
     * him/her
     */
    private static boolean hasSameSourceAs(final Person person, final EventMaterial item) {
        for (final EventMaterial s : getEventsWithSource(person)) {
            if (s.isSameAs(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param entity the entity
     * @return a list with the events of the entity that have source material
     */
    private static List<EventMaterial> getEventsWithSource(final GenealogyEntity entity) {
        final List<EventMaterial> result = new ArrayList<>();
        for (final Sourced sourced : getSourcedLifeEvents(entity)) {
            result.add(new EventMaterial(entity, sourced));
        }
        return result;
    }

    /**
     * Gets a list of sourced life events and facts.
     * @param entity the entity
     * @return the sourced life events
     */
    private static List<Sourced> getSourcedLifeEvents(final GenealogyEntity entity) {
        final List<Sourced> result = new ArrayList<>();
        for (final LifeEvent event : entity.getLifeEvents()) {
            // Only events whose source carries material are included; facts are only read for
            // persons.
            if (event.hasSource() && event.getSource().hasMaterial()) {
                result.add(event);
            }
        }
        if (entity instanceof final Person person) {
            for (final Fact fact : person.getFacts()) {
                if (fact.hasSource() && fact.getSource().hasMaterial()) {
                    result.add(fact);
                }
            }
        }
        return result;
    }

    /**
     * The person date part may be added if the person name is shared with a
     * sibling. In that case we add the birth year, or the full date if a
     * sibling has the same birth year. If there is no usable date then we use
     * the person ID.
     * @param person the person
     * @return the year of birth
     */
    private static String getDateOrIdLabel(final Person person) {
        // Null means no sibling shares the base name, so the person gets no extra label.
        final List<Person> siblings = getSiblingsWithSameName(person);
        if (siblings == null) {
            return null;
        }
        String label;
        if (person.getStartDateInfo() != null) {
            final HistoricalDate date = person.getStartDateInfo().getDate();
            boolean unique = false;
            for (final Person sibling : siblings) {
                if (sibling.getStartDateInfo() != null) {
                    // The flag is set when some namesake sibling has the same birth year. Then the
                    // year alone cannot tell them apart and the short date is used.
                    if (sibling.getStartDateInfo().getDate().getYear() == date.getYear()) {
                        unique = true;
                        break;
                    }
                }
            }
            // No namesake shares the birth year, so the year alone is enough, e.g. "1850".
            if (!unique) {
                label = date.getYear() + "";
            } else {
                label = date.format(DateFormat.SHORT_YMD);
                // A formatted date equal to the bare year carries no month or day, so it cannot
                // separate siblings born in the same year and the person ID is used. For example,
                // id 42 gives "I42".
                if (label.equals(date.getYear() + "")) {
                    label = "I" + person.getId();
                }
            }
        } else {
            label = "I" + person.getId();
        }
        return label;
    }

    /**
     * @param person the person
     * @return a list of siblings with the same name
     */
    private static List<Person> getSiblingsWithSameName(final Person person) {
        final Family parentFamily = person.getParentFamily();
        // Returns null, never an empty list, when there is no parent family, fewer than two
        // children, or no sibling with the same base name.
        if (parentFamily == null || parentFamily.getChildren().size() < 2) {
            return null;
        }
        List<Person> siblings = null;
        for (final Person sibling : parentFamily.getChildren()) {
            if (sibling == person) {
                continue;
            }
            if (sibling.getName().getShortDisplayName().equals(person.getName().getShortDisplayName())) {
                if (siblings == null) {
                    siblings = new ArrayList<>();
                }
                siblings.add(sibling);
            }
        }
        return siblings;
    }

    /**
     * @param person the person
     * @return the basic name part of a person for source file paths
     */
    public static String getPersonBaseName(final Person person) {
        // The result is the base name, optionally followed by a space and a year, date or ID
        // label. For example, base name "Anna" with label "1850" gives "Anna 1850".
        String result = person.getName().getShortDisplayName();
        final String code = getDateOrIdLabel(person);
        if (code != null) {
            result += " " + code;
        }
        return result;
    }

    /**
     * @param path this path
     * @param name the name of the person
     * @param type the event type
     * @return a part of the specified path, including the type, matching the
     * specified name if the path ends with it
     */
    private static String stripEventSuffix(final String path, final String name, final String type) {
        final String suffix;
        if (name.isEmpty()) {
            suffix = type;
        } else {
            // With a name the suffix is a space, the name and the type; with an empty name it is
            // only the type.
            suffix = " " + name + type;
        }
        final String result;
        if (path.endsWith(suffix)) {
            result = suffix;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * @param person person
     * @return the folder path for a person without a parent family
     */
    private static String getPersonFolderPath(final Person person) {
        if (!hasValidNames(person)) {
            return "???";
        }
        final NameKey key = getNameKey(person);
        // For example: "Sources-<letters>/<surname key>-I<person id>".
        return getSourcesFolder(key.getFolder()) + key.getName() + "-I" + person.getId();
    }

    /**
     * @param family family
     * @return the folder path for a family
     */
    private static String getFamilyFolderPath(final Family family) {
        if (!hasValidPartnerNames(family)) {
            return "???";
        }
        NameKey nameKey1, nameKey2;
        if (family.getHusband() != null) {
            nameKey1 = getNameKey(family.getHusband());
        } else {
            nameKey1 = UNKNOWN_NAME;
        }
        if (family.getWife() != null) {
            nameKey2 = getNameKey(family.getWife());
        } else {
            nameKey2 = UNKNOWN_NAME;
        }
        // For example: "Sources-<letters of husband key>/<husband key>-<wife key>-F<family id>". A
        // missing husband or wife is written as NN.
        return getSourcesFolder(nameKey1.getFolder()) + nameKey1.getName() + "-" + nameKey2.getName() + "-F" + family.getId();
    }

    private static NameKey getNameKey(final Person person) {
        // An empty surname falls back to "NN", which also keeps NameKey from reading the first
        // character of an empty string.
        if (!person.getName().getSurname().isEmpty()) {
            return new NameKey(person.getName().getSurname());
        }
        return UNKNOWN_NAME;
    }

    private static String getSourcesFolder(final String letters) {
        return "Sources-" + letters + "/";
    }

    /**
     * @param person person
     * @return if the names of the parents or of the person are valid
     */
    private static boolean hasValidNames(final Person person) {
        // A person with a parent family is judged by the partners' names, matching the folder the
        // material is stored in.
        if (person.getParentFamily() != null) {
            return hasValidPartnerNames(person.getParentFamily());
        } else {
            return hasValidName(person);
        }
    }

    /**
     * @param family family
     * @return if all partners have a valid name
     */
    private static boolean hasValidPartnerNames(final Family family) {
        // A family without partners counts as valid.
        for (final Person person : family.getPartners()) {
            if (!hasValidName(person)) {
                return false;
            }
        }
        return true;
    }

    /**
     * @param person person
     * @return if the name is valid
     */
    private static boolean hasValidName(final Person person) {
        return NameUtils.isNameText(person.getName().getFullName());
    }

    // ---------------------------------------------- Nested combination class ----

    /**
     * Wrapper for a person name and its folder letters (sort index).
     */
    private static class NameKey {

        private final String name;
        private final String folder;

        /**
         * Constructor.
         * @param name name
         */
        NameKey(final String name) {
            this.name = truncateName(name);
            this.folder = LetterNames.getLetterFolder(this.name.charAt(0));
        }

        /**
         * @return return the name
         */
        public String getName() {
            return name;
        }

        /**
         * @return the folder for the first letter
         */
        public String getFolder() {
            return folder;
        }

        /**
         * @param s a String
         * @return a cut name that makes names suitable for file names and paths
         */
        private static String truncateName(final String s) {
            // The first character is upper-cased before truncation, and the letter folder is
            // derived from it, so name must not be empty. getNameKey maps an empty surname to
            // UNKNOWN_NAME for this reason.
            String result = Character.toUpperCase(s.charAt(0)) + s.substring(1);
            // Only names over 30 characters are cut, and only at the last space or hyphen beyond
            // index 20. A name with no such separator stays longer than 30. For example, 35
            // characters with the last space at index 25 become 25 characters; with it at index 15
            // the name stays 35 characters long.
            while (result.length() > 30) {
                final int i1 = result.lastIndexOf(" ");
                final int i2 = result.lastIndexOf("-");
                final int index = Math.max(i1, i2);
                if (index > 20) {
                    result = result.substring(0, index);
                } else {
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Filter to retain only trailers that lead to paths not used by any
     * event material.
     */
    private static class UnusedPathCheck implements TrailerFilter {

        private final FamilyTree project;
        private final String basePath;

        /**
         * Constructor.
         * @param project the data
         * @param basePath also WITHOUT extension
         */
        UnusedPathCheck(final FamilyTree project, final String basePath) {
            this.project = project;
            this.basePath = basePath;
        }

        @Override
        public boolean accept(final String specificPart) {
            // A trailer is acceptable only when base path plus trailer is not yet used by any
            // event material.
            return !isUsedPath(basePath + specificPart);
        }

        /**
         * Checks if this path is used by the material of any event.
         * @param path without the extension
         * @return if the path is used as a base path for an event source
         */
        private boolean isUsedPath(final String path) {
            if (logger.isDebugEnabled()) {
                logger.debug("Check if this is a used event material base path: " + path);
            }
            // All person life events and facts and all family life events are scanned; paths are
            // compared without extension.
            for (final Person person : project.getPersons()) {
                for (final Sourced sourced : person.getLifeEvents()) {
                    if (usesPath(sourced, path)) {
                        return true;
                    }
                }
                for (final Sourced sourced : person.getFacts()) {
                    if (usesPath(sourced, path)) {
                        return true;
                    }
                }
            }
            for (final Family family : project.getFamilies()) {
                for (final Sourced sourced : family.getLifeEvents()) {
                    if (usesPath(sourced, path)) {
                        return true;
                    }
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("UNUSED");
            }
            return false;
        }

        /**
         * @param sourced the recipient event
         * @param path    the path to match
         * @return if the event material base path matches the specified path
         */
        private static boolean usesPath(final Sourced sourced, final String path) {
            // Null events and events without material never count as using a path.
            if (sourced == null || !sourced.hasMaterial()) {
                return false;
            }
            for (final MediaPath p : sourced.getSource().getSourceMaterial().getFiles()) {
                if (p.getPathWithoutExtension().equals(path)) {
                    return true;
                }
            }
            return false;
        }
    }

}
