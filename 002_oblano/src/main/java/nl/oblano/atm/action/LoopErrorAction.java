package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.ErrorHandler;
import nl.oblano.application.ui.IconFactory.IconType;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Translator;

/**
 * After confirmation, runs the loop check and shows its findings as a table.
 */
public final class LoopErrorAction extends AppAction {

    private final MainWindow app;

    public LoopErrorAction(final MainWindow app) {
        this.app = app;
        setName(Translator.literal("Action|LoopError"));
        setTooltip(Translator.literal("Action|LoopError"));
        setIcons(IconType.TREE_RED);
        setActionCommand("LoopErrorAction");
        setAccelerators(null, app.getSettings().getKeyStroke("LoopErrorAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if(!ErrorHandler.confirmWithHelp(app, Translator.literal("Confirm|CheckLoopErrorStatus"),
                ActionType.LOOP_ERROR.getManualItem())) {
            return;
        }
        final TableConfig table = app.getFileHandler().getDataChecker().checkLoops();
        // An empty result opens no table.
        if(!table.isEmpty()) {
            app.getNavigator().showTable(table);
        }
    }

    /**
     * The tooltip names the given person. A null person falls back to the generic action label.
     */
    public void updateTip(final Person subject) {
        if(subject == null) {
            setTooltip(Translator.literal("Action|LoopError"));
        } else {
            setTooltip(new MessageKey("Tip|LoopErrorFor", subject.getDescription()));
        }
    }

}
