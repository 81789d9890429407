package nl.oblano.application.swing.components;

import javax.swing.AbstractButton;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Panel to show a horizontal list of buttons.
 *
 */
public class ButtonPanel extends TooltipPanel {

    /**
     * Creates a new button panel with the given buttons of equal size.
     *
     * @param buttons one or more buttons to add to the panel
     */
    public ButtonPanel( final AbstractButton... buttons ) {
        this( true, buttons );
    }

    /**
     * equalSize places all buttons in one size group ("sg"), so they share the widest size. The
     * row is centered with fixed 15-pixel gaps and a 15-pixel space above it.
     */
    public ButtonPanel( final boolean equalSize, final AbstractButton... buttons ) {
        super( new MigLayout( "insets 0, nogrid, gapx 15!", "[grow, center]" ) );
        setBorder( new EmptyBorder( 15, 0, 0, 0 ) );
        for( final AbstractButton button : buttons ) {
            if( equalSize ) {
                add( button, "sg" );
            } else {
                add( button );
            }
        }
    }

}
