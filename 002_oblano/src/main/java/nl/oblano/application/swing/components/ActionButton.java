package nl.oblano.application.swing.components;

import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JButton;

import nl.oblano.application.actions.AppAction;

/**
 * Button based on an action.
 * The action text is hidden when the button has an icon.
 * The default margin is empty.
 */
public class ActionButton extends JButton {

    /**
     * Buttons use an empty margin by default.
     */
    private static final Insets noMargin = new Insets( 0, 0, 0, 0 );

    /**
     * The action must not be null. Its icon decides whether the action text is hidden.
     */
    public ActionButton( final AppAction action ) {
        super( action );
        if( action == null ) {
            throw new IllegalArgumentException( "Action is null" );
        }
        setIcon( action.getSmallIcon() );
        setMargin( noMargin );
    }

    /**
     * A non-null icon hides the action text; a null icon shows it again.
     */
    @Override
    public void setIcon( final Icon defaultIcon ) {
        super.setIcon( defaultIcon );
        setActionTextHidden( defaultIcon != null );
    }

    /**
     * Identity-based text instead of the full component state.
     */
    public String toString() {
        return getClass().getSimpleName() + "@" + System.identityHashCode(this);
    }

    /**
     * AbstractButton reads the "hideActionText" client property to decide whether to show the
     * action name.
     */
    public void setActionTextHidden( final boolean hideActionText ) {
        putClientProperty( "hideActionText", hideActionText );
    }

}
