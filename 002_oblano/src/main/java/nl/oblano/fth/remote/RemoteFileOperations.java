package nl.oblano.fth.remote;

import java.util.List;

import nl.oblano.util.ProgressListener;
import nl.oblano.fth.data.RemoteFile;

/**
 * Operations on one remote connection. The boolean methods return false for failures the
 * connection survives.
 */
public interface RemoteFileOperations {

    /**
     * Stops a running upload or download before its next item.
     */
    void onCancel();

    /**
     * Listeners get progress and status events during upload and download.
     */
    void addProgressListener(ProgressListener listener);

    void removeProgressListener(ProgressListener listener);

    boolean isConnected();

    /**
     * Closes the connection. After this, isConnected returns false.
     */
    void disconnect();

    /**
     * Checks if a file or directory exists on the server.
     *
     * @param path the file path
     * @throws Exception in case of an error
     */
    boolean exists(String path) throws Exception;

    /**
     * Assesses if path is a directory.
     *
     * @param path the file path
     * @throws Exception in case of an error
     */
    boolean isDirectory(String path) throws Exception;

    /**
     * Returns the current working directory.
     *
     * @throws Exception  in case of an error
     */
    String getWorkingDirectory() throws Exception;

    /**
     * Creates a directory.
     *
     * @param path the path to the directory
     * @throws Exception in case of an error
     */
    boolean createDirectory(String path) throws Exception;

    /**
     * Lists all files at path.
     *
     * @throws Exception in case of an error
     */
    List<RemoteFile> listFiles(String path) throws Exception;

    /**
     * Renames a file or directory.
     *
     * @param file the file or directory to rename
     * @param newName the new name
     * @throws Exception in case of an error
     */
    boolean rename(RemoteFile file, String newName) throws Exception;

    /**
     * Deletes all specified files.
     *
     * @throws Exception in case of an error
     */
    void deleteAll(List<RemoteFile> files) throws Exception;

    /**
     * Deletes a single file.
     *
     * @param path the path of the file to delete
     * @throws Exception in case of an error
     */
    boolean deleteFile(String path) throws Exception;

    /**
     * Deletes the specified directory.
     *
     * @param dir the directory to delete
     * @throws Exception in case of an error
     */
    boolean deleteDirectory(RemoteFile dir) throws Exception;

    /**
     * Uploads one or more files.
     *
     * @param operations list of FileOperation instances representing all files to be uploaded
     * @param targetPath path of the directory in which the files must be copied
     * @throws Exception in case of an error
     */
    void upload(List<FileOperation> operations, String targetPath) throws Exception;

    /**
     * Downloads one or more files.
     *
     * @param items list of DownloadItem instances representing all files to be downloaded
     * @throws Exception in case of an error
     */
    void download(List<DownloadItem> items) throws Exception;
}
