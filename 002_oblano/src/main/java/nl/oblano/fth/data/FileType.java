package nl.oblano.fth.data;

/**
 * The file or folder type.
 */
public enum FileType {
    /**
     * RemoteFileRecord treats every value except DIRECTORY and LINK as a file.
     */
    FILE, DIRECTORY, LINK, BLOCK, PIPE, CHARACTER_DEVICE, SOCKET
}
