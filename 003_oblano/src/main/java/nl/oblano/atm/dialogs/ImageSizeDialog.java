/*
 * Lets the user edit the maximum image size stored in the application options. Each time the
 * dialog is shown, setVisible clears the previous result and loads the stored width and height
 * into the panel's two integer fields. accept reads those fields back and checks them against
 * ImageLimits.MINIMUM_SIZE. If both reach the minimum, it writes the size to the options, records
 * it for getSelectedSize and hides the dialog; otherwise it warns and the dialog stays open.
 * getSelectedSize is therefore null unless an accept succeeded since the dialog was last shown.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.swing.components.ChooserPanelBase;
import nl.oblano.application.swing.components.IntegerField;
import nl.oblano.application.swing.components.Label;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.ImageLimits;
import nl.oblano.atm.text.DimensionText;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextKeys;

/**
 * This class implements the image size dialog.
 */

public final class ImageSizeDialog extends BaseDialog {


    /**
     * Holds the two fields, which the dialog reads and writes directly because the nested class's
     * private members are visible to the outer class.
     */
    private final ImageSizePanel sizePanel;

    /**
     * Result of the current showing; null until accept succeeds.
     */
    private Dimension selectedSize;


    public ImageSizeDialog(final MainWindow application) {

        super(application);

        setTitleSource(TextKeys.keyOf("Title|ImageSize"));

        setResizable(false);

        this.sizePanel = new ImageSizePanel(application);
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());

        add(this.sizePanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        initialize(CheckKind.MATERIAL_LARGE_PORTRAITS.getKey());

    }

    @Override
    public void setVisible(final boolean visible) {
        if(visible) {
            // Cleared on every showing so a size accepted in an earlier showing is not returned
            // after a later cancel.
            this.selectedSize = null;
            // Re-read on each showing so the fields show the stored value, including one saved by
            // a previous accept, rather than whatever was typed last time.
            final Dimension storedSize = getAtmWindow().getOptions().getMaximumImageSize();
            this.sizePanel.widthField.setValue(storedSize.width);
            this.sizePanel.heightField.setValue(storedSize.height);
        }
        super.setVisible(visible);
    }

    public Dimension getSelectedSize() {
        return this.selectedSize;
    }

    @Override
    protected void onFirstFocus() {
        this.sizePanel.focusWidthField();
    }

    @Override
    protected void accept() {

        final Dimension size = this.sizePanel.getRequestedSize();

        // The size is only accepted when it is at least the minimum image size
        if(size.width >= ImageLimits.MINIMUM_SIZE.width &&
                size.height >= ImageLimits.MINIMUM_SIZE.height) {
            // Both dimensions must pass: a width at or above the minimum with a height below it
            // still goes to the warning branch.
            this.selectedSize =size;
            getAtmWindow().getOptions().setMaximumImageSize(this.selectedSize);
            // Hiding passes false to setVisible, which leaves selectedSize untouched because the
            // reset only runs when becoming visible.
            setVisible(false);
        } else {
            Dialogs.showWarning(this, new KeyedMessage("Msg|MinimumImageSize", new DimensionText(ImageLimits.MINIMUM_SIZE)));
        }

    }


    /**
     * Static, so it holds no reference to the dialog; the options are reached through the
     * MainWindow passed in.
     */
    private static class ImageSizePanel extends ChooserPanelBase {


        private final IntegerField widthField;
        private final IntegerField heightField;


        ImageSizePanel(final MainWindow application) {

            this.widthField = new IntegerField(3);
            this.heightField = new IntegerField(3);

            // With wrap 2, each label and its field share one row.
            setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2"));

            add(new Label(TextKeys.keyOf("Field|MaximumWidth")));
            add(this.widthField);
            add(new Label(TextKeys.keyOf("Field|MaximumHeight")));
            add(this.heightField);

            // The fields are filled from the options when the panel is built, and again by the
            // dialog each time it is shown.
            this.widthField.setValue(application.getOptions().getMaximumImageSize().width);
            this.heightField.setValue(application.getOptions().getMaximumImageSize().height);

        }

        /**
         * Called from onFirstFocus so typing starts in the width field.
         */
        public void focusWidthField() {
            this.widthField.requestFocusInWindow();
        }

        public Dimension getRequestedSize() {
            // Reads both fields as they stand, with no check of its own; accept applies the
            // minimum size.
            return new Dimension(this.widthField.getValue(), this.heightField.getValue());
        }


    }


}
