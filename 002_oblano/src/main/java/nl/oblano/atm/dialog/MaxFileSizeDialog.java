/*
 * Lets the user edit the maximum file size, shown in kilobytes, and saves accepted values to the
 * application settings. Showing the dialog reloads the field from settings and resets the result
 * to -1. saveData rejects values below 1000 and keeps the dialog open; otherwise it saves the
 * value and closes. getFileSize returns the accepted value, or -1 if nothing was accepted during
 * this showing.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.IntegerField;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.PlainText;
import nl.oblano.util.AppException;

/**
 * Dialog for setting the maximum file size.
 */

public final class MaxFileSizeDialog extends AtmDialog {

    /**
     * Set after pack, so the window is never smaller than 250 x 100 even when the packed layout
     * would be narrower.
     */
    private static final Dimension MINIMUM_SIZE = new Dimension(250, 100);

    private final MaxFileSizePanel panel;

    /**
     * -1 marks "no value accepted"; any stored value is at least 1000.
     */
    private int size;

    public MaxFileSizeDialog(final MainWindow mainWindow) {
        super(mainWindow);
        setDialogTitle(Literals.literal("Title|MaximumFileSize"));
        panel = new MaxFileSizePanel(mainWindow);
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        pack();
        setMinimumSize(MINIMUM_SIZE);
        setResizable(false);
    }

    @Override
    public void setVisible(final boolean state) {
        if (state) {
            // Resets the result and reloads the saved size, so neither a value from an earlier
            // showing nor a cancelled edit survives.
            size = -1;
            panel.sizeField.setValue(getApp().getSettings().getMaximumFileSize());
        }
        super.setVisible(state);
    }

    public int getFileSize() {
        return size;
    }

    @Override
    protected void onFocusGained() {
        panel.focusInput();
    }

    @Override
    protected void saveData() {
        try {
            final int value = panel.getValue();
            // The lower bound is inclusive: 999 brings up the warning and nothing is saved, while
            // 1000 is accepted and saved.
            if (value < 1000) {
                MessageDialogs.showWarning(this, new MessageKey("Msg|FieldLargerEqualThan",
                        Literals.literal("Field|Size"), String.valueOf(1000)));
                return;
            }
            size = value;
            getApp().getSettings().setMaximumFileSize(size);
            setVisible(false);
        } catch (final AppException e) {
            MessageDialogs.showException(this, e);
        }
    }

    private static class MaxFileSizePanel extends BorderedPanel {

        private final IntegerField sizeField;

        MaxFileSizePanel(final MainWindow mainWindow) {
            sizeField = new IntegerField(7);
            // The size field sits between its name label and the unit label on a single row, with
            // vertical insets of 10 above and below.
            setLayout(new MigLayout("insets 10 0 10 0, gapx 10!"));
            add(new ValueLabel(Literals.literal("Field|Size")));
            add(sizeField);
            add(new ValueLabel(new PlainText("KB")));
            sizeField.setValue(mainWindow.getSettings().getMaximumFileSize());
        }

        public void focusInput() {
            sizeField.requestFocusInWindow();
        }

        public Integer getValue() throws AppException {
            return sizeField.getValue();
        }

    }
}
