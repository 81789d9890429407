/*
 * Asks which event of a person, or of one of that person's partner families, a portrait should
 * move to. Callers pass the person through setPerson, which rebuilds the panel, then show the
 * dialog; setVisible clears the previous result, packs and disables editing in the main window
 * while the dialog is open. The panel enables only the event choices that can take the portrait.
 * On OK, saveData reads the chosen event type and its target entity and stays open with a warning
 * while no type is selected. getTarget and getEventType return the result after the dialog hides.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.BookmarkBar;
import nl.oblano.application.widgets.EnumButtonGroup;
import nl.oblano.application.widgets.EnumRadioButton;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.Literals;

/**
 * Dialog for selecting the event of a person or family
 * to move a portrait to.
 */
public final class MovePortraitDialog extends AtmDialog {

    private final MovePortraitPanel movePanel;
    /**
     * The person for a personal event type, the selected family otherwise; null until a valid OK.
     */
    private GenealogyEntity target;
    private EventType eventType;

    public MovePortraitDialog(final MainWindow app) {

        super(app);

        this.setDialogTitle(Literals.literal("Title|MovePortrait"));

        this.movePanel = new MovePortraitPanel();
        final BookmarkBar buttonPanel = new BookmarkBar(this.getOkButton(), this.getCancelButton());

        this.add(this.movePanel, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);

        this.pack();
        this.setResizable(false);

        this.setManualItem(ActionType.PORTRAIT.getManualItem());
    }

    @Override
    public void setVisible(final boolean status) {

        // Clears the last result and repacks, because setPerson may have added or removed the
        // family section since the last pack.
        if (status) {
            this.target = null;
            this.eventType = null;
            this.pack();
        }

        // Editing in the main window is disabled while the dialog is open and enabled again when
        // it hides.
        this.getApp().setEditingEnabled(!status);
        super.setVisible(status);
    }


    /**
     * Must be called before the dialog is shown, so the pack in setVisible sizes it for this
     * person's panels.
     */
    public void setPerson(final Person person) {
        this.movePanel.setPerson(person);
    }


    public GenealogyEntity getTarget() {
        return this.target;
    }


    public EventType getEventType() {
        return this.eventType;
    }


    @Override
    protected void saveData() {
        this.target = this.movePanel.getTarget();
        this.eventType = this.movePanel.getEventType();
        // An event type is required; without one, the warning is shown and the dialog stays open
        // with the result fields still set to null.
        if (this.eventType == null) {
            MessageDialogs.showWarning(this, Labels.nothingSelected);
        } else {
            this.setVisible(false);
        }
    }


    private static class MovePortraitPanel extends TooltipPanel {

        /**
         * One button group across personal and family event types, so exactly one type from either
         * section can be selected.
         */
        private final EnumButtonGroup<EventType> eventTypes;
        private final JComboBox<Family> families;
        private final TooltipPanel personalPanel;
        private final TooltipPanel familyPanel;
        private Person person;

        MovePortraitPanel() {
            // Personal and family types go to two panels; the panels are added to this one only in
            // setPerson.
            this.eventTypes = new EnumButtonGroup<>(EventType.class.getEnumConstants());
            this.families = new JComboBox<>();
            // Changing the family re-evaluates which family events are still free.
            this.families.addActionListener(new FamilyListener());

            this.personalPanel = new TooltipPanel(new MigLayout("insets 0, gapy 2!, flowy"));
            for (final EnumRadioButton button: this.eventTypes.getButtons()) {
                if (((EventType)button.getEnumValue()).isPersonal()) {
                    this.personalPanel.add(button);
                }
            }

            this.familyPanel = new TooltipPanel(new MigLayout("insets 0, gapy 2!, flowy"));
            this.familyPanel.add(this.families, "growx, pushx");
            for (final EnumRadioButton button: this.eventTypes.getButtons()) {
                if (!((EventType)button.getEnumValue()).isPersonal()) {
                    this.familyPanel.add(button);
                }
            }

            this.setLayout(new MigLayout("insets 0, gapy 10!, flowy"));
        }


        /**
         * Clears any earlier choice and enables each personal type that can take the portrait. The
         * section is then rebuilt: the personal panel always, the family panel only when at least
         * one partner family has a relationship. Families without a relationship are never
         * offered.
         */
        public void setPerson(final Person person) {
            this.person = person;

            this.eventTypes.clearSelection();
            for (final EnumRadioButton button: this.eventTypes.getButtons()) {
                if (((EventType)button.getEnumValue()).isPersonal()) {
                    // the fact event is always available, other personal events
                    // only when they have no material yet
                    button.setEnabled(button.getEnumValue() == EventType.FACT ||
                            !hasEvent(person, (EventType)button.getEnumValue()));
                }
            }

            // Removing all children first prevents the family panel from lingering when the new
            // person has no usable family.
            this.removeAll();
            this.add(this.personalPanel);

            if (!person.getPartnerFamilies().isEmpty()) {
                // When the person has no partner families, this step is skipped; the family panel
                // is not added, so the stale list is never shown.
                this.families.removeAllItems();
                for (final Family family: person.getPartnerFamilies()) {
                    if (family.getRelationship() != null) {
                        this.families.addItem(family);
                    }
                }
                if (this.families.getItemCount() > 0) {
                    this.add(this.familyPanel);
                }
                // The first family added becomes selected, and this call sets the family buttons
                // for it.
                this.updateFamilies();
            }
        }


        public EventType getEventType() {
            return this.eventTypes.getSelectedValue();
        }


        /**
         * Returns null when no type is selected. A family type with no selected family also yields
         * null.
         */
        public GenealogyEntity getTarget() {
            final EventType eventType = this.getEventType();
            if (eventType == null) {
                return null;
            }
            return eventType.isPersonal() ?
                    this.person : (GenealogyEntity)this.families.getSelectedItem();
        }


        private void updateFamilies() {
            final Family family = (Family)this.families.getSelectedItem();
            // With no family selected, the family buttons keep their previous enabled state.
            if (family == null) {
                return;
            }
            for (final EnumRadioButton button: this.eventTypes.getButtons()) {
                if (!((EventType)button.getEnumValue()).isPersonal()) {
                    // A family event type is offered only when that family has no event of that
                    // type with material yet.
                    button.setEnabled(!hasEvent(family, (EventType)button.getEnumValue()));
                }
            }
        }


        /**
         * True only when the entity has an event of that type and that event already has material.
         * A missing event, or one without material, leaves the type free.
         */
        private static boolean hasEvent(final GenealogyEntity annotatable, final EventType eventType) {
            final LifeEvent event = annotatable.getLifeEvent(eventType.getLifeEventClass());
            return event != null && event.hasMaterial();
        }


        private class FamilyListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent e) {
                updateFamilies();
            }

        }

    }

}
