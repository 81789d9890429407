/*
 * Lets the user pick one association type from radio buttons, where the choices offered depend on
 * the relation role passed to showFor. showFor clears the previous result, has the inner panel
 * swap to the matching button group only when the role changed, repacks in that case, and shows
 * the dialog. saveData reads the selected type. With no selection it warns and leaves the dialog
 * open; otherwise it hides the dialog. Callers then read getAssociationType, where null means
 * nothing was chosen. While the dialog is visible, editing in the main window is switched off.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.EnumButtonGroup;
import nl.oblano.application.widgets.EnumRadioButton;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.Literals;

/**
 * Dialog for choosing an association type.
 */
public final class AssociationDialog extends AtmDialog {

    /**
     * Holds both button groups but displays only one of them at a time.
     */
    private final AssociationPanel panel;
    /**
     * Result of the last save; it stays null when the user cancels or saves with no selection.
     */
    private Association.Type type;

    public AssociationDialog(final MainWindow mainWindow) {
        super(mainWindow);
        setDialogTitle(Literals.literal("Title|Event"));
        // initialization:
        panel = new AssociationPanel();
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        // layout:
        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        pack();
        setResizable(false);
    }

    @Override
    public void setVisible(final boolean b) {
        // Every show and hide passes through here, so main-window editing is disabled exactly
        // while this dialog is visible and enabled again when it is hidden.
        getApp().setEditingEnabled(!b);
        super.setVisible(b);
    }

    public void showFor(final RelationRole kind) {
        // Reset so that a cancel leaves getAssociationType() returning null.
        type = null;
        // Repacks only when the buttons were swapped, because the other group can have a different
        // number and width of buttons.
        if(panel.setKind(kind)) {
            pack();
        }
        setVisible(true);
    }

    public Association.Type getAssociationType() {
        return type;
    }

    @Override
    protected void saveData() {
        // The field is assigned even when null, so a save with no selection leaves the result
        // empty while the warning is shown.
        type = panel.getSelectedType();
        if(type == null) {
            MessageDialogs.showWarning(this, Labels.nothingSelected);
        } else {
            setVisible(false);
        }
    }

    private static class AssociationPanel extends BorderedPanel {

        private final EnumButtonGroup<Association.Type> personalTypes;
        private final EnumButtonGroup<Association.Type> relationshipTypes;
        /**
         * Points to whichever of the two groups is currently laid out; only setKind assigns it.
         */
        private EnumButtonGroup<Association.Type> currentTypes;
        /**
         * Last role passed to setKind, compared by identity to decide whether the buttons must be
         * rebuilt.
         */
        private RelationRole kind;

        AssociationPanel() {

            personalTypes = new EnumButtonGroup<>(Association.Type.getPersonalEventTypes());
            relationshipTypes = new EnumButtonGroup<>(Association.Type.getRelationshipTypes());
            // layout:
            setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 1"));
        }

        public boolean setKind(final RelationRole kind) {
            // Same role as last time: the buttons and the previous selection are kept, so the
            // earlier choice appears preselected again.
            if(this.kind == kind) {
                return false;
            }
            this.kind = kind;
            // PERSONAL_EVENT_WITNESS gets the personal event types; any other role gets the
            // relationship types.
            if(kind == RelationRole.PERSONAL_EVENT_WITNESS) {
                currentTypes = personalTypes;
            } else {
                currentTypes = relationshipTypes;
            }
            // Clears any selection left over from an earlier use of this group before its buttons
            // are shown again.
            currentTypes.clearSelection();
            // Removes the previous group's buttons so only the current group's buttons are
            // displayed, one per row because of "wrap 1".
            removeAll();
            for(final EnumRadioButton radioButton: currentTypes.getButtons()) {
                add(radioButton);
            }
            return true;
        }

        public Association.Type getSelectedType() {
            return currentTypes.getSelectedValue();
        }

    }

}
