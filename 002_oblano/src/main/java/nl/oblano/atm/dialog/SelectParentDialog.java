/*
 * Asks which partner of a family the children being assigned relate to, offering one radio button
 * per partner under a note. setFamily rebuilds the buttons, and setVisible(true) clears the last
 * result and repacks so the dialog fits them, which means setFamily should come first. While the
 * dialog is shown, main-window editing is off. saveData keeps the chosen partner, or warns and
 * stays open if none is chosen.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.LabelledRadioButton;
import nl.oblano.application.widgets.MessageLabel;
import nl.oblano.application.swing.components.SelectableGroup;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.Literals;
import nl.oblano.messages.ValueHolder;

public final class SelectParentDialog extends AtmDialog {

    private final ParentPanel familyPanel;
    /**
     * Null until saveData finds a selection; cleared each time the dialog is shown.
     */
    private Person person;

    public SelectParentDialog(final MainWindow mainWindow) {
        super(mainWindow);

        setDialogTitle(Literals.literal("Title|SelectParent"));

        familyPanel = new ParentPanel();

        final ButtonPanel buttonBar =
                new ButtonPanel(getOkButton(), getCancelButton());

        add(familyPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        pack();
        setResizable(false);
    }

    @Override
    public void setVisible(final boolean b) {
        if (b) {
            // Clearing person keeps an earlier answer out of this opening, and pack fits the
            // buttons setFamily just built.
            person = null;
            pack();
        }
        getApp().setEditingEnabled(!b);
        super.setVisible(b);
    }

    public void setFamily(final Family family) {
        familyPanel.showPartners(family);
    }

    public Person getPerson() {
        return person;
    }

    @Override
    protected void saveData() {
        person = familyPanel.getSelectedPerson();
        if (person == null) {
            // With no selection, the dialog stays open and person stays null.
            MessageDialogs.showWarning(this, Labels.nothingSelected);
        } else {
            setVisible(false);
        }
    }


    private static class ParentPanel extends BorderedPanel {

        private final MessageLabel note;
        private final SelectableGroup list;

        ParentPanel() {
            note = new MessageLabel(Literals.literal("Msg|RelationshipWithChildrenToAssign"));
            list = new SelectableGroup();

            setLayout(new MigLayout("insets 0, gapy 2!, flowy"));
        }

        public void showPartners(final Family family) {
            // removeAll also removes the note, so it is added back first, and clearButtons keeps
            // old buttons out of the selection group.
            removeAll();
            add(note, "gapbottom 15");
            list.clearButtons();
            // Each partner gets a button, and none is preselected, so the user must pick one or
            // get the warning in saveData.
            for (final Person partner : family.getPartners()) {
                final LabelledRadioButton button = new LabelledRadioButton(new PersonItem(partner));
                list.add(button);
                add(button);
            }
        }

        public Person getSelectedPerson() {
            // The cast holds because showPartners adds only LabelledRadioButtons that hold a
            // PersonItem.
            final LabelledRadioButton button = (LabelledRadioButton)list.getSelectedButton();
            if (button != null) {
                return ((PersonItem)button.getValue()).getValue();
            }
            return null;
        }

    }


    /**
     * Wraps a partner as the button's value, so getSelectedPerson can get the Person back with
     * getValue.
     */
    private static class PersonItem extends ValueHolder<Person> {

        PersonItem(final Person p) {
            super(p);
        }

    }

}
