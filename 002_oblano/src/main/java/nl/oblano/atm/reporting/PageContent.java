/*
 * Holds one page's title, head lines and body lines. The setters copy a given list into lists this
 * object owns, and a null list just clears them. getBodyText joins the body lines and keeps the
 * result until setBodyLines replaces the lines.
 */
package nl.oblano.atm.reporting;

import java.util.ArrayList;
import java.util.List;

/**
 * Parsed page content.
 */

public final class PageContent {

    private String title;
    private final List<String> headLines = new ArrayList<>();
    private final List<String> bodyLines = new ArrayList<>();
    /** Lazily computed join of the body lines. */
    private transient String cachedBodyText;

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public List<String> getHeadLines() {
        return headLines;
    }

    public void setHeadLines(final List<String> headLines) {
        this.headLines.clear();
        if(headLines != null) {
            this.headLines.addAll(headLines);
        }
    }

    public boolean hasHeadLines() {
        return !headLines.isEmpty();
    }

    public List<String> getBodyLines() {
        return bodyLines;
    }

    public void setBodyLines(final List<String> bodyLines) {
        this.bodyLines.clear();
        if(bodyLines != null) {
            this.bodyLines.addAll(bodyLines);
        }
        // Drops the cached join so the next getBodyText call rebuilds it from the new lines.
        this.cachedBodyText = null;
    }

    public String getBodyText() {
        if(cachedBodyText == null) {
            // For the lines "a" and "b" this gives "a\nb". An empty list gives "", which is cached
            // like any other result.
            cachedBodyText = String.join("\n", bodyLines);
        }
        return cachedBodyText;
    }

}
