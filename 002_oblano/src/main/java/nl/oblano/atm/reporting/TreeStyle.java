package nl.oblano.atm.reporting;

/**
 * Type of ancestor or descendant tree.
 */
public enum TreeStyle {

    /**
     * Constants only; callers choose the layout from them.
     */
    BRANCH,
    GENERATION

}
