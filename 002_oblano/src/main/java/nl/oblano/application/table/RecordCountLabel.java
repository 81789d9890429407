package nl.oblano.application.table;

import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

/**
 * Label showing the number of rows of a table, kept up to date while the rows change.
 * Example: "1 item" or "1.234 items", with the texts from the given message keys.
 */
public class RecordCountLabel extends ValueLabel {

    private final JTable table;
    private final TableModel model;
    private final String oneKey;
    private final String manyKey;

    /**
     * Shows the number of rows the table shows, so rows hidden by its row filter are not counted.
     *
     * @param table the table
     */
    public RecordCountLabel(final JTable table) {
        this(table, table.getModel(), "Text|OneItem", "Text|NumberOfItems");
    }

    /**
     * Shows the number of rows of the model.
     *
     * @param model   the table model
     * @param oneKey  the message key for a single row
     * @param manyKey the message key for any other number of rows; the number is its argument
     */
    public RecordCountLabel(final TableModel model, final String oneKey, final String manyKey) {
        this(null, model, oneKey, manyKey);
    }

    private RecordCountLabel(final JTable table, final TableModel model, final String oneKey, final String manyKey) {
        super();
        this.table = table;
        this.model = model;
        this.oneKey = oneKey;
        this.manyKey = manyKey;
        final CountListener listener = new CountListener();
        model.addTableModelListener(listener);
        if(table != null && table.getRowSorter() != null) {
            table.getRowSorter().addRowSorterListener(listener);
        }
        updateCount();
    }

    // Private methods

    private void updateCount() {
        final int count = table != null ? table.getRowCount() : model.getRowCount();
        if(count == 1) {
            setTextValue(Literals.literal(oneKey));
        } else {
            setTextValue(new MessageKey(manyKey, NumberFormat.getIntegerInstance().format(count)));
        }
    }

    // Inner classes

    private class CountListener implements TableModelListener, RowSorterListener {

        @Override
        public void tableChanged(final TableModelEvent e) {
            updateCount();
        }

        @Override
        public void sorterChanged(final RowSorterEvent e) {
            updateCount();
        }

    }

}
