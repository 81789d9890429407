package nl.oblano.atm.data.genealogy;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of the navigation menu of the generated web site. A menu holds child items; the other
 * types point to a page (standard or user page) or to a person (trees and genealogy).
 */
public final class NavigationItem {

    /**
     * Types of navigation items. The names are written to and read from the family tree file.
     */
    public enum Type {
        MENU,
        STANDARD_PAGE,
        USER_PAGE,
        ANCESTOR_TREE,
        DESCENDANT_TREE,
        GENEALOGY
    }

    private final Type type;
    private final String name;
    private final String path;
    private int personId = -1;
    private final boolean showContentOnPage;
    private final List<NavigationItem> children;

    /**
     * Constructs an empty menu.
     *
     * @param name the name of the menu
     */
    public NavigationItem(final String name) {
        this(name, false, new ArrayList<>());
    }

    /**
     * Constructs a menu with the given child items.
     *
     * @param name              the name of the menu
     * @param showContentOnPage whether the content of the menu is shown on a page of its own
     * @param children          the child items
     */
    public NavigationItem(final String name, final boolean showContentOnPage, final List<NavigationItem> children) {
        this.type = Type.MENU;
        this.name = name;
        this.path = null;
        this.showContentOnPage = showContentOnPage;
        this.children = new ArrayList<>(children);
    }

    /**
     * Constructs an item that points to a page.
     *
     * @param type the type of the item (STANDARD_PAGE or USER_PAGE)
     * @param name the name of the item
     * @param path the path of the page
     */
    public NavigationItem(final Type type, final String name, final String path) {
        this.type = type;
        this.name = name;
        this.path = path;
        this.showContentOnPage = false;
        this.children = new ArrayList<>();
    }

    /**
     * Constructs an item that points to a person.
     *
     * @param type     the type of the item (ANCESTOR_TREE, DESCENDANT_TREE or GENEALOGY)
     * @param name     the name of the item
     * @param personId the id of the person
     */
    public NavigationItem(final Type type, final String name, final int personId) {
        this(type, name, (String) null);
        this.personId = personId;
    }

    public Type getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getPersonId() {
        return personId;
    }

    public void setPersonId(final int personId) {
        this.personId = personId;
    }

    public boolean isShowContentOnPage() {
        return showContentOnPage;
    }

    public List<NavigationItem> getChildren() {
        return children;
    }

    public boolean hasChildren() {
        return !children.isEmpty();
    }

    public void addChild(final NavigationItem child) {
        children.add(child);
    }

    @Override
    public String toString() {
        return name;
    }

}
