/*
 * Configures the ungrouped NotDeceasedPersonsInfo person table with multi-range selection. Its
 * popup holds an open-person item and a mark-as-deceased item. The listener is built on the first
 * createMouseListener call and cached.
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
import nl.oblano.atm.gui.tables.check.actions.MarkAsDeceasedAction;
import nl.oblano.atm.gui.tables.check.actions.OpenPersonAction;

public final class NotDeceasedPersonsPopupFactory extends TableConfig<PersonRow> {

    private RecordPopupListener popup;

    public NotDeceasedPersonsPopupFactory() {
        super("NotDeceasedPersonsInfo");
        setGrouped(false);
        // Several disjoint ranges can be selected, so the mark action can receive more than one
        // person.
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    @Override
    public ActionMouseListener createMouseListener(final MainWindow app, final RecordTable<PersonRow> entries) {

        // Later calls reuse the cached listener and ignore their arguments.
        if(popup == null) {
            final OpenPersonAction openPerson = new OpenPersonAction(app, entries);
            final ActionPopupMenu popupMenu = new ActionPopupMenu();
            popupMenu.add(openPerson);
            popupMenu.add(new MarkAsDeceasedAction(app, entries));
            popup = new RecordPopupListener(popupMenu, openPerson);
        }
        return popup;
    }

}
