package nl.oblano.application.ui;

import java.io.File;
import java.nio.file.Files;

import nl.oblano.application.data.Library;

/**
 * This class provide a method for creating program data.
 */
public final class ProgramDataFactory {

    /**
     * Creates program data using given files.
     * @param name the name of the program data
     * @param displayName the display name of the program data
     * @param dataFile the file with the program data information
     * @param notesFile the file with the notes
     * @return program data, or null if an error occurred
     */
    public static Library create(final String name, final String displayName, final File dataFile, final File notesFile) {
        try {
            // Any failure, including a parse error or a missing element, ends in a printed stack
            // trace and a null result, never an exception.
            Library programData = new ProgramDataLoader().loadFromFile(name, dataFile);
            programData.setDisplayName(displayName);
            // The notes file is optional. Files.readString decodes it as UTF-8 and fails on
            // malformed input, which also leads to null.
            if (notesFile != null && notesFile.exists()) {
                programData.setNotes(Files.readString(notesFile.toPath()));
            }
            return programData;
        } catch (Exception e) {
            System.out.println("Failed to create program data");
            e.printStackTrace();
            return null;
        }
    }

}
