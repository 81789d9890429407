/*
 * Check box configured from an AppAction: it takes the action's small icon and hides the action
 * text once that icon is an image that has finished loading.
 */
package nl.oblano.application.swing.components;

import java.awt.MediaTracker;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;

import nl.oblano.application.actions.AppAction;

/**
 * Checkbox based on an action.
 */
public final class ActionCheckBox extends JCheckBox {

    public ActionCheckBox( final AppAction action ) {
        super( action );
        if( action == null ) {
            throw new IllegalArgumentException( "Action is null" );
        }
        setDisabledIcon( null );
        setIcon( action.getSmallIcon() );
        // If the image failed or is still loading, the action text stays visible, so the box keeps
        // a readable label.
        if( action.getSmallIcon() != null
            && ((ImageIcon)(getIcon())).getImageLoadStatus() == MediaTracker.COMPLETE ) {
            putClientProperty( "hideActionText", true );
        }
    }

}
