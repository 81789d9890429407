package nl.oblano.util;

import java.io.File;
import java.lang.management.ManagementFactory;

/**
 * The class contains constants and system variables of the platform.
 *
 */
public final class Platform {

    public enum OperatingSystem {LINUX, WINDOWS, MAC}

    /**
     * Read once at class load; later changes to the property are not seen.
     */
    private static final String osName =
            System.getProperty("os.name");

    // file names that differ only in case are different files
    private static final boolean caseSensitiveFileSystem =
            !new File("ABC").equals(new File("abc"));

    /**
     * Lazily cached without synchronization; concurrent first calls may each create an equal File.
     */
    private static File homeDirectory;

    /**
     * -1 means not looked up yet; 0 means the runtime name had no '@'.
     */
    private static int processId = -1;

    /**
     * Obtains the current user name.
     * @return The user name
     */
    public static String getUserName() {
        return System.getProperty("user.name");
    }

    /**
     * Obtains the home directory of the current user.
     * @return The home path
     */
    public static File getHomeDirectory() {
        if (homeDirectory == null) {
            homeDirectory = new File(System.getProperty("user.home"));
        }
        return homeDirectory;
    }

    /**
     * Returns the ID of the process.
     * @return  the ID of the process.
     */
    public static int getProcessId() {
        if (processId == -1) {
            // The runtime name normally has the form "pid@host", so "12345@box" gives 12345.
            final String runtimeName = ManagementFactory.getRuntimeMXBean().getName();
            final int i = runtimeName.indexOf('@');
            if (i == -1) {
                processId = 0;
            } else {
                processId = Integer.parseInt(runtimeName.substring(0, i));
            }
        }
        return processId;
    }

    /**
     * Obtains the operating system.
     *
     * @return The Operating System
     */
    public static OperatingSystem getOperatingSystem() {
        // Only the exact names "unix" or "linux" match, ignoring case; other Unix names reach the
        // exception.
        if (osName.equalsIgnoreCase("unix") || osName.equalsIgnoreCase("linux")) {
            return OperatingSystem.LINUX;
        } else if (osName.toLowerCase().startsWith("windows")) {
            return OperatingSystem.WINDOWS;
        } else if (osName.toLowerCase().startsWith("mac")) {
            return OperatingSystem.MAC;
        } else {
            // Every isX method calls this, so they throw too on an unknown system.
            throw new IllegalArgumentException("Unknown operating system: " + osName);
        }
    }

    /**
     * Returns true when this operation system is Linux.
     *
     * @return Boolean
     */
    public static boolean isLinux() {
        return getOperatingSystem() == OperatingSystem.LINUX;
    }

    /**
     * Returns true when this operating system is Windows.
     *
     * @return Boolean
     */
    public static boolean isWindows() {
        return getOperatingSystem() == OperatingSystem.WINDOWS;
    }

    /**
     * Returns true when this operation system is Mac OS.
     *
     * @return Boolean
     */
    public static boolean isMac() {
        return getOperatingSystem() == OperatingSystem.MAC;
    }

    /**
     * Returns true when the file system of this operating system is case-sensitive.
     *
     * @return Boolean
     */
    public static boolean isCaseSensitiveFileSystem() {
        return caseSensitiveFileSystem;
    }

}
