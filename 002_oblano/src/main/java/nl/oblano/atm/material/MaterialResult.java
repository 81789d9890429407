package nl.oblano.atm.material;

import nl.oblano.atm.text.Labels;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.PlainText;
import nl.oblano.messages.Literals;

/**
 * Class to collect check result data.
 */
public final class MaterialResult {

    private static final Translatable INVALID_FOLDER_AND_FILE_TEXT
            = Literals.literal("Text|InvalidFolderAndFile");
    private static final Translatable INVALID_FOLDER_TEXT
            = Literals.literal("Text|InvalidFolder");
    private static final Translatable INVALID_FILE_TEXT
            = Literals.literal("Text|InvalidFile");

    private boolean invalidPath;
    private boolean invalidFolder;
    private boolean invalidFile;
    private boolean shared;

    /**
     * Returns whether the path contains invalid characters or not.
     *
     * @return true if the path contains invalid characters, false otherwise
     */
    public boolean isInvalidPath() {
        return invalidPath;
    }

    /**
     * Sets whether the path contains invalid characters or not.
     *
     * @param invalidPath indicates whether the path contains invalid characters
     */
    public void setInvalidPath(final boolean invalidPath) {
        this.invalidPath = invalidPath;
    }

    /**
     * Returns whether the folder contains invalid characters or not.
     *
     * @return true if the folder contains invalid characters, false otherwise
     */
    public boolean isInvalidFolder() {
        return invalidFolder;
    }

    /**
     * Sets whether the folder contains invalid characters or not.
     *
     * @param invalidFolder indicates whether the folder contains invalid characters
     */
    public void setInvalidFolder(final boolean invalidFolder) {
        this.invalidFolder = invalidFolder;
    }

    /**
     * Returns whether the file name contains invalid characters or not.
     *
     * @return true if the file name contains invalid characters, false otherwise
     */
    public boolean isInvalidFile() {
        return invalidFile;
    }

    /**
     * Sets whether the file name contains invalid characters or not.
     *
     * @param invalidFile indicates whether the file name contains invalid characters
     */
    public void setInvalidFile(final boolean invalidFile) {
        this.invalidFile = invalidFile;
    }

    /**
     * Returns whether the file or folder name contains invalid characters or not.
     *
     * @return true if the file or folder name contains invalid characters, false otherwise
     */
    public boolean hasError() {
        return invalidPath || invalidFolder || invalidFile;
    }

    /**
     * Marks the result as evaluated against the name of a file shared by several entries.
     */
    public void markShared() {
        shared = true;
    }

    /**
     * Resets the check results.
     */
    public void reset() {
        invalidPath = false;
        invalidFolder = false;
        invalidFile = false;
    }

    /**
     * Returns the problem type encountered.
     *
     * @return the problem type
     */
    public MaterialKind problemType() {
        // No problem type without an error; an invalid path is reported as PATH.
        if (!hasError()) {
            return null;
        }
        if (isInvalidPath() || (isInvalidFolder() && isInvalidFile())) {
            // Folder and file both invalid are reported together as PATH.
            return MaterialKind.PATH;
        } else if (isInvalidFolder()) {
            return MaterialKind.FOLDER;
        } else {
            return MaterialKind.FILE;
        }
    }

    /**
     * Returns the message corresponding to the check result.
     *
     * @return the message for the check result
     */
    public Translatable message() {
        // Checked in order of precedence: invalid path, then folder and file together, then
        // folder, then file. The empty text means no error.
        if (invalidPath) {
            return Labels.invalidCharactersInName;
        }
        if (invalidFolder && invalidFile) {
            return INVALID_FOLDER_AND_FILE_TEXT;
        }
        if (invalidFolder) {
            return INVALID_FOLDER_TEXT;
        }
        if (invalidFile) {
            return INVALID_FILE_TEXT;
        }
        return PlainText.EMPTY;
    }

    @Override
    public String toString() {
        // Gives the same precedence as message(). A result without errors prints as the empty
        // text.
        return message().toString();
    }

}
