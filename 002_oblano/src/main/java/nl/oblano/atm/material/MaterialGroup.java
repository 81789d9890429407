/*
 * Bundles the material entries that refer to one media file, optionally with the event material it
 * came from. It also precomputes whether the group mixes kinds of owner or file sets. Both flags
 * are fixed at construction, and the list is kept as passed, so later changes to it do not update
 * isMixed() or isShared().
 */
package nl.oblano.atm.material;

import java.util.List;

import nl.oblano.atm.data.genealogy.MediaPath;

public final class MaterialGroup {

    private final EventMaterial source;
    private final MediaPath material;
    private final List<MaterialEntry> items;
    private boolean mixedSources;
    private boolean sharedItems;

    public MaterialGroup(final EventMaterial source,
                         final List<MaterialEntry> items) {
        this.material = source.getFileReference();
        this.source = source;
        this.items = items;
        mixedSources = hasMixedSources(items);
        sharedItems = MaterialUtils.hasMixedOwners(items);
    }

    public MaterialGroup(final MediaPath mediaPath,
                         final List<MaterialEntry> items) {
        this.material = mediaPath;
        // Groups built from a bare path have no event material, so getSource() returns null for
        // them.
        this.source = null;
        this.items = items;
        mixedSources = hasMixedSources(items);
        sharedItems = MaterialUtils.hasMixedOwners(items);
    }

    public EventMaterial getSource() {
        return source;
    }

    public MediaPath getMaterial() {
        return material;
    }

    public List<MaterialEntry> getItems() {
        return items;
    }

    public boolean hasMultipleItems() {
        return items.size() > 1;
    }

    public boolean isMixed() {
        return mixedSources;
    }

    public boolean isShared() {
        return sharedItems;
    }

    @Override
    public String toString() {
        return getMaterial().toString();
    }

    // Returns true if event items (an event or source material) are combined with portraits, or if
    // the items attach different sets of files to the shared material (e.g. one also holds a .pdf).
    private static boolean hasMixedSources(final List<MaterialEntry> paths) {

        // A single item cannot be mixed; an empty list also gives false, because the loop sets
        // neither flag.
        if (paths.size() == 1) {
            return false;
        }

        List<MediaPath> files = null;
        boolean eventItem = false;
        boolean portraitItem = false;
        for (MaterialEntry item : paths) {
            if (item.getEvent() != null) {
                eventItem = true;
            } else {
                portraitItem = true;
            }
            if (files == null) {
                files = item.getMaterials();
            } else if (!files.equals(item.getMaterials())) {
                return true;
            }
        }

        // Return true when event items and portraits share the material
        return eventItem && portraitItem;
    }

}
