package nl.oblano.atm.fileops;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.SourceDetails;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.general.PageType;
import nl.oblano.atm.data.general.ViewerPageData;
import nl.oblano.atm.html.PageBuilder;
import nl.oblano.atm.html.ReportHelper;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.atm.kinship.HtmlTags;
import nl.oblano.common.AppException;
import nl.oblano.common.ImageUtils;
import nl.oblano.common.ListUtils;
import nl.oblano.text.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class implements reading and writing of SimpleViewer pages.
 *
 */
public final class SimpleViewerPage {

    private static final Logger log = LoggerFactory.getLogger(SimpleViewerPage.class);
    private static final String newline = HtmlTags.NL;
    /**
     * This separator goes between consecutive image tags on a written page.
     */
    private static final String lineBreak = "<br>" + HtmlTags.BR;

    private final MainWindow app;
    private final ExportFolders paths;
    private String viewerTemplate;

    /**
     * Creates a new instance.
     *
     * @param app the main window (not null)
     */
    public SimpleViewerPage(final MainWindow app) {
        this.app = app;
        this.paths = app.getTools().getFolders();
    }

    /**
     * Creates a source based on the simple viewer page with the given data.
     *
     * @param pageFile the page file (not null), the page can be inside the root folder or outside
     * @param pageData the page data (not null)
     */
    public SourceMaterial createSource(final File pageFile, final ViewerPageData pageData) {
        final File rootFolder = paths.getRootFolder();
        // The page path is relativized against the root folder, because the page may lie outside
        // it.
        return buildSource(new Material(ExportFolders.relativize(rootFolder, pageFile)),
                pageData, rootFolder);
    }

    /**
     * Creates a source based on the simple viewer page with the given data.
     *
     * @param pageMaterial the page material (not null)
     * @param pageData     the page data (not null)
     * @param rootFolder   the root folder (not null)
     */
    public static SourceMaterial buildSource(final Material pageMaterial, final ViewerPageData pageData,
                                             final File rootFolder) {
        final List<Material> materialList = new ArrayList<>();
        for (final File f : pageData.getImages()) {
            materialList.add(new Material(ExportFolders.relativize(rootFolder, f)));
        }
        final SourceDetails built = new SourceDetails(materialList);
        built.setTitle(pageData.getTitle());
        // A note is only created when there are lines, so an empty text block produces no note.
        if (!pageData.getLines().isEmpty()) {
            built.setNote(new Note(pageData.getLines()));
        }
        return new SourceMaterial(pageMaterial, built);
    }

    /**
     * Converts the given source details into page data.
     *
     * @param details the source details (not null)
     *
     * @return page data (not null)
     */
    public ViewerPageData toPageData(final SourceDetails details) {
        final ViewerPageData data = new ViewerPageData();
        for (final Material material : details.getMaterials()) {
            final File file = paths.toFile(material);
            data.addImage(file);
        }
        data.setTitle(details.getTitle());
        if (details.getNote() != null) {
            data.setLines(details.getNote().getLines());
        }
        return data;
    }

    /**
     * Reads a SimpleViewer page.
     *
     * @param sourceFile the source file (not null)
     *
     * @return the page data or null if the file is not a scan page
     */
    public static ViewerPageData parseViewerPage(final File sourceFile) throws AppException {
        final String viewerPage = ReportHelper.readText(sourceFile);
        // Only pages that include the SimpleViewer script are accepted. For any other HTML file
        // the method returns null.
        if (!viewerPage.contains("Style/SimpleViewer.js")) {
            // only scan pages
            log.warn(Messages.translate("Msg|NoScanPage", sourceFile));
            return null;
        }
        // Image src values are resolved against the page's own folder, which matches the bare file
        // names written by imageTag.
        final File parentFolder = sourceFile.getParentFile();
        final ViewerPageData parsed = new ViewerPageData();
        final String imgStr = "<img src=\"";
        // The parser expects the layout written by writeViewerPage: each tag on its own line, with
        // text between "<tr><td>" and "</td></tr>". text is only non-null once a text section has
        // started.
        boolean textSection = false;
        String text = null;
        for (final String line : ListUtils.splitLines(viewerPage)) {
            final String trimmed = line.trim();
            if (trimmed.startsWith("<h2>")) {
                final String start = trimmed.substring("<h2>".length());
                final int end = start.indexOf("</h2>");
                if (end != -1) {
                    String title = start.substring(0, end).trim();
                    // An empty title is read back as null. The writer writes null as "", so the
                    // round trip is kept.
                    if (title.isEmpty()) {
                        title = null;
                    }
                    parsed.setTitle(title);
                }
            } else if (trimmed.startsWith(imgStr)) {
                final String start = trimmed.substring(imgStr.length());
                // The src value runs up to the first double quote.
                final int end = start.indexOf("\"");
                if (end != -1) {
                    final String result = start.substring(0, end);
                    final File imageFile = new File(parentFolder, result);
                    parsed.addImage(imageFile);
                }
            } else if (trimmed.startsWith("<tr><td>")) {
                textSection = true;
                text = "";
            } else if (trimmed.startsWith("</td></tr>") && textSection) {
                // An empty text section leaves the page lines unset.
                if (!text.isEmpty()) {
                    parsed.setLines(ListUtils.splitLines(text));
                    text = "";
                }
                textSection = false;
            } else if (textSection) {
                String textLine = trimmed;
                // A trailing "<br>" becomes a newline. Lines without it are joined with a space,
                // so "a<br>", "b", "c<br>" give "a" newline "b c" newline.
                if (trimmed.endsWith("<br>")) {
                    textLine = trimmed.substring(0, trimmed.length() - "<br>".length()) + newline;
                }
                if (text.endsWith(newline)) {
                    text = text + textLine;
                } else {
                    if (!text.isEmpty()) {
                        text = text + " ";
                    }
                    text = text + textLine;
                }
            }
        }
        return parsed;
    }

    /**
     * Writes the data to a SimpleViewer page.
     *
     * @param targetFile the target file (not null)
     * @param data       the page data (not null)
     */
    public void writeViewerPage(final File targetFile, final ViewerPageData data) throws AppException, IOException {
        final StringBuilder html = new StringBuilder();
        // Images that do not exist are left out without any warning.
        for (final File imageFile : data.getImages()) {
            if (!imageFile.exists()) {
                // Skip non-existing image
                continue;
            }
            // The line break goes before every image except the first, so there is none after the
            // last image.
            if (html.length() != 0) {
                // Add line break for all except the first
                html.append("   ").append(lineBreak);
            }
            html.append("   ").append(imageTag(imageFile)).append(newline);
        }
        if (data.hasLines()) {
            html.append(newline);
            html.append("   ").append("<!-- Text -->").append(newline);
            html.append("   ").append("<table>").append(newline);
            html.append("   ").append("<tr><td>").append(newline);
            for (final String line : data.getLines()) {
                // Each text line ends in "<br>", which parseViewerPage turns back into a line
                // break.
                html.append("   ").append(line).append("<br>").append(newline);
            }
            html.append("   ").append("</td></tr>").append(newline);
            html.append("   ").append("</table>").append(newline);
        }
        String title = data.getTitle();
        if (title == null) {
            title = "";
        }
        writeTemplate(targetFile, title, html.toString());
    }

    /**
     * Writes a SimpleViewer page to file using the given image and description.
     *
     * @param target            the file to write (not null)
     * @param title             the title
     * @param descriptionInHtml the description in HTML format
     */
    private void writeTemplate(final File target, final String title, final String descriptionInHtml)
            throws AppException {
        // The template is loaded once per instance and then cached.
        if (viewerTemplate == null) {
            viewerTemplate = app.getTools().getTemplates()
                    .getTemplate(PageType.VIEWER);
        }
        final String html = viewerTemplate
                .replace("{TITLE}", title)
                .replace(PageBuilder.contentPlaceholder, descriptionInHtml);
        ReportHelper.writeText(target, html);
    }

    /**
     * Returns a simple viewer image tag for the page.
     *
     * @param file the image file (not null)
     *
     * @throws AppException if an error occurs
     * @throws IOException  if an error occurs
     */
    private static String imageTag(final File file) throws AppException, IOException {
        int height = ImageUtils.readImage(file).getHeight();
        // The frame width is always 1600 and the height is capped at 1000. An image 2400 pixels
        // high gets a 1600x1000 frame, and one 600 pixels high gets 1600x600.
        if (height > 1000) {
            height = 1000;
        }
        // Only the file name goes into the tag, so the image is expected in the same folder as the
        // page.
        return buildImageTag(file.getName(), 1600, height);
    }

    /**
     * Returns a simple viewer image tag with the given name and size.
     * <samp>
     * &lt;img src="{FILE}" onLoad="new viewer({ image: this, frame: ['{WIDTH}px','{HEIGHT}px'] });"/&gt;
     * </samp>
     *
     * @param fileName the name of the image file (relative to the script page)
     * @param width    the width of the frame
     * @param height   the height of the frame
     *
     * @return an image tag
     */
    private static String buildImageTag(
            final String fileName, final int width, final int height) {
        return ("<img src=\"{FILE}\"" + " onLoad=\"new viewer({ image: this"
                + ", frame: ['{WIDTH}px','{HEIGHT}px'] });\"/>")
                .replace("{FILE}", fileName)
                .replace("{WIDTH}", String.valueOf(width))
                .replace("{HEIGHT}", String.valueOf(height));
    }

}
