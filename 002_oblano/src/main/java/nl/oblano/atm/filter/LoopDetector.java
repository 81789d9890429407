/*
 * Detects cycles in the parent links of Person records and shows a loop-error button in the main
 * window's header while such a cycle is reported. getLoopPath tests one person by collecting all
 * of their ancestors. When the person is among them, it calls showLoopError and follows children
 * back through those ancestors to build the path. showLoopError and clearLoopError flip the
 * loopErrorActive flag, post a LoopStatusEvent and queue the header change on the Swing event
 * thread. Because of the flag, repeated calls to either method change nothing until the other one
 * has run.
 */
package nl.oblano.atm.filter;

import java.awt.EventQueue;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.event.BaseEvent;
import nl.oblano.event.EventSource;
import nl.oblano.application.swing.components.ActionButton;
import nl.oblano.application.widgets.ActionToolBar;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.LoopErrorAction;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class to display an error message when the family tree contains a loop,
 * on a user interface.
 */
public final class LoopDetector extends EventSource {

    private static final Logger logger = LoggerFactory.getLogger(LoopDetector.class);

    /**
     * Supplies the header panel that receives the button, and the family tree whose reference
     * person getLoopPersons starts from.
     */
    private final MainWindow frame;
    private final LoopErrorAction loopErrorAction;
    /**
     * Built once, so clearLoopError removes the very instance that showLoopError added.
     */
    private final ActionButton loopErrorButton;
    /**
     * Set on the calling thread right after the header change is queued. A second showLoopError
     * that comes before the event thread runs still sees true and adds nothing more.
     */
    private boolean loopErrorActive;

    /**
     * Creates a new instance.
     *
     * @param frame       the family tree frame
     */
    public LoopDetector(final MainWindow frame) {
        super();
        this.frame = frame;
        // The cast requires the view model to hold a LoopErrorAction under this name; any other
        // type throws ClassCastException here.
        this.loopErrorAction = (LoopErrorAction)frame.getViewModel().getAction("LoopErrorAction");
        this.loopErrorButton = new ActionButton(this.loopErrorAction);
        this.loopErrorAction.updateTip(frame.getViewModel().getSelectedPerson());
        // Tells listeners that the detector starts in the no-loop state.
        post(new LoopStatusEvent(this, false));
    }

    public void showLoopError(final Person person) {

        // Runs on every call, even while the error is already shown, so the tip names the most
        // recent person passed in.
        this.loopErrorAction.updateTip(person);

        if (!this.loopErrorActive) {
            if (person == null) {
                logger.error(Messages.getText("Msg|LoopErrorDetected", new Object[0]));
            } else {
                logger.error(Messages.getText("Msg|LoopErrorDetectedFor", person));
            }
            post(new LoopStatusEvent(this, true));
            // The separator and then the button are appended to the end of the header;
            // clearLoopError relies on this order to find the separator just before the button.
            EventQueue.invokeLater(() -> {
                this.frame.getHeaderPanel().addSeparatorPanel();
                this.frame.getHeaderPanel().add(this.loopErrorButton);
                this.frame.getHeaderPanel().repaint();
                this.frame.revalidate();
                this.frame.repaint();
            });
            this.loopErrorActive = true;
        }

    }

    public void clearLoopError() {

        if (this.loopErrorActive) {
            // The "fixed" message is logged only while a family tree is loaded, though the event
            // is posted and the button removed either way.
            if (this.frame.getFamilyTree() != null) {
                logger.error(Messages.getText("Msg|LoopErrorFixed", new Object[0]));
            }
            post(new LoopStatusEvent(this, false));
            EventQueue.invokeLater(() -> {
                // getComponentIndex gives -1 when the button is not in the header, and then
                // nothing before it is checked.
                final int idx = this.frame.getHeaderPanel().getComponentIndex(this.loopErrorButton);
                if (idx != -1 && this.frame.getHeaderPanel().getComponentAtIndex(idx - 1) instanceof ActionToolBar.ToolBarSeparatorPanel) {
                    this.frame.getHeaderPanel().remove(idx - 1);
                }
                // Removal is by reference, so the index shift caused by first removing the
                // separator does not matter.
                this.frame.getHeaderPanel().remove(this.loopErrorButton);
                this.frame.getHeaderPanel().repaint();
                this.frame.revalidate();
                this.frame.repaint();
            });
            this.loopErrorActive = false;
        }

    }

    public List<Person> getLoopPersons() {

        if (this.frame.getFamilyTree() != null) {

            Person root = this.frame.getFamilyTree().getGenealogyData().getReferencePerson();

            if (root != null) {
                // The ancestors are copied into an ArrayList because getAncestors may return an
                // immutable empty list. The root is appended only when it is not already there,
                // which happens when it sits in a loop.
                List<Person> loopPersons = new ArrayList<>(getAncestors(root));
                if (!loopPersons.contains(root)) {
                    loopPersons.add(root);
                }
                return loopPersons;
            }

        }

        return Collections.emptyList();
    }

    /**
     * person must not be null. Example: A is parent of B, B of C and C of A. Ancestors of A are
     * [C, B, A], which contains A. The path starts as [A]; collectLoop adds B and then C, and
     * stops at A because it is already present, giving [A, B, C].
     */
    public List<Person> getLoopPath(final Person person) {

        // Person must have parents and a children to be part of a loop
        if (!person.hasParent() || !person.hasChildren()) {
            return Collections.emptyList();
        } else {

            // Get all ancestors of the parents
            List<Person> ancestors = getAncestors(person);

            // If the person is an ancestor of himself, then there is a loop
            if (ancestors.contains(person)) {

                // Loop error
                showLoopError(person);

                // Get all children in the Ancestors list, and their children, etc.
                List<Person> loopPath = new ArrayList<>();
                loopPath.add(person);
                collectLoop(person, ancestors, loopPath);

                // Result
                return loopPath;
            }

        }

        // A person outside any loop leaves an error shown earlier in place; only clearLoopError
        // removes it.
        return Collections.emptyList();
    }

    /**
     * Carries the loop state to listeners; the detector that posts it is the event source.
     */
    public static class LoopStatusEvent extends BaseEvent {

        private final boolean loopError;

        public LoopStatusEvent(final LoopDetector loopDetector, final boolean loopError) {
            super(loopDetector);
            this.loopError = loopError;
        }

        public boolean isLoopError() {
            return this.loopError;
        }

    }

    /**
     * Depth-first walk over parents. The contains check keeps each ancestor once and ends the
     * recursion inside a cycle, where the starting person shows up as their own ancestor. Each
     * check scans the list, so the cost grows with the square of the number of ancestors.
     */
    public static List<Person> getAncestors(final Person person) {

        if (!person.hasParent()) {

            return Collections.emptyList();

        } else {

            List<Person> ancestors = new ArrayList<>();
            collectAncestors(person, ancestors);

            return ancestors;
        }

    }

    private static void collectAncestors(final Person person, final List<Person> ancestors) {

        // Get parents
        List<Person> parents = person.getParents();

        // Iterate parents
        for (Person parent : parents) {
            if (!ancestors.contains(parent)) {
                ancestors.add(parent);
                collectAncestors(parent, ancestors);
            }
        }

    }

    /**
     * Only the first child found among the ancestors is followed. The method returns after it even
     * when that child is already in the path, so sibling branches of the loop are not added.
     */
    private static void collectLoop(final Person person, final List<Person> ancestors, final List<Person> loopPath) {


        // Get children
        List<Person> children = person.getChildren();

        // Iterate children
        for (Person child : children) {

            // Check if child is in ancestors
            if (ancestors.contains(child)) {
                if (!loopPath.contains(child)) {
                    loopPath.add(child);
                    collectLoop(child, ancestors, loopPath);
                }
                return;
            }

        }

    }

}
