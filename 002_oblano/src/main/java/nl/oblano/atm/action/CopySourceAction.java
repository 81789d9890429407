/*
 * Copies the source shown in a source reference field to the genealogy clipboard, under the
 * standard copy keystroke. updateState enables the action only while the field is enabled and
 * shows a non-null source of type MATERIAL.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import nl.oblano.application.actions.TextComponentAction;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.editor.field.SourceReferenceField;
import nl.oblano.atm.filter.GenealogyClipboard;
import nl.oblano.messages.Literals;

public final class CopySourceAction extends TextComponentAction {

    private final SourceReferenceField sourceView;

    public CopySourceAction(final SourceReferenceField sourceView) {
        super();
        this.sourceView = sourceView;
        setName(Literals.literal("Action|Source|Copy"));
        setAccelerator(KeyboardShortcuts.getCopyKeyStroke());
        setPersistent(true);
        // The action starts disabled until updateState first evaluates the field.
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        GenealogyClipboard.getInstance().copySource(sourceView.getSource());
    }

    @Override
    public boolean isAlwaysEnabled() {
        return false;
    }

    @Override
    public void updateState(final JTextComponent component) {
        setEnabled(sourceView.isEnabled() &&
                sourceView.getSource() != null &&
                sourceView.getSource().getType() == Source.DataType.MATERIAL);
    }

}
