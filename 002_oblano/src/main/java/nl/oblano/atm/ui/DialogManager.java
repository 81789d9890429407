/*
 * Creates each dialog of the main window the first time it is needed and keeps it for reuse, so a
 * later call sees whatever state the previous call left in that dialog. Most request methods
 * follow one pattern: create the dialog if its field is null, configure it, show it, then return
 * null if the dialog reports cancellation and its result otherwise. The getX methods return a
 * configured dialog without showing it, leaving that to the caller. Table dialogs are cached per
 * config title in a map, and the person selector is built in the constructor. The manager
 * subscribes to ApplicationEvent on the main window's event bus and hides owned dialogs when a
 * document reaches the CLOSED state.
 */
package nl.oblano.atm.ui;

import java.awt.Window;
import java.io.File;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import nl.oblano.application.dialog.AppDialog;
import nl.oblano.application.settings.SettingsPanel;
import nl.oblano.application.undo.ApplicationEvent;
import nl.oblano.application.undo.Document;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.DelimiterType;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.material.Material;
import nl.oblano.atm.material.MaterialDestination;
import nl.oblano.atm.dialog.AssociationDialog;
import nl.oblano.atm.dialog.ConnectDialog;
import nl.oblano.atm.dialog.CssThemeDialog;
import nl.oblano.atm.dialog.DelimiterDialog;
import nl.oblano.atm.dialog.DisconnectDialog;
import nl.oblano.atm.dialog.DisconnectFileDialog;
import nl.oblano.atm.dialog.FactDialog;
import nl.oblano.atm.dialog.FieldMaintenanceDialog;
import nl.oblano.atm.dialog.GedcomLoadingDialog;
import nl.oblano.atm.dialog.HtmlPageDialog;
import nl.oblano.atm.dialog.MetadataDialog;
import nl.oblano.atm.dialog.NewTreeDialog;
import nl.oblano.atm.dialog.NoteModifyDialog;
import nl.oblano.atm.dialog.NoteShowDialog;
import nl.oblano.atm.dialog.OrientationDialog;
import nl.oblano.atm.dialog.PersonConnectDialog;
import nl.oblano.atm.dialog.PersonCreateDialog;
import nl.oblano.atm.dialog.ScanDataCreateDialog;
import nl.oblano.atm.dialog.ScanDataModifyDialog;
import nl.oblano.atm.editor.field.Note;
import nl.oblano.atm.view.preferences.FamilyTreeDirectoryPanel;
import nl.oblano.atm.settings.SettingsDialog;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.event.EventListener;
import nl.oblano.messages.Translatable;

/**
 * This class manages the dialogs in the application.
 * The dialogs are initialized when first needed.
 * When the application reports that it is closed, all owned dialogs are hidden.
 */
public final class DialogManager implements EventListener {

    /**
     * Owner passed to every dialog constructor, and also the source of the event bus and of the
     * owned windows hidden on close.
     */
    private final MainWindow application;
    /**
     * Keyed by TableConfig title only, so configs with equal titles share the dialog built from
     * the first of them.
     */
    private final Map<String, MetadataDialog> tableDialogs;

    /**
     * Built in the constructor rather than on demand, so unlike the fields below it is never null.
     */
    private final PersonConnectDialog personSelector;
    /**
     * This and each following dialog field stays null until its method first creates the dialog,
     * after which that instance is reused for every later call.
     */
    private SettingsDialog settingsDialog;
    private PersonCreateDialog personCreateDialog;
    private NewTreeDialog newTreeDialog;
    private AssociationDialog associationTypeDialog;
    private ConnectDialog connectDialog;
    private FactDialog factDialog;
    private NoteModifyDialog noteModifyDialog;
    private NoteShowDialog noteDialog;
    private OrientationDialog orientationDialog;
    private FieldMaintenanceDialog fieldDialog;
    private HtmlPageDialog pageDialog;
    private ScanDataCreateDialog materialSelector;
    private ScanDataModifyDialog materialEditor;
    private DisconnectDialog destinationDialog;
    private DisconnectFileDialog disconnectFileDialog;
    private DelimiterDialog delimiterDialog;
    private GedcomLoadingDialog gedcomLoadingDialog;
    private CssThemeDialog cssThemeDialog;

    public DialogManager(final MainWindow application) {
        this.application = application;
        this.tableDialogs = new HashMap<>();
        this.personSelector = new PersonConnectDialog(application);
        // Subscribes only to ApplicationEvent, but handleEvent still checks the type because the
        // listener interface passes a plain EventObject.
        this.application.getEventBus().registerForTypes(
                this, Collections.singletonList(ApplicationEvent.class));
    }

    @Override
    public void handleEvent(final EventObject event) {
        // Any other event type is ignored.
        if (!(event instanceof ApplicationEvent applicationEvent)) return;
        // Only the CLOSED state hides dialogs; other lifecycle states leave them as they are.
        if (applicationEvent.getState() == Document.LifecycleState.CLOSED) {
            closeOwnedWindows();
        }
    }

    /**
     * Title and OK text are set on every call because the one selector instance is shared by all
     * callers; returns null when cancelled, else the chosen person.
     */
    public Person selectPerson(Translatable title, Translatable message) {
        this.personSelector.setDialogTitle(title);
        this.personSelector.setOkText(message);
        this.personSelector.setVisible(true);
        if (this.personSelector.isCancelled()) {
            return null;
        }
        return this.personSelector.getPerson();
    }

    public void openSettings() {
        getSettingsDialog().setVisible(true);
    }

    /**
     * Opens the settings dialog on the FamilyTreeDirectoryPanel page if the dialog has one; if no
     * page matches, the dialog opens without changing its selected page.
     */
    public void reset() {
        final SettingsDialog dialog = getSettingsDialog();
        for (SettingsPanel page : dialog.getPanels()) {
            if (page instanceof FamilyTreeDirectoryPanel) {
                dialog.selectPanel(page);
                break;
            }
        }
        dialog.setVisible(true);
    }

    private SettingsDialog getSettingsDialog() {
        if (this.settingsDialog == null) {
            this.settingsDialog = new SettingsDialog(this.application);
        }
        return this.settingsDialog;
    }

    /**
     * Returns the dialog without showing it; the caller configures and shows it.
     */
    public PersonCreateDialog getPersonCreateDialog() {
        if (this.personCreateDialog == null) {
            this.personCreateDialog = new PersonCreateDialog(this.application);
        }
        return this.personCreateDialog;
    }

    /**
     * Returns null when the dialog is cancelled, otherwise the family tree data the dialog
     * produced.
     */
    public DatabaseInfo requestDatabaseInfo() {
        if (this.newTreeDialog == null) {
            this.newTreeDialog = new NewTreeDialog(this.application);
        }
        this.newTreeDialog.setVisible(true);
        if (this.newTreeDialog.isCancelled()) {
            return null;
        }
        return this.newTreeDialog.getFamilyTree();
    }

    /**
     * The role is passed to showFor on every call; returns null on cancel, otherwise the chosen
     * association type.
     */
    public Association.Type selectAssociationType(final RelationRole role) {
        if (this.associationTypeDialog == null) {
            this.associationTypeDialog = new AssociationDialog(this.application);
        }
        this.associationTypeDialog.showFor(role);
        if (this.associationTypeDialog.isCancelled()) {
            return null;
        }
        return this.associationTypeDialog.getAssociationType();
    }

    public ConnectDialog getConnectDialog() {
        if (this.connectDialog == null) {
            this.connectDialog = new ConnectDialog(this.application);
        }
        return this.connectDialog;
    }

    /**
     * Delegates to editFactAt with mode 1.
     */
    public Fact editFact(final Fact fact) {
        return editFactAt(fact, 1);
    }

    /**
     * The same FactDialog is reused across calls; editFact receives the fact and mode, and
     * afterwards the result is null if cancelled or the dialog's fact otherwise.
     */
    public Fact editFactAt(final Fact fact, final int mode) {
        if (this.factDialog == null) {
            this.factDialog = new FactDialog(this.application);
        }
        this.factDialog.editFact(fact, mode);
        if (this.factDialog.isCancelled()) {
            return null;
        }
        return this.factDialog.getFact();
    }

    /**
     * Title and start value replace those left by the previous call; returns null if the dialog
     * reports cancellation, otherwise its current text.
     */
    public String editNote(final Translatable title, final String startValue) {
        if (this.noteModifyDialog == null) {
            this.noteModifyDialog = new NoteModifyDialog(this.application);
        }
        this.noteModifyDialog.setDialogTitle(title);
        this.noteModifyDialog.setText(startValue);
        if (this.noteModifyDialog.isCancelled()) {
            return null;
        }
        return this.noteModifyDialog.getText();
    }

    /**
     * Display only: sets the title, hands over the note and returns nothing.
     */
    public void showNote(final Translatable title, final Note note) {
        if (this.noteDialog == null) {
            this.noteDialog = new NoteShowDialog(this.application);
        }
        this.noteDialog.setDialogTitle(title);
        this.noteDialog.showNote(note);
    }

    /**
     * Hands the file to the orientation dialog, which loads the image from it; nothing is returned
     * to the caller.
     */
    public void adjustOrientation(final File file) {
        if (this.orientationDialog == null) {
            this.orientationDialog = new OrientationDialog(this.application);
        }
        this.orientationDialog.loadImage(file);
    }

    public HtmlPageDialog getPageDialog() {
        if (this.pageDialog == null) {
            this.pageDialog = new HtmlPageDialog(this.application);
        }
        return this.pageDialog;
    }

    /**
     * Uses a ScanDataCreateDialog, separate from the ScanDataModifyDialog shared by editMaterial
     * and showMaterial; returns null on cancel.
     */
    public Material confirmMaterial(final Material material) {
        if (this.materialSelector == null) {
            this.materialSelector = new ScanDataCreateDialog(this.application);
        }
        this.materialSelector.showMaterial(material);
        if (this.materialSelector.isCancelled()) {
            return null;
        }
        return this.materialSelector.getMaterial();
    }

    /**
     * Shares its dialog instance with showMaterial. Edit mode is set before showMaterial on every
     * call because the flag persists from the previous use.
     */
    public Material editMaterial(final Material material) {
        if (this.materialEditor == null) {
            this.materialEditor = new ScanDataModifyDialog(this.application);
        }
        this.materialEditor.setEditMode(true);
        this.materialEditor.showMaterial(material);
        if (this.materialEditor.isCancelled()) {
            return null;
        }
        return this.materialEditor.getMaterial();
    }

    /**
     * Turns edit mode off on the shared editor and reads no result; that flag stays off until
     * editMaterial turns it on again.
     */
    public void showMaterial(final Material material) {
        if (this.materialEditor == null) {
            this.materialEditor = new ScanDataModifyDialog(this.application);
        }
        this.materialEditor.setEditMode(false);
        this.materialEditor.showMaterial(material);
    }

    /**
     * Passes a null title through to askDestination.
     */
    public MaterialDestination askDestination(final ActionType actionType) {
        return askDestination(null, actionType);
    }

    /**
     * The title is set on every call, so a null title from the one-argument overload replaces any
     * earlier one; actionType supplies the manual item and is dereferenced, so it must not be
     * null.
     */
    public MaterialDestination askDestination(Translatable title, ActionType actionType) {
        if (this.destinationDialog == null) {
            this.destinationDialog = new DisconnectDialog(this.application);
        }
        this.destinationDialog.setDialogTitle(title);
        this.destinationDialog.setManualItem(actionType.getManualItem());
        this.destinationDialog.setVisible(true);
        if (this.destinationDialog.isCancelled()) {
            return null;
        }
        return this.destinationDialog.getDestination();
    }

    /**
     * Sets the manual item from actionType and returns the dialog without showing it.
     */
    public DisconnectFileDialog createDisconnectDialog(final ActionType actionType) {
        if (this.disconnectFileDialog == null) {
            this.disconnectFileDialog = new DisconnectFileDialog(this.application);
        }
        this.disconnectFileDialog.setManualItem(actionType.getManualItem());
        return this.disconnectFileDialog;
    }

    /**
     * Returns null when cancelled, otherwise the selected delimiter type.
     */
    public DelimiterType getDelimiterType() {
        if (this.delimiterDialog == null) {
            this.delimiterDialog = new DelimiterDialog(this.application);
        }
        this.delimiterDialog.setVisible(true);
        if (this.delimiterDialog.isCancelled()) {
            return null;
        }
        return this.delimiterDialog.getSelection();
    }

    /**
     * Shows the field dialog.
     */
    public void showFieldMaintenance() {
        showFieldMaintenance((FieldType) null, (String) null);
    }

    /**
     * Shows the field dialog to edit the given field type.
     *
     * @param fieldType the field type
     * @param oldValue  the current field value
     */
    public void showFieldMaintenance(final FieldType fieldType, final String oldValue) {
        if (this.fieldDialog == null) {
            this.fieldDialog = new FieldMaintenanceDialog(this.application);
        }

        // Without a field type the dialog is only made visible; otherwise showField receives the
        // type and old value, and oldValue is only used on this branch.
        if (fieldType == null) {
            this.fieldDialog.setVisible(true);
        } else {
            this.fieldDialog.showField(fieldType, oldValue);
        }
    }

    /**
     * Shows the GedcomLoadingDialog, created on the first call; nothing is returned.
     */
    public void update() {
        if (this.gedcomLoadingDialog == null) {
            this.gedcomLoadingDialog = new GedcomLoadingDialog(this.application);
        }
        this.gedcomLoadingDialog.setVisible(true);
    }

    public CssThemeDialog getCssThemeDialog() {
        if (this.cssThemeDialog == null) {
            this.cssThemeDialog = new CssThemeDialog(this.application);
        }
        return this.cssThemeDialog;
    }

    /**
     * Example: a first call with a config titled "Places" builds and caches a dialog; a later call
     * with a different config also titled "Places" reuses that dialog, still built with the first
     * config.
     */
    public void showTable(final TableConfig<?> config) {
        MetadataDialog dialog = this.tableDialogs.get(config.getTitle());
        if (dialog == null) {
            dialog = new MetadataDialog(this.application, config);
            this.tableDialogs.put(config.getTitle(), dialog);
        }
        dialog.setVisible(true);
    }

    /**
     * Hides rather than disposes, so cached dialogs stay usable after the document closes; only
     * windows owned by the main window that are AppDialogs are hidden, and other owned windows
     * keep their visibility.
     */
    private void closeOwnedWindows() {
        for (final Window window : this.application.getOwnedWindows()) {
            if (window instanceof AppDialog) {
                window.setVisible(false);
            }
        }
    }

}
