/*
 * Lets the user pick a GEDCOM import file in a chooser and passes that single file to the
 * inherited sendFile routine. The file is labelled "GEDCOM" and tied to the manual item for
 * sending GEDCOM import files. The chooser is built on first use and then reused, so later
 * invocations share its state.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collections;

import nl.oblano.application.actions.SendFileAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.filechooser.GedcomImportChooser;
import nl.oblano.messages.EllipsisMessage;

public final class HelpSendGedcomFileAction extends SendFileAction {

    private GedcomImportChooser fileChooser;

    private final MainWindow app;

    public HelpSendGedcomFileAction(final MainWindow app) {
        super(app);
        this.app = app;
        setName(new EllipsisMessage("Action|Help|SendGedcomFile"));
        setActionCommand("HelpSendGedcomFileAction");
        setAccelerators(null, app.getSettings().getShortcut("HelpSendGedcomFileAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if(fileChooser == null) {
            fileChooser = new GedcomImportChooser(app);
        }
        final File file = fileChooser.showDialog();
        // A null result means the chooser closed without a selection, so nothing is sent.
        if(file == null) {
            return;
        }
        sendFile(Collections.singletonList(file), "GEDCOM", ActionType.GEDCOM_IMPORT_SEND_FILE.getManualItem());
    }

}
