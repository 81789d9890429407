/*
 * A label drawn like a text field that acts as a button: a left-button click, or Enter while it
 * has focus, notifies every registered ActionListener. Hover, press and focus switch the frame
 * from the idle border to the highlighted one, and leaving or losing focus switches it back.
 * Enabling installs the shared focus and mouse handlers and disabling removes them, with
 * enabledState guarding against double registration. Null or empty text is replaced by two spaces,
 * so the label always has some text.
 */
package nl.oblano.application.swing.components;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicBorders;

import nl.oblano.application.ui.Borders;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.PlainText;

/**
 * Label styled like a text field which fires action events when it is clicked
 * or when Enter is pressed.
 */
public class ActionTextField extends ValueLabel {

    /**
     * Two spaces, the same fallback that setText uses, so neither path leaves the label with empty
     * text.
     */
    private static final Translatable placeholder = new PlainText( "  " );
    private static final Color background = UIManager.getColor( "Panel.background" );
    private static final Color selectionColor = UIManager.getColor( "ComboBox.selectionBackground" );
    /**
     * The idle frame is painted in the panel colour, so it cannot be seen. Being the same border
     * type as the hover frame, it keeps the same insets, so the layout does not shift when the two
     * are swapped.
     */
    private static final Border idleFieldBorder = new BasicBorders.FieldBorder(
        background, background, background, background );
    private static final Border hoverFieldBorder = new BasicBorders.FieldBorder(
        selectionColor, selectionColor, selectionColor, selectionColor );
    /**
     * Shared inner padding for both states, so only the outer frame changes colour.
     */
    private static final Border paddingBorder = new CompoundBorder(
        Borders.getInsetBorder(), new EmptyBorder( 2, 3, 2, 3 ) );
    private static final Border idleBorder = new CompoundBorder( idleFieldBorder, paddingBorder );
    private static final Border activeBorder = new CompoundBorder( hoverFieldBorder, paddingBorder );

    private final List<ActionListener> listeners = new ArrayList<>();
    private final FocusBorderListener focusHandler = new FocusBorderListener();
    private final MouseBorderListener mouseHandler = new MouseBorderListener();
    /**
     * Starts false although the component is enabled by default, so the constructor's
     * setEnabled(true) goes past the early return and installs the handlers.
     */
    private boolean enabledState;

    public ActionTextField() {
        super( placeholder );
        setBorder( idleBorder );
        setOpaque( true );
        setFocusable( true );
        // Bound in the focused-component input map, which is why the label is made focusable just
        // above.
        getInputMap().put( KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0 ), "ButtonAction" );
        getActionMap().put( "ButtonAction", new ActivateAction() );
        setEnabled( true );
    }

    public void updateUI() {
        super.updateUI();
        // Re-applied on every look-and-feel change, so the label shows the text-field font instead
        // of the label font.
        setFont( UIManager.getFont( "TextField.font" ) );
    }

    @Override
    public void setEnabled( final boolean b ) {
        // Repeating the current state returns early; without this, each setEnabled(true) would add
        // the handlers again and one click would fire the action several times.
        if( b == enabledState ) {
            return;
        }
        if( b ) {
            addFocusListener( focusHandler );
            addMouseListener( mouseHandler );
        } else {
            removeFocusListener( focusHandler );
            removeMouseListener( mouseHandler );
        }
        super.setEnabled( b );
        enabledState = b;
    }

    @Override
    public void setTextValue( Translatable text ) {
        if( text == null ) {
            text = placeholder;
        }
        super.setTextValue( text );
    }

    @Override
    public void setText( String s ) {
        if( s == null || s.isEmpty() ) {
            s = "  ";
        }
        super.setText( s );
    }

    public String toString() {
        return getClass().getSimpleName();
    }

    public void addActionListener( final ActionListener listener ) {
        // A listener that is already registered is ignored, so each activation reaches it once.
        if( !listeners.contains( listener ) ) {
            listeners.add( listener );
        }
    }

    private void fireAction() {
        for( final ActionListener listener : listeners ) {
            // A new event is created for each listener, with this field as source and a null
            // command string.
            listener.actionPerformed( new ActionEvent( this, ActionEvent.ACTION_PERFORMED, null ) );
        }
    }

    private static class MouseBorderListener extends MouseAdapter {

        @Override
        public void mouseEntered( MouseEvent event ) {
            ActionTextField c = (ActionTextField)event.getSource();
            if( c.isEnabled() ) {
                c.setBorder( activeBorder );
            }
        }

        @Override
        public void mouseExited( MouseEvent event ) {
            ActionTextField c = (ActionTextField)event.getSource();
            // While the field owns focus the highlight stays after the pointer leaves.
            if( !c.isFocusOwner() ) {
                c.setBorder( idleBorder );
            }
        }

        @Override
        public void mouseClicked( MouseEvent event ) {
            handlePress( event );
        }

        @Override
        public void mousePressed( MouseEvent event ) {
            handlePress( event );
        }

        @Override
        public void mouseReleased( MouseEvent event ) {
            handlePress( event );
        }

        /**
         * Press, release and click all show the active border, but only a left-button release that
         * is not a popup trigger fires. One ordinary click therefore fires exactly once, even
         * though three events arrive.
         */
        private void handlePress( MouseEvent event ) {
            ActionTextField c = (ActionTextField)event.getSource();
            if( c.isEnabled() ) {
                c.setBorder( activeBorder );
                if( !event.isPopupTrigger() && event.getID() == MouseEvent.MOUSE_RELEASED
                    && event.getButton() == MouseEvent.BUTTON1 ) {
                    c.fireAction();
                }
            }
        }

    }

    private static class FocusBorderListener implements FocusListener {

        @Override
        public void focusGained( FocusEvent event ) {
            ActionTextField c = (ActionTextField)event.getSource();
            c.setBorder( activeBorder );
        }

        @Override
        public void focusLost( FocusEvent event ) {
            // A temporary loss, such as a popup opening, keeps the highlight.
            if( event.isTemporary() ) {
                return;
            }
            ActionTextField c = (ActionTextField)event.getSource();
            c.setBorder( idleBorder );
        }

    }

    /**
     * Run by the Enter binding; key bindings deliver the event with the bound component as source,
     * so the cast finds this field.
     */
    private static class ActivateAction extends AbstractAction {

        @Override
        public void actionPerformed( ActionEvent event ) {
            ((ActionTextField)event.getSource()).fireAction();
        }

    }

}
