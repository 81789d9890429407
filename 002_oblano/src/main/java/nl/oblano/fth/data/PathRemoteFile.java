/*
 * Adapts a parsed listing record to the RemoteFile interface. Every attribute is read straight
 * from the record, except the full path, which the constructor builds once by joining the record's
 * parent path and name; toString returns that path.
 */
package nl.oblano.fth.data;

import java.io.Serializable;

/**
 * Implementation of the remote file interface based on a parsed file record.
 */
public final class PathRemoteFile implements Serializable, RemoteFile {

    private final RemoteFileRecord info;
    private String path;

    public PathRemoteFile(final RemoteFileRecord info) {
        this.info = info;
        path = info.getParentPath();
        // A separator is added only when the parent lacks one: parent "/www" with name "a.txt"
        // gives "/www/a.txt", and the root parent "/" gives "/a.txt" rather than "//a.txt".
        if(!path.endsWith("/")) {
            path += "/";
        }
        path += info.getName();
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getName() {
        return info.getName();
    }

    @Override
    public boolean isFile() {
        return info.isFile();
    }

    @Override
    public boolean isDirectory() {
        return info.isDirectory();
    }

    @Override
    public boolean isLink() {
        return info.isLink();
    }

    @Override
    public long getSize() {
        return info.getSize();
    }

    @Override
    public long getLastModifiedTime() {
        return info.getLastModifiedTime();
    }

    @Override
    public String getOwner() {
        return info.getOwner();
    }

    @Override
    public String getGroup() {
        return info.getGroup();
    }

    @Override
    public String getPermissions() {
        return info.getPermissions();
    }

    @Override
    public String toString() {
        return path;
    }

}
