package nl.oblano.application.ui;

import java.io.File;
import java.net.MalformedURLException;
import java.util.List;

import nl.oblano.application.data.Library;
import nl.oblano.util.AppException;
import nl.oblano.util.XmlFileIO;

import org.jdom2.Document;
import org.jdom2.Element;

/**
 * This class provide a method to load a program data file. It is used to load a library of program data information
 * from a file.
 */
public class ProgramDataLoader extends XmlFileIO {

    /**
     * Constructor.
     */
    public ProgramDataLoader() {
        super();
        try {
            // Maps the public identifier used in DOCTYPE declarations to the bundled DTD file. If
            // the URL cannot be built, no mapping is registered.
            registerEntity("-//OblaNo//ProgramData//EN",
                           ApplicationFiles.getProgramDataDtd().toURI().toURL());
        } catch (final MalformedURLException e) {
            // do nothing
        }
    }


    /**
     * Loads a library of program data information from a file.
     * @param name the name of the program data
     * @param file the file to load
     * @return the library
     */
    public Library loadFromFile(final String name, final File file) throws AppException {
        return parse(name, load(file));
    }


    private static Library parse(final String name, final Document doc) {

        final Library library = new Library(name);

        final Element rootElement = doc.getRootElement();

        // The info and library elements are required. A missing one makes getChild return null and
        // the following call throws NullPointerException.
        final Element infoElement = rootElement.getChild("info");
        library.setVersion(infoElement.getChildTextTrim("version"));
        library.setAuthor(infoElement.getChildTextTrim("date"));
        library.setDescription(infoElement.getChildTextTrim("copyrightPeriod"));
        library.setDate(infoElement.getChildTextTrim("developer"));

        final Element urlElement = infoElement.getChild("url");
        // The url element is optional. When it is present, both its name and value attributes must
        // exist, or trim() throws.
        if (urlElement != null) {
            library.setUrl(urlElement.getAttributeValue("name").trim());
            library.setLicense(urlElement.getAttributeValue("value").trim());
        }

        final Element itemsElement = rootElement.getChild("library");
        final List itemsChildren = itemsElement.getChildren("item");
        // Items keep document order. Every item needs a name attribute.
        for (final Object o : itemsChildren) {
            Element element = (Element)o;
            final String item = element.getAttributeValue("name").trim();
            library.addItemName(item);
        }
        return library;
    }

}
