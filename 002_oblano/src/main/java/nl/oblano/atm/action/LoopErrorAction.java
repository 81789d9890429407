/*
 * Asks the user to confirm, then runs the loop check over the genealogy data and opens the
 * resulting table in the navigator when it has rows. Through updateTip, the tooltip can switch
 * between a generic text and one that names a given person.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Literals;

public final class LoopErrorAction extends AppAction {

    private final MainWindow app;

    public LoopErrorAction(final MainWindow app) {
        this.app = app;
        setName(Literals.literal("Action|LoopError"));
        setTooltip(Literals.literal("Action|LoopError"));
        setIcons(IconName.TREE_RED);
        setActionCommand("LoopErrorAction");
        setAccelerators(null, app.getSettings().getShortcut("LoopErrorAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if(!MessageDialogs.confirm(app, Literals.literal("Confirm|CheckLoopErrorStatus"),
                ActionType.LOOP_ERROR.getManualItem())) {
            return;
        }
        final TableConfig table = app.getFileHandler().getDataCheckRunner().checkLoops();
        // An empty table is not shown, so a check that finds nothing leaves the current view as it
        // was.
        if(!table.isEmpty()) {
            app.getNavigator().showTable(table);
        }
    }

    /**
     * Passing null restores the generic tooltip, while a person supplies its description to the
     * per-person tip.
     */
    public void updateTip(final Person subject) {
        if(subject == null) {
            setTooltip(Literals.literal("Action|LoopError"));
        } else {
            setTooltip(new MessageKey("Tip|LoopErrorFor", subject.getDescription()));
        }
    }

}
