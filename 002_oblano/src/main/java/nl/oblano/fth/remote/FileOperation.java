package nl.oblano.fth.remote;

import static nl.oblano.util.Equality.equal;

import java.io.File;
import java.util.Objects;

/**
 * This class defines file operations.
 */
public final class FileOperation{

    // Public enums:

    public enum OperationType {COPY, MAKE_DIRECTORY}


    // Instance variables:

    private final OperationType type;
    /**
     * A COPY sets only file and targetName, a MAKE_DIRECTORY sets only directoryPath, and the
     * other fields stay null.
     */
    private File file;
    private String targetName;
    private String directoryPath;


    /**
     * Constructor.
     * @param file File
     * @param targetName String
     */
    public FileOperation(final File file, final String targetName) {
        this.type = OperationType.COPY;
        this.file = file;
        this.targetName = targetName;
    }

    /**
     * Constructor.
     * @param directoryPath String
     */
    public FileOperation(final String directoryPath) {
        this.type = OperationType.MAKE_DIRECTORY;
        this.directoryPath = directoryPath;
    }


    /**
     * Returns the operation type.
     * @return OperationType
     */
    public OperationType getType() {
        return type;
    }

    /**
     * Returns the file that has to be copied.
     * @return File
     */
    public File getFile() {
        return file;
    }

    /**
     * Returns the target name.
     * @return String
     */
    public String getTargetName() {
        return targetName;
    }

    /**
     * Returns the path of the directory to be created.
     * @return String
     */
    public String getDirectoryPath() {
        return directoryPath;
    }

    /**
     * Returns a description of the operation.
     * @return String
     */
    public String describe() {
        if(type == OperationType.COPY) {
            // Called only for COPY, whose file is set; for a directory it would print null.
            return "Copy " + file + "  ->  " + targetName;
        }
        else {
            return "Create directory " + directoryPath;
        }
    }

    @Override
    public boolean equals(final Object object) {
        if(object == this) {
            return true;
        }
        // Two operations are equal only when the type and all three fields match, including the
        // null ones.
        if(object instanceof FileOperation) {
            final FileOperation operation = (FileOperation)object;
            if(type != operation.type) {
                return false;
            }
            if(!equal(file, operation.file)) {
                return false;
            }
            if(!equal(targetName, operation.targetName)) {
                return false;
            }
            return equal(directoryPath, operation.directoryPath);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, file, targetName, directoryPath);
    }

    @Override
    public String toString() {
        if(type == OperationType.COPY) {
            return file.getName();
        }
        else {
            // Shows the last path segment: "a/b/c" gives "c", a path without "/" is returned
            // whole, and a path ending in "/" gives an empty string.
            final int pos = directoryPath.lastIndexOf("/");
            if(pos != -1) {
                return directoryPath.substring(pos + 1);
            }
            else {
                return directoryPath;
            }
        }
    }

}
