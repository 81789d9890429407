/*
 * Asks the user to pick one of a person's partners, offering one radio button per partner with no
 * explanatory note. setPerson rebuilds the buttons, and setVisible(true) clears the last result
 * and repacks so the dialog fits them. While the dialog is visible, editing in the main window is
 * turned off. saveData keeps the chosen partner, or warns and stays open if none is chosen, and
 * callers read the result from getPerson.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.LabelledRadioButton;
import nl.oblano.application.swing.components.SelectableGroup;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Translatable;

public final class SelectPartnerDialog extends AtmDialog {

    private final PartnerPanel panel;
    /**
     * Null until saveData finds a selection; cleared each time the dialog is shown.
     */
    private Person person;

    public SelectPartnerDialog(final MainWindow mainWindow) {
        super(mainWindow);

        setDialogTitle(Literals.literal("Title|SelectPartner"));

        panel = new PartnerPanel();

        final ButtonPanel buttonBar =
                new ButtonPanel(getOkButton(), getCancelButton());

        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        pack();
        setResizable(false);
    }

    @Override
    public void setVisible(final boolean b) {
        if (b) {
            // Clearing person stops a choice from an earlier opening being returned, and pack
            // sizes the dialog to the buttons setPerson added.
            person = null;
            pack();
        }
        // Main-window editing is off while the dialog is shown and back on when it is hidden.
        getApp().setEditingEnabled(!b);
        super.setVisible(b);
    }

    public Person getPerson() {
        return person;
    }

    public void setPerson(final Person person) {
        panel.showPartners(person);
    }

    @Override
    protected void saveData() {
        person = panel.getSelectedPerson();
        if (person == null) {
            // With no selection, person stays null and the dialog stays open.
            MessageDialogs.showWarning(this, Labels.nothingSelected);
        } else {
            setVisible(false);
        }
    }


    private static class PartnerPanel extends BorderedPanel {

        private final SelectableGroup list;

        PartnerPanel() {
            list = new SelectableGroup();

            setLayout(new MigLayout("insets 0, gapy 2!, flowy"));
        }

        public void showPartners(final Person person) {
            // removeAll and clearButtons drop the previous person's buttons from both the panel
            // and the group.
            removeAll();
            list.clearButtons();
            // Every partner gets a button, and none starts selected; a person with no partners
            // gets an empty panel, and saveData will then warn.
            for (final Person partner : person.getPartners()) {
                final LabelledRadioButton button = new LabelledRadioButton(new PartnerItem(partner));
                list.add(button);
                add(button);
            }
        }

        public Person getSelectedPerson() {
            // The cast holds because showPartners adds only LabelledRadioButtons that hold a
            // PartnerItem.
            final LabelledRadioButton button = (LabelledRadioButton)list.getSelectedButton();
            if (button != null) {
                return ((PartnerItem)button.getValue()).getPerson();
            }
            return null;
        }

    }


    /**
     * Holds the partner, so the button can show the partner's name and getSelectedPerson can get
     * the Person back.
     */
    private static class PartnerItem implements Translatable {

        private final Person person;

        PartnerItem(final Person person) {
            this.person = person;
        }

        public Person getPerson() {
            return person;
        }

        @Override
        public String toString() {
            // The button label is the partner's name as text.
            return person.getName().toString();
        }

    }

}
