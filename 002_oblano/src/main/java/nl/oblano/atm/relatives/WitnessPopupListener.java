/*
 * Builds the witness popup menu for one role. For relationship witnesses it shows no menu unless
 * the selected family has a relationship. The menu is built once in a static method, because it
 * must exist before the superclass constructor registers it. Its sections are add, connect and
 * disconnect; quality uncertain; association types chosen by role; and then navigation.
 */
package nl.oblano.atm.relatives;

import java.awt.event.MouseEvent;

import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.AddWitnessAction;
import nl.oblano.atm.action.AssociationTypeAction;
import nl.oblano.atm.action.ConnectWitnessAction;
import nl.oblano.atm.action.DisconnectWitnessAction;
import nl.oblano.atm.action.QualityUncertainAction;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.RelationRole;

/**
 * This class implements a listener for the popup menu that a witness table may contain.
 * Depending on the type of witnesses this class creates a more or less extended popup menu.
 */
public final class WitnessPopupListener extends TablePopupListener {

    /**
     * Kept here because the base class field is private.
     */
    private final MainWindow app;
    private final RelationRole type;

    public WitnessPopupListener(final MainWindow app, final PersonTable table, final RelationRole type) {
        super(app, table, createPopupMenu(app, type));
        this.app = app;
        this.type = type;
    }

    @Override
    protected void showPopup(final MouseEvent event) {
        if(type == RelationRole.RELATIONSHIP_WITNESS) {
            Family family = app.getViewModel().getSelectedFamily();
            // Without a family that has a relationship, this returns before super.showPopup, so no
            // row is selected and no menu opens.
            if(family == null || family.getRelationship() == null) {
                return;
            }
        }
        super.showPopup(event);
    }

    /**
     * Static because it runs as an argument to the superclass constructor, before any instance
     * field is set; the action names are derived from the role, so each role gets its own witness
     * actions.
     */
    private static ActionPopupMenu createPopupMenu(final MainWindow app, final RelationRole type) {
        ActionPopupMenu popupMenu = new ActionPopupMenu();
        popupMenu.add(app.getViewModel().getAction(AddWitnessAction.witnessActionName(type)));
        popupMenu.add(app.getViewModel().getAction(ConnectWitnessAction.actionName(type)));
        popupMenu.add(app.getViewModel().getAction(DisconnectWitnessAction.actionName(type)));
        popupMenu.addSeparator();
        popupMenu.add(app.getViewModel().getAction(QualityUncertainAction.actionName(type)));
        popupMenu.addSeparator();
        // Personal event witnesses get birth registration, baptism, death registration and burial;
        // relationship witnesses get marriage and marriage banns; any other role gets no type
        // entries.
        if (type == RelationRole.PERSONAL_EVENT_WITNESS) {
            popupMenu.add(app.getViewModel().getAction(AssociationTypeAction.getActionKey(Association.Type.BIRTH_REGISTRATION)));
            popupMenu.add(app.getViewModel().getAction(AssociationTypeAction.getActionKey(Association.Type.BAPTISM)));
            popupMenu.add(app.getViewModel().getAction(AssociationTypeAction.getActionKey(Association.Type.DEATH_REGISTRATION)));
            popupMenu.add(app.getViewModel().getAction(AssociationTypeAction.getActionKey(Association.Type.BURIAL)));
        } else if (type == RelationRole.RELATIONSHIP_WITNESS) {
            popupMenu.add(app.getViewModel().getAction(AssociationTypeAction.getActionKey(Association.Type.MARRIAGE)));
            popupMenu.add(app.getViewModel().getAction(AssociationTypeAction.getActionKey(Association.Type.MARRIAGE_BANNS)));
        }
        popupMenu.addSeparator();
        // Navigation entries come last: go to person, then the connections action.
        popupMenu.add(app.getViewModel().getAction("GoToPersonAction"));
        popupMenu.add(app.getViewModel().actionFor(ActionType.CONNECTIONS, false));
        return popupMenu;
    }
}
