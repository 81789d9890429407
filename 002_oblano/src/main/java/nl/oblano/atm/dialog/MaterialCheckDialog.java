/*
 * Opens the general enum choice dialog over the MaterialCheck constants, with a title and an
 * explanatory text, and preselects checking all material.
 */
package nl.oblano.atm.dialog;

import nl.oblano.application.dialog.EnumDialog;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.material.MaterialCheck;
import nl.oblano.messages.Literals;

/**
 * Dialog for choosing which material to check.
 */

public final class MaterialCheckDialog extends EnumDialog<MaterialCheck> {

    public MaterialCheckDialog(final MainWindow mainWindow) {
        super(mainWindow, MaterialCheck.class.getEnumConstants(),
                Literals.literal("Title|MaterialCheck"),
                Literals.literal("Text|MaterialCheckInfo"));
        // Starts each new dialog with ALL_MATERIAL selected, so the user only has to change it to
        // narrow the check.
        setSelected(MaterialCheck.ALL_MATERIAL);
        setManualItem(ActionType.LINK_CHECKING.getManualItem());
    }

}
