/*
 * Opens the URL in the focused row's URL column through Dialogs.browse, and is enabled only for a
 * single selected row whose URL starts with one of FileTypes.URL_PREFIXES.
 */
package nl.oblano.atm.gui.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.action.BaseAction;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.Icons;
import nl.oblano.atm.FileTypes;
import nl.oblano.atm.dialogs.ReferenceListDialog;
import nl.oblano.atm.table.column.ColumnType;
import nl.oblano.atm.table.column.ContextAction;
import nl.oblano.atm.table.column.EntityTable;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.text.TextKeys;

public final class ShowPageAction extends BaseAction implements ContextAction {

    private final EntityTable<PersonRow> table;
    private final int urlIndex;

    public ShowPageAction(final EntityTable<PersonRow> table) {
        this.table = table;
        urlIndex = table.getDefinition().getColumnIndex(ColumnType.URL);
        setActionCommand(TextKeys.keyOf("Action|ShowPage"));
        setIconType(Icons.IconKey.SHOW_PAGE);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

        final ReferenceListDialog table = (ReferenceListDialog)this.table.getTopLevelAncestor();
        // The focused row's cell is turned into text with toString; updateTooltip enables the
        // action only when that cell is not null.
        final String url = this.table.getFocusedRow().getValue(urlIndex).toString();

        try {
            Dialogs.browse(url);
        }
        catch (final Exception ex) {
            // Any error from opening the URL is shown over the enclosing dialog instead of being
            // passed on.
            Dialogs.showException(table, ex);
        }

    }

    @Override
    public void updateTooltip() {

        // Starts disabled; it is turned on only for exactly one selected row whose URL cell is not
        // null and begins with one of the known prefixes, checked in order until the first match.
        setEnabled(false);

        if(table.getSelectedRows().size() == 1) {
            final Object f = table.getFocusedRow().getValue(urlIndex);
            if(f != null) {
                final String url = f.toString();
                for(final String urlPrefix : FileTypes.URL_PREFIXES) {
                    if(url.startsWith(urlPrefix)) {
                        setEnabled(true);
                        break;
                    }
                }
            }
        }

    }

}
