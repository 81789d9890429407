/*
 * Removes the selected portrait from the selected person inside one document edit. A
 * MaterialDisconnection, built from the window and the portrait, first decides whether the
 * underlying file is moved, and it can abort the whole action. When it has a plan, the plan is
 * applied to the document's materials before the portrait is removed, and the outcome is reported
 * after the edit ends.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.material.MaterialDisconnection;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Literals;

/**
 * This class contains the action for disconnecting a portrait from an individual.
 */
public final class PortraitDisconnectAction extends AppAction {

    private final MainWindow app;

    /**
     * Constructor.
     * @param app the main application window
     */
    public PortraitDisconnectAction(final MainWindow app) {
        this.app = app;
        setName(new EllipsisMessage("Action|Portrait|Disconnect"));
        setIcons(IconName.UNLINK);
        setTooltip(Literals.literal("Action|Portrait|Disconnect"));
        setActionCommand("PortraitDisconnectAction");
        setAccelerators(null, app.getSettings().getShortcut("PortraitDisconnectAction"));
    }

    // The large icon is the same as the small one
    @Override
    public Icon getLargeIcon() {
        return getSmallIcon();
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final Person subject = app.getViewModel().getSelectedPerson();
        final Portrait portrait = app.getViewModel().getSelectedPortrait();
        final MaterialDisconnection disconnect = new MaterialDisconnection(app, portrait);
        // An abort returns before beginEdit, so the document is left untouched.
        if(disconnect.isAborted()) {
            return;
        }

        final FamilyTreeDocument document = app.getDocument();
        document.beginEdit("Edit|Portrait|Disconnect", subject);

        boolean success = false;
        // Without a plan no file is moved and success stays false, but the flag is only read when
        // a plan exists.
        if(disconnect.hasPlan()) {
            success = disconnect.apply(document.getMaterials());
        }
        // The portrait is removed even if applying the plan failed. The failure only changes which
        // message follows the edit.
        subject.removePortrait(portrait);
        document.endEdit();
        if(disconnect.hasPlan()) {
            if(!success) {
                MessageDialogs.showWarning(app, Labels.failedToMoveFile);
                return;
            }
            // The message naming the new file location appears only when the
            // Show.DisconnectedMaterial setting is on.
            if(app.getSettings().getBoolean("Show.DisconnectedMaterial")) {
                MessageDialogs.showInformation(
                        app, new MessageKey("Msg|FileMovedTo", disconnect.getFile()));
            }
        }
    }

}
