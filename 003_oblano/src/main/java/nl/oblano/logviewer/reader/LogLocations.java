package nl.oblano.logviewer.reader;

import java.io.File;

import nl.oblano.util.BaseSettings;

/**
 * Utility class that provides locations for
 * configuration and state.
 */
public final class LogLocations extends BaseSettings {

  /**
   * Returns the default configuration directory.
   * @return the default configuration directory
   */
  public static File getConfigDirectory() {
    // All four locations use the same application name "LogViewer", so renaming it moves
    // configuration, data, cache and state together.
    return getConfigDirectory("LogViewer");
  }

  /**
   * Returns the default data directory.
   * @return the default data directory
   */
  public static File getDataDirectory() {
    return getDataDirectory("LogViewer");
  }

  /**
   * Returns the default cache directory.
   * @return the default cache directory
   */
  public static File getCacheDirectory() {
    return getCacheDirectory("LogViewer");
  }

  /**
   * Returns the default state directory.
   * @return the default state directory
   */
  public static File getStateDirectory() {
    return getStateDirectory("LogViewer");
  }

}
