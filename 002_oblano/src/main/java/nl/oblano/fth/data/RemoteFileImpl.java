/*
 * Serializable RemoteFile whose path and type are fixed at construction, with size and
 * modification time filled in later through setters. The name is derived once from the path's last
 * segment, and the type queries test the stored FileType directly.
 */
package nl.oblano.fth.data;

import java.io.Serializable;

/**
 * Remote file.
 */
public final class RemoteFileImpl implements Serializable, RemoteFile {

    private final String path;
    private final String name;
    private final FileType fileType;
    /**
     * Size and modification time stay 0 until the matching setter runs.
     */
    private long size;
    private long lastModifiedTime;
    private String owner;
    private String group;
    private String permissions;

    /**
     * Owner, group and permissions start as empty strings and have no setters here, so their
     * getters return empty strings.
     */
    public RemoteFileImpl(final String path, final FileType fileType) {
        this.path = path;
        this.name = baseName(path);
        this.fileType = fileType;
        this.owner = "";
        this.group = "";
        this.permissions = "";
    }

    @Override
    public String getPath() {
        return this.path;
    }

    @Override
    public String getName() {
        return this.name;
    }

    /**
     * Only FILE counts as a file; BLOCK, PIPE, CHARACTER_DEVICE and SOCKET answer false to all
     * three type queries.
     */
    @Override
    public boolean isFile() {
        return this.fileType == FileType.FILE;
    }

    @Override
    public boolean isDirectory() {
        return this.fileType == FileType.DIRECTORY;
    }

    @Override
    public boolean isLink() {
        return this.fileType == FileType.LINK;
    }

    @Override
    public long getSize() {
        return this.size;
    }

    public void setSize(final long value) {
        this.size = value;
    }

    @Override
    public long getLastModifiedTime() {
        return this.lastModifiedTime;
    }

    public void setLastModifiedTime(final long value) {
        this.lastModifiedTime = value;
    }

    @Override
    public String getOwner() {
        return this.owner;
    }

    @Override
    public String getGroup() {
        return this.group;
    }

    @Override
    public String getPermissions() {
        return this.permissions;
    }

    @Override
    public String toString() {
        return this.path;
    }

    /**
     * Example: "/www/a.txt" gives "a.txt". A path without a slash is returned whole, and one
     * ending in a slash gives an empty name.
     */
    private static String baseName(final String s) {
        final int pos = s.lastIndexOf("/");
        if (pos != -1) {
            return s.substring(pos + 1);
        }
        return s;
    }

}
