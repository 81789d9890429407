package nl.oblano.misty;

import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalSliderUI;

public class MistySliderUI extends MetalSliderUI {

    /**
     * Creates a UI for a component.
     *
     * @param c component
     *
     * @return a UI for this component
     */

    public static ComponentUI createUI( JComponent c ) {
        return new MistySliderUI();
    }

    /**
     * Returns the number of pixels that the thumb "hangs"
     * below the track.
     *
     * @return number of pixels
     */

    protected int getThumbOverhang() {
        // Vertical sliders get 2 more pixels of overhang than Metal gives; horizontal ones keep
        // the Metal value.
        return (super.getThumbOverhang() + (slider.getOrientation()==JSlider.HORIZONTAL ? 0 : 2) ) ;
    }

}
