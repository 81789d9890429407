/*
 * Defines the two columns of the timeline table, Age and Event. Each is a single static instance,
 * so comparing by identity is enough to tell them apart. For a given row, the Age column shows the
 * row's formatted age and the Event column shows its description.
 */
package nl.oblano.atm.ui.age.column;

import java.util.Arrays;
import java.util.List;

import nl.oblano.application.table.ColumnDefinition;

/**
 * The columns in the timeline table.
 */
public final class TimelineColumn extends ColumnDefinition<TimelineRow> {

    private static final TimelineColumn AGE = new TimelineColumn(
            "Age", "Header|Age", String.class);

    private static final TimelineColumn EVENT = new TimelineColumn(
            "Event", "Header|Event", String.class);

    private TimelineColumn(
            final String key,
            final String titleKey,
            final Class<?> columnClass) {
        super(key, titleKey, columnClass);
    }

    @Override
    public boolean isResizable() {
        // Only the Age column has a fixed width; Event absorbs resizing.
        if(this == AGE) {
            return false;
        }
        else {
            return true;
        }
    }

    @Override
    public Object getValue(final TimelineRow row) {
        if(this == AGE) {
            // The private constructor allows only these two instances, so the null branch below is
            // never reached for them.
            return row.getText();
        }
        else if(equals(EVENT)) {
            return row.getDetailText();
        }
        else {
            return null;
        }
    }

    public static List<TimelineColumn> values() {
        // The order of this fixed-size list is the display order, Age then Event.
        return Arrays.asList(AGE, EVENT);
    }

}
