/*
 * Reloads the autocomplete model of the entry field that fired the action, which is reached from a
 * menu item or the shortcut stored under AutocompleteCleanUpAction. Its enabled state follows the
 * main window's family-tree lock flag rather than the text component.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import nl.oblano.application.actions.TextComponentAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.autocomplete.AbstractAutocomplete;
import nl.oblano.atm.editor.field.AbstractEntryField;
import nl.oblano.messages.Literals;

/**
 * Action to clean up the autocomplete items of a component.
 */
public final class AutocompleteCleanUpAction extends TextComponentAction {

  private final MainWindow application;

  /**
   * Constructor.
   */
  public AutocompleteCleanUpAction(final MainWindow application) {
    this.application = application;
    setName(Literals.literal("Action|AutocompleteCleanUp"));
    setActionCommand("AutocompleteCleanUpAction");
    setAccelerators(
        null,
        application.getSettings().getShortcut("AutocompleteCleanUpAction"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final Object source = getTextComponent(e);
    // Components that are not entry fields, and entry fields without an autocomplete model, are
    // left alone.
    if (source instanceof AbstractEntryField entryField) {
      final AbstractAutocomplete autocomplete = entryField.getModel();
      if (autocomplete != null) {
        autocomplete.reload();
      }
    }
  }

  @Override
  public boolean isTextEditAction() {
    // Reports that this action does not edit the text of the component.
    return false;
  }

  @Override
  public void updateState(final JTextComponent textComponent) {
    setEnabled(this.application.isFamilyTreeLocked());
  }

}
