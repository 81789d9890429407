package nl.oblano.atm.gui.window.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.dialog.FilterDialog;
import nl.oblano.atm.gui.data.DataWindow;
import nl.oblano.messages.Literals;

/**
 * This action opens the dialog with the filter criteria of the person list.
 */
public final class ToolBarAction extends AppAction {

    private final DataWindow window;
    private FilterDialog filterDialog;

    public ToolBarAction(final DataWindow window) {
        this.window = window;
        setName(Literals.literal("Action|View|PersonFilter"));
        setTooltip(Literals.literal("Action|View|PersonFilter"));
        setIcons(IconLibrary.IconName.FILTER);
        setActionCommand("ViewPersonFilterAction");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The dialog is created on first use and the same instance is shown again afterwards.
        if (filterDialog == null) {
            filterDialog = new FilterDialog(window);
        }
        filterDialog.setVisible(true);
    }

}
