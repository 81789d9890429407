package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.swing.components.ChooserPanelBase;
import nl.oblano.application.swing.components.IntegerField;
import nl.oblano.application.swing.components.Label;
import nl.oblano.atm.MainWindow;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextKeys;

/**
 * This dialog can be used to enter an identification number. The dialog validates the identification number
 * against the persons that are known. Note that there are two modes: SELECT and MODIFY. In mode SELECT the
 * identification number must refer to an existing person, while in mode MODIFY the identification number must be
 * valid and not yet in use.
 */
public final class PersonIdDialog extends BaseDialog {

    /**
     * This enumeration defines the purpose of the dialog.
     */
    public enum Mode {

        /**
         * Use the dialog to select an existing person.
         */
        SELECT,

        /**
         * Use the dialog to enter a new, unused identification number.
         */
        MODIFY;

    }


    /**
     * Minimum size of the dialog, applied once in the constructor; the dialog cannot be resized.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(250, 100);

    private final IdInputPanel idPanel;

    private final Mode mode;

    /**
     * Stays null until OK passes the check for the current mode, so a cancelled dialog reports
     * null.
     */
    private Integer selectedId;


    /**
     * Creates the dialog.
     *
     * @param mainWindow the main window
     * @param mode       the purpose of the dialog
     */
    public PersonIdDialog(final MainWindow mainWindow, final Mode mode) {
        super(mainWindow);
        this.mode = mode;
        // The mode picks the title here and, in accept, the check that is applied to the entered
        // number.
        if (mode == Mode.SELECT) {
            setTitleSource(TextKeys.keyOf("Title|GoToPerson"));
        } else if (mode == Mode.MODIFY) {
            setTitleSource(TextKeys.keyOf("Title|IdNumber"));
        }
        setResizable(false);
        setMinimumSize(DIALOG_SIZE);
        this.idPanel = new IdInputPanel();
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
        add(this.idPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    /**
     * Overrides the default implementation of setting the visibility of the dialog.
     *
     * @param visible true or false
     */
    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            // Cleared on every show so a number confirmed in an earlier use does not carry over
            // into this one.
            this.selectedId = null;
        }
        super.setVisible(visible);
    }

    /**
     * Gets the selected identification number. Returns {@code null} if no identification number was selected.
     *
     * @return the selected identification number
     */
    public Integer getSelectedId() {
        return this.selectedId;
    }

    /**
     * Sets the focus to the input field.
     */
    @Override
    protected void onFirstFocus() {
        this.idPanel.focus();
    }

    /**
     * Checks the entered identification number and sets the field <i>selectedId</i> to the identification number after
     * all controls returned successfully. Shows a message if the controls fail.
     */
    @Override
    protected void accept() {
        // OK sends the entered number to the check for the current mode. On failure a message is
        // shown and the dialog stays open.
        switch (this.mode) {
            case SELECT -> selectPerson(this.idPanel.getValue());
            case MODIFY -> validateAndSelectNewId(this.idPanel.getValue());
        }
    }

    private void selectPerson(final int id) {
        // SELECT accepts only a number that belongs to a known person.
        if (getAtmWindow().getGenealogyData().getPerson(id) == null) {
            Dialogs.showInformation(
                    this, new KeyedMessage("Msg|NoPersonFoundWithId", String.valueOf(id)));
            return;
        }
        // The number is stored before the dialog is hidden, so the caller can read it as soon as
        // the dialog closes.
        this.selectedId = id;
        setVisible(false);
    }

    private void validateAndSelectNewId(final int id) {
        // MODIFY accepts 0 to 1_000_000 inclusive, and only if no person has that number yet. An
        // out-of-range number is reported before any lookup, so -5 gives the invalid-number
        // message, not the in-use one.
        if (id >= 0 && id <= 1_000_000) {
            if (getAtmWindow().getGenealogyData().getPerson(id) == null) {
                this.selectedId = id;
                setVisible(false);
            } else {
                Dialogs.showInformation(
                        this, new KeyedMessage("Msg|IdNumberUsed", String.valueOf(id)));
            }
        } else {
            Dialogs.showInformation(
                    this, new KeyedMessage("Msg|InvalidIdNumber", String.valueOf(id)));
        }
    }


    /**
     * This panel shows an input field for the identification number.
     */
    private static class IdInputPanel extends ChooserPanelBase {

        private final IntegerField idField;

        /**
         * Creates the panel and adds the input field to the panel.
         */
        IdInputPanel() {
            super();
            idField = new IntegerField(7);
            setLayout(new MigLayout("insets 10 0 10 0, gapx 10!"));
            add(new Label(TextKeys.keyOf("Field|IdNumber")));
            add(idField);
        }

        /**
         * Sets the focus on the input field.
         */
        public void focus() {
            idField.requestFocusInWindow();
        }

        /**
         * Gets the identification number entered by the user.
         *
         * @return the identification number
         */
        public Integer getValue() {
            return idField.getValue();
        }

    }

}
