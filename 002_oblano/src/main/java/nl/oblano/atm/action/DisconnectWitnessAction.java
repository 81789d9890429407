/*
 * Removes the witness association shown for one role from the witness's active list and from the
 * owner's passive list, inside one beginEdit/endEdit pair. The association comes from the view
 * model's relative data for the role. updateTooltip enables the action only while that data exists
 * and isFamilyTreeLocked() returns true.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.LowerCaseEnumLabel;
import nl.oblano.messages.Literals;

/**
 * Disconnect a witness relation.
 */
public final class DisconnectWitnessAction extends AppAction {


    private final MainWindow window;
    private final RelationRole eventType;


    public DisconnectWitnessAction(final MainWindow window, final RelationRole eventType) {
        this.window = window;
        this.eventType = eventType;
        setName(Literals.literal("Action|Witness|Disconnect"));
        setActionCommand(actionName(eventType));
    }


    public static String actionName(final RelationRole eventType) {
        return eventType + "-DisconnectAction";
    }


    @Override
    public void actionPerformed(final ActionEvent e) {

        // The relative data must be present here; updateTooltip enables the action only when it
        // is.
        final Association association = window.getViewModel().getRelativeData(eventType).getAssociation();

        // Update
        final FamilyTreeDocument treeDocument = window.getDocument();
        // The edit description takes the witness, the type label and the owner, in the same order
        // ConnectWitnessAction uses.
        treeDocument.beginEdit("Edit|Witness|Disconnect",
                       association.getWitness(), typeLabel(association.getType()), association.getOwner());
        // Both sides are removed within the same edit, so neither the witness nor the owner keeps
        // a reference to the association.
        association.getWitness().removeActiveAssociation(association);
        association.getOwner().removePassiveAssociation(association);
        treeDocument.endEdit();
    }


    public void updateTooltip() {
        setEnabled(window.isFamilyTreeLocked() && window.getViewModel().getRelativeData(eventType) != null);
    }


    private static Translatable typeLabel(final Association.Type type) {
        return new LowerCaseEnumLabel<>(type);
    }


}
