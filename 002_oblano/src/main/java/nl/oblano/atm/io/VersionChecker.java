package nl.oblano.atm.io;

import nl.oblano.atm.MainWindow;
import nl.oblano.messages.MessageKey;
import nl.oblano.util.AppException;
import nl.oblano.util.VersionUtils;

/**
 * Class to check whether the version of a data file matches the program version.
 */
public final class VersionChecker {

   /**
    * Computed once when the class loads and reduced to two levels, so it compares directly with
    * the file versions that getVersionStatus also formats to two levels.
    */
   private static final String currentVersion =
         VersionUtils.formatVersion(MainWindow.createProgramSettings().getVersion(), 2);

   /**
    * Checks whether the given version matches the current program version.
    * @param fileVersion the version of the data to check
    * @throws AppException if the given version does not match the current program version
    */
   public static void checkVersion(final String fileVersion) throws AppException {
      switch (getVersionStatus(fileVersion)) {
         case MATCHING -> {
            // nothing to do
         }
         case VERSION_TOO_LOW -> {
            // The message names the fixed minimum 3.7 as the lowest accepted version, not the
            // program version.
            throw new AppException(new MessageKey("Msg|DataVersionTooLow", fileVersion, "3.7"));
         }
         case VERSION_TOO_HIGH -> {
            throw new AppException(new MessageKey("Msg|DataVersionTooHigh", fileVersion, currentVersion));
         }
      }
   }

   /**
    * Gives a description of the version statuses from different versions.
    * @return a description of version cases
    */
   public static String describeVersions() {
      String description = "";
      // Samples below and at the minimum, several in between, the program version itself and one
      // far above it.
      for (final String version : new String[] { "3.2", "3.7", "4.2", "8.2", "9.2", currentVersion, "122.2" }) {
         description += version + " -> " + getVersionStatus(version) + "\n";
      }
      return description;
   }

   private static VersionStatus getVersionStatus(final String fileVersion) {
      // format the version to have two levels, necessary for matching versions
      final String compareVersion = VersionUtils.formatVersion(fileVersion, 2);
      final int diff = VersionUtils.compareVersions(currentVersion, compareVersion);
      if (diff == 0) {
         return VersionStatus.MATCHING;
      }
      // Only a result of exactly 1 means the file is older. Any other nonzero result is treated as
      // too high.
      if (diff == 1) {
         // this means that the current version is higher than the given version
         // check whether the given version is not below the minimum version 3.7
         if (VersionUtils.compareVersions(fileVersion, "3.7") == -1) {
            // This check uses the unformatted file version.
            return VersionStatus.VERSION_TOO_LOW;
         }
         return VersionStatus.MATCHING;
      }
      return VersionStatus.VERSION_TOO_HIGH;
   }

   private enum VersionStatus {
      MATCHING,
      VERSION_TOO_LOW,
      VERSION_TOO_HIGH
   }
}
