/*
 * Titled panel whose title is drawn in a bold version of the current label font, reapplied after
 * each look-and-feel change.
 */
package nl.oblano.application.swing.components;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.LayoutManager;

import javax.swing.UIManager;

import nl.oblano.messages.Translatable;

/**
 * Panel with a title displayed in a bold font.
 */
public class BoldTitledPanel extends TitledPanel {

    public BoldTitledPanel() {
        this( null, new BorderLayout() );
    }

    public BoldTitledPanel( final Translatable title ) {
        this( title, new BorderLayout() );
    }

    public BoldTitledPanel( final Translatable title, final LayoutManager layout ) {
        super( title, layout );
        // Set here as well, because the updateUI call made during superclass construction finds no
        // title border yet.
        getTitleBorder().setTitleFont( UIManager.getFont( "Label.font" ).deriveFont( Font.BOLD ) );
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The border is null while the superclass constructor runs, and also after setBorder has
        // replaced it.
        if( getTitleBorder() != null ) {
            getTitleBorder().setTitleFont( UIManager.getFont( "Label.font" ).deriveFont( Font.BOLD ) );
        }
    }

}
