/*
 * Pastes a Source from the genealogy clipboard into the event edited by a source reference field.
 * updateState enables the action only when the field is enabled and editable, has no source with
 * material, and the clipboard offers a Source. On run, the source goes to the field's event model
 * for a fact, or to the selected person's or family's life event otherwise, inside one begin/end
 * edit pair.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import javax.swing.text.JTextComponent;

import nl.oblano.application.actions.TextComponentAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.editor.field.SourceReferenceField;
import nl.oblano.atm.filter.GenealogyClipboard;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.filter.HelpKeys;
import nl.oblano.messages.Literals;

/**
 * Action to paste a source
 */
public final class PasteSourceAction extends TextComponentAction {

  private final MainWindow application;
  private final SourceReferenceField sourceEditor;

  /**
   * Constructor.
   */
  public PasteSourceAction(
      final MainWindow application, final SourceReferenceField sourceEditor) {

    this.application = application;
    this.sourceEditor = sourceEditor;

    setName(Literals.literal("Action|Source|Paste"));
    setAccelerator(KeyboardShortcuts.getPasteKeyStroke());
    setPersistent(true);
    // Starts disabled until updateState finds all its conditions met.
    setEnabled(false);
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // Get data
    final Person person = this.application.getViewModel().getSelectedPerson();
    final Family family = this.application.getViewModel().getSelectedFamily();
    final EventType eventType = this.sourceEditor.getEventType();
    // Personal event types use the selected person as owner; all others use the selected family.
    final GenealogyEntity lifeEventOwner = eventType.isPersonal() ? person : family;
    final Source source = GenealogyClipboard.getInstance().getFromClipboard(Source.class);
    // When the clipboard yields no Source, an error is shown and no edit is begun.
    if (source == null) {
      MessageDialogs.showError(this.application, Literals.literal("Msg|FailedToPasteSource"));
      return;
    }

    // Perform action
    final FamilyTreeDocument document = this.application.getDocument();
    document.beginEdit(HelpKeys.getSourceHelpKey(eventType), lifeEventOwner);
    // Facts keep the source on the field's event model; life events are updated through the owner.
    if (eventType == EventType.FACT) {
      this.sourceEditor.getEventModel().setSource(source);
    }
    else {
      GenealogyUtil.updateLifeEventSource(lifeEventOwner, eventType, source);
    }
    document.endEdit();
  }

  @Override
  public boolean isTextEditAction() {
    // Reports that this action does not edit the text of the component.
    return false;
  }

  @Override
  public void updateState(final JTextComponent textComponent) {
    // For example, when the field already shows a source with material, the action stays disabled
    // even if the clipboard holds a Source.
    setEnabled(this.sourceEditor.isEnabled() && this.sourceEditor.isEditable() &&
        (this.sourceEditor.getSource() == null || !this.sourceEditor.getSource().hasMaterial()) &&
        GenealogyClipboard.getInstance().isFlavorAvailable(Source.class));
  }

}
