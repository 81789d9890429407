/*
 * Lets the user choose which event, of a person or of one of their partner families, the portrait
 * is moved to. setPerson must be called before showing: it enables personal event buttons and
 * fills a combo box with partner families that have a relationship. Choosing another family
 * re-checks which family event buttons are enabled. accept reads the chosen event type and the
 * record that owns it, and keeps the dialog open with a warning when no type is chosen. The main
 * window's log menu is disabled while the dialog is shown.
 */
package nl.oblano.atm.dialogs;

import static nl.oblano.application.util.DialogUtil.showWarning;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.components.BasePanel;
import nl.oblano.application.gui.components.ButtonBar;
import nl.oblano.application.gui.components.ChooserPanelBase;
import nl.oblano.application.gui.components.OptionButton;
import nl.oblano.application.gui.components.OptionGroup;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Record;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.text.TextKeys;

/**
 * Dialog for specifying a different event to place the portrait.
 */
public final class MovePortraitDialog extends BaseDialog {

    private final MovePortraitPanel panel;

    private EventType selectedEventType;
    private Record selectedRecord;


    public MovePortraitDialog(final MainWindow mainWindow) {
        super(mainWindow);
        setTitleSource(TextKeys.keyOf("Title|MovePortrait"));
        setResizable(false);

        panel = new MovePortraitPanel();
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());

        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        initialize(CheckKind.PORTRAIT.getText());
    }

    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            selectedRecord = null;
            selectedEventType = null;
            // pack() is needed because setPerson may have added or removed the family panel since
            // the last showing.
            pack();
        }
        // This runs on both show and hide, so the log menu is switched off for exactly as long as
        // the dialog is visible.
        getAtmWindow().setLogMenuEnabled(!visible);
        super.setVisible(visible);
    }

    public void setPerson(final Person person) {
        panel.setPerson(person);
    }

    public Record getSelectedRecord() {
        return selectedRecord;
    }

    public EventType getEventType() {
        return selectedEventType;
    }

    @Override
    protected void accept() {
        // The record is read before the type is checked; getRecord returns null when no type is
        // chosen, so a rejected accept leaves both fields null.
        selectedRecord = panel.getRecord();
        selectedEventType = panel.getEventType();
        if (selectedEventType == null) {
            showWarning(this, EventTexts.NOTHING_SELECTED);
        }
        else {
            setVisible(false);
        }
    }


    private static class MovePortraitPanel extends ChooserPanelBase {

        private final OptionGroup<EventType> eventGroup = new OptionGroup<>(
            EventType.class.getEnumConstants());
        private final JComboBox<Family> familyBox = new JComboBox<>();
        private final BasePanel personalPanel;
        private final BasePanel familyPanel;

        private Person person;

        MovePortraitPanel() {

            // Changing the family re-checks its events, because each family has its own life
            // events.
            familyBox.addActionListener(new FamilyChangeListener());

            personalPanel = new BasePanel(new MigLayout("insets 0, gapy 2!, flowy"));
            // Both panels hold buttons of the single eventGroup, so getSelectedValue yields one
            // type whichever panel it was chosen in.
            for(final OptionButton button: eventGroup.getButtons()) {
                if(((EventType)button.getValue()).isPersonal()) {
                    personalPanel.add(button);
                }
            }

            familyPanel = new BasePanel(new MigLayout("insets 0, gapy 2!, flowy"));
            familyPanel.add(familyBox, "growx, pushx");
            for(final OptionButton button: eventGroup.getButtons()) {
                if(!((EventType)button.getValue()).isPersonal()) {
                    familyPanel.add(button);
                }
            }

            // No panels are added here; setPerson adds them, because which panels appear depends
            // on the person.
            setLayout(new MigLayout("insets 0, gapy 10!, flowy"));
        }

        public void setPerson(final Person person) {
            this.person = person;
            // The selection is cleared so that a choice made for an earlier person does not carry
            // over.
            eventGroup.clearSelection();
            for(final OptionButton button: eventGroup.getButtons()) {
                if(((EventType)button.getValue()).isPersonal()) {
                    // FACT is always enabled; any other personal event is enabled only when the
                    // person does not already have that event with material.
                    button.setEnabled(
                        button.getValue() == EventType.FACT || 
                        !hasMaterialFor(person, (EventType)button.getValue()));
                }
            }
            // The content is rebuilt for each person. For example, a person with two partner
            // families, one of which has a null relationship, gets a box holding one family, and
            // the family panel is shown.
            removeAll();
            add(personalPanel);
            if(!person.getPartnerFamilies().isEmpty()) {
                familyBox.removeAllItems();
                for(final Family family: person.getPartnerFamilies()) {
                    if(family.getRelationship() != null) {
                        familyBox.addItem(family);
                    }
                }
                if(familyBox.getItemCount() > 0) {
                    add(familyPanel);
                }
                // updateFamilyEvents returns early when no family is selected, which covers the
                // case where every partner family lacks a relationship.
                updateFamilyEvents();
            }
        }

        public EventType getEventType() {
            return eventGroup.getSelectedValue();
        }

        public Record getRecord() {
            final EventType type = getEventType();
            if(type == null) {
                return null;
            }
            if(type.isPersonal()) {
                return person;
            }
            else {
                // For a family event, the owning record is the family currently selected in the
                // box.
                return (Record)familyBox.getSelectedItem();
            }
        }

        private void updateFamilyEvents() {
            final Family selectedItem = (Family)familyBox.getSelectedItem();
            if(selectedItem == null) {
                return;
            }
            for(final OptionButton button: eventGroup.getButtons()) {
                if(!((EventType)button.getValue()).isPersonal()) {
                    button.setEnabled(!hasMaterialFor(selectedItem, (EventType)button.getValue()));
                }
            }
        }

        /**
         * This is true only when the record has an event of the type's class and that event
         * reports material; a missing event counts as having no material.
         */
        private static boolean hasMaterialFor(final Record record, final EventType eventType) {
            final LifeEvent event = record.getLifeEvent(eventType.getLifeEventClass());
            return event != null && event.hasMaterial();
        }

        private class FamilyChangeListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent event) {
                updateFamilyEvents();
            }

        }

    }

}
