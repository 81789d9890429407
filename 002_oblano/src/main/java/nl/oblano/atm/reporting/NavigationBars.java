package nl.oblano.atm.reporting;

/**
 * This class holds the HTML code of the navigation bars of a page: one for large screens and one
 * for small screens.
 */
public final class NavigationBars {

    private final String largeScreenHtml;
    private final String smallScreenHtml;

    public NavigationBars(final String largeScreenHtml, final String smallScreenHtml) {
        this.largeScreenHtml = largeScreenHtml;
        this.smallScreenHtml = smallScreenHtml;
    }

    public String largeScreenHtml() {
        return largeScreenHtml;
    }

    public String smallScreenHtml() {
        return smallScreenHtml;
    }

}
