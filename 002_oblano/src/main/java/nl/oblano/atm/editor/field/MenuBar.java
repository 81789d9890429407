/*
 * Builds the main window's menu bar, filling each top-level menu with actions fetched from the
 * window's action manager, either by a fixed string key or by an id derived from an enum constant.
 * The constructor adds the File, Edit, Person, Family, Fact, Go To, Material, Maintenance,
 * Reporting, Tools and Help menus in that order, then appends a Privacy menu and a Test menu only
 * when the developer flag is set. Every top-level menu is a ContextMenu, whose mouse listener ends
 * fact editing and repacks the popup each time the menu title is pressed. The developer flag is a
 * static field read once, so it holds for every instance built afterwards.
 */
package nl.oblano.atm.editor.field;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.swing.components.ActionMenu;
import nl.oblano.application.swing.components.ActionMenuBar;
import nl.oblano.atm.ActionManager;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.AddParentAction;
import nl.oblano.atm.action.DeleteParentAction;
import nl.oblano.atm.action.DisconnectParentAction;
import nl.oblano.atm.action.OverviewAction;
import nl.oblano.atm.action.MaterialCheckAction;
import nl.oblano.atm.action.PrivacyAction;
import nl.oblano.atm.action.ReportPageShowAction;
import nl.oblano.atm.action.ReportRequestAction;
import nl.oblano.atm.actions.CreateTestMaterialAction;
import nl.oblano.atm.actions.DatabaseInfoAction;
import nl.oblano.atm.actions.DateConverterTest;
import nl.oblano.atm.actions.DateFormatTest;
import nl.oblano.atm.actions.DiagnosticsAction;
import nl.oblano.atm.actions.FamilyPersonPageAction;
import nl.oblano.atm.actions.FileChooserTest;
import nl.oblano.atm.actions.FocusOwnerTestAction;
import nl.oblano.atm.actions.GedcomFilesTestAction;
import nl.oblano.atm.actions.GoToFamilyAction;
import nl.oblano.atm.actions.KinshipTestAction;
import nl.oblano.atm.actions.PlainTestAction;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.ExclusionCriterion;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.atm.material.MaterialCheckType;
import nl.oblano.atm.reporting.PageCategory;
import nl.oblano.atm.reporting.ReportType;

/**
 * Menu bar.
 */
public final class MenuBar extends ActionMenuBar {

    /**
     * Read once when the class is initialized, so a role change later in the run does not alter
     * menus built afterwards. It gates the merge item in the File menu and the whole Privacy and
     * Test menus.
     */
    private static final boolean debugMode = AppEnvironment.isDeveloperRole();

    /**
     * Constructor.
     * The constructor initializes all menus and menu items.
     * The actions are obtained from the action manager of the main window.
     * @param app  the main window to which the menu bar must be attached
     */
    @SuppressWarnings("ConstantConditions")
    public MenuBar(MainWindow app) {

        // The main window's view model serves as the action manager. Every getAction call below
        // passes a key that must name an action registered there; the File menu's heading, for
        // example, is looked up under "FileMenuAction".
        final ActionManager actionManager = app.getViewModel();
        // ******** File Menu ********
        ActionMenu menu = new ContextMenu(app, actionManager.getAction("FileMenuAction"));
        // Menus appear on the bar in the order they are added. The single menu variable is
        // reassigned for each new menu, so items added after a reassignment land in the newly
        // created menu.
        add(menu);
        menu.add(actionManager.getAction("FileNewAction"));
        menu.add(actionManager.getAction("FileOpenAction"));
        menu.add(actionManager.getAction("RecentFilesMenuAction"));
        menu.add(actionManager.getAction("FileCloseAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("FileSaveAction"));
        menu.add(actionManager.getAction("FileSaveAsAction"));
        menu.addSeparator();
        // The merge item and its trailing separator are added together inside the check. When the
        // flag is off, both are skipped, so the File menu does not get two separators in a row.
        if (debugMode) {
            menu.add(actionManager.getAction("FileMergeAction"));
            menu.addSeparator();
        }
        menu.add(actionManager.getAction("FileGedcomImportAction"));
        menu.add(actionManager.getAction("FileGedcomExportAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("FileBackupLoadAction"));
        menu.add(actionManager.getAction("FileBackupCreateAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("FileExitAction"));
        // ******** Edit Menu ********
        menu = new ContextMenu(app, actionManager.getAction("EditMenuAction"));
        add(menu);
        menu.add(actionManager.getAction("EditUndoAction"));
        menu.add(actionManager.getAction("EditRedoAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("EditShowUndoablesAction"));
        menu.addSeparator();
        // Edit, Fact, Material, Maintenance and Reporting each end with an item obtained through
        // actionFor with an ActionType and false, instead of through a string key.
        // AutocompleteField uses the same call with the same false argument.
        menu.add(actionManager.actionFor(ActionType.UNDO, false));
        // ******** Person Menu ********
        menu = new ContextMenu(app, actionManager.getAction("PersonMenuAction"));
        add(menu);
        menu.add(actionManager.getAction("PersonAddAction"));
        menu.add(actionManager.getAction("PersonDeleteAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("PersonCopyAction"));
        menu.add(actionManager.getAction("PersonPasteAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("PersonIdNumberAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("PersonSetReferenceAction"));
        menu.add(actionManager.getAction("PersonResetReferenceAction"));
        // ******** Family Menu ********
        menu = new ContextMenu(app, actionManager.getAction("FamilyMenuAction"));
        add(menu);
        // Parent actions are keyed per sex through each action class's actionName helper. The
        // order is always MALE before FEMALE, so the father's item sits above the mother's in each
        // add, delete and disconnect pair.
        menu.add(actionManager.getAction(AddParentAction.actionName(Sex.MALE)));
        menu.add(actionManager.getAction(AddParentAction.actionName(Sex.FEMALE)));
        menu.add(actionManager.getAction(DeleteParentAction.actionName(Sex.MALE)));
        menu.add(actionManager.getAction(DeleteParentAction.actionName(Sex.FEMALE)));
        menu.add(actionManager.getAction("ParentConnectAction"));
        menu.add(actionManager.getAction(DisconnectParentAction.actionName(Sex.MALE)));
        menu.add(actionManager.getAction(DisconnectParentAction.actionName(Sex.FEMALE)));
        menu.addSeparator();
        menu.add(actionManager.getAction("PartnerAddAction"));
        menu.add(actionManager.getAction("PartnerDeleteAction"));
        menu.add(actionManager.getAction("PartnerConnectAction"));
        menu.add(actionManager.getAction("PartnerDisconnectAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("ChildAddAction"));
        menu.add(actionManager.getAction("ChildDeleteAction"));
        menu.add(actionManager.getAction("ChildConnectAction"));
        menu.add(actionManager.getAction("ChildDisconnectAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("FamilyCopyAction"));
        menu.add(actionManager.getAction("FamilyPasteAction"));
        // ******** Fact Menu ********
        menu = new ContextMenu(app, actionManager.getAction("FactMenuAction"));
        add(menu);
        menu.add(actionManager.getAction("FactAddAction"));
        menu.add(actionManager.getAction("FactModifyAction"));
        menu.add(actionManager.getAction("FactDeleteAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("FactCopyAction"));
        menu.add(actionManager.getAction("FactPasteAction"));
        menu.addSeparator();
        menu.add(actionManager.actionFor(ActionType.FACTS, false));
        // ******** Go To Menu ********
        menu = new ContextMenu(app, actionManager.getAction("GoToMenuAction"));
        add(menu);
        menu.add(actionManager.getAction("PersonListAction"));
        menu.add(actionManager.getAction("FindAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("GoToPersonWithIdAction"));
        menu.add(actionManager.getAction("GoToPreviousIdAction"));
        menu.add(actionManager.getAction("GoToNextIdAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("GoToReferenceAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("GoToFatherAction"));
        menu.add(actionManager.getAction("GoToMotherAction"));
        menu.add(actionManager.getAction("GoToPartnerAction"));
        menu.add(actionManager.getAction("GoToChildAction"));
        menu.add(actionManager.getAction("GoToPreviousSiblingAction"));
        menu.add(actionManager.getAction("GoToNextSiblingAction"));
        menu.addSeparator();
        // This is the only item in the standard menus that is constructed here from the main
        // window rather than fetched from the action manager. It sits directly before the previous
        // and next navigation items.
        menu.add(new NavigationMenuItem(app));
        menu.add(actionManager.getAction("GoToPreviousAction"));
        menu.add(actionManager.getAction("GoToNextAction"));
        // ******** Material Menu ********
        menu = new ContextMenu(app, actionManager.getAction("MaterialMenuAction"));
        add(menu);
        // Material check items are keyed by commandOf on a MaterialCheckType, and each type is
        // listed by hand. LARGE_MATERIAL and SCAN_PAGES_WITH_DEVIANT_TITLE are left out here and
        // appear only in the developer Privacy menu.
        menu.add(actionManager.getAction(MaterialCheckAction.commandOf(MaterialCheckType.MATERIAL_LINK_CHECK)));
        menu.add(actionManager.getAction(MaterialCheckAction.commandOf(MaterialCheckType.WEB_PAGE_LINK_CHECK)));
        menu.addSeparator();
        menu.add(actionManager.getAction(MaterialCheckAction.commandOf(MaterialCheckType.FILE_CONVENTION_CHECK)));
        menu.addSeparator();
        menu.add(actionManager.getAction("ScanPagesRemoveAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction(MaterialCheckAction.commandOf(MaterialCheckType.SHARED_MATERIAL)));
        menu.add(actionManager.getAction(MaterialCheckAction.commandOf(MaterialCheckType.UNSUPPORTED_MATERIAL)));
        menu.add(actionManager.getAction(MaterialCheckAction.commandOf(MaterialCheckType.LARGE_PORTRAITS)));
        menu.add(actionManager.getAction(MaterialCheckAction.commandOf(MaterialCheckType.UNUSED_MATERIAL)));
        menu.addSeparator();
        menu.add(actionManager.getAction("MaterialCleanUpAction"));
        menu.add(actionManager.getAction("MaterialAdjustOrientationAction"));
        menu.add(actionManager.getAction("MaterialExtensionAction"));
        menu.addSeparator();
        menu.add(actionManager.actionFor(ActionType.MATERIAL, false));
        // ******** Maintenance Menu ********
        menu = new ContextMenu(app, actionManager.getAction("MaintenanceMenuAction"));
        add(menu);
        menu.add(actionManager.getAction("MaintenanceDataCheckAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("MaintenancePerFieldAction"));
        menu.add(actionManager.getAction("MaintenanceMarkAsDeceasedAction"));
        menu.add(actionManager.getAction("MaintenanceTextAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("MaintenanceAncestorsAction"));
        menu.add(actionManager.getAction("MaintenanceKinshipAction"));
        menu.addSeparator();
        // Eleven ExclusionCriterion values are listed by hand, each becoming an overview item
        // through commandOf. A new criterion appears only if a line is added here;
        // MISSING_RELIGION is shown only in the Privacy menu.
        menu.add(actionManager.getAction(OverviewAction.commandOf(ExclusionCriterion.NOT_DECEASED)));
        menu.add(actionManager.getAction(OverviewAction.commandOf(ExclusionCriterion.PRIVATE)));
        menu.add(actionManager.getAction(OverviewAction.commandOf(ExclusionCriterion.STILLBORN)));
        menu.add(actionManager.getAction(OverviewAction.commandOf(ExclusionCriterion.UNRELATED_TO_REFERENCE)));
        menu.add(actionManager.getAction(OverviewAction.commandOf(ExclusionCriterion.WITNESSES)));
        menu.add(actionManager.getAction(OverviewAction.commandOf(ExclusionCriterion.RELATIONSHIPS)));
        menu.add(actionManager.getAction(OverviewAction.commandOf(ExclusionCriterion.UNCERTAIN_RELATIVES)));
        menu.add(actionManager.getAction(OverviewAction.commandOf(ExclusionCriterion.MANUAL_SORTING)));
        menu.add(actionManager.getAction(OverviewAction.commandOf(ExclusionCriterion.OPTIONS)));
        menu.add(actionManager.getAction(OverviewAction.commandOf(ExclusionCriterion.IDENTICAL_FACTS)));
        menu.add(actionManager.getAction(OverviewAction.commandOf(ExclusionCriterion.HIDDEN_PREFIX)));
        menu.addSeparator();
        menu.add(actionManager.getAction("MaintenanceEventSourceAction"));
        menu.add(actionManager.getAction("MaintenanceFactSourceAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("MaintenanceIdUpdateAction"));
        menu.addSeparator();
        menu.add(actionManager.actionFor(ActionType.MAINTENANCE, false));
        // ******** Reporting Menu ********
        menu = new ContextMenu(app, actionManager.getAction("ReportingMenuAction"));
        add(menu);
        // Report request ids come from actionIdFor on a PageCategory. ALL_PAGES is set apart by a
        // separator, then the bulk page groups follow, then the single-person page and tree
        // reports.
        menu.add(actionManager.getAction(ReportRequestAction.actionIdFor(PageCategory.ALL_PAGES)));
        menu.addSeparator();
        menu.add(actionManager.getAction(ReportRequestAction.actionIdFor(PageCategory.SCAN_PAGES)));
        menu.add(actionManager.getAction(ReportRequestAction.actionIdFor(PageCategory.PERSON_PAGES)));
        menu.add(actionManager.getAction(ReportRequestAction.actionIdFor(PageCategory.INDEX)));
        menu.add(actionManager.getAction(ReportRequestAction.actionIdFor(PageCategory.PREDEFINED_REPORTS)));
        menu.add(actionManager.getAction(ReportRequestAction.actionIdFor(PageCategory.OTHER_PAGES_UPDATE)));
        menu.addSeparator();
        menu.add(actionManager.getAction(ReportRequestAction.actionIdFor(PageCategory.PERSON_PAGE)));
        menu.add(actionManager.getAction(ReportRequestAction.actionIdFor(PageCategory.ANCESTOR_TREE)));
        menu.add(actionManager.getAction(ReportRequestAction.actionIdFor(PageCategory.DESCENDANT_TREE)));
        menu.add(actionManager.getAction(ReportRequestAction.actionIdFor(PageCategory.GENEALOGY)));
        menu.addSeparator();
        menu.add(actionManager.getAction("ReportingNavigationSetupAction"));
        menu.add(actionManager.getAction("ReportingNavigationCheckAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("ReportingStyleInstallAction"));
        menu.add(actionManager.getAction("ReportingStyleCreateAction"));
        menu.add(actionManager.getAction("ReportingStyleModifyAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("ReportingHomePageModifyAction"));
        menu.add(actionManager.getAction("ReportingUserPageCreateAction"));
        menu.add(actionManager.getAction("ReportingUserPageModifyAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("ReportingHomePageShowAction"));
        // Unlike the hand-written lists above, this loop adds one item for every ReportType
        // constant, in declaration order. Adding a constant therefore adds a menu item without any
        // change here, but it also requires an action registered under the id that
        // ReportPageShowAction.actionIdFor produces for it.
        for (ReportType pageType: ReportType.class.getEnumConstants()) {
            menu.add(actionManager.getAction(ReportPageShowAction.actionIdFor(pageType)));
        }
        menu.addSeparator();
        menu.add(actionManager.actionFor(ActionType.REPORTING, false));
        // ******** Tools Menu ********
        menu = new ContextMenu(app, actionManager.getAction("ToolsMenuAction"));
        add(menu);
        menu.add(actionManager.getAction("ToolsSettingsAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("ToolsCalendarAction"));
        menu.add(actionManager.getAction("ToolsFrenchRepublicanCalendarAction"));
        menu.add(actionManager.getAction("ToolsRomanNumeralsAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("ToolsLogViewerAction"));
        // The debug tool is gated by isTester, a separate check from the developer flag. It is
        // evaluated on each construction rather than cached in a static field.
        if (AppEnvironment.isTester()) {
            menu.add(actionManager.getAction("ToolsDebugAction"));
        }
        // ******** Help Menu ********
        menu = new ContextMenu(app, actionManager.getAction("HelpMenuAction"));
        add(menu);
        // This is the only actionFor call in the bar that passes true, and it places the INDEX
        // item first in the Help menu.
        menu.add(actionManager.actionFor(ActionType.INDEX, true));
        menu.addSeparator();
        menu.add(actionManager.getAction("HelpSendLogFileAction"));
        menu.add(actionManager.getAction("HelpSendGedcomFileAction"));
        menu.addSeparator();
        menu.add(actionManager.getAction("HelpAboutAction"));
        // ******** Privacy menu ********
        if (debugMode) {
            // Unlike the standard menus, the Privacy heading and its last three items are new
            // action instances created on each construction, not fetched from the action manager.
            // The first three items are still looked up by key.
            menu = new ContextMenu(app, new PrivacyAction());
            add(menu);
            menu.add(actionManager.getAction(MaterialCheckAction.commandOf(MaterialCheckType.LARGE_MATERIAL)));
            menu.add(actionManager.getAction(MaterialCheckAction.commandOf(MaterialCheckType.SCAN_PAGES_WITH_DEVIANT_TITLE)));
            menu.add(actionManager.getAction(OverviewAction.commandOf(ExclusionCriterion.MISSING_RELIGION)));
            menu.addSeparator();
            menu.add(new DatabaseInfoAction(app));
            menu.add(new GoToFamilyAction(app));
            menu.add(new FamilyPersonPageAction(app));
        }
        // ******** Test menu for developers ********
        if (debugMode) {
            // The Test menu is built the same way as the Privacy menu: a heading action created
            // directly, followed by test actions constructed here. Some of them take the main
            // window and some take no arguments.
            menu = new ContextMenu(app, new PlainTestAction());
            add(menu);
            menu.add(new DiagnosticsAction(app));
            menu.addSeparator();
            menu.add(new GedcomFilesTestAction(app));
            menu.add(new CreateTestMaterialAction(app));
            menu.add(new FocusOwnerTestAction());
            menu.addSeparator();
            menu.add(new KinshipTestAction(app));
            menu.add(new DateConverterTest());
            menu.add(new DateFormatTest(app));
            menu.add(new FileChooserTest(app));
        }

    }

    /**
     * An ActionMenu whose only addition is the mouse listener below. The class is static, so the
     * main window must be passed in explicitly instead of being taken from an enclosing MenuBar.
     */
    private static class ContextMenu extends ActionMenu {

        ContextMenu(MainWindow app, AppAction action) {

            super(action);
            // The listener is attached to the menu component itself, so it fires when the menu's
            // title on the bar is pressed, not when an item inside it is chosen.
            addMouseListener(new MenuMouseListener(app));

        }

        /**
         * Declared as a non-static inner class so that it can reach the ContextMenu it belongs to
         * through ContextMenu.this.
         */
        private class MenuMouseListener extends MouseAdapter {

            final private ContextMenu menu;
            private final MainWindow app;

            public MenuMouseListener(MainWindow app) {

                super();
                // This captures the enclosing ContextMenu, so each listener repacks only the popup
                // of the menu it was registered on.
                menu = ContextMenu.this;
                this.app = app;

            }

            /**
             * Runs on each press of the menu title, before the popup is shown. The order matters:
             * fact editing is ended first, and the popup is resized second.
             */
            @Override
            public void mousePressed(MouseEvent e) {

                // Calls stopEditing on the main window's fact editor, so that an edit in progress
                // there is ended before any item of this menu can be chosen.
                app.getFactEditor().stopEditing();
                // Packing on every press recomputes the popup's size from the current preferred
                // sizes of its items. A change in an item's text or visibility since the last
                // opening is therefore reflected in the popup's width and height.
                menu.getPopupMenu().pack();

            }

        }

    }

}
