package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.facts.model.Refreshable;
import nl.oblano.atm.check.tabs.NoActionCheckPopupFactory;
import nl.oblano.messages.Literals;

/**
 * A class for the action that displays navigation check results.
 */
public final class NavigationCheckAction extends AppAction {

    private final MainWindow context;

    /**
     * Creates an instance of this class.
     * @param context the context in which this class is used
     */
    public NavigationCheckAction(final MainWindow context) {

        this.context = context;

        setName(Literals.literal("Action|Reporting|NavigationCheck"));
        setActionCommand("ReportingNavigationCheckAction");

        this.setAccelerators(null, context.getSettings().getShortcut("ReportingNavigationCheckAction"));
    }

    /**
     * Performs the action.
     * @param event the action event
     */
    @Override
    public void actionPerformed(final ActionEvent event) {

        final NoActionCheckPopupFactory popupFactory =
                context.getFileHandler().getNavigationReport().checkNavigation();
        // With no popup factory the action does nothing.
        if (popupFactory != null) {

            // The handler is attached only once and then reused; an existing refreshable is never
            // replaced here.
            if (popupFactory.getRefresher() == null) {
                final Refreshable refreshable = new NavigationCheckHandler(context);
                popupFactory.setRefresher(refreshable);
            }

            context.getNavigator().showTable(popupFactory);
        }
    }

    /**
     * Stops the edit in the fact editor when the check results are refreshed.
     */
    private static class NavigationCheckHandler implements Refreshable {

        private final MainWindow context;

        /**
         * Holds only the window, so a single instance can serve every refresh.
         */
        NavigationCheckHandler(final MainWindow context) {

            this.context = context;
        }

        @Override
        public void refresh() {

            // A pending edit in the fact editor is committed before the check runs again.
            context.getFactEditor().stopEditing();

            context.getFileHandler().getNavigationReport().checkNavigation();
        }
    }
}
