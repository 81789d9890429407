/*
 * Builds the main window's tool bar by looking up actions by id in the application's action
 * manager and adding them in a fixed order. Separator panels split the bar into groups: file,
 * person add and delete, list and search, navigation by id, the reference person, family
 * navigation, navigation history, maintenance, reporting, settings and index. The constructor does
 * every lookup, so the bar's contents and order are fixed once it is built.
 */
package nl.oblano.atm.editor.field;

import nl.oblano.application.widgets.ActionToolBar;
import nl.oblano.atm.ActionManager;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.ReportPageShowAction;
import nl.oblano.atm.action.ReportRequestAction;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.reporting.PageCategory;
import nl.oblano.atm.reporting.ReportType;

/**
 * This class represents the main tool bar of the main window.
 */
public final class MainToolBar extends ActionToolBar {

    /**
     * Constructor.
     *
     * @param app the main application
     */
    public MainToolBar(final MainWindow app) {
        super();
        // The view model is the ActionManager; every string below is an action id it resolves.
        final ActionManager actionManager = app.getViewModel();
        addAction(actionManager.getAction("FileNewAction"));
        addAction(actionManager.getAction("FileOpenAction"));
        addAction(actionManager.getAction("FileSaveAction"));
        addSeparatorPanel();
        addAction(actionManager.getAction("PersonAddAction"));
        addAction(actionManager.getAction("PersonDeleteAction"));
        addSeparatorPanel();
        addAction(actionManager.getAction("PersonListAction"));
        addAction(actionManager.getAction("FindAction"));
        addSeparatorPanel();
        addAction(actionManager.getAction("GoToPersonWithIdAction"));
        addAction(actionManager.getAction("GoToPreviousIdAction"));
        addAction(actionManager.getAction("GoToNextIdAction"));
        addSeparatorPanel();
        addAction(actionManager.getAction("GoToReferenceAction"));
        addSeparatorPanel();
        addAction(actionManager.getAction("GoToFatherAction"));
        addAction(actionManager.getAction("GoToMotherAction"));
        addAction(actionManager.getAction("GoToPartnerAction"));
        addAction(actionManager.getAction("GoToChildAction"));
        addAction(actionManager.getAction("GoToPreviousSiblingAction"));
        addAction(actionManager.getAction("GoToNextSiblingAction"));
        addSeparatorPanel();
        // The navigation menu button is a ready-made component, so it is added directly rather
        // than through addAction. It sits just before the previous and next actions.
        add(new NavigationMenuButton(app));
        addAction(actionManager.getAction("GoToPreviousAction"));
        addAction(actionManager.getAction("GoToNextAction"));
        addSeparatorPanel();
        addAction(actionManager.getAction("MaintenancePerFieldAction"));
        addAction(actionManager.getAction("MaintenanceMarkAsDeceasedAction"));
        addSeparatorPanel();
        addAction(actionManager.getAction("MaintenanceAncestorsAction"));
        addAction(actionManager.getAction("MaintenanceKinshipAction"));
        addSeparatorPanel();
        // Report action ids are derived from the page category and report type through
        // actionIdFor, not written as literals, so they match the ids those action classes
        // register.
        addAction(actionManager.getAction(ReportRequestAction.actionIdFor(PageCategory.ALL_PAGES)));
        addAction(actionManager.getAction("ReportingHomePageShowAction"));
        addAction(actionManager.getAction(ReportPageShowAction.actionIdFor(ReportType.PERSON_PAGE)));
        addSeparatorPanel();
        addAction(actionManager.getAction("ToolsSettingsAction"));
        addSeparatorPanel();
        // The index action comes from actionFor with ActionType.INDEX and the flag true; the date
        // field popup uses the same lookup with false.
        addAction(actionManager.actionFor(ActionType.INDEX, true));
    }

}
