/*
 * Panel framed by an etched titled border with 5-pixel padding inside it. The title is kept as a
 * Translatable and written as a string again on each UI update. Calling setBorder drops the titled
 * border. After that, titles are only stored and the preferred-size widening stops.
 */
package nl.oblano.application.swing.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import nl.oblano.messages.Translatable;

/**
 * Panel with a title.
 */
public class TitledPanel extends TooltipPanel {

    private static final EmptyBorder padding = new EmptyBorder( 5, 5, 5, 5 );
    private Translatable title;
    /**
     * Becomes null once setBorder installs another border.
     */
    private TitledBorder titleBorder =
        new TitledBorder( BorderFactory.createEtchedBorder(), null );

    public TitledPanel() {
        this( null, new BorderLayout() );
    }

    public TitledPanel( final Translatable title ) {
        this( title, new BorderLayout() );
    }

    public TitledPanel( final Translatable title, final LayoutManager layout ) {
        super( layout );
        // Calls the superclass directly, because the override would discard the titled border.
        super.setBorder( new CompoundBorder( titleBorder, padding ) );
        setTitle( title );
    }

    @Override
    public void updateUI() {
        // The null check covers the updateUI call made during superclass construction, before the
        // field initializers run.
        if( titleBorder != null && title != null ) {
            titleBorder.setTitle( title.toString() );
        }
        super.updateUI();
    }

    protected TitledBorder getTitleBorder() {
        return titleBorder;
    }

    public void setTitle( final Translatable title ) {
        this.title = title;
        if( titleBorder != null ) {
            if( title == null ) {
                titleBorder.setTitle( null );
            } else {
                titleBorder.setTitle( title.toString() );
            }
            repaint();
        }
    }

    @Override
    public void setBorder( final Border border ) {
        titleBorder = null;
        super.setBorder( border );
    }

    @Override
    public Dimension getPreferredSize() {
        if( titleBorder != null && titleBorder.getTitle() != null ) {
            final Dimension preferredSize = super.getPreferredSize();
            final Dimension minimumSize = titleBorder.getMinimumSize( this );
            // The width is at least the title's minimum width plus 25; the height is unchanged.
            // Example: a preferred width of 100 and a title minimum of 150 give 175.
            return new Dimension( Math.max( preferredSize.width, minimumSize.width + 25 ), preferredSize.height );
        } else {
            return super.getPreferredSize();
        }
    }

}
