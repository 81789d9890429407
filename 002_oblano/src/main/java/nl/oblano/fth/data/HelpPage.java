/*
 * Names the manual pages the program can open. Each constant keeps its page file plus optional
 * anchor and a ManualLocator built for it.
 */
package nl.oblano.fth.data;

import nl.oblano.application.data.ManualLocator;

/**
 * Help page.
 */
public enum HelpPage implements nl.oblano.application.data.HelpPage {

    START("Website.html"),
    SYNCHRONIZE("Website.html#SYNCHRONIZE"),
    LOG_VIEWER_SEND_FILE("LogViewer.html#SEND_FILE");

    private final String page;
    private final ManualLocator helpLink;

    HelpPage(final String page) {
        this.page = page;
        // page is assigned before the locator is created, so getPageName already returns a full
        // name if the locator reads it from this.
        this.helpLink = new ManualLocator(this);
    }

    @Override
    public String getPageName() {
        // Example: SYNCHRONIZE yields "Pages/Website.html#SYNCHRONIZE".
        return "Pages/" + this.page;
    }

    public ManualLocator getHelpLink() {
        return this.helpLink;
    }

}
