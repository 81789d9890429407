package nl.oblano.application.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.MainWindow;
import nl.oblano.application.data.Record;
import nl.oblano.application.ui.ErrorHandler;
import nl.oblano.application.ui.IconFactory;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Translator;

/**
 * Action for opening the manual.
 */
public class HelpManualAction extends AppAction {

    private final MainWindow application;
    private final Record document;

    /**
     * Creates a new instance.
     *
     * @param application the application
     * @param document    the document
     */
    public HelpManualAction(final MainWindow application, final Record document) {
        this.application = application;
        this.document = document;
        setName(Translator.literal("Action|Help|Manual"));
        setTooltip(Translator.literal("Action|Help|Manual"));
        setIcons(IconFactory.IconType.BOOK);
        setActionCommand("HelpManualAction");
        setAccelerator(KeyboardShortcuts.getHelpKeyStroke());
        setPersistent(true);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            ErrorHandler.openResource(document);
        } catch (final Exception ex) {
            ErrorHandler.showException(application, ex);
        }
    }

}
