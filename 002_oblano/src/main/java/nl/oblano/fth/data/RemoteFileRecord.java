/*
 * Serializable, mutable description of one remote listing entry. It stores its name and type up
 * front, and its parent path, size, time, owner, group and permissions through setters. toString
 * joins parent path and name.
 */
package nl.oblano.fth.data;

import java.io.Serializable;

/**
 * Remote file record.
 */
public final class RemoteFileRecord implements Serializable {

    private final String name;
    private final FileType fileType;
    /**
     * Set separately from the name, so a record holds no parent path until setParentPath is
     * called.
     */
    private String parentPath;
    private long size;
    private long lastModifiedTime;
    private String owner;
    private String group;
    private String permissions;

    /**
     * Owner, group and permissions stay null until set, unlike RemoteFileImpl's empty-string
     * defaults.
     */
    public RemoteFileRecord(final String name, final FileType t) {
        this.name = name;
        this.fileType = t;
    }

    public String getParentPath() {
        return this.parentPath;
    }

    public void setParentPath(final String s) {
        this.parentPath = s;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Anything that is neither a directory nor a link counts as a file here, including BLOCK,
     * PIPE, CHARACTER_DEVICE and SOCKET; RemoteFileImpl treats only FILE that way.
     */
    public boolean isFile() {
        return this.fileType != FileType.DIRECTORY && this.fileType != FileType.LINK;
    }

    public boolean isDirectory() {
        return this.fileType == FileType.DIRECTORY;
    }

    public boolean isLink() {
        return this.fileType == FileType.LINK;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(final long value) {
        this.size = value;
    }

    public long getLastModifiedTime() {
        return this.lastModifiedTime;
    }

    public void setLastModifiedTime(final long value) {
        this.lastModifiedTime = value;
    }

    public String getOwner() {
        return this.owner;
    }

    public void setOwner(final String s) {
        this.owner = s;
    }

    public String getGroup() {
        return this.group;
    }

    public void setGroup(final String s) {
        this.group = s;
    }

    public String getPermissions() {
        return this.permissions;
    }

    public void setPermissions(final String s) {
        this.permissions = s;
    }

    @Override
    public String toString() {
        // Example: parent "/www" and name "a.txt" give "/www/a.txt".
        return this.parentPath + "/" + this.name;
    }

}
