/*
 * Configures the grouped MaterialLinkCheckResult person table with multi-range selection and
 * builds its popup. Separators split the menu into three groups: viewing items, reference removal,
 * and a candidate search plus two moves of material to the INBOX and UNUSED destinations.
 * buildMenu creates and caches the listener, and createMouseListener only delegates to it, so both
 * return the same instance.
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
import nl.oblano.atm.gui.tables.check.actions.FindCandidateAction;
import nl.oblano.atm.gui.tables.check.actions.MoveMaterialAction;
import nl.oblano.atm.gui.tables.check.actions.OpenOutputAction;
import nl.oblano.atm.gui.tables.check.actions.OpenPersonAction;
import nl.oblano.atm.gui.tables.check.actions.RemoveReferenceAction;

public final class MaterialLinkCheckPopupFactory extends TableConfig<PersonRow> {

    private RecordPopupListener popup;

    public MaterialLinkCheckPopupFactory() {
        super("MaterialLinkCheckResult");
        setGrouped(true);
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    public RecordPopupListener buildMenu(final MainWindow app, final RecordTable<PersonRow> entries) {
        // Only the first call of buildMenu or createMouseListener builds the menu. Arguments
        // passed later are ignored.
        if(popup == null) {
            final OpenPersonAction openPerson = new OpenPersonAction(app, entries);
            final ActionPopupMenu popupMenu = new ActionPopupMenu();
            popupMenu.add(openPerson);
            popupMenu.add(new OpenOutputAction(app, entries));
            popupMenu.addSeparator();
            popupMenu.add(new RemoveReferenceAction(app, entries));
            popupMenu.addSeparator();
            popupMenu.add(new FindCandidateAction(app, entries));
            // The same action class appears twice, told apart only by its destination argument.
            popupMenu.add(new MoveMaterialAction(app, entries, MoveMaterialAction.Destination.INBOX));
            popupMenu.add(new MoveMaterialAction(app, entries, MoveMaterialAction.Destination.UNUSED));
            popup = new RecordPopupListener(popupMenu, openPerson);
        }
        return popup;
    }

    /**
     * Takes a raw RecordTable and passes it on unchecked, so callers must hand in a table of
     * PersonRow rows.
     */
    @Override
    public ActionMouseListener createMouseListener(final MainWindow app, final RecordTable entries) {
        return buildMenu(app, entries);
    }

}
