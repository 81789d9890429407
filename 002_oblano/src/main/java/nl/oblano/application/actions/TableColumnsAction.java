package nl.oblano.application.actions;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import nl.oblano.application.MainWindow;
import nl.oblano.application.dialog.ColumnsDialog;
import nl.oblano.application.dialog.BaseDialog;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.messages.Literals;

/**
 * Class that handles the View -> Columns action.
 */
public final class TableColumnsAction extends AppAction {

    private ColumnsDialog columnsDialog;
    private JComponent anchor;

    private final MainWindow application;
    private final String tableId;

    /**
     * Creates a new instance.
     *
     * @param application the application
     * @param tableId     the ID of the table
     */
    public TableColumnsAction(final MainWindow application, final String tableId) {
        this.application = application;
        this.tableId = tableId;
        setName(Literals.literal("Action|View|Columns"));
        setTooltip(Literals.literal("Action|View|Columns"));
        setIcons(IconLibrary.IconName.TABLE_COLUMNS);
        setActionCommand("ViewTableColumnsAction");
        setAccelerators(null, application.getApplicationSettings().getShortcut("ViewTableColumnsAction"));
    }

    /**
     * Defines the component relative to which the dialog is positioned.
     *
     * @param anchor the anchor component
     */
    public void setAnchor(final JComponent anchor) {
        this.anchor = anchor;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (columnsDialog == null) {
            columnsDialog = new ColumnsDialog(application, tableId);
        }
        if (anchor != null) {
            columnsDialog.setLocationMode(BaseDialog.LocationMode.MANUAL);
            columnsDialog.setLocationRelativeTo(anchor);
        }
        columnsDialog.setVisible(true);
    }

}
