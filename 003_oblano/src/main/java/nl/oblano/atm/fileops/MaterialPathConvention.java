/*
 * Computes where source material for genealogy events should live under the folder convention, and
 * moves material files there. Folder paths come from the parent family, or from a person who has
 * no parent family, as "Sources-" plus a letter, then surname, partner surname and an id. File
 * names join a person label with an event label. The "???" marker travels through these builders
 * when a surname fails the safety check. createMaterialItems uses the state checks to list what
 * needs changing, and adjustToConvention picks a target base, optionally adds a free trailer, runs
 * one or two move operations, then points every referring event at the new source. Instance fields
 * only hold helpers taken from the application's file store.
 */
package nl.oblano.atm.fileops;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.DateValue;
import nl.oblano.atm.data.genealogy.Event;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Genealogy2;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Record;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.general.DateFormat;
import nl.oblano.atm.data.general.EventReference;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.data.general.MaterialCategory;
import nl.oblano.atm.data.general.MaterialInfoItem;
import nl.oblano.atm.data.general.MaterialReference;
import nl.oblano.atm.data.general.MaterialState;
import nl.oblano.atm.data.general.MaterialStatus;
import nl.oblano.atm.data.general.MaterialTarget;
import nl.oblano.atm.data.general.SourcePage;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.atm.kinship.AssociationSorter;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.common.AppException;
import nl.oblano.common.Environment;
import nl.oblano.text.TextItem;
import nl.oblano.zip.FileNames;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used for operations on material according to the path convention.
 */
public final class MaterialPathConvention extends MaterialBase {

    /**
     * Pairs the surname text used inside a folder name with the letter of the top-level Sources
     * folder; the letter is produced by ExportFolders.toBaseLetter from the given character.
     */
    private static class PathCode {

        final String name;
        final String letter;

        PathCode(final String s) {
            // Uses the first character of the text as the folder character, so an empty string
            // throws here; the shared noName instance takes its letter from 'N'.
            this(s, s.charAt(0));
        }

        PathCode(final String s, final char c) {
            this.name = s;
            this.letter = ExportFolders.toBaseLetter(c);
        }
    }

    /**
     * Classifies how an old and a new path differ: in the folder part or the file part, and
     * whether only letter case differs (CASE) or the text itself (TEXT).
     */
    private enum ChangeKind {FOLDER_CASE, FOLDER_TEXT, FILE_CASE, FILE_TEXT}

    private static final Logger log = LoggerFactory.getLogger(MaterialPathConvention.class);

    private static final PathCode noName = new PathCode("NN");

    /**
     * Builds record folder + "/" + event file name without extension; if either part carries the
     * "???" marker, the whole path collapses to "???", so callers need to test for only one
     * marker, e.g. "???/Ann" becomes "???".
     */
    public static String getEventPath(final Record record, final EventType eventType) {
        String path = getRecordPath(record) + "/" + getEventNamePath(record, eventType);
        // If there are invalid characters, keep just the invalid marker.
        if(path.contains("???")) {
            path = "???";
        }
        return path;
    }

    /**
     * Callers must pass a Person or a Family, since anything else is cast to Family. A person with
     * a parent family shares that family's folder with siblings; a person without one gets a
     * folder of their own ending in "-I" plus the id.
     */
    public static String getRecordPath(final Record record) {
        if(record instanceof Person person) {
            if(person.getParentFamily() != null) {
                return getFamilyPathBase(person.getParentFamily());
            }
            else {
                return getUnknownPersonPath(person);
            }
        }
        else {
            return getFamilyPathBase((Family)record);
        }
    }

    /**
     * Only personal events on a Person get the person label (with disambiguator) in front of the
     * event label; family events get the bare event label. An unsafe label yields "???" instead of
     * a name.
     */
    public static String getEventNamePath(final Record record, final EventType eventType) {
        String s = "";
        if(record instanceof Person person && eventType.isPersonal()) {
            if(!AssociationSorter.hasSafeLabel(person)) {
                return "???";
            }
            s = getPersonLabel(person);
        }
        return s + MaterialNaming.getEventLabel(eventType);
    }

    /**
     * Like getEventNamePath but without disambiguator or safety check, and for FACT it returns
     * only the person label, or an empty string for a non-person record; it serves as the default
     * scan page name.
     */
    public static String getEventLabel(final Record record, final EventType eventType) {
        String s = "";
        if(record instanceof Person person && eventType.isPersonal()) {
            if(MaterialNaming.useFullNames()) {
                s = person.getName().getFullLabel();
            }
            else {
                s = person.getName().getShortLabel();
            }
        }
        if(eventType == EventType.FACT) {
            return s;
        }
        return s + MaterialNaming.getEventLabel(eventType);
    }

    /**
     * Returns null when no shared path applies: an empty list, or any reference whose event is
     * missing. Otherwise the result includes the target's extension, so it can be compared
     * directly with target.getFilePath().
     */
    public static String getSharedFilePath(final MaterialTarget target, final List<MaterialReference> mReferences) {

        if(log.isDebugEnabled()) {
            log.debug("getPathForSharedFile " + target.getFilePath());
        }

        if(mReferences.isEmpty()) {
            return null;
        }

        for(final MaterialReference mReference : mReferences) {
            if(mReference.getEvent() == null) {
                return null;
            }
        }

        String targetBase = null;
        boolean makeSafe = false;
        // Fact entries are filtered out first so that only real events decide the path; with one
        // remaining entry the ordinary single-event path is used, and a trailer is wanted only
        // when that entry is a FACT.
        final List<MaterialReference> filteredRefs = MaterialUtil.removeFactEntries(mReferences);

        // If there is only one entry, use the standard single path approach.
        if(filteredRefs.size() == 1) {
            final MaterialReference mReference = filteredRefs.get(0);
            targetBase = getEventPath(mReference.getRecord(), mReference.getEventType());
            makeSafe = mReference.getEventType() == EventType.FACT;
        }

        // getEventPath never returns null, so this branch runs only when the filtered list did not
        // hold exactly one entry. A shared path without "&" gets a trailer, while one containing
        // "&" keeps its bare name.
        if(targetBase == null) {
            // Then check for matching shared material paths.
            targetBase = createSharedMaterialPath(filteredRefs);
            makeSafe = targetBase != null && !targetBase.contains("&");
        }

        if(targetBase == null) {
            return null;
        }

        String extra = "";
        if(makeSafe) {
            // No disk lookup here: when the current base extends the target base, its existing
            // alphabetical trailer is taken over, so a file that already carries a suffix still
            // compares equal and is not flagged as misnamed.
            if(target.getPathBase().startsWith(targetBase) && !target.getPathBase().equals(targetBase)) {
                extra =
                    FileTrailer.getTrailer(FileTrailer.TrailerType.ALPHABETICAL, target.getPathBase());
            }
        }

        return targetBase + extra + target.getExtension();
    }

    /**
     * Succeeds only if every item is a person event with an event present, all items have one
     * event type, and the people share a family found by AssociationSorter.findSharedFamily; every
     * other case returns null, meaning no shared path.
     */
    public static String createSharedMaterialPath(final List<? extends EventReference> items) {

        if(log.isDebugEnabled()) {
            log.debug("createPathForSharedMaterial");
        }

        for(final EventReference item : items) {
            if(item.getEvent() == null) {
                return null;
            }
        }

        final List<Person> people = new ArrayList<>();
        EventType eventType = null;
        for(final EventReference item : items) {
            if(item.getRecord() instanceof Person person) {
                people.add(person);
                if(eventType == null) {
                    eventType = item.getEventType();
                }
                else if(eventType != item.getEventType()) {
                    return null;
                }
            }
            else {
                return null;
            }
        }

        // Check if all events are about the same family.
        Family family = AssociationSorter.findSharedFamily(people);
        if(log.isDebugEnabled()) {
            log.debug("Shared family: " + family);
        }
        if(family == null) {
            return null;
        }

        // Unsafe partner surnames give "???" rather than null, so the caller reports an invalid
        // name instead of treating the material as having no shared path.
        if(!arePartnersSafe(family)) {
            return "???";
        }

        // The events must involve children or be of type FACT.
        switch(eventType) {
            // If every referenced person is a child of the family, their names are joined.
            // Example: children Ann, Bob, Cid and references for Ann and Bob give two checked
            // children for two people, so the joined names are used. If a referenced person is not
            // a child, the counts differ and the mixed-children label is used.
            case BIRTH, BAPTISM, DEATH, BURIAL -> {
                // Check whether all the children are involved.
                final List<Person> checkedChildren = new ArrayList<>();
                for(final Person child : family.getChildren()) {
                    if(people.contains(child)) {
                        checkedChildren.add(child);
                    }
                }
                if(checkedChildren.size() == people.size()) {
                    return getRecordPath(family) + "/" + MaterialNaming.joinNames(checkedChildren) +
                        MaterialNaming.getEventLabel(eventType);
                }
                else {
                    return getRecordPath(family) + "/" + MaterialNaming.getMixedChildrenLabel() +
                        MaterialNaming.getEventLabel(eventType);
                }
            }
            // Shared facts get the family folder plus the generic shared label; whether a trailer
            // is added is decided by the caller from the absence of "&".
            case FACT -> {
                return getRecordPath(family) + "/" + MaterialNaming.getSharedLabel();
            }
            // Family event types such as marriage or divorce have no shared-path form, so null is
            // returned.
            default -> {
                return null;
            }
        }
    }

    /**
     * Used for material referenced several times from a single source; returns the single
     * conventional path of the highest-ranked event plus the target extension, or null when a
     * reference has no event.
     */
    public static String getDuplicateFilePath(final MaterialTarget target, final List<MaterialReference> mReferences) {

        if(log.isDebugEnabled()) {
            log.debug("getPathForDuplicateFile " + target.getFilePath());
        }

        final String targetBase = getDuplicatePathBase(mReferences);
        if(targetBase == null) {
            return null;
        }

        return targetBase + target.getExtension();
    }

    /**
     * The record and the ranking list come from the first reference. The chosen event type is the
     * one earliest in that ranking. Example: a person's BURIAL (index 3) and BAPTISM (index 1)
     * references give BAPTISM. The list must not be empty, because getEventPath is then called
     * with nulls.
     */
    private static String getDuplicatePathBase(final List<MaterialReference> mReferences) {
        List<EventType> ranking = null;
        Record record = null;
        EventType eventType = null;

        for(final MaterialReference mReference : mReferences) {
            if(record == null) {
                record = mReference.getRecord();
                if(record instanceof Person) {
                    ranking = personalEvents;
                }
                else {
                    ranking = familyEvents;
                }
            }
            if(mReference.getEvent() == null) {
                return null;
            }
            if(eventType == null) {
                eventType = mReference.getEventType();
            }
            else {
                // Strictly greater, so on a tie the type seen first is kept.
                if(ranking.indexOf(eventType) > ranking.indexOf(mReference.getEventType())) {
                    eventType = mReference.getEventType();
                }
            }
        }

        return getEventPath(record, eventType);
    }

    /**
     * Ranking for person material, from most to least preferred; FACT comes last, so any life
     * event wins over a fact.
     */
    private static final List<EventType> personalEvents = new ArrayList<>();

    static {
        personalEvents.add(EventType.BIRTH);
        personalEvents.add(EventType.BAPTISM);
        personalEvents.add(EventType.DEATH);
        personalEvents.add(EventType.BURIAL);
        personalEvents.add(EventType.FACT);
    }

    /**
     * Ranking for family material, with the relationship event preferred.
     */
    private static final List<EventType> familyEvents = new ArrayList<>();

    static {
        familyEvents.add(EventType.RELATIONSHIP);
        familyEvents.add(EventType.MARRIAGE_LICENSE);
        familyEvents.add(EventType.DIVORCE);
    }

    /**
     * The application supplies the genealogy data used by the record lookups and by getSafePath.
     */
    private final MainWindow app;
    /**
     * Resolves material paths to media files and gives the output folder where the Sources folders
     * are located.
     */
    private final ExportFolders materialLocator;
    private final SimpleViewerPage sourceManager;
    private final MaterialOperationFactory operationFactory;

    /**
     * The three helpers are read from the application's file store once, so the file store must be
     * ready before this object is built.
     */
    public MaterialPathConvention(final MainWindow app) {
        super(app);
        this.app = app;
        this.materialLocator = app.getFileStore().getMaterialLocator();
        this.sourceManager = app.getFileStore().getSourcePageManager();
        this.operationFactory = app.getFileStore().getOperationFactory();
    }

    /**
     * Produces one row for each person or family event whose material needs adjustment. The
     * TreeMap keeps one MaterialInfoItem per file path, so rows for events that share a file share
     * the same info object and status.
     */
    public List<PersonRow> createMaterialItems() {
        final List<PersonRow> items = new ArrayList<>();

        // References are grouped by material file path; the map supplies the list of all events
        // that use one file, which the person state check needs to recognize shared or duplicate
        // use.
        final Map<String, List<MaterialReference>> materialReferences =
            MaterialUtil.groupBySource(app.getGenealogyData());

        final Map<String, MaterialInfoItem> materialInfoMap = new TreeMap<>();
        for(final Person person : app.getGenealogyData().getPersons()) {
            for(final MaterialTarget target : getMaterialTargets(person)) {
                final List<MaterialReference> mReferences = materialReferences.get(target.getFilePath());
                final MaterialState materialState = getPersonMaterialState(person, target, mReferences);
                if(materialState.needsAdjustment()) {
                    final TextItem type = EventTexts.getTextFor(target.getEvent());
                    MaterialInfoItem materialInfoItem =
                        materialInfoMap.get(target.getFilePath());
                    if(materialInfoItem == null) {
                        materialInfoItem = new MaterialInfoItem(target, mReferences);
                        materialInfoMap.put(target.getFilePath(), materialInfoItem);
                    }
                    final MaterialStatus materialStatus = getMaterialStatus(materialInfoItem);
                    final PersonRow item =
                        new PersonRow(person, type, target.getMaterialPath(), materialState,
                            materialStatus, materialInfoItem);
                    item.setInvalidName(materialState.hasInvalidName());
                    item.setDetail(new MaterialCategory(target.getEvent()));
                    items.add(item);
                }
            }
        }

        // Family rows use the husband as the row's person and the family-specific event text.
        // Their references are fetched only after the state check, because the family check
        // ignores them.
        for(final Family family : app.getGenealogyData().getFamilies()) {
            for(final MaterialTarget target : getMaterialTargets(family)) {
                final MaterialState materialState = getFamilyMaterialState(family, target);
                if(materialState.needsAdjustment()) {
                    final List<MaterialReference> mReferences = materialReferences.get(target.getFilePath());
                    final TextItem type = EventTexts.getFamilyEventText(target.getEvent(), family);
                    MaterialInfoItem materialInfoItem =
                        materialInfoMap.get(target.getFilePath());
                    if(materialInfoItem == null) {
                        materialInfoItem = new MaterialInfoItem(target, mReferences);
                        materialInfoMap.put(target.getFilePath(), materialInfoItem);
                    }
                    final MaterialStatus materialStatus = getMaterialStatus(materialInfoItem);
                    final PersonRow item =
                        new PersonRow(family.getHusband(), type, target.getMaterialPath(), materialState,
                            materialStatus, materialInfoItem);
                    item.setInvalidName(materialState.hasInvalidName());
                    item.setDetail(new MaterialCategory(family, target.getEvent()));
                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * Dispatches on record kind; any record that is not a Person is treated as a Family, and the
     * references are only used for persons.
     */
    public MaterialState getMaterialState(
        final Record record, final MaterialTarget target, final List<MaterialReference> mReferences) {
        if(record instanceof Person person) {
            return getPersonMaterialState(person, target, mReferences);
        }
        else {
            return getFamilyMaterialState((Family)record, target);
        }
    }

    /**
     * The invalid-name flag is set only when the path is unsafe while the person's own label is
     * safe; when it is set, the folder and file checks are skipped. Material used by several
     * events is then judged against its shared or duplicate path instead of the plain per-person
     * convention.
     */
    public MaterialState getPersonMaterialState(
        final Person person, final MaterialTarget target, final List<MaterialReference> mReferences) {

        final MaterialState materialState = new MaterialState();

        materialState.setInvalidName(!isPersonPathSafe(person) && AssociationSorter.hasSafeLabel(person));

        if(!materialState.hasInvalidName()) {
            materialState.setWrongFolder(!hasMatchingBase(target));
            materialState.setWrongFileName(!isConventional(person, getPersonLabel(person), target));
        }

        // Material that is used more than once is checked against the shared or duplicate path.
        if(materialState.needsAdjustment() && mReferences.size() > 1) {

            final String filePath;
            // Several sources point to shared handling, one source repeated points to duplicate
            // handling; either may yield null, which leaves the plain flags as they are.
            if(MaterialUtil.hasMultipleSources(mReferences)) {
                filePath = getSharedFilePath(target, mReferences);
            }
            else {
                filePath = getDuplicateFilePath(target, mReferences);
            }

            if(log.isDebugEnabled()) {
                log.debug("Shared path: " + filePath);
            }

            if(filePath != null) {

                // A computed path replaces the earlier verdict: flags are cleared and then
                // re-derived only from a comparison with that path.
                materialState.clearPathFlags();

                if(!filePath.equals(target.getFilePath())) {

                    if(filePath.contains("???")) {
                        materialState.setInvalidName(true);
                    }
                    else {

                        // Splits at the last slash, so the folder keeps its inner slashes and the
                        // name keeps its extension; a path like "a/b/c.jpg" gives folder "a/b" and
                        // name "c.jpg", matching what target.getFolderPath and getFileName return.
                        final int index = filePath.lastIndexOf("/");
                        final String filePathFolder = filePath.substring(0, index);
                        final String filePathName = filePath.substring(index + 1);

                        materialState.setWrongFolder(!filePathFolder.equals(target.getFolderPath()));
                        materialState.setWrongFileName(!filePathName.equals(target.getFileName()));
                    }
                }
            }
        }

        return materialState;
    }

    /**
     * Family material has no shared or duplicate handling: the folder must equal the family folder
     * and the file name must be exactly the event label, with an empty person label in front.
     */
    public MaterialState getFamilyMaterialState(final Family family, final MaterialTarget target) {

        final MaterialState materialState = new MaterialState();

        materialState.setInvalidName(!arePartnersSafe(family));
        if(!materialState.hasInvalidName()) {
            materialState.setWrongFolder(!hasMatchingBase(target));
            materialState.setWrongFileName(!hasPlainBase("", target));
        }

        return materialState;
    }

    /**
     * Picks one status by priority: missing file, then hidden, mixed, shared, duplicate, else
     * NORMAL. After that, hidden duplicates are overridden to SHARED_HIDDEN or DUPLICATE_HIDDEN
     * even when the file is missing.
     */
    public MaterialStatus getMaterialStatus(final MaterialInfoItem materialInfoItem) {

        MaterialStatus materialStatus = MaterialStatus.NORMAL;
        if(!materialLocator.getMediaFile(materialInfoItem.getMaterialPath()).exists()) {
            materialStatus = MaterialStatus.MISSING;
        }
        else if(materialInfoItem.isHidden()) {
            materialStatus = MaterialStatus.HIDDEN;
        }
        else if(materialInfoItem.isMixed()) {
            materialStatus = MaterialStatus.MIXED;
        }
        else if(materialInfoItem.isShared()) {
            materialStatus = MaterialStatus.SHARED;
        }
        else if(materialInfoItem.isDuplicate()) {
            materialStatus = MaterialStatus.DUPLICATE;
        }

        if(materialInfoItem.isHidden() && materialInfoItem.isDuplicate()) {
            if(materialInfoItem.isShared()) {
                materialStatus = MaterialStatus.SHARED_HIDDEN;
            }
            else {
                materialStatus = MaterialStatus.DUPLICATE_HIDDEN;
            }
        }
        return materialStatus;
    }

    /**
     * Moves the material to a location that matches the convention.
     *
     * @param pathInfo         MaterialInfoItem
     * @param createScanPage   True to create a default scan page
     * @param undoableExecutor executor for the file operations
     * @return the new material path or a result text
     */
    public Object adjustToConvention(
        final MaterialInfoItem pathInfo, final boolean createScanPage, final FileManager undoableExecutor) {

        if(log.isDebugEnabled()) {
            log.debug("Adjust to convention: " + pathInfo);
        }

        // The result is either the new material path string on success or one of the EventTexts
        // result constants.
        Object resultMessage = null;

        // Is the source material part of the shared material?
        if(pathInfo.isMixed() || pathInfo.isHidden()) {
            return EventTexts.RESULT_SKIPPED;
        }

        // Check if the file exists.
        if(!materialLocator.getMediaFile(pathInfo.getMaterialPath()).exists()) {
            resultMessage = EventTexts.RESULT_SKIPPED;
        }
        else {

            final MaterialTarget target = pathInfo.getTarget();
            EventType eventType = target.getEventType();

            boolean makeSafe = false;
            String targetBase;

            // A single-use file gets getBasePath, which returns null when it already conforms.
            // Shared files repeat the filtering of getSharedFilePath. A duplicate from one source
            // uses the ranked event path.
            if(!pathInfo.isDuplicate()) {
                targetBase = getBasePath(target);
            }
            else {
                if(pathInfo.isShared()) {
                    // First remove the fact entries.
                    final List<MaterialReference> filteredRefs =
                        MaterialUtil.removeFactEntries(pathInfo.getReferences());
                    // If there is only one entry, use the standard single path approach.
                    if(filteredRefs.size() == 1) {
                        final MaterialReference mReference = filteredRefs.get(0);
                        // The event type is switched to the remaining reference's type, so the
                        // FACT trailer decision below follows the event that actually names the
                        // file.
                        eventType = mReference.getEventType();
                        targetBase = getEventPath(mReference.getRecord(), eventType);
                    }
                    else {
                        targetBase = createSharedMaterialPath(filteredRefs);
                        makeSafe = targetBase != null && !targetBase.contains("&");
                    }
                }
                else {
                    targetBase = getDuplicatePathBase(pathInfo.getReferences());
                }
            }
            if(log.isDebugEnabled()) {
                log.debug("Target base: " + targetBase);
            }
            // No target base means that nothing needs to change.
            if(targetBase == null) {
                return EventTexts.RESULT_UNCHANGED;
            }

            if(targetBase.contains("???")) {
                return EventTexts.INVALID_CHARACTERS_IN_NAME;
            }

            try {
                // Fact files, and shared paths without "&", can clash with other material in the
                // same folder, so a free alphabetical trailer is appended; a failure to find one
                // ends the adjustment as failed.
                if(eventType == EventType.FACT || makeSafe) {
                    targetBase = getSafePath(targetBase);
                }
            }
            catch(final AppException e) {
                log.warn(e.getMessage());
                return EventTexts.RESULT_FAILED;
            }

            // Compared after the trailer is added, so a file already sitting at its safe path is
            // reported as unchanged.
            if(target.getPathBase().equals(targetBase)) {
                return EventTexts.RESULT_UNCHANGED;
            }

            Source source;
            try {
                final List<ChangeKind> changeKinds = getFolderAndFileChanges(target.getPathBase(), targetBase);
                if(log.isDebugEnabled()) {
                    log.debug("Change types: " + changeKinds);
                }
                // On a case-insensitive file system the old and new names refer to the same
                // directory entry, so a rename that changes only the case of the file name is
                // split into two moves through a temporary folder.
                if(!Environment.isCaseSensitiveFileSystem() && changeKinds.contains(ChangeKind.FILE_CASE)) {
                    // A change of only the case of the file name is done in two passes.
                    if(log.isDebugEnabled()) {
                        log.debug("Special procedure");
                    }
                    // First remove the temporary folder if it exists.
                    final File workFolder = new File(materialLocator.getOutputFolder(), "Sources-PQRSTUVW");
                    // Any leftover temporary folder is deleted directly, not through the executor,
                    // so pass 1 starts in an empty folder.
                    if(workFolder.exists()) {
                        FileNames.deleteDirectory(workFolder);
                    }
                    // Second, pass 1: move to safe folder.
                    final MaterialOperation op1 = createMaterialOperation(
                        target, "Sources-PQRSTUVW/PQRSTUVW", eventType, createScanPage);
                    op1.execute(undoableExecutor);
                    // Third, pass 2: move to target folder.
                    final Event eventCopy = AssociationSorter.copyEvent(target.getEvent());
                    eventCopy.setSource(op1.getSource());
                    final MaterialTarget target2 = new MaterialTarget(target.getRecord(), eventCopy);
                    final MaterialOperation op2 = createMaterialOperation(
                        target2, targetBase, eventType, createScanPage);
                    op2.execute(undoableExecutor);
                    source = op2.getSource();
                    // Last, remove the temporary folder.
                    undoableExecutor.removeDirectory(workFolder);
                }
                else {
                    // Standard procedure.
                    if(log.isDebugEnabled()) {
                        log.debug("Standard procedure");
                    }
                    final MaterialOperation op1 = createMaterialOperation(
                        target, targetBase, eventType, createScanPage);
                    op1.execute(undoableExecutor);
                    source = op1.getSource();
                }
                // A case-only change of the folder name is not done by the move itself and is
                // handled afterwards on the new material path.
                if(!Environment.isCaseSensitiveFileSystem() && changeKinds.contains(ChangeKind.FOLDER_CASE)) {
                    // A change of only the case of the folder name needs extra handling.
                    fixFolderCase(source.getSourceMaterial().getPath(), undoableExecutor);
                }
            }
            catch(final AppException e) {
                if(e.getCause() != null) {
                    log.error(e.getMessage(), e.getCause());
                }
                else {
                    log.error(e.getMessage());
                }
                return EventTexts.RESULT_FAILED;
            }

            // On success every event that referenced the old file gets the new source, so all of
            // them follow the moved material.
            if(source == null) {
                resultMessage = EventTexts.RESULT_FAILED;
            }
            else {
                // Apply the new source to all referring events.
                for(final MaterialReference mReference : pathInfo.getReferences()) {
                    applySource(mReference.getRecord(), mReference.getEvent(), source);
                }
                resultMessage = source.getSourceMaterial().getPath();
            }
        }
        return resultMessage;
    }

    /**
     * Finds a path, based on the given path, that is not yet used by any material.
     *
     * @param basePath the expected file path
     * @return a safe file path
     */
    public String getSafePath(final String basePath) throws AppException {
        if(log.isDebugEnabled()) {
            log.debug("Get safe path for: " + basePath);
        }
        final File patternFolder = materialLocator.getOutputFolder();
        final PathUsageChecker usageChecker = new PathUsageChecker(app.getGenealogyData(), basePath);
        final String trailer = FileTrailer.findFreeTrailer(
            FileTrailer.TrailerType.ALPHABETICAL, patternFolder, basePath, usageChecker);
        return basePath + trailer;
    }

    /**
     * Get the record that belongs to the specified file path.
     *
     * @param filePath the path of the file
     * @return the record or <code>null</code> if none was found
     */
    public Record findRecordByPath(final String filePath) {
        // Paths without a folder separator or without an extension cannot follow the convention,
        // so they give null.
        final int sepIndex = filePath.lastIndexOf("/");
        if(sepIndex == -1) {
            return null;
        }
        final String folderPath = filePath.substring(0, sepIndex);
        final String fileName = filePath.substring(sepIndex + 1);

        final int extIndex = fileName.lastIndexOf(".");
        if(extIndex == -1) {
            return null;
        }
        final String filePart = fileName.substring(0, extIndex);

        // A file name equal to a non-personal event label, or starting with that label and "-",
        // marks family material; every other name is taken as person material.
        boolean isPersonEvent = true;
        for(final EventType eventType : EventType.class.getEnumConstants()) {
            if(!eventType.isPersonal()) {
                final String eventLabel = MaterialNaming.getEventLabel(eventType);
                if(filePart.equals(eventLabel) || filePart.startsWith(eventLabel + "-")) {
                    isPersonEvent = false;
                    break;
                }
            }
        }

        // Get the first person with the proper name.
        if(isPersonEvent) {
            // Siblings share the family folder, so the folder match alone is not enough: the file
            // part must equal the person label or start with it followed by a space. The first
            // person in genealogy order that passes wins.
            for(final Person person : app.getGenealogyData().getPersons()) {
                if(getRecordPath(person).equals(folderPath)) {
                    final String eventLabel = getPersonLabel(person);
                    if(filePart.equals(eventLabel) || filePart.startsWith(eventLabel + " ")) {
                        return person;
                    }
                }
            }
        }
        else {
            // Family material is matched by folder only, and the first family with that folder
            // path is returned.
            for(final Family family : app.getGenealogyData().getFamilies()) {
                if(getRecordPath(family).equals(folderPath)) {
                    return family;
                }
            }
        }

        return null;
    }

    /*
     * Creates a MaterialOperation.
     */
    private MaterialOperation createMaterialOperation(
        final MaterialTarget target, final String targetFilePath, final EventType eventType,
        final boolean createScanPage) {

        if(log.isDebugEnabled()) {
            log.debug("Create MaterialOperation " + target.getMaterialPath() +
                ", targetBase " + targetFilePath + ", createScanPage " + createScanPage);
        }

        // Material with a page id moves all files of that page, and its own media file is marked
        // for removal; the new page copies the old name and note. Without a page, only the media
        // file moves, and an image can get a fresh scan page when requested.
        final List<File> sourceFiles = new ArrayList<>();
        SourcePage sourcePage = null;
        final SourceMaterial sourceMaterial = target.getSourceMaterial();
        final File originalSourceFile = materialLocator.getMediaFile(target.getMaterialPath());
        File originalSourceData = null;

        if(sourceMaterial.getPageId() != null) {
            final SourcePage originalSourcePage =
                sourceManager.getPage(sourceMaterial.getPageId());
            sourceFiles.addAll(originalSourcePage.getFiles());
            originalSourceData = originalSourceFile;
            sourcePage = new SourcePage(originalSourcePage.getName());
            sourcePage.setNote(originalSourcePage.getNote());
        }
        else {
            sourceFiles.add(originalSourceFile);
            if(createScanPage) {
                if(ExportFolders.hasImageExtension(target.getMaterialPath(), false)) {
                    String pageName;
                    Note sourceNote = null;

                    // A page name stored in the material's page info is reused together with its
                    // note; otherwise the page is named after the person and event, as given by
                    // getEventLabel.
                    if(sourceMaterial.hasPageInfo() && sourceMaterial.getPageInfo().getName() != null) {
                        pageName = sourceMaterial.getPageInfo().getName();
                        sourceNote = sourceMaterial.getPageInfo().getNote();
                    }
                    else {
                        // Set default name.
                        pageName = getEventLabel(target.getRecord(), eventType);
                    }
                    sourcePage = new SourcePage(pageName);
                    if(sourceNote != null) {
                        sourcePage.setNote(sourceNote.getText());
                    }
                }
            }
        }

        final MaterialOperation operation = operationFactory.create(
            MaterialOperation.OperationType.MOVE, sourceFiles, sourcePage, targetFilePath);

        // The value stays null for material without a page id.
        operation.setRemoveFile(originalSourceData);

        return operation;
    }

    /**
     * Returns the path without extension that matches the convention.
     *
     * @param target the material target
     * @return a path or null if the target already matches the convention
     */
    private static String getBasePath(final MaterialTarget target) {

        if(log.isDebugEnabled()) {
            log.debug("Get base path for: " + target.getFilePath());
        }

        final boolean isBasePathCorrect;
        final boolean isLabelCorrect;

        isBasePathCorrect = hasMatchingBase(target);
        if(target.getRecord() instanceof Person person) {
            final String label = getPersonLabel(person);
            isLabelCorrect = isConventional((Person)target.getRecord(), label, target);
        }
        else {
            isLabelCorrect = hasPlainBase("", target);
        }

        if(isBasePathCorrect && isLabelCorrect) {
            return null;
        }

        String basePath = target.getFolderPath();
        String shortName = target.getShortName();

        if(!isBasePathCorrect) {
            basePath = getRecordPath(target.getRecord());
        }
        if(!isLabelCorrect) {
            shortName = getEventNamePath(target.getRecord(), target.getEventType());
        }

        return basePath + "/" + shortName;
    }

    /*
     * Applies the Source object to the event.
     */
    private static void applySource(
        final Record record, final Event eventCopy, final Source source) {
        final Event originalEvent = AssociationSorter.copyEvent(eventCopy);
        if(originalEvent instanceof LifeEvent) {
            ((LifeEvent)originalEvent).setSource(source);
            record.setLifeEvent(originalEvent.getClass(), (LifeEvent)originalEvent);
        }
        else if(originalEvent instanceof Fact) {
            ((Fact)originalEvent).setSource(source);
            ((Person)record).replaceFact((Fact)eventCopy, (Fact)originalEvent);
        }
    }

    /*
     * Checks if the parent folder is equal to the parent folder expected according to the convention.
     */
    private static boolean hasMatchingBase(final MaterialTarget target) {
        // The comparison is exact and case-sensitive, so a folder that differs only in letter case
        // counts as wrong; that is the case adjustToConvention classifies as FOLDER_CASE.
        return getRecordPath(target.getRecord()).equals(target.getFolderPath());
    }

    /*
     * Checks if the file name is according to the convention.
     */
    public static boolean isConventional(final Person person, final String personLabel, final MaterialTarget target) {
        // Accepts a file name if it fits any of four forms: the plain label, a fact label with a
        // trailer, the name prefix with surname, or a joint sibling label.
        return hasPlainBase(personLabel, target) ||
            hasSuffixAfterBase(personLabel, target) ||
            hasPersonName(person, target) ||
            hasSharedChildrenName(person, target);
    }

    /*
     * Checks if the file name has exactly the form expected.
     */
    private static boolean hasPlainBase(final String personLabel, final MaterialTarget target) {
        // Families pass an empty person label, so their expected name is the bare event label.
        final String expectedName = personLabel + MaterialNaming.getEventLabel(target.getEventType());
        return target.getShortName().equals(expectedName);
    }

    /*
     * Checks if the file name is a base with a valid suffix.
     */
    private static boolean hasSuffixAfterBase(final String personLabel, final MaterialTarget target) {
        // Trailers after the plain label are accepted only for FACT material, matching the trailer
        // getSafePath adds for facts.
        if(target.getEventType() == EventType.FACT) {
            final String base = personLabel + MaterialNaming.getEventLabel(EventType.FACT);
            if(target.getShortName().startsWith(base)) {
                final String suffix = target.getShortName().substring(base.length());
                return FileTrailer.isValidTrailer(FileTrailer.TrailerType.ALPHABETICAL, suffix);
            }
        }
        return false;
    }

    /*
     * Checks if the file name has a valid extended person label.
     */
    private static boolean hasPersonName(final Person person, final MaterialTarget target) {
        // Accepts the configured name prefix plus surname plus event label, followed by any valid
        // alphabetical trailer, for every event type.
        final String base = MaterialNaming.getNamePrefix() +
            person.getName().getSurname() + MaterialNaming.getEventLabel(target.getEventType());
        if(target.getShortName().startsWith(base)) {
            final String suffix = target.getShortName().substring(base.length());
            return FileTrailer.isValidTrailer(FileTrailer.TrailerType.ALPHABETICAL, suffix);
        }
        return false;
    }

    /*
     * Checks if the file name fits as a shared label for multiple siblings.
     */
    private static boolean hasSharedChildrenName(final Person person, final MaterialTarget target) {

        // Make sure there is at least one ampersand. Otherwise the filename is not suited to a shared event.
        if(!target.getShortName().contains("&")) {
            return false;
        }

        // Is there a parent family at all?
        if(person.getParentFamily() == null) {
            return false;
        }

        final String typeLabel = MaterialNaming.getEventLabel(target.getEventType());

        // Build a suitable suffix for this person and this event type.
        final String suffix = buildSuffix(target.getShortName(), person.getName().getSurname(), typeLabel);
        if(suffix == null) {
            return false;
        }

        // Cut off the suffix and check the remainder (file base) for children names.
        final int index = target.getShortName().lastIndexOf(suffix);
        final String eventBase = target.getShortName().substring(0, index);
        final String[] names = eventBase.split("&");

        // No more than three names are accepted.
        if(names.length > 3) {
            return false;
        }

        // Trim the children names.
        for(int i = 0; i < names.length; i++) {
            names[i] = names[i].trim();
        }

        // Are all the children included by name?
        List<Person> allChildren = new ArrayList<>();
        // Counts the person plus every sibling whose own material is this same target. The number
        // of names must equal that count, and each name must claim a different child.
        for(final Person child : person.getParentFamily().getChildren()) {
            if(child == person || matchesSiblingPath(child, target)) {
                allChildren.add(child);
            }
        }
        boolean result = false;
        if(allChildren.size() == names.length) {
            List<Person> matchedPersons = new ArrayList<>(allChildren);
            for(final String name : names) {
                for(final Person child : matchedPersons) {
                    if(matchesChildName(child, name)) {
                        // Removing inside the for-each is followed at once by break, so the
                        // iterator is never advanced after the list changes and no
                        // ConcurrentModificationException occurs.
                        matchedPersons.remove(child);
                        break;
                    }
                }
            }
            result = matchedPersons.isEmpty();
        }

        return result;
    }

    /*
     * Compares a child name to a name in a filename.
     */
    private static boolean matchesChildName(final Person child, final String name) {
        // In full-name mode other names are appended after a space; the comparison with the file
        // name text is exact and case-sensitive.
        String childName = child.getName().getFirstName();
        if(MaterialNaming.useFullNames() && !child.getName().getOtherNames().isEmpty()) {
            childName += " " + child.getName().getOtherNames();
        }
        return childName.equals(name);
    }

    /*
     * Checks if the material of the sibling has a path that matches the expected path for this material.
     */
    private static boolean matchesSiblingPath(final Person sibling, final MaterialTarget target) {
        for(final MaterialTarget siblingTarget : getMaterialTargets(sibling)) {
            if(siblingTarget.matches(target)) {
                return true;
            }
        }
        return false;
    }

    /*
     * Returns a list of targets with material for the record.
     */
    private static List<MaterialTarget> getMaterialTargets(final Record object) {
        // Creates one target per event that has a source with material, in the order returned by
        // getSourcedEvents.
        final List<MaterialTarget> targets = new ArrayList<>();
        for(final Event event : getSourcedEvents(object)) {
            targets.add(new MaterialTarget(object, event));
        }
        return targets;
    }

    /*
     * Returns a list of sourced events with material associated to the Record.
     */
    private static List<Event> getSourcedEvents(final Record object) {

        // Life events count for any record, while facts are only collected for persons, since only
        // Person exposes them here.
        final List<Event> events = new ArrayList<>();

        for(final LifeEvent event : object.getLifeEvents()) {
            if(event.hasSource() && event.getSource().hasMaterial()) {
                events.add(event);
            }
        }

        // Handle facts...
        if(object instanceof Person) {
            for(final Fact fact : ((Person)object).getFacts()) {
                if(fact.hasSource() && fact.getSource().hasMaterial()) {
                    events.add(fact);
                }
            }
        }

        return events;
    }

    /**
     * Returns null when no sibling shares the short label. Otherwise it returns the start year
     * when no such sibling shares that year, else the SHORT_YMD date when it says more than the
     * year, else "I" plus the id. Example: two "Jan" siblings born in 1850 and 1852 get "1850" and
     * "1852".
     */
    private static String getDisambiguator(final Person person) {
        // Do we need a disambiguator at all?
        final List<Person> siblings = getSiblingsWithSameName(person);
        if(siblings == null) {
            return null;
        }
        // Is there a start date? Then try to find a date to use as a disambiguator.
        if(person.getStartDateInfo() != null) {
            final DateValue dateInfo = person.getStartDateInfo().getDate();
            boolean duplicate = false;
            for(final Person sibling : siblings) {
                if(sibling.getStartDateInfo() != null &&
                    sibling.getStartDateInfo().getDate().getYear() == dateInfo.getYear()) {
                    duplicate = true;
                    break;
                }
            }
            // If no duplicate year was found, use the year as a disambiguator.
            if(!duplicate) {
                return dateInfo.getYear() + "";
            }
            String dateLabelLabel = dateInfo.format(DateFormat.SHORT_YMD);
            // If a full year-month-day format could be used, and it is different from just the year...
            if(!dateLabelLabel.equals(dateInfo.getYear() + "")) {
                return dateLabelLabel;
            }
        }
        // Use the id as disambiguator.
        return "I" + person.getId();
    }

    /**
     * Returns null instead of an empty list when no other child has an identical short label; a
     * person without parents, or an only child, also gets null.
     */
    private static List<Person> getSiblingsWithSameName(final Person person) {
        final Family parentFamily = person.getParentFamily();
        if(parentFamily != null && parentFamily.getChildren().size() >= 2) {
            List<Person> siblings = null;
            for(final Person sibling : parentFamily.getChildren()) {
                if(sibling != person && sibling.getName().getShortLabel().equals(person.getName().getShortLabel())) {
                    if(siblings == null) {
                        siblings = new ArrayList<>();
                    }
                    siblings.add(sibling);
                }
            }
            return siblings;
        }
        return null;
    }

    /**
     * Full or short label depending on the naming setting, plus a space and the disambiguator when
     * same-named siblings exist.
     */
    public static String getPersonLabel(final Person person) {
        String label;
        if(MaterialNaming.useFullNames()) {
            label = person.getName().getFullLabel();
        }
        else {
            label = person.getName().getShortLabel();
        }
        final String extra = getDisambiguator(person);
        if(extra != null) {
            label += " " + extra;
        }
        return label;
    }

    /**
     * Returns null when the common base does not end with the built suffix, which makes the caller
     * reject the name.
     */
    private static String buildSuffix(final String commonBase, final String name, final String label) {
        String suffix;
        if(name.isEmpty()) {
            suffix = label;
        }
        else {
            suffix = " " + name + label;
        }
        if(!commonBase.endsWith(suffix)) {
            return null;
        }
        return suffix;
    }

    /**
     * The folder letter comes from the surname base and the folder text from the full surname, so
     * the two can differ; the "-I" id keeps same-named people without parents apart.
     */
    private static String getUnknownPersonPath(final Person person) {
        if(!isPersonPathSafe(person)) {
            return "???";
        }
        final PathCode lastNamePathCode = getPersonCode(person);
        return getSourcesFolder(lastNamePathCode.letter) +
            capitalize(lastNamePathCode.name) + "-I" + person.getId();
    }

    /**
     * The husband's code decides the Sources letter and leads the folder name, capitalized; the
     * wife's surname follows unchanged. A missing partner appears as "NN", e.g. no husband and
     * wife Smith in family 7 give "NN-Smith-F7".
     */
    private static String getFamilyPathBase(final Family family) {
        if(!arePartnersSafe(family)) {
            return "???";
        }
        final PathCode husbandPathCode;
        final PathCode wifePathCode;
        if(family.getHusband() != null) {
            husbandPathCode = getPersonCode(family.getHusband());
        }
        else {
            husbandPathCode = noName;
        }
        if(family.getWife() != null) {
            wifePathCode = getPersonCode(family.getWife());
        }
        else {
            wifePathCode = noName;
        }
        return getSourcesFolder(husbandPathCode.letter) + capitalize(husbandPathCode.name) + "-" +
            wifePathCode.name + "-F" + family.getId();
    }

    /**
     * An empty surname base gives noName even when the full surname is not empty.
     */
    private static PathCode getPersonCode(final Person person) {
        if(!person.getName().getSurnameBase().isEmpty()) {
            return new PathCode(person.getName().getSurname(),
                person.getName().getSurnameBase().toUpperCase().charAt(0));
        }
        else {
            return noName;
        }
    }

    /**
     * Only the first character is upper-cased; an empty string throws here.
     */
    private static String capitalize(final String s) {
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String getSourcesFolder(String letter) {
        return "Sources-" + letter + "/";
    }

    /**
     * A person's path also depends on the parents' surnames, because the family folder is built
     * from them.
     */
    private static boolean isPersonPathSafe(final Person person) {
        if(!isNameSafe(person)) {
            return false;
        }
        if(person.getParentFamily() != null) {
            return arePartnersSafe(person.getParentFamily());
        }
        return true;
    }

    /**
     * A family without partners passes, since there is nothing to reject.
     */
    private static boolean arePartnersSafe(final Family family) {
        for(final Person partner : family.getPartners()) {
            if(!isNameSafe(partner)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isNameSafe(final Person person) {
        return AssociationSorter.isSafeName(person.getName().getSurname());
    }

    /*
     * Checks the path and returns a list of changes that need to be applied.
     *
     * @param oldPath the original path
     * @param newPath the path to be used
     * @return a list of required change types
     */
    private static List<ChangeKind> getFolderAndFileChanges(final String oldPath, final String newPath) {

        final String oldFolderPath;
        final String oldFileName;

        final int oldIndex = oldPath.lastIndexOf("/");
        if(oldIndex != -1) {
            oldFolderPath = oldPath.substring(0, oldIndex);
            oldFileName = oldPath.substring(oldIndex + 1);
        }
        else {
            oldFolderPath = "";
            oldFileName = oldPath;
        }

        final String newFolderPath;
        final String newFileName;

        final int newIndex = newPath.lastIndexOf("/");
        if(newIndex != -1) {
            newFolderPath = newPath.substring(0, newIndex);
            newFileName = newPath.substring(newIndex + 1);
        }
        else {
            newFolderPath = "";
            newFileName = newPath;
        }

        final List<ChangeKind> changes = new ArrayList<>();
        if(!oldFolderPath.equals(newFolderPath)) {
            if(oldFolderPath.equalsIgnoreCase(newFolderPath)) {
                changes.add(ChangeKind.FOLDER_CASE);
            }
            else {
                changes.add(ChangeKind.FOLDER_TEXT);
            }
        }
        if(!oldFileName.equals(newFileName)) {
            if(oldFileName.equalsIgnoreCase(newFileName)) {
                changes.add(ChangeKind.FILE_CASE);
            }
            else {
                changes.add(ChangeKind.FILE_TEXT);
            }
        }

        return changes;
    }

    /*
     * This class checks if a file name is used by any source material in the file.
     */
    private static class PathUsageChecker implements UnusedChecker {

        /**
         * Despite its name, this holds the whole genealogy searched for used paths.
         */
        private final Genealogy2 family;
        private final String basePath;

        PathUsageChecker(final Genealogy2 familyFile, final String basePath) {
            this.family = familyFile;
            this.basePath = basePath;
        }

        @Override
        public boolean isUnused(final String suffix) {
            return !isPathUsed(basePath + suffix);
        }

        private boolean isPathUsed(final String path) {
            if(log.isDebugEnabled()) {
                log.debug("Check if this is a used event material base path: " + path);
            }
            for(final Person person : family.getPersons()) {
                for(final Event event : person.getLifeEvents()) {
                    if(event.hasMaterial() && event.getSource().getMaterial().getPathBase().equals(path)) {
                        return true;
                    }
                }
                for(final Event event : person.getFacts()) {
                    if(event.hasMaterial() && event.getSource().getMaterial().getPathBase().equals(path)) {
                        return true;
                    }
                }

            }
            for(final Family marriage : family.getFamilies()) {
                for(final Event event : marriage.getLifeEvents()) {
                    if(event.hasMaterial() && event.getSource().getMaterial().getPathBase().equals(path)) {
                        return true;
                    }
                }
            }
            if(log.isDebugEnabled()) {
                log.debug("UNUSED");
            }
            return false;
        }
    }
}
