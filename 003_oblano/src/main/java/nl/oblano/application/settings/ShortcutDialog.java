/*
 * Dialog for editing one ShortcutValue: no key, the default key, or a key with modifiers chosen by
 * the user. setShortcut fills the title and the editor. On OK, getShortcut returns a new
 * ShortcutValue built from the choice; on cancel it returns null. ShortcutEditor keeps a mutable
 * KeyStrokeValue holding the working key code and modifier mask. The radio buttons, the modifier
 * check boxes and key presses in the key field all update that value and the state shown. Each
 * ModifierBox ties one check box to one modifier mask.
 */
package nl.oblano.application.settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.FontNames;
import nl.oblano.application.view.components.BasePanel;
import nl.oblano.application.view.components.ButtonBar;
import nl.oblano.application.view.components.ChooserPanelBase;
import nl.oblano.application.view.components.RadioButton;
import nl.oblano.application.data.ShortcutValue;
import nl.oblano.application.dialog.ButtonDialog;
import nl.oblano.application.gui.HelpUtils;
import nl.oblano.util.Environment;
import nl.oblano.util.Equality;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextKeys;

public final class ShortcutDialog extends ButtonDialog {

    /**
     * Masks offered as check boxes, in display order. The Meta box appears only on Mac.
     */
    private static int[] MODIFIER_MASKS;

    private final ShortcutEditor editor;
    private ShortcutValue shortcut;

    static {
        if(Environment.isMac()) {
            MODIFIER_MASKS = new int[] {InputEvent.CTRL_DOWN_MASK, InputEvent.ALT_DOWN_MASK, InputEvent.SHIFT_DOWN_MASK, InputEvent.META_DOWN_MASK};
        } else {
            MODIFIER_MASKS = new int[] {InputEvent.CTRL_DOWN_MASK, InputEvent.ALT_DOWN_MASK, InputEvent.SHIFT_DOWN_MASK};
        }
    }

    public ShortcutDialog(final ButtonDialog parent) {
        super(parent);
        setResizable(false);
        editor = new ShortcutEditor(parent.updateTitle());
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
        add(editor, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    public ShortcutValue getShortcut() {
        return shortcut;
    }

    public void setShortcut(final ShortcutValue shortcut) {
        // The shortcut must not be null, since its text forms the title.
        setTitleSource(new KeyedMessage("Title|ShortcutFor", shortcut.toString()));
        editor.setShortcut(shortcut);
    }

    @Override
    protected void accept() {
        shortcut = editor.getShortcut();
        setVisible(false);
    }

    @Override
    protected void cancel() {
        shortcut = null;
        super.cancel();
    }

    private class ShortcutEditor extends ChooserPanelBase {

        private final RadioButton noneButton;
        private final RadioButton defaultButton;
        private final RadioButton specifiedButton;
        private final List<ModifierBox> modifierBoxes = new ArrayList<>();
        private final JTextField keyField;

        /**
         * The value last passed to setShortcut; getShortcut replaces it with a new ShortcutValue.
         */
        private ShortcutValue shortcut;
        /**
         * Working key code and modifiers that the controls edit. getShortcut turns it into the
         * result.
         */
        private KeyStrokeValue keyStroke;

        ShortcutEditor(final ApplicationWindow window) {

            final ShortcutListener shortcutListener = new ShortcutListener();

            noneButton = new RadioButton(TextKeys.keyOf("Field|NoShortcut"));
            noneButton.addActionListener(shortcutListener);
            defaultButton = new RadioButton(TextKeys.keyOf("Field|DefaultShortcut"));
            defaultButton.addActionListener(shortcutListener);
            specifiedButton = new RadioButton(TextKeys.keyOf("Field|SpecifiedShortcut"));
            specifiedButton.addActionListener(shortcutListener);

            final ButtonGroup titles = new ButtonGroup();
            titles.add(noneButton);
            titles.add(defaultButton);
            titles.add(specifiedButton);

            for(final int mask : MODIFIER_MASKS) {
                final ModifierBox modifierBox = new ModifierBox(mask);
                modifierBox.addActionListener(shortcutListener);
                modifierBoxes.add(modifierBox);
            }

            keyField = new JTextField(8);
            keyField.setHorizontalAlignment(JTextField.CENTER);
            keyField.setBorder(new LineBorder(Color.black, 2, true));
            keyField.addActionListener(shortcutListener);
            keyField.addKeyListener(shortcutListener);

            final BasePanel fieldPanel = new BasePanel(new MigLayout("insets 0, gapx 10!"));
            for(final ModifierBox modifierBox : modifierBoxes) {
                fieldPanel.add(modifierBox);
            }
            fieldPanel.add(keyField);

            setLayout(new MigLayout("insets 0, gapy 2!, wrap 1"));
            add(noneButton);
            add(defaultButton);
            add(specifiedButton);
            add(new JSeparator(), "growx, pushx, gaptop 10, gapbottom 10");
            add(fieldPanel);

            setKeyEnabled(false);

        }

        public ShortcutValue getShortcut() {
            shortcut = new ShortcutValue(shortcut);
            // Choosing None when a default exists stores the NO_KEY_STROKE marker rather than
            // null. For example, if the default is Ctrl+S and the user picks None, the result
            // holds NO_KEY_STROKE. Every other case stores the working value, which becomes null
            // when its key code is 0, as it is after the None button was clicked.
            if(noneButton.isSelected() && (shortcut.getDefaultKeyStroke() != null)) {
                shortcut.setKeyStroke(FontNames.NO_KEY_STROKE);
            } else {
                shortcut.setKeyStroke(keyStroke.toKeyStroke());
            }
            return shortcut;
        }

        public void setShortcut(final ShortcutValue shortcut) {
            this.shortcut = shortcut;
            // Null and the NO_KEY_STROKE marker both select None. A stroke equal to the default
            // selects Default, and anything else selects Specified.
            if((shortcut.getKeyStroke() == null) || (shortcut.getKeyStroke() == FontNames.NO_KEY_STROKE)) {
                noneButton.setSelected(true);
            } else if(Equality.areEqual(shortcut.getKeyStroke(), shortcut.getDefaultKeyStroke())) {
                defaultButton.setSelected(true);
            } else {
                specifiedButton.setSelected(true);
            }
            // Default cannot be chosen for a shortcut that has no default key stroke.
            defaultButton.setEnabled(shortcut.getDefaultKeyStroke() != null);
            keyStroke = new KeyStrokeValue(shortcut.getKeyStroke());
            showKeyStroke(keyStroke);
            // The key field and modifier boxes are editable only while Specified is selected.
            setKeyEnabled(specifiedButton.isSelected());
        }

        public void showKeyStroke(final KeyStrokeValue keyStroke) {
            for(final ModifierBox modifierBox : modifierBoxes) {
                modifierBox.setSelected(keyStroke.hasModifier(modifierBox.getMask()));
            }
            // Key code 0 means no key, so the field is emptied.
            if(keyStroke.getKeyCode() != 0) {
                keyField.setText(KeyEvent.getKeyText(keyStroke.getKeyCode()));
            } else {
                keyField.setText("");
            }
        }

        public void setKeyEnabled(final boolean enabled) {
            for(final ModifierBox modifierBox : modifierBoxes) {
                modifierBox.setEnabled(enabled);
            }
            keyField.setEnabled(enabled);
        }

        private class ShortcutListener implements ActionListener, KeyListener {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // None clears the working value and Default loads the default stroke, which gives
                // key code 0 when there is none. Both then lock the key controls. Specified only
                // unlocks them, keeping whatever value is shown.
                if(e.getSource() == noneButton) {
                    keyStroke = new KeyStrokeValue(null);
                    showKeyStroke(keyStroke);
                    setKeyEnabled(false);
                } else if(e.getSource() == defaultButton) {
                    keyStroke = new KeyStrokeValue(shortcut.getDefaultKeyStroke());
                    showKeyStroke(keyStroke);
                    setKeyEnabled(false);
                } else if(e.getSource() == specifiedButton) {
                    setKeyEnabled(true);
                } else if(e.getSource() instanceof ModifierBox) {
                    // The mask is rebuilt from every checked box by OR, not toggled. With Ctrl and
                    // Shift checked, for example, it becomes CTRL_DOWN_MASK | SHIFT_DOWN_MASK.
                    int modifiers = 0;
                    for(final ModifierBox modifierBox : modifierBoxes) {
                        if(modifierBox.isSelected()) {
                            modifiers = modifiers | modifierBox.getMask();
                        }
                    }
                    keyStroke.setModifiers(modifiers);
                }
            }

            @Override
            public void keyTyped(final KeyEvent e) {
                // Typed characters are consumed so they never enter the field. Its text is set
                // only by showKeyStroke.
                e.consume();
            }

            @Override
            public void keyPressed(final KeyEvent e) {
                e.consume();
                // A modifier pressed on its own is not taken as the key. The code waits for a
                // non-modifier key and records the modifiers held with it.
                if((e.getKeyCode() != KeyEvent.VK_META) && (e.getKeyCode() != KeyEvent.VK_CONTROL) &&
                        (e.getKeyCode() != KeyEvent.VK_ALT) && (e.getKeyCode() != KeyEvent.VK_SHIFT)) {
                    keyStroke.setKeyCode(e.getKeyCode());
                    // Modifiers are replaced only when at least one is held. With Ctrl checked,
                    // pressing F5 alone gives Ctrl+F5, while pressing Alt+F5 replaces Ctrl with
                    // Alt.
                    if(e.getModifiersEx() != 0) {
                        int modifiers = 0;
                        if(e.isControlDown()) {
                            modifiers = modifiers | InputEvent.CTRL_DOWN_MASK;
                        }
                        if(e.isAltDown()) {
                            modifiers = modifiers | InputEvent.ALT_DOWN_MASK;
                        }
                        if(e.isShiftDown()) {
                            modifiers = modifiers | InputEvent.SHIFT_DOWN_MASK;
                        }
                        if(e.isMetaDown()) {
                            modifiers = modifiers | InputEvent.META_DOWN_MASK;
                        }
                        keyStroke.setModifiers(modifiers);
                    }
                    showKeyStroke(keyStroke);
                }
            }

            @Override
            public void keyReleased(final KeyEvent e) {
                e.consume();
            }

        }

    }

    /**
     * Check box labelled with the platform text for its single modifier mask.
     */
    private static class ModifierBox extends JCheckBox {

        private final int mask;

        public ModifierBox(final int mask) {
            super(InputEvent.getModifiersExText(mask));
            this.mask = mask;
        }

        public int getMask() {
            return mask;
        }

    }

    /**
     * Mutable key code and modifier mask. Key code 0 stands for "no key", for which toKeyStroke
     * returns null and toString returns empty text.
     */
    private static class KeyStrokeValue {

        private int keyCode;
        private int modifiers;

        public KeyStrokeValue(final KeyStroke keyStroke) {
            if(keyStroke == null) {
                keyCode = 0;
                modifiers = 0;
            } else {
                keyCode = keyStroke.getKeyCode();
                modifiers = keyStroke.getModifiers();
            }
        }

        public int getKeyCode() {
            return keyCode;
        }

        public void setKeyCode(final int keyCode) {
            this.keyCode = keyCode;
        }

        public void setModifiers(final int modifiers) {
            this.modifiers = modifiers;
        }

        public boolean hasModifier(final int mask) {
            // True when the mask shares any bit with the stored modifiers. Each ModifierBox mask
            // is a single DOWN_MASK bit.
            return (modifiers & mask) != 0;
        }

        public KeyStroke toKeyStroke() {
            if(keyCode == 0) {
                return null;
            } else {
                return KeyStroke.getKeyStroke(keyCode, modifiers);
            }
        }

        @Override
        public String toString() {
            if(keyCode == 0) {
                return "";
            } else {
                return HelpUtils.keyStrokeText(toKeyStroke());
            }
        }

    }

}
