/*
 * Holds two plain strings recording who created and who last modified the data; each is set on its
 * own and stored as given, and null is allowed.
 */
package nl.oblano.atm.data.genealogy;

/**
 * Class for administration info.
 */
public final class Administration {

    private String createdBy;
    private String modifiedBy;

    public void setCreatedBy(final String createdBy) {
        this.createdBy = createdBy;
    }

    public String getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(final String modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

}
