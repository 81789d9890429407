/*
 * Shared base of the life-event editor panels. It follows the selected person and partner family
 * from the event bus, remembers which field had focus, and turns focus loss or button actions into
 * calls to the subclass's applyEdit. A subclass builds its components and then calls
 * registerListeners. From then on handleEvent updates person and family and calls refresh, and a
 * permanent focus loss on a text field runs commitEdit, which applies the edit and refreshes. Undo
 * inside the panel passes through a wrapper that first commits the focused field and then decides
 * whether the application's undo may run.
 */
package nl.oblano.atm.editor.lifeevent;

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
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.undo.EditUndoManager.EditEvent;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.editor.field.AbstractEntryField;
import nl.oblano.atm.editor.field.ConfirmableField;
import nl.oblano.atm.editor.field.SourceEnterField;
import nl.oblano.atm.editor.field.PersonLabel;
import nl.oblano.atm.ui.PanelManager;
import nl.oblano.atm.event.RelativeSelectedEvent;
import nl.oblano.atm.filter.PersonListFormatter;
import nl.oblano.event.EventListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for the panels that edit life events.
 */
public abstract class LifeEventPanel extends TooltipPanel implements EventListener {

    protected static final Logger LOGGER = LoggerFactory.getLogger(LifeEventPanel.class);

    private final MainWindow application;
    private final ComponentFocusListener focusTracker;

    /**
     * Person whose events are shown; changed only by a PersonListFormatter event in handleEvent.
     */
    private Person person;
    /**
     * Partner family set by a PARTNER RelativeSelectedEvent and set back to null whenever the
     * person changes.
     */
    private Family family;
    /**
     * While set, setEnabled does nothing, so the panel keeps its current editable state.
     */
    private boolean locked;
    private boolean suspended;
    /**
     * Set by ADD_EDIT or END_EDIT events; forceEdit clears it before committing, to learn whether
     * the commit recorded an edit.
     */
    private boolean editPending;
    /**
     * Result of forceEdit read by UndoActionWrapper; true lets the wrapped undo run.
     */
    private boolean forceUndo;

    /**
     * PERSON follows a person change, FAMILY a partner-family change, and REFRESH a reread of the
     * same selection.
     */
    protected enum UpdateType {PERSON, FAMILY, REFRESH}

    public LifeEventPanel(final MainWindow application) {
        super();
        this.application = application;
        this.focusTracker = new ComponentFocusListener();
        // The application's undo action is wrapped and bound under the same key in this panel's
        // action and input maps, so the undo keystroke used inside the panel resolves to the
        // wrapper, which commits pending text first.
        final AppAction rootUndoAction = application.getViewModel().getAction("EditUndoAction");
        final KeyStroke ks = rootUndoAction.getAccelerator();
        final AppAction childUndoAction = new UndoActionWrapper(rootUndoAction);
        getActionMap().put("EditUndoAction", childUndoAction);
        if (rootUndoAction.getAccelerator() != null) {
            getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ks, "EditUndoAction");
        }
    }

    @Override
    public void setEnabled(final boolean state) {
        if (this.locked) {
            return;
        }
        // Walks the whole component tree and switches the editable types it recognises.
        setContainerEditable(this, state);
    }

    @Override
    public void handleEvent(final EventObject event) {
        // The last focused field is committed before the person is swapped, because commitEdit
        // writes into this.person and must still see the outgoing person. The family is cleared
        // because it belonged to that person, and stays null until a PARTNER event sets it.
        if (event.getSource() instanceof PersonListFormatter) {
            final PersonListFormatter listFormatter = (PersonListFormatter)event.getSource();
            if (this.person != listFormatter.getCurrent()) {
                if (this.person != null) {
                    commitEdit(this.focusTracker.getLastFocused());
                }
                this.person = listFormatter.getCurrent();
                this.family = null;
                refresh(this.person, null, UpdateType.PERSON);
            }
        } else if (event instanceof RelativeSelectedEvent) {
            final RelativeSelectedEvent evt = (RelativeSelectedEvent)event;
            // Only partner selections matter; other relative selections leave the family
            // untouched.
            if (evt.getRelationType() != RelationRole.PARTNER) {
                return;
            }
            final Family prev = this.family;
            if (evt.getRelative() != null) {
                this.family = evt.getRelative().getFamily();
            } else {
                this.family = null;
            }
            // refresh runs only when the family actually changed, compared by identity.
            if (this.family != prev) {
                refresh(this.person, this.family, UpdateType.FAMILY);
            }
        } else if (event instanceof EditEvent) {
            final EditEvent evt = (EditEvent)event;
            // Any recorded edit marks editPending, which forceEdit reads after its commit.
            if (evt.getType() == EditEvent.EditEventType.ADD_EDIT || evt.getType() == EditEvent.EditEventType.END_EDIT) {
                this.editPending = true;
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public void setLocked(final boolean state) {
        this.locked = state;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public void setSuspended(final boolean state) {
        this.suspended = state;
        // Subclasses skip refresh while suspended, so resuming replays one REFRESH to show the
        // current state.
        if (!this.suspended) {
            refresh(this.person, this.family, UpdateType.REFRESH);
        }
    }

    public void forceEdit() {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(this + " - force edit");
        }

        final Component field = this.focusTracker.getLastFocused();
        // With no field ever focused there is nothing to commit, so undo is allowed outright.
        if (field == null) {
            this.forceUndo = true;
            return;
        }

        // Undo may proceed if nothing was committed or the commit recorded an edit.
        this.editPending = false;
        // Example: an invalid ConfirmableField makes commitEdit return false, so forceUndo is true
        // and undo proceeds.
        this.forceUndo = !commitEdit(field) || this.editPending;
        requestFocus();
        field.requestFocusInWindow();
    }

    protected void registerListeners(final List<Class<? extends EventObject>> events) {
        // Disables the panel, attaches focus tracking to the components that exist now, adds
        // EditEvent to the caller's list (so that list must be mutable) and registers on the
        // application event bus.
        setEnabled(false);
        addFocusTracking(this, this.focusTracker);
        events.add(EditEvent.class);
        this.application.getEventBus().registerForTypes(this, events);
    }

    protected FamilyTreeDocument getDocument() {
        return this.application.getDocument();
    }

    protected Person getPerson() {
        return this.person;
    }

    protected Family getFamily() {
        return this.family;
    }

    protected void reset() {
        // Subclasses call this first and then clear their own extra state.
        PanelManager.refresh(this);
    }

    /**
     * Declared protected and abstract, so that the editor panels of other packages can override it.
     */
    protected abstract void refresh(final Person person, final Family family, final UpdateType updateType);

    /**
     * Stores the given field's value into the person or family. It is called with a text field
     * from commitEdit, or with a check box or radio button from actionPerformed.
     */
    protected abstract void applyEdit(final Person person, final Family family, final Component field);

    /**
     * Only text components are committed here; other fields return false and reach applyEdit
     * through actionPerformed. Invalid ConfirmableField input is neither applied nor refreshed. On
     * a commit the order is applyEdit, then refresh so the fields show the stored values, then
     * commitValue on an AbstractEntryField.
     */
    private boolean commitEdit(final Component field) {
        if (field instanceof JTextComponent) {
            final boolean commit;
            if (field instanceof ConfirmableField) {
                commit = ((ConfirmableField)field).isInputValid();
            } else {
                commit = true;
            }
            if (commit) {
                applyEdit(this.person, this.family, field);
                refresh(this.person, this.family, UpdateType.REFRESH);
                if (field instanceof AbstractEntryField) {
                    ((AbstractEntryField)field).commitValue();
                }
            }
            return commit;
        }
        return false;
    }

    /**
     * Text fields and buttons get only the focus listener; check boxes and radio buttons also get
     * the action listener, since their changes are applied on action. A text component matches
     * first and is never searched for children, while other containers are walked recursively.
     */
    private static void addFocusTracking(final Container container, final ComponentFocusListener focusTracker) {
        for (final Component component: container.getComponents()) {
            if (component instanceof JTextComponent || component instanceof JButton) {
                component.addFocusListener(focusTracker);
            } else if (component instanceof JCheckBox) {
                component.addFocusListener(focusTracker);
                ((JCheckBox)component).addActionListener(focusTracker);
            } else if (component instanceof JRadioButton) {
                component.addFocusListener(focusTracker);
                ((JRadioButton)component).addActionListener(focusTracker);
            } else if (component instanceof Container) {
                addFocusTracking((Container)component, focusTracker);
            }
        }
    }

    private static void setContainerEditable(final Container container, final boolean state) {
        for (final Component component: container.getComponents()) {
            // Text components are made both non-editable and disabled together.
            if (component instanceof JTextComponent) {
                ((JTextComponent)component).setEditable(state);
                ((JTextComponent)component).setEnabled(state);
            } else if (component instanceof JCheckBox
                    || component instanceof JRadioButton
                    || component instanceof PersonLabel
                    || component instanceof SourceEnterField) {
                component.setEnabled(state);
            } else if (component instanceof Container) {
                setContainerEditable((Container)component, state);
            }
        }
    }

    /**
     * Keeps track of the last focused component and commits edits when focus is lost permanently or an action is
     * performed.
     */
    private class ComponentFocusListener implements ActionListener, FocusListener {

        private Component lastFocused;

        @Override
        public void focusGained(final FocusEvent evt) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(LifeEventPanel.this + " - " + evt.getSource() + " focus gained");
            }
            // The fact editor is told of each new focus owner.
            this.lastFocused = (Component)evt.getSource();
            application.getFactEditor().setFocusOwner(this.lastFocused);
        }

        @Override
        public void focusLost(final FocusEvent evt) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(LifeEventPanel.this + " - " + evt.getSource() + " focus lost - permanent " + !evt.isTemporary());
            }
            // A temporary loss, such as focus moving to another window, does not commit.
            if (!evt.isTemporary()) {
                commitEdit((Component)evt.getSource());
            }
        }

        @Override
        public void actionPerformed(final ActionEvent evt) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(LifeEventPanel.this + " - " + evt.getSource() + " action performed");
            }
            final Component component = (Component)evt.getSource();
            // Action events from a component without focus change nothing.
            if (component.hasFocus()) {
                applyEdit(LifeEventPanel.this.person, LifeEventPanel.this.family, component);
            }
        }

        public Component getLastFocused() {
            return this.lastFocused;
        }

    }

    /**
     * A class to intercept the undo action and to check if any editing is pending.
     */
    private class UndoActionWrapper extends AppAction {

        private final AppAction action;

        UndoActionWrapper(final AppAction undoAction) {
            this.action = undoAction;
        }

        @Override
        public void actionPerformed(final ActionEvent evt) {
            // forceEdit runs first so that typed but uncommitted text becomes an edit before undo.
            // The root action then runs only if forceUndo allows it and the action is enabled.
            forceEdit();
            if (forceUndo && this.action.isEnabled()) {
                this.action.actionPerformed(evt);
            }
        }

    }

}
