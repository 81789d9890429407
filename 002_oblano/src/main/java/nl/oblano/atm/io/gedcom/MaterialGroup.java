/*
 * A numbered group of media materials with an optional title. It is built from a single portrait
 * or from a list of materials, or starts empty and is filled through addMaterial.
 */
package nl.oblano.atm.io.gedcom;

import java.util.ArrayList;
import java.util.List;

import nl.oblano.atm.data.genealogy.GenealogyObject;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Portrait;

public final class MaterialGroup extends GenealogyObject {

    private final List<MediaPath> materials = new ArrayList<>();
    private String title;

    public MaterialGroup(final int id) {
        super(id);
    }

    public MaterialGroup(final int id, final Portrait portrait, final String title) {
        super(id);
        // A portrait without title lines is stored as its bare material; otherwise its title lines
        // travel with it inside a TitledMaterial.
        if (portrait.getTitleLines().isEmpty()) {
            materials.add(portrait.getMaterial());
        } else {
            materials.add(new TitledMaterial(portrait.getMaterial(), portrait.getTitleLines()));
        }
        this.title = title;
    }

    public MaterialGroup(final int id, final List<MediaPath> materials, final String title) {
        super(id);
        this.materials.addAll(materials);
        this.title = title;
    }

    public void addMaterial(final MediaPath material) {
        materials.add(material);
    }

    /**
     * Returns the live list, so changes made by the caller alter this group.
     */
    public List<MediaPath> getMaterials() {
        return materials;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "Material group " + getId() + " containing: " + materials;
    }

}
