package nl.oblano.application.actions;

import java.awt.event.ActionEvent;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import nl.oblano.application.MainWindow;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Literals;

/**
 * Action that selects all text of a text component, or all rows of a table.
 */
public class SelectAllAction extends TextComponentAction {

    /**
     * The table whose rows are selected, or {@code null} for text components.
     */
    private final JTable table;

    /**
     * Creates a new instance.
     *
     * @param application the application
     */
    public SelectAllAction(final MainWindow application) {
        this(application, null);
    }

    /**
     * Creates a new instance that selects all rows of a table.
     *
     * @param application the application
     * @param table       the table, or {@code null} for text components
     */
    public SelectAllAction(final MainWindow application, final JTable table) {
        this.table = table;
        if (table != null) {
            table.getModel().addTableModelListener(new TableCopyAction.RowCountListener(this, table));
        }
        setName(Literals.literal("Action|Edit|SelectAll"));
        setActionCommand("EditSelectAllAction");
        setAccelerators(KeyboardShortcuts.getSelectAllKeyStroke(), application.getApplicationSettings().getShortcut("EditSelectAllAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        if (table != null) {
            table.selectAll();
            return;
        }
        final JTextComponent component = getTextComponent(e);
        if (component != null) {
            component.selectAll();
        }
    }

    @Override
    public boolean isTextEditAction() {
        return false;
    }

    @Override
    public boolean hasDefaultKeyBinding() {
        return true;
    }

    @Override
    public void updateState(final JTextComponent component) {
        setEnabled(component != null && component.isEnabled() && component.getText() != null &&
                   !component.getText().isEmpty());
    }

}
