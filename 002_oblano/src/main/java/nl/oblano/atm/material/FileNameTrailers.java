package nl.oblano.atm.material;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.AtmConstants;
import nl.oblano.messages.MessageKey;
import nl.oblano.util.InvalidInputException;

/**
 * Handles name trailers: a counter "-N" with N from 1 to 999, an identifier " X" drawn from the
 * identifier map, or both together as " X-N".
 */
public final class FileNameTrailers extends BaseTool {


    public enum TrailerType {

        /**
         * BOTH uses the space separator because its trailer starts with the identifier.
         */
        IDENTIFIER(" "), COUNTER("-"), BOTH(" ");

        private final String separator;

        TrailerType(final String separator) {
            this.separator = separator;
        }

        public String getSeparator() {
            return separator;
        }

    }


    private static final Map<Integer, String> identifiers;
    private static final int identifierCount;

    static {
        identifiers = new TreeMap<>();
        final List<String> identifierLetters = new ArrayList<>(Arrays.asList(AtmConstants.identifierLetters));
        identifierLetters.remove("I");
        // Create identifier map that maps integer values to identifiers
        for (int i = 0; i < identifierLetters.size() * identifierLetters.size(); i++) {
            // With n letters, indexes 0 to n-1 map to the single letters and index n onward to
            // pairs, whose first letter is at i / n - 1. The map holds n*n entries: n singles and
            // n*(n-1) pairs, and the last letter never leads a pair. For n = 20, index 19 is the
            // last single, 20 is the first letter doubled, and 399 is the second-last letter
            // followed by the last.
            int a = i / identifierLetters.size() - 1;
            int b = i % identifierLetters.size();
            String s = "";
            if (a > -1) {
                s += identifierLetters.get(a);
            }
            s += identifierLetters.get(b);
            identifiers.put(i, s);
        }
        // Also the upper bound when searching identifier trailers.
        identifierCount = identifiers.size();
    }


    /**
     * uniqueName drops only counters, while coreName also drops one identifier. "Smith X-2-3"
     * gives "Smith X" and "Smith" when X is in the identifier map.
     */
    public static ParsedName parse(final String name) {
        final String uniqueName = stripCounter(name);
        final String coreName = stripTrailer(name);
        return new ParsedName(name, uniqueName, coreName);
    }

    /**
     * Returns the name without the counter trailer.
     *
     * @param name  The name
     *
     * @return  The name without the counter trailer
     */
    public static String stripCounter(final String name) {
        if (logger.isDebugEnabled()) {
            logger.debug("getNameWithoutCounter: " + name);
        }
        String s = name;
        int index;
        // Strips counters from the end repeatedly: "Foo-2-3" gives "Foo", but "Foo-x-3" stops at
        // "Foo-x". A bare trailing "-" is kept.
        while ((index = s.lastIndexOf("-")) != -1) {
            String part = s.substring(index);
            if (isValidTrailer(TrailerType.COUNTER, part)) {
                s = s.substring(0, index);
            } else {
                break;
            }
        }
        return s;
    }

    /**
     * Returns the name without the trailer.
     *
     * @param name  The name
     *
     * @return  The name without the trailer
     */
    public static String stripTrailer(final String name) {
        if (logger.isDebugEnabled()) {
            logger.debug("getNameWithoutTrailer: " + name);
        }
        String s = stripCounter(name);
        int index;
        // Removes only one identifier after the last space, and only after the counters are gone.
        if ((index = s.lastIndexOf(" ")) != -1) {
            String part = s.substring(index);
            if (isValidTrailer(TrailerType.IDENTIFIER, part)) {
                s = s.substring(0, index);
            }
        }
        return s;
    }

    /**
     * Returns a trailer part if present.
     * This can be a counter, identifier or both.
     *
     * @param trailerType   The type of trailer
     * @param name          The name
     *
     * @return  The trailer if present or an empty string
     */
    public static String getTrailerPart(final TrailerType trailerType, final String name) {
        if (logger.isDebugEnabled()) {
            logger.debug("getTrailerPart: " + trailerType +"  " + name);
        }
        // For BOTH, the search starts at the last space. If that part is not a valid trailer, a
        // plain counter is tried, and "" is returned when nothing matches.
        int index = name.lastIndexOf(trailerType.getSeparator());
        if (index != -1) {
            String part = name.substring(index);
            if (isValidTrailer(trailerType, part)) {
                return part;
            }
        }
        if (trailerType == TrailerType.BOTH) {
            return getTrailerPart(TrailerType.COUNTER, name);
        }
        return "";
    }

    /**
     * Returns if the provided string represents a valid trailer.
     *
     * @param trailerType The type of trailer
     * @param trailer     The trailer
     *
     * @return True if the trailer is valid
     */
    public static boolean isValidTrailer(final TrailerType trailerType, final String trailer) {
        // An empty trailer is valid and means no trailer.
        if (trailer.length() == 0) {
            return true;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("isValidTrailer: " + trailerType + "  " + trailer);
        }
        if (trailerType == TrailerType.IDENTIFIER || trailerType == TrailerType.COUNTER){
            // Needs the separator plus at least one character.
            if (trailer.charAt(0) != trailerType.getSeparator().charAt(0) || trailer.length() < 2) {
                return false;
            }
            final String value = trailer.substring(1);
            if (trailerType == TrailerType.IDENTIFIER) {
                return identifiers.containsValue(value);
            }
            try {
                int val = Integer.parseInt(value);
                // Counters run from 1 to 999, so "-0", "-1000" and non-numbers are rejected.
                return val > 0 && val < 1000;
            }
            catch (final Exception ignore) {
            }
            return false;
        } else {
            // BOTH accepts " X-N" or a bare " X"; without a leading space it accepts a plain
            // counter.
            if (trailer.charAt(0) == TrailerType.IDENTIFIER.getSeparator().charAt(0)) {
                final String s = trailer.substring(1);
                final int index = s.indexOf(TrailerType.COUNTER.separator);
                if (index != -1) {
                    final String identifier = s.substring(0, index);
                    final String counter = s.substring(index + 1);
                    if (!identifiers.containsValue(identifier)) {
                        return false;
                    }
                    try {
                        final int val = Integer.parseInt(counter);
                        return val > 0 && val < 1000;
                    }
                    catch (final Exception ignore) {
                    }
                    return false;
                } else {
                    return identifiers.containsValue(s);
                }
            } else {
                return isValidTrailer(TrailerType.COUNTER, trailer);
            }
        }
    }

    /**
     * Returns an unused trailer for the requested trailer type and filename, using the provided trailer filter.
     *
     * @param type          Type of the trailer
     * @param parent        The parent folder of the file
     * @param fileName      The file name for which to find the unused trailer
     * @param trailerFilter Filter to accept or reject a certain trailer
     *
     * @return An unused trailer
     *
     * @throws InvalidInputException if this method was unable to find unused trailer
     */
    public static String getFreeTrailer(final TrailerType type, final File parent, final String fileName,
                                        final TrailerFilter trailerFilter) throws InvalidInputException {
        if (logger.isDebugEnabled()) {
            logger.debug("Get free trailer for: " + type + " - " + fileName);
        }
        File file = new File(parent, fileName);
        String requestedName = file.getName();
        File directory = file.getParentFile();
        // A missing folder cannot hold conflicting files, so no trailer is needed.
        if (!directory.isDirectory()) {
            return "";
        }
        String trailer;
        if (type == TrailerType.BOTH) {
            // Tries no trailer first, then each identifier in map order. An identifier also counts
            // as taken when a file carries it with a counter.
            for (int i = -1; i < identifierCount; i++) {
                trailer = formatTrailer(TrailerType.IDENTIFIER, i);
                List<File> foundFiles = nl.oblano.io.FileUtils.listChildren(directory,
                        new NameTrailerFilter(requestedName + trailer));
                if (foundFiles.isEmpty() && trailerFilter.accept(trailer)) {
                    return trailer;
                }
            }
        } else {
            // Starting at -1 tries the plain name first. The "." in the prefix makes a file with
            // any extension count as taken, and counter trailers run from "-1" upward.
            int minimum = -1, maximum = type == TrailerType.IDENTIFIER ? identifierCount : 999;
            for (int i = minimum; i < maximum; i++) {
                trailer = formatTrailer(type, i);
                List<File> foundFiles = nl.oblano.io.FileUtils.listChildren(directory,
                        new PrefixFilter(requestedName + trailer + "."));
                if (foundFiles.isEmpty() && trailerFilter.accept(trailer)) {
                    return trailer;
                }
            }
        }
        // Reached when every candidate is in use or rejected by the filter.
        throw new InvalidInputException(new MessageKey("Msg|FailedToFindUnusedFileName", fileName));
    }

    /**
     * Returns a formatted trailer.
     *
     * @param type  The trailer type
     * @param i     The trailer index number; -1 for no trailer
     *
     * @return Formatted trailer
     */
    private static String formatTrailer(final TrailerType type, final int i) {
        // -1 gives no trailer. Counters are 1-based, so i = 0 gives "-1", and identifiers use the
        // map entry at i.
        if (i < 0) {
            return "";
        }
        if (type == TrailerType.IDENTIFIER) {
            return type.getSeparator() + identifiers.get(i);
        }
        return type.getSeparator() + (i + 1);
    }


    /**
     * Filters names with a prefix.
     */
    private static class PrefixFilter implements FilenameFilter {

        private final String prefix;

        PrefixFilter(final String prefix) {
            super();
            this.prefix = prefix;
        }

        @Override
        public boolean accept(final File directory, final String fileName) {
            return fileName.startsWith(prefix);
        }

    }


    /**
     * Filters names with a certain trailer.
     */
    private static class NameTrailerFilter implements FilenameFilter {

        private final String prefix;

        NameTrailerFilter(final String prefix) {
            super();
            this.prefix = prefix;
        }

        @Override
        public boolean accept(final File directory, final String fileName) {
            // Matches "prefix.ext" and "prefix-N...", so counted variants of the name count too.
            return fileName.startsWith(prefix + ".") || fileName.startsWith(prefix + "-");
        }

    }

}
