package nl.oblano.application.action;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.List;

import nl.oblano.application.MainWindow;
import nl.oblano.application.actions.WindowAction;
import nl.oblano.application.table.DataTable;
import nl.oblano.messages.Literals;

/**
 * Action that moves the selected values of a table of texts to the clipboard,
 * one value a line.
 */
public class CutValuesAction extends WindowAction {

    private final DataTable<String> table;

    /**
     * Creates a new instance.
     *
     * @param window the window of the action
     * @param table  the table with the values
     */
    public CutValuesAction(final MainWindow window, final DataTable<String> table) {
        super(window);
        this.table = table;
        setName(Literals.literal("Action|Edit|Cut"));
        setTooltip(Literals.literal("Action|Edit|Cut"));
        setActionCommand("CutValuesAction");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final List<String> values = table.getSelectedItems();
        if (values.isEmpty()) {
            return;
        }
        final StringSelection text = new StringSelection(String.join("\n", values));
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(text, text);
        table.removeItems(values);
    }

}
