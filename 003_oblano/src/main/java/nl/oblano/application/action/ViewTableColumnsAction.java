/*
 * Opens a columns dialog for the named table, creating it on first use and reusing it afterwards.
 * When a location component has been set, the dialog is switched to manual placement and
 * positioned relative to that component before each showing. Otherwise the dialog keeps its own
 * placement.
 */
package nl.oblano.application.action;

import java.awt.event.ActionEvent;

import javax.swing.JComponent;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.gui.Icons.IconKey;
import nl.oblano.application.dialog.AppDialog;
import nl.oblano.application.ui.dialog.ColumnsDialog;
import nl.oblano.text.TextKeys;

/**
 * Action to open the table columns dialog.
 */
public final class ViewTableColumnsAction extends BaseAction {

    private final ApplicationWindow owner;
    private final String tableName;

    /**
     * Created lazily in actionPerformed and kept for later invocations.
     */
    private ColumnsDialog dialog;
    /**
     * Optional; while it is null the dialog places itself.
     */
    private JComponent component;


    /**
     * Constructor.
     */
    public ViewTableColumnsAction(final ApplicationWindow owner, final String tableName) {
        this.owner = owner;
        this.tableName = tableName;
        setName(TextKeys.keyOf("Action|View|Columns"));
        setTooltip(TextKeys.keyOf("Action|View|Columns"));
        setIconType(IconKey.TABLE_COLUMNS);
        setActionCommand("ViewTableColumnsAction");
        // A null default means there is an accelerator only when the user assigned one.
        setAccelerators(null, owner.getAcceleratorSettings().getUserAccelerator("ViewTableColumnsAction"));
    }

    public void setLocationComponent(final JComponent component) {
        this.component = component;
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        if(dialog == null) {
            dialog = new ColumnsDialog(owner, tableName);
        }
        // Checked on every invocation, so a component set after the dialog exists still takes
        // effect next time.
        if(component != null) {
            dialog.setPlacement(AppDialog.Placement.MANUAL);
            dialog.setLocationRelativeTo(component);
        }
        dialog.setVisible(true);
    }

}
