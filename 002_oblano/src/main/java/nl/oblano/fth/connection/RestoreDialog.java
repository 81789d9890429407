package nl.oblano.fth.connection;

import nl.oblano.application.dialog.EnumDialog;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.data.RestoreType;
import nl.oblano.messages.Literals;

/**
 * Dialog for selecting the restore type.
 */

public final class RestoreDialog extends EnumDialog<RestoreType> {

    /**
     * The public constructor.
     *
     * @param app Reference to the application.
     */
    public RestoreDialog(final MainWindow app) {
        // getEnumConstants returns the constants in declaration order, so the options are listed
        // in that order.
        super(app, RestoreType.class.getEnumConstants(), Literals.literal("Title|RestoreConfiguration"));
    }

}
