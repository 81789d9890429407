/*
 * Runs the LogViewer main class in a separate headless JVM with "-h", then checks that it exits
 * with status 0 and prints the syntax line. classPath rebuilds the child's class path from
 * java.class.path plus any URLs of the test's class loader.
 */
package nl.oblano.logviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/**
 * The command line of the LogViewer.
 */
class LogViewerMainTest {

    /** The class path of this test run (the JUnit console keeps it in its own class loader). */
    private static String classPath() throws Exception {
        final StringBuilder path = new StringBuilder(System.getProperty("java.class.path"));
        // Only a URLClassLoader adds entries; any other loader leaves the system class path alone.
        if (LogViewerMain.class.getClassLoader() instanceof URLClassLoader loader) {
            for (final URL url : loader.getURLs()) {
                path.append(File.pathSeparator).append(new File(url.toURI()));
            }
        }
        return path.toString();
    }

    @Test
    void helpOptionPrintsTheCommandLineSyntaxAndExits() throws Exception {
        final Process process = new ProcessBuilder(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Djava.awt.headless=true",
                "-Duser.home=" + System.getProperty("user.home"),
                "-cp", classPath(),
                LogViewerMain.class.getName(), "-h")
                .redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from blocking on a full pipe; stderr
        // is merged in.
        final String output = new String(process.getInputStream().readAllBytes());
        assertEquals(0, process.waitFor());
        // The captured output is the failure message.
        assertTrue(output.contains("LogViewer [-h] [-v] [-Dproperty=value] <filenames>"), output);
    }

}
