/*
 * Button that stores its text and tooltip as Translatable values and writes their string form to
 * the superclass, so a UI update can refresh them in the current language. The plain String
 * setters wrap their argument in PlainText, so every text path, including text set from an action,
 * goes through the localized setters. For an AppAction, the small icon is used and large-icon
 * changes are ignored.
 */
package nl.oblano.application.swing.components;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.border.Border;

import nl.oblano.application.actions.AppAction;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.PlainText;

/**
 * Button using localized text and tooltip text.
 */
public class LocalizedButton extends JButton {

    /**
     * Null until set; text applied from an action during superclass construction is stored here
     * too, because setText is overridden.
     */
    private Translatable text;
    private Translatable toolTip;

    /**
     * The action's small icon is set explicitly after the superclass has configured the button
     * from the action.
     */
    public LocalizedButton( final AppAction action ) {
        super( action );
        setIcon( action.getSmallIcon() );
    }

    public LocalizedButton( final Icon defaultIcon ) {
        setIcon( defaultIcon );
    }

    public LocalizedButton( final Translatable defaultText ) {
        setLocalizedText( defaultText );
    }

    /**
     * Keeps the Translatable values so a UI update shows them in the current language. The null
     * checks cover calls made during superclass construction. The border and focus painting are
     * restored because super.updateUI installs look-and-feel defaults.
     */
    @Override
    public void updateUI() {
        if( text != null ) {
            super.setText( text.toString() );
        }
        if( toolTip != null ) {
            super.setToolTipText( toolTip.toString() );
        }
        Border border = getBorder();
        boolean isFocusPainted = isFocusPainted();
        super.updateUI();
        if( border != null ) {
            setBorder( border );
        }
        setFocusPainted( isFocusPainted );
    }

    @Override
    public void setText( final String text ) {
        // Wrapping keeps the stored Translatable in step with the shown text; a raw super.setText
        // would be lost on the next UI update.
        if( text == null ) {
            setLocalizedText( (Translatable)null );
        } else {
            setLocalizedText( new PlainText( text ) );
        }
    }

    @Override
    public void setToolTipText( final String text ) {
        if( text == null ) {
            setLocalizedToolTipText( (Translatable)null );
        } else {
            setLocalizedToolTipText( new PlainText( text ) );
        }
    }

    /**
     * Stores the value and shows its current string; null clears both the stored value and the
     * shown text.
     */
    public void setLocalizedText( final Translatable defaultText ) {
        text = defaultText;
        if( defaultText == null ) {
            super.setText( null );
        } else {
            super.setText( defaultText.toString() );
        }
    }

    public void setLocalizedToolTipText( final Translatable defaultText ) {
        toolTip = defaultText;
        if( defaultText == null ) {
            super.setToolTipText( null );
        } else {
            super.setToolTipText( defaultText.toString() );
        }
    }

    /**
     * Replaces the action and then applies its small icon, as the action constructor does.
     */
    public void setActionAndIcon( final AppAction action ) {
        super.setAction( action );
        setIcon( action.getSmallIcon() );
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + System.identityHashCode( this );
    }

    // Overriding to use the small icon of the action and to ignore its large icon
    @Override
    protected void actionPropertyChanged( final Action action, final String propertyName ) {
        if( action instanceof AppAction appAction ) {
            if( propertyName.equals( Action.SMALL_ICON ) ) {
                setIcon( appAction.getSmallIcon() );
                return;
            } else if( propertyName.equals( Action.LARGE_ICON_KEY ) ) {
                return;
            }
        }
        // Every property of other action types, and all other properties of an AppAction, follow
        // the standard handling.
        super.actionPropertyChanged( action, propertyName );
    }

}
