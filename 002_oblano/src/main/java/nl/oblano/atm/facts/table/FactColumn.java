/*
 * Defines the three fixed fact-table columns (category, period text and data), each reading one
 * getter of a FactRow. The columns are shared static instances, so settings bound to them apply
 * wherever getColumns is used.
 */
package nl.oblano.atm.facts.table;

import java.util.Arrays;
import java.util.List;

import nl.oblano.application.table.ColumnDefinition;

/**
 * Fact table columns.
 */
public final class FactColumn extends ColumnDefinition<FactRow> {


    private static final FactColumn FACT = new FactColumn(
            "Fact", "Header|Fact", String.class);
    private static final FactColumn PERIOD = new FactColumn(
            "Period", "Header|DatePeriod", String.class);
    private static final FactColumn CONTENT = new FactColumn(
            "Content", "Header|Data", String.class);


    private FactColumn(final String key, final String titleKey, final Class<?> columnClass) {
        super(key, titleKey, columnClass);
    }

    @Override
    public Object getValue(final FactRow row) {
        // Dispatch is by identity on the three constants; any other instance returns null.
        if (this == FACT) {
            return row.getCategory();
        } else if (this == PERIOD) {
            return row.getPeriodText();
        } else if (this.equals(CONTENT)) {
            return row.getData();
        }
        return null;
    }

    public static List<FactColumn> getColumns() {
        return Arrays.asList(FACT, PERIOD, CONTENT);
    }

}
