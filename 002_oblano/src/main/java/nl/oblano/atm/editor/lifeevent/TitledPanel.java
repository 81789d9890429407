/*
 * Builds an etched-border panel with a row of radio buttons from an EnumButtonGroup at the top and
 * the given component in the centre.
 */
package nl.oblano.atm.editor.lifeevent;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ui.Borders;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.EnumButtonGroup;
import nl.oblano.application.widgets.EnumRadioButton;

/**
 * Panel with a bar of radio buttons above a component.
 */
public final class TitledPanel extends TooltipPanel {

  public TitledPanel(final EnumButtonGroup<? extends Enum<?>> buttonGroup, final JComponent panel) {
    setBorder(BorderFactory.createEtchedBorder());
    final TooltipPanel buttonBar = new ButtonBar(buttonGroup);
    add(buttonBar, BorderLayout.NORTH);
    add(panel, BorderLayout.CENTER);
  }

  private static class ButtonBar extends TooltipPanel {

    /**
     * The bar has a raised border with 5 pixels of left and right padding; each button gets an
     * empty border and a black highlight, and the buttons are spaced 15 pixels apart.
     */
    private static final Border PANEL_BORDER = new CompoundBorder(Borders.getRaisedBorder(), new EmptyBorder(0, 5, 0, 5));
    private static final Border ITEM_BORDER = new EmptyBorder(0, 0, 0, 0);

    public ButtonBar(final EnumButtonGroup<? extends Enum<?>> buttonGroup) {

      setBorder(PANEL_BORDER);
      setLayout(new MigLayout("insets 0, gapx 15"));

      // The buttons are added in the order getButtons returns them.
      for (final EnumRadioButton button: buttonGroup.getButtons()) {
        button.setBorder(ITEM_BORDER);
        button.setHighlightColor(Color.BLACK);
        add(button);
      }

    }

  }

}
