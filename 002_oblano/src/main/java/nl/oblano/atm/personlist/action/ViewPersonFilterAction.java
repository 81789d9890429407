package nl.oblano.atm.personlist.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.dialog.FilterDialog;
import nl.oblano.atm.personlist.PersonListWindow;
import nl.oblano.messages.Literals;

/**
 * This action opens a dialog to fill in the filter criteria of the person list.
 */
public class ViewPersonFilterAction extends AppAction {

    // -----  INSTANCE VARIABLES

    private FilterDialog filterDialog;
    private final PersonListWindow personList;

    // -----  CONSTRUCTORS

    /**
     * Creates a new instance.
     *
     * @param personList the person list
     */
    public ViewPersonFilterAction(final PersonListWindow personList) {
        super();
        this.personList = personList;
        setName(Literals.literal("Action|View|PersonFilter"));
        setTooltip(Literals.literal("Action|View|PersonFilter"));
        setIcons(IconLibrary.IconName.FILTER);
        // The command string matches the shortcut key looked up in the window settings below.
        setActionCommand("ViewPersonFilterAction");
        setAccelerators(
                null,
                personList.getPersonListSettings()
                        .getShortcut("ViewPersonFilterAction"));
    }


    // -----  METHODS

    @Override
    public void actionPerformed(final ActionEvent ae) {
        // The dialog is created on first use and the same instance is shown again afterwards.
        if (filterDialog == null) {
            filterDialog = new FilterDialog(personList);
        }
        filterDialog.setVisible(true);
    }
}
