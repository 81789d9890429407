package nl.oblano.atm.relatives;

import java.util.Arrays;
import java.util.List;

import nl.oblano.application.table.ColumnDefinition;

/**
 * This class defines the columns for the relatives tables.
 */
public final class RelativeColumn extends ColumnDefinition<RelativeData> {

    /**
     * Titles are null, so these columns have no title key. INFO and ASSOCIATION_INFO share the id
     * "Info" but are separate instances, so identity tells them apart.
     */
    private static final RelativeColumn RESEARCH =
        new RelativeColumn("Research", null, String.class);

    private static final RelativeColumn INFO =
        new RelativeColumn("Info", null, String.class);
    private static final RelativeColumn SEX =
        new RelativeColumn("Sex", null, String.class);
    private static final RelativeColumn QUALITY =
        new RelativeColumn("Quality", null, String.class);

    private static final RelativeColumn ASSOCIATION_INFO =
        new RelativeColumn("Info", null, String.class);
    private static final RelativeColumn ASSOCIATION_QUALITY =
        new RelativeColumn("Quality", null, String.class);

    /**
     * Creates a new relative column.
     *
     * @param id           the id
     * @param titleKey     the title key
     * @param columnClass  the class
     */
    private RelativeColumn(final String id, final String titleKey, final Class<?> columnClass) {
        super(id, titleKey, columnClass);
    }

    @Override
    public boolean isResizable() {
        // Only the relation INFO column can be resized. ASSOCIATION_INFO fails this identity test.
        return this == INFO;
    }

    @Override
    public Object getValue(final RelativeData relativeData) {
        // Info columns show the label text. Quality columns show "(?)" or an empty string. Any
        // other column gives null.
        if (equals(INFO) || equals(ASSOCIATION_INFO)) {
            return relativeData.getLabel().toString();
        } else if (this == SEX) {
            return relativeData.getSexSymbol();
        } else if (this == RESEARCH) {
            return relativeData.getResearchNote();
        } else if (this == QUALITY || equals(ASSOCIATION_QUALITY)) {
            return relativeData.getQualityNote();
        } else {
            return null;
        }
    }

    /**
     * Returns a list of columns for the relation tables.
     */
    public static List<RelativeColumn> relationColumns() {
        // Arrays.asList returns a fixed-size list; add or remove throws
        // UnsupportedOperationException. A new list is built on each call.
        return Arrays.asList(
            RESEARCH, INFO, SEX, QUALITY
        );
    }

    /**
     * Returns a list of columns for the association tables.
     */
    public static List<RelativeColumn> associationColumns() {
        return Arrays.asList(
            ASSOCIATION_QUALITY, ASSOCIATION_INFO
        );
    }

}
