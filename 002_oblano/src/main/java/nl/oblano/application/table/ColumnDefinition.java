package nl.oblano.application.table;

/**
 * Definition of a column within a table.
 */
@SuppressWarnings("ComparableImplementedButEqualsNotOverridden")
public abstract class ColumnDefinition<T> implements Comparable {

    // Private fields
    private final String key;
    private final String titleKey;
    private final Class<?> columnClass;
    /**
     * -1 means no limit is set, and ColumnTable leaves the table column's own limit.
     */
    private int minWidth = -1;
    private int maxWidth = -1;
    private boolean resizable;
    private boolean visible;
    private boolean enabled;
    private ColumnSettings settings;

    /**
     * Constructor.
     *
     * @param key         the key of this column
     * @param titleKey    the key to the title of this column
     * @param columnClass the data class this column can display
     */
    protected ColumnDefinition(final String key, final String titleKey, final Class<?> columnClass) {
        this(key, titleKey, columnClass, true);
    }

    /**
     * Constructor.
     *
     * @param key         the key of this column
     * @param titleKey    the key to the title of this column
     * @param columnClass the data class this column can display
     * @param visible     'true' when this column should be visible
     */
    protected ColumnDefinition(final String key, final String titleKey, final Class<?> columnClass,
                               final boolean visible) {
        this.key = key;
        this.titleKey = titleKey;
        this.columnClass = columnClass;
        this.visible = visible;
        enabled = true;
        resizable = true;
        // Settings start with the column key as id.
        settings = new ColumnSettings(key);
    }

    /**
     * Returns the key of this column.
     *
     * @return the key of this column
     */
    public String getKey() {
        return key;
    }

    /**
     * Returns the key to the title of this column.
     *
     * @return the key to the title of this column
     */
    public String getTitleKey() {
        return titleKey;
    }

    /**
     * Returns the data class this column can display.
     *
     * @return the data class this column can display
     */
    public Class<?> getColumnClass() {
        return columnClass;
    }

    /**
     * Returns the minimum width of this column.
     *
     * @return the minimum width of this column
     */
    public int getMinWidth() {
        return minWidth;
    }

    /**
     * Returns the maximum width of this column.
     *
     * @return the maximum width of this column
     */
    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * Return 'true' when the column is resizable.
     *
     * @return 'true' when the column is resizable
     */
    public boolean isResizable() {
        return resizable;
    }

    /**
     * Returns 'true' when this column is visible.
     *
     * @return 'true' when this column is visible
     */
    public boolean isVisible() {
        return visible;
    }

    /**
     * Sets whether this column is visible.
     *
     * @param visible the boolean
     */
    public void setVisible(final boolean visible) {
        // A disabled column always stays visible. Hiding a column also resets its position and
        // sort, so it returns at the end and unsorted.
        this.visible = visible;
        if (!enabled) {
            this.visible = true;
        }
        if (!this.visible) {
            getSettings().reset();
        }
    }

    /**
     * Returns 'true' if this column is enabled.
     *
     * @return 'true' if this column is enabled
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Sets whether this column is enabled.
     *
     * @param enabled the boolean
     */
    public void setEnabled(final boolean enabled) {
        // Disabling forces the column visible without resetting its settings.
        this.enabled = enabled;
        if (!this.enabled) {
            visible = true;
        }
    }

    /**
     * Returns the settings of this column.
     *
     * @return the settings
     */
    public ColumnSettings getSettings() {
        return settings;
    }

    /**
     * Sets the settings.
     *
     * @param settings the settings
     */
    public void setSettings(final ColumnSettings settings) {
        this.settings = settings;
    }

    /**
     * Compares table layout settings with another column definition.
     *
     * @param other other column
     */
    public int compareSettings(final ColumnDefinition<T> other) {

        // Order depends only on the settings' column index, not on key or title.
        return settings.compareByColumnIndex(other.settings);
    }

    /**
     * Returns the value to display for given data object in this column.
     *
     * @param object the data object
     *
     * @return the value to display
     */
    public abstract Object getValue(final T object);

    @Override
    public String toString() {
        // Returns the title key, not translated text.
        return titleKey;
    }

    @Override
    public int compareTo(final Object o) {
        // Throws ClassCastException for anything that is not a ColumnDefinition.
        return compareSettings((ColumnDefinition<T>)o);
    }

}
