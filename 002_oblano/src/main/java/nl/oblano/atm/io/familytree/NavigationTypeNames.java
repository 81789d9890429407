/*
 * Exposes the names of the NavigationItem.Type constants as public string constants.
 */
package nl.oblano.atm.io.familytree;

import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.io.FileFormat;

/**
 * Type names representing the types of navigation items.
 */
public final class NavigationTypeNames extends FileFormat {

    /**
     * Each value is the constant's name(), so renaming an enum constant changes the string here as
     * well.
     */
    public static final String menuType = NavigationItem.Type.MENU.name();
    public static final String standardPageType = NavigationItem.Type.STANDARD_PAGE.name();
    public static final String userPageType = NavigationItem.Type.USER_PAGE.name();
    public static final String ancestorTreeType = NavigationItem.Type.ANCESTOR_TREE.name();
    public static final String descendantTreeType = NavigationItem.Type.DESCENDANT_TREE.name();
    public static final String genealogyType = NavigationItem.Type.GENEALOGY.name();

}
