package nl.oblano.atm.fileops;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.FileTypes;
import nl.oblano.common.AppException;
import nl.oblano.text.KeyedMessage;
import nl.oblano.zip.FileNames;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides utility methods for file trailers.
 *
 */
public final class FileTrailer {

    /**
     * This enum defines the different file trailer types.
     */
    public enum TrailerType {
        ALPHABETICAL(" "),
        NUMERICAL("-");

        private final String separator;

        /**
         * Creates a new instance.
         *
         * @param separator the separator between the file name and the trailer
         */
        TrailerType(final String separator) {
            this.separator = separator;
        }

        /**
         * Returns the separator.
         */
        public String getSeparator() {
            return separator;
        }

    }

    private static final Logger log = LoggerFactory.getLogger(FileTrailer.class);

    private static final Map<Integer, String> suffixes = new TreeMap<>();
    private static final int suffixCount;

    static {
        final List<String> characters = new ArrayList<>(Arrays.asList(FileTypes.ALPHABET));
        // The character "I" (uppercase i) is excluded
        characters.remove("I");
        // With n characters this yields n*n suffixes: n single-character ones, then n*(n-1)
        // two-character ones. With A, B, C the list is A, B, C, AA, AB, AC, BA, BB, BC.
        for (int i = 0; i < characters.size() * characters.size(); i++) {
            final int firstIndex = i / characters.size() - 1;
            final int secondIndex = i % characters.size();
            String suffix = "";
            if (firstIndex > -1) {
                suffix += characters.get(firstIndex);
            }
            suffix += characters.get(secondIndex);
            suffixes.put(i, suffix);
        }
        suffixCount = suffixes.size();
    }

    /**
     * Returns the trailer of the given file name. It the file name has a valid trailer, the trailer is returned,
     * otherwise an empty string is returned. Valid means that there is a separator character followed by a character
     * (TrailerType.ALPHABETICAL) or a non zero number (TrailerType.NUMERICAL).
     *
     * @param type     the trailer type
     * @param fileName the file name (not null)
     */
    public static String getTrailer(final TrailerType type, final String fileName) {
        if (log.isDebugEnabled()) {
            log.debug("Get trailer of: " + fileName);
        }
        // Only the text from the last separator on is tested, so "name (1900-1950)" yields
        // "-1950)", which fails validation and gives "".
        final int index = fileName.lastIndexOf(type.getSeparator());
        if (index != -1) {
            final String str = fileName.substring(index);
            if (isValidTrailer(type, str)) {
                return str;
            }
        }
        return "";
    }

    /**
     * Tests if the given string is a valid trailer of the given trailer type. A valid file trailer is a string
     * starting with a separator character followed by a character (TrailerType.ALPHABETICAL) or a non zero number
     * (TrailerType.NUMERICAL).
     *
     * @param type    the trailer type
     * @param trailer the string to test (not null)
     *
     * @return true if the string is a valid trailer
     */
    public static boolean isValidTrailer(final TrailerType type, final String trailer) {
        // An empty string counts as a valid trailer, meaning no trailer at all.
        if (trailer.length() == 0) {
            return true;
        }
        if (log.isDebugEnabled()) {
            log.debug("isValidTrailer: " + type + "  " + trailer);
        }
        if (trailer.charAt(0) == type.getSeparator().charAt(0)
                && trailer.length() >= 2) {
            final String suffix = trailer.substring(1);
            switch (type) {
                case ALPHABETICAL:
                    return suffixes.containsValue(suffix);
                default:
                    try {
                        final int number = Integer.parseInt(suffix);
                        // Valid numerical trailers run from 1 to 999.
                        return number > 0 && number < 1000;
                    } catch (final Exception ignored) {
                        return false;
                    }
            }
        } else {
            return false;
        }
    }

    /**
     * Returns a trailer that can be used for avoiding duplicate file names (files in one folder only).
     * <p>
     * An example will clarify it below.
     * <p>
     * Assume that the folder <i>ROOT/test</i> already contains the files <i>sample.txt</i>,
     * <i>sample-1.txt</i> and <i>sample-2.txt</i>, then calling the method with <code>ROOT/test/sample.txt</code>
     * will return the string <code>-3</code>, which can be used in <i>sample-3.txt</i>.
     *
     * @param type          the trailer type
     * @param folder        the folder (not null)
     * @param fileName      the name of the file without the trailer (not null)
     * @param unusedChecker the used checker
     *
     * @return a trailer (not null)
     */
    public static String findFreeTrailer(final TrailerType type, final File folder,
                                         final String fileName, final UnusedChecker unusedChecker) throws AppException {
        if (log.isDebugEnabled()) {
            log.debug("Get free trailer for: " + type + " - " + fileName);
        }
        final File file = new File(folder, fileName);
        final String baseName = file.getName();
        final File baseFolder = file.getParentFile();
        // A folder that does not exist yet cannot hold clashes, so no trailer is used and the
        // checker is never called.
        if (!baseFolder.isDirectory()) {
            return "";
        }
        final int maxCount;
        if (type == TrailerType.ALPHABETICAL) {
            maxCount = suffixCount;
        } else {
            maxCount = 1000;
        }
        String trailer;
        // Index -1 tries the bare name first, so a trailer is only added when the bare name is
        // taken.
        for (int i = -1; i < maxCount; i++) {
            trailer = trailerFor(type, i);
            // The prefix ends in ".", so a file with any extension blocks the trailer. For
            // example, "sample-3.jpg" also blocks "-3" for a ".png" file.
            if (FileNames.listFiles(baseFolder, new PrefixFilter(baseName + trailer + ".")).isEmpty()
                    && unusedChecker.isUnused(trailer)) {
                return trailer;
            }
        }
        // Thrown when every trailer up to maxCount is taken, either on disk or in the data.
        throw new AppException(new KeyedMessage("Msg|FailedToFindUnusedFileName", fileName));
    }

    /**
     * Returns the trailer for the given trailer type and index (A, B, C, ...).
     *
     * @param type the type
     * @param i    an index (< 0 for no trailer)
     *
     * @return the trailer
     */
    private static String trailerFor(final TrailerType type, final int i) {
        if (i < 0) {
            return "";
        }
        if (type == TrailerType.ALPHABETICAL) {
            return type.getSeparator() + suffixes.get(i);
        } else {
            // Index 0 maps to "-1", so numbering starts at 1.
            return type.getSeparator() + (i + 1);
        }
    }

    /**
     * Filter for selecting only files that begin with a specific prefix.
     */
    private static class PrefixFilter implements FilenameFilter {

        private final String prefix;

        /**
         * Creates a new instance.
         *
         * @param prefix the prefix
         */
        PrefixFilter(final String prefix) {
            this.prefix = prefix;
        }

        @Override
        public boolean accept(final File dir, final String name) {
            return name.startsWith(prefix);
        }

    } // end class

}
