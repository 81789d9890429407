/*
 * Reads the scan page data for the source material of the focused row's event and shows it in a
 * read-only dialog. The dialog is created on first use and then reused, and the action is enabled
 * whenever exactly one row is selected.
 */
package nl.oblano.atm.gui.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.action.BaseAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.general.ScanPageData;
import nl.oblano.atm.data.general.TypedEvent;
import nl.oblano.atm.fileops.SimpleViewerPage;
import nl.oblano.atm.dialogs.ReferenceListDialog;
import nl.oblano.atm.gui.dialogs.ScanPageDataDialog;
import nl.oblano.atm.table.column.ColumnType;
import nl.oblano.atm.table.column.ContextAction;
import nl.oblano.atm.table.column.EntityTable;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.text.TextKeys;

public final class ShowScanPageDataAction extends BaseAction implements ContextAction {

    private final MainWindow app;
    private final EntityTable<PersonRow> table;
    private final SimpleViewerPage scanReader;
    private final int eventInfoIndex;

    private ScanPageDataDialog scanPageDialog;

    public ShowScanPageDataAction(final MainWindow app, final EntityTable<PersonRow> table) {
        this.app = app;
        this.table = table;
        eventInfoIndex = table.getDefinition().getColumnIndex(ColumnType.EVENT_INFO);
        scanReader = app.getFamilyTreeController().getViewerPage();
        setActionCommand(TextKeys.keyOf("Action|Material|ShowScanPageData"));
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final ReferenceListDialog dialog = (ReferenceListDialog)table.getTopLevelAncestor();
        final TypedEvent typedEvent = (TypedEvent)table.getFocusedRow().getValue(eventInfoIndex);
        final SourceMaterial sm = typedEvent.getEvent().getSource().getSourceMaterial();
        // Read from the file on every invocation, so the dialog shows the file's contents at that
        // moment.
        final ScanPageData r = scanReader.readPageData(sm.getFile());
        // Created once, with the enclosing dialog of the first call as parent; it is made
        // read-only at creation and stays that way.
        if(scanPageDialog == null) {
            scanPageDialog = new ScanPageDataDialog(dialog);
            scanPageDialog.setEditable(false);
        }
        scanPageDialog.setData(r);
        scanPageDialog.setVisible(true);
    }

    @Override
    public void updateTooltip() {
        // Needs exactly one selected row; nothing else, such as whether a family tree is loaded,
        // is checked.
        setEnabled(table.getSelectedRows().size() == 1);
    }

}
