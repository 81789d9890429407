/*
 * Holds either a source material or a bare media path, so callers can carry one reference and show
 * it by display name or path. When a source material is given, its file is kept only if it has no
 * source record.
 */
package nl.oblano.atm.material;

import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.SourceMaterial;

public final class MaterialRef {

    private final SourceMaterial sourceMaterial;
    private final MediaPath mediaPath;

    public MaterialRef(final SourceMaterial material) {
        if (material == null) {
            throw new IllegalArgumentException("SourceMaterial is null");
        }
        sourceMaterial = material;
        // A source material with a source record gets no media path, so getMaterial returns null
        // for it and only getSourceMaterial is useful.
        if (sourceMaterial.getSourceRecord() != null) {
            mediaPath = null;
        } else {
            mediaPath = sourceMaterial.getFile();
        }
    }

    public MaterialRef(final MediaPath material) {
        sourceMaterial = null;
        mediaPath = material;
    }

    public MediaPath getMaterial() {
        return mediaPath;
    }

    public SourceMaterial getSourceMaterial() {
        return sourceMaterial;
    }

    @Override
    public String toString() {
        if (sourceMaterial != null) {
            return sourceMaterial.getDisplayName();
        } else {
            return mediaPath.toString();
        }
    }
}
