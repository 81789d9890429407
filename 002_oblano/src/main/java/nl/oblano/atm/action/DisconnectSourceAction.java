/*
 * Unlinks a source from the fact or life event described by a source status object, and may move
 * the source's material file. A MaterialDisconnection built from the material and index decides up
 * front whether to abort and whether there is a file plan. That plan runs inside the same edit as
 * the unlinking. After the edit ends, a warning reports a failed move; otherwise, if the
 * Show.DisconnectedMaterial setting is on, a notice names the file's new location.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.editor.field.SourceStatus;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.filter.HelpKeys;
import nl.oblano.atm.material.MaterialDisconnection;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Literals;

/**
 * Action to disconnect the source from material.
 */
public final class DisconnectSourceAction extends AppAction {

  private final MainWindow application;
  private final SourceStatus sourceLink;
  private final EventType eventType;

  /**
   * Constructor.
   */
  public DisconnectSourceAction(
      final MainWindow application, final SourceStatus sourceLink) {

    this.application = application;
    this.sourceLink = sourceLink;

    // The event type is fixed at construction; it chooses between person and family as owner and
    // between the fact and life-event paths.
    this.eventType = sourceLink.getEventType();
    setIcons(IconName.UNLINK);
    setTooltip(Literals.literal("Title|DisconnectFile"));
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    // Get data
    final GenealogyEntity lifeEventOwner;
    // Personal events belong to the selected person, all others to the selected family.
    if (this.eventType.isPersonal()) {
      lifeEventOwner = this.application.getViewModel().getSelectedPerson();
    }
    else {
      lifeEventOwner = this.application.getViewModel().getSelectedFamily();
    }

    final MaterialDisconnection materialDisconnection = new MaterialDisconnection(
        this.application, this.sourceLink.getSource().getSourceMaterial(), this.sourceLink.getIndex());
    // When aborted, no edit is begun and nothing changes.
    if (materialDisconnection.isAborted()) {
      return;
    }

    // Perform action
    final FamilyTreeDocument document = this.application.getDocument();
    document.beginEdit(HelpKeys.getSourceHelpKey(this.eventType),lifeEventOwner);
    boolean materialDisconnected = false;
    // The move result is kept for the report after endEdit; it stays false without a plan, but no
    // report is shown in that case.
    if (materialDisconnection.hasPlan()) {
      materialDisconnected = materialDisconnection.apply(document.getMaterials());
    }
    // Life events have their source cleared through the owner, while a fact instead has the source
    // on its own link set to null.
    if (this.eventType != EventType.FACT) {
      GenealogyUtil.updateLifeEventSource(lifeEventOwner, this.eventType, null);
    }
    else {
      this.sourceLink.setSource((Source)null);
    }
    // endEdit runs before any message, so the unlinking is recorded even when the file move
    // failed.
    document.endEdit();

    // Show error message or notification
    if (materialDisconnection.hasPlan()) {
      if (!materialDisconnected) {
        MessageDialogs.showWarning(this.application, Labels.failedToMoveFile);
      }
      else if (this.application.getSettings().getBoolean("Show.DisconnectedMaterial")) {
        MessageDialogs.showInformation(
            this.application, new MessageKey("Msg|FileMovedTo", materialDisconnection.getFile()));
      }
    }
  }

}
