/*
 * Configures the person-row result table identified as DataCheckResult and supplies its
 * right-click menu. The constructor fixes the table identifier and the selection mode. On its
 * first call, createMouseListener builds a popup with an open-person item and an
 * exclude-from-check item, keeps it in the popup field and returns it from then on.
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
import nl.oblano.atm.gui.tables.check.actions.ExcludeFromDataCheckAction;
import nl.oblano.atm.gui.tables.check.actions.OpenPersonAction;

public final class DataCheckPopupFactory extends TableConfig<PersonRow> {

    private RecordPopupListener popup;

    public DataCheckPopupFactory() {
        super("DataCheckResult");
        // Lets the user select several disjoint row ranges, so the menu actions can receive more
        // than one selected row.
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    @Override
    public ActionMouseListener createMouseListener(final MainWindow app, final RecordTable<PersonRow> entries) {

        // Only the first call builds the menu. Later calls return the cached listener and ignore
        // their app and entries arguments.
        if(popup == null) {
            final OpenPersonAction openPerson = new OpenPersonAction(app, entries);
            final ActionPopupMenu popupMenu = new ActionPopupMenu();
            popupMenu.add(openPerson);
            popupMenu.add(new ExcludeFromDataCheckAction(app, entries));
            popup = new RecordPopupListener(popupMenu, openPerson);
        }
        return popup;
    }

}
