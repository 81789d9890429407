package nl.oblano.misty;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.metal.MetalSplitPaneUI;

public class MistySplitPaneUI extends MetalSplitPaneUI {

    /**
     * Creates a UI for a component.
     *
     * @param c component
     *
     * @return a UI for this component
     */

    public static ComponentUI createUI( JComponent c ) {
        return new MistySplitPaneUI();
    }

    /**
     * Returns a new BasicSplitPaneDivider.
     */

    public BasicSplitPaneDivider createDefaultDivider() {
        // Swaps the Metal divider for one whose one-touch buttons are painted as triangles.
        return new MistySplitPaneDivider( this );
    }

}
