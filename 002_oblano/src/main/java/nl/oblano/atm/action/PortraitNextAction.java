package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import javax.swing.Icon;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.messages.Literals;

/**
 * This class contains the action for moving the portraits infopanel to the next portrait.
 */
public final class PortraitNextAction extends AppAction {

    private final MainWindow app;

    /**
     * Constructor.
     * @param app the main application window
     */
    public PortraitNextAction(final MainWindow app) {
        this.app = app;
        setIcons(IconName.ARROW_RIGHT);
        setName(Literals.literal("Action|Portrait|Next"));
        setTooltip(Literals.literal("Action|Portrait|Next"));
        setActionCommand("PortraitNextAction");
    }

    // The large icon is the same as the small one
    @Override
    public Icon getLargeIcon() {
        return getSmallIcon();
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Stepping is left to the fact editor. This action keeps no position of its own.
        app.getFactEditor().showNextPortrait();
    }

    /**
     * Enabled only when the selected person has at least two portraits. With zero or one, there is
     * nothing to step to.
     */
    public void updateTooltip() {
        final Person subject = app.getViewModel().getSelectedPerson();
        setEnabled(subject != null && subject.getPortraits().size() > 1);
    }

}
