package nl.oblano.atm.personlist.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.action.AppAction;
import nl.oblano.application.icon.IconFactory;
import nl.oblano.atm.gui.dialog.PersonFilterDialog;
import nl.oblano.atm.personlist.PersonListWindow;
import nl.oblano.text.Key;

/**
 * This action opens a dialog to fill in the filter criteria of the person list.
 */
public class ViewPersonFilterAction extends AppAction {

    // -----  INSTANCE VARIABLES

    private PersonFilterDialog filterDialog;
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
        setName(new Key("Action|View|PersonFilter"));
        setToolTip(new Key("Action|View|PersonFilter"));
        setIcon(IconFactory.IconType.FILTER);
        // The command string matches the icon key looked up in the window properties below.
        setActionCommand("ViewPersonFilterAction");
        setIcons(
                null,
                personList.getPersonList()
                        .getIcon("ViewPersonFilterAction"));
    }


    // -----  METHODS

    @Override
    public void actionPerformed(final ActionEvent ae) {
        // The dialog is created on first use and the same instance is shown again afterwards.
        if (filterDialog == null) {
            filterDialog = new PersonFilterDialog(personList);
        }
        filterDialog.setVisible(true);
    }
}
