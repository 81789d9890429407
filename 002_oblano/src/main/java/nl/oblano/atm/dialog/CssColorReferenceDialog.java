/*
 * Lets the user pick another color variable for a color to refer to, instead of giving the color
 * its own value. show fills the list with the given variables except the excluded one, clears any
 * earlier choice and displays the dialog. saveData refuses to close without a selection, and
 * getSelected returns the confirmed variable. ThemeColorTable in CssThemeDialog opens this dialog
 * from its code-or-reference column.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;

import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.reporting.PreviewSettings;
import nl.oblano.atm.reporting.PreviewSettings.ColorVariable;
import nl.oblano.atm.text.Labels;

public final class CssColorReferenceDialog extends AtmDialog {

    private final ColorReferencePanel panel;

    /**
     * Null until saveData confirms a selection after the latest call to show.
     */
    private PreviewSettings.ColorVariable selected;

    public CssColorReferenceDialog(final AtmDialog owner) {

        super(owner);
        this.setResizable(true);

        this.panel = new ColorReferencePanel();

        final ButtonPanel buttonBar = new ButtonPanel(this.getOkButton(), this.getCancelButton());

        this.add(this.panel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);

        this.setManualItem(ActionType.REPORTING_STYLE_COLORS.getManualItem());

    }

    @Override
    public String getStorageKey() {
        return "CssColorReferenceDialog";
    }

    /**
     * Fills the list before the dialog becomes visible and resets selected. A cancelled dialog
     * therefore yields null rather than the previous choice.
     */
    public void show(final List<ColorVariable> items, final ColorVariable exclude) {
        this.panel.setItems(items, exclude);
        this.selected = null;
        this.setVisible(true);
    }

    public ColorVariable getSelected() {
        return this.selected;
    }

    @Override
    protected void saveData() {

        // With nothing chosen, a warning appears and the early return keeps the dialog open.
        this.selected = this.panel.getSelected();

        if (this.selected == null) {
            MessageDialogs.showWarning(this, Labels.nothingSelected);
            return;
        }

        this.setVisible(false);

    }

    private static class ColorReferencePanel extends BorderedPanel {

        private final JList<ColorVariable> list;

        ColorReferencePanel() {
            this.list = new JList<>();
            this.add(Borders.wrapInScrollPane(this.list, new Dimension(400, 200)));
        }

        public void setItems(final List<ColorVariable> items, final ColorVariable exclude) {
            // A color cannot refer to itself
            final List<ColorVariable> refs = new ArrayList<>(items);
            // Works on a copy so the caller's list is unchanged. remove drops only the first
            // element equal to exclude and does nothing when no element matches.
            refs.remove(exclude);
            // Replacing the list model also clears any selection left over from an earlier use.
            this.list.setListData(refs.toArray(new ColorVariable[refs.size()]));
        }

        /**
         * Returns null when no row is selected, which saveData turns into a warning.
         */
        public ColorVariable getSelected() {
            return this.list.getSelectedValue();
        }

    }

}
