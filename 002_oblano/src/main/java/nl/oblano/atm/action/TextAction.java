/*
 * Searches the data for text using options from a find dialog, then shows the hits in a table. One
 * TextSearch is created in the constructor and shared with the TextRefresher, which reruns the
 * search with the options last set on it. Cancelling the dialog stops the action before fact
 * editing is ended.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.datacheck.TextSearch;
import nl.oblano.atm.dialog.TextFindDialog;
import nl.oblano.atm.facts.model.Refreshable;
import nl.oblano.atm.check.tabs.TextInfoPopupFactory;
import nl.oblano.messages.EllipsisMessage;

public final class TextAction extends AppAction {

    private final MainWindow mainWindow;
    /**
     * Created once per action and shared with the refresher, so both actionPerformed and refresh
     * search through the same instance.
     */
    private final TextSearch textSearch;
    private TextFindDialog textFindDialog;


    public TextAction(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        textSearch = new TextSearch(mainWindow);
        setName(new EllipsisMessage("Action|Maintenance|FindText"));
        setActionCommand("MaintenanceTextAction");
        setAccelerators(null, mainWindow.getSettings().getShortcut("MaintenanceTextAction"));
    }


    @Override
    public void actionPerformed(final ActionEvent e) {

        if ( textFindDialog == null ) {
            textFindDialog = new TextFindDialog(mainWindow);
        }
        textFindDialog.setVisible(true);
        if( textFindDialog.isCancelled() ) {
            return;
        }

        mainWindow.getFactEditor().stopEditing();

        // getOptions() is read again below for the refresher, so both calls use the dialog's state
        // at this point.
        final TextInfoPopupFactory table = textSearch.search(textFindDialog.getOptions());
        if ( table != null ) {
            if ( table.getRefresher() == null ) {
                table.setRefresher(new TextRefresher(mainWindow, textSearch));
            }
            ( (TextRefresher)table.getRefresher() ).setOptions(textFindDialog.getOptions());
            mainWindow.getNavigator().showTable(table);
        }

    }


    private static class TextRefresher implements Refreshable {

        private final MainWindow mainWindow;
        private final TextSearch textSearch;
        /**
         * The options type shares the simple name TextSearch with the searcher class, so it is
         * written with its full package name.
         */
        private nl.oblano.atm.data.general.TextSearch options;


        TextRefresher(final MainWindow mainWindow, final TextSearch textSearch) {
            this.mainWindow = mainWindow;
            this.textSearch = textSearch;
        }

        public void setOptions(final nl.oblano.atm.data.general.TextSearch options) {
            this.options = options;
        }

        @Override
        public void refresh() {
            // Fact editing is ended before searching again, matching actionPerformed.
            mainWindow.getFactEditor().stopEditing();
            textSearch.search(options);
        }

    }

}
