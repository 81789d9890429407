/*
 * Checks and repairs where person portrait files are stored and how they are named.
 * createPortraitEntries groups all tree material by path and runs evaluatePath on each portrait.
 * Portraits whose evaluation has an error become PersonRow objects that carry a MaterialStatus and
 * a shared MaterialGroup. moveMaterial then moves one group's file to its standard place, points
 * each owning person's portrait at the new path, and on a case-insensitive file system renames
 * folders to the expected case. Standard places are "Pictures/Portraits" plus a surname-initial
 * suffix, with file names built from the person's name and lifespan years. Counter trailers are
 * chosen so that no portrait path already in the data is reused.
 */
package nl.oblano.atm.material;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.DateFormatKind;
import nl.oblano.atm.data.general.PersonLifespan;
import nl.oblano.atm.data.general.LinkData;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.filter.LetterNames;
import nl.oblano.atm.filter.NameUtils;
import nl.oblano.atm.text.Labels;
import nl.oblano.io.FileUtils;
import nl.oblano.util.AppException;
import nl.oblano.util.Platform;

public final class PortraitManager extends BaseTool {

    private final MainWindow app;
    /**
     * Resolves stored media paths to files and files back to media paths. It is taken from the
     * file handler once, when the manager is built.
     */
    private final FamilyTreeFolders folders;

    public PortraitManager(final MainWindow app) {
        this.app = app;
        folders = app.getFileHandler().getFolders();
    }

    public static String getFolderName(final Person person) {
        return getPortraitFolder(person.getName());
    }

    /**
     * The target is the person's folder plus the file stem, with a counter trailer that no
     * portrait in the data uses yet. The extension is normalized from the source, so ".JPEG"
     * becomes ".jpg". Any AppException from getUniqueFile is passed on.
     */
    public File getTargetFile(final Person person, final File sourceFile) throws AppException {
        return getUniqueFile(getFolderName(person) + "/" + getPersonFileStem(person),
                MaterialUtils.getExtension(sourceFile));
    }

    /**
     * Rows are made only for portraits whose evaluation reports an error. The groups map makes
     * every row for the same path share one MaterialGroup, so the group's status and later move
     * apply to all of them. sharedWith comes from groupByPath and includes the portrait's own
     * entry.
     */
    public List<PersonRow> createPortraitEntries() {
        final List<PersonRow> rows = new ArrayList<>();
        final Map<String, List<MaterialEntry>> materials = MaterialUtils.groupByPath(
                app.getGenealogyData());
        final Map<String, MaterialGroup> groups = new TreeMap<>();
        for (final Person person: app.getGenealogyData().getPersons()) {
            for (final Portrait portrait: person.getPortraits()) {
                final MediaPath mediaPath = portrait.getMaterial();
                final List<MaterialEntry> sharedWith = materials.get(mediaPath.getPath());
                final MaterialResult result = evaluatePath(person, mediaPath, sharedWith);
                if (result.hasError()) {
                    final PortraitMaterial personPortrait = new PortraitMaterial(person, portrait);
                    final MaterialRef material = new MaterialRef(portrait.getMaterial());
                    MaterialGroup group = groups.get(mediaPath.getPath());
                    if (group == null) {
                        group = new MaterialGroup(mediaPath, sharedWith);
                        groups.put(mediaPath.getPath(), group);
                    }
                    final MaterialStatus status = getMaterialStatus(group);
                    final PersonRow row = new PersonRow(person, personPortrait, material, result,
                            status, group);
                    // The invalid-path error wins over the missing-file warning, so a row never
                    // gets both flags.
                    if (result.isInvalidPath()) {
                        row.setError(true);
                    } else if (status == MaterialStatus.MISSING) {
                        row.setWarning(true);
                    }
                    row.setLinkData(new LinkData(portrait));
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * First checks whether the person's full name is usable text. If it is, the folder is compared
     * with the person's standard folder and the file name with isStandardName. When that leaves an
     * error and more than one entry uses the path, the shared naming rules replace the folder and
     * file checks, provided getSharedFolderName returns a name.
     */
    public MaterialResult evaluatePath(
            final Person person, final MediaPath mediaPath,
            final List<MaterialEntry> sharedWith) {
        final MaterialResult result = new MaterialResult();
        result.setInvalidPath(!NameUtils.isNameText(person.getName().getFullName()));
        if (!result.isInvalidPath()) {
            final String standardPath = getFolderName(person);
            final File file = new File(mediaPath.getPath());
            String mediaFolderPath = "";
            // A path with no parent gives "", which can never equal a standard folder because
            // those always start with "Pictures/Portraits". Such a file is therefore flagged as
            // being in the wrong folder.
            if (file.getParent() != null) {
                mediaFolderPath = FileUtils.toForwardSlashes(file.getParent());
            }
            result.setInvalidFolder(!standardPath.equals(mediaFolderPath));
            result.setInvalidFile(!isStandardName(person, file.getName()));
        }
        if (result.hasError() && sharedWith.size() > 1) {
            String standardPath = getSharedFolderName(sharedWith);
            if (standardPath != null) {
                final String baseName = FileUtils.baseNameOf(new File(mediaPath.getPath()).getName());
                final String extension = MaterialUtils.normalizeExtension(mediaPath.getPath());
                // The counter trailer already in the current file name is kept, so a numbered copy
                // of a shared file is compared with the numbered standard name and not with the
                // plain one.
                final String trailer = FileNameTrailers.getTrailerPart(FileNameTrailers.TrailerType.COUNTER, baseName);
                standardPath = standardPath + trailer + extension;
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Shared path: " + standardPath);
            }
            if (standardPath != null) {
                result.markShared();
                if (!standardPath.equals(mediaPath.getPath())) {
                    // "???" is what getSharedFolderName returns when an owner's name is not valid;
                    // the trailer and extension are appended to it, so contains is used to detect
                    // it.
                    if (standardPath.contains("???")) {
                        result.setInvalidPath(true);
                    } else {
                        // A shared name other than "???" always has the form folder + "/" + label,
                        // so a slash is present here. Its folder and file parts are checked
                        // against the MediaPath's directory and file name separately.
                        final int index = standardPath.lastIndexOf("/");
                        final String standardPathPrefix = standardPath.substring(0, index);
                        final String standardFileName = standardPath.substring(index + 1);
                        result.setInvalidFolder(!standardPathPrefix.equals(mediaPath.getDirectory()));
                        result.setInvalidFile(!standardFileName.equals(mediaPath.getFileName()));
                    }
                }
            }
        }
        return result;
    }

    /**
     * The checks run in order: a missing file reports MISSING even when the group is also mixed or
     * shared, and MIXED wins over SHARED.
     */
    public MaterialStatus getMaterialStatus(final MaterialGroup group) {
        MaterialStatus status = MaterialStatus.NORMAL;
        final File file = folders.getMediaFile(group.getMaterial());
        if (!file.exists()) {
            status = MaterialStatus.MISSING;
        } else if (group.isMixed()) {
            status = MaterialStatus.MIXED;
        } else if (group.hasMultipleItems()) {
            status = MaterialStatus.SHARED;
        }
        return status;
    }

    /**
     * Returns a Labels value when the group is skipped, unchanged or failed, or when a name is
     * invalid. On success it returns a MaterialRef to the new path. Mixed groups and files that do
     * not exist on disk are never moved.
     */
    public Object moveMaterial(final MaterialGroup group, final MaterialFileManager factory) {
        if (group.isMixed()) {
            return Labels.resultSkipped;
        }
        final File file = folders.getMediaFile(group.getMaterial());
        if (!file.exists()) {
            return Labels.resultSkipped;
        }
        File target;
        if (!group.hasMultipleItems()) {
            // A group with one item takes that item's owner as a Person.
            final Person person = (Person)group.getItems().get(0).getOwner();
            if (!NameUtils.isNameText(person.getName().getFullName())) {
                return Labels.invalidCharactersInName;
            }
            // Compares File.getParent with the resolved folder path in the platform's own
            // separator form; a file already in place with a standard name is left alone.
            final String folder = folders.getFile(getFolderName(person)).getPath();
            if (file.getParent().equals(folder) && isStandardName(person, file.getName())) {
                return Labels.resultUnchanged;
            }
            try {
                target = getTargetFile(person, file);
            } catch (final AppException e) {
                logger.warn(e.getMessage());
                return Labels.resultFailed;
            }
        } else {
            // A shared file goes under its shared name when getSharedFolderName gives one.
            // Otherwise getStandardFile keeps it in, or moves it to, the plain
            // "Pictures/Portraits" folder.
            try {
                final String folder = getSharedFolderName(group.getItems());
                if (folder != null) {
                    target = getUniqueFile(folder, MaterialUtils.getExtension(file));
                } else {
                    target = getStandardFile(file);
                }
            } catch (final AppException e) {
                logger.warn(e.getMessage());
                return Labels.resultFailed;
            }
        }
        // getStandardFile returns the same file when it already sits in a folder ending in
        // "Pictures/Portraits", which lands here as unchanged.
        if (target.getPath().equals(file.getPath())) {
            return Labels.resultUnchanged;
        }
        if (target.getPath().contains("???")) {
            return Labels.invalidCharactersInName;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Move: " + file + " to " + target);
        }
        // Portraits are rewritten only after the file move succeeds. Each entry owned by a Person
        // gets a copy of its Portrait with the new material, which replaces the old portrait.
        // Entries with other owners keep their old path.
        if (factory.moveFile(file, target)) {
            final MediaPath newMaterial = folders.toMediaPath(target);
            for (final MaterialEntry entry: group.getItems()) {
                if (entry.getOwner() instanceof Person) {
                    final Person person = (Person)entry.getOwner();
                    final Portrait portrait = new Portrait(entry.getPortrait());
                    portrait.setMaterial(newMaterial);
                    person.replacePortrait(entry.getPortrait(), portrait);
                }
            }
            // On a file system that ignores case, an existing folder that differs from the target
            // only in case is reused with its old spelling. adjustPathParts renames such folders
            // so the path on disk matches the stored one.
            if (!Platform.isCaseSensitiveFileSystem()) {
                adjustPathParts(newMaterial, factory);
            }
            return new MaterialRef(newMaterial);
        }
        return Labels.resultFailed;
    }

    /**
     * Tries three passes with looser rules each time: an exact file stem, or the stem followed by
     * the counter separator; then a base name that starts with the full or sort name; then one
     * that contains it. The first person in tree order wins. A path without "/", such as
     * "photo.jpg", or a file name without a dot gives null.
     */
    public Person findPersonByPath(final String path) {
        int index = path.lastIndexOf("/");
        if (index == -1) {
            return null;
        }
        final String fileName = path.substring(index + 1);
        index = fileName.lastIndexOf(".");
        if (index == -1) {
            return null;
        }
        final String fileBaseName = fileName.substring(0, index);
        for (final Person person: app.getGenealogyData().getPersons()) {
            final String name = getPersonFileStem(person);
            if (fileBaseName.equals(name)
                    || fileBaseName.startsWith(name + FileNameTrailers.TrailerType.COUNTER.getSeparator())) {
                return person;
            }
        }
        for (final Person person: app.getGenealogyData().getPersons()) {
            if (fileBaseName.startsWith(person.getName().getFullName())
                    || fileBaseName.startsWith(person.getName().getSortName())) {
                return person;
            }
        }
        for (final Person person: app.getGenealogyData().getPersons()) {
            if (fileBaseName.contains(person.getName().getFullName())
                    || fileBaseName.contains(person.getName().getSortName())) {
                return person;
            }
        }
        return null;
    }

    /**
     * The extension must equal one of imageExtensions exactly, so case is not ignored and ".jpeg"
     * is not normalized. The rest must be the person's file stem, alone or followed by a valid
     * counter trailer.
     */
    private boolean isStandardName(final Person person, final String fileName) {
        final int index = fileName.lastIndexOf(".");
        if (index == -1) {
            return false;
        }
        final String fileNameWithoutExtension = fileName.substring(0, index);
        final String extension = fileName.substring(index);
        boolean validExtension = false;
        for (final String extension2: AtmConstants.imageExtensions) {
            if (extension.equals(extension2)) {
                validExtension = true;
                break;
            }
        }
        if (!validExtension) {
            return false;
        }
        final String personFileStem = getPersonFileStem(person);
        if (fileNameWithoutExtension.equals(personFileStem)) {
            return true;
        } else if (fileNameWithoutExtension.startsWith(personFileStem)) {
            return FileNameTrailers.isValidTrailer(FileNameTrailers.TrailerType.COUNTER,
                    fileNameWithoutExtension.substring(personFileStem.length()));
        } else {
            return false;
        }
    }

    private File getStandardFile(final File file) throws AppException {
        // Separators are turned into "/" before the suffix test. Folders such as
        // "Pictures/Portraits-" plus a letter name do not end with this text, so files in them get
        // a new name in the plain folder that keeps their base name.
        if (file.getParentFile().getPath().replace(File.separator, "/").endsWith("Pictures/Portraits")) {
            return file;
        } else {
            return getUniqueFile("Pictures/Portraits/" + FileUtils.getBaseName(file), MaterialUtils.getExtension(file));
        }
    }

    /**
     * FileNameTrailers picks a counter trailer that UsageChecker accepts, meaning no person
     * portrait in the data already has that relative path. The result is resolved against the
     * output folder.
     */
    private File getUniqueFile(
            final String folderPath, final String extension) throws AppException {
        final File rootFolder = folders.getOutputFolder();
        final UsageChecker usageChecker = new UsageChecker(app.getGenealogyData(), folderPath, extension);
        final String trailer = FileNameTrailers.getFreeTrailer(FileNameTrailers.TrailerType.COUNTER, rootFolder, folderPath, usageChecker);
        return new File(rootFolder, folderPath + trailer + extension);
    }

    /**
     * Starts at the folder of the moved file and walks upward while comparing each level's name
     * with its canonical, on-disk form. Where the names differ, the real folder is renamed to the
     * expected name. Any exception gives false; otherwise the result tells whether the path now
     * equals its canonical path.
     */
    private boolean adjustPathParts(
            final MediaPath updatedMaterial, final MaterialFileManager factory) {
        if (logger.isDebugEnabled()) {
            logger.debug("Adjust path parts: " + updatedMaterial);
        }
        final File file = folders.getMediaFile(updatedMaterial).getParentFile();
        try {
            File matchedFile = file;
            File realFile = file.getCanonicalFile();
            // The walk stops at the output folder, or at the file-system root if the output folder
            // is never reached, so folders above the output folder are never renamed.
            while (realFile != null && !realFile.equals(folders.getOutputFolder())) {
                if (!realFile.getName().equals(matchedFile.getName())) {
                    factory.moveFile(realFile, matchedFile);
                }
                realFile = realFile.getParentFile();
                matchedFile = matchedFile.getParentFile();
            }
            return file.getPath().equals(file.getCanonicalFile().getPath());
        } catch (final Exception ex) {
            return false;
        }
    }

    /**
     * Returns null when no shared rule applies, "???" when an owner name is invalid, and otherwise
     * a folder, a "/" and a label.
     */
    private static String getSharedFolderName(final List<MaterialEntry> items) {
        // Material that is shared with an event gets no shared name
        for (final MaterialEntry item: items) {
            if (item.getEvent() != null) {
                return null;
            }
        }

        final List<Person> owners = new ArrayList<>();
        for (final MaterialEntry item: items) {
            if (item.getOwner() instanceof Person) {
                owners.add((Person)item.getOwner());
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Owners: " + owners);
        }

        // All owner names must be valid
        for (final Person owner: owners) {
            if (!NameUtils.isNameText(owner.getName().getFullName())) {
                return "???";
            }
        }

        final Family sharedFamily = GenealogyUtil.findSharedFamily(owners);
        if (sharedFamily != null) {
            final String standardPath = getFolderName(sharedFamily) + "/";
            // A group with exactly the two partners of the shared family gets the couple name in
            // that family's folder.
            if (owners.size() == 2 && sharedFamily.getPartners().containsAll(owners)) {
                return standardPath + MaterialNames.coupleName(sharedFamily);
            }
            final List<Person> childOwners = new ArrayList<>();
            for (final Person child: sharedFamily.getChildren()) {
                if (owners.contains(child)) {
                    childOwners.add(child);
                }
            }
            // Equal sizes mean every owner is a child of the shared family, so the name lists just
            // those children; any other mix gets the family label.
            if (childOwners.size() == owners.size()) {
                return standardPath + MaterialNames.personsLabel(childOwners);
            }
            return standardPath + MaterialNames.familyLabel(sharedFamily);
        }
        // With no shared family, MaterialNames may still give a label, which goes in the first
        // owner's folder.
        final String specialCase = MaterialNames.sharedPortraitLabel(owners);
        if (specialCase != null) {
            return getPortraitFolder(owners.get(0).getName()) + "/" + specialCase;
        }
        return null;
    }

    private static String getFolderName(final Family family) {
        return getPortraitFolder(family.getName());
    }

    /**
     * The folder suffix comes from the upper-cased first letter of the surname. An empty surname,
     * or one starting with a character that is not a letter, such as an apostrophe, gives just
     * "Pictures/Portraits".
     */
    private static String getPortraitFolder(final PersonName name) {
        final String basePath = "Pictures/Portraits";
        if (!name.getSurname().isEmpty()
                && Character.isAlphabetic(name.getSurname().charAt(0))) {
            return basePath + "-" + LetterNames.getName(
                    name.getSurname().toUpperCase().charAt(0));
        } else {
            return basePath;
        }
    }

    /**
     * The stem is the full name followed by " (" + start year + "-" + end year + ")" when an ISO
     * lifespan can be built, and the bare full name otherwise.
     */
    private static String getPersonFileStem(final Person person) {
        final String name = person.getName().getFullName();
        String personFileStem;
        final PersonLifespan date = PersonLifespan.fromPerson(person, DateFormatKind.ISO);
        if (date != null) {
            personFileStem = name + " (" + date.getYearText() + "-" + date.getEndYearText() + ")";
        } else {
            personFileStem = name;
        }
        return personFileStem;
    }

    /**
     * Accepts a trailer only when prefix + trailer + suffix is not the path of any person's
     * portrait in the data. It checks stored paths, not files on disk.
     */
    private static class UsageChecker implements TrailerFilter {

        private final FamilyTree project;
        private final String prefix;
        private final String suffix;

        UsageChecker(final FamilyTree project, final String folderPath, final String extension) {
            this.project = project;
            prefix = folderPath;
            suffix = extension;
        }

        @Override
        public boolean accept(final String trailer) {
            final String path = prefix + trailer + suffix;
            return !isUsedInData(path);
        }

        private boolean isUsedInData(final String path) {
            if (logger.isDebugEnabled()) {
                logger.debug("PortraitTool.isUsedInData: " + path);
            }
            for (final Person person: project.getPersons()) {
                for (final Portrait portrait: person.getPortraits()) {
                    if (portrait.getMaterial().getPath().equals(path)) {
                        return true;
                    }
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("UNUSED");
            }
            return false;
        }

    }

}
