/*
 * Configures the WebPagesCheckResult table as ungrouped, with a popup menu that opens the person
 * or shows the page. The listener is created on the first createMouseListener call and cached in a
 * field, so every call returns the same instance.
 */
package nl.oblano.atm.check.tabs;

import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.facts.model.ActionMouseListener;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordPopupListener;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.atm.gui.tables.check.actions.OpenPersonAction;
import nl.oblano.atm.gui.tables.check.actions.ShowPageAction;

/**
 * Configuration for the web pages check result tab.
 */
public final class WebPagesCheckTab extends TableConfig<PersonRow> {

    /**
     * Holds the listener built on the first createMouseListener call.
     */
    private RecordPopupListener panel;


    public WebPagesCheckTab() {
        super("WebPagesCheckResult");
        setGrouped(false);
    }

    @Override
    public ActionMouseListener createMouseListener(final MainWindow app,
                                                   final RecordTable<PersonRow> table) {
        // Later calls skip this block and return the listener built with the first app and table.
        if (panel == null) {
            final OpenPersonAction openRecordAction = new OpenPersonAction(app, table);
            final ActionPopupMenu popupMenu = new ActionPopupMenu();
            popupMenu.add(openRecordAction);
            // ShowPageAction receives only the table, not the main window, unlike the open action.
            popupMenu.add(new ShowPageAction(table));
            panel = new RecordPopupListener(popupMenu, openRecordAction);
        }
        return panel;
    }


}
