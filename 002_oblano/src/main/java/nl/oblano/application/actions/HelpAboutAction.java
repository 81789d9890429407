package nl.oblano.application.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.MainWindow;
import nl.oblano.application.dialog.LicenseDialog;
import nl.oblano.application.ui.IconFactory;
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
        setName(new MessageKey("Action|Help|About", application.getApplicationName()));
        setIcons(IconFactory.IconType.INFO);
        setActionCommand("HelpAboutAction");
        setAccelerators(null, application.getKeyBindings().getKeyStroke("HelpAboutAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (aboutDialog == null) {
            aboutDialog = new LicenseDialog(application);
        }
        aboutDialog.setVisible(true);
    }

}
