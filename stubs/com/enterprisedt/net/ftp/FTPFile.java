/*
 * Stand-in for the edtFTPj 2.x API (com.enterprisedt.net.ftp), written from the calls the
 * FileTransferHandler code makes. It holds only those classes and members and hands the work on
 * to Apache Commons Net (commons-net). It is not the edtFTPj library.
 */
package com.enterprisedt.net.ftp;

import java.util.Date;

/**
 * One entry of a directory listing or of a file details (MLST) reply.
 */
public class FTPFile {

    private final String raw;
    private final String name;
    private String path;
    private final boolean dir;
    private final boolean link;
    private final long size;
    private final String owner;
    private final String group;
    private String permissions;
    private Date lastModified;

    FTPFile(final String raw, final String name, final boolean dir, final boolean link, final long size,
            final String owner, final String group, final String permissions, final Date lastModified) {
        this.raw = raw;
        this.name = name;
        this.path = name;
        this.dir = dir;
        this.link = link;
        this.size = size;
        this.owner = owner;
        this.group = group;
        this.permissions = permissions;
        this.lastModified = lastModified;
    }

    /**
     * Converts an entry parsed by Commons Net. The permissions are the UNIX.mode fact of an MLST
     * reply when the server gives one, else the rwx string of a LIST line.
     */
    static FTPFile of(final org.apache.commons.net.ftp.FTPFile file) {
        final String raw = file.getRawListing();
        String permissions = null;
        // An MLST line starts with "fact=value;" pairs; a LIST line starts with the mode and a space.
        final int factsEnd = raw == null ? -1 : raw.indexOf(';');
        if (factsEnd > 0 && raw.indexOf(' ') > factsEnd && raw.substring(0, factsEnd).contains("=")) {
            for (final String fact: raw.substring(0, raw.indexOf(" ")).split(";")) {
                final int pos = fact.indexOf('=');
                if (pos > 0 && fact.substring(0, pos).equalsIgnoreCase("UNIX.mode")) {
                    permissions = fact.substring(pos + 1);
                }
            }
        } else if (raw != null && raw.length() >= 10) {
            permissions = raw.substring(1, 10);
        }
        final Date modified = file.getTimestamp() != null ? file.getTimestamp().getTime() : null;
        return new FTPFile(raw, file.getName(), file.isDirectory(), file.isSymbolicLink(), file.getSize(),
                file.getUser(), file.getGroup(), permissions, modified);
    }

    public String getName() {
        return name;
    }

    /**
     * The full path: the listed directory plus the name.
     */
    public String getPath() {
        return path;
    }

    void setPath(final String path) {
        this.path = path;
    }

    public boolean isDir() {
        return dir;
    }

    public boolean isFile() {
        return !dir && !link;
    }

    public boolean isLink() {
        return link;
    }

    public long size() {
        return size;
    }

    public String getOwner() {
        return owner;
    }

    public String getGroup() {
        return group;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(final String permissions) {
        this.permissions = permissions;
    }

    public Date lastModified() {
        return lastModified;
    }

    public void setLastModified(final Date lastModified) {
        this.lastModified = lastModified;
    }

    public String getRaw() {
        return raw;
    }

    @Override
    public String toString() {
        return raw != null ? raw : name;
    }

}
