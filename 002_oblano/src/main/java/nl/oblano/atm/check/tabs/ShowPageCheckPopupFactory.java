/*
 * Configures an ungrouped person table, identified by the caller, and builds a three-item popup
 * once: open person, show material and show page. Unlike the other items, ShowPageAction is built
 * from the table alone, since it works from the selected row's URL cell.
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
import nl.oblano.atm.gui.tables.check.actions.ShowMaterialAction;
import nl.oblano.atm.gui.tables.check.actions.ShowPageAction;

public final class ShowPageCheckPopupFactory extends TableConfig<PersonRow> {

    private RecordPopupListener popup;

    public ShowPageCheckPopupFactory(final String dialogId) {
        super(dialogId);
        setGrouped(false);
    }

    @Override
    public ActionMouseListener createMouseListener(final MainWindow app, final RecordTable<PersonRow> entries) {

        // The listener is cached after the first call, so the app and entries given to later calls
        // are ignored.
        if(popup == null) {
            final OpenPersonAction openPerson = new OpenPersonAction(app, entries);
            final ActionPopupMenu popupMenu = new ActionPopupMenu();
            popupMenu.add(openPerson);
            popupMenu.add(new ShowMaterialAction(app, entries));
            popupMenu.add(new ShowPageAction(entries));
            popup = new RecordPopupListener(popupMenu, openPerson);
        }

        return popup;
    }

}
