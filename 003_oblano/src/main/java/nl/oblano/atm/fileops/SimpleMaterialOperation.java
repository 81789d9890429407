/*
 * Turns a file into a Source, built once in the constructor and returned by getSource. An .html
 * file that parses as a SimpleViewer scan page gives a source holding the page's images, title and
 * text. Any other file gives a source whose only material is the file itself.
 */
package nl.oblano.atm.fileops;

import java.io.File;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.general.ViewerPageData;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.common.AppException;
import nl.oblano.text.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents a simple material operation.
 */
public final class SimpleMaterialOperation {

    private static final Logger log = LoggerFactory.getLogger(SimpleMaterialOperation.class);

    private final File file;
    private final Source source;

    /**
     * Creates a new instance.
     *
     * @param app  the main window (not null)
     * @param file a file (not null)
     */
    public SimpleMaterialOperation(final MainWindow app, final File file) {
        if (log.isDebugEnabled()) {
            log.debug("SimpleMaterialOperation " + file);
        }
        final ExportFolders paths = app.getTools().getFolders();
        final SimpleViewerPage viewerPage = app.getTools().getViewerPage();
        this.file = file;
        // Get source from HTML file
        SourceMaterial validSource = null;
        // An AppException from reading or parsing the page is logged and not rethrown, so
        // construction still succeeds with the default source.
        try {
            if (file.getName().endsWith(".html")) {
                final ViewerPageData pageData = SimpleViewerPage.parseViewerPage(file);
                if (pageData != null) {
                    validSource = viewerPage.createSource(file, pageData);
                }
            }
        } catch (final AppException e) {
            log.error(Messages.translate("Msg|UnexpectedError"), e);
        }
        // Default source
        if (validSource == null) {
            final Material material = paths.toMaterial(file);
            validSource = new SourceMaterial(material);
        }
        source = new Source(validSource);
    }

    /**
     * Returns the source of this operation.
     */
    public Source getSource() {
        return source;
    }

    @Override
    public String toString() {
        return "File " + file;
    }

}
