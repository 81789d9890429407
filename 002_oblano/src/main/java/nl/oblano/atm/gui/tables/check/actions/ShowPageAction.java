/*
 * Opens the address held in the selected row's URL column. reload enables the action only for a
 * single selected row whose URL cell is non-null and starts with one of the prefixes in
 * AtmConstants.urlPrefixes. actionPerformed passes that text to MessageDialogs.openLocation.
 */
package nl.oblano.atm.gui.tables.check.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.messages.Literals;

public final class ShowPageAction extends ParentAwareAction implements Reloadable {

    private final RecordTable<PersonRow> entries;
    private final int urlColumn;

    public ShowPageAction(final RecordTable<PersonRow> entries) {
        super(entries);
        this.entries = entries;
        // The URL column index is resolved once, from the table config, at construction.
        urlColumn = entries.getConfig().getColumnIndex(ColumnKey.URL);
        setName(Literals.literal("Action|ShowPage"));
        setIcons(IconLibrary.IconName.SHOW_PAGE);
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final String address = entries.getSelectedItem().getValue(urlColumn).toString();
        try {
            MessageDialogs.openLocation(address);
        } catch(Exception e) {
            MessageDialogs.showException(getOwnerFrame(), e);
        }
    }

    @Override
    public void reload() {
        // The action is disabled first, so every path that finds no matching prefix leaves it off,
        // for example two selected rows or a null cell.
        setEnabled(false);
        if(entries.getSelectedItems().size() == 1) {
            final Object object = entries.getSelectedItem().getValue(urlColumn);
            if(object != null) {
                final String text = object.toString();
                for(String prefix : AtmConstants.urlPrefixes) {
                    if(text.startsWith(prefix)) {
                        setEnabled(true);
                        break;
                    }
                }
            }
        }
    }

}
