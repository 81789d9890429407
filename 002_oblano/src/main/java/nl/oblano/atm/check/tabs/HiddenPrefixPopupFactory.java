/*
 * Configures the HiddenPrefix person table for multi-range selection and supplies a popup with an
 * open-person item and a name-adjust item. The listener is built on the first createMouseListener
 * call and returned unchanged on every later call.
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
import nl.oblano.atm.gui.tables.check.actions.AdjustNameAction;
import nl.oblano.atm.gui.tables.check.actions.OpenPersonAction;

public final class HiddenPrefixPopupFactory extends TableConfig<PersonRow> {

    private RecordPopupListener popup;

    public HiddenPrefixPopupFactory() {
        super("HiddenPrefix");
        // MULTIPLE_INTERVAL_SELECTION allows several disjoint row ranges, so the adjust action can
        // see more than one selected row.
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    @Override
    public ActionMouseListener createMouseListener(final MainWindow app, final RecordTable<PersonRow> entries) {

        if(popup == null) {
            final OpenPersonAction openPerson = new OpenPersonAction(app, entries);
            final ActionPopupMenu popupMenu = new ActionPopupMenu();
            popupMenu.add(openPerson);
            popupMenu.add(new AdjustNameAction(app, entries));
            popup = new RecordPopupListener(popupMenu, openPerson);
        }
        return popup;
    }

}
