/*
 * Map key that combines a genealogy entity with a Sourced value, so equality and hashing both
 * depend on the pair.
 */
package nl.oblano.atm.io.gedcom;

import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.Sourced;

/**
 * This class acts as a key in the map with references to material objects.
 */
public final class MaterialReferenceKey {

    private final GenealogyEntity entity;
    private final Sourced type;

    /**
     * Cached hash where 0 means not yet computed. A combined hash that really is 0 is therefore
     * recomputed on every call.
     */
    private int hash = 0;

    public MaterialReferenceKey(final GenealogyEntity entity, final Sourced type) {
        this.entity = entity;
        this.type = type;
    }

    public GenealogyEntity getEntity() {
        return entity;
    }

    public Sourced getType() {
        return type;
    }

    @Override
    public int hashCode() {
        if (hash == 0) {
            // XOR of both hashes. Entity and type must be non-null, and their hashes must not
            // change while the key is held in a map.
            hash = entity.hashCode() ^ type.hashCode();
        }
        return hash;
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof MaterialReferenceKey m) {
            return entity.equals(m.entity) && type.equals(m.type);
        }
        return false;
    }

    @Override
    public String toString() {
        return entity.getDescription() + ", " + type.getClass().getSimpleName();
    }

}
