/*
 * Configures an ungrouped table of plain rows, identified by the caller, that offers no popup at
 * all.
 */
package nl.oblano.atm.check.tabs;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.facts.model.ActionMouseListener;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.atm.facts.model.TableRow;

public final class NoActionCheckPopupFactory extends TableConfig<TableRow> {


    public NoActionCheckPopupFactory(final String dialogId) {
        super(dialogId);
        setGrouped(false);
    }

    @Override
    public ActionMouseListener createMouseListener(final MainWindow app, final RecordTable<TableRow> entries) {
        // No menu or listener is built and no state is kept. Every call returns null.
        return null;
    }

}
