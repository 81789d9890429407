package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import nl.oblano.application.actions.TextComponentAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialog.BirthDateDialog;
import nl.oblano.atm.editor.field.DateField;
import nl.oblano.messages.EllipsisMessage;

/**
 * Calculates a birth date from the age of the selected person at a dated event and puts it into
 * the date field whose popup menu holds the action.
 */
public final class PersonCalculateBirthDateAction extends TextComponentAction {

    private final MainWindow mainWindow;
    private BirthDateDialog dialog;

    public PersonCalculateBirthDateAction(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        setName(new EllipsisMessage("Action|Person|CalculateBirthDate"));
        setActionCommand("PersonCalculateBirthDateAction");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (!(getTextComponent(e) instanceof DateField dateField)) {
            return;
        }
        if (dialog == null) {
            dialog = new BirthDateDialog(mainWindow);
        }
        dialog.showFor(mainWindow.getViewModel().getSelectedPerson());
        // A cancelled dialog has no result and leaves the field as it is.
        if (dialog.getResult() != null) {
            dateField.setDate(dialog.getResult());
        }
    }

    /**
     * Enabled for an editable date field while a person is selected.
     */
    @Override
    public void updateState(final JTextComponent component) {
        setEnabled(component instanceof DateField && component.isEditable()
                && mainWindow.getViewModel().getSelectedPerson() != null);
    }

}
