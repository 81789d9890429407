/*
 * Creates a new, empty family tree. It asks the navigator for database info, installs a new
 * FamilyTreeDocument built from it, sets up the family tree folders and then loads the tree into
 * the main window. If no database info is given, nothing changes.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;

import nl.oblano.application.actions.NewAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Literals;

public final class NewFamilyTreeAction extends NewAction {

  private final MainWindow app;

  public NewFamilyTreeAction(final MainWindow app) {
    super(app);
    this.app = app;
    final EllipsisMessage command = new EllipsisMessage("Action|File|NewFamilyTree");
    setName(command);
    setTooltip(Literals.literal("Action|File|NewFamilyTree"));
    setIcons(IconLibrary.IconName.TREE);
  }

  @Override
  public void actionPerformed(final ActionEvent e) {
    final DatabaseInfo databaseInfo = app.getNavigator().requestDatabaseInfo();
    // Null means the database info request was abandoned, so the current document is kept.
    if (databaseInfo == null) {
      return;
    }
    // The new document is installed first. Folder setup and loading then follow, in that order.
    app.setDocument(new FamilyTreeDocument(app, databaseInfo));
    app.getFileHandler().getFolderManager().setUpFamilyTree();
    app.loadFamilyTree();
  }
}
