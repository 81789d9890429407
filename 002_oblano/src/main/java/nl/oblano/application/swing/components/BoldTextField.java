package nl.oblano.application.swing.components;

import java.awt.Font;

import javax.swing.UIManager;

import nl.oblano.application.MainWindow;
import nl.oblano.application.widgets.PopupTextField;

/**
 * Text field using a bold font.
 */
public class BoldTextField extends PopupTextField {

    /**
     * Constructor.
     *
     * @param mainWindow main window
     * @param columns    number of columns
     */
    public BoldTextField( final MainWindow mainWindow, final int columns ) {
        super( mainWindow.getPopupHandler(), columns );
    }

    /**
     * A look-and-feel update resets the font, so the bold variant of the current text field font
     * is derived again after each update.
     */
    @Override
    public void updateUI() {
        super.updateUI();
        super.setFont( UIManager.getFont( "TextField.font" ).deriveFont( Font.BOLD ) );
    }

}
