/*
 * Status bar with two labels: a total item count, and a selected item count that is shown only
 * while something is selected. Counts are formatted as plain integers and passed into translatable
 * message keys.
 */
package nl.oblano.fth.components;

import java.text.NumberFormat;

import javax.swing.border.EtchedBorder;

import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.swing.components.StatusBar;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.PlainText;
import nl.oblano.messages.Translatable;

/**
 * Status bar.
 */
public final class StatusPanel extends StatusBar {

    private static final Translatable spacer = new PlainText("   ");

    private final ValueLabel totalLabel;
    private final ValueLabel selectedLabel;
    private final NumberFormat numberFormat;


    /**
     * Constructor.
     */
    public StatusPanel() {

        // Grouping is off so counts print as bare digits, for example 12345 rather than 12,345 in
        // a locale that groups thousands.
        numberFormat = NumberFormat.getIntegerInstance();
        numberFormat.setGroupingUsed(false);

        setBorder(new EtchedBorder());

        totalLabel = new ValueLabel();
        selectedLabel = new ValueLabel();
        selectedLabel.setVisible(false);

        addComponent("TOTAL", totalLabel, "");
        addComponent("SELECTED", selectedLabel, "");

    }

    /**
     * Zero shows a blank spacer and one uses a singular text. Every other value, negatives
     * included, is filled into the plural message.
     */
    public void setTotalCount(final int count) {
        if (count == 0) {
            totalLabel.setTextValue(spacer);
        } else if (count == 1) {
            totalLabel.setTextValue(Literals.literal("Text|OneItem"));
        } else {
            totalLabel.setTextValue(new MessageKey("Text|NumberOfItems", numberFormat.format(count)));
        }
    }

    /**
     * The label is hidden for zero or less. Its text is updated only for positive counts, so a
     * hidden label keeps its last text.
     */
    public void setSelectedCount(final int count) {
        selectedLabel.setVisible(count > 0);
        if (count > 0) {
            selectedLabel.setTextValue(new MessageKey("Text|NumberOfSelectedItems", numberFormat.format(count)));
        }
    }

}
