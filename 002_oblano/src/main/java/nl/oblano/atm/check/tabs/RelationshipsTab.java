/*
 * Configures the Relationships check table as ungrouped, with multiple-interval row selection, and
 * builds its right-click menu. The menu holds an open-person action and a change-relationship
 * action. createMouseListener builds the popup listener on its first call and keeps it in a field
 * for reuse.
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
import nl.oblano.atm.gui.tables.check.actions.ChangeRelationshipAction;
import nl.oblano.atm.gui.tables.check.actions.OpenPersonAction;

/**
 * Relationships configuration.
 */
public final class RelationshipsTab extends TableConfig<PersonRow> {

    /**
     * Stays null until the first createMouseListener call fills it; after that it is the only
     * listener this config hands out.
     */
    private RecordPopupListener panel;


    public RelationshipsTab() {
        super("Relationships");
        setGrouped(false);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    @Override
    public ActionMouseListener createMouseListener(final MainWindow app,
                                                   final RecordTable<PersonRow> table) {
        // Later calls return the cached listener unchanged, even when a different window or table
        // is passed in.
        if (panel == null) {
            final OpenPersonAction openRecordAction = new OpenPersonAction(app, table);
            final ActionPopupMenu popupMenu = new ActionPopupMenu();
            popupMenu.add(openRecordAction);
            popupMenu.add(new ChangeRelationshipAction(app, table));
            // The same open action instance is both the first menu item and the listener's second
            // argument.
            panel = new RecordPopupListener(popupMenu, openRecordAction);
        }
        return panel;
    }

}
