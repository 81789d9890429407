/*
 * Steps the fact editor back to the selected person's previous portrait. updateTooltip enables the
 * action only for a selected person with more than one portrait: two portraits enable it, while
 * one or none disable it.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.Literals;

public final class PortraitPreviousAction extends AppAction {


    private final MainWindow window;


    public PortraitPreviousAction(final MainWindow window) {
        this.window = window;
        setIcons(IconLibrary.IconName.ARROW_LEFT);
        setName(Literals.literal("Action|Portrait|Previous"));
        setTooltip(Literals.literal("Action|Portrait|Previous"));
        setActionCommand("PortraitPreviousAction");
    }


    @Override
    public Icon getLargeIcon() {
        // The large icon is the small icon, so toolbars show the same arrow as menus.
        return getSmallIcon();
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        window.getFactEditor().showPreviousPortrait();
    }


    public void updateTooltip() {
        final Person person = window.getViewModel().getSelectedPerson();
        setEnabled(person != null && person.getPortraits().size() > 1);
    }


}
