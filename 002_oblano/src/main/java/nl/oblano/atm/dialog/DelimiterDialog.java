/*
 * Offers every DelimiterType constant through the generic EnumDialog under the Delimiter title and
 * returns the chosen one.
 */
package nl.oblano.atm.dialog;

import nl.oblano.application.MainWindow;
import nl.oblano.application.dialog.EnumDialog;
import nl.oblano.atm.data.general.DelimiterType;
import nl.oblano.messages.Literals;

/**
 * Dialog for selecting a delimiter.
 */
public final class DelimiterDialog extends EnumDialog<DelimiterType> {

    /**
     * Every enum constant is listed, in declaration order.
     */
    public DelimiterDialog(final MainWindow app) {
        super(app, DelimiterType.class.getEnumConstants(),
                Literals.literal("Title|Delimiter"));
    }

}
