/*
 * Configures the UnsupportedMaterial table as grouped, with multiple-interval selection, and gives
 * it a popup menu. The menu opens a person, then, after a separator, adjusts a file extension or
 * disconnects the material. createMouseListener builds that menu and its listener once, then
 * returns the cached listener on every call.
 */
package nl.oblano.atm.check.tabs;

import javax.swing.ListSelectionModel;

import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.facts.model.ActionMouseListener;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordPopupListener;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.atm.gui.tables.check.actions.AdjustExtensionAction;
import nl.oblano.atm.gui.tables.check.actions.DisconnectMaterialAction;
import nl.oblano.atm.gui.tables.check.actions.OpenPersonAction;

/**
 * Configuration of the unsupported file types tab.
 */
public final class UnsupportedMaterialTab extends TableConfig<PersonRow> {

    /**
     * Null until the first createMouseListener call, then holds the single listener for this
     * config.
     */
    private RecordPopupListener panel;


    public UnsupportedMaterialTab() {
        super("UnsupportedMaterial");
        setGrouped(true);
        // Multiple-interval selection lets the user pick several scattered rows at once.
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    @Override
    public ActionMouseListener createMouseListener(final MainWindow app,
                                                   final RecordTable<PersonRow> table) {
        // The menu is built lazily, so the window and table from the first call are bound into
        // every action for the life of this config.
        if (panel == null) {
            final OpenPersonAction openRecordAction = new OpenPersonAction(app, table);
            final ActionPopupMenu popupMenu = new ActionPopupMenu();
            popupMenu.add(openRecordAction);
            popupMenu.addSeparator();
            popupMenu.add(new AdjustExtensionAction(app, table));
            popupMenu.add(new DisconnectMaterialAction(app, table));
            panel = new RecordPopupListener(popupMenu, openRecordAction);
        }
        return panel;
    }

}
