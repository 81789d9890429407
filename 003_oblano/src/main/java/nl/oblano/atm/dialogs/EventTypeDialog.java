/*
 * Lets the user pick one Association.Type from a set that depends on the event role. The personal
 * event witness role gets the personal event types, and every other role gets the relationship
 * types. setEventRole rebuilds the buttons and clears the selection only when the role changes.
 * Each showing clears the previous result, repacks, and disables the main window's log menu until
 * the dialog is hidden. OK with nothing selected shows a warning and keeps the dialog open.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.swing.component.ButtonBar;
import nl.oblano.application.swing.component.ChooserPanelBase;
import nl.oblano.application.swing.component.OptionButton;
import nl.oblano.application.swing.component.OptionGroup;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.EventRole;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.text.TextKeys;

/**
 * Dialog to choose an event type.
 */
public final class EventTypeDialog extends BaseDialog {

    private final EventTypePanel panel;
    /**
     * Null until OK is pressed with a selection during the current showing.
     */
    private Association.Type eventType;

    /**
     * Constructor.
     * @param window the parent window
     */
    public EventTypeDialog(final MainWindow window) {
        super(window);
        this.setTitleSource(TextKeys.keyOf("Title|Event"));
        this.setResizable(false);
        this.panel = new EventTypePanel();
        final ButtonBar buttonBar = new ButtonBar(this.getOkButton(), this.getCancelButton());
        this.add(this.panel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public void setVisible(final boolean visible) {
        if(visible) {
            this.eventType = null;
            // Repacked on each showing because setEventRole may have swapped in a different set of
            // buttons.
            this.pack();
        }
        // The log menu is disabled while the dialog is visible and enabled again when it is
        // hidden.
        this.getAtmWindow().setLogMenuEnabled(!visible);
        super.setVisible(visible);
    }

    /**
     * Sets the role of the event.
     * @param role  the event role
     */
    public void setEventRole(final EventRole role) {
        this.panel.setRole(role);
    }

    /**
     * @return the event type or {@code null} when nothing is selected
     */
    public Association.Type getEventType() {
        return this.eventType;
    }

    @Override
    protected void accept() {
        this.eventType = this.panel.getEventType();
        if(this.eventType == null) {
            Dialogs.showWarning(this, EventTexts.NOTHING_SELECTED);
        } else {
            this.setVisible(false);
        }
    }

    private static class EventTypePanel extends ChooserPanelBase {

        private final OptionGroup<Association.Type> personalEventTypes;
        private final OptionGroup<Association.Type> relationshipTypes;

        /**
         * Null until setEventRole is first called with a non-null role; getEventType dereferences
         * it, so that call has to come before OK.
         */
        private OptionGroup<Association.Type> currentTypes;
        private EventRole role;

        EventTypePanel() {
            super();
            this.personalEventTypes = new OptionGroup<>(Association.Type.getPersonalEventTypes());
            this.relationshipTypes = new OptionGroup<>(Association.Type.getRelationshipTypes());
            this.setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 1"));
        }

        public void setRole(final EventRole role) {
            // For the same role, the existing buttons and any previous selection are kept.
            if(this.role != role) {
                this.role = role;
                if(role == EventRole.PERSONAL_EVENT_WITNESS) {
                    this.currentTypes = this.personalEventTypes;
                } else {
                    this.currentTypes = this.relationshipTypes;
                }
                this.currentTypes.clearSelection();
                this.removeAll();
                for(final OptionButton option: this.currentTypes.getButtons()) {
                    this.add(option);
                }
            }
        }

        public Association.Type getEventType() {
            return this.currentTypes.getSelected();
        }

    }

}
