package nl.oblano.application.data;

import nl.oblano.application.ui.ApplicationFiles;
import nl.oblano.messages.FormattedMessage;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Translatable;
import nl.oblano.util.AppRegistry;
import nl.oblano.util.Locales;

/**
 * This class provides a mechanism for locating the corresponding web page in the manual.
 */
public class ManualLocator {

    /**
     * Help label text.
     */
    private static final Translatable helpLabel = new FormattedMessage("{0} (F1)", Literals.literal("Action|Help"));

    /**
     * The HelpPage callback.
     */
    private final HelpPage page;


    /**
     * Constructs a ManualLocator instance.
     * @param page the HelpPage callback
     */
    public ManualLocator(final HelpPage page) {
        this.page = page;
    }


    /**
     * Returns the full path to the web page describing the subject.
     * @return the full path to the web page describing the subject
     */
    public String getManualPath() {
        // The HelpPage supplies only the file name; the folder depends on the installation type
        // and the locale.
        String html = page.getPageName();
        // In a suite installation the manual lies two levels above the data directory. Backslashes
        // are turned into forward slashes in both branches.
        if (AppRegistry.isOblaNo()) {
            // install_root/Acme-Suite/Manual/nl/xxx.html
            String installRoot = ApplicationFiles.getDataDirectory().getParentFile().getParentFile().getPath()
                .replace("\\", "/");
            // Only Dutch selects "nl"; every other locale gets "en".
            if (AppSettings.getInstance().getLocale().equals(Locales.DUTCH)) {
                return installRoot + "/Acme-Suite/Manual/nl/" + html;
            } else {
                return installRoot + "/Acme-Suite/Manual/en/" + html;
            }
        } else {
            // <data_directory>/manual/<language>/xxx.html
            String dataDirectory = ApplicationFiles.getDataDirectory().getPath().replace("\\", "/");
            if (AppSettings.getInstance().getLocale().equals(Locales.DUTCH)) {
                return dataDirectory + "/manual/nl/" + html;
            } else {
                return dataDirectory + "/manual/en/" + html;
            }
        }
    }

    /**
     * Returns the preferred help label.
     * @return the preferred help label
     */
    public Translatable getHelpLabel() {
        // One shared label, "{0} (F1)" filled with the help action text, serves every instance.
        return helpLabel;
    }

}
