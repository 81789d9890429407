/*
 * Reads library entries from an XML file into LibraryInfo objects, one per "library" element under
 * the root, taking name, version, developer and url as trimmed child text. Any failure while
 * loading or parsing is logged and yields an empty list.
 */
package nl.oblano.application.gui;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.application.AppLocation;
import nl.oblano.application.data.LibraryInfo;
import nl.oblano.util.XmlLoader;
import nl.oblano.text.Messages;

import org.jdom2.Document;
import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class loads library information from a xml-file.
 */

public class LibraryInfoLoader extends XmlLoader {

    private static final Logger logger = LoggerFactory.getLogger(LibraryInfoLoader.class);

    /**
     * Registers the public identifier with the application location as a URL; if that location
     * cannot be turned into a URL, no registration is made.
     */
    public LibraryInfoLoader() {
        try {
            registerDtd(
                    "-//OblaNo//ExternalLibraryInfo//EN",
                    AppLocation.getLocation().toURI().toURL());
        } catch(final MalformedURLException e) {
        }
    }

    /**
     * Never throws: any exception from loading or parsing is logged with the file and an empty,
     * unmodifiable list is returned.
     */
    public List<LibraryInfo> loadLibraries(final File file) {
        try {
            return parseLibraries(loadDocument(file));
        } catch(final Exception e) {
            logger.error(Messages.translate("Msg|FailedToLoad", file), e);
        }
        return Collections.emptyList();
    }

    private static List<LibraryInfo> parseLibraries(final Document document) {

        final List<LibraryInfo> libraries = new ArrayList<>();
        for(final Element element: document.getRootElement().getChildren("library")) {
            // getChildTextTrim gives null for a missing child element, so a library entry can
            // carry null fields.
            final String name = element.getChildTextTrim("name");
            final String version = element.getChildTextTrim("version");
            final String developer = element.getChildTextTrim("developer");
            final String url = element.getChildTextTrim("url");
            libraries.add(new LibraryInfo(name, version, developer, url));
        }
        return libraries;
    }

}
