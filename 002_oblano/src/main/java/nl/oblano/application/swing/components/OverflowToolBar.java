/*
 * Wraps an ActionToolBar together with a second tool bar holding a single overflow button on the
 * east side. A component listener on the wrapped bar shows that button only while the bar's last
 * component extends past its visible width. Clicking the button builds a popup menu from every
 * component starting at the first one that does not fit. Menu items are cached per action, so
 * later popups reuse them and follow look-and-feel changes.
 */
package nl.oblano.application.swing.components;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import nl.oblano.application.actions.CheckAction;
import nl.oblano.application.actions.ComboAction;
import nl.oblano.application.actions.ListAction;
import nl.oblano.application.actions.RadioAction;
import nl.oblano.application.actions.ToggleAction;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.widgets.ActionToolBar;
import nl.oblano.messages.Literals;

/**
 * Panel which behaves like a tool bar.
 * If there is not enough space to show all of the items, a pop-up button will appear.
 * The pop-up button will show a menu with the remaining items.
 */
public class OverflowToolBar extends TooltipPanel {

    /**
     * Creates a new overflow tool bar.
     *
     * @param wrappedToolBar tool bar
     */
    public OverflowToolBar( final ActionToolBar wrappedToolBar ) {
        final ActionToolBar toolBarPopup = new ActionToolBar();
        toolBarPopup.add( new OverflowButton( wrappedToolBar ) );
        add( wrappedToolBar, BorderLayout.CENTER );
        add( toolBarPopup, BorderLayout.EAST );
        // Resizing, showing and hiding the wrapped bar re-evaluate whether the overflow button is
        // needed.
        wrappedToolBar.addComponentListener( new VisibilityListener( wrappedToolBar, toolBarPopup ) );
    }

    /**
     * True when the component's right edge lies within the rectangle's width. Example: a component
     * at x 300 with width 24 ends at 324, so it fits a width of 330 but not 320.
     */
    static boolean isFitting( final Component component, final Rectangle bounds ) {
        return component.getLocation().x + component.getWidth() <= bounds.getWidth();
    }

    private static class VisibilityListener implements ComponentListener {

        private final ActionToolBar owner;
        private final ActionToolBar popupButton;

        private VisibilityListener( final ActionToolBar wrappedToolBar, final ActionToolBar toolBarPopup ) {
            owner = wrappedToolBar;
            popupButton = toolBarPopup;
        }

        @Override
        public void componentHidden( final ComponentEvent e ) {
            updateVisibility();
        }

        @Override
        public void componentShown( final ComponentEvent e ) {
            updateVisibility();
        }

        @Override
        public void componentResized( final ComponentEvent e ) {
            updateVisibility();
        }

        /**
         * Moves are ignored, since the fit test uses positions inside the bar.
         */
        @Override
        public void componentMoved( final ComponentEvent e ) {}

        private void updateVisibility() {
            // Only the last component is tested, and the wrapped bar must hold at least one
            // component when this runs.
            popupButton.setVisible(
                owner.isVisible()
                    && !isFitting( owner.getComponent( owner.getComponentCount() - 1 ), owner.getVisibleRect() ) );
        }

    }

    /**
     * Popup button.
     */
    private static class OverflowButton extends LocalizedButton implements ActionListener {

        private final ActionToolBar toolBar;
        /**
         * Keyed by action, so each action gets one menu item across repeated popups.
         */
        private final Map<Action, JComponent> popupItems = new HashMap<>();

        private OverflowButton( final ActionToolBar toolBar  ) {
            super( IconLibrary.getSmallIcon( IconLibrary.IconName.SORT_DOWN ) );
            this.toolBar = toolBar;
            setLocalizedToolTipText( Literals.literal( "Tip|Toolbar|More" ) );
            addActionListener( this );
            setFocusPainted( false );
        }

        @Override
        public void updateUI() {
            super.updateUI();
            // Null while the superclass constructor calls updateUI, before this field is
            // initialized. Cached items are updated here because they are outside the component
            // tree while no popup shows.
            if( popupItems != null ) {
                for( JComponent item : popupItems.values() ) {
                    item.updateUI();
                }
            }
        }

        @Override
        public void actionPerformed( final ActionEvent e ) {
            final Component[] c = toolBar.getComponents();
            final Rectangle visibleRect = toolBar.getVisibleRect();
            // The outer loop finds the first component that does not fit; the inner loop continues
            // from that same index to the end. The outer loop then ends, so one click opens at
            // most one popup. If everything fits, nothing happens.
            for( int i = 0; i < c.length; i++ ) {
                if( !isFitting( c[i], visibleRect ) ) {
                    final JPopupMenu popupMenu = new JPopupMenu();
                    for( ; i < c.length; i++ ) {
                        final Component component = c[i];
                        // Buttons without an action, and components that are neither buttons nor
                        // separators, are left out of the menu.
                        if( component instanceof AbstractButton abstractButton ) {
                            final Action action = abstractButton.getAction();
                            if( action != null ) {
                                JComponent item = popupItems.get( action );
                                // The type checks run in order, so an action matching several
                                // types gets the item of the first match.
                                if( item == null ) {
                                    if( action instanceof ToggleAction toggleAction ) {
                                        item = new ToggleMenuItem( toggleAction );
                                    } else if( action instanceof RadioAction radioAction ) {
                                        item = new RadioMenuItem( radioAction );
                                    } else if( action instanceof ComboAction ) {
                                        item = new ActionMenu( action );
                                    } else if( action instanceof CheckAction ) {
                                        item = new ActionCheckBoxMenuItem( action );
                                    } else if( action instanceof ListAction ) {
                                        item = new ActionRadioButtonMenuItem( action );
                                    } else {
                                        item = new ActionMenuItem( action );
                                    }
                                    popupItems.put( action, item );
                                }
                                popupMenu.add( item );
                            }
                        } else if( c[i] instanceof JSeparator || c[i] instanceof ActionToolBar.ToolBarSeparatorPanel ) {
                            popupMenu.addSeparator();
                        }
                    }
                    // Each click builds a new menu, so each gets its own listener.
                    popupMenu.addPopupMenuListener( new PopupListener() );
                    // Shown directly below the button, at its height as the y offset.
                    popupMenu.show( this, 0, getHeight() );
                }
            }
        }

        private class PopupListener implements PopupMenuListener {

            final OverflowButton owner = OverflowButton.this;

            @Override
            public void popupMenuWillBecomeVisible( final PopupMenuEvent popupMenuEvent ) {

            }

            @Override
            public void popupMenuWillBecomeInvisible( final PopupMenuEvent popupMenuEvent ) {
                // Unselects the overflow button whenever its menu closes.
                owner.setSelected( false );
            }

            @Override
            public void popupMenuCanceled( final PopupMenuEvent popupMenuEvent ) {
            }
        }

    }

}
