/*
 * Lets the user pick a RouteType from all its constants, in declaration order, through the shared
 * enum dialog. The OK button carries the kinship maintenance action's label.
 */
package nl.oblano.atm.dialog;

import nl.oblano.application.dialog.EnumDialog;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.RouteType;
import nl.oblano.messages.Literals;

public final class RouteTypeChooser extends EnumDialog<RouteType> {
    
    public RouteTypeChooser(final MainWindow parent) {
        super(parent, RouteType.class.getEnumConstants(), Literals.literal("Title|Route"));
        setOkText(ActionType.MAINTENANCE_KINSHIP.getLabel());
    }
    
}
