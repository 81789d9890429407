/*
 * Defines the five columns of the folder comparison table, local file, remote file, time, size and
 * information, and reads each cell value from a CompareData by the column's key. The instances
 * live in one shared static array, and the local file column is set up as the default ascending
 * sort column.
 */
package nl.oblano.fth.compare.table;

import java.util.Arrays;
import java.util.List;

import javax.swing.SortOrder;

import nl.oblano.application.table.ColumnDefinition;
import nl.oblano.fth.data.CompareData;
import nl.oblano.fth.data.FileEntry;
import nl.oblano.messages.Translatable;

public final class CompareColumn extends ColumnDefinition<CompareData> {

    private static final CompareColumn[] columns = {
        new CompareColumn("LocalFile", "Header|Local", FileEntry.class, true),
        new CompareColumn("RemoteFile", "Header|Remote", FileEntry.class, true),
        new CompareColumn("Time", "Header|Time", Translatable.class, true),
        new CompareColumn("Size", "Header|Size", Translatable.class, true),
        new CompareColumn("Info", "Header|Information", Translatable.class, true)};

    private CompareColumn(final String key, final String titleKey, final Class<?> columnClass,
                          final boolean visible) {
        super(key, titleKey, columnClass, visible);
        if(key.equals("LocalFile")) {
            // The local file column is the default sort column, in ascending order
            setEnabled(false);
            getSettings().setSortIndex(0);
            getSettings().setSortOrder(SortOrder.ASCENDING);
        }
    }

    @Override
    public Object getValue(final CompareData object) {
        // Both file columns return FileEntry values, matching their declared class so one renderer
        // can draw them.
        if(getKey().equals("LocalFile")) return object.getLocalEntry();
        if(getKey().equals("RemoteFile")) return object.getRemoteEntry();
        if(getKey().equals("Time")) return object.getTimeStateText();
        // The Size column shows the content text of the comparison, not a byte count.
        if(getKey().equals("Size")) return object.getContentText();
        if(getKey().equals("Info")) return object.getFileStateText();
        // A key with no branch yields null as the cell value.
        return null;
    }

    public static List<CompareColumn> getColumns() {
        // Returns a fixed-size list over the shared static array, so settings applied by
        // ComparePanel land on the same column objects every caller gets.
        return Arrays.asList(columns);
    }

}
