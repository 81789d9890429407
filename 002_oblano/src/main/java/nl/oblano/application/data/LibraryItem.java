package nl.oblano.application.data;

import java.util.List;

import nl.oblano.application.ui.ApplicationFiles;
import nl.oblano.application.ui.LibraryInfoLoader;

/**
 * This class represents a library item.
 */
public final class LibraryItem implements Comparable {

    /**
     * The name of the library item.
     */
    private final String name;

    /**
     * The version of the library item.
     */
    private final String version;

    /**
     * The author, developer or publisher of the library item.
     */
    private final String author;

    /**
     * The url where the library item can be found.
     */
    private final String url;

    /**
     * The list of library items.
     */
    private static List<LibraryItem> items;


    /**
     * Constructs a new LibraryItem instance.
     * @param name the name of the library item
     * @param version the version of the library item
     * @param author the author, developer or publisher of the library item
     * @param url the url where the library item can be found
     */
    public LibraryItem(final String name, final String version, final String author, final String url) {
        this.name = name;
        this.version = version;
        this.author = author;
        this.url = url;
    }


    /**
     * Returns the name of the library item.
     * @return the name of the library item
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the version of the library item.
     * @return the version of the item item
     */
    public String getVersion() {
        return version;
    }

    /**
     * Returns the author, developer or publisher of the library item.
     * @return the author, developer or publisher of the library item
     */
    public String getAuthor() {
        return author;
    }

    /**
     * Returns the url where the library item can be found.
     * @return the url where the library item can be found
     */
    public String getUrl() {
        return url;
    }

    /**
     * Returns a negative, zero or positive number depending on whether the name of this item comes before, at the same place or after a given item in the alphabet.
     * @param item the item to compare
     * @return a negative, zero or positive number depending on whether this item comes before, at the same place or after the given item in the alphabet
     * @see String#compareTo(String)
     */
    public int compareName(final LibraryItem item) {
        // String.compareTo is case-sensitive, so uppercase names sort before lowercase ones.
        return getName().compareTo(item.getName());
    }

    @Override
    public String toString() {
        return name + " " + version + " " + author + " " + url;
    }

    /**
     * Returns the library item with the specified name.
     * @param name the name of the item
     * @return the library item with the specified name, or null if there is no item with that name
     */
    public static LibraryItem findByName(final String name) {
        for (LibraryItem li: getAll()) {
            // The first item with an equal name wins, and a null name never matches.
            if (li.getName().equals(name)) {
                return li;
            }
        }
        return null;
    }

    /**
     * Returns all library items.
     * @return all library items
     */
    public static List<LibraryItem> getAll() {
        // Items are loaded on first use and shared by all callers, so later changes to the XML
        // file are not read. A reload happens only while the cached list is null.
        if (items == null) {
            LibraryInfoLoader loader = new LibraryInfoLoader();
            items = loader.loadLibraries(ApplicationFiles.getExternalLibraryInfoXml());
        }
        return items;
    }

    @Override
    public int compareTo(final Object o) {
        // Comparing with anything other than a LibraryItem throws ClassCastException.
        return compareName((LibraryItem) o);
    }

}
