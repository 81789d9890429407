/*
 * Dialog for picking a font family, style and size with a live preview. The owner calls
 * setFontNames and setFonts before showing it. After it closes, getSelectedFont gives the choice;
 * it is null when the dialog was cancelled or when the choice equals the default font given to
 * setFonts. FontPanel holds the three combo boxes and pushes each change to PreviewPanel.
 * PreviewPanel resizes the enclosing dialog to fit the sample text.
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

import nl.oblano.application.view.components.BasePanel;
import nl.oblano.application.view.components.ButtonBar;
import nl.oblano.application.view.components.FontStyleRenderer;
import nl.oblano.application.view.components.Label;
import nl.oblano.application.view.components.TitledPanel;
import nl.oblano.application.data.FontStyle;
import nl.oblano.application.dialog.ButtonDialog;
import nl.oblano.text.TextKeys;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

public final class FontDialog extends ButtonDialog {

    private final FontPanel fontPanel;
    /**
     * Result read after the dialog closes. Null means either cancelled or left at the default.
     */
    private Font selectedFont;
    /**
     * Holds the default font passed to setFonts. accept compares the choice against it.
     */
    private Font originalFont;

    public FontDialog(final ButtonDialog parent) {
        super(parent);
        setTitleSource(TextKeys.keyOf("Title|Font"));
        setResizable(false);
        fontPanel = new FontPanel();
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
        add(fontPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    public void setFontNames(final List<String> fontNames) {
        fontPanel.setFontNames(fontNames);
    }

    public Font getSelectedFont() {
        return selectedFont;
    }

    /**
     * selectedFont may be null, and the panel then shows defaultFont instead.
     */
    public void setFonts(final Font selectedFont, final Font defaultFont) {
        originalFont = defaultFont;
        fontPanel.setFonts(selectedFont, defaultFont);
    }

    @Override
    protected void accept() {
        selectedFont = fontPanel.getSelectedFont();
        // A choice equal to the default font is reported as null
        if(selectedFont.equals(originalFont)) {
            selectedFont = null;
        }
        setVisible(false);
    }

    @Override
    protected void cancel() {
        // Cleared so that reading the result after a cancel gives null, not the font from an
        // earlier accept.
        selectedFont = null;
        super.cancel();
    }

    private static class FontPanel extends BasePanel {

        private final JComboBox<String> fontFamilyBox;
        private final JComboBox<FontStyle> fontStyleBox;
        private final JComboBox<Integer> fontSizeBox;
        private final PreviewPanel preview;

        /**
         * Sizes offered in the size box. The steps are 1 up to 18, 2 up to 36, then 4.
         */
        private static final Integer[] FONT_SIZES = new Integer[] {
                7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18,
                20, 22, 24, 26, 28, 30, 32, 34, 36, 40, 44, 48
        };

        private Font defaultFont;
        /**
         * Set while applyFont changes the three boxes one by one. It stops the listener from
         * rebuilding the preview from half-updated boxes, such as a new family paired with the old
         * style. The preview is then set once from the complete font.
         */
        private boolean updating;

        public FontPanel() {

            final FontChangeListener fontChangeListener = new FontChangeListener();

            fontFamilyBox = new JComboBox<>();
            fontFamilyBox.addActionListener(fontChangeListener);
            AutoCompleteDecorator.decorate(fontFamilyBox);

            fontStyleBox = new JComboBox<>(FontStyle.class.getEnumConstants());
            fontStyleBox.setRenderer(new FontStyleRenderer());
            fontStyleBox.addActionListener(fontChangeListener);

            fontSizeBox = new JComboBox<>(FONT_SIZES);
            fontSizeBox.addActionListener(fontChangeListener);

            preview = new PreviewPanel();

            setLayout(new MigLayout("insets 0, gapx 15!, gapy 5!, wrap 2", "[label][pref]"));
            add(new Label(TextKeys.keyOf("Field|FontName")));
            add(fontFamilyBox, "growx");
            add(new Label(TextKeys.keyOf("Field|FontStyle")));
            add(fontStyleBox, "growx");
            add(new Label(TextKeys.keyOf("Field|FontSize")));
            add(fontSizeBox, "growx, wrap 20");
            add(preview, "spanx, growx, growy");
        }

        public void setFontNames(final List<String> fontNames) {
            // Sorts the caller's list in place by natural String order before filling the family
            // box.
            fontNames.sort(null);
            fontFamilyBox.removeAllItems();
            for(final String fontName : fontNames) {
                fontFamilyBox.addItem(fontName);
            }
        }

        /**
         * Builds a new Font from the three current selections, so the result reflects the boxes
         * and not the font last passed to setFonts.
         */
        public Font getSelectedFont() {
            final String fontName = (String)fontFamilyBox.getSelectedItem();
            final int fontStyle = ((FontStyle)fontStyleBox.getSelectedItem()).getValue();
            final int fontSize = (Integer)fontSizeBox.getSelectedItem();
            return new Font(fontName, fontStyle, fontSize);
        }

        public void setFonts(final Font font, final Font defaultFont) {
            this.defaultFont = defaultFont;
            applyFont(font);
        }

        private void applyFont(final Font font) {
            updating = true;
            final Font f;
            // A null font means "use the default", so the boxes and the preview show defaultFont.
            if(font == null) {
                f = defaultFont;
            } else {
                f = font;
            }
            fontFamilyBox.setSelectedItem(f.getFamily());
            fontStyleBox.setSelectedItem(FontStyle.getFontStyle(f.getStyle()));
            fontSizeBox.setSelectedItem(f.getSize());
            preview.setPreviewFont(f);
            updating = false;
        }

        private class FontChangeListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent e) {
                if(!updating) {
                    // Rebuilds the preview from the boxes after a change the user made.
                    preview.setPreviewFont(getSelectedFont());
                }
            }

        }

    }

    /**
     * Titled panel that shows a sample text label in the chosen font.
     */
    private static class PreviewPanel extends TitledPanel {

        private final Label sampleLabel = new Label(TextKeys.keyOf("Text|Pangram"));

        PreviewPanel() {
            super(TextKeys.keyOf("Title|Preview"));
            add(sampleLabel);
        }

        public void setPreviewFont(final Font font) {
            sampleLabel.setFont(font);
            sampleLabel.revalidate();
            sampleLabel.repaint();
            // Pack dialog:
            if(getTopLevelAncestor() instanceof JDialog) {
                ((JDialog)getTopLevelAncestor()).pack();
            }
        }

    }

}
