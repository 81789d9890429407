package nl.oblano.atm.editor.family;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.ui.Borders;
import nl.oblano.messages.Translatable;

/**
 * This class implements a panel that is divided into two sections:
 * an upper section that is occupied by a SectionHeader panel and
 * a lower section that is occupied by a component.
 */
public final class SectionPanel extends TooltipPanel {

  private final SectionHeader header;

  /**
   * Creates a new instance of this class.
   * @param title the title
   * @param headerContent the content for the right part of the header
   * @param component the component at the lower section
   */
  public SectionPanel(final Translatable title, final JComponent headerContent, final JComponent component) {

    // The etched border surrounds both the header and the lower component.
    setBorder(BorderFactory.createEtchedBorder());
    this.header = new SectionHeader(title, headerContent);

    // The header takes its preferred height; the component fills the remaining space.
    add(header, BorderLayout.NORTH);
    add(component, BorderLayout.CENTER);

  }

  /**
   * Sets the title.
   * @param title the title
   */
  public void setTitle(final Translatable title) {
    header.setTitle(title);
  }

  /**
   * This class implements a panel that occupies the upper part of the section panel.
   */
  private static class SectionHeader extends TooltipPanel {

    private final ValueLabel titleLabel;
    /**
     * Adds 5 pixels of padding left and right inside the default border, so the title and the
     * content do not touch its edge.
     */
    private static final Border headerBorder = new CompoundBorder(Borders.getRaisedBorder(), new EmptyBorder(0, 5, 0, 5));
    private static final Border noBorder = new EmptyBorder(0, 0, 0, 0);

    /**
     * Creates a new instance of this class.
     */
    SectionHeader(final Translatable title, final JComponent rightComponent) {

      setBorder(headerBorder);
      this.titleLabel = new ValueLabel(title);
      // This modifies the panel passed in. It drops that panel's own border so that only the
      // header border shows.
      rightComponent.setBorder(noBorder);

      // The title sits on the left and the content passed in sits on the right.
      add(titleLabel, BorderLayout.WEST);
      add(rightComponent, BorderLayout.EAST);

    }

    /**
     * Sets the title.
     * @param title the title
     */
    public void setTitle(final Translatable title) {
      titleLabel.setTextValue(title);
    }

  }

}
