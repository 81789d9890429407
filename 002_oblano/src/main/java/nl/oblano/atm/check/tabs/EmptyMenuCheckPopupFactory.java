/*
 * Configures an ungrouped person-row table whose identifier comes from the caller. Its popup holds
 * only an open-person item. The listener is created on the first createMouseListener call and
 * reused afterwards.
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

public final class EmptyMenuCheckPopupFactory extends TableConfig<PersonRow> {

    private RecordPopupListener popup;

    public EmptyMenuCheckPopupFactory(final String dialogId) {
        super(dialogId);
        setGrouped(false);
    }

    @Override
    public ActionMouseListener createMouseListener(final MainWindow app, final RecordTable<PersonRow> entries) {

        // Later calls skip this block and return the same listener, so a different app or table
        // passed later has no effect.
        if(popup == null) {
            final OpenPersonAction openPerson = new OpenPersonAction(app, entries);
            final ActionPopupMenu popupMenu = new ActionPopupMenu();
            popupMenu.add(openPerson);
            popup = new RecordPopupListener(popupMenu, openPerson);
        }
        return popup;
    }

}
