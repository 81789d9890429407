package nl.oblano.application.ui;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import nl.oblano.application.data.LibraryItem;
import nl.oblano.messages.Messages;
import nl.oblano.util.XmlFileIO;

/**
 * A class to load the information of the external libraries that are used by the application.
 */
public class LibraryInfoLoader extends XmlFileIO {

    /** The logger. */
    private static final Logger logger = LoggerFactory.getLogger(LibraryInfoLoader.class);

    /**
     * Constructs a new library info loader.
     */
    public LibraryInfoLoader() {
        // Maps the public DOCTYPE id to the DTD shipped with the application, so that documents
        // with this id are validated against a local file. If the URL is malformed, the loader is
        // built without this mapping.
        try {
            registerEntity("-//OblaNo//ExternalLibraryInfo//EN",
                ApplicationFiles.getExternalLibraryInfoDtd().toURI().toURL());
        } catch(MalformedURLException e) {
        }
    }

    /**
     * Loads the library information from the specified file.
     * @param file the file to load
     * @return the list of library items
     */
    public List<LibraryItem> loadLibraries(final File file) {
        // Any failure is logged and gives an empty, immutable list. Callers cannot tell a broken
        // file from a file without libraries.
        try {
            return parseLibraries(load(file));
        } catch(Exception e) {
            logger.error(Messages.getText("Msg|FailedToLoad", file), e);
            return Collections.emptyList();
        }
    }

    private static List<LibraryItem> parseLibraries(final Document document) {
        final List<LibraryItem> libraryItems = new ArrayList<>();
        final Element rootElement = document.getRootElement();
        // Only direct "library" children are read. A missing child element leaves its field null.
        for(final Element element: rootElement.getChildren("library")) {
            final String name = element.getChildTextTrim("name");
            final String version = element.getChildTextTrim("version");
            final String developer = element.getChildTextTrim("developer");
            final String url = element.getChildTextTrim("url");
            libraryItems.add(new LibraryItem(name, version, developer, url));
        }
        return libraryItems;
    }

}
