package nl.oblano.fth.data;

/**
 * Remote file interface.
 */
public interface RemoteFile {

    /**
     * Returns the path.
     * @return the path
     */
    String getPath();

    /**
     * Returns the file name.
     * @return the file name
     */
    String getName();

    /**
     * Returns true for a file.
     * @return {@code true} if the file is a file
     */
    boolean isFile();

    /**
     * Returns true for a directory.
     * @return {@code true} if the file is a directory
     */
    boolean isDirectory();

    /**
     * Returns true for a link.
     * @return {@code true} if the file is a link
     */
    boolean isLink();

    /**
     * Returns the file size.
     * @return the file size
     */
    long getSize();

    /**
     * Returns the last modified time.
     * @return the last modified time
     */
    long getLastModifiedTime();

    /**
     * Returns the owner.
     * @return the owner
     */
    String getOwner();

    /**
     * Returns the group.
     * @return the group
     */
    String getGroup();

    /**
     * Returns the permissions.
     * @return the permissions
     */
    String getPermissions();

}
