/*
 * Keeps the application's commands in one place and switches each one on or off to match the
 * current document and selection. The constructor registers every action, binds action names to
 * shared ActionGroup enable conditions, and then computes the first states. handleEvent receives
 * events from the application event bus and caches what they report: document lifecycle, access
 * and modified state, the selected person, family, relatives, facts and portrait, and loop-check
 * status. After each event it recalculates all the groups in updateStates, then refreshes the
 * tooltips or states of individual actions that depend on details the groups cannot express.
 * RootFileAction is a group whose state follows whether the open family tree's file exists on
 * disk.
 */
package nl.oblano.atm;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.event.EventListener;
import nl.oblano.application.ActionProvider;
import nl.oblano.application.ActionProvider.ActionGroup;
import nl.oblano.application.actions.AppAction;
import nl.oblano.application.actions.CloseAllAction;
import nl.oblano.application.actions.ExitAction;
import nl.oblano.application.actions.FileMenuAction;
import nl.oblano.application.actions.HelpAboutAction;
import nl.oblano.application.actions.HelpMenuAction;
import nl.oblano.application.actions.HelpSendLogFileAction;
import nl.oblano.application.actions.TableColumnsAction;
import nl.oblano.application.actions.ToolsMenuAction;
import nl.oblano.application.undo.AccessChangeEvent;
import nl.oblano.application.undo.ApplicationEvent;
import nl.oblano.application.undo.Document;
import nl.oblano.application.undo.ModifiedChangeEvent;
import nl.oblano.atm.action.FactMoveAction;
import nl.oblano.atm.action.AddChildAction;
import nl.oblano.atm.action.AddParentAction;
import nl.oblano.atm.action.AddPartnerAction;
import nl.oblano.atm.action.AddWitnessAction;
import nl.oblano.atm.action.AssociationTypeAction;
import nl.oblano.atm.action.AutocompleteCleanUpAction;
import nl.oblano.atm.action.BackupCreateAction;
import nl.oblano.atm.action.BackupLoadAction;
import nl.oblano.atm.action.CloseFamilyTreeAction;
import nl.oblano.atm.action.CloseWindowAction;
import nl.oblano.atm.action.ConnectChildAction;
import nl.oblano.atm.action.ConnectParentAction;
import nl.oblano.atm.action.ConnectPartnerAction;
import nl.oblano.atm.action.ConnectWitnessAction;
import nl.oblano.atm.action.CopyChildAction;
import nl.oblano.atm.action.DeleteChildAction;
import nl.oblano.atm.action.DeleteParentAction;
import nl.oblano.atm.action.DeletePartnerAction;
import nl.oblano.atm.action.DisconnectChildAction;
import nl.oblano.atm.action.DisconnectParentAction;
import nl.oblano.atm.action.DisconnectPartnerAction;
import nl.oblano.atm.action.DisconnectWitnessAction;
import nl.oblano.atm.action.EditMenuAction;
import nl.oblano.atm.action.EditRedoAction;
import nl.oblano.atm.action.EditUndoAction;
import nl.oblano.atm.action.FactAddAction;
import nl.oblano.atm.action.FactCopyAction;
import nl.oblano.atm.action.FactDeleteAction;
import nl.oblano.atm.action.FactMenuAction;
import nl.oblano.atm.action.FactModifyAction;
import nl.oblano.atm.action.FactPasteAction;
import nl.oblano.atm.action.FamilyCopyAction;
import nl.oblano.atm.action.FamilyMenuAction;
import nl.oblano.atm.action.FamilyPasteAction;
import nl.oblano.atm.action.FindPersonAction;
import nl.oblano.atm.action.GedcomExportAction;
import nl.oblano.atm.action.GedcomImportAction;
import nl.oblano.atm.action.GoToChildAction;
import nl.oblano.atm.action.GoToFatherAction;
import nl.oblano.atm.action.GoToMenuAction;
import nl.oblano.atm.action.GoToMotherAction;
import nl.oblano.atm.action.GoToNextAction;
import nl.oblano.atm.action.GoToNextIdAction;
import nl.oblano.atm.action.GoToNextSiblingAction;
import nl.oblano.atm.action.GoToPartnerAction;
import nl.oblano.atm.action.PersonAction;
import nl.oblano.atm.action.GoToPersonWithIdAction;
import nl.oblano.atm.action.GoToPreviousAction;
import nl.oblano.atm.action.GoToPreviousIdAction;
import nl.oblano.atm.action.GoToPreviousSiblingAction;
import nl.oblano.atm.action.GoToReferenceAction;
import nl.oblano.atm.action.HelpManualAction;
import nl.oblano.atm.action.HelpSendGedcomFileAction;
import nl.oblano.atm.action.HomePageShowAction;
import nl.oblano.atm.action.LoopErrorAction;
import nl.oblano.atm.action.MaintenanceAncestorsAction;
import nl.oblano.atm.action.MaintenanceDataCheckAction;
import nl.oblano.atm.action.MaintenanceEventSourceAction;
import nl.oblano.atm.action.OverviewAction;
import nl.oblano.atm.action.MaintenanceFactSourceAction;
import nl.oblano.atm.action.MaintenanceFieldAction;
import nl.oblano.atm.action.MaintenanceIdUpdateAction;
import nl.oblano.atm.action.KinshipAction;
import nl.oblano.atm.action.MarkAsDeceasedAction;
import nl.oblano.atm.action.MaintenanceMenuAction;
import nl.oblano.atm.action.PerFieldAction;
import nl.oblano.atm.action.TextAction;
import nl.oblano.atm.action.AdjustOrientationAction;
import nl.oblano.atm.action.MaterialCheckAction;
import nl.oblano.atm.action.CleanUpAction;
import nl.oblano.atm.action.ExtensionAction;
import nl.oblano.atm.action.MaterialMenuAction;
import nl.oblano.atm.action.MergeTreesAction;
import nl.oblano.atm.action.NavigationCheckAction;
import nl.oblano.atm.action.NavigationSetupAction;
import nl.oblano.atm.action.NewFamilyTreeAction;
import nl.oblano.atm.action.OpenFamilyTreeAction;
import nl.oblano.atm.action.OrderChildrenAction;
import nl.oblano.atm.action.PartnerOrderAction;
import nl.oblano.atm.action.PasteChildAction;
import nl.oblano.atm.action.PersonAddAction;
import nl.oblano.atm.action.PersonCopyAction;
import nl.oblano.atm.action.PersonDeleteAction;
import nl.oblano.atm.action.PersonIdNumberAction;
import nl.oblano.atm.action.PersonListAction;
import nl.oblano.atm.action.PersonMenuAction;
import nl.oblano.atm.action.PersonPasteAction;
import nl.oblano.atm.action.PersonResetReferenceAction;
import nl.oblano.atm.action.PersonSelectionListener;
import nl.oblano.atm.action.PersonSetReferenceAction;
import nl.oblano.atm.action.PortraitAdjustOrientationAction;
import nl.oblano.atm.action.PortraitConnectAction;
import nl.oblano.atm.action.PortraitConventionCheckAction;
import nl.oblano.atm.action.PortraitCopyAction;
import nl.oblano.atm.action.PortraitDisconnectAction;
import nl.oblano.atm.action.PortraitMoveAction;
import nl.oblano.atm.action.PortraitMoveToEventAction;
import nl.oblano.atm.action.PortraitNextAction;
import nl.oblano.atm.action.PortraitPasteAction;
import nl.oblano.atm.action.PortraitPreviousAction;
import nl.oblano.atm.action.PortraitRenameAction;
import nl.oblano.atm.action.PortraitShowAction;
import nl.oblano.atm.action.QualityUncertainAction;
import nl.oblano.atm.action.RecentFamilyTreeAction;
import nl.oblano.atm.action.RefreshAction;
import nl.oblano.atm.action.RemoveScanPagesAction;
import nl.oblano.atm.action.ReportPageShowAction;
import nl.oblano.atm.action.ReportRequestAction;
import nl.oblano.atm.action.ReportingHomePageAction;
import nl.oblano.atm.action.ReportingMenu;
import nl.oblano.atm.action.SaveFamilyTreeAction;
import nl.oblano.atm.action.SaveFamilyTreeAsAction;
import nl.oblano.atm.action.ShowUndoableEditsAction;
import nl.oblano.atm.action.StyleCreateAction;
import nl.oblano.atm.action.StyleInstallAction;
import nl.oblano.atm.action.StyleModifyAction;
import nl.oblano.atm.action.ToggleEditModeAction;
import nl.oblano.atm.action.ToolsCalendarAction;
import nl.oblano.atm.action.ToolsFrenchRepublicanCalendarAction;
import nl.oblano.atm.action.ToolsRomanNumeralsAction;
import nl.oblano.atm.action.ToolsUtilityAction;
import nl.oblano.atm.action.UndoRedoInfoAction;
import nl.oblano.atm.action.UserPageCreateAction;
import nl.oblano.atm.action.UserPageModifyAction;
import nl.oblano.atm.action.VersionWarningAction;
import nl.oblano.atm.event.FactEditCommand;
import nl.oblano.atm.event.PersonsSelectedEvent;
import nl.oblano.atm.event.PortraitSelectedEvent;
import nl.oblano.atm.event.RelativeSelectedEvent;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.general.ActionKind;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.ArrangeDirection;
import nl.oblano.atm.data.general.ExclusionCriterion;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.atm.data.general.PortraitFileStatus;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.atm.filter.LoopDetector;
import nl.oblano.atm.filter.PersonListFormatter;
import nl.oblano.atm.material.MaterialCheckType;
import nl.oblano.atm.reporting.PageCategory;
import nl.oblano.atm.reporting.ReportType;
import nl.oblano.atm.relatives.RelativeData;
import nl.oblano.io.FileMonitor;
import nl.oblano.logviewer.actions.OpenLogViewerAction;
import nl.oblano.util.Equality;

/**
 * This class contains all the actions (commands) of the application.
 */
public final class ActionManager extends ActionProvider implements EventListener {

    /**
     * Owner of every action. It supplies the settings, event bus, genealogy data, document,
     * selection history and warning bar that the state checks read.
     */
    private final MainWindow mainApp;
    /**
     * Latest relative reported for each relation role by RelativeSelectedEvent. A null relative is
     * stored as it comes, so getRelativeData returns null both for a role never reported and for
     * one reported as empty.
     */
    private final Map<RelationRole, RelativeData> rolePersons;
    /**
     * True while the document's lifecycle state is OPENED, as last reported by an
     * ApplicationEvent.
     */
    private boolean opened;
    /**
     * True while the document reports DIRTY, meaning it has unsaved changes.
     */
    private boolean dirty;
    /**
     * True only when the last AccessChangeEvent reported READ_WRITE. Most editing groups require
     * it.
     */
    private boolean readWrite;
    /**
     * Copy of the "UseRootDirectory" setting. It is read once in the constructor and read again
     * whenever the settings object raises an event; it gates loading a backup.
     */
    private boolean useRootDirectory;
    /**
     * Set from the loop detector's error status. While true, the ancestor, descendant and
     * predefined-report groups stay disabled.
     */
    private boolean busy;
    /**
     * Person currently shown, taken from the PersonListFormatter. Most person-related groups
     * require it to be non-null.
     */
    private Person referencePerson;
    /**
     * Family of the selected partner relative. It is reset to null when the reference person
     * changes, or when a PARTNER event carries no relative.
     */
    private Family family;
    /**
     * Single fact from the last FactEditCommand. Deleting a fact is enabled only while it is
     * non-null and the document is writable.
     */
    private Fact fact;
    /**
     * Facts from the last FactEditCommand. Null and empty are treated alike: copying facts needs
     * at least one.
     */
    private List<Fact> facts;
    /**
     * Starts with a null portrait and status so that getSelectedPortrait returns null before the
     * first PortraitSelectedEvent instead of failing.
     */
    private PortraitSelectedEvent portraitInfo = new PortraitSelectedEvent(this, null, null);

    /**
     * Enabled while the open tree's file exists, whatever the lock state.
     */
    private final ActionGroup plainFileAction;
    /**
     * Like plainFileAction, but forced off whenever the family tree is not locked by this program.
     */
    private final ActionGroup rootFileAction;

    /**
     * Each ActionGroup is a shared enable condition. Several action names can map to the same
     * one in createActionMap, and all of them toggle together when updateStates sets it.
     */
    private final ActionGroup openedOnly = new ActionGroup();
    /**
     * Each remaining group is recomputed from the cached fields on every updateStates pass; the
     * formula for each one is in that method.
     */
    private final ActionGroup closedOnly = new ActionGroup();
    private final ActionGroup openedWritable = new ActionGroup();
    private final ActionGroup dirtyReadWrite = new ActionGroup();
    private final ActionGroup saveAllowed = new ActionGroup();
    private final ActionGroup importAllowed = new ActionGroup();
    private final ActionGroup backupLoadAllowed = new ActionGroup();
    private final ActionGroup backupCreateAllowed = new ActionGroup();
    private final ActionGroup goToIdAllowed = new ActionGroup();
    private final ActionGroup personSelected = new ActionGroup();
    private final ActionGroup hasParents = new ActionGroup();
    private final ActionGroup hasFather = new ActionGroup();
    private final ActionGroup fatherMissing = new ActionGroup();
    private final ActionGroup hasMother = new ActionGroup();
    private final ActionGroup motherMissing = new ActionGroup();
    private final ActionGroup familyHasTwoPartners = new ActionGroup();
    private final ActionGroup multiplePartnerFamilies = new ActionGroup();
    private final ActionGroup multiChildFamily = new ActionGroup();
    private final ActionGroup hasChildren = new ActionGroup();
    private final ActionGroup hasSiblings = new ActionGroup();
    private final ActionGroup parentsEditable = new ActionGroup();
    private final ActionGroup multiPersons = new ActionGroup();
    private final ActionGroup hasChildPerson = new ActionGroup();
    private final ActionGroup hasFamily = new ActionGroup();
    private final ActionGroup personNotReferenceEditable = new ActionGroup();
    private final ActionGroup personValid = new ActionGroup();
    private final ActionGroup ancestorsAvailable = new ActionGroup();
    private final ActionGroup descendantsAvailable = new ActionGroup();
    private final ActionGroup referenceSet = new ActionGroup();
    private final ActionGroup hasFacts = new ActionGroup();
    private final ActionGroup editingOpened = new ActionGroup();
    private final ActionGroup editablePerson = new ActionGroup();
    private final ActionGroup fatherEditable = new ActionGroup();
    private final ActionGroup motherEditable = new ActionGroup();
    private final ActionGroup partnersEditable = new ActionGroup();
    private final ActionGroup childEditable = new ActionGroup();
    private final ActionGroup factEditable = new ActionGroup();

    /**
     * Creates an instance of this class.
     * @param mainApp the application
     */
    public ActionManager(final MainWindow mainApp) {

        // Field initializers have already created the plain groups by now; the two file groups are
        // built here because they need mainApp.
        this.mainApp = mainApp;
        // The setting is read now so that the first updateStates below already sees it, before any
        // settings event arrives.
        this.useRootDirectory = mainApp.getSettings().getBoolean("UseRootDirectory");
        // Each RootFileAction registers itself on the event bus for its own event types, so it
        // keeps its state up to date without this class.
        this.plainFileAction = new RootFileAction(mainApp, false);
        this.rootFileAction = new RootFileAction(mainApp, true);
        this.rolePersons = new HashMap<>();
        // Registering makes handleEvent receive bus events from now on, including the document and
        // selection events that feed updateStates.
        mainApp.getEventBus().register(this);

        // Order matters: createActions must register the actions before setGroups binds action
        // names to groups, and updateStates then gives every group its first value.
        createActions();
        setGroups(createActionMap());
        updateStates();

    }

    @Override
    public void handleEvent(final EventObject event) {
        // The settings branch and the formatter branch test the event's source rather than its
        // type. An event from these sources is therefore handled here even when its type also
        // matches a later branch.
        if (event.getSource() instanceof AncestorTreeManagerSettings) {
            final AncestorTreeManagerSettings settings = (AncestorTreeManagerSettings)event.getSource();
            useRootDirectory = settings.getBoolean("UseRootDirectory");
            updateStates();
        } else if (event.getSource() instanceof PersonListFormatter) {
            final PersonListFormatter formatter = (PersonListFormatter)event.getSource();
            // Compared by identity. When the same person is still current, only the back/forward
            // history has moved, so only the navigation actions need new targets.
            if (referencePerson == formatter.getCurrent()) {
                updateNavigationActions();
            } else {
                // A new person makes the cached family, facts and relatives stale because they
                // belonged to the previous person, so they are cleared before the actions are
                // refreshed. Otherwise groups such as hasFamily or hasChildPerson would still
                // reflect the previous person.
                referencePerson = formatter.getCurrent();
                family = null;
                fact = null;
                facts = null;
                rolePersons.clear();
                // refreshActions runs before updateStates so that tooltips and report actions are
                // already aimed at the new person when the groups change.
                refreshActions();
                updateStates();
            }
        } else if (event instanceof RelativeSelectedEvent) {
            final RelativeSelectedEvent e = (RelativeSelectedEvent)event;
            // The relative is stored before the switch, so getSelectedChild and the other role
            // getters that are read in updateStates below already return the new value.
            rolePersons.put(e.getRelationType(), e.getRelative());
            switch (e.getRelationType()) {
                // The partner relative carries the shared family. It feeds hasFamily,
                // familyHasTwoPartners and partnersEditable.
                case PARTNER:
                    if (e.getRelative() != null) {
                        family = e.getRelative().getFamily();
                    } else {
                        family = null;
                    }
                    break;
                // A witness change alters which witness can be disconnected and which association
                // types apply, so those tooltips and states are renewed here.
                case RELATIONSHIP_WITNESS:
                case PERSONAL_EVENT_WITNESS:
                    updateRoleAction(e.getRelationType());
                    updateAssociationActions();
                    break;
                default:
                    break;
            }
            // Runs for every role, not only the ones handled in the switch; it refreshes the
            // QualityUncertainAction registered for this role.
            updateParentFamilyAction(e.getRelationType());
            updateStates();
        } else if (event instanceof FactEditCommand) {
            // updateStates runs first so that factEditable and hasFacts are current before the
            // modify and move actions recompute their own state.
            final FactEditCommand factEditCommand = (FactEditCommand)event;
            fact = factEditCommand.getFact();
            facts = factEditCommand.getFacts();
            updateStates();
            updateFactActions();
        } else if (event instanceof PortraitSelectedEvent) {
            // Portrait enablement is set action by action in updatePortraitActions, so
            // updateStates is not needed here.
            portraitInfo = (PortraitSelectedEvent)event;
            updatePortraitActions(portraitInfo);
        } else if (event instanceof PropertyChangeEvent) {
            final PropertyChangeEvent e = (PropertyChangeEvent)event;
            // A change on a Family object goes only to the quality actions, even if its property
            // name is "IdNumber" or "Name", because the source check comes first.
            if (e.getSource() instanceof Family) {
                updateParentFamilyActions();
            } else if (e.getPropertyName().equals("IdNumber")) {
                updateIdActions();
            } else if (e.getPropertyName().equals("Name")) {
                updateReportActions(referencePerson);
            }
            updateStates();
        } else if (event instanceof ApplicationEvent) {
            // Any lifecycle state other than OPENED counts as closed. For example, OPENED turns
            // closedOnly off and openedOnly on.
            opened = ((ApplicationEvent)event).getState() == Document.LifecycleState.OPENED;
            updateStates();
        } else if (event instanceof AccessChangeEvent) {
            // Any access mode other than READ_WRITE counts as read-only, which turns off every
            // group that tests readWrite.
            readWrite = ((AccessChangeEvent)event).getAccessMode() == Document.AccessMode.READ_WRITE;
            updateStates();
            // The fact modify and move actions compute their own state, so they are updated again
            // after an access change.
            updateFactActions();
        } else if (event instanceof ModifiedChangeEvent) {
            // Only DIRTY sets the flag. It drives the Save group and blocks backup creation while
            // there are unsaved changes.
            dirty = ((ModifiedChangeEvent)event).getModified() == Document.ModifiedState.DIRTY;
            updateStates();
        } else if (event instanceof PersonsSelectedEvent) {
            // Selecting persons changes no cached field, but the groups and the id tooltips are
            // recomputed anyway.
            updateStates();
            updateIdActions();
        } else if (event instanceof LoopDetector.LoopStatusEvent) {
            // While the loop check reports an error, busy stays true and the tree reports are
            // disabled until a later event clears it.
            busy = ((LoopDetector.LoopStatusEvent)event).isLoopError();
            updateStates();
        }
    }

    /**
     * Returns the manual action for the given action type, creating it when it does not exist yet.
     * @param actionType the action type
     * @param menuItem the menu item flag
     * @return the manual action for the given action type
     */
    public AppAction actionFor(final ActionType actionType, final boolean menuItem) {
        // The key combines the action type and the menuItem flag, so the same type gets separate
        // actions for a menu item and for another use.
        AppAction action = getAction(HelpManualAction.getActionKey(actionType, menuItem));
        // Created on first request and registered, so later calls with the same two arguments
        // return this same instance.
        if (action == null) {
            action = new HelpManualAction(mainApp, actionType, menuItem);
            addAction(action);
        }
        return action;
    }

    /**
     * Returns the current person.
     * @return the current person
     */
    public Person getSelectedPerson() {
        return referencePerson;
    }

    /**
     * Returns the current family.
     * @return the current family
     */
    public Family getSelectedFamily() {
        return family;
    }

    /**
     * Returns the relative data for the given role type.
     * @param roleType the role type
     * @return the relative data
     */
    public RelativeData getRelativeData(final RelationRole roleType) {
        // Returns null for a role that has no entry yet; the map is emptied whenever the reference
        // person changes.
        return rolePersons.get(roleType);
    }

    /**
     * Returns the person of the given role type.
     * @param roleType the role type
     * @return the person
     */
    public Person getPerson(final RelationRole roleType) {
        // Null in two cases: no relative data recorded for the role, or relative data that holds
        // no person.
        final RelativeData relative = getRelativeData(roleType);
        if (relative != null) {
            return relative.getPerson();
        } else {
            return null;
        }
    }

    /**
     * Returns the current child.
     * @return the current child
     */
    public Person getSelectedChild() {
        return getPerson(RelationRole.CHILD);
    }

    /**
     * Returns the current fact.
     * @return the current fact
     */
    public Fact getFact() {
        return fact;
    }

    /**
     * Returns the current facts.
     * @return the current facts
     */
    public List<Fact> getSelectedFacts() {
        return facts;
    }

    /**
     * Returns the current portrait.
     * @return the current portrait
     */
    public Portrait getSelectedPortrait() {
        // Null until a PortraitSelectedEvent with a portrait arrives, because of the placeholder
        // event set at construction.
        return portraitInfo.getPortrait();
    }

    /**
     * Draws attention to the warning button of the action with the given name.
     * @param actionName the name of the action
     */
    public void highlightAction(final String actionName) {
        // The name is looked up among the registered actions and passed to the warning bar. No
        // check is made here that an action with that name exists.
        mainApp.getWarningBar().highlightWarning(getAction(actionName));
    }

    // States

    private void updateStates() {
        // A reference person must exist and report itself valid; this gates the person page and
        // the tree reports.
        final boolean validReference = referencePerson != null && referencePerson.isValid();
        int personsCount = 0;
        Person familyTreeReference = null;
        // With no genealogy data loaded, the person count stays 0 and there is no tree reference
        // person, which disables every group that depends on them.
        if (mainApp.getGenealogyData() != null) {
            personsCount = mainApp.getGenealogyData().getNumberOfPersons();
            familyTreeReference = mainApp.getGenealogyData().getReferencePerson();
        }
        // Edit mode needs an open document whose family tree file lock this program holds;
        // readWrite alone is not enough.
        final boolean editMode = opened && mainApp.isFamilyTreeLocked();

        // states which allows enabling of actions

        openedOnly.setEnabled(opened);
        // openedOnly and closedOnly are exact opposites, so at any moment only one of them is
        // enabled.
        closedOnly.setEnabled(!opened);
        openedWritable.setEnabled(editMode);
        // Save needs both write access and unsaved changes. For example, a writable tree with no
        // edits leaves Save disabled.
        dirtyReadWrite.setEnabled(readWrite && dirty);
        // Save As needs write access plus either edit mode or unsaved changes. With readWrite
        // true, the file not locked and dirty false, it is disabled; setting dirty to true enables
        // it.
        saveAllowed.setEnabled(readWrite && (editMode || dirty));
        // Import is allowed with no tree open at all, or into an open writable tree; an open
        // read-only tree blocks it.
        importAllowed.setEnabled(readWrite || !opened);
        // Loading a backup needs a closed tree and the root-directory setting switched on.
        backupLoadAllowed.setEnabled(!opened && useRootDirectory);
        // A backup can be made only in edit mode with nothing unsaved, so unsaved edits are never
        // missing from the backup.
        backupCreateAllowed.setEnabled(editMode && !dirty);
        personSelected.setEnabled(referencePerson != null);
        // One known parent is enough; hasParents also feeds ancestorsAvailable below.
        hasParents.setEnabled(referencePerson != null && (referencePerson.getFather() != null || referencePerson.getMother() != null));
        hasFather.setEnabled(referencePerson != null && referencePerson.getFather() != null);
        hasMother.setEnabled(referencePerson != null && referencePerson.getMother() != null);
        // The add-father group is the opposite of hasFather under write access: enabled only while
        // no father is recorded.
        fatherMissing.setEnabled(readWrite && referencePerson != null && referencePerson.getFather() == null);
        motherMissing.setEnabled(readWrite && referencePerson != null && referencePerson.getMother() == null);
        // Going to the partner needs a family with exactly two partners; for example, a family
        // with one partner leaves it disabled.
        familyHasTwoPartners.setEnabled(family != null && family.getPartners().size() == 2);
        multiplePartnerFamilies.setEnabled(
                readWrite && referencePerson != null && referencePerson.getPartnerFamilies().size() > 1);
        // Reordering children needs write access and a family with several children, as reported
        // by hasMultiChildFamily.
        multiChildFamily.setEnabled(readWrite && referencePerson != null && referencePerson.hasMultiChildFamily());
        hasChildren.setEnabled(referencePerson != null && referencePerson.hasChildren());
        hasSiblings.setEnabled(
                referencePerson != null && referencePerson.getSiblings().size() + referencePerson.getHalfSiblings().size() > 0);
        // Going to a person by id needs at least two persons; with a single person there is
        // nowhere else to go.
        goToIdAllowed.setEnabled(personsCount > 1);
        multiPersons.setEnabled(readWrite && personsCount > 1);
        // Connecting a parent needs another person to connect and a free parent slot. For example,
        // 2 parents already means size 2 < 2 is false, so it is disabled.
        parentsEditable.setEnabled(
                readWrite && personsCount > 1 && referencePerson != null && referencePerson.getParents().size() < 2);
        // Depends on the CHILD entry in rolePersons, which is cleared when the reference person
        // changes.
        hasChildPerson.setEnabled(getSelectedChild() != null);
        hasFamily.setEnabled(family != null);
        // Despite its name, this group tests only that a person is selected and no loop error is
        // active; it gates the predefined reports.
        personNotReferenceEditable.setEnabled(referencePerson != null && !busy);
        personValid.setEnabled(validReference);
        // This reads hasParents.isEnabled(), which was set a few lines up in this same pass, so
        // hasParents must stay above this line or ancestorsAvailable would use the value from the
        // previous update.
        ancestorsAvailable.setEnabled(validReference && hasParents.isEnabled() && !busy);
        descendantsAvailable.setEnabled(validReference && hasChildren.isEnabled() && !busy);
        // Uses the tree's stored reference person, not the currently shown one; it enables
        // resetting the reference and the unrelated-to-reference overview.
        referenceSet.setEnabled(familyTreeReference != null);
        // Null and an empty list both disable fact copying.
        hasFacts.setEnabled(facts != null && !facts.isEmpty());
        editingOpened.setEnabled(readWrite && opened);
        editablePerson.setEnabled(readWrite && referencePerson != null);
        fatherEditable.setEnabled(readWrite && referencePerson != null && referencePerson.getFather() != null);
        motherEditable.setEnabled(readWrite && referencePerson != null && referencePerson.getMother() != null);
        partnersEditable.setEnabled(readWrite && family != null && family.getPartners().size() == 2);
        childEditable.setEnabled(readWrite && referencePerson != null && getSelectedChild() != null);
        // Every editable group combines readWrite with its own selection check, so a read-only
        // document turns all of them off together.
        factEditable.setEnabled(readWrite && fact != null);

    }

    // Actions

    private void createActions() {

        // Registration order follows the menus. Each action is later found by the name it
        // registers under, which the binding map and the update methods rely on.
        addAction(new FileMenuAction());
        addAction(new ExitAction(mainApp));

        // These file actions are bound in createActionMap to closedOnly, openedOnly,
        // dirtyReadWrite and saveAllowed.
        addAction(new NewFamilyTreeAction(mainApp));
        addAction(new OpenFamilyTreeAction(mainApp));
        addAction(new RecentFamilyTreeAction(mainApp));
        addAction(new CloseFamilyTreeAction(mainApp));
        addAction(new SaveFamilyTreeAction(mainApp));
        addAction(new SaveFamilyTreeAsAction(mainApp));

        addAction(new MergeTreesAction(mainApp));
        addAction(new GedcomImportAction(mainApp));
        addAction(new GedcomExportAction(mainApp));

        addAction(new BackupLoadAction(mainApp));
        addAction(new BackupCreateAction(mainApp));

        addAction(new CloseWindowAction(mainApp));
        // Anonymous subclass: its actionPerformed replaces the inherited one with
        // mainApp.closeWindows().
        addAction(new CloseAllAction(mainApp) {
            // Closes the child windows of the main window: log viewers and the person list.
            @Override
            public void actionPerformed(final ActionEvent e) {
                mainApp.closeWindows();
            }
        });

        addAction(new ToggleEditModeAction(mainApp));
        addAction(new UndoRedoInfoAction(mainApp));
        addAction(new EditMenuAction());
        addAction(new EditUndoAction(mainApp));
        addAction(new EditRedoAction(mainApp));
        addAction(new ShowUndoableEditsAction(mainApp));

        addAction(new PersonMenuAction());
        addAction(new PersonAddAction(mainApp));
        addAction(new PersonDeleteAction(mainApp));
        addAction(new PersonCopyAction(mainApp));
        addAction(new PersonPasteAction(mainApp));
        addAction(new PersonIdNumberAction(mainApp));
        addAction(new PersonSetReferenceAction(mainApp));
        addAction(new PersonResetReferenceAction(mainApp));

        addAction(new FamilyMenuAction());
        // One add, disconnect and delete action is registered per sex; createActionMap uses the
        // same sex-based names to bind father and mother groups.
        addAction(new AddParentAction(mainApp, Sex.MALE));
        addAction(new AddParentAction(mainApp, Sex.FEMALE));
        addAction(new ConnectParentAction(mainApp));
        addAction(new DisconnectParentAction(mainApp, Sex.MALE));
        addAction(new DisconnectParentAction(mainApp, Sex.FEMALE));
        addAction(new DeleteParentAction(mainApp, Sex.MALE));
        addAction(new DeleteParentAction(mainApp, Sex.FEMALE));
        addAction(new AddPartnerAction(mainApp));
        addAction(new ConnectPartnerAction(mainApp));
        addAction(new DisconnectPartnerAction(mainApp));
        addAction(new PartnerOrderAction(mainApp));
        addAction(new DeletePartnerAction(mainApp));
        addAction(new AddChildAction(mainApp));
        addAction(new ConnectChildAction(mainApp));
        addAction(new DisconnectChildAction(mainApp));
        addAction(new OrderChildrenAction(mainApp));
        addAction(new DeleteChildAction(mainApp));
        addAction(new CopyChildAction(mainApp));
        addAction(new PasteChildAction(mainApp));
        addAction(new FamilyCopyAction(mainApp));
        addAction(new FamilyPasteAction(mainApp));

        addAction(new FactMenuAction());
        addAction(new FactAddAction(mainApp));
        addAction(new FactModifyAction(mainApp));
        addAction(new FactDeleteAction(mainApp));
        addAction(new FactCopyAction(mainApp));
        addAction(new FactPasteAction(mainApp));

        // One move action per ActionKind. updateFactActions walks ActionKind.values() again to
        // find each one by name.
        for (final ActionKind ak: ActionKind.values()) {
            addAction(new FactMoveAction(mainApp, ak));
        }

        // Add, connect and disconnect actions are created for each witness role; updateRoleActions
        // later looks up the disconnect actions by the same roles.
        for (final RelationRole type: RelationRole.getWitnessRoles()) {
            addAction(new AddWitnessAction(mainApp, type));
            addAction(new ConnectWitnessAction(mainApp, type));
            addAction(new DisconnectWitnessAction(mainApp, type));
        }

        // One action per association type, refreshed together by updateAssociationActions.
        for (final Association.Type type: Association.Type.values()) {
            addAction(new AssociationTypeAction(mainApp, type));
        }

        // The set of roles comes from QualityUncertainAction itself, and updateParentFamilyActions
        // iterates the same set, so each lookup there finds an action.
        for (final RelationRole relationtype: QualityUncertainAction.getRelationTypes()) {
            addAction(new QualityUncertainAction(mainApp, relationtype));
        }

        addAction(new GoToMenuAction());
        addAction(new PersonListAction(mainApp));
        addAction(new FindPersonAction(mainApp));
        addAction(new GoToPersonWithIdAction(mainApp));
        addAction(new GoToPreviousIdAction(mainApp));
        addAction(new GoToNextIdAction(mainApp));
        addAction(new GoToReferenceAction(mainApp));
        addAction(new GoToFatherAction(mainApp));
        addAction(new GoToMotherAction(mainApp));
        addAction(new GoToPartnerAction(mainApp));
        addAction(new GoToChildAction(mainApp));
        addAction(new GoToPreviousSiblingAction(mainApp));
        addAction(new GoToNextSiblingAction(mainApp));
        addAction(new GoToPreviousAction(mainApp));
        addAction(new GoToNextAction(mainApp));
        addAction(new PersonAction(mainApp));

        addAction(new MaterialMenuAction());

        // One material check per MaterialCheckType. Whether each is bound to the file group or to
        // personSelected is decided in createActionMap.
        for (final MaterialCheckType type: MaterialCheckType.values()) {
            addAction(new MaterialCheckAction(mainApp, type));
        }
        addAction(new RemoveScanPagesAction(mainApp));
        addAction(new CleanUpAction(mainApp));
        addAction(new AdjustOrientationAction(mainApp));
        addAction(new ExtensionAction(mainApp));

        addAction(new PortraitConnectAction(mainApp));
        addAction(new PortraitDisconnectAction(mainApp));
        addAction(new PortraitShowAction(mainApp));
        addAction(new PortraitPreviousAction(mainApp));
        addAction(new PortraitNextAction(mainApp));
        addAction(new PortraitCopyAction(mainApp));
        addAction(new PortraitPasteAction(mainApp));
        addAction(new PortraitMoveToEventAction(mainApp));
        addAction(new PortraitRenameAction(mainApp));
        addAction(new PortraitConventionCheckAction(mainApp));
        addAction(new PortraitAdjustOrientationAction(mainApp));
        // One portrait move per arrange direction, refreshed in updatePortraitActions.
        for (final ArrangeDirection direction: ArrangeDirection.values()) {
            addAction(new PortraitMoveAction(mainApp, direction));
        }

        addAction(new MaintenanceMenuAction());
        addAction(new MaintenanceDataCheckAction(mainApp));
        addAction(new PerFieldAction(mainApp));
        addAction(new MarkAsDeceasedAction(mainApp));
        addAction(new TextAction(mainApp));
        // One overview per exclusion criterion; only the unrelated-to-reference one needs a tree
        // reference person.
        for (final ExclusionCriterion criterion: ExclusionCriterion.values()) {
            addAction(new OverviewAction(mainApp, criterion));
        }
        addAction(new MaintenanceAncestorsAction(mainApp));
        addAction(new KinshipAction(mainApp));
        addAction(new MaintenanceEventSourceAction(mainApp));
        addAction(new MaintenanceFactSourceAction(mainApp));
        addAction(new MaintenanceIdUpdateAction(mainApp));

        addAction(new ReportingMenu());
        // One report request per page category. updateReportActions casts each of them to
        // PersonSelectionListener.
        for (final PageCategory pageCategory: PageCategory.values()) {
            addAction(new ReportRequestAction(mainApp, pageCategory));
        }
        addAction(new NavigationSetupAction(mainApp));
        addAction(new NavigationCheckAction(mainApp));
        addAction(new StyleInstallAction(mainApp));
        addAction(new StyleCreateAction(mainApp));
        addAction(new StyleModifyAction(mainApp));
        addAction(new ReportingHomePageAction(mainApp));
        addAction(new UserPageCreateAction(mainApp));
        addAction(new UserPageModifyAction(mainApp));
        addAction(new HomePageShowAction(mainApp));
        // One page-show action per report type.
        for (final ReportType type: ReportType.values()) {
            addAction(new ReportPageShowAction(mainApp, type));
        }

        addAction(new ToolsMenuAction());
        addAction(new RefreshAction(mainApp));
        addAction(new ToolsCalendarAction(mainApp));
        addAction(new ToolsFrenchRepublicanCalendarAction(mainApp));
        addAction(new ToolsRomanNumeralsAction(mainApp));
        addAction(new OpenLogViewerAction(mainApp));
        addAction(new ToolsUtilityAction(mainApp));

        addAction(new HelpMenuAction());
        // The log directory and the manual item for sending a log file are fixed when the action
        // is created.
        addAction(new HelpSendLogFileAction(mainApp, AppEnvironment.getLogDir(), ActionType.LOG_VIEWER_SEND_FILE.getManualItem()));
        addAction(new HelpSendGedcomFileAction(mainApp));
        addAction(new HelpAboutAction(mainApp));

        addAction(new VersionWarningAction(mainApp));
        addAction(new LoopErrorAction(mainApp));

        addAction(new TableColumnsAction(mainApp, "Column.Visibility"));

        addAction(new AutocompleteCleanUpAction(mainApp));

        // Only the field types returned by getMaintenanceTypes get a maintenance action.
        for (final FieldType type: FieldType.getMaintenanceTypes()) {
            addAction(new MaintenanceFieldAction(mainApp, type));
        }

    }

    private Map<String, ActionGroup> createActionMap() {
        // Actions that never appear as a key are not bound to any group here; the portrait,
        // fact-modify and fact-move actions are instead enabled directly by the update methods
        // below.
        final Map<String, ActionGroup> map = new HashMap<>();

        // Each key must match the name under which the action was registered in createActions. An
        // entry binds that action's enabled state to the given ActionGroup.
        map.put("FileNewAction", closedOnly);
        map.put("FileOpenAction", closedOnly);
        map.put("RecentFilesMenuAction", closedOnly);
        map.put("FileCloseAction", openedOnly);
        // Save follows dirtyReadWrite, while Save As uses the looser saveAllowed group.
        map.put("FileSaveAction", dirtyReadWrite);
        map.put("FileSaveAsAction", saveAllowed);
        map.put("FileMergeAction", closedOnly);
        // GEDCOM import follows importAllowed, which also allows import when no tree is open.
        map.put("FileGedcomImportAction", importAllowed);
        map.put("FileGedcomExportAction", personSelected);
        map.put("FileBackupLoadAction", backupLoadAllowed);
        map.put("FileBackupCreateAction", backupCreateAllowed);
        map.put("EditMenuAction", editingOpened);
        map.put("EditShowUndoablesAction", editingOpened);

        map.put("PersonMenuAction", openedOnly);
        map.put("PersonAddAction", editingOpened);
        map.put("PersonDeleteAction", editablePerson);
        map.put("PersonCopyAction", editablePerson);
        map.put("PersonSetReferenceAction", personSelected);
        map.put("PersonResetReferenceAction", referenceSet);
        map.put("PersonIdNumberAction", editablePerson);

        map.put("FamilyMenuAction", openedOnly);
        // These keys come from the action classes' own name helpers, so they match the names used
        // at registration.
        map.put(AddParentAction.actionName(Sex.MALE), fatherMissing);
        map.put(AddParentAction.actionName(Sex.FEMALE), motherMissing);
        map.put("ParentConnectAction", parentsEditable);
        map.put(DisconnectParentAction.actionName(Sex.MALE), fatherEditable);
        map.put(DisconnectParentAction.actionName(Sex.FEMALE), motherEditable);
        map.put(DeleteParentAction.actionName(Sex.MALE), fatherEditable);
        map.put(DeleteParentAction.actionName(Sex.FEMALE), motherEditable);
        map.put("PartnerAddAction", editablePerson);
        map.put("PartnerConnectAction", multiPersons);
        map.put("PartnerDisconnectAction", partnersEditable);
        map.put("PartnerOrderAction", multiplePartnerFamilies);
        map.put("PartnerDeleteAction", partnersEditable);
        map.put("ChildAddAction", editablePerson);
        map.put("ChildConnectAction", multiPersons);
        map.put("ChildDisconnectAction", childEditable);
        map.put("ChildOrderAction", multiChildFamily);
        map.put("ChildDeleteAction", childEditable);
        map.put("ChildCopyAction", hasChildPerson);
        map.put("FamilyCopyAction", hasFamily);

        map.put("FactMenuAction", openedOnly);
        map.put("FactAddAction", editablePerson);
        map.put("FactDeleteAction", factEditable);
        map.put("FactCopyAction", hasFacts);

        // Only add and connect witness actions are bound. The disconnect witness actions are not
        // in the map; they only get tooltip updates.
        for (final RelationRole relationtype: RelationRole.getWitnessRoles()) {
            map.put(AddWitnessAction.witnessActionName(relationtype), editablePerson);
            map.put(ConnectWitnessAction.actionName(relationtype), multiPersons);
        }

        map.put("GoToMenuAction", openedOnly);
        map.put("PersonListAction", openedOnly);
        map.put("FindAction", personSelected);
        map.put("GoToPersonAction", openedOnly);
        map.put("GoToPersonWithIdAction", goToIdAllowed);
        map.put("GoToFatherAction", hasFather);
        map.put("GoToMotherAction", hasMother);
        map.put("GoToPartnerAction", familyHasTwoPartners);
        map.put("GoToChildAction", hasChildren);
        map.put("GoToPreviousSiblingAction", hasSiblings);
        map.put("GoToNextSiblingAction", hasSiblings);

        map.put("MaterialMenuAction", openedOnly);
        for (final MaterialCheckType type: MaterialCheckType.values()) {
            // Checks that need options depend on the open tree's file existing; the others only
            // need a selected person.
            if (MaterialCheckAction.needsOptions(type)) {
                map.put(MaterialCheckAction.commandOf(type), plainFileAction);
            } else {
                map.put(MaterialCheckAction.commandOf(type), personSelected);
            }
        }
        map.put("ScanPagesRemoveAction", plainFileAction);

        map.put("PortraitConnectAction", editablePerson);

        map.put("MaintenanceMenuAction", openedOnly);
        map.put("MaintenanceDataCheckAction", personSelected);
        map.put("MaintenancePerFieldAction", personSelected);
        map.put("MaintenanceMarkAsDeceasedAction", editablePerson);
        map.put("MaintenanceTextAction", personSelected);
        for (final ExclusionCriterion criterion: ExclusionCriterion.values()) {
            // An overview that excludes persons unrelated to the reference needs a tree reference
            // person; every other criterion only needs a selected person.
            if (criterion == ExclusionCriterion.UNRELATED_TO_REFERENCE) {
                map.put(OverviewAction.commandOf(criterion), referenceSet);
            } else {
                map.put(OverviewAction.commandOf(criterion), personSelected);
            }
        }
        map.put("MaintenanceAncestorsAction", hasParents);
        map.put("MaintenanceKinshipAction", personSelected);
        map.put("MaintenanceEventSourceAction", personSelected);
        map.put("MaintenanceFactSourceAction", personSelected);
        map.put("MaintenanceIdUpdateAction", editablePerson);

        map.put("ReportingMenuAction", openedOnly);
        map.put(ReportRequestAction.actionIdFor(PageCategory.ALL_PAGES), personSelected);
        map.put(ReportRequestAction.actionIdFor(PageCategory.PERSON_PAGES), personSelected);
        map.put(ReportRequestAction.actionIdFor(PageCategory.INDEX), personSelected);
        // Predefined reports are disabled during a loop error through personNotReferenceEditable,
        // while the person page only needs a valid person.
        map.put(ReportRequestAction.actionIdFor(PageCategory.PREDEFINED_REPORTS), personNotReferenceEditable);
        map.put(ReportRequestAction.actionIdFor(PageCategory.PERSON_PAGE), personValid);
        // Tree reports use groups that combine a valid person, parents or children, and no loop
        // error.
        map.put(ReportRequestAction.actionIdFor(PageCategory.ANCESTOR_TREE), ancestorsAvailable);
        map.put(ReportRequestAction.actionIdFor(PageCategory.DESCENDANT_TREE), descendantsAvailable);
        map.put(ReportRequestAction.actionIdFor(PageCategory.GENEALOGY), descendantsAvailable);
        map.put("ReportingNavigationSetupAction", editablePerson);
        map.put("ReportingNavigationCheckAction", editablePerson);
        map.put("ReportingStyleInstallAction", openedOnly);
        map.put("ReportingStyleCreateAction", editingOpened);
        map.put("ReportingStyleModifyAction", editingOpened);
        map.put("ReportingHomePageModifyAction", editingOpened);
        map.put("ReportingUserPageCreateAction", editingOpened);
        // These material actions and user page modification follow rootFileAction, so they are off
        // whenever the family tree is not locked.
        map.put("MaterialCleanUpAction", rootFileAction);
        map.put("MaterialAdjustOrientationAction", rootFileAction);
        map.put("MaterialExtensionAction", rootFileAction);
        map.put("ReportingUserPageModifyAction", rootFileAction);
        // Updating other pages only requires the tree's file to exist, not the lock.
        map.put(ReportRequestAction.actionIdFor(PageCategory.OTHER_PAGES_UPDATE), plainFileAction);

        return map;
    }

    private void refreshActions() {
        // Runs on a change of reference person. It re-aims every person-dependent tooltip and the
        // report actions, but changes no group state itself.
        updateRoleActions();
        updateAssociationActions();
        updateParentFamilyActions();
        updateIdActions();
        updateNavigationActions();
        updateReportActions(referencePerson);
    }

    private void updateReportActions(final Person reference) {
        // Every page category's request action is told about the person, even null, so each one
        // can adjust itself to having no selection.
        final PageCategory[] pageCategories = PageCategory.values();
        for (final PageCategory pageCategory : pageCategories) {
            final PersonSelectionListener action = (PersonSelectionListener)getAction(ReportRequestAction.actionIdFor(pageCategory));
            action.onPersonSelected(reference);
        }
    }

    private void updateFactActions() {
        // The casts below depend on createActions having registered an action of exactly this
        // class under this key. Iterating ActionKind.values() matches the loop that created one
        // FactMoveAction per kind.
        final FactModifyAction modifyAction = (FactModifyAction)getAction("FactModifyAction");
        // The modify action's state is derived by the action itself, so it is re-evaluated after
        // fact or access changes.
        modifyAction.updateState();
        final ActionKind[] actionKinds = ActionKind.values();
        for (final ActionKind actionKind : actionKinds) {
            // The name helper rebuilds the key used at registration for this kind; a mismatch
            // would give a null action here.
            final FactMoveAction action = (FactMoveAction)getAction(FactMoveAction.getActionName(actionKind));
            action.updateState();
        }
    }

    private void updateRoleActions() {
        final RelationRole[] types = RelationRole.getWitnessRoles();
        for (final RelationRole type: types) {
            updateRoleAction(type);
        }
    }

    private void updateRoleAction(final RelationRole type) {
        // Only the disconnect action of the given witness role is touched; its tooltip reflects
        // the current witness.
        final DisconnectWitnessAction action = (DisconnectWitnessAction)getAction(DisconnectWitnessAction.actionName(type));
        action.updateTooltip();
    }

    private void updateAssociationActions() {
        for (final Association.Type associationType: Association.Type.values()) {
            // Each association type action re-evaluates its own state after a witness change or a
            // person change.
            final AssociationTypeAction action = (AssociationTypeAction)getAction(AssociationTypeAction.getActionKey(associationType));
            action.updateState();
        }
    }

    private void updateParentFamilyActions() {
        final RelationRole[] relationRoles = QualityUncertainAction.getRelationTypes();
        for (final RelationRole relationType: relationRoles) {
            updateParentFamilyAction(relationType);
        }
    }

    private void updateParentFamilyAction(final RelationRole type) {
        // Looked up by the role's name; refresh is called whether or not the role's relative is
        // set.
        final QualityUncertainAction action = (QualityUncertainAction)getAction(QualityUncertainAction.actionName(type));
        action.refresh();
    }

    private void updateIdActions() {
        // Both id-step actions recompute their tooltips, typically after id numbers or the person
        // selection change.
        final GoToPreviousIdAction action1 = (GoToPreviousIdAction)getAction("GoToPreviousIdAction");
        action1.updateTooltip();
        final GoToNextIdAction action2 = (GoToNextIdAction)getAction("GoToNextIdAction");
        action2.updateTooltip();
    }

    private void updateNavigationActions() {
        // The selection history keeps the newest person first, so the person visited before is its
        // next entry and the person visited after is its previous entry.
        final GoToPreviousAction action1 = (GoToPreviousAction)getAction("GoToPreviousAction");
        // Because of the history order, the previous action is given getNext and the next action
        // is given getPrevious.
        action1.updateForPerson(mainApp.getSelectionManager().getNext());
        final GoToNextAction action2 = (GoToNextAction)getAction("GoToNextAction");
        action2.updateForPerson(mainApp.getSelectionManager().getPrevious());
    }

    private void updatePortraitActions(final PortraitSelectedEvent portraitSelectedEvent) {
        // Disconnecting and copying need only a selected portrait and write access; the file
        // status does not matter.
        getAction("PortraitDisconnectAction").setEnabled(readWrite && portraitSelectedEvent.getPortrait() != null);
        getAction("PortraitCopyAction").setEnabled(readWrite && portraitSelectedEvent.getPortrait() != null);
        // Showing needs the portrait's file status to be OK but not write access, so it stays
        // available in read-only mode.
        getAction("PortraitShowAction").setEnabled(portraitSelectedEvent.getStatus() == PortraitFileStatus.OK);
        getAction("PortraitMoveToEventAction").setEnabled(
                readWrite && portraitSelectedEvent.getStatus() == PortraitFileStatus.OK);
        getAction("PortraitRenameAction").setEnabled(
                readWrite && portraitSelectedEvent.getStatus() == PortraitFileStatus.OK);
        getAction("PortraitConventionCheckAction").setEnabled(
                readWrite && portraitSelectedEvent.getStatus() == PortraitFileStatus.OK);
        // The extension test is case-sensitive and literal: "a.jpg" passes, while "a.JPG" and
        // "a.jpeg" do not, which keeps orientation adjustment off for them.
        final boolean jpg = portraitSelectedEvent.getPortrait() != null
                && portraitSelectedEvent.getPortrait().getMaterial().getFileName().endsWith(".jpg");
        getAction("PortraitAdjustOrientationAction").setEnabled(
                readWrite && jpg && portraitSelectedEvent.getStatus() == PortraitFileStatus.OK);
        // Move and previous/next portrait actions only get new tooltips; their enabled state is
        // not changed here.
        final ArrangeDirection[] directions = ArrangeDirection.values();
        for (final ArrangeDirection direction : directions) {
            final PortraitMoveAction action = (PortraitMoveAction)getAction(PortraitMoveAction.getMoveActionKey(direction));
            action.updateTooltip();
        }
        final PortraitPreviousAction action1 = (PortraitPreviousAction)getAction("PortraitPreviousAction");
        action1.updateTooltip();
        final PortraitNextAction action2 = (PortraitNextAction)getAction("PortraitNextAction");
        action2.updateTooltip();
    }

    /**
     * Action state that is active when the monitored file exists; the root directory
     * variant is only active while the family tree is locked.
     */
    private static class RootFileAction extends ActionGroup implements EventListener {

        /**
         * Used for the lock check, the current document and the file monitor.
         */
        private final MainWindow app;
        /**
         * True for the variant that also requires the family tree lock.
         */
        private final boolean rootDirectory;
        /**
         * File currently registered with the file monitor, or null when none is registered.
         */
        private File selectedFile;

        public RootFileAction(final MainWindow app, final boolean rootDirectory) {
            this.app = app;
            this.rootDirectory = rootDirectory;
            // Only these four event types are delivered, so unrelated bus traffic does not trigger
            // file checks.
            final List<Class<? extends EventObject>> events = new ArrayList<>();
            events.add(ApplicationEvent.class);
            events.add(AccessChangeEvent.class);
            events.add(PropertyChangeEvent.class);
            events.add(FileMonitor.FileChangedEvent.class);
            app.getEventBus().registerForTypes(this, events);
        }

        @Override
        public void handleEvent(final EventObject event) {
            // Lifecycle, access and file-change events all lead to a re-check. Any
            // FileChangedEvent causes it, so a deleted tree file disables the group on the next
            // notice.
            if (event instanceof ApplicationEvent
                    || event instanceof AccessChangeEvent
                    || event instanceof FileMonitor.FileChangedEvent) {
                updateFile();
            } else if (event instanceof PropertyChangeEvent) {
                final PropertyChangeEvent pce = (PropertyChangeEvent)event;
                // Among property changes, only "FamilyTreeSettings" can change which file applies,
                // so other properties are ignored.
                if (pce.getPropertyName().equals("FamilyTreeSettings")) {
                    updateFile();
                }
            }
        }

        private void updateFile() {
            // When the lock is missing, the group is forced off and selectedFile is left
            // unchanged, so the monitor keeps watching the last file.
            if (rootDirectory && !app.isFamilyTreeLocked()) {
                setEnabled(false);
            } else {
                // The old file is kept so the monitor registration can move from it to the new
                // file.
                final File previousFile = selectedFile;
                // With the tree closed there is no document and no file, so the closed tree's file
                // is let go.
                selectedFile = app.getDocument() != null ? app.getDocument().getFile() : null;
                // The monitor registration changes only when the file differs. For example,
                // closing the tree turns the file into null, so the old file is unregistered and
                // nothing new is registered.
                if (!Equality.equal(previousFile, selectedFile)) {
                    if (previousFile != null) {
                        app.getFileHandler().getFileMonitor().unregister(previousFile);
                    }
                    if (selectedFile != null) {
                        app.getFileHandler().getFileMonitor().register(selectedFile);
                    }
                }
                // Enabled only for a known file that currently exists on disk; a tree file that
                // has not been written yet leaves the group off.
                this.setEnabled(selectedFile != null && selectedFile.exists());
            }
        }

    }

}
