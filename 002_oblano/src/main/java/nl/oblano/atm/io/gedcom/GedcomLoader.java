/*
 * Works out which character set a GEDCOM file is written in, then reads the file with it.
 * detectCharset asks CharsetDetector first. When that finds nothing, it reads the first 100 lines
 * with each fallback charset in turn and looks in the header for a CHAR declaration, or for a
 * GEDCOM version that fixes the charset. loadFileInfo and readLines decode with the static default
 * charset, so setDefaultCharset has to be called before them. Every header scan stops at the first
 * level-0 line that is not the HEAD record.
 */
package nl.oblano.atm.io.gedcom;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.MalformedInputException;
import java.nio.file.Files;
import java.util.List;

import nl.oblano.io.CharsetDetector;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.util.InvalidInputException;

/**
 * Detects the character set of a GEDCOM file and reads its header information and lines.
 */
@SuppressWarnings({"squid:S3012", "squid:S1192"})
public final class GedcomLoader extends GedcomBase {

    // detectCharset tries these in this order. A charset that cannot decode the first lines
    // (MalformedInputException) is skipped and the next one is tried.
    private static final Charset[] fallbackCharsets = {
            GedcomCharacterSet.UTF_8.getCharset(),
            GedcomCharacterSet.CP_1252.getCharset(),
            GedcomCharacterSet.ANSEL.getCharset(),
            GedcomCharacterSet.ASCII.getCharset(),
            GedcomCharacterSet.UTF_16.getCharset(),
            GedcomCharacterSet.CP_437.getCharset()
    };
    // loadFileInfo and readLines both decode with this charset. It stays null until
    // setDefaultCharset is called.
    private static Charset defaultCharset;

    public static void setDefaultCharset(final Charset charset) {
        GedcomLoader.defaultCharset = charset;
    }

    // Returns null when, for every fallback charset, neither the detector, a declared CHAR value
    // nor a version-bound charset gives an answer. If GedcomCharacterSet does not know a declared
    // name, InvalidInputException is raised and no further charsets are tried.
    public static Charset detectCharset(final File file) throws InvalidInputException {
        try {
            final Charset detectedCharset = CharsetDetector.detect(file);
            if (logger.isDebugEnabled()) {
                logger.debug("CharsetTool returns " + detectedCharset);
            }
            if (detectedCharset != null) {
                return detectedCharset;
            }
        } catch (IOException e) {
            throw new InvalidInputException(new MessageKey("Msg|FailedToLoad", file), e);
        }
        // Each pass re-reads the first 100 lines with the next charset. declaredCharset is reset,
        // so a value found in an earlier pass never carries over.
        for (final Charset charset : fallbackCharsets) {
            if (logger.isDebugEnabled()) {
                logger.debug("Trying charset " + charset);
            }
            String declaredCharset = null;
            try {
                final List<String> lines = FileUtils.readFirstLines(file, 100, charset);
                declaredCharset = findCharsetName(lines);
                // Without a CHAR line, a version that carries its own charset decides. A header
                // with no version yields VERSION_5_5, whose charset is null, so the loop moves on.
                if (declaredCharset == null) {
                    try {
                        // An unsupported version makes findGedcomVersion throw. That exception is
                        // swallowed here so detection goes on with the next charset.
                        final GedcomVersion version = findGedcomVersion(lines);
                        if (version != null && version.getCharset() != null) {
                            if (logger.isDebugEnabled()) {
                                logger.debug(
                                        "Using fixed character set " + version.getCharset() +
                                                " based on GEDCOM version " + version);
                            }
                            return version.getCharset();
                        }
                    } catch (Exception e) {
                        // Ignore
                    }
                }
            } catch (MalformedInputException e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("MalformedInputException");
                }
            } catch (IOException e) {
                // Read errors other than decoding failures stop detection entirely instead of
                // trying another charset.
                logger.error(Messages.getText("Msg|FailedToLoad", file), e);
                throw new InvalidInputException(new MessageKey("Msg|FailedToLoad", file), e);
            } catch (Throwable e) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Failed to load GEDCOM", e);
                }
            }
            // Example: the header line '1 CHAR ANSEL' gives 'ANSEL', which is looked up in
            // GedcomCharacterSet and ends the search whether or not it is found.
            if (declaredCharset != null) {
                final Charset cs = GedcomCharacterSet.getCharset(declaredCharset);
                if (cs != null) {
                    return cs;
                } else {
                    throw new InvalidInputException(new MessageKey("Msg|UnknownCharacterSet", declaredCharset));
                }
            }
        }
        return null;
    }

    // Reads up to 100 lines with the default charset and takes the SOUR product name and GEDC
    // version from the header. An unsupported version propagates from findGedcomVersion as
    // InvalidInputException.
    public static GedcomFileInfo loadFileInfo(final File file) throws InvalidInputException {
        try {
            final List<String> lines = FileUtils.readFirstLines(file, 100, defaultCharset);
            final GedcomSoftware software = findSoftware(lines);
            final GedcomVersion version = findGedcomVersion(lines);
            return new GedcomFileInfo(software, version);
        } catch (IOException e) {
            logger.error(Messages.getText("Msg|FailedToLoad", file), e);
            throw new InvalidInputException(new MessageKey("Msg|FailedToLoad", file), e);
        }
    }

    public static List<String> readLines(final File file) throws InvalidInputException {
        logger.info(Messages.getText("Info|Gedcom|LoadingCharacterSet", defaultCharset));
        try {
            // Reads the whole file into memory at once. Any failure, including a decoding error,
            // becomes InvalidInputException.
            final List<String> lines = Files.readAllLines(file.toPath(), defaultCharset);
            if (logger.isDebugEnabled()) {
                logger.debug("Lines read: " + lines.size());
            }
            if (!lines.isEmpty()) {
                final String firstLine = lines.get(0);
                // A byte order mark decoded as U+FEFF would sit in front of '0 HEAD', so it is cut
                // off the first line.
                if (firstLine.startsWith("\uFEFF")) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("First line starts with BOM");
                    }
                    lines.set(0, firstLine.substring(1));
                }
            }
            return lines;
        } catch (Exception e) {
            throw new InvalidInputException(new MessageKey("Msg|FailedToLoad", file), e);
        }
    }

    // Scans the header lines for '1 CHAR <name>' and returns the third space-separated token.
    // Example: '1 CHAR UTF-8' splits into [1, CHAR, UTF-8] and gives 'UTF-8'. '1 CHAR ' splits
    // into only two parts, so the scan ends with null.
    private static String findCharsetName(final List<String> lines) {
        for (final String line : lines) {
            final String l = line.stripLeading();
            // '0 HEAD' passes this test and any other level-0 line ends the header, so CHAR lines
            // in later records are never seen.
            if (l.startsWith("0") && !l.contains("0 HEAD")) {
                break;
            }
            if (l.startsWith("1 CHAR ")) {
                final String[] parts = l.split(" ");
                if (parts.length > 2) {
                    return parts[2];
                } else {
                    break;
                }
            }
        }
        return null;
    }

    // Runs the same header scan as findCharsetName, but for '1 SOUR'. Only the third token is
    // used, so '1 SOUR My Family Tree' passes 'My'. A missing SOUR line, or one without a value,
    // gives UNKNOWN.
    public static GedcomSoftware findSoftware(final List<String> lines) {
        for (final String line : lines) {
            final String l = line.stripLeading();
            if (l.startsWith("0") && !l.contains("0 HEAD")) {
                break;
            }
            if (l.startsWith("1 SOUR ")) {
                final String[] parts = l.split(" ");
                if (parts.length > 2) {
                    return GedcomSoftware.fromSoftwareName(parts[2]);
                } else {
                    break;
                }
            }
        }
        return GedcomSoftware.UNKNOWN;
    }

    // Looks only at the line right after '1 GEDC'. If that line is '2 VERS 5.5.1' or '1 VERS
    // 5.5.1' it gives the version, and anything else ends the search. Lines are fully trimmed
    // here, while the other scans strip only leading space.
    private static GedcomVersion findGedcomVersion(final List<String> lines) throws InvalidInputException {
        String versionValue = null;
        int lineNumber = 0;
        int gedcLineNumber = 0;

        for (final String line : lines) {
            final String l = line.trim();
            lineNumber++;
            if (l.startsWith("0") && !l.contains("0 HEAD")) {
                break;
            }
            if (l.equals("1 GEDC")) {
                gedcLineNumber = lineNumber;
                continue;
            }
            if (gedcLineNumber == 0) {
                continue;
            }
            if (l.startsWith("2 VERS ")) {
                final String[] parts = l.split(" ");
                if (parts.length > 2) {
                    versionValue = parts[2];
                }
            } else if (l.startsWith("1 VERS ") && gedcLineNumber == lineNumber - 1) {
                final String[] parts = l.split(" ");
                if (parts.length > 2) {
                    versionValue = parts[2];
                }
            }
            break;
        }

        // If no version is found, an error is logged and 5.5 is assumed. A version string that
        // GedcomVersion does not recognise, such as '5.6', is rejected with InvalidInputException.
        if (versionValue == null) {
            logger.error(Messages.getText("Msg|UnspecifiedGedcomVersion"));
            return GedcomVersion.VERSION_5_5;
        } else {
            final GedcomVersion version = GedcomVersion.fromVersionNumber(versionValue);
            if (version != null) {
                return version;
            } else {
                logger.error(Messages.getText("Msg|UnsupportedGedcomVersion", versionValue));
                throw new InvalidInputException(new MessageKey("Msg|UnsupportedGedcomVersion", versionValue));
            }
        }
    }

}
