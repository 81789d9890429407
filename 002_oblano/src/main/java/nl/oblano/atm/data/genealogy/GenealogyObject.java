package nl.oblano.atm.data.genealogy;

import java.io.Serializable;

/**
 * Base for the objects of a family tree that carry an id (persons, families, notes, sources).
 * An id of -1 means the id is undefined.
 */
public abstract class GenealogyObject implements Serializable {

    private int id;

    public GenealogyObject(final int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    /**
     * Returns the id as text, as it is shown to the user.
     *
     * @return the id as text
     */
    public String getIdName() {
        return String.valueOf(id);
    }

}
