/*
 * Edits the key stroke of one menu item shortcut, offering no shortcut, the item's default, or a
 * key chosen by the user with modifier check boxes. setShortcut selects a radio button and creates
 * a mutable Shortcut working copy from the entry's effective key stroke. The radio buttons, check
 * boxes and key presses in the key field all change that working copy and redraw the fields from
 * it. On OK, getShortcut returns a new MenuItemShortcut that carries the chosen user key stroke;
 * Cancel gives null.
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
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.MainWindow;
import nl.oblano.application.SampleText;
import nl.oblano.application.data.MenuItemShortcut;
import nl.oblano.application.dialog.AppDialog;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.LabelledRadioButton;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.util.Equality;
import nl.oblano.util.Platform;

public final class ShortcutDialog extends AppDialog {

    private final ShortcutPanel panel;

    /**
     * Modifiers offered as check boxes, in display order; Meta is added only on a Mac.
     */
    private static int[] modifierMasks;

    private MenuItemShortcut shortcut;

    static {
        if (Platform.isMac()) {
            modifierMasks = new int[]{
                InputEvent.CTRL_DOWN_MASK,
                InputEvent.ALT_DOWN_MASK,
                InputEvent.SHIFT_DOWN_MASK,
                InputEvent.META_DOWN_MASK
            };
        } else {
            modifierMasks = new int[]{
                InputEvent.CTRL_DOWN_MASK,
                InputEvent.ALT_DOWN_MASK,
                InputEvent.SHIFT_DOWN_MASK
            };
        }
    }

    public ShortcutDialog(final AppDialog parent) {
        super(parent);
        this.panel = new ShortcutPanel(parent.getApplication());
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        pack();
        setResizable(false);
    }

    public MenuItemShortcut getShortcut() {
        return shortcut;
    }

    public void setShortcut(final MenuItemShortcut entry) {
        // The title names the entry being edited through its toString text.
        setDialogTitle(new MessageKey("Title|ShortcutFor", entry.toString()));
        panel.setShortcut(entry);
    }

    @Override
    protected void saveData() {
        // The result is built only on OK; cancel clears it, so callers get null after a cancel.
        shortcut = panel.getShortcut();
        setVisible(false);
    }

    @Override
    protected void cancel() {
        shortcut = null;
        super.cancel();
    }

    private class ShortcutPanel extends BorderedPanel {

        private final LabelledRadioButton noneButton;
        private final LabelledRadioButton defaultButton;
        private final LabelledRadioButton specifiedButton;

        private final List<ModifierCheckBox> modifierBoxes;

        private final JTextField keyField;

        /**
         * The entry given to setShortcut; getShortcut replaces it with the new MenuItemShortcut
         * that it returns.
         */
        private MenuItemShortcut shortcut;
        /**
         * Working copy of the key code and modifiers; a key code of 0 means no key.
         */
        private Shortcut editedShortcut;

        ShortcutPanel(final MainWindow appWindow) {
            modifierBoxes = new ArrayList<>();
            final ShortcutPanelListener surrogate = new ShortcutPanelListener();
            noneButton = new LabelledRadioButton(Literals.literal("Field|NoShortcut"));
            noneButton.addActionListener(surrogate);
            defaultButton = new LabelledRadioButton(Literals.literal("Field|DefaultShortcut"));
            defaultButton.addActionListener(surrogate);
            specifiedButton = new LabelledRadioButton(Literals.literal("Field|SpecifiedShortcut"));
            specifiedButton.addActionListener(surrogate);
            final ButtonGroup buttonGroup = new ButtonGroup();
            buttonGroup.add(noneButton);
            buttonGroup.add(defaultButton);
            buttonGroup.add(specifiedButton);
            for (final int mask : modifierMasks) {
                final ModifierCheckBox checkBox = new ModifierCheckBox(mask);
                checkBox.addActionListener(surrogate);
                modifierBoxes.add(checkBox);
            }
            keyField = new JTextField(8);
            keyField.setHorizontalAlignment(SwingConstants.CENTER);
            keyField.setBorder(new LineBorder(Color.black, 2, true));
            keyField.addActionListener(surrogate);
            keyField.addKeyListener(surrogate);
            final TooltipPanel modifierPanel = new TooltipPanel(new MigLayout("insets 0, gapx 10!"));
            for (final ModifierCheckBox checkBox : modifierBoxes) {
                modifierPanel.add(checkBox);
            }
            modifierPanel.add(keyField);

            setLayout(new MigLayout("insets 0, gapy 2!, wrap 1"));

            add(noneButton);
            add(defaultButton);
            add(specifiedButton);
            add(new JSeparator(), "growx, pushx, gaptop 10, gapbottom 10");
            add(modifierPanel);

            // The modifier boxes and the key field start disabled and are enabled only while
            // Specified is chosen.
            setModifiersEnabled(false);
        }

        public MenuItemShortcut getShortcut() {
            this.shortcut = new MenuItemShortcut(shortcut);
            // With None chosen and a default present, the NO_KEY_STROKE sentinel is stored so the
            // default stays switched off instead of coming back. In every other case the working
            // copy's toKeyStroke is stored, which is null when its key code is 0.
            if (noneButton.isSelected() && shortcut.getDefaultKeyStroke() != null) {
                // Marks the default shortcut as explicitly switched off
                shortcut.setUserKeyStroke(SampleText.NO_KEY_STROKE);
            } else {
                shortcut.setUserKeyStroke(editedShortcut.toKeyStroke());
            }
            return shortcut;
        }

        public void setShortcut(final MenuItemShortcut shortcut) {
            this.shortcut = shortcut;
            // The sentinel is compared by identity, so only that exact instance counts as switched
            // off. A stroke equal to the default selects Default, and anything else selects
            // Specified.
            if (shortcut.getEffectiveKeyStroke() == null || shortcut.getEffectiveKeyStroke() == SampleText.NO_KEY_STROKE) {
                noneButton.setSelected(true);
            } else if (Equality.equal(shortcut.getEffectiveKeyStroke(), shortcut.getDefaultKeyStroke())) {
                defaultButton.setSelected(true);
            } else {
                specifiedButton.setSelected(true);
            }
            // Default can only be chosen when the item has a default key stroke.
            defaultButton.setEnabled(shortcut.getDefaultKeyStroke() != null);
            // The working copy starts from the effective stroke, so choosing Specified begins from
            // the key currently in use.
            editedShortcut = new Shortcut(shortcut.getEffectiveKeyStroke());
            updateFields(editedShortcut);
            setModifiersEnabled(specifiedButton.isSelected());
        }

        public void updateFields(final Shortcut editedShortcut) {
            for (final ModifierCheckBox checkBox : modifierBoxes) {
                checkBox.setSelected(editedShortcut.hasModifier(checkBox.getModifierValue()));
            }
            // A key code of 0 shows an empty key field instead of a key name.
            if (editedShortcut.getKeyCode() != 0) {
                keyField.setText(KeyEvent.getKeyText(editedShortcut.keyCode));
            } else {
                keyField.setText("");
            }

        }

        public void setModifiersEnabled(final boolean enabled) {
            for (final ModifierCheckBox checkBox : modifierBoxes) {
                checkBox.setEnabled(enabled);
            }
            keyField.setEnabled(enabled);
        }

        private class ShortcutPanelListener implements ActionListener, KeyListener {

            @Override
            public void actionPerformed(final ActionEvent e) {
                if (e.getSource() == noneButton) {
                    // None resets the working copy to key code 0 with no modifiers.
                    editedShortcut = new Shortcut(null);
                    updateFields(editedShortcut);
                    setModifiersEnabled(false);
                } else if (e.getSource() == defaultButton) {
                    // Default reloads the working copy from the item's default key stroke.
                    editedShortcut = new Shortcut(ShortcutDialog.this.panel.shortcut.getDefaultKeyStroke());
                    updateFields(editedShortcut);
                    setModifiersEnabled(false);
                } else if (e.getSource() == specifiedButton) {
                    // Specified only unlocks the fields and keeps whatever the working copy holds.
                    setModifiersEnabled(true);
                } else if (e.getSource() instanceof ModifierCheckBox) {
                    // Rebuilds the whole mask from all boxes and leaves the key code unchanged;
                    // for example, Ctrl and Shift checked gives CTRL_DOWN_MASK | SHIFT_DOWN_MASK.
                    int modifiers = 0;
                    for (final ModifierCheckBox checkBox : modifierBoxes) {
                        if (checkBox.isSelected()) {
                            modifiers |= checkBox.getModifierValue();
                        }
                    }
                    editedShortcut.setModifiers(modifiers);
                }
            }

            @Override
            public void keyTyped(final KeyEvent e) {
                // Key events are consumed so the field never inserts typed characters; its text is
                // set only by updateFields.
                e.consume();
            }

            @Override
            public void keyPressed(final KeyEvent e) {
                e.consume();
                // Pressing a modifier key on its own does not change the key, so the user can hold
                // Ctrl before pressing S.
                if (e.getKeyCode() == KeyEvent.VK_META ||
                    e.getKeyCode() == KeyEvent.VK_CONTROL ||
                    e.getKeyCode() == KeyEvent.VK_ALT ||
                    e.getKeyCode() == KeyEvent.VK_SHIFT) {
                    return;
                }
                editedShortcut.setKeyCode(e.getKeyCode());

                // Modifiers are replaced only when some are held, so pressing a plain F5 keeps the
                // modifiers already checked in the boxes.
                if (e.getModifiersEx() != 0) {
                    int modifiers = 0;
                    if (e.isControlDown()) {
                        modifiers |= InputEvent.CTRL_DOWN_MASK;
                    }
                    if (e.isAltDown()) {
                        modifiers |= InputEvent.ALT_DOWN_MASK;
                    }
                    if (e.isShiftDown()) {
                        modifiers |= InputEvent.SHIFT_DOWN_MASK;
                    }
                    if (e.isMetaDown()) {
                        modifiers |= InputEvent.META_DOWN_MASK;
                    }
                    editedShortcut.setModifiers(modifiers);
                }

                // Redrawing the fields puts the key name in the field and sets the boxes to match
                // the modifiers just captured.
                updateFields(editedShortcut);
            }

            @Override
            public void keyReleased(final KeyEvent e) {
                e.consume();
            }

        }

    }

    /**
     * A check box labelled with the platform text that InputEvent.getModifiersExText gives for its
     * modifier mask.
     */
    private static class ModifierCheckBox extends JCheckBox {

        private final int modifierValue;

        public ModifierCheckBox(final int modifierValue) {
            super(InputEvent.getModifiersExText(modifierValue));
            this.modifierValue = modifierValue;
        }

        public int getModifierValue() {
            return modifierValue;
        }

    }

    /**
     * A mutable pair of key code and modifiers; key code 0 stands for no shortcut and turns into a
     * null KeyStroke and empty text.
     */
    private static class Shortcut {

            private int keyCode;
            private int modifiers;

        public Shortcut(final KeyStroke stroke) {
            if (stroke == null) {
                this.keyCode = 0;
                this.modifiers = 0;
            } else {
                this.keyCode = stroke.getKeyCode();
                // Modifiers are taken as the KeyStroke reports them, and hasModifier tests them
                // bitwise against the check box masks.
                this.modifiers = stroke.getModifiers();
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

        public boolean hasModifier(final int modifier) {
            return (modifiers & modifier) != 0;
        }

        public KeyStroke toKeyStroke() {
            if (keyCode == 0) {
                return null;
            } else {
                // Rebuilds an immutable KeyStroke from the current key code and modifiers.
                return KeyStroke.getKeyStroke(keyCode, modifiers);
            }
        }

        @Override
        public String toString() {
            if (keyCode == 0) {
                return "";
            } else {
                return KeyboardShortcuts.toText(toKeyStroke());
            }
        }
    }

}
