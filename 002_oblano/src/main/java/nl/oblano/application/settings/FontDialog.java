/*
 * Lets the user pick a font family, style and size from three combo boxes with a live preview. The
 * caller supplies the family list and then the current and default fonts through setFonts, which
 * seeds the boxes. Each later box change rebuilds a font from the three selections and shows it in
 * the preview. After OK, getSelectedFont holds the chosen font, or null when it equals the default
 * font given to setFonts; after Cancel it is null.
 */
package nl.oblano.application.settings;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.data.FontStyle;
import nl.oblano.application.dialog.AppDialog;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.EnumComboBoxRenderer;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.swing.components.TitledPanel;
import nl.oblano.messages.Literals;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

public final class FontDialog extends AppDialog {

    private final FontChooser chooser;

    private Font selectedFont;
    /**
     * Despite its name, this holds the default font passed to setFonts, and saveData compares the
     * chosen font against it.
     */
    private Font initialFont;

    public FontDialog(final AppDialog parent) {
        super(parent);
        setDialogTitle(Literals.literal("Title|Font"));
        this.chooser = new FontChooser();
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        add(chooser, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        pack();
        setResizable(false);
    }

    public void setFamilies(final List<String> families) {
        chooser.setFamilies(families);
    }

    public Font getSelectedFont() {
        return selectedFont;
    }

    /**
     * initialFont may be null, in which case the chooser shows defaultFont instead.
     */
    public void setFonts(final Font initialFont, final Font defaultFont) {
        this.initialFont = defaultFont;
        chooser.setFonts(initialFont, defaultFont);
    }

    @Override
    protected void saveData() {
        selectedFont = chooser.getSelectedFont();
        // Choosing exactly the default font gives null, which FontsPanel stores as meaning the
        // default font.
        if (selectedFont.equals(initialFont)) {
            selectedFont = null;
        }
        setVisible(false);
    }

    @Override
    protected void cancel() {
        // Clearing the result keeps a font from an earlier OK from being read after a cancel.
        selectedFont = null;
        super.cancel();
    }

    private static class FontChooser extends TooltipPanel {

        /**
         * The fixed point sizes offered in sizeBox, from 7 to 48.
         */
        private static final Integer[] sizes = {
            7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 20, 22, 24, 26, 28, 30, 32, 34, 36, 40, 44, 48
        };

        private final JComboBox<String> familyBox;
        private final JComboBox<FontStyle> styleBox;
        private final JComboBox<Integer> sizeBox;
        private final PreviewPanel preview;

        /**
         * The fallback font applyFont shows when it is given null; setFonts sets it from the
         * default font.
         */
        private Font currentFont;

        /**
         * True while applyFont sets the boxes in code. Each setSelectedItem fires an action event,
         * and without this flag the listener would build a preview from half-updated boxes, such
         * as the new family with the old style.
         */
        private boolean updating;

        public FontChooser() {
            final FontChooserListener listener = new FontChooserListener();
            familyBox = new JComboBox<>();
            familyBox.addActionListener(listener);
            AutoCompleteDecorator.decorate(familyBox);
            styleBox = new JComboBox<>(FontStyle.class.getEnumConstants());
            styleBox.setRenderer(new EnumComboBoxRenderer());
            styleBox.addActionListener(listener);
            sizeBox = new JComboBox<>(sizes);
            sizeBox.addActionListener(listener);
            preview = new PreviewPanel();
            setLayout(new MigLayout("insets 0, gapx 15!, gapy 5!, wrap 2", "[pref][pref]"));
            add(new ValueLabel(Literals.literal("Field|FontName")));
            add(familyBox, "growx");
            add(new ValueLabel(Literals.literal("Field|FontStyle")));
            add(styleBox, "growx");
            add(new ValueLabel(Literals.literal("Field|FontSize")));
            add(sizeBox, "growx, wrap 20");
            add(preview, "spanx, growx, growy");
        }

        public void setFamilies(final List<String> families) {
            // Sorts the caller's own list in place, in natural String order, before refilling the
            // box.
            families.sort(null);
            familyBox.removeAllItems();
            for (final String string: families) {
                familyBox.addItem(string);
            }
        }

        public Font getSelectedFont() {
            final String family = (String)familyBox.getSelectedItem();
            // FontStyle.getValue supplies the style int passed to the Font constructor.
            final int style = ((FontStyle)styleBox.getSelectedItem()).getValue();
            final int size = (Integer)sizeBox.getSelectedItem();
            return new Font(family, style, size);
        }

        public void setFonts(final Font initialFont, final Font defaultFont) {
            this.currentFont = defaultFont;
            applyFont(initialFont);
        }

        private void applyFont(Font font) {
            updating = true;
            if (font == null) {
                font = currentFont;
            }
            familyBox.setSelectedItem(font.getFamily());
            styleBox.setSelectedItem(FontStyle.getFontStyle(font.getStyle()));
            sizeBox.setSelectedItem(font.getSize());
            // The preview is set once from the given font, after all three boxes are updated.
            preview.setPreviewFont(font);
            updating = false;
        }

        private class FontChooserListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent e) {
                if (!updating) {
                    preview.setPreviewFont(getSelectedFont());
                }
            }

        }

    }

    private static class PreviewPanel extends TitledPanel {

        private final ValueLabel sampleLabel;

        PreviewPanel() {
            super(Literals.literal("Title|Preview"));
            this.sampleLabel = new ValueLabel(Literals.literal("Text|Pangram"));
            add(sampleLabel);
        }

        public void setPreviewFont(final Font font) {
            sampleLabel.setFont(font);
            sampleLabel.revalidate();
            sampleLabel.repaint();
            // Repacks the enclosing dialog so that its fixed-size frame grows or shrinks with the
            // sample text.
            if (getTopLevelAncestor() instanceof JDialog) {
                ((JDialog)getTopLevelAncestor()).pack();
            }
        }

    }

}
