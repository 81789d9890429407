/*
 * Shows the currently selected log record as a two-column name/content table under a "Details"
 * header. The panel listens on the viewer's event bus, and each `RecordSelectedEvent` rebuilds one
 * row per log field by asking each field for its value from the record. Which fields appear
 * depends on whether the viewer is the root window. Content cells choose their renderer from the
 * value's runtime class, and multi-line strings get a text-area renderer.
 */
package nl.oblano.logviewer.view;

import java.awt.BorderLayout;
import java.awt.Color;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import nl.oblano.application.logging.LogRecord;
import nl.oblano.application.swing.components.BorderedPanel;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.table.DateCellRenderer;
import nl.oblano.application.table.DataTable;
import nl.oblano.application.table.ListTableModel;
import nl.oblano.application.table.TextAreaCellRenderer;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.widgets.HeaderPanel;
import nl.oblano.event.EventListener;
import nl.oblano.logviewer.MainWindow;
import nl.oblano.logviewer.event.RecordSelectedEvent;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Literals;

/**
 * This class represents the details panel.
 */

public class DetailsPanel extends BorderedPanel implements EventListener {

    private final DetailsTable detailsTable;

    public DetailsPanel(final MainWindow logViewer) {

        final TooltipPanel panel = new TooltipPanel();
        panel.setBackground(new Color(230, 230, 230));
        panel.setBorder(new CompoundBorder(Borders.getRaisedBorder(), new EmptyBorder(10, 10, 10, 10)));
        panel.add(new HeaderPanel(Literals.literal("Title|Details")));
        // `getAllFields(true)` includes the FILE column, so only the root window shows which file
        // a record came from.
        this.detailsTable = new DetailsTable(LogField.getAllFields(logViewer.isRootWindow()));
        final JScrollPane detailsScrollPane = Borders.wrapInScrollPane(this.detailsTable);
        detailsScrollPane.setBorder(Borders.getRaisedBorder());
        add(panel, BorderLayout.NORTH);
        add(detailsScrollPane, BorderLayout.CENTER);

        // Registration comes last, so an event can only arrive once `detailsTable` has been
        // assigned.
        logViewer.getEventBus().register(this);
    }

    @Override
    public void handleEvent(final EventObject event) {
        // Other event types on the bus are ignored.
        if(event instanceof RecordSelectedEvent) {
            this.detailsTable.setSource(((RecordSelectedEvent)event).getRecord());
        }
    }

    public void setDateFormat(final DateFormat format) {
        this.detailsTable.setDateFormat(format);
    }

    // Table

    private static class DetailsTable extends DataTable<DetailsRow> {

        /**
         * One shared renderer for every content cell whose string holds a line break.
         */
        private final TextAreaCellRenderer multiLineRenderer;
        /**
         * Fixed list of fields; its order is the row order of every record shown.
         */
        private final List<LogField> rows;
        /**
         * The record currently displayed, kept so that selecting the same record again skips the
         * rebuild.
         */
        private LogRecord source;

        DetailsTable(final List<LogField> rows) {
            super(new DetailsTableModel());
            this.rows = rows;
            setColumnPadding(10);
            setEnabled(true);
            ((JLabel)getDefaultRenderer(Integer.class)).setHorizontalAlignment(SwingConstants.LEADING);
            ((JLabel)getDefaultRenderer(String.class)).setVerticalAlignment(SwingConstants.TOP);
            this.multiLineRenderer = new TextAreaCellRenderer();
        }

        public DetailsTableModel getDetailsModel() {
            return (DetailsTableModel)super.getModel();
        }

        @Override
        public TableCellRenderer getCellRenderer(final int row, final int column) {
            // The view column is converted to the model column, so the content column is found
            // even after the columns are reordered. For example, a `Date` value uses whatever
            // default renderer `setDateFormat` installed. A string containing "\n" uses the
            // text-area renderer. A null value falls through to the standard renderer.
            if(convertColumnIndexToModel(column) == 1) {
                final Object value = getItemAtRow(row).getValue();
                if(value != null) {
                    if(value instanceof String && ((String)value).contains("\n")) {
                        return this.multiLineRenderer;
                    }
                    else {
                        return getDefaultRenderer(value.getClass());
                    }
                }
            }
            return super.getCellRenderer(row, column);
        }

        public void setDateFormat(final DateFormat format) {
            // Because `getCellRenderer` looks renderers up by value class, this changes every
            // content cell that holds a `Date`.
            setDefaultRenderer(Date.class, new DateCellRenderer(format));
        }

        public void setSource(final LogRecord source) {
            // This is a reference comparison, so it only skips the identical record object, or
            // null twice in a row.
            if(source == this.source) {
                return;
            }
            this.source = source;
            if(source != null) {
                final List<DetailsRow> rows = new ArrayList<>();
                for(LogField field : this.rows) {
                    // Each row pairs an untranslated title key with the raw value that the field
                    // extracts from the record.
                    rows.add(new DetailsRow(field.getTitleKey(), field.getValue(source)));
                }
                setItems(rows);
            }
            else {
                // A null record empties the table instead of leaving stale rows.
                clearItems();
            }
        }

        @Override
        public TableModel getModel() {
            // Returns the typed model, so callers of `getModel` get the same instance as
            // `getDetailsModel`.
            return getDetailsModel();
        }
    }

    // Table model

    private static class DetailsTableModel extends ListTableModel<DetailsRow> {

        /**
         * These are message keys, not text; `getColumnName` translates them on each call.
         */
        private static final String[] COLUMN_NAMES = {
                "Header|Name",
                "Header|Content"
        };

        @Override
        public int getColumnCount() {
            return COLUMN_NAMES.length;
        }

        @Override
        public String getColumnName(final int columnIndex) {
            return Messages.getText(COLUMN_NAMES[columnIndex]);
        }

        @Override
        public Class<?> getColumnClass(final int columnIndex) {
            // The content column is declared as `Object` because its values vary in type, and the
            // renderer is chosen per cell instead.
            switch(columnIndex) {
                case 0:
                    return String.class;
                default:
                    return Object.class;
            }
        }

        @Override
        public Object getValueAt(final int rowIndex, final int columnIndex) {
            final DetailsRow detailsRow = getItemAt(rowIndex);
            switch(columnIndex) {
                case 0: return detailsRow.getName();
                case 1: return detailsRow.getValue();
                // Any column index beyond the two known ones yields an empty string rather than
                // throwing.
                default: return "";
            }
        }

    }

    // Row

    private static class DetailsRow {

        /**
         * The key is stored and translated in `getName`, so the row text follows the current
         * language.
         */
        private final String nameKey;
        private final Object value;

        DetailsRow(final String nameKey, final Object value) {
            this.nameKey = nameKey;
            if(value instanceof String) {
                String text = (String)value;
                // Spread long list and map texts over multiple lines
                if(text.length() > 150) {
                    // Only strings longer than 150 characters are reshaped. For example, a long
                    // "[a], [b]" becomes "[a]," and "[b]" on separate lines, and a line break is
                    // added after every "{". The inserted newlines then make `getCellRenderer`
                    // pick the multi-line renderer.
                    text = text.replace("], [", "],\n[").replace("{", "{\n");
                }
                this.value = text;
            }
            else {
                // Non-string values are kept as they are so their class still drives renderer
                // selection.
                this.value = value;
            }
        }

        public String getName() {
            return Messages.getText(this.nameKey);
        }

        public Object getValue() {
            return value;
        }
    }

}
