/*
 * Toggle button configured from an AppAction: it shows the action's small icon and hides the
 * action text once that icon is an image whose loading has completed.
 */
package nl.oblano.application.swing.components;

import java.awt.MediaTracker;

import javax.swing.ImageIcon;
import javax.swing.JToggleButton;

import nl.oblano.application.actions.AppAction;

/**
 * Toggle button based on an action.
 */
public final class ActionToggleButton extends JToggleButton {

    /**
     * Constructor.
     *
     * @param action main action
     */
    public ActionToggleButton( final AppAction action ) {
        super( action );
        if( action == null ) {
            throw new IllegalArgumentException( "Action is null" );
        }
        // Cleared before the icon is set.
        setDisabledIcon( null );
        setIcon( action.getSmallIcon() );
        // An incomplete image load leaves the text shown, so the button still has a label.
        if( action.getSmallIcon() != null
            && ((ImageIcon)(getIcon())).getImageLoadStatus() == MediaTracker.COMPLETE ) {
            putClientProperty( "hideActionText", true );
        }
    }

}
