/*
 * Sets up the FileConventionCheckResult person table with grouping and multi-range selection, and
 * builds its right-click menu once. The menu first lists the viewing items, open person and show
 * material. After a separator come the two actions that change material: adjusting to the
 * convention and separating mixed material.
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
import nl.oblano.atm.gui.tables.check.actions.AdjustToConventionAction;
import nl.oblano.atm.gui.tables.check.actions.OpenPersonAction;
import nl.oblano.atm.gui.tables.check.actions.SeparateMixedMaterialAction;
import nl.oblano.atm.gui.tables.check.actions.ShowMaterialAction;

public final class FileConventionCheckPopupFactory extends TableConfig<PersonRow> {

    private RecordPopupListener popup;

    public FileConventionCheckPopupFactory() {
        super("FileConventionCheckResult");
        setGrouped(true);
        // Several disjoint ranges may be selected, so the material actions can be handed more than
        // one row.
        setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }

    @Override
    public ActionMouseListener createMouseListener(final MainWindow app, final RecordTable<PersonRow> entries) {

        // The listener is cached after the first call, and the app and entries given to later
        // calls are ignored.
        if(popup == null) {
            final OpenPersonAction openPerson = new OpenPersonAction(app, entries);
            final ActionPopupMenu popupMenu = new ActionPopupMenu();
            popupMenu.add(openPerson);
            popupMenu.add(new ShowMaterialAction(app, entries));
            popupMenu.addSeparator();
            popupMenu.add(new AdjustToConventionAction(app, entries));
            popupMenu.add(new SeparateMixedMaterialAction(app, entries));
            popup = new RecordPopupListener(popupMenu, openPerson);
        }
        return popup;
    }

}
