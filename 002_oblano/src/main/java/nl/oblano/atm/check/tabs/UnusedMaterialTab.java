package nl.oblano.atm.check.tabs;

import javax.swing.ListSelectionModel;

import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.facts.model.ActionMouseListener;
import nl.oblano.atm.facts.model.RecordPopupListener;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.atm.facts.model.TableRow;
import nl.oblano.atm.gui.tables.check.actions.DeleteMaterialAction;
import nl.oblano.atm.gui.tables.check.actions.OpenOutputAction;

/**
 * Configuration of the unused material tab.
 */
public final class UnusedMaterialTab extends TableConfig<TableRow> {

    /**
     * Rows here are plain TableRow rather than PersonRow, so the person-based actions of the
     * other tabs are not used.
     */
    private RecordPopupListener panel;


    /**
     * Sets up the UnusedMaterial table: it is ungrouped and allows multiple-interval selection.
     */
    public UnusedMaterialTab() {
        super("UnusedMaterial");
        setGrouped(false);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    /**
     * Builds a two-item menu on the first call: open the output (created with the "Unused"
     * argument) and delete material. The cached listener is returned on every later call.
     */
    @Override
    public ActionMouseListener createMouseListener(final MainWindow app,
                                                   final RecordTable<TableRow> table) {
        if (panel == null) {
            // This open action is reused as the listener's second argument, as in the person-based
            // tabs.
            final OpenOutputAction openRecordAction = new OpenOutputAction(app, table, "Unused");
            final ActionPopupMenu popupMenu = new ActionPopupMenu();
            popupMenu.add(openRecordAction);
            popupMenu.add(new DeleteMaterialAction(app, table));
            panel = new RecordPopupListener(popupMenu, openRecordAction);
        }
        return panel;
    }

}
