/*
 * Lets the user edit the column settings of one table. An ItemList bound to the settings group
 * named after that table is refreshed each time the dialog is shown. On OK, any change is applied
 * and that group is saved before the dialog hides.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;

import nl.oblano.application.MainWindow;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.ItemList;
import nl.oblano.messages.Literals;

public final class ColumnsDialog extends AppDialog {

    private final ItemList columnsPanel;

    private final String tableName;

    public ColumnsDialog(final MainWindow parent, final String tableName) {
        super(parent);
        setDialogTitle(Literals.literal("Title|TableColumns"));

        columnsPanel = new ItemList(parent.getApplicationSettings().getGroup(tableName));
        this.tableName = tableName;

        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());

        add(columnsPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        pack();
        setResizable(false);
    }

    @Override
    public void setVisible(final boolean visible) {
        if(visible) {
            columnsPanel.refresh();
        }
        super.setVisible(visible);
    }

    @Override
    protected void saveData() {
        // When nothing was modified, both the apply and the save are skipped, but the dialog still
        // hides.
        if(columnsPanel.isModified()) {
            columnsPanel.applySelection();
            getApplication().getApplicationSettings().saveGroup(tableName);
        }
        setVisible(false);
    }

}
