package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import net.miginfocom.swing.MigLayout;

import nl.oblano.atm.MainWindow;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.IntegerField;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.util.AppException;

/**
 * This dialog allows the user to select a person or to enter an identification number.
 */
@SuppressWarnings("ResultOfObjectAllocationIgnored")
public final class IdNumberDialog extends AtmDialog {

    /** Dialog modes. */
    public enum IdNumberMode {
        SELECT, MODIFY
    }

    /** The size of the dialog. */
    private static final Dimension SIZE = new Dimension(250, 100);

    /** The small panel with the id field. */
    private final IdNumberPanel panel;

    /** The current mode. */
    private final IdNumberMode mode;

    /** The selected id. */
    private Integer selectedId;


    /**
     * Constructs the dialog.
     * @param app the application instance
     * @param mode the dialog mode
     */
    public IdNumberDialog(final MainWindow app, final IdNumberMode mode) {
        super(app);
        this.mode = mode;
        // Only these two modes exist, and each gets its own title.
        switch (mode) {
            case SELECT:
                setDialogTitle(Literals.literal("Title|GoToPerson"));
                break;
            case MODIFY:
                setDialogTitle(Literals.literal("Title|IdNumber"));
                break;
        }
        panel = new IdNumberPanel();
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        // Packed before the minimum size is applied and resizing is turned off, so the dialog is
        // at least 250 by 100 pixels.
        pack();
        setMinimumSize(SIZE);
        setResizable(false);
    }

    /**
     * Shows the dialog.
     * @param visible indicates if the dialog is shown or hidden
     */
    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            // Reset on each showing, so a null id after closing means no id was accepted.
            selectedId = null;
        }
        super.setVisible(visible);
    }

    /**
     * Gets the id that was selected/created by the user.
     * @return the id
     */
    public Integer getSelectedId() {
        return selectedId;
    }

    /**
     * Provide the main focus to this component when this dialog is opened.
     * Sets the focus to the text field.
     */
    @Override
    protected void onFocusGained() {
        panel.focusField();
    }

    /**
     * Handles the save action.
     */
    @Override
    protected void saveData() {
        // readId throws AppException for input it cannot read. The message is shown and the dialog
        // stays open.
        try {
            switch (mode) {
                case SELECT:
                    selectPerson(panel.readId());
                    break;
                case MODIFY:
                    assignNewId(panel.readId());
                    break;
            }
        } catch (final AppException e) {
            MessageDialogs.showException(this, e);
        }
    }

    // выбор личности
    private void selectPerson(final int id) {
        // Only the id of an existing person is accepted; otherwise the dialog stays open for
        // another try.
        if (getApp().getGenealogyData().getPerson(id) == null) {
            MessageDialogs.showInformation(this, new MessageKey("Msg|NoPersonFoundWithId", String.valueOf(id)));
        } else {
            this.selectedId = id;
            setVisible(false);
        }
    }

    // установка нового идентификатора
    private void assignNewId(final int id) {
        // Accepted ids run from 0 to 1000000 inclusive and must not belong to any person yet.
        if (id < 0 || id > 1000000) {
            MessageDialogs.showInformation(this, new MessageKey("Msg|InvalidIdNumber", String.valueOf(id)));
        } else {
            // check if id is used
            if (getApp().getGenealogyData().getPerson(id) != null) {
                MessageDialogs.showInformation(this, new MessageKey("Msg|IdNumberUsed", String.valueOf(id)));
            } else {
                this.selectedId = id;
                setVisible(false);
            }
        }
    }



    /**
     * The small panel with the id field.
     */
    private static class IdNumberPanel extends BorderedPanel {

        /** The id field.*/
        private final IntegerField idField;


        /**
         * Constructs the panel.
         */
        IdNumberPanel() {
            idField = new IntegerField(7);
            setLayout(new MigLayout("insets 10 0 10 0, gapx 10!"));
            add(new ValueLabel(Literals.literal("Field|IdNumber")));
            add(idField);
        }

        /**
         * Provide the main focus to this component when this dialog is opened.
         * Sets the focus to the text field.
         */
        public void focusField() {
            idField.requestFocusInWindow();
        }

        /**
         * Returns the entered id.
         * @return the id
         */
        public Integer readId() throws AppException {
            return idField.getValue();
        }

    }

}
