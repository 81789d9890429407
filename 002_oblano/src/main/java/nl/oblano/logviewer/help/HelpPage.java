/*
 * Lists the log viewer's help pages. Each pairs a page path and a message key with a ManualLocator
 * made in its constructor.
 */
package nl.oblano.logviewer.help;

import nl.oblano.application.data.ManualLocator;

/**
 * Connector to help pages.
 */
public enum HelpPage implements nl.oblano.application.data.HelpPage {

    START("LogViewer.html",
          "Action|Help|Manual");

    private final String path;
    private final String helpKey;
    private final ManualLocator helpData;

    HelpPage(final String path, final String helpKey) {
        this.path = path;
        this.helpKey = helpKey;
        // Each constant passes itself to its own locator.
        this.helpData = new ManualLocator(this);
    }


    // Implemented methods

    @Override
    public String getPageName() {
        // For example, START yields "Pages/LogViewer.html".
        return "Pages/" + path;
    }

    public ManualLocator getHelpData() {
        return helpData;
    }


}
