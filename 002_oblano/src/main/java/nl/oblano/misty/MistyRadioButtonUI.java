package nl.oblano.misty;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalRadioButtonUI;

/**
 * Radio button UI of the Misty look and feel.
 */
public class MistyRadioButtonUI extends MetalRadioButtonUI {

    public static ComponentUI createUI(final JComponent c) {
        return new MistyRadioButtonUI();
    }

}
