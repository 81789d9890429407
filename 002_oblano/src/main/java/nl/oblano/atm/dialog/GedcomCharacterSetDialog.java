/*
 * Offers the character sets returned by GedcomCharacterSet.getImportSets as a single choice list,
 * with title and text from Literals and help linked to the manual entry of the Gedcom import
 * action.
 */
package nl.oblano.atm.dialog;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.io.gedcom.GedcomCharacterSet;
import nl.oblano.application.dialog.EnumDialog;
import nl.oblano.messages.Literals;

/**
 * Dialog for selecting a character set.
 *
 */

public final class GedcomCharacterSetDialog extends EnumDialog<GedcomCharacterSet> {

  public GedcomCharacterSetDialog(final MainWindow mainWindow) {
    super(mainWindow, GedcomCharacterSet.getImportSets(),
            Literals.literal("Title|CharacterSet"),
            Literals.literal("Text|SpecifyCharacterSet"));
    setManualItem(ActionType.GEDCOM_IMPORT.getManualItem());
  }

}
