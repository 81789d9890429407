/*
 * Moves the current fact, or a block of similar facts, one step up or down in the selected
 * person's fact list as one undoable edit. Moving down is handled by reversing a copy of the list,
 * so both directions search backwards and insert at a lower index; the list is reversed back
 * before setShuffledFacts stores it. findTarget decides where the fact may go, and updateState
 * runs the same search to enable the action only when a target exists.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionKind;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;
import nl.oblano.util.Equality;

/**
 * This class represents the action for moving facts up or down in a list.
 */
public final class FactMoveAction extends AppAction {

    private final MainWindow mainWindow;

    /**
     * Fixed for the instance; it selects the name, command, shortcut and search direction.
     */
    private final ActionKind kind;

    public FactMoveAction(final MainWindow mainWindow, final ActionKind kind) {

        this.mainWindow = mainWindow;
        this.kind = kind;

        setName(localizedName(kind));

        setActionCommand(getActionName(kind));
        setAccelerators(null, mainWindow.getSettings().getShortcut(getActionName(kind)));

    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        final Person person = this.mainWindow.getViewModel().getSelectedPerson();
        final Fact fact = this.mainWindow.getViewModel().getFact();

        // Works on a copy, so the person's list changes only through setShuffledFacts inside the
        // edit.
        final List facts = new ArrayList(person.getFacts());
        if(this.kind == ActionKind.DOWN) {
            Collections.reverse(facts);
        }

        final MoveTarget target = findTarget(facts, fact, this.kind);
        if(target == null) {
            return;
        }

        final FamilyTreeDocument document = this.mainWindow.getDocument();

        document.beginEdit("Edit|Fact|Sequence", person);

        final int start = facts.indexOf(fact);
        final int end = start + target.number;
        // Example: list A,B,C,D with C at index 2 and target index 1, number 1. Moved is [C],
        // removal gives A,B,D, and inserting at 1 yields A,C,B,D.
        final List moved = new ArrayList(facts.subList(start, end));
        facts.removeAll(moved);
        facts.addAll(target.index, moved);

        if(this.kind == ActionKind.DOWN) {
            Collections.reverse(facts);
        }
        person.setShuffledFacts(facts);

        document.endEdit();

        this.mainWindow.getFactEditor().showFact(fact);

    }

    /**
     * Updates the action name and state of the action.
     */
    public void updateState() {

        final Person person = this.mainWindow.getViewModel().getSelectedPerson();
        final Fact fact = this.mainWindow.getViewModel().getFact();

        // Moving needs a locked tree, a selected person and fact, and at least two facts; only
        // then is a target searched.
        setEnabled(this.mainWindow.isFamilyTreeLocked() && person != null && fact != null && person.getFacts().size() > 1);

        if(!isEnabled()) {
            return;
        }

        // Check if a move target can be found

        final List facts = new ArrayList(person.getFacts());
        if(this.kind == ActionKind.DOWN) {
            Collections.reverse(facts);
        }

        setEnabled(findTarget(facts, fact, this.kind) != null);

    }

    /**
     * Built from the kind's string form, so each kind maps to its own command and shortcut key.
     */
    public static String getActionName(final ActionKind kind) {
        return "FactMove-" + kind + "-Action";
    }

    private static Translatable localizedName(final ActionKind kind) {

        // The switch has no default, so it compiles only while UP and DOWN cover every ActionKind.
        return switch(kind) {
            case UP ->
                Literals.literal("Action|Move|Up");
            case DOWN ->
                Literals.literal("Action|Move|Down");
        };

    }

    private static MoveTarget findTarget(final List<Fact> facts, final Fact fact, final ActionKind kind) {

        // Get index of fact
        final int factIndex = facts.indexOf(fact);
        // A fact not in the list, or already first in it, has nowhere to move.
        if(factIndex == -1 || factIndex == 0) {
            return null;
        }

        final Fact.Type type = fact.getType();

        // Go back in list and find move target
        // A target depends on the fact and it's predecessor for the type and category
        for(int i = factIndex - 1; i > -1; i--) {

            final Fact otherFact = facts.get(i);

            if(fact.isSimilar(otherFact)) {

                if(fact.getPeriod() != null && otherFact.getPeriod() != null) {
                    // Similar facts that both have a period keep their period order. With UP a
                    // later fact does not pass an earlier one; with DOWN the list is reversed, so
                    // the comparison is flipped.
                    if(kind == ActionKind.UP && fact.getPeriod().compareTo(otherFact.getPeriod()) > 0) {
                        return null;
                    }
                    if(kind == ActionKind.DOWN && fact.getPeriod().compareTo(otherFact.getPeriod()) < 0) {
                        return null;
                    }
                }

                return new MoveTarget(i, 1);

            }
            else if(type == otherFact.getType() && type == Fact.Type.MISCELLANEOUS) {
                final int precedingIndex = i - 1;
                if(precedingIndex == -1 || !Equality.equal(facts.get(precedingIndex).getCategory(), otherFact.getCategory())) {
                    return new MoveTarget(i, countSimilar(facts, fact));
                }
            }

        }

        return null;
    }

    private static int countSimilar(final List<Fact> facts, final Fact fact) {

        int number = 0;

        for(final Fact otherFact: facts) {
            if(fact.isSimilar(otherFact)) {
                number++;
            }
        }

        return number;

    }

    private static class MoveTarget {

        /**
         * The index in the list of facts of the fact where the first moving fact will be placed after the move.
         */
        final int index;
        /**
         * How many facts, starting at the moving fact, are cut out and reinserted at index.
         */
        final int number;

        MoveTarget(final int index, final int number) {
            this.index = index;
            this.number = number;
        }

        @Override
        public String toString() {
            return "index " + this.index + ", number " + this.number;
        }

    }

}
