/*
 * Takes Metal and gives it the Misty names, maps seven UI keys to Misty delegate classes, and
 * gives the three text field kinds the shade line border; every other default comes from Metal.
 */
package nl.oblano.misty;

import javax.swing.UIDefaults;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The Misty look and feel: the Metal look and feel with the Misty UI delegates
 * for scroll panes, separators, sliders, split panes, tabbed panes and radio
 * buttons.
 */
public class MistyLookAndFeel extends MetalLookAndFeel {

    @Override
    public String getName() {
        return "Misty";
    }

    @Override
    public String getID() {
        return "Misty";
    }

    @Override
    public String getDescription() {
        return "The Misty look and feel";
    }

    @Override
    protected void initClassDefaults(final UIDefaults table) {
        // Metal fills every key first, so the puts below override only the keys listed.
        super.initClassDefaults(table);
        final String packageName = "nl.oblano.misty.";
        // Delegates are given as class names; Swing loads each by name and calls its static
        // createUI. SeparatorUI and PopupMenuSeparatorUI share one delegate.
        table.putDefaults(new Object[] {
            "ScrollPaneUI", packageName + "MistyScrollPaneUI",
            "SeparatorUI", packageName + "MistySeparatorUI",
            "PopupMenuSeparatorUI", packageName + "MistySeparatorUI",
            "SliderUI", packageName + "MistySliderUI",
            "SplitPaneUI", packageName + "MistySplitPaneUI",
            "TabbedPaneUI", packageName + "MistyTabbedPaneUI",
            "RadioButtonUI", packageName + "MistyRadioButtonUI",
        });
    }

    @Override
    protected void initComponentDefaults(final UIDefaults table) {
        super.initComponentDefaults(table);
        // Each key gets its own border instance. These borders implement UIResource, so a look and
        // feel change replaces them, while a border set in code stays.
        table.putDefaults(new Object[] {
            "TextField.border", new MistyBorders.MistyGeneralBorder(),
            "PasswordField.border", new MistyBorders.MistyGeneralBorder(),
            "FormattedTextField.border", new MistyBorders.MistyGeneralBorder(),
        });
    }

}
