package nl.oblano.atm.material;

import java.io.File;

import nl.oblano.atm.reporting.PageWriter;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.io.UrlUtils;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppException;
import nl.oblano.util.TextUtils;

/**
 * Reads the title, images and text of a legacy HTML scan page, line by line.
 */
public final class ScanPageParser extends BaseTool {


    /**
     * Parses the scan page and retrieves the material.
     *
     * @param scanPage  The scan page
     *
     * @return The material
     *
     * @throws AppException if an error occurred during the reading of the scan page
     */
    public static Material parse(final File scanPage) throws AppException {
        // Read the scan page
        final String text = PageWriter.readFile(scanPage);

        // Check legacy page
        if (!(text.contains("Style/Tools/SimpleViewer.js") || text.contains("Style/SimpleViewer.js"))) {
            // Pages without a reference to the viewer script are not scan pages. The null result
            // makes compareMaterial report checkError instead of comparing.
            logger.warn(Messages.getText("Msg|NoScanPage", scanPage));
            return null;
        }

        final File root = scanPage.getParentFile();
        final Material material = new Material();
        boolean inTextBlock = false;
        String textBlock = null;
        for (final String line: TextUtils.splitLines(text)) {
            final String trimmedLine = line.trim();
            // The title is taken only when "</h2>" is on the same line. An empty title becomes
            // null, and a later heading replaces an earlier one.
            if (trimmedLine.startsWith("<h2>")) {
                String result = trimmedLine.substring("<h2>".length());
                final int index = result.indexOf("</h2>");
                if (index != -1) {
                    result = result.substring(0, index).trim();
                    if (result.isEmpty()) {
                        result = null;
                    }
                    material.setTitle(result);
                }
            } else if (trimmedLine.startsWith("<img src=\"")) {
                String result = trimmedLine.substring("<img src=\"".length());
                final int index = result.indexOf("\"");
                if (index != -1) {
                    result = result.substring(0, index);
                    result = UrlUtils.decodeSpaces(result);
                    // Image paths are resolved against the page's own folder after spaces are
                    // decoded.
                    material.addFile(new File(root, result));
                }
            } else if (trimmedLine.startsWith("<tr><td>")) {
                // Text sits between a line starting with "<tr><td>" and one starting with
                // "</td></tr>". Anything after "<tr><td>" on the opening line is ignored.
                inTextBlock = true;
                textBlock = "";
            } else if (trimmedLine.startsWith("</td></tr>") && inTextBlock) {
                if (!textBlock.isEmpty()) {
                    // Each non-empty block replaces the texts set before it, so the last non-empty
                    // block wins.
                    material.setTexts(TextUtils.splitLines(textBlock));
                    textBlock = "";
                }
                inTextBlock = false;
            } else if (inTextBlock) {
                String r = trimmedLine;
                // A trailing "<br>" becomes Formatter.BR, and other lines are joined with
                // a space. "a<br>", "b" gives "a" + LINE_BREAK + "b", while "a", "b" gives "a b".
                if (trimmedLine.endsWith("<br>")) {
                    r = trimmedLine.substring(0, trimmedLine.length() - "<br>".length()) +
                            Formatter.BR;
                }
                if (textBlock.endsWith(Formatter.BR)) {
                    textBlock += r;
                } else {
                    if (!textBlock.isEmpty()) {
                        textBlock += " ";
                    }
                    textBlock += r;
                }
            }
        }
        return material;
    }

}
