package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.swing.components.ChooserPanelBase;
import nl.oblano.application.swing.components.IntegerField;
import nl.oblano.application.swing.components.Label;
import nl.oblano.atm.MainWindow;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.RawText;
import nl.oblano.text.TextKeys;

/**
 * This dialog can be used to change the limit for the size of files to copy.
 */
public final class MaximumFileSizeDialog extends BaseDialog {

    private static final Dimension SIZE_LIMIT = new Dimension(250, 100);


    private final FileSizePanel sizePanel;

    /**
     * Reset to -1 on every show and replaced only when OK passes, so a cancelled dialog reports
     * -1. The unit is KB, as the label says.
     */
    private int maxSize;


    /**
     * Creates the dialog.
     *
     * @param mainWindow the main window
     */
    public MaximumFileSizeDialog(final MainWindow mainWindow) {
        super(mainWindow);
        setTitleSource(TextKeys.keyOf("Title|MaximumFileSize"));
        setResizable(false);
        setMinimumSize(SIZE_LIMIT);
        this.sizePanel = new FileSizePanel(mainWindow);
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
        add(this.sizePanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            this.maxSize = -1;
        }
        super.setVisible(visible);
    }

    /**
     * Gets the maximum file size.
     *
     * @return the maximum file size
     */
    public int getMaxSize() {
        return this.maxSize;
    }

    /**
     * Sets the focus to the input field.
     */
    @Override
    protected void onFirstFocus() {
        this.sizePanel.focus();
    }

    /**
     * Sets the maximum file size after all controls returned successfully. Shows a message if the controls fail.
     */
    @Override
    protected void accept() {
        final int size = this.sizePanel.getValue();
        // Values below 1000 are refused with a warning and the dialog stays open. For example, 999
        // is rejected and 1000 is accepted.
        if (size < 1_000) {
            Dialogs.showWarning(
                    this, new KeyedMessage(
                            "Msg|FieldLargerEqualThan", TextKeys.keyOf("Field|Size"), String.valueOf(1000)));
            return;
        }
        this.maxSize = size;
        // The accepted value is written to the options right away, in addition to being returned
        // by getMaxSize.
        getAtmWindow().getOptions().setMaxFileSize(this.maxSize);
        setVisible(false);
    }


    /**
     * This panel shows an input field for the maximum file size.
     */
    private static class FileSizePanel extends ChooserPanelBase {

        private final IntegerField sizeField;

        /**
         * Creates the panel and adds the input field to the panel.
         */
        FileSizePanel(final MainWindow mainWindow) {
            super();
            this.sizeField = new IntegerField(7);
            setLayout(new MigLayout("insets 10 0 10 0, gapx 10!"));
            add(new Label(TextKeys.keyOf("Field|Size")));
            add(sizeField);
            add(new Label(new RawText("KB")));
            // The field is filled once, from the stored option, when the panel is built. Reopening
            // the dialog shows what is in the field, not a fresh read of the option.
            sizeField.setValue(mainWindow.getOptions().getMaxFileSize());
        }

        /**
         * Sets the focus on the input field.
         */
        public void focus() {
            sizeField.requestFocusInWindow();
        }

        /**
         * Gets the size entered by the user.
         *
         * @return the size
         */
        public Integer getValue() {
            return sizeField.getValue();
        }

    }

}
