package nl.oblano.application.table;

import java.awt.Font;

import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * BoldLabel is a renderer or editor for bold text in a table.
 */
public class BoldLabel extends DefaultTableCellRenderer {

    @Override
    public void updateUI() {
        super.updateUI();
        // Uses super.setFont because this class's setFont ignores all calls. The bold font is
        // reapplied on each look-and-feel change.
        super.setFont(UIManager.getFont("TextField.font").deriveFont(Font.BOLD));
    }

    @Override
    public void setFont(Font font) {
        // Do nothing, as we want to set the font only in the method updateUI.
    }

}
