/*
 * Base Swing panel that tracks the current person and, from partner relationship events, that
 * person's family, and writes field edits back through the subclass's applyEdit. A FocusHandler
 * attached to the child controls records the last focused component. On permanent focus loss, a
 * text field is validated and committed. A check box or radio button action is applied only while
 * that control has focus. When a different person arrives, the focused field is first committed
 * for the old person, then the family is cleared and the subclass reloads its fields. The undo
 * keystroke is rebound to a wrapper that first forces the pending field edit and passes the undo
 * on only when that commit did not itself count as the change.
 */
package nl.oblano.atm.editor.family;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.EventObject;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import nl.oblano.application.action.ApplicationAction;
import nl.oblano.application.edit.event.EditEvent;
import nl.oblano.application.gui.components.BasePanel;
import nl.oblano.atm.ActionLogger;
import nl.oblano.atm.Application;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.Role;
import nl.oblano.atm.editor.common.ComponentFactory;
import nl.oblano.atm.editor.field.FieldCheckBox;
import nl.oblano.atm.editor.field.FieldRadioButton;
import nl.oblano.atm.editor.field.Resettable;
import nl.oblano.atm.editor.field.Validatable;
import nl.oblano.atm.event.RelationshipEvent;
import nl.oblano.atm.model.ModelEvent;
import nl.oblano.event.ChangeListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for creating a panel for editing person information.
 */
public abstract class EditorPanel extends BasePanel implements ChangeListener {

    protected static final Logger log = LoggerFactory.getLogger(EditorPanel.class);

    private final Application application;
    private final FocusHandler focusHandler;

    /**
     * Current person; replaced only when a ModelEvent carries a different instance.
     */
    private Person person;
    /**
     * Partner family of the current person; cleared on every person switch and set again only by
     * PARTNER relationship events.
     */
    private Family family;

    /**
     * While true, setEnabled does nothing, so the children keep whatever state they had.
     */
    private boolean locked;
    private boolean updating;
    /**
     * Set by ADD_EDIT or END_EDIT events. forceEdit clears it before committing, so a true value
     * afterwards means such an event arrived during the commit.
     */
    private boolean editPending;
    /**
     * Outcome of the last forceEdit, read by UndoActionWrapper to decide whether the original undo
     * still runs.
     */
    private boolean passthroughUndo;


    public EditorPanel(final Application application) {
        super();
        this.application = application;
        this.focusHandler = new FocusHandler();
        // The wrapper goes into this panel's action map under the same key, so the undo keystroke
        // pressed inside the panel reaches the wrapper instead of the application action.
        final ApplicationAction undoAction = application.actions().get("EditUndoAction");
        final KeyStroke keyStroke = undoAction.keyStroke();
        final UndoActionWrapper undoActionWrapper = new UndoActionWrapper(undoAction);
        getActionMap().put("EditUndoAction", undoActionWrapper);
        // Without a keystroke nothing is bound, although the wrapper is still present in the
        // action map.
        if (undoAction.keyStroke() != null) {
            getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(keyStroke, "EditUndoAction");
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        if (locked) {
            return;
        }
        // Only text components, check boxes and radio buttons change state, and text components
        // also change editability. Other containers are searched recursively.
        setChildrenEnabled(this, enabled);
    }

    @Override
    public void handleEvent(final EventObject event) {
        // The model event is carried as the source of the bus event, not as the event itself.
        if (event.getSource() instanceof ModelEvent) {
            final ModelEvent modelEvent = (ModelEvent)event.getSource();
            // Identity comparison, so re-sending the same person leaves the fields as they are.
            if (person != modelEvent.getPerson()) {
                if (person != null) {
                    // The commit runs before person is replaced, so applyEdit still writes to the
                    // previous person. With no focused component yet, commitComponent simply
                    // returns false.
                    commitComponent(focusHandler.getComponent());
                }
                person = modelEvent.getPerson();
                family = null;
                updateFields(person, family, ChangeType.PERSON);
            }
        }
        else if (event instanceof RelationshipEvent) {
            final RelationshipEvent relationshipEvent = (RelationshipEvent)event;
            // Relationship events for other roles are ignored.
            if (relationshipEvent.getRole() == Role.PARTNER) {
                final Family oldFamily = family;
                if (relationshipEvent.getRelation() != null) {
                    family = relationshipEvent.getRelation().getFamily();
                }
                else {
                    family = null;
                }
                // Fields reload only when the family instance actually changed; a partner event
                // resolving to the same family does nothing.
                if (family != oldFamily) {
                    updateFields(person, family, ChangeType.FAMILY);
                }
            }
        }
        else if (event instanceof EditEvent) {
            final EditEvent editEvent = (EditEvent)event;
            if (editEvent.getType() == EditEvent.Type.ADD_EDIT || editEvent.getType() == EditEvent.Type.END_EDIT) {
                editPending = true;
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public void setLocked(final boolean locked) {
        this.locked = locked;
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(final boolean updating) {
        this.updating = updating;
        // Clearing the flag reloads the fields with the current person and family as a REFRESH.
        // Setting it does nothing else.
        if (!updating) {
            updateFields(person, family, ChangeType.REFRESH);
        }
    }

    public void forceEdit() {
        if (log.isDebugEnabled()) {
            log.debug(this + " - force edit");
        }
        final Component component = focusHandler.getComponent();
        // No field has gained focus yet, so there is nothing to commit and the undo is passed on.
        if (component == null) {
            passthroughUndo = true;
            return;
        }
        editPending = false;
        // The undo passes through when nothing was committed (a non-text control, or invalid
        // input) or when an edit event arrived during the commit. A valid text commit that raised
        // no edit event absorbs this undo.
        passthroughUndo = !commitComponent(component) || editPending;
        requestFocus();
        component.requestFocusInWindow();
    }

    /**
     * Disables the panel and attaches focus handlers to the children present now, so subclasses
     * call this after adding their components. EditEvent is appended to the caller's list, which
     * therefore must be modifiable.
     */
    protected void registerListeners(final List<Class<? extends EventObject>> baseEvents) {
        setEnabled(false);
        registerFocusHandlers(this, focusHandler);
        baseEvents.add(EditEvent.class);
        application.eventBus().register(this, baseEvents);
    }

    protected ActionLogger getDataModel() {
        return application.dataModel();
    }

    protected Person getPerson() {
        return person;
    }

    protected Family getFamily() {
        return family;
    }

    protected void reset() {
        ComponentFactory.initialize(this);
    }

    /**
     * Reloads the subclass's fields; changeType tells whether a person switch, a family change or
     * a plain refresh caused it.
     */
    abstract void updateFields(Person person, Family family, ChangeType changeType);

    /**
     * Writes the value of the given component into the person or the family.
     */
    abstract void applyEdit(Person person, Family family, Component component);

    /**
     * Commits only text components. A Validatable with invalid input is left untouched and yields
     * false. Any other component, including null, yields false without calling applyEdit.
     */
    private boolean commitComponent(final Component component) {
        if (component instanceof JTextComponent) {
            boolean committed = true;
            if (component instanceof Validatable) {
                committed = ((Validatable)component).isInputValid();
            }
            if (committed) {
                applyEdit(person, family, component);
                if (component instanceof Resettable) {
                    ((Resettable)component).reset();
                }
            }
            return committed;
        }
        return false;
    }

    // Adds the focus handler to all editable components, and as action listener to check boxes and radio buttons.
    private static void registerFocusHandlers(final Container container, final FocusHandler focusHandler) {
        // Text components and buttons get only the focus listener. Check boxes and radio buttons
        // also get the action listener, so a click is applied immediately. The recursion descends
        // only into containers that are none of these types.
        for (final Component component : container.getComponents()) {
            if (component instanceof JTextComponent || component instanceof JButton) {
                component.addFocusListener(focusHandler);
            }
            else if (component instanceof JCheckBox) {
                component.addFocusListener(focusHandler);
                ((JCheckBox)component).addActionListener(focusHandler);
            }
            else if (component instanceof JRadioButton) {
                component.addFocusListener(focusHandler);
                ((JRadioButton)component).addActionListener(focusHandler);
            }
            else if (component instanceof Container) {
                registerFocusHandlers((Container)component, focusHandler);
            }
        }
    }

    /**
     * Walks the same tree shape as registerFocusHandlers, but plain buttons are neither disabled
     * nor descended into.
     */
    private static void setChildrenEnabled(final Container component, final boolean enabled) {
        for (final Component child : component.getComponents()) {
            if (child instanceof JTextComponent) {
                ((JTextComponent)child).setEditable(enabled);
                ((JTextComponent)child).setEnabled(enabled);
            }
            else if (child instanceof JCheckBox || child instanceof JRadioButton
                    || child instanceof FieldCheckBox || child instanceof FieldRadioButton) {
                child.setEnabled(enabled);
            }
            else if (child instanceof Container) {
                setChildrenEnabled((Container)child, enabled);
            }
        }
    }

    /**
     * Actions performed when a component gets or loses the focus or is changed.
     */
    private class FocusHandler implements ActionListener, FocusListener {

        final EditorPanel owner;

        /**
         * Last component that gained focus; it is not cleared on focus loss, so forceEdit still
         * commits it afterwards.
         */
        private Component component;

        private FocusHandler() {
            owner = EditorPanel.this;
        }

        @Override
        public void focusGained(final FocusEvent event) {
            if (log.isDebugEnabled()) {
                log.debug(owner + " - " + event.getSource() + " focus gained");
            }
            component = (Component)event.getSource();
            // The focused component is also reported to the application-wide focus tracker.
            application.focusTracker().track(component);
        }

        @Override
        public void focusLost(final FocusEvent event) {
            if (log.isDebugEnabled()) {
                log.debug(owner + " - " + event.getSource() + " focus lost - permanent " + !event.isTemporary());
            }
            // Temporary losses, such as activating another window, do not commit; only permanent
            // focus changes do.
            if (!event.isTemporary()) {
                commitComponent((Component)event.getSource());
            }
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            if (log.isDebugEnabled()) {
                log.debug(owner + " - " + event.getSource() + " action performed");
            }
            final Component component = (Component)event.getSource();
            // Action events from a control that does not hold focus are ignored, so applyEdit only
            // sees user-focused changes.
            if (component.hasFocus()) {
                applyEdit(person, family, component);
            }
        }

        public Component getComponent() {
            return component;
        }

    }

    /**
     * Commits the pending edit before passing the undo on to the original action.
     */
    private class UndoActionWrapper extends ApplicationAction {

        private final ApplicationAction original;

        final EditorPanel owner;

        UndoActionWrapper(final ApplicationAction original) {
            super();
            this.owner = EditorPanel.this;
            this.original = original;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            owner.forceEdit();
            // Even when passthrough is allowed, the original runs only if it is currently enabled.
            if (owner.passthroughUndo && original.isEnabled()) {
                original.actionPerformed(e);
            }
        }

    }

    /**
     * PERSON after a person switch, FAMILY after a partner family change, REFRESH after updating
     * is cleared.
     */
    protected enum ChangeType { PERSON, FAMILY, REFRESH }

}
