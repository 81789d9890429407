package nl.oblano.atm.gui.tables.check.actions;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.TableRow;
import nl.oblano.atm.dialog.MetadataDialog;

/**
 * This class is a super class for actions that use the parent of an entries list.
 */
public abstract class ParentAwareAction extends AppAction {

    /**
     * The table whose top-level window serves as the owner for dialogs this action opens.
     */
    private final RecordTable<? extends TableRow> view;

    public ParentAwareAction(final RecordTable<? extends TableRow> view) {
        this.view = view;
    }

    /**
     * The cast requires the table to sit inside a MetadataDialog; any other top-level window
     * throws ClassCastException.
     */
    protected MetadataDialog getOwnerFrame() {
        return (MetadataDialog)view.getTopLevelAncestor();
    }

}
