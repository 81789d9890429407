/*
 * Shows a license dialog for the owner window, named with the application's name formatted into
 * the text.
 */
package nl.oblano.application.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.gui.Icons.IconKey;
import nl.oblano.application.dialog.LicenseDialog;
import nl.oblano.text.FormattedMessageKey;

public class HelpAboutAction extends BaseAction {

    /**
     * Created on the first invocation and reused afterwards, so every later call shows the same
     * dialog instance.
     */
    private LicenseDialog helpDialog;
    private final ApplicationWindow owner;


    public HelpAboutAction(final ApplicationWindow owner) {
        this.owner = owner;
        setName(new FormattedMessageKey("Action|Help|About", owner.getApplicationName()));
        setIconType(IconKey.INFO);
        setActionCommand("HelpAboutAction");
        // A null default means the action has an accelerator only when the user assigned one.
        setAccelerators(null, owner.getAcceleratorSettings().getUserAccelerator("HelpAboutAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        if(helpDialog == null) {
            helpDialog = new LicenseDialog(owner);
        }
        helpDialog.setVisible(true);
    }

}
