/*
 * Holds a file's display name and icon, fetched once from FileIcons when the label is built.
 * Labels are ordered by sort key and then by name with String.compareTo, which is case-sensitive,
 * so Zeta sorts before alpha.
 */
package nl.oblano.application.filechooser;

import java.io.File;

import javax.swing.Icon;

public final class FileLabel implements Comparable {

    private final int sortKey;

    private final String label;

    private final Icon icon;

    public FileLabel(final File file, final int sortKey) {
        super();
        this.sortKey = sortKey;
        label = FileIcons.getDisplayName(file);
        icon = FileIcons.getIcon(file);
    }

    public String getLabel() {
        return label;
    }

    public Icon getIcon() {
        return icon;
    }

    public int compareWith(final FileLabel other) {
        final int catCompare = sortKey - other.sortKey;
        if(catCompare != 0) {
            return catCompare;
        }
        return label.compareTo(other.label);
    }

    @Override
    public int compareTo(final Object o) {
        return compareWith((FileLabel)o);
    }

}
