/*
 * Adapts an SFTP directory entry from the sshj library to the RemoteFile interface. Name, path and
 * regular-file or directory type come straight from the entry. Size, symlink type and modification
 * time come from its attributes. The permission flags are turned into Unix-style text on first
 * request and then cached. Owner and group are not read from the entry and are always reported as
 * empty strings.
 */
package nl.oblano.fth.data;

import java.io.Serializable;
import java.util.Set;

import net.schmizz.sshj.sftp.FileMode;
import net.schmizz.sshj.sftp.RemoteResourceInfo;
import net.schmizz.sshj.xfer.FilePermission;

/**
 * Implementation of the remote file interface based on the SFTP API.
 */
public final class SftpRemoteFile implements Serializable, RemoteFile {

    private final RemoteResourceInfo info;
    /**
     * Null until getPermissions first runs; after that it holds the nine-character text for the
     * rest of the object's life.
     */
    private String permissions;

    public SftpRemoteFile(final RemoteResourceInfo info) {
        this.info = info;
    }

    @Override
    public String getPath() {
        return info.getPath();
    }

    @Override
    public String getName() {
        return info.getName();
    }

    @Override
    public boolean isFile() {
        return info.isRegularFile();
    }

    @Override
    public boolean isDirectory() {
        return info.isDirectory();
    }

    @Override
    public boolean isLink() {
        return info.getAttributes().getType() == FileMode.Type.SYMLINK;
    }

    @Override
    public long getSize() {
        return info.getAttributes().getSize();
    }

    @Override
    public long getLastModifiedTime() {
        // The attribute time is multiplied by 1000 to give milliseconds, so a stored value of 1500
        // is reported as 1500000.
        return info.getAttributes().getMtime() * 1000L;
    }

    @Override
    public String getOwner() {
        return "";
    }

    @Override
    public String getGroup() {
        return "";
    }

    @Override
    public String getPermissions() {
        if(permissions == null) {
            permissions = formatPermissions(info.getAttributes().getPermissions());
        }
        return permissions;
    }

    @Override
    public String toString() {
        return getPath();
    }

    /**
     * Builds the text in owner, group, other order, each part as read, write, execute. A flag in
     * the set gives its letter and a missing flag gives "-". For example, {USR_R, USR_W, GRP_R,
     * OTH_R} gives "rw-r--r--", and an empty set gives "---------".
     */
    private static String formatPermissions(final Set<FilePermission> filePermissions) {
        String s = "";
        if(filePermissions.contains(FilePermission.USR_R)) {
            s += "r";
        } else {
            s += "-";
        }
        if(filePermissions.contains(FilePermission.USR_W)) {
            s += "w";
        } else {
            s += "-";
        }
        if(filePermissions.contains(FilePermission.USR_X)) {
            s += "x";
        } else {
            s += "-";
        }
        if(filePermissions.contains(FilePermission.GRP_R)) {
            s += "r";
        } else {
            s += "-";
        }
        if(filePermissions.contains(FilePermission.GRP_W)) {
            s += "w";
        } else {
            s += "-";
        }
        if(filePermissions.contains(FilePermission.GRP_X)) {
            s += "x";
        } else {
            s += "-";
        }
        if(filePermissions.contains(FilePermission.OTH_R)) {
            s += "r";
        } else {
            s += "-";
        }
        if(filePermissions.contains(FilePermission.OTH_W)) {
            s += "w";
        } else {
            s += "-";
        }
        if(filePermissions.contains(FilePermission.OTH_X)) {
            s += "x";
        } else {
            s += "-";
        }

        return s;
    }

}
