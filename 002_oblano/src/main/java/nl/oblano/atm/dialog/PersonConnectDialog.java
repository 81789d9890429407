/*
 * Lets the user pick one person from a PersonListPanel to connect to. The dialog can be resized
 * but not made smaller than 600 by 400, and main-window editing is off while it is shown. saveData
 * keeps the selected person or warns and stays open. The list panel is refreshed each time the
 * dialog is hidden.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.person.list.PersonListPanel;
import nl.oblano.messages.Literals;

public final class PersonConnectDialog extends AtmDialog {

    private static final Dimension size = new Dimension(600, 400);

    private final PersonListPanel panel;
    /**
     * Unlike the other selection dialogs, this field is not cleared when the dialog is shown, so
     * it keeps the last saved person across openings.
     */
    private Person person;

    public PersonConnectDialog(final MainWindow parent) {
        super(parent);

        setResizable(true);
        setMinimumSize(size);

        panel = new PersonListPanel(this);
        // The OK button is labelled Connect.
        setOkText(Literals.literal("Button|Connect"));

        final ButtonPanel buttonBar =
                new ButtonPanel(getOkButton(), getCancelButton());

        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public String getStorageKey() {
        return "PersonConnectDialog";
    }

    @Override
    public void setVisible(final boolean b) {
        getApp().setEditingEnabled(!b);
        // The list is refreshed on every hide, whether or not a person was saved.
        if (!b) {
            panel.refresh();
        }
        super.setVisible(b);
    }

    @Override
    public void saveData() {
        person = panel.getSelectedPerson();
        if (person == null) {
            MessageDialogs.showWarning(this, Literals.literal("Msg|NoPersonSelected"));
        } else {
            setVisible(false);
        }
    }

    public Person getPerson() {
        return person;
    }

}
