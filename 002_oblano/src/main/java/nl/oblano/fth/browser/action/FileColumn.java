/*
 * Defines the seven fixed columns of the remote file table and how each reads its cell value from
 * a FileEntry. The key identifies each column: it selects the value in getValue and is passed to
 * ColumnDefinition together with a translation key for the header.
 */
package nl.oblano.fth.browser.action;

import java.util.Arrays;
import java.util.List;

import javax.swing.SortOrder;

import nl.oblano.application.table.ColumnDefinition;
import nl.oblano.fth.data.FileSize;
import nl.oblano.fth.data.FileTypeLabel;
import nl.oblano.fth.data.ModifiedTime;

/**
 * This class represents the columns of a file table.
 */
public final class FileColumn extends ColumnDefinition<FileEntry> {

    /**
     * Name, Type, Size and Changed start visible; Permissions, Owner and Group start hidden.
     */
    private final static FileColumn[] COLUMNS = new FileColumn[]{
            new FileColumn("Name", "Header|Name", RemoteFileItem.class, true),
            new FileColumn("Type", "Header|Type", FileTypeLabel.class, true),
            new FileColumn("Size", "Header|Size", FileSize.class, true),
            new FileColumn("Changed", "Header|Changed", ModifiedTime.class, true),
            new FileColumn("Permissions", "Header|Permissions", String.class, false),
            new FileColumn("Owner", "Header|Owner", String.class, false),
            new FileColumn("Group", "Header|Group", String.class, false)};

    private FileColumn(final String key,
                       final String titleTranslationKey,
                       final Class<?> columnClass,
                       final boolean isVisible) {
        super(key, titleTranslationKey, columnClass, isVisible);
        // The Name column is disabled and set as the first sort key in ascending order, so tables
        // sort by name by default.
        if (key.equals("Name")) {
            setEnabled(false);
            getSettings().setSortIndex(0);
            getSettings().setSortOrder(SortOrder.ASCENDING);
        }
    }

    @Override
    public Object getValue(final FileEntry entry) {
        if (getKey().equals("Name")) {
            return entry.getName();
        } else if (getKey().equals("Type")) {
            return entry.getType();
        } else if (getKey().equals("Size")) {
            return entry.getSize();
        } else if (getKey().equals("Changed")) {
            return entry.getChanged();
        } else if (getKey().equals("Permissions")) {
            return " " + entry.getFile().getPermissions();
        } else if (getKey().equals("Owner")) {
            return " " + entry.getFile().getOwner();
        } else if (getKey().equals("Group")) {
            return " " + entry.getFile().getGroup();
        } else {
            return null;
        }
    }

    /**
     * Arrays.asList gives a fixed-size view over the shared static array, so callers cannot add or
     * remove columns.
     */
    public static List<FileColumn> getColumns() {
        return Arrays.asList(COLUMNS);
    }

}
