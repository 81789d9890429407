package nl.oblano.atm.fileops;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.FileTypes;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Genealogy2;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.general.EventUsage;
import nl.oblano.atm.data.general.MaterialCategory;
import nl.oblano.atm.data.general.MaterialCheck;
import nl.oblano.atm.data.general.MaterialReference;
import nl.oblano.atm.data.general.MaterialStatus;
import nl.oblano.atm.data.general.MaterialUsage;
import nl.oblano.atm.data.general.PersonEvent;
import nl.oblano.atm.fileops.FileTrailer.TrailerType;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.atm.kinship.AssociationSorter;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.common.AppException;
import nl.oblano.common.Environment;
import nl.oblano.zip.FileNames;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements a file operation tool for portraits.
 *
 */
public final class PortraitTool extends MaterialBase {

    private static final Logger log = LoggerFactory.getLogger(PortraitTool.class);

    private final MainWindow app;
    private final ExportFolders paths;

    /**
     * Creates a new instance.
     *
     * @param app the main window (not null)
     */
    public PortraitTool(final MainWindow app) {
        super(app);
        this.app = app;
        this.paths = app.getTools().getFolders();
    }

    /**
     * Returns the folder name for the given person.
     *
     * @param person a person (not null)
     */
    public static String folderName(final Person person) {
        // The folder is "Pictures/Portraits", followed by "-" and a letter group when the surname
        // starts with a letter, always in slash form.
        return alphabetFolder(person.getName());
    }

    /**
     * Returns a name for a person which is safe to use as a file name.
     *
     * @param person a person (not null)
     */
    public static String safeDisplayName(final Person person) {
        // The "???" marker is looked for later by materialState and moveMaterial, which treat any
        // path containing it as an invalid name.
        if (!AssociationSorter.hasValidName(person)) {
            return "???";
        } else {
            return nameWithDates(person);
        }
    }

    /**
     * Returns the target file for the given person.
     *
     * @param person a person (not null)
     * @param file   the source file (not null)
     *
     * @return the target file (not null)
     *
     * @throws AppException if the target file cannot be determined
     */
    public File targetFile(final Person person, final File file) throws AppException {
        // The folder and name come from the person, a free numerical trailer is added when needed,
        // and the source file's extension is kept.
        return uniqueTargetFile(folderName(person) + "/" + nameWithDates(person), ExportFolders.extensionOf(file));
    }

    /**
     * Returns the list of persons with material details.
     */
    public List<PersonRow> portraitEntries() {
        final List<PersonRow> list = new ArrayList<>();
        // References are grouped by material path, so each portrait below finds every reference to
        // the same file.
        final Map<String, List<MaterialReference>> sourceReferences = MaterialUtil.groupBySource(app.getGenealogyData());
        // A file shared by several persons gets one MaterialUsage, reused by all of their rows so
        // they report the same status.
        final Map<String, MaterialUsage> materialReferences = new TreeMap<>();
        for (final Person person : app.getGenealogyData().getPersons()) {
            for (final Portrait portrait : person.getPortraits()) {
                final Material portraitMaterial = portrait.getMaterial();
                final List<MaterialReference> refs
                        = sourceReferences.get(portraitMaterial.getPath());
                final MaterialCheck state
                        = materialState(person, portraitMaterial, refs);
                // Only portraits with a naming, folder or name-validity issue are listed.
                if (state.hasIssue()) {
                    MaterialUsage mr
                            = materialReferences.get(portraitMaterial.getPath());
                    if (mr == null) {
                        mr = new MaterialUsage(portraitMaterial, refs);
                        materialReferences.put(portraitMaterial.getPath(), mr);
                    }
                    final MaterialStatus materialStatus = materialStatus(mr);
                    final PersonRow row
                            = new PersonRow(person, EventTexts.PORTRAIT, portrait, state, materialStatus, mr);
                    row.setNameInvalid(state.isInvalidName());
                    row.setDetail(new MaterialCategory(portrait));
                    list.add(row);
                }
            }
        }
        return list;
    }

    /**
     * Checks the state of the material of the given person with respect to the naming rules.
     *
     * @param person    the person
     * @param material  the material
     * @param portraits the references to the material (>= 1)
     */
    public MaterialCheck materialState(final Person person, final Material material, final List<MaterialReference> portraits) {
        // The portraits list is only read when an issue is found, and then it must not be null,
        // because its size is taken.
        final MaterialCheck state = new MaterialCheck();
        // Is the person name ok?
        state.setInvalidName(!AssociationSorter.hasValidName(person));
        // What is the folder and file name?
        if (!state.isInvalidName()) {
            final String folder = folderName(person);
            final File sourceFile = new File(material.getPath());
            // A path without a folder keeps the empty string, which never equals a
            // "Pictures/Portraits..." folder, so it counts as a wrong folder.
            String parentStr = "";
            if (sourceFile.getParent() != null) {
                parentStr = ExportFolders.toSlashPath(sourceFile.getParent());
            }
            state.setWrongFolder(!folder.equals(parentStr));
            state.setWrongFileName(!matchesPortraitName(person, sourceFile.getName()));
        }
        // Determine the file name for material with more than one reference
        if (state.hasIssue()) {
            // For a file with several references, the per-person result is replaced by a
            // comparison with the shared family path, when there is one.
            if (portraits.size() > 1) {
                String targetFileStr = sharedPath(portraits);
                if (targetFileStr != null) {
                    final String baseName = FileNames.baseName(material.getPath());
                    final String extension = ExportFolders.extensionOf(material.getPath());
                    // The file's current numeric trailer is kept, so a shared file already
                    // numbered "-2" is compared with a target ending in "-2" as well.
                    final String trailer
                            = FileTrailer.getTrailer(FileTrailer.TrailerType.NUMERICAL, baseName);
                    targetFileStr += trailer + extension;
                }
                if (log.isDebugEnabled()) {
                    log.debug("Shared path: " + targetFileStr);
                }
                if (targetFileStr != null) {
                    // The per-person flags are cleared, so only the shared-path comparison decides
                    // the result, and a matching path leaves no issue.
                    state.reset();
                    if (!targetFileStr.equals(material.getPath())) {
                        // sharedPath returns "???" when an owner of a common family has an invalid
                        // name.
                        if (targetFileStr.contains("???")) {
                            state.setInvalidName(true);
                        } else {
                            // A shared path is built as family folder plus "/", so pos is never -1
                            // here.
                            final int pos = targetFileStr.lastIndexOf("/");
                            final String targetFolderStr = targetFileStr.substring(0, pos);
                            final String targetFileNameStr = targetFileStr.substring(pos + 1);
                            state.setWrongFolder(!targetFolderStr.equals(material.getFolder()));
                            state.setWrongFileName(!targetFileNameStr.equals(material.getFileName()));
                        }
                    }
                }
            }
        }
        return state;
    }

    /**
     * Returns the status of the material.
     */
    public MaterialStatus materialStatus(final MaterialUsage materialReference) {
        // Checks run in order of precedence: a missing file wins over mixed, and mixed wins over
        // shared.
        MaterialStatus materialStatus = MaterialStatus.NORMAL;
        final File sourceFile = paths.toFile(materialReference.getPath());
        if (!sourceFile.exists()) {
            materialStatus = MaterialStatus.MISSING;
        } else if (materialReference.isMixed()) {
            materialStatus = MaterialStatus.MIXED;
        } else if (materialReference.isShared()) {
            materialStatus = MaterialStatus.SHARED;
        }
        return materialStatus;
    }

    /**
     * Moves the material to the correct location.
     *
     * @param materialReference the material reference (not null)
     * @param fileManager       the file manager
     */
    public Object moveMaterial(final MaterialUsage materialReference, final FileManager fileManager) {
        // Mixed material is never moved.
        if (materialReference.isMixed()) {
            // no move in case of mixed material
            return EventTexts.RESULT_SKIPPED;
        }
        final File sourceFile = paths.toFile(materialReference.getPath());
        if (!sourceFile.exists()) {
            return EventTexts.RESULT_SKIPPED;
        }
        File portraitFile;
        if (!materialReference.isShared()) {
            // material with a single owner
            final Person person = (Person) materialReference.getReferences().get(0).getOwner();
            if (!AssociationSorter.hasValidName(person)) {
                return EventTexts.INVALID_CHARACTERS_IN_NAME;
            }
            final File portraitFolder = paths.toFile(folderName(person));
            // is the file name and the location correct?
            if (sourceFile.getParent().equals(portraitFolder.getPath())
                    && matchesPortraitName(person, sourceFile.getName())) {
                return EventTexts.RESULT_UNCHANGED;
            }
            try {
                portraitFile = targetFile(person, sourceFile);
            } catch (final AppException e) {
                log.warn(e.getMessage());
                return EventTexts.RESULT_FAILED;
            }
        } else {
            // shared material
            try {
                final String sharedPathStr = sharedPath(materialReference.getReferences());
                if (sharedPathStr != null) {
                    // sharedPath may return "???", so the result can contain it. The check after
                    // the move target is chosen stops that case before any file is moved.
                    portraitFile = uniqueTargetFile(sharedPathStr, ExportFolders.extensionOf(sourceFile));
                } else {
                    // Without a common family the file goes to the general portrait folder, or
                    // stays where it is if it already lies there.
                    portraitFile = portraitDestination(sourceFile);
                }
            } catch (final AppException e) {
                log.warn(e.getMessage());
                return EventTexts.RESULT_FAILED;
            }
        }
        // A target equal to the source, for example from portraitDestination, means there is
        // nothing to move.
        if (portraitFile.getPath().equals(sourceFile.getPath())) {
            return EventTexts.RESULT_UNCHANGED;
        }
        if (portraitFile.getPath().contains("???")) {
            return EventTexts.INVALID_CHARACTERS_IN_NAME;
        }
        if (log.isDebugEnabled()) {
            log.debug("Move: " + sourceFile + " to " + portraitFile);
        }
        // Person references are only rewritten after the file move succeeds, so a failed move
        // leaves the data pointing at the old file.
        if (fileManager.moveFile(sourceFile, portraitFile)) {
            final Material portraitMaterial = paths.toMaterial(portraitFile);
            // Every Person reference gets a new Portrait pointing at the moved material.
            // References owned by anything other than a Person are left unchanged.
            for (final MaterialReference ref : materialReference.getReferences()) {
                if (ref.getOwner() instanceof Person) {
                    final Person person = (Person) ref.getOwner();
                    final Portrait newReference
                            = new Portrait(ref.getItem());
                    newReference.setMaterial(portraitMaterial);
                    person.replacePortrait(ref.getItem(), newReference);
                }
            }
            // afterMove is skipped in batch mode.
            if (!Environment.isBatchMode()) {
                afterMove(portraitMaterial, fileManager);
            }
            return portraitMaterial;
        }
        return EventTexts.RESULT_FAILED;
    }

    /**
     * Returns the shared path for the given list of portraits.
     *
     * @param portraits the list of portraits
     *
     * @return a path if all owners belong to the same family; "???" if a name of an owner is invalid;
     * null otherwise
     */
    private static String sharedPath(final List<MaterialReference> portraits) {
        // A reference that has a context rules out a shared path.
        for (final MaterialReference ref : portraits) {
            if (ref.getContext() != null) {
                return null;
            }
        }
        final List<Person> owners = new ArrayList<>();
        for (final MaterialReference ref : portraits) {
            if (ref.getOwner() instanceof Person) {
                final Person person = (Person) ref.getOwner();
                owners.add(person);
            }
        }
        if (log.isDebugEnabled()) {
            log.debug("Owners: " + owners);
        }
        // Without a family common to all owners there is no shared path, and the result is null
        // rather than "???".
        final Family family = AssociationSorter.findCommonFamily(owners);
        if (family == null) {
            return null;
        }
        // Name validity is only checked once a common family exists, so "???" means a family was
        // found but an owner cannot be named.
        for (final Person owner : owners) {
            if (!AssociationSorter.hasValidName(owner)) {
                return "???";
            }
        }
        String path = familyFolder(family) + "/";
        // Family with two partners
        if (owners.size() == 2 && family.getPartners().containsAll(owners)) {
            return path + MaterialNames.partnersName(family);
        }
        // Only children of the family, otherwise the family as a whole
        final List<Person> children = new ArrayList<>();
        for (final Person child : family.getChildren()) {
            if (owners.contains(child)) {
                children.add(child);
            }
        }
        // If every owner is a child of the family, the file is named after those children. Any mix
        // with a partner falls back to the family name.
        if (children.size() == owners.size()) {
            path += MaterialNames.childrenName(children);
        } else {
            path += MaterialNames.familyName(family);
        }
        return path;
    }

    /**
     * Finds the person belonging to the given path.
     *
     * @param path the path
     *
     * @return the person or null if no person can be found
     */
    public Person findPersonByPath(final String path) {
        // A path without "/" is never matched to a person.
        final int lastIndex1 = path.lastIndexOf("/");
        if (lastIndex1 == -1) {
            // no person
            return null;
        } else {
            final String fileName = path.substring(lastIndex1 + 1);
            final int lastIndex2 = fileName.lastIndexOf(".");
            if (lastIndex2 == -1) {
                // wrong file name
                return null;
            } else {
                final String baseName = fileName.substring(0, lastIndex2);
                // exact or correct with trailer
                for (final Person person : app.getGenealogyData().getPersons()) {
                    final String name = nameWithDates(person);
                    if (baseName.equals(name) ||
                            baseName.startsWith(name + TrailerType.NUMERICAL.getSeparator())) {
                        return person;
                    }
                }
                // starting with main name or public name
                for (final Person person : app.getGenealogyData().getPersons()) {
                    if (baseName.startsWith(person.getName().getMainName())
                            || baseName.startsWith(person.getName().getPublicName())) {
                        return person;
                    }
                }
                // containing main name or public name
                for (final Person person : app.getGenealogyData().getPersons()) {
                    if (baseName.contains(person.getName().getMainName())
                            || baseName.contains(person.getName().getPublicName())) {
                        return person;
                    }
                }
                // not found
                return null;
            }
        }
    }

    /**
     * Checks if the given file name matches the given person.
     *
     * @param person   the person
     * @param fileName the file name.
     */
    private boolean matchesPortraitName(final Person person, final String fileName) {
        // The extension keeps its leading dot and is compared exactly with
        // FileTypes.IMAGE_EXTENSIONS, so a file without a matching image extension never matches.
        final int index = fileName.lastIndexOf(".");
        if (index == -1) {
            return false;
        }
        final String baseName = fileName.substring(0, index);
        final String fileExtension = fileName.substring(index);
        // image files only
        boolean imageExtension = false;
        for (final String ext : FileTypes.IMAGE_EXTENSIONS) {
            if (fileExtension.equals(ext)) {
                imageExtension = true;
                break;
            }
        }
        if (!imageExtension) {
            return false;
        }
        // file name = person name (without extension)
        final String personName = nameWithDates(person);
        if (baseName.equals(personName)) {
            return true;
        }
        // file name = person name + trailer
        if (baseName.startsWith(personName)) {
            // The rest after the name must be a numerical trailer, for example "-3". "-0" and "
            // copy" are rejected.
            final String trailer = baseName.substring(personName.length());
            return FileTrailer.isValidTrailer(FileTrailer.TrailerType.NUMERICAL, trailer);
        } else {
            return false;
        }
    }

    /**
     * Returns the file in the portrait folder for this file.
     *
     * @param file the scan file
     */
    private File portraitDestination(final File file) throws AppException {
        // Separators are normalized so the check works on any platform. A letter-group folder such
        // as "Pictures/Portraits-A" does not end with this text, so files in it are moved to the
        // general folder.
        if (file.getParentFile().getPath().replace(File.separator, "/").endsWith("Pictures/Portraits")) {
            return file;
        } else {
            final String unusedName = FileNames.baseName(file);
            // The current base name is kept, and a numerical trailer is added only when the name
            // is already taken.
            return uniqueTargetFile("Pictures/Portraits/" + unusedName, ExportFolders.extensionOf(file));
        }
    }

    /**
     * Returns an unused name in the file system and the materials list.
     *
     * @param prefix the prefix of the file name (otherwise unchanged)
     * @param suffix the suffix of the file name (otherwise unchanged)
     */
    private File uniqueTargetFile(final String prefix, final String suffix) throws AppException {
        // The prefix is relative to the root folder and may include subfolders. Only the folder it
        // names is searched for clashes.
        final File root = paths.getRootFolder();
        final UnusedChecker checker
                = new PortraitNameChecker(app.getGenealogyData(), prefix, suffix);
        // If that folder does not exist yet, the trailer is empty and the portrait data is not
        // consulted.
        final String trailer
                = FileTrailer.findFreeTrailer(FileTrailer.TrailerType.NUMERICAL, root, prefix, checker);
        return new File(root, prefix + trailer + suffix);
    }

    /**
     * Returns the folder for the given family.
     *
     * @param family the family
     */
    private static String familyFolder(final Family family) {
        return alphabetFolder(family.getName());
    }

    /**
     * Returns the folder for the given name.
     *
     * @param name the person name (not null)
     */
    private static String alphabetFolder(final PersonName name) {
        String folderStr = "Pictures/Portraits";
        // An empty surname, or one starting with a non-letter, gives the plain
        // "Pictures/Portraits" folder.
        if (!name.getSurname().isEmpty()
                && Character.isAlphabetic(name.getSurname().charAt(0))) {
            folderStr += "-"
                    + ExportFolders.letterGroup(name.getSurname().toUpperCase().charAt(0));
        }
        return folderStr;
    }

    /**
     * Returns a file name for the given person.
     *
     * @param person the person (not null)
     *
     * @return the name of the person optionally with the dates
     */
    private static String nameWithDates(final Person person) {
        String name;
        // A setting decides whether the main name or the public name is used. Both folder checks
        // and target names follow it.
        if (MaterialNames.useMainName()) {
            name = person.getName().getMainName();
        } else {
            name = person.getName().getPublicName();
        }
        final PersonEvent event = PersonEvent.of(person, EventUsage.ISO);
        if (event != null) {
            // Dates are appended in ISO form, for example begin 1900 and end 1950 give "Name
            // (1900-1950)".
            name += " (" + event.getBegin() + "-" + event.getEnd() + ")";
        }
        return name;
    }

    /**
     * This class checks if a file name (prefix + suffix) is used in the portrait collection.
     */
    private static class PortraitNameChecker implements UnusedChecker {

        private final Genealogy2 data;
        private final String prefix;
        private final String suffix;

        /**
         * Creates a new instance.
         *
         * @param data the genealogy data (not null)
         * @param prefix the prefix of the name
         * @param suffix the suffix of the name
         */
        PortraitNameChecker(final Genealogy2 data, final String prefix, final String suffix) {
            this.data = data;
            this.prefix = prefix;
            this.suffix = suffix;
        }

        @Override
        public boolean isUnused(final String trailer) {
            // The candidate is compared as an exact string with the stored material paths, so the
            // prefix must be in the same relative slash form.
            return !isUsedInData(prefix + trailer + suffix);
        }

        private boolean isUsedInData(final String targetName) {
            if (log.isDebugEnabled()) {
                log.debug("PortraitTool.isUsedInData: " + targetName);
            }
            for (final Person person : data.getPersons()) {
                for (final Portrait portrait : person.getPortraits()) {
                    // Only portrait material is checked, not other kinds of material.
                    if (portrait.getMaterial().getPath().equals(targetName)) {
                        return true;
                    }
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("UNUSED");
            }
            return false;
        }

    } // end class

}
