package nl.oblano.atm.reporting;

/**
 * For which category of HTML pages should the files be generated or updated?
 */
public enum PageCategory {

    /**
     * All pages.
     */
    ALL_PAGES,

    /**
     * All scan pages.
     */
    SCAN_PAGES,

    /**
     * All person related pages.
     */
    PERSON_PAGES,

    /**
     * The index page.
     */
    INDEX,

    /**
     * The predefined pages.
     */
    PREDEFINED_REPORTS,

    /**
     * Other pages that needs to be updated.
     */
    OTHER_PAGES_UPDATE,

    /**
     * One person's page.
     */
    PERSON_PAGE,

    /**
     * One person's ancestor tree.
     */
    ANCESTOR_TREE,

    /**
     * One person's descendant tree.
     */
    DESCENDANT_TREE,

    /**
     * One person's genealogy.
     */
    GENEALOGY
}
