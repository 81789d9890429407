package nl.oblano.atm.data.general;

/**
 * Enum for the supported report types.
 */

public enum ReportType {


    /** Personal page of a person. */
    PERSON_PAGE,
    /** Tree with the ancestors of a person. */
    ANCESTOR_TREE,
    /** Tree with the descendants of a person. */
    DESCENDANT_TREE,
    /** Genealogy of a person. */
    GENEALOGY


}
