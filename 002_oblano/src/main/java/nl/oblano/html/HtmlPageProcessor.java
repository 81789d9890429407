/*
 * Rewrites the lines of an HTML page below a base directory so its links work from the page's own
 * location. Each "{BASE}" placeholder becomes a "../" chain matching the page's depth. The
 * navigation entry that links to the page itself becomes a plain active list item. With open set,
 * the lists enclosing that entry get "collapse show", which expands the branch holding the current
 * page.
 */
package nl.oblano.html;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.io.UrlUtils;
import nl.oblano.util.TextUtils;

/**
 * Processes an HTML page so that it is ready to be added to a website.
 *
 */
public final class HtmlPageProcessor {

    public static List<String> processPage(final File baseDir, final File file, final List<String> lines) {
        return processPage(baseDir, file, lines, false);
    }

    public static List<String> processPage(final File baseDir, final File file, final List<String> lines, final boolean open) {
        // The path relative to baseDir, with forward slashes, so file must lie below baseDir.
        // Example: base "site" and file "site/docs/a/page.html" give "docs/a/page.html"; it has
        // two slashes, so startPath is "../../".
        final String path = file.getPath().substring(baseDir.getPath().length() + 1).replace("\\", "/");
        final int count = TextUtils.countOccurrences(path, "/", false);
        String startPath = "";
        for (int i = 0; i < count; i++) {
            startPath += "../";
        }
        boolean isFound = false;
        final List<String> newLines = new ArrayList<>();
        // A stack of <ul> lines still open, where an unmatched </ul> on an empty stack throws.
        // Tracking stops once the page's entry is found, so the lists left are those opened and
        // not yet closed before it.
        final List<OpenTag> openTags = new ArrayList<>();
        int line = 0;
        for (final String ln : lines) {
            if (open && !isFound) {
                if (ln.contains("<ul>") || ln.contains("<ul ")) {
                    openTags.add(new OpenTag(ln, line));
                }
                if (ln.contains("</ul>")) {
                    openTags.remove(openTags.size() - 1);
                }
            }
            // search for the current page line
            if (ln.contains("\"{BASE}" + path + "\"")) {
                isFound = true;
                newLines.add(markActiveEntry(ln));
            } else {
                // Only the text from the first {BASE} up to the next quote gets its spaces
                // encoded. With no closing quote, every {BASE} is replaced plainly.
                final int i = ln.indexOf("{BASE}");
                final int j = ln.indexOf("\"", i);
                String newLn = ln;
                if (i != -1 && j > i) {
                    final String token = ln.substring(i, j);
                    newLn = newLn.replace(token, UrlUtils.encodeSpaces(token.replace("{BASE}", startPath)));
                } else {
                    newLn = newLn.replace("{BASE}", startPath);
                }
                newLines.add(newLn);
            }
            line++;
        }
        if (open && isFound) {
            for (final OpenTag t : openTags) {
                if (t.line.contains("class=\"collapse")) {
                    // The indices stay valid because each input line adds exactly one output line.
                    newLines.set(t.index, t.line.replace("class=\"collapse", "class=\"collapse show"));
                }
            }
        }
        return newLines;
    }

    /**
     * Keeps the indentation before the first "<" and the link text between the last ">" and
     * "</a>". For example, "  <li><a href="x">Home</a></li>" becomes "  <li
     * class="active">Home</li>". A line without "<" or "</a>" is printed and then throws.
     */
    private static String markActiveEntry(final String line) {
        try {
            final String l = line.substring(0, line.indexOf("<"));
            final String text = line.substring(0, line.indexOf("</a>"));
            return l + "<li class=\"active\">{NAME}</li>".replace("{NAME}", text.substring(text.lastIndexOf(">") + 1));
        } catch (Exception ex) {
            System.out.println("Failed to retrieve active entry from line " + line);
            throw ex;
        }
    }


    private static class OpenTag {

        String line;
        int index;

        OpenTag(final String line, final int index) {
            this.line = line;
            this.index = index;
        }
    }

}
