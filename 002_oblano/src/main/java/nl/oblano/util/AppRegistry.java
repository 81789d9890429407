package nl.oblano.util;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import nl.oblano.io.FileUtils;

/**
 * The class contains the locations of directories needed by the application.
 *
 */
@SuppressWarnings("deprecation")
public final class AppRegistry {

    /**
     * Lazily cached without synchronization; concurrent first calls may compute the same value
     * twice.
     */
    private static File rootDirectory;
    private static File dataDirectory;
    private static File logDirectory;

    private AppRegistry() {
    }

    /**
     * Returns the root directory of the applications.
     * The directory is found by searching upward from the folder where the application files are stored
     * for a directory that contains ".Registry".
     * Once the location is found it is cached.
     * @return The root directory
     * @throws java.lang.IllegalStateException if no registry file is found
     */
    public static File getRootDirectory() {
        if (rootDirectory == null) {
            // Searches from the parent of the class location up to the file system root.
            File dir = FileUtils.getClassLocation(AppRegistry.class).getParentFile();
            while (dir != null && !getRegistryFile(dir).exists()) {
                dir = dir.getParentFile();
            }
            // A failed search stores null, so every later call searches again before throwing.
            rootDirectory = dir;
        }
        if (rootDirectory == null) {
            throw new IllegalStateException("Registry file not found");
        } else {
            return rootDirectory;
        }
    }

    public static File getDataDirectory() {
        if (dataDirectory == null) {
            // the application name is the first line of the registry file, or else the root directory name
            String appName = null;
            final File rf = new File(getRootDirectory(), ".Registry");
            try {
                // A missing or unreadable registry file falls back to the root directory name.
                final List<String> lines = Files.readAllLines(rf.toPath());
                if (!lines.isEmpty()) {
                    appName = lines.get(0);
                }
            } catch (Exception ex) {
                // ignore
            }
            if (appName == null) {
                appName = getRootDirectory().getName();
            }
            // On Windows with an AppData\Local folder, data lives there and is moved from the old
            // home dot-directory; elsewhere it stays in the home dot-directory.
            if (Platform.isWindows()) {
                // migrate AppName from Home to AppData\Local
                final File localAppData = new File(Platform.getHomeDirectory(), "AppData/Local");
                if (localAppData.isDirectory()) {
                    dataDirectory = new File(localAppData, appName);
                    // Runs only when the data directory is first resolved in this process.
                    final File oldDirectory = new File(Platform.getHomeDirectory(), "." + appName);
                    migrateDirectory(oldDirectory, dataDirectory);
                    if (!dataDirectory.isDirectory() && oldDirectory.isDirectory()) {
                        dataDirectory = null;
                    }
                }
            }
            if (dataDirectory == null) {
                dataDirectory = new File(Platform.getHomeDirectory(), "." + appName);
            }
        }
        return dataDirectory;
    }

    public static File getLogDirectory() {
        if (logDirectory == null) {
            logDirectory = new File(getDataDirectory(), "log");
        }
        return logDirectory;
    }

    private static void migrateDirectory(final File old, final File neu) {
        // Only migrates when the old directory exists and the new one does not, so existing data
        // in the new place is never overwritten.
        if (old.isDirectory() && !neu.isDirectory()) {
            boolean copied = false;
            try {
                Files.createDirectories(neu.toPath());
                for (final File f : old.listFiles()) {
                    if (f.isFile()) {
                        FileUtils.copyFileToDirectory(f, neu);
                    } else if (f.isDirectory()) {
                        FileUtils.copyDirectory(f, neu);
                    }
                }
                // The old directory is deleted only after every copy succeeded; on failure it
                // stays, the partial copy is removed and the error is printed.
                copied = true;
                FileUtils.deleteDirectory(old);
            } catch (Exception ex) {
                System.out.println("Failed to upgrade from " + old + " to " + neu);
                ex.printStackTrace();
                if (!copied) {
                    try {
                        FileUtils.deleteDirectory(neu);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static File getRegistryFile(final File directory) {
        return new File(directory, ".Registry");
    }

    public static boolean isOblaNo() {
        // Exact, case-sensitive match on the root directory name.
        return getRootDirectory().getName().equals("OblaNo");
    }

    /**
     * Returns whether the programs run in a development environment, that is from a directory of
     * compiled classes instead of a JAR file.
     * @return true in a development environment
     */
    public static boolean isDeveloperEnvironment() {
        return FileUtils.getClassLocation(AppRegistry.class).isDirectory();
    }

}
