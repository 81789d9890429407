/*
 * Shows a dialog for picking one name from a list of styles supplied by the caller and reports the
 * choice. showWithStyles resets the result, refills the combo box, packs and shows the dialog. On
 * OK, saveData stores the selected name and hides the dialog. After Cancel, getStyle returns null.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.BookmarkBar;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.atm.MainWindow;
import nl.oblano.messages.Literals;

/**
 * Dialog for selecting a style.
 */
public final class StyleDialog extends AtmDialog {

    private final StylePanel stylePanel;
    /**
     * Null after each showWithStyles until OK is pressed.
     */
    private String style;


    /**
     * Constructs a style dialog.
     * @param app the parent of the dialog
     */
    public StyleDialog(final MainWindow app) {

        super(app);

        this.setDialogTitle(Literals.literal("Title|SelectStyle"));

        this.stylePanel = new StylePanel();
        final BookmarkBar buttonPanel = new BookmarkBar(this.getOkButton(), this.getCancelButton());
        this.add(this.stylePanel, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);

        this.pack();
        this.setResizable(false);
    }


    /**
     * Makes the dialog visible with the given styles.
     * @param styles a list with styles
     */
    public void showWithStyles(final List<String> styles) {
        // The result is cleared before showing, so a Cancel never returns the style chosen on an
        // earlier showing.
        this.style = null;
        this.stylePanel.setStyles(styles);
        // Packing after filling sizes the dialog to the widest style name.
        this.pack();
        this.setVisible(true);
    }


    /**
     * Returns the selected style.
     * @return the selected style
     */
    public String getStyle() {
        return this.style;
    }


    @Override
    protected void saveData() {
        // No validation is done; with an empty style list, the combo box has no selection and the
        // stored style is null.
        this.style = this.stylePanel.getStyle();
        this.setVisible(false);
    }


    private static class StylePanel extends TooltipPanel {

        private final JComboBox<String> styleBox;

        StylePanel() {
            this.styleBox = new JComboBox<>();

            // Two columns at preferred width: the name label on the left and the style box on the
            // right.
            this.setLayout(new MigLayout("insets 0 10 0 10, gapx 10!", "[pref][pref]"));
            this.add(new ValueLabel(Literals.literal("Field|Name")));
            this.add(this.styleBox);
        }

        public void setStyles(final List<String> styles) {
            // The first style added becomes the selection, so OK without a change picks the first
            // entry of the list.
            this.styleBox.removeAllItems();
            for (final String style : styles) {
                this.styleBox.addItem(style);
            }
        }

        public String getStyle() {
            return (String)this.styleBox.getSelectedItem();
        }
    }

}
