/*
 * Links one media material to the person it was found on, so it can later be taken off that person
 * again.
 */
package nl.oblano.atm.io.gedcom;

import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.messages.Messages;

public final class PersonMaterial {

    private final MediaPath material;
    private final Person person;

    public PersonMaterial(final MediaPath material, final Person person) {
        this.material = material;
        this.person = person;
    }

    public MediaPath getMaterial() {
        return material;
    }

    /**
     * An image is removed as the person's first portrait whose material is equal. Any other
     * material is removed as the first miscellaneous fact in the material category whose source
     * file path equals this material's path.
     */
    public void removeMaterial() {
        if (MaterialType.fromMaterial(material) == MaterialType.IMAGE) {
            // Iterates over an array copy so removing a portrait does not disturb the collection
            // being looped over.
            for (final Portrait portrait : person.getPortraits().toArray(new Portrait[0])) {
                if (portrait.getMaterial().equals(material)) {
                    person.removePortrait(portrait);
                    break;
                }
            }
        } else {
            for (final Fact fact : person.getFacts()) {
                // The category is compared with the text Messages returns for the material
                // category, not with a fixed key.
                if (fact.getType() == Fact.Type.MISCELLANEOUS &&
                        fact.getCategory().equals(Messages.getText("Text|Category|Material")) &&
                        fact.hasMaterial() &&
                        fact.getSource().getSourceMaterial().getFile().getPath().equals(material.getPath())) {
                    // Stopping right after the removal means at most one fact goes and the loop
                    // does not continue over the changed collection.
                    person.removeFact(fact);
                    break;
                }
            }
        }
    }

    @Override
    public String toString() {
        return person.getDescription() + ", " + material;
    }

}
