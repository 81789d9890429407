/*
 * Asks whether a person should also be connected to a partner's family, offering one radio button
 * per partner family. setPerson rebuilds the buttons, and setVisible(true) clears the last result
 * and repacks so the dialog fits the new list. This means setPerson should be called before the
 * dialog is shown. While the dialog is visible, editing in the main window is turned off. saveData
 * keeps the chosen family or, if none is chosen, warns and leaves the dialog open.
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
import nl.oblano.messages.Translatable;

public final class ConnectDialog extends AtmDialog {

    private final ConnectPanel familyPanel;
    /**
     * Null until saveData finds a selection; it is cleared each time the dialog is shown, so
     * closing without a valid choice leaves it null.
     */
    private Family family;

    public ConnectDialog(final MainWindow mainWindow) {
        super(mainWindow);

        setDialogTitle(Literals.literal("Title|Connect"));

        familyPanel = new ConnectPanel(mainWindow);

        // The OK and cancel buttons read Yes and No, because the note asks a yes-or-no question.
        setOkText(Literals.literal("Button|Yes"));
        setCancelText(Literals.literal("Button|No"));

        final ButtonPanel buttonBar =
                new ButtonPanel(getOkButton(), getCancelButton());

        add(familyPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        pack();
        setResizable(false);
    }

    @Override
    public void setVisible(final boolean b) {
        // Clearing family here stops a result from an earlier opening leaking into this one, and
        // pack sizes the dialog to the buttons setPerson just added.
        if (b) {
            family = null;
            pack();
        }
        // Main-window editing is off while the dialog is shown and back on when it is hidden.
        getApp().setEditingEnabled(!b);
        super.setVisible(b);
    }

    public Family getFamily() {
        return family;
    }

    public void setPerson(final Person person) {
        familyPanel.showPersonFamilies(person);
    }

    @Override
    protected void saveData() {
        family = familyPanel.getSelectedFamily();
        if (family == null) {
            // No family is stored as a result; the dialog stays open so the user can choose or
            // cancel.
            MessageDialogs.showWarning(this, Labels.nothingSelected);
        } else {
            setVisible(false);
        }
    }


    private static class ConnectPanel extends BorderedPanel {

        /**
         * Created once and added again on every rebuild, because removeAll also removes it.
         */
        private final MessageLabel note;
        private final SelectableGroup list;
        private final MainWindow app;

        ConnectPanel(final MainWindow mainWindow) {
            app = mainWindow;

            note = new MessageLabel(Literals.literal("Msg|AlsoConnectToOtherParent"));
            list = new SelectableGroup();

            setLayout(new MigLayout("insets 0, gapy 2!, flowy"));
        }

        public void showPersonFamilies(final Person person) {
            // removeAll drops the old buttons from the panel, and clearButtons drops them from the
            // group, so stale buttons cannot be returned by getSelectedFamily.
            removeAll();
            add(note, "gapbottom 15");
            list.clearButtons();
            // The family selected in the main view is read once, so it can be preselected below.
            final Family selectedFamily = app.getViewModel().getSelectedFamily();
            for (final Family family : person.getPartnerFamilies()) {
                final Person partner = family.getPartnerOf(person);
                // Families with no known partner get no button; a person who has only such
                // families sees an empty list, and saveData will warn.
                if (partner != null) {
                    final LabelledRadioButton button = new LabelledRadioButton(new FamilyPartnerItem(family, partner));
                    list.add(button);
                    add(button);
                    // The match is by identity; if none matches, nothing is preselected.
                    if (family == selectedFamily) {
                        button.setSelected(true);
                    }
                }
            }
        }

        public Family getSelectedFamily() {
            // The cast holds because showPersonFamilies adds only LabelledRadioButtons that hold a
            // FamilyPartnerItem.
            final LabelledRadioButton button = (LabelledRadioButton)list.getSelectedButton();
            if (button != null) {
                return ((FamilyPartnerItem)button.getValue()).getFamily();
            }
            return null;
        }

    }


    /**
     * Pairs a family with the partner shown for it, so the button shows the partner's name but
     * gives back the family.
     */
    private static class FamilyPartnerItem implements Translatable {

        private final Family family;
        private final Person person;

        FamilyPartnerItem(final Family family, final Person person) {
            this.family = family;
            this.person = person;
        }

        public Family getFamily() {
            return family;
        }

        @Override
        public String toString() {
            return person.getName().toString();
        }

    }

}
