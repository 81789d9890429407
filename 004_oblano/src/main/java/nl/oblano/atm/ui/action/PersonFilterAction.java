/*
 * Opens the person filter dialog, creating it on the first invocation and showing the same
 * instance afterwards. The text and tooltip use the same localized key, and the shortcut is looked
 * up in the main window's shortcut table.
 */
package nl.oblano.atm.ui.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.action.BaseAction;
import nl.oblano.application.common.Icons;
import nl.oblano.atm.ui.dialog.PersonFilterDialog;
import nl.oblano.atm.ui.main.MainWindow;
import nl.oblano.text.LocalizedText;

/**
 * This action handles the person filter dialog.
 */

public class PersonFilterAction extends BaseAction {

    private PersonFilterDialog personFilterDialog;
    private final MainWindow mainWindow;

    /**
     * Creates the action.
     *
     * @param mainWindow Parent.
     */

    public PersonFilterAction(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;

        setText(new LocalizedText("Action|View|PersonFilter"));
        setToolTip(new LocalizedText("Action|View|PersonFilter"));
        setIcon(Icons.Name.FILTER);
        setId("ViewPersonFilterAction");

        // The keystroke is read once, at construction, using the same string as the id set above.
        setShortcut(null, this.mainWindow.getShortcuts().getKeyStroke("ViewPersonFilterAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        if (personFilterDialog == null) {
            personFilterDialog = new PersonFilterDialog(this.mainWindow);
        }
        personFilterDialog.setVisible(true);
    }

}
