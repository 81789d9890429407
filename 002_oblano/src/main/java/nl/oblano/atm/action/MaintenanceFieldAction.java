/*
 * Opens field maintenance in the navigator for the field type given at construction, seeded with
 * the normalized value of the text component the action was invoked from. The action works on text
 * components but does not edit text. It is enabled only when there is a component that does not
 * sit in a modal dialog.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import nl.oblano.application.actions.TextComponentAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.atm.editor.field.AbstractEntryField;
import nl.oblano.atm.editor.field.SourceReferenceField;
import nl.oblano.messages.Literals;

public final class MaintenanceFieldAction extends TextComponentAction {

    private final MainWindow app;

    private final FieldType fieldType;

    public MaintenanceFieldAction(final MainWindow app, final FieldType fieldType) {
        this.app = app;
        this.fieldType = fieldType;
        setName(Literals.literal("Action|Maintenance"));
        setActionCommand(getFieldActionKey(fieldType));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // The configured type is the default. A source reference whose source has material
        // switches the type to MATERIAL, so material maintenance opens instead.
        FieldType type = this.fieldType;
        // Stays null when the component is not an entry field, so maintenance opens without a
        // value.
        String value = null;
        final JTextComponent component = getTextComponent(e);
        if(component instanceof AbstractEntryField) {
            value = ((AbstractEntryField)component).getNormalizedValue();
        }
        if(component instanceof SourceReferenceField) {
            final Source source = ((SourceReferenceField)component).getSource();
            if(source != null && source.hasMaterial()) {
                type = FieldType.MATERIAL;
            }
        }
        app.getNavigator().showFieldMaintenance(type, value);
    }

    @Override
    public boolean isTextEditAction() {
        return false;
    }

    @Override
    public void updateState(final JTextComponent comp) {
        boolean enabled = comp != null;
        // A component whose root is a modal dialog disables the action. Other roots, including
        // non-modal dialogs, leave it enabled.
        if(enabled && SwingUtilities.getRoot(comp) instanceof JDialog) {
            enabled = !((JDialog)SwingUtilities.getRoot(comp)).isModal();
        }
        setEnabled(enabled);
    }

    /**
     * Builds the key from the type's string form, so a type printing as MATERIAL gives
     * MaintenanceField-MATERIAL-Action. The constructor uses this key as the action command.
     */
    public static String getFieldActionKey(final FieldType type) {
        return "MaintenanceField-" + type + "-Action";
    }

}
