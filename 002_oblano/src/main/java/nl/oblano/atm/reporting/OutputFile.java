/*
 * Pairs each fixed report page with the template that renders it and with its path relative to the
 * report folder. getFileName returns that whole path, subfolder included, for example
 * "Index/Stories.html" for STORIES.
 */
package nl.oblano.atm.reporting;

/**
 * This enumeration contains the paths of particular report files.
 */
public enum OutputFile {

    HOME_PAGE(PageTemplate.HOME_PAGE, "index.html"),
    INDEX(PageTemplate.INDEX, "Index/index.html"),
    PORTRAITS(PageTemplate.PORTRAITS, "Index/Pictures.html"),
    SLIDESHOW(PageTemplate.SLIDESHOW, "Index/Slideshow.html"),
    STORIES(PageTemplate.STORIES, "Index/Stories.html"),
    SCAN_PAGE_INDEX(PageTemplate.SCAN_INDEX, "ScanPages/PageIndex.html");

    private final PageTemplate type;
    private final String path;


    OutputFile(final PageTemplate type, final String path) {
        this.type = type;
        this.path = path;
    }


    public PageTemplate getType() {
        return type;
    }


    public String getFileName() {
        return path;
    }

}
