package nl.oblano.atm.gedcom;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;

import nl.oblano.atm.data.general.GedcomCharacterSet;
import nl.oblano.atm.data.general.GedcomVersion;
import nl.oblano.exception.AppException;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;
import nl.oblano.zip.CharsetTool;
import nl.oblano.zip.FileNames;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class loads a GEDCOM file with the externally provided character set.
 * It can also try to determine the character set automatically.
 */
public final class GedcomLoader {

    /** The logger. */
    private static final Logger LOG = LoggerFactory.getLogger(GedcomLoader.class);

    /** The list with character sets. */
    private static final Charset[] CHARSETS = new Charset[] {
            GedcomCharacterSet.UTF_8.getCharset(),
            GedcomCharacterSet.CP_1252.getCharset(),
            GedcomCharacterSet.ANSEL.getCharset(),
            GedcomCharacterSet.ASCII.getCharset(),
            GedcomCharacterSet.UTF_16.getCharset(),
            GedcomCharacterSet.CP_437.getCharset()
    };

    /** The configurable character set. */
    private static Charset charset;

    /**
     * Private constructor to prevent instantiation.
     */
    private GedcomLoader() {
    }

    /**
     * Allows to set the character set externally.
     * @param charset The character set.
     */
    public static void setCharset(final Charset charset) {
        // The value lives in a static field that both readVersion and readLines read with, so it
        // must be set before either is called.
        GedcomLoader.charset = charset;
    }

    /**
     * Tries to detect the character set of the GEDCOM file.
     * If the character set is not found, the method returns null.
     * @param file The GEDCOM file.
     * @return The detected character set or null.
     * @throws AppException If the file cannot be read or the character set in the file is unknown.
     */
    public static Charset detectCharset(final File file) throws AppException {
        try {
            // CharsetTool is asked first, and a non-null answer wins over any CHAR value in the
            // header. The loop below runs only when it finds nothing.
            final Charset charset = CharsetTool.detect(file);
            if ( LOG.isDebugEnabled() ) {
                LOG.debug("CharsetTool returns " + charset);
            }
            if ( charset != null ) {
                return charset;
            }
        } catch ( IOException e ) {
            // An I/O failure here ends detection at once instead of falling through to the header
            // scan.
            throw new AppException(new KeyedMessage("Msg|FailedToLoad", file), e);
        }
        // Each candidate decodes the first 100 lines and looks for a CHAR line in the header. The
        // order of CHARSETS decides which decoding is tried first.
        for ( final Charset charset : CHARSETS ) {
            if ( LOG.isDebugEnabled() ) {
                LOG.debug("Trying charset " + charset);
            }
            String charsetName = null;
            try {
                charsetName = parseCharsetName(FileNames.readLines(file, 100, charset));
            } catch ( IOException e ) {
                LOG.error(Messages.translate("Msg|FailedToLoad", file), e);
                throw new AppException(new KeyedMessage("Msg|FailedToLoad", file), e);
            } catch ( Throwable t ) {
                if ( LOG.isDebugEnabled() ) {
                    LOG.debug("Failed to load GEDCOM", t);
                }
            }
            // The first decoding that yields a CHAR value ends the loop. A known name is returned;
            // an unknown name raises an error instead of trying the remaining charsets.
            if ( charsetName != null ) {
                final Charset gedcomCharset = GedcomCharacterSet.getCharset(charsetName);
                if ( gedcomCharset != null ) {
                    return gedcomCharset;
                }
                throw new AppException(new KeyedMessage("Msg|UnknownCharacterSet", charsetName));
            }
        }
        // Null means neither CharsetTool nor any header CHAR value gave an answer.
        return null;
    }

    /**
     * Returns the GEDCOM version from the file.
     * @param file The GEDCOM file.
     * @return The GEDCOM version.
     * @throws AppException If the version cannot be determined.
     */
    public static GedcomVersion readVersion(final File file) throws AppException {
        try {
            // Only the first 100 lines are read, so the GEDC/VERS block must lie within them.
            return parseVersion(FileNames.readLines(file, 100, charset));
        } catch ( IOException e ) {
            LOG.error(Messages.translate("Msg|FailedToLoad", file), e);
            throw new AppException(new KeyedMessage("Msg|FailedToLoad", file), e);
        }
    }

    /**
     * Returns all lines of the GEDCOM file.
     * @param file The GEDCOM file.
     * @return The lines of the GEDCOM file.
     * @throws AppException If the lines cannot be read.
     */
    public static List<String> readLines(final File file) throws AppException {
        LOG.info(Messages.translate("Info|Gedcom|LoadingCharacterSet", charset));
        try {
            final List<String> lines = FileNames.readAllLines(file, charset);
            if ( LOG.isDebugEnabled() ) {
                LOG.debug("Lines read: " + lines.size());
            }
            if ( !lines.isEmpty() ) {
                final String firstLine = lines.get(0);
                if ( firstLine.startsWith("\uFEFF") ) {
                    if ( LOG.isDebugEnabled() ) {
                        LOG.debug("First line starts with BOM");
                    }
                    lines.set(0, firstLine.substring(1));
                }
            }
            return lines;
        } catch ( Exception e ) {
            throw new AppException(new KeyedMessage("Msg|FailedToLoad", file), e);
        }
    }

    /**
     * Parses the character set from the initial lines of the GEDCOM file.
     * @param lines The initial lines of the GEDCOM file.
     * @return The character set or null if it cannot be determined.
     */
    private static String parseCharsetName(final List<String> lines) {
        String charsetName = null;
        for ( final String line : lines ) {
            final String trimmedLine = line.stripLeading();
            // A level-0 line other than HEAD marks the end of the header and stops the scan. The
            // "0 HEAD" line itself is passed over.
            if ( trimmedLine.startsWith("0") ) {
                if ( !trimmedLine.contains("0 HEAD") ) {
                    break;
                }
            } else if ( trimmedLine.startsWith("1 CHAR ") ) {
                // The value is the third space-separated token, e.g. "1 CHAR UTF-8" gives "UTF-8".
                // A CHAR line without a value still ends the scan and leaves null.
                final String[] tokens = trimmedLine.split(" ");
                if ( tokens.length > 2 ) {
                    charsetName = tokens[2];
                }
                break;
            }
        }
        return charsetName;
    }

    /**
     * Parses the version from the initial lines of the GEDCOM file.
     * @param lines The initial lines of the GEDCOM file.
     * @return The version or GedcomVersion.VERSION_5_5 if it cannot be determined.
     * @throws AppException If the version is not supported.
     */
    private static GedcomVersion parseVersion(final List<String> lines) throws AppException {
        String version = null;
        int lineNr = 0;
        int gedcomLineNr = 0;
        for ( final String line : lines ) {
            // Trailing whitespace is also removed here, so "1 GEDC " still equals "1 GEDC" below.
            final String trimmedLine = line.trim();
            lineNr++;
            // This is the same header boundary as in parseCharsetName: the scan stops at the first
            // level-0 line that is not HEAD.
            if ( trimmedLine.startsWith("0") && !trimmedLine.contains("0 HEAD") ) {
                break;
            }
            if ( trimmedLine.equals("1 GEDC") ) {
                gedcomLineNr = lineNr;
            } else if ( gedcomLineNr != 0 ) {
                if ( trimmedLine.startsWith("2 VERS ") ) {
                    final String[] tokens = trimmedLine.split(" ");
                    if ( tokens.length > 2 ) {
                        version = tokens[2];
                    }
                } else if ( trimmedLine.startsWith("1 VERS ") && gedcomLineNr == lineNr - 1 ) {
                    final String[] tokens = trimmedLine.split(" ");
                    if ( tokens.length > 2 ) {
                        version = tokens[2];
                    }
                }
                break;
            }
        }
        // A missing version is logged as an error but is not fatal; the file is then read as 5.5.
        if ( version == null ) {
            LOG.error(Messages.translate("Msg|UnspecifiedGedcomVersion"));
            return GedcomVersion.VERSION_5_5;
        }
        // Matching is exact string equality with getVersion(), so "5.5.1" only matches a constant
        // whose version is "5.5.1".
        for ( final GedcomVersion v : GedcomVersion.class.getEnumConstants() ) {
            if ( version.equals(v.getVersion()) ) {
                return v;
            }
        }
        LOG.error(Messages.translate("Msg|UnsupportedGedcomVersion", version));
        throw new AppException(new KeyedMessage("Msg|UnsupportedGedcomVersion", version));
    }

}
