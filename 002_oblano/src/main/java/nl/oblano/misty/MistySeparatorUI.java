package nl.oblano.misty;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSeparatorUI;

public class MistySeparatorUI extends BasicSeparatorUI {

    /**
     * Returns a UI for a component.
     *
     * @param c component
     *
     * @return a UI for this component
     */

    public static ComponentUI createUI(JComponent c) {
        return new MistySeparatorUI();
    }

    /**
     * Paints the component.
     *
     * @param g graphics
     * @param c component
     */

    public void paint( Graphics g, JComponent c ) {
        // c is cast to JSeparator, so this UI must only be installed on separators.
        final Dimension s = c.getSize();
        // Vertical: two 1-pixel columns, shade at x=0 and dark shadow at x=1. Horizontal: one
        // darker line at y=1, leaving row 0 unpainted.
        if( ( (JSeparator)c ).getOrientation() == JSeparator.VERTICAL ) {
            g.setColor(MistyUtils.getShadeColor());
            g.drawLine(0, 0, 0, s.height);
            g.setColor(MistyLookAndFeel.getControlDarkShadow());
            g.drawLine(1, 0, 1, s.height);
        }
        else {
            g.setColor(MistyLookAndFeel.getControlDarkShadow().darker());
            g.drawLine(0, 1, s.width, 1);
        }
    }

}
