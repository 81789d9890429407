package nl.oblano.atm.material;

import java.util.List;

import nl.oblano.atm.data.genealogy.MediaPath;

/**
 * A material together with the items that use it. The mixed and shared flags are computed once, so
 * later changes to the list are not reflected.
 */
public final class MaterialGroup {

    private final EventMaterial source;
    private final MediaPath material;
    private final List<MaterialItem> items;
    private boolean mixedSources;
    private boolean sharedItems;

    public MaterialGroup(final EventMaterial source,
                         final List<MaterialItem> items) {
        this.material = source.getFileReference();
        this.source = source;
        this.items = items;
        mixedSources = hasMixedSources(items);
        sharedItems = MaterialUtils.hasMixedOwners(items);
    }

    /**
     * Used when there is no event material; getSource() then returns null.
     */
    public MaterialGroup(final MediaPath mediaPath,
                         final List<MaterialItem> items) {
        this.material = mediaPath;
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

    public List<MaterialItem> getItems() {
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

    // Returns true if items with a base name are combined with items without a base name
    // or if items are combined with different extensions
    private static boolean hasMixedSources(final List<MaterialItem> paths) {

        // A single item cannot be mixed. An empty list skips the loop and also gives false.
        if (paths.size() == 1) {
            return false;
        }

        List extension = null;
        boolean baseName = false;
        boolean noBaseName = false;
        for (MaterialItem item : paths) {
            if (item.getBaseName() != null) {
                baseName = true;
            } else {
                noBaseName = true;
            }
            if (extension == null) {
                extension = item.getExtension();
            } else if (!extension.equals(item.getExtension())) {
                return true;
            }
        }

        // Return true when some items have a base name and others have none
        return baseName && noBaseName;
    }

}
