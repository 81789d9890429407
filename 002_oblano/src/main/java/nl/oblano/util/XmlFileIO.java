package nl.oblano.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import nl.oblano.io.FileUtils;
import nl.oblano.messages.MessageKey;
import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaders;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * This class contains the file IO methods for XML files.
 */

public abstract class XmlFileIO {

    /**
     * The default character set.
     */
    private final static Charset charset = StandardCharsets.UTF_8;

    /**
     * Strings with boolean values.
     */
    protected static final String[] TRUE_STRINGS = {"true", "yes", "on", "1"};
    protected static final String[] FALSE_STRINGS = {"false", "no", "off", "0"};

    /**
     * The DTD validating SAX-builder.
     */
    private static final SAXBuilder builder;

    /**
     * The entity resolver used by the SAX-builder.
     */
    private static final CachingEntityResolver entityResolver;

    /**
     * The format object used by the outputter.
     */
    private static final Format prettyFormat;

    static {
        // Documents are validated against their DTD. Validation errors make build throw, which
        // load reports as AppException.
        builder = new SAXBuilder(XMLReaders.DTDVALIDATING);
        // Reusing the parser keeps state in the shared builder, which is why load is synchronized.
        builder.setReuseParser(true);
        entityResolver = new CachingEntityResolver();
        // DTDs whose public id is registered are served from the stream cache instead of being
        // fetched by system id.
        builder.setEntityResolver(entityResolver);
        prettyFormat = Format.getPrettyFormat();
        prettyFormat.setIndent("   ");
    }


    /**
     * Enables the specified entity to be resolved by
     * the entity resolver of the SAX-builder.
     *
     * @param publicId  The public ID of the entity.
     * @param location  The location (URL) of the entity.
     */

    public static void registerEntity(final String publicId, final URL location) {
        // A later registration of the same public id replaces the earlier one and applies to
        // subsequent loads.
        entityResolver.register(publicId, location);
    }


    /**
     * Loads the specified file into a document.
     *
     * @param file  The source file.
     * @return  The document.
     *
     * @throws AppException Thrown if the file cannot be loaded.
     */

    public static synchronized Document load(@SuppressWarnings("SameParameterValue"
    ) final File file)
            throws AppException {

        try {
            return builder.build(file);
        } catch (final Exception e) {
            throw new AppException(new MessageKey("Msg|FailedToLoadXMLFromSource", file), e);
        }

    }


    /**
     * Stores the document in the specified file.
     *
     * @param file      The destination file.
     * @param document  The document to store.
     *
     * @throws AppException Thrown if the document cannot be stored.
     */

    public static void save(final File file, final Document document) throws AppException {

        if (!file.exists()) {
            // Create parent directory
            FileUtils.createDirectory(file.getParentFile());
        }

        // The document goes to a temp file in the same directory first, so a failed write leaves
        // an existing file as it was.
        final File tempFile = new File(file.getPath() + ".#save#");

        try {

            // Write to temp file
            write(tempFile, document);
            // Rename to specified file
            if (file.exists()) {
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
            //noinspection ResultOfMethodCallIgnored
            tempFile.renameTo(file);

        } catch (final Exception e) {
            throw new AppException(new MessageKey("Msg|FailedToSave", file), e);
        }

    }


    /**
     * Writes a document to an XML-file.
     *
     * @param file The output file.
     * @param document The document to be written.
     *
     * @throws IOException If an IO error occurs.
     */

    protected static void write(final File file, final Document document) throws IOException {

        // prettyFormat keeps its default UTF-8 encoding, which matches the writer charset, so the
        // XML declaration agrees with the bytes written.
        try (FileOutputStream out = new FileOutputStream(file);
             BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, charset))) {
            final XMLOutputter outputter = new XMLOutputter(prettyFormat);
            outputter.output(document, bw);
        }

    }

}
