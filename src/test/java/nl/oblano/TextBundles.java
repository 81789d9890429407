package nl.oblano;

import org.junit.jupiter.api.extension.BeforeAllCallback;
import org.junit.jupiter.api.extension.ExtensionContext;

import nl.oblano.atm.text.ResourceTexts;
import nl.oblano.atm.text.Texts;
import nl.oblano.messages.Messages;

/**
 * Loads the text bundles before each test class, as the three programs' main classes do at their
 * start (registered for every test through junit-platform.properties).
 */
public class TextBundles implements BeforeAllCallback {

    @Override
    public void beforeAll(final ExtensionContext context) {
        Messages.loadBundles("BaseText", "ApplicationText", "GenericText", "LogViewerText", "FthText",
                "AtmText", "AtmSharedText");
        Texts.loadBundles("AtmReportText", "AtmSharedText");
        ResourceTexts.loadBundles("AtmConventionText");
    }

}
