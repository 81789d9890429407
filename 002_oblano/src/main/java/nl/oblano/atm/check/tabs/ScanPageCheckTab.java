/*
 * Configures the ScanPageCheckResult table as grouped, and gives it a popup menu for acting on
 * scan pages. The menu opens a person, then, after a separator, compares scan data, loads a scan
 * page or removes one. The popup listener is built once on the first createMouseListener call and
 * then reused.
 */
package nl.oblano.atm.check.tabs;

import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.facts.model.ActionMouseListener;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordPopupListener;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.atm.gui.tables.check.actions.CompareScanDataAction;
import nl.oblano.atm.gui.tables.check.actions.LoadScanPageAction;
import nl.oblano.atm.gui.tables.check.actions.OpenPersonAction;
import nl.oblano.atm.gui.tables.check.actions.RemoveScanPageAction;

/**
 * Unlike the sibling tabs, this one does not change the selection mode, so it keeps whatever mode
 * TableConfig sets.
 */
public final class ScanPageCheckTab extends TableConfig<PersonRow> {

    /**
     * Cached listener; null until createMouseListener first runs.
     */
    private RecordPopupListener panel;


    public ScanPageCheckTab() {
        super("ScanPageCheckResult");
        setGrouped(true);
    }

    @Override
    public ActionMouseListener createMouseListener(final MainWindow app,
                                                   final RecordTable<PersonRow> table) {
        // Only the first call uses its app and table arguments; every later call returns the
        // listener built then.
        if (panel == null) {
            final OpenPersonAction openRecordAction = new OpenPersonAction(app, table);
            final ActionPopupMenu popupMenu = new ActionPopupMenu();
            popupMenu.add(openRecordAction);
            // The separator divides the open action from the three scan-page actions.
            popupMenu.addSeparator();
            popupMenu.add(new CompareScanDataAction(app, table));
            popupMenu.add(new LoadScanPageAction(app, table));
            popupMenu.add(new RemoveScanPageAction(app, table));
            panel = new RecordPopupListener(popupMenu, openRecordAction);
        }
        return panel;
    }


}
