/*
 * Lets the user edit the maximum width and height for images and stores the accepted value in the
 * application settings. Each time the dialog is shown, both fields are refilled from the current
 * settings. On confirmation saveData reads both fields, rejects a size below the minimum in either
 * direction and otherwise saves it and closes. getImageSize then returns the accepted size, or
 * null if nothing was accepted during this showing.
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
import nl.oblano.atm.AncestorTreeManagerSettings;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.text.DimensionText;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.util.AppException;

/**
 * Dialog for setting the maximum dimension of images.
 */

public final class ImageSizeDialog extends AtmDialog {

    private final ImageSizePanel panel;

    /**
     * Null until saveData accepts a value during the current showing.
     */
    private Dimension size;

    public ImageSizeDialog(final MainWindow mainWindow) {
        super(mainWindow);
        setDialogTitle(Literals.literal("Title|ImageSize"));
        panel = new ImageSizePanel(mainWindow);
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        pack();
        setResizable(false);
        setManualItem(ActionType.MATERIAL_LARGE_PORTRAITS.getManualItem());
    }

    @Override
    public void setVisible(final boolean state) {
        if (state) {
            size = null;
            // Refills the fields from settings on every show, so edits left in the fields after a
            // cancel are discarded.
            panel.widthField.setValue(getApp().getSettings().getMaximumImageSize().width);
            panel.heightField.setValue(getApp().getSettings().getMaximumImageSize().height);
        }
        super.setVisible(state);
    }

    public Dimension getImageSize() {
        return size;
    }

    @Override
    protected void onFocusGained() {
        panel.focusInput();
    }

    @Override
    protected void saveData() {
        try {
            final Dimension value = panel.getValue();
            // Each side is checked on its own: if the minimum were 100 x 100, then 800 x 50 is
            // rejected because of the height, even though the width is large enough.
            if (value.width < AncestorTreeManagerSettings.minimumImageSize.width ||
                    value.height < AncestorTreeManagerSettings.minimumImageSize.height) {
                MessageDialogs.showWarning(this, new MessageKey("Msg|MinimumImageSize", new DimensionText(AncestorTreeManagerSettings.minimumImageSize)));
                return;
            }
            size = value;
            // The settings are written only after validation passes, so a rejected value never
            // reaches them.
            getApp().getSettings().setMaximumImageSize(size);
            setVisible(false);
        } catch (final AppException e) {
            // getValue throws AppException when a field cannot give an integer; the error is shown
            // and the dialog stays open for correction.
            MessageDialogs.showException(this, e);
        }
    }

    private static class ImageSizePanel extends BorderedPanel {

        private final IntegerField widthField;
        private final IntegerField heightField;

        /**
         * Both fields start at the current maximum image size, and the dialog sets them again on
         * every show.
         */
        ImageSizePanel(final MainWindow mainWindow) {
            widthField = new IntegerField(3);
            heightField = new IntegerField(3);
            // "wrap 2" lays the four components out as two label-field rows, width first and
            // height second.
            setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2"));
            add(new ValueLabel(Literals.literal("Field|MaximumWidth")));
            add(widthField);
            add(new ValueLabel(Literals.literal("Field|MaximumHeight")));
            add(heightField);
            widthField.setValue(mainWindow.getSettings().getMaximumImageSize().width);
            heightField.setValue(mainWindow.getSettings().getMaximumImageSize().height);
        }

        public void focusInput() {
            widthField.requestFocusInWindow();
        }

        /**
         * Reads both fields; an AppException from either one reaches saveData before any check
         * runs.
         */
        public Dimension getValue() throws AppException {
            return new Dimension(widthField.getValue(), heightField.getValue());
        }

    }

}
