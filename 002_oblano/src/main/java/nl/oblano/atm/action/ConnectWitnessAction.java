/*
 * Lets the user link a chosen person as witness to the event of the selected person or of the
 * selected family, as one undoable edit. actionPerformed first asks the navigator for a witness
 * and rejects a witness who is the owner or one of the family's partners. It then asks for an
 * association type and records one Association on both sides between beginEdit and endEdit. The
 * role passed in picks the target and is also part of the action command, so each role gets its
 * own command string.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.LowerCaseEnumLabel;
import nl.oblano.messages.Literals;

/**
 * Connect a witness relation.
 */
public final class ConnectWitnessAction extends AppAction {


    /**
     * Title and button text for the person chooser opened by actionPerformed.
     */
    private static final Translatable title = Literals.literal("Title|ConnectWitness");
    private static final Translatable button = Literals.literal("Button|Connect");


    private final MainWindow window;
    /**
     * Decides the target: PERSONAL_EVENT_WITNESS links to the selected person, and any other role
     * links to the selected family.
     */
    private final RelationRole eventType;


    public ConnectWitnessAction(final MainWindow window, final RelationRole eventType) {
        this.window = window;
        this.eventType = eventType;
        setName(new EllipsisMessage("Action|Witness|Connect"));
        setActionCommand(actionName(eventType));
    }


    /**
     * The command is the role's string form followed by "-ConnectAction", so actions built for
     * different roles have distinct commands.
     */
    public static String actionName(final RelationRole eventType) {
        return eventType + "-ConnectAction";
    }


    @Override
    public void actionPerformed(final ActionEvent e) {

        final GenealogyEntity target;
        // Both selections are read up front, but only the one matching eventType becomes the
        // target.
        final GenealogyEntity owner = window.getViewModel().getSelectedPerson();
        final Family family = window.getViewModel().getSelectedFamily();


        // Cancelling either chooser returns before beginEdit, so no edit is opened or recorded.
        final Person witness = window.getNavigator().selectPerson(title, button);
        if(witness == null) {
            return;
        }

        // The witness may not take part in the event itself
        if(eventType == RelationRole.PERSONAL_EVENT_WITNESS) {
            target = owner;
            // Compares by identity, so the check catches the selected person's own object.
            if(owner == witness) {
                MessageDialogs.showWarning(window, Literals.literal("Msg|WitnessOfOwnEventImpossible"));
                return;
            }
        }
        else {
            target = family;
            // Any partner of the selected family counts as a participant, and choosing one as
            // witness is refused.
            for(final Person partner: family.getPartners()) {
                if(partner == witness) {
                    MessageDialogs.showWarning(window, Literals.literal("Msg|WitnessOfOwnEventImpossible"));
                    return;
                }
            }
        }

        // A null result ends the action before any edit is opened.
        final Association.Type type = window.getNavigator().selectAssociationType(eventType);
        if(type == null) {
            return;
        }

        // Update
        final FamilyTreeDocument treeDocument = window.getDocument();
        // beginEdit and endEdit bracket both sides of the link, so the witness's active list and
        // the target's passive list change together.
        treeDocument.beginEdit("Edit|Witness|Connect", witness, typeLabel(type), target);
        // The same Association object goes into both lists, so DisconnectWitnessAction can later
        // remove that exact object from the witness and from the owner.
        final Association association = new Association(witness, target, type);
        witness.addActiveAssociation(association);
        target.addPassiveAssociation(association);
        treeDocument.endEdit();
    }


    /**
     * Wraps the type as the label passed to beginEdit for the edit description.
     */
    private static Translatable typeLabel(final Association.Type type) {
        return new LowerCaseEnumLabel<>(type);
    }


}
