/*
 * Shows Date cell values with a DateFormat. With the default constructor the format comes from the
 * application's date format setting and is rebuilt on each updateUI, which also re-renders the
 * last value; with an explicit format it stays fixed.
 */
package nl.oblano.application.table;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

import nl.oblano.application.data.AppSettings;

/**
 * DateCellRenderer is a renderer or editor of date values.
 */
public class DateCellRenderer extends DefaultTableCellRenderer {

    // Private fields
    private DateFormat dateFormat;
    /**
     * Last value shown, kept so updateUI can format it again with a rebuilt format.
     */
    private Object value;
    private boolean followsLocale;

    /**
     * Constructor.
     */
    public DateCellRenderer() {
        this(createDateFormat());
        // Set only after delegating, so the updateUI call made while JLabel is constructed skips
        // the rebuild.
        followsLocale = true;
    }

    /**
     * Constructor.
     *
     * @param format the date format
     */
    public DateCellRenderer(final DateFormat format) {
        dateFormat = format;
    }

    @Override
    public void updateUI() {
        super.updateUI();
        if(followsLocale) {
            dateFormat = createDateFormat();
            if(value != null) {
                setText(dateFormat.format((Date)value));
            }
        }
    }

    @Override
    public void setValue(final Object o) {
        value = o;
        if(o == null) {
            setText("");
        } else {
            // Non-null values must be Date instances.
            setText(dateFormat.format((Date)o));
        }
    }

    // -----------------------------------------------------------------
    //  Private methods
    // -----------------------------------------------------------------

    private static DateFormat createDateFormat() {
        return AppSettings.getInstance().getDateFormat().getDateFormat();
    }

}
