package nl.oblano.application.action;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.MainWindow;
import nl.oblano.application.actions.WindowAction;
import nl.oblano.application.table.DataTable;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.messages.Literals;
import nl.oblano.util.TextUtils;

/**
 * Action that adds the lines of the text on the clipboard as values to a table
 * of texts. Empty lines and values the table already holds are skipped.
 */
public class PasteValuesAction extends WindowAction {

    private final DataTable<String> table;

    /**
     * Creates a new instance.
     *
     * @param window the window of the action
     * @param table  the table with the values
     */
    public PasteValuesAction(final MainWindow window, final DataTable<String> table) {
        super(window);
        this.table = table;
        setName(Literals.literal("Action|Edit|Paste"));
        setTooltip(Literals.literal("Action|Edit|Paste"));
        setActionCommand("PasteValuesAction");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        try {
            if (!Toolkit.getDefaultToolkit().getSystemClipboard().isDataFlavorAvailable(DataFlavor.stringFlavor)) {
                return;
            }
            final String text = (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            final List<String> current = table.getItems();
            final List<String> values = new ArrayList<>();
            for (final String line: TextUtils.splitLines(text)) {
                final String value = line.trim();
                if (!value.isEmpty() && !current.contains(value) && !values.contains(value)) {
                    values.add(value);
                }
            }
            table.addItems(values);
            table.selectItems(values);
        } catch (final Exception ex) {
            MessageDialogs.showException(getWindow(), ex);
        }
    }

}
