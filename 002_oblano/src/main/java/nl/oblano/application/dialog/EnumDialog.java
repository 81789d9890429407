/*
 * Asks the user to pick one constant from an enum array through a column of radio buttons, with an
 * optional message above them and OK and Cancel below. Each show clears the stored result, and
 * only an OK press with a selection fills it and hides the dialog. So after the dialog closes,
 * getSelection returns the chosen constant, or null when the user cancelled.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;
import java.awt.Window;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.EnumButtonGroup;
import nl.oblano.application.widgets.EnumRadioButton;
import nl.oblano.application.widgets.MessageLabel;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Translatable;

/**
 * A customizable message dialog with radio buttons.
 */
public class EnumDialog<T extends Enum<?>> extends ButtonDialog {

    private final EnumPanel panel;
    private T selected;

    /**
     * Constructor.
     * @param owner     owner of this dialog
     * @param options   the options
     * @param title     title text
     */
    public EnumDialog(
            final Window owner, final T[] options, final Translatable title) {
        this(owner, options, title, null);
    }

    /**
     * Constructor.
     * @param owner     owner of this dialog
     * @param options   the options
     * @param title     title text
     * @param message   optional message text
     */
    public EnumDialog(
            final Window owner, final T[] options, final Translatable title,
            final Translatable message) {
        super(owner);
        setDialogTitle(title);
        panel = new EnumPanel(options, message);
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        // Packing happens while the dialog is still resizable, so the Linux branch in
        // ButtonDialog.pack is skipped here. Later refreshes re-pack it as a fixed-size dialog.
        pack();
        setResizable(false);
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Cleared on every show so a value from an earlier showing is not returned after a
            // cancel. The radio selection in the panel is kept, so a preselection from setSelected
            // survives.
            selected = null;
        }
        super.setVisible(visible);
    }

    /**
     * Returns the selected object.
     * @return the selected object
     */
    public T getSelection() {
        return selected;
    }

    /**
     * Sets the selected button.
     * @param selected  the selected button
     */
    public void setSelected(T selected) {
        panel.setSelected(selected);
    }

    @Override
    protected void saveData() {
        selected = panel.getSelected();
        // With no radio button chosen, OK shows a warning and leaves the dialog open, so the
        // result stays null.
        if (selected == null) {
            MessageDialogs.showWarning(this, Literals.literal("Msg|NothingSelected"));
        } else {
            setVisible(false);
        }
    }

    private class EnumPanel extends BorderedPanel {

        private final EnumButtonGroup<T> model;

        EnumPanel(final T[] options, final Translatable message) {
            super();
            model = new EnumButtonGroup<>(options);
            // With flowy, components stack downward, and a "wrap" constraint starts the next
            // column.
            setLayout(new MigLayout("insets 5, gapx 50!, gapy 0!, flowy"));
            if (message != null) {
                add(new MessageLabel(message), "gapbottom 20");
            }
            // Add buttons.
            int maxButtonsInColumn = model.getButtons().size();
            // Lists of more than 12 options are split into two columns of ceil(n/2). For example,
            // 13 buttons give 13/2 = 6, plus 1 for the odd count, so 7 per column.
            if (maxButtonsInColumn > 12) {
                // split the buttons into two columns
                maxButtonsInColumn = (maxButtonsInColumn / 2);
                if (model.getButtons().size() % 2 != 0) {
                    maxButtonsInColumn++;
                }
            }
            int buttonCount = 0;
            for (EnumRadioButton button : model.getButtons()) {
                // The button that brings the count to maxButtonsInColumn carries "wrap". With a
                // maximum of 7, buttons 1 to 6 are added plainly and the 7th ends the column. With
                // 12 or fewer options, only the last button wraps.
                if (buttonCount + 1 < maxButtonsInColumn) {
                    add(button);
                    buttonCount++;
                } else {
                    add(button, "wrap");
                    buttonCount = 0;
                }
            }
        }

        public T getSelected() {
            return model.getSelectedValue();
        }

        public void setSelected(T selected) {
            model.selectValue(selected);
        }

    }

}
