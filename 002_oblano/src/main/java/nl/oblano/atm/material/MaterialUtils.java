/*
 * Static helpers that check file extensions and query the material held in a FamilyTree. The tree
 * queries call collectMaterials again on each call and then filter or group its entries. That
 * method builds one MaterialEntry for each person portrait, each person event with material and
 * each family life event with material. Nothing is cached or shared between calls, so results
 * always reflect the tree as it is at call time.
 */
package nl.oblano.atm.material;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.genealogy.Portrait;

public final class MaterialUtils {

    public static String getExtension(final File file) {
        return normalizeExtension(file.getName());
    }

    /**
     * The returned extension is lower-cased and keeps its dot, with ".jpeg" and ".jp2" folded to
     * ".jpg" and ".htm" to ".html". A dot only counts when it comes after the last forward slash:
     * "a.b/c" has its dot at 1 and its slash at 3, so it yields "".
     */
    public static String normalizeExtension(final String path) {
        String extension = "";
        final int index = path.lastIndexOf(".");
        if (index != -1 && index > path.lastIndexOf("/")) {
            extension = path.substring(index).toLowerCase();
        }
        if (extension.equals(".jpeg") || extension.equals(".jp2")) {
            extension = ".jpg";
        } else if (extension.equals(".htm")) {
            extension = ".html";
        }
        return extension;
    }

    /**
     * Only regular files pass. With ignoreCase only the file name is lower-cased, so the entries
     * of documentExtensions are matched by suffix exactly as they are written.
     */
    public static boolean hasSupportedExtension(
            final File file, final boolean ignoreCase) {
        if (!file.isFile()) {
            return false;
        }
        final String fileName = ignoreCase ? file.getName().toLowerCase() : file.getName();
        for (String extension: AtmConstants.documentExtensions) {
            if (fileName.endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Works like hasSupportedExtension but tests the image extensions, including the jpeg and jp2
     * forms, through matchesExtension.
     */
    public static boolean isSupportedFile(
            final File file, final boolean ignoreCase) {
        if (!file.isFile()) {
            return false;
        }
        return matchesExtension(file.getName(), ignoreCase);
    }

    /**
     * The name is checked against the image extensions that also hold the jpeg and jp2 forms; with
     * ignoreCase it is lower-cased first, otherwise it must end exactly with one of them.
     */
    private static boolean matchesExtension(String fileName, final boolean ignoreCase) {
        final String names[] = AtmConstants.imageExtensionsWithJp2;
        if (ignoreCase) {
            fileName = fileName.toLowerCase();
        }
        for (String name: names) {
            if (fileName.endsWith(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the tree in the same way as collectMaterials but stops at the first hit. Any portrait
     * counts, while events count only when hasMaterial is true; the two methods must stay in step.
     */
    public static boolean hasAnyMaterial(final FamilyTree project) {
        for (final Person person: project.getPersons()) {
            if (!person.getPortraits().isEmpty()) {
                return true;
            }
            for (final Sourced personEvent: person.getEvents()) {
                if (personEvent.hasMaterial()) {
                    return true;
                }
            }
        }
        for (final Family family: project.getFamilies()) {
            for (final LifeEvent lifeEvent: family.getLifeEvents()) {
                if (lifeEvent.hasMaterial()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Works on a copy, so the caller's list is left unchanged. List.remove drops one equal element
     * for each use found in the tree. If extraMaterials holds the same path twice and the tree
     * uses it once, one copy stays in the result.
     */
    public static List<MediaPath> removeMaterialsOf(
            final FamilyTree project, final List<MediaPath> extraMaterials) {
        final List<MediaPath> materials = new ArrayList<>(extraMaterials);
        for (final MaterialEntry entry: collectMaterials(project)) {
            for (final MediaPath material: entry.getMaterials()) {
                materials.remove(material);
            }
        }
        return materials;
    }

    /**
     * The TreeMap keeps paths in sorted string order. An entry with several materials is listed
     * under each of its paths, so the same entry can appear in several lists.
     */
    public static Map<String, List<MaterialEntry>> groupByPath(final FamilyTree familyTree) {
        final List<MaterialEntry> materials = collectMaterials(familyTree);
        final Map<String, List<MaterialEntry>> byPath = new TreeMap<>();
        for (MaterialEntry entry: materials) {
            for (final MediaPath material: entry.getMaterials()) {
                final String path = material.getPath();
                List<MaterialEntry> entries = byPath.get(path);
                if (entries == null) {
                    entries = new ArrayList<>();
                    byPath.put(path, entries);
                }
                entries.add(entry);
            }
        }
        return byPath;
    }

    public static List<MaterialEntry> getSharedWith(
            final FamilyTree project, final MediaPath material) {
        return filterMatching(collectMaterials(project), Collections.singletonList(material));
    }

    public static List<MaterialEntry> filterByMaterials(
            final FamilyTree familyTree, final List<MediaPath> materials) {
        return filterMatching(collectMaterials(familyTree), materials);
    }

    /**
     * filterMatching adds each entry at most once, so a single entry that refers to the path twice
     * still counts as one and the path is not reported as shared.
     */
    public static boolean isShared(final FamilyTree project, final MediaPath path) {
        return getSharedWith(project, path).size() > 1;
    }

    /**
     * Owners are compared by identity with the first entry's owner. A list of one entry, or an
     * empty list, gives false.
     */
    public static boolean hasMixedOwners(final List<MaterialEntry> entries) {
        if (entries.size() == 1) {
            return false;
        }
        GenealogyEntity owner = null;
        for (final MaterialEntry entry: entries) {
            if (owner == null) {
                owner = entry.getOwner();
            } else {
                if (owner != entry.getOwner()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps entries that have an event type other than FACT. If none qualify, or all do, the input
     * list itself is returned rather than a copy. For example, [BIRTH, FACT, no type] gives
     * [BIRTH], while [FACT, no type] gives back the input.
     */
    public static List<MaterialEntry> withoutFactEvents(final List<MaterialEntry> items) {
        final List<MaterialEntry> rows = new ArrayList<>();
        for (final MaterialEntry item: items) {
            if (item.getEventType() != null && item.getEventType() != EventType.FACT) {
                rows.add(item);
            }
        }
        if (rows.isEmpty() || rows.size() == items.size()) {
            return items;
        } else {
            return rows;
        }
    }

    /**
     * Persons come first in tree order, each with its portraits before its events, and families
     * follow. Portraits are added without a hasMaterial check.
     */
    private static List<MaterialEntry> collectMaterials(final FamilyTree familyTree) {
        final List<MaterialEntry> result = new ArrayList<>();
        for (final Person person: familyTree.getPersons()) {
            for (final Portrait portrait: person.getPortraits()) {
                result.add(new MaterialEntry(person, portrait));
            }
            for (final Sourced personEvent: person.getEvents()) {
                if (personEvent.hasMaterial()) {
                    result.add(new MaterialEntry(person, personEvent));
                }
            }
        }
        for (final Family family: familyTree.getFamilies()) {
            for (final LifeEvent lifeEvent: family.getLifeEvents()) {
                if (lifeEvent.hasMaterial()) {
                    result.add(new MaterialEntry(family, lifeEvent));
                }
            }
        }
        return result;
    }

    /**
     * Keeps the order of entries and adds each matching entry once.
     */
    private static List<MaterialEntry> filterMatching(
            final List<MaterialEntry> entries, final List<MediaPath> materials) {
        final List<MaterialEntry> result = new ArrayList<>();
        for (final MaterialEntry entry: entries) {
            if (entry.hasMaterialIn(materials)) {
                result.add(entry);
            }
        }
        return result;
    }

}
