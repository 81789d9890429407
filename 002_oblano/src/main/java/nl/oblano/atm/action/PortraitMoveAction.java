/*
 * Reorders the selected person's portraits in one of four directions fixed at construction, as a
 * single document edit. updateTooltip keeps the action enabled only where that move is possible.
 * The label, the command key and the shortcut lookup are all derived from the direction.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.general.ArrangeDirection;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;

public final class PortraitMoveAction extends AppAction {

    private final MainWindow app;

    private final ArrangeDirection direction;

    public PortraitMoveAction(final MainWindow app, final ArrangeDirection direction) {
        this.app = app;
        this.direction = direction;
        setName(getMoveLabel(direction));
        setActionCommand(getMoveActionKey(direction));
        setAccelerators(null, app.getSettings().getShortcut(getMoveActionKey(direction)));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        app.getFactEditor().stopEditing();
        final Person subject = app.getViewModel().getSelectedPerson();
        final Portrait portrait = app.getViewModel().getSelectedPortrait();
        final FamilyTreeDocument document = app.getDocument();
        document.beginEdit("Edit|Portrait|Sequence", subject);
        // If the portrait is not among the subject's portraits, the list is left alone, but the
        // edit is still begun and ended.
        if(subject.getPortraits().contains(portrait)) {
            final List<Portrait> list = new ArrayList<>(subject.getPortraits());
            // The index is taken before the removal, so index-1 and index+1 address the
            // neighbouring slots afterwards. For example, with [A,B,C] and B at 1, removal gives
            // [A,C]. FORWARD then inserts at 0 to give [B,A,C], and BACKWARD inserts at 2 to give
            // [A,C,B]. updateTooltip disables FORWARD on the first portrait and BACKWARD on the
            // last, which keeps these indices in range.
            final int index = list.indexOf(portrait);
            list.remove(portrait);

            switch(direction) {

                case TO_FRONT:
                    list.add(0, portrait);
                    break;

                case FORWARD:
                    list.add(index-1, portrait);
                    break;

                case BACKWARD:
                    list.add(index+1, portrait);
                    break;

                case TO_BACK:
                    list.add(portrait);
                    break;

                default:
                    break;
            }
            // The reordered copy replaces the subject's list. The subject's own list is never
            // changed in place.
            subject.setShuffledPortraits(list);
        }
        document.endEdit();
    }

    public void updateTooltip() {
        // Enablement starts from isFamilyTreeLocked. When that is false the action stays disabled
        // and no position checks run.
        setEnabled(app.isFamilyTreeLocked());
        if(!isEnabled()) {
            return;
        }
        final Person subject = app.getViewModel().getSelectedPerson();
        final Portrait portrait = app.getViewModel().getSelectedPortrait();
        // Both flags start as true, so with no subject, or with at most one portrait, every
        // direction is disabled. With three portraits and the selection at index 2, lastPortrait
        // is true and firstPortrait is false, so only TO_FRONT and FORWARD stay enabled.
        boolean firstPortrait = true;
        boolean lastPortrait = true;
        if(subject != null && subject.getPortraits().size() > 1) {
            final int index = subject.getPortraits().indexOf(portrait);
            firstPortrait = (index == 0);
            lastPortrait = (index == subject.getPortraits().size()-1);
        }
        switch(direction) {

            case TO_FRONT:
            case FORWARD:
                setEnabled(subject != null && portrait != null && !firstPortrait);
                break;

            case BACKWARD:
            case TO_BACK:
                setEnabled(subject != null && portrait != null && !lastPortrait);
                break;

            default:
                break;
        }
    }

    /**
     * Uses the direction's string form, so a direction printing as TO_FRONT gives
     * PortraitMove-TO_FRONT-Action. The constructor uses the same key for the command and for the
     * shortcut lookup.
     */
    public static String getMoveActionKey(final ArrangeDirection direction) {
        return "PortraitMove-" + direction + "-Action";
    }

    private static Translatable getMoveLabel(final ArrangeDirection direction) {
        // The switch expression has no default, so adding a direction to the enum makes this
        // method fail to compile until a case is added.
        return switch (direction) {
            case TO_FRONT -> Literals.literal("Action|Move|ToFront");
            case FORWARD -> Literals.literal("Action|Move|Forward");
            case BACKWARD -> Literals.literal("Action|Move|Backward");
            case TO_BACK -> Literals.literal("Action|Move|ToBack");
        };
    }

}
