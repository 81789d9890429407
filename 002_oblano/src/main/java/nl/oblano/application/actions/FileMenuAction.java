/*
 * Supplies the name and command of the File menu as a combo action.
 */
package nl.oblano.application.actions;

import nl.oblano.messages.Literals;

public class FileMenuAction extends ComboAction {

    /**
     * Creates a new instance.
     */
    public FileMenuAction() {
        setName(Literals.literal("Menu|File"));
        setActionCommand("FileMenuAction");
    }

}
