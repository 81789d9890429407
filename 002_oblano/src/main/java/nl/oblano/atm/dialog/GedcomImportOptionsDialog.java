/*
 * Offers every GedcomImportType constant as a single choice before a Gedcom file is opened, with
 * help linked to the manual entry of the Gedcom import action.
 */
package nl.oblano.atm.dialog;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.io.gedcom.GedcomImportType;
import nl.oblano.application.dialog.EnumDialog;
import nl.oblano.messages.Literals;

/**
 * Options dialog for opening a Gedcom file.
 *
 */

public final class GedcomImportOptionsDialog extends EnumDialog<GedcomImportType> {

  public GedcomImportOptionsDialog(final MainWindow mainWindow) {
    super(mainWindow, GedcomImportType.class.getEnumConstants(),
            Literals.literal("Title|ImportOptions"),
            Literals.literal("Text|FileOpenOptions"));
    setManualItem(ActionType.GEDCOM_IMPORT.getManualItem());
  }

}
