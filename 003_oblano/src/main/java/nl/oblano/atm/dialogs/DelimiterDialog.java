/*
 * Lets the user pick one delimiter type from a vertical group of option buttons and keeps that
 * choice for the caller to read after the dialog closes. Showing the dialog clears the previous
 * result, so getDelimiter returns null unless accept found a selection during the current showing;
 * when nothing is selected, accept warns and leaves the dialog open.
 */
package nl.oblano.atm.dialogs;

import static nl.oblano.application.util.DialogUtil.showWarning;

import java.awt.BorderLayout;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.gui.components.ButtonBar;
import nl.oblano.application.gui.components.ChooserPanelBase;
import nl.oblano.application.gui.components.OptionButton;
import nl.oblano.application.gui.components.OptionGroup;
import nl.oblano.application.dialog.ButtonDialog;
import nl.oblano.atm.data.general.DelimiterType;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.text.TextKeys;

/**
 * Dialog for choosing a delimiter.
 */
public final class DelimiterDialog extends ButtonDialog {

    private final DelimiterPanel delimiterPanel;
    private DelimiterType selectedDelimiter;


    public DelimiterDialog(final ApplicationWindow applicationWindow) {
        super(applicationWindow);

        setTitleSource(TextKeys.keyOf("Title|Delimiter"));
        setResizable(false);

        delimiterPanel = new DelimiterPanel();
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());

        add(delimiterPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            // Resetting on show means a result from an earlier showing is not returned when this
            // showing ends without accept storing a new one.
            selectedDelimiter = null;
        }
        super.setVisible(visible);
    }

    public DelimiterType getDelimiter() {
        return selectedDelimiter;
    }

    @Override
    protected void accept() {
        // The value is stored before it is checked, so a rejected accept leaves the result null.
        selectedDelimiter = delimiterPanel.getDelimiter();
        if (selectedDelimiter == null) {
            showWarning(this, EventTexts.NOTHING_SELECTED);
        }
        else {
            // The dialog is hidden only on a real selection, which is what makes getDelimiter
            // non-null after a successful accept.
            setVisible(false);
        }
    }


    private static class DelimiterPanel extends ChooserPanelBase {

        /**
         * One option button is created for each DelimiterType constant, so a new constant appears
         * in the dialog without further changes here.
         */
        private final OptionGroup<DelimiterType> delimiterGroup = new OptionGroup<>(
            DelimiterType.class.getEnumConstants());

        DelimiterPanel() {
            // flowy stacks the buttons vertically, and gapy 0! fixes the vertical gap between them
            // at zero.
            setLayout(new MigLayout("insets 5, gapy 0!, flowy"));

            for(final OptionButton button: delimiterGroup.getButtons()) {
                add(button);
            }
        }

        public DelimiterType getDelimiter() {
            return delimiterGroup.getSelectedValue();
        }

    }

}
