/*
 * Opens the manual through Dialogs.openLocation. The action is bound to the help keystroke and
 * marked hidden.
 */
package nl.oblano.application.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.data.DataObject;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.HelpUtils;
import nl.oblano.application.gui.Icons.IconKey;
import nl.oblano.text.TextKeys;

public class HelpManualAction extends BaseAction {

    private final ApplicationWindow owner;
    private final DataObject manualFile;


    public HelpManualAction(final ApplicationWindow owner, final DataObject manualFile) {
        this.owner = owner;
        this.manualFile = manualFile;
        setName(TextKeys.keyOf("Action|Help|Manual"));
        setTooltip(TextKeys.keyOf("Action|Help|Manual"));
        setIconType(IconKey.HELP);
        setActionCommand("HelpManualAction");
        // Uses setAccelerator directly, so no user-configured shortcut is consulted.
        setAccelerator(HelpUtils.getHelpKeyStroke());
        setHidden(true);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        try {
            Dialogs.openLocation(manualFile);
        } catch(final Exception e) {
            Dialogs.showException(owner, e);
        }
    }

}
