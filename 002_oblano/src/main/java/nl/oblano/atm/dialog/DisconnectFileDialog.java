package nl.oblano.atm.dialog;

import static nl.oblano.messages.Literals.literal;

import java.awt.BorderLayout;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.widgets.MessageLabel;
import nl.oblano.atm.MainWindow;

/**
 * Dialog that is shown when a file is to be disconnected.
 *
 */
public final class DisconnectFileDialog extends AtmDialog {


    // INSTANCE VARIABLES -----------------------------------------

    /**
     * The message panel.
     */
    private final SharedMaterialPanel panel;


    // CONSTRUCTORS -----------------------------------------------

    /**
     * Constructor.
     * @param parent  the parent window
     */
    public DisconnectFileDialog(final MainWindow parent) {

        super(parent);

        setDialogTitle(literal("Title|DisconnectFile"));

        panel = new SharedMaterialPanel();
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());

        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        // Packed to fit the message, then fixed in size.
        pack();
        setResizable(false);

    }


    // PROTECTED METHODS ------------------------------------------

    /**
     * Sets the focus on the OK button.
     */
    @Override
    protected void onFocusGained() {
        // Each time the dialog gains focus, the OK button takes it instead of another component.
        getOkButton().requestFocusInWindow();
    }


    // INNER CLASSES ----------------------------------------------

    /**
     * Shared material panel.
     */
    private static class SharedMaterialPanel extends BorderedPanel {

        /**
         * Creates a panel.
         */
        SharedMaterialPanel() {
            // The panel shows one fixed message and holds no data.
            setLayout(new MigLayout("insets 10"));
            add(new MessageLabel(literal("Msg|SharedMaterialCannotBeMoved")));
        }

    }

}
