package nl.oblano.application.data;

import java.util.ArrayList;
import java.util.List;

import nl.oblano.util.VersionUtils;

/**
 * This class represents a library.
 */
public final class Library implements Comparable {

    /**
     * The name of the library.
     */
    private final String name;

    /**
     * The display name of the library.
     */
    private String displayName;

    /**
     * The version of the library.
     */
    private String version;

    /**
     * The short version of the library.
     */
    private String shortVersion;

    /**
     * The author of the library.
     */
    private String author;

    /**
     * The release date of the library.
     */
    private String date;

    /**
     * The license of the library.
     */
    private String license;

    /**
     * The url where the library can be downloaded.
     */
    private String url;

    /**
     * A description of the library.
     */
    private String description;

    /**
     * Notes on the library.
     */
    private String notes;

    /**
     * The library item names.
     */
    private final List<String> itemNames;

    /**
     * The library items.
     */
    private List<LibraryItem> items;


    /**
     * Constructs a new Library instance.
     * @param name the name of the libraries
     */
    public Library(final String name) {
        // Only the name is set here; every other field starts null.
        this.name = name;
        itemNames = new ArrayList<>();
    }


    /**
     * Returns the name of the library.
     * @return the name of the library
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the display name of the library.
     * @return the display name
     */
    public String getDisplayName() {
        // Without a display name, the plain name is shown.
        return displayName != null ? displayName : name;
    }

    /**
     * Sets the display name of the library.
     * @param displayName the display name
     */
    public void setDisplayName(final String displayName) {
        this.displayName = displayName;
    }

    /**
     * Returns the version of the library.
     * @return the version of the library
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the version of the library.
     * @param version the version of the library
     */
    public void setVersion(final String version) {
        // The version and short version are always set together, and null clears both. The short
        // version comes from VersionUtils.formatVersion with 2.
        this.version = version;
        if (version == null) {
            shortVersion = null;
        } else {
            shortVersion = VersionUtils.formatVersion(version, 2);
        }
    }

    /**
     * Returns the short version of the library.
     * @return the short version of the library
     */
    public String getShortVersion() {
        return shortVersion;
    }

    /**
     * Sets the author of the library.
     * @param author the author of the library
     */
    public void setAuthor(final String author) {
        this.author = author;
    }

    /**
     * Returns the release date of the library.
     * @return the release date of the library
     */
    public String getDate() {
        return date;
    }

    /**
     * Sets the release date of the library.
     * @param date the release date of the library
     */
    public void setDate(final String date) {
        this.date = date;
    }

    /**
     * Returns the license of the library.
     * @return the license of the library
     */
    public String getLicense() {
        return license;
    }

    /**
     * Sets the license of the library.
     * @param license the license of the library
     */
    public void setLicense(final String license) {
        this.license = license;
    }

    /**
     * Returns the url where the library can be downloaded.
     * @return the url where the library can be downloaded
     */
    public String getUrl() {
        return url;
    }

    /**
     * Sets the url where the library can be downloaded.
     * @param url the url where the library can be downloaded
     */
    public void setUrl(final String url) {
        this.url = url;
    }

    /**
     * Returns a description of the library.
     * @return a description of the library
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets a description of the library.
     * @param description a description of the library
     */
    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Returns notes on the library.
     * @return notes on the library
     */
    public String getNotes() {
        return notes;
    }

    /**
     * Sets notes on the libraries.
     * @param notes notes on the libraries
     */
    public void setNotes(final String notes) {
        this.notes = notes;
    }

    /**
     * Adds the name of a library item.
     * @param itemName the name of the library item
     */
    public void addItemName(final String itemName) {
        // Duplicate names are kept, and they repeat in getItems as well.
        itemNames.add(itemName);
    }

    /**
     * Returns the library items.
     * @return the library items
     */
    public List<LibraryItem> getItems() {
        // Item names are resolved once, on the first call. Names added afterwards do not appear,
        // because the cached list is returned.
        if (items == null) {
            List<LibraryItem> list = new ArrayList<>();
            for (String itemName: itemNames) {
                // Names without a matching LibraryItem are reported on standard output and left
                // out, so the list can be shorter than the names added.
                LibraryItem item = LibraryItem.findByName(itemName);
                if (item != null) {
                    list.add(item);
                } else {
                    System.out.println("Library item not found: " + itemName);
                }
            }
            items = list;
        }
        return items;
    }

    /**
     * Returns a negative, zero or positive number depending on whether the name of this library comes before, at the same place or after a given library in the alphabet.
     * @param library the library to compare
     * @return a negative, zero or positive number depending on whether the name of this library comes before, at the same place or after the name of the given library in the alphabet
     * @see String#compareTo(String)
     */
    public int compareName(final Library library) {
        // The order is case-sensitive, following String.compareTo.
        return getName().compareTo(library.getName());
    }

    @Override
    public String toString() {
        return name + " " + version + " " + date + " " + license;
    }

    @Override
    public int compareTo(final Object o) {
        // Comparing with anything other than a Library throws ClassCastException.
        return compareName((Library) o);
    }

}
