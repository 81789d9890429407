/*
 * Builds the dialog table for the file convention check. One cached popup factory with six data
 * columns is refilled on each call, first with the material paths and then with the portrait
 * entries held by the application's file handler.
 */
package nl.oblano.atm.material;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.check.tabs.FileConventionCheckPopupFactory;
import nl.oblano.messages.Literals;

public final class FileConventionTable {

    private final MainWindow app;
    private FileConventionCheckPopupFactory table;

    public FileConventionTable(final MainWindow app) {
        this.app = app;
    }

    public FileConventionCheckPopupFactory buildTable() {
        FileConventionCheckPopupFactory table = this.table;
        // The factory is created and configured only on the first call. Later calls keep its
        // columns and index map and only drop the old rows.
        if (table == null) {
            table = new FileConventionCheckPopupFactory();
            table.setDialogTitle(Literals.literal("Title|FileConventionCheck"));
            table.setHelpTopic(ActionType.FILE_CONVENTIONS_CHECK);
            table.setSortColumn(3);
            // data columns
            table.addColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name");
            table.addColumn("Header|Field");
            table.addColumn("Header|File");
            table.addColumn("Header|Result");
            table.addColumn("Header|Information");
            // column index per data key
            table.getColumnIndexes().put(ColumnKey.LINK_DATA, 2);
            table.getColumnIndexes().put(ColumnKey.MATERIAL, 3);
            table.getColumnIndexes().put(ColumnKey.RESULT, 4);
            table.getColumnIndexes().put(ColumnKey.STATE, 5);
            table.getColumnIndexes().put(ColumnKey.MATERIAL_INFO, 6);
            this.table = table;
        } else {
            table.clearRows();
        }
        table.addRows(app.getFileHandler().getMaterialPaths().getMaterials());
        table.addRows(app.getFileHandler().getPortraitManager().createPortraitEntries());
        return table;
    }

}
