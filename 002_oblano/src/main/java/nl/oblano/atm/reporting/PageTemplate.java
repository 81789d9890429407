/*
 * Lists the page templates by file name and tells which must reference a stylesheet.
 * ReportFolders.validateTemplate requires AtmTheme.css in every template except REDIRECT and
 * SCAN_INDEX.
 */
package nl.oblano.atm.reporting;

public enum PageTemplate {

    ANCESTORS("Ancestors.html"),
    CONTENT("Content.html"),
    DESCENDANTS("Descendants.html"),
    HOME_PAGE("HomePage.html"),
    INDEX("Index.html"),
    PERSON_PAGE("PersonPage.html"),
    PORTRAITS("Portraits.html"),
    REDIRECT("Redirect.html"),
    SCAN_INDEX("ScanIndex.html"),
    SCAN_PAGE("ScanPage.html"),
    SLIDESHOW("Slideshow.html"),
    STORIES("Stories.html"),
    USER_PAGE("UserPage.html");

    private final String fileName;

    PageTemplate(final String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public boolean requiresStylesheet() {
        return switch ( this ) {
            case REDIRECT, SCAN_INDEX-> false;
            default-> true;
        };
    }

}
