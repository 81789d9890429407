/*
 * Holds the settings of one database: a name, a display title, a directory and a read-only flag.
 * The name-taking constructor derives a default title from a localized message. Equality and
 * hashing both use title, directory and readOnly, so they agree with each other.
 */
package nl.oblano.atm.data.genealogy;

import java.io.File;

import nl.oblano.messages.Messages;
import nl.oblano.util.Equality;

public final class DatabaseInfo {

    private transient String name;
    private String title;
    private File directory;
    private boolean readOnly;


    /**
     * Leaves name, title and directory null and readOnly false until the setters are called.
     */
    public DatabaseInfo() {
    }

    public DatabaseInfo(String name) {
        this.name = name;
        this.title = Messages.getText("Text|DefaultTitle", name);
    }


    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public File getDirectory() {
        return directory;
    }

    public void setDirectory(File directory) {
        this.directory = directory;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Indicates whether some other object is "equal to" this one.
     *
     * @param obj the reference object with which to compare.
     * @return true if this object is the same as the obj argument; false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof DatabaseInfo) {
            DatabaseInfo other = (DatabaseInfo)obj;
            // The transient name is not compared, so two infos that differ only in name count as
            // equal.
            if (!Equality.equal(this.title, other.title)) {
                return false;
            }
            if (!Equality.equal(directory, other.directory)) {
                return false;
            }
            if (readOnly != other.readOnly) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }


    @Override
    public int hashCode() {
        // Hashing starts from the title hash, or 0 when it is null, then applies result = 31 *
        // result + part for the directory and for readOnly (1 or 0), covering the same fields as
        // equals.
        int result = (title == null) ? 0 : title.hashCode();
        result = 31 * result + ((directory == null) ? 0 : directory.hashCode());
        result = 31 * result + (readOnly ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        // Name and read-only flag are left out of the text.
        return "Title: " + title + ", directory: " + directory;
    }

}
