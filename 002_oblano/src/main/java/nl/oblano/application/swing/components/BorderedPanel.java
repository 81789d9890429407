/*
 * Panel that starts with a border layout unless one is given, and always uses the shared framed
 * border.
 */
package nl.oblano.application.swing.components;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import nl.oblano.application.ui.Borders;

/**
 * TooltipPanel with the standard border.
 */
public class BorderedPanel extends TooltipPanel {

    public BorderedPanel() {
        this( new BorderLayout() );
    }

    public BorderedPanel( final LayoutManager layout ) {
        super( layout );
        setBorder( Borders.getFramedBorder() );
    }

}
