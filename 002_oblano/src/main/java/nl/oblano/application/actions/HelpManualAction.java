/*
 * Opens the manual resource described by a ManualLocator and reports any failure to open it in an
 * exception dialog owned by the main window. Its accelerator is fixed to the help key stroke
 * rather than read from the user settings, and the action is marked persistent.
 */
package nl.oblano.application.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.MainWindow;
import nl.oblano.application.data.ManualLocator;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Literals;

/**
 * Action for opening the manual.
 */
public class HelpManualAction extends AppAction {

    private final MainWindow application;
    private final ManualLocator document;

    /**
     * Creates a new instance.
     *
     * @param application the application
     * @param document    the document
     */
    public HelpManualAction(final MainWindow application, final ManualLocator document) {
        this.application = application;
        this.document = document;
        setName(Literals.literal("Action|Help|Manual"));
        setTooltip(Literals.literal("Action|Help|Manual"));
        setIcons(IconLibrary.IconName.BOOK);
        setActionCommand("HelpManualAction");
        setAccelerator(KeyboardShortcuts.getHelpKeyStroke());
        setPersistent(true);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            MessageDialogs.openResource(document);
        } catch (final Exception ex) {
            MessageDialogs.showException(application, ex);
        }
    }

}
