/*
 * Builds the popup action list for a source reference field: copy, paste, modify scan data,
 * adjust-to-convention for every event type except FACT, and the view model's SOURCE action. null
 * entries are added before and between these groups.
 */
package nl.oblano.atm.editor.field;

import nl.oblano.application.widgets.PopupMenuHandler;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.AdjustToConventionAction;
import nl.oblano.atm.action.CopySourceAction;
import nl.oblano.atm.action.ModifyScanDataAction;
import nl.oblano.atm.action.PasteSourceAction;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.data.general.FieldType;

/**
 * Class for a toolbar for a source field.
 */
public final class SourceToolbar extends PopupMenuHandler {

  public SourceToolbar(final MainWindow app, final SourceReferenceField field) {
    super(app);
    addAction(null);
    addAction(new CopySourceAction(field));
    addAction(new PasteSourceAction(app, field));
    addAction(null);
    addAction(new ModifyScanDataAction(app, field));
    if (field.getEventType() != EventType.FACT) {
      addAction(new AdjustToConventionAction(app, field));
    }
    addAction(null);
    addAction(app.getViewModel().actionFor(ActionType.SOURCE, false));
  }

}
