package nl.oblano.atm.io.familytree;

import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.io.FileFormat;

/**
 * The constants are taken from the enum constant names, so renaming a NavigationItem.Type constant
 * also changes the text these constants hold.
 */
public final class NavigationTypes extends FileFormat {

    /** The menu type text. */
    public static final String MENU_TYPE = NavigationItem.Type.MENU.name();

    /** The standard page type text. */
    public static final String STANDARD_PAGE_TYPE = NavigationItem.Type.STANDARD_PAGE.name();

    /** The user page type text. */
    public static final String USER_PAGE_TYPE = NavigationItem.Type.USER_PAGE.name();

    /** The ancestor tree type text. */
    public static final String ANCESTOR_TREE_TYPE = NavigationItem.Type.ANCESTOR_TREE.name();

    /** The descendant tree type text. */
    public static final String DESCENDANT_TREE_TYPE = NavigationItem.Type.DESCENDANT_TREE.name();

    /** The genealogy type text. */
    public static final String GENEALOGY_TYPE = NavigationItem.Type.GENEALOGY.name();

}
