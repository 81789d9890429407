/*
 * Checks the shared program directory in two ways. It loads each of the three programs' data and
 * license files into a Library and requires a version and at least one item. It also saves a
 * PropertiesFile into the data directory and reads it back.
 */
package nl.oblano.application.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.File;

import nl.oblano.application.data.Library;
import nl.oblano.util.AppPaths;
import nl.oblano.util.AppRegistry;

import org.junit.jupiter.api.Test;

/**
 * The program directory the three programs start from: the .Registry root, the
 * program data files and the DTDs they are validated against.
 */
class ProgramDirectoryTest {

    @Test
    void programDataOfEachProgramLoadsWithItsLibraries() {
        assertEquals(".OblaNo", AppRegistry.getDataDirectory().getName());
        // One pass per program; the program name is given as both the first and second argument,
        // and it labels each assertion so a failure names the program.
        for (final String program: new String[] {"LogViewer", "FileTransferHandler", "AncestorTreeManager"}) {
            final Library info = ProgramDataFactory.create(
                    program, program, AppPaths.getDataFile(program), AppPaths.getLicenseFile(program));
            assertNotNull(info, program);
            assertNotNull(info.getVersion(), program);
            assertFalse(info.getItems().isEmpty(), program);
        }
    }

    @Test
    void savedPropertiesAreReadBackAgainstTheSharedDtd() throws Exception {
        final File file = new File(AppRegistry.getDataDirectory(), "ProgramDirectoryTest.xml");
        final PropertiesFile saved = new PropertiesFile();
        // The value holds <, > and &, so the test passes only if saving and reloading return these
        // characters exactly as set.
        saved.setValue("Window.Title", "a <b> & c");
        saved.save(file);
        final PropertiesFile loaded = new PropertiesFile();
        loaded.loadProperties(file);
        assertEquals("a <b> & c", loaded.getValue("Window.Title"));
    }

}
