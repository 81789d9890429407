/*
 * Shows a license dialog owned by the main window, naming the action after the program's display
 * name and taking its shortcut only from the user settings. The dialog is built on first use and
 * kept, so later invocations show the same instance again.
 */
package nl.oblano.application.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.MainWindow;
import nl.oblano.application.dialog.LicenseDialog;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.messages.MessageKey;

public class HelpAboutAction extends AppAction {

    private LicenseDialog aboutDialog;

    private final MainWindow application;

    /**
     * Creates a new instance.
     *
     * @param application the application
     */
    public HelpAboutAction(final MainWindow application) {
        this.application = application;
        setName(new MessageKey("Action|Help|About", application.getProgramInfo().getDisplayName()));
        setIcons(IconLibrary.IconName.INFO);
        setActionCommand("HelpAboutAction");
        setAccelerators(null, application.getApplicationSettings().getShortcut("HelpAboutAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Lazy creation keeps a single dialog for the lifetime of this action.
        if (aboutDialog == null) {
            aboutDialog = new LicenseDialog(application);
        }
        aboutDialog.setVisible(true);
    }

}
