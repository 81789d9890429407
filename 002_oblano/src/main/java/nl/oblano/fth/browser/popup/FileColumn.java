/*
 * Defines the four columns of the local file table, Name, Type, Size and Changed, and reads each
 * cell value from a FileEntry by the column's key. The instances are created once in a static
 * array and shared by every caller, and the Name column is set up as the default ascending sort
 * column.
 */
package nl.oblano.fth.browser.popup;

import java.util.Arrays;
import java.util.List;

import javax.swing.SortOrder;

import nl.oblano.application.table.ColumnDefinition;
import nl.oblano.fth.data.FileSize;
import nl.oblano.fth.data.FileTypeLabel;
import nl.oblano.fth.data.ModifiedTime;

public final class FileColumn extends ColumnDefinition<FileEntry> {

    private static final FileColumn[] columns = {
        new FileColumn("Name", "Header|Name", LocalFileInfo.class, true),
        new FileColumn("Type", "Header|Type", FileTypeLabel.class, true),
        new FileColumn("Size", "Header|Size", FileSize.class, true),
        new FileColumn("Changed", "Header|Changed", ModifiedTime.class, true)};

    private FileColumn(final String key, final String titleKey, final Class<?> columnClass,
                          final boolean visible) {
        super(key, titleKey, columnClass, visible);
        if(key.equals("Name")) {
            // The name column is the default sort column, in ascending order
            setEnabled(false);
            getSettings().setSortIndex(0);
            getSettings().setSortOrder(SortOrder.ASCENDING);
        }
    }

    @Override
    public Object getValue(final FileEntry object) {
        // The Name cell holds the LocalFileInfo, the same key FileEntry uses for ordering.
        if(getKey().equals("Name")) return object.getNameKey();
        if(getKey().equals("Type")) return object.getType();
        if(getKey().equals("Size")) return object.getSize();
        if(getKey().equals("Changed")) return object.getModified();
        // A key with no branch yields null as the cell value.
        return null;
    }

    public static List<FileColumn> getColumns() {
        // Returns a fixed-size list over the shared static array, so every caller gets the same
        // column objects along with any settings set on them.
        return Arrays.asList(columns);
    }

}
