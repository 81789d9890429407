package nl.oblano.application.swing.components;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.MainWindow;
import nl.oblano.application.data.ManualLocator;
import nl.oblano.application.dialog.BaseDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.IconLibrary;

/**
 * Panel which displays one or more buttons and which displays a bookmark when 'setManualLocator' is used.
 * The bookmark can be clicked to show the manual page.
 * The bookmark will be shown as the left item, the button panel as the right item.
 * If 'setManualLocator' is called with 'null', no bookmark will be shown.
 *
 */
public class BookmarkBar extends TooltipPanel {

    /**
     * Null whenever no manual page is set.
     */
    private BookmarkLabel bookmarkLabel;

    /**
     * Buttons share one size group and dock east. The bookmark docks west once a manual page is set.
     */
    public BookmarkBar( final AbstractButton... buttons ) {
        setBorder( new EmptyBorder( 15, 0, 0, 0 ) );
        final TooltipPanel buttonPanel = new TooltipPanel(
            new MigLayout( "insets 0, nogrid, gapx 15!" ) );
        for( final AbstractButton button : buttons ) {
            buttonPanel.add( button, "sg" );
        }
        setLayout( new MigLayout( "insets 0, nogrid, gapx 15!", "[grow][grow]" ) );
        add( buttonPanel, "dock east" );
    }

    /**
     * The label is created on the first non-null locator, reused for later locators, and removed on
     * null. The tooltip shows the locator's help label and is cleared when it has none.
     */
    public void setManualLocator( final ManualLocator manualLocator ) {
        if( bookmarkLabel == null ) {
            if( manualLocator != null ) {
                bookmarkLabel = new BookmarkLabel( manualLocator );
                add( bookmarkLabel, "dock west" );
            }
        } else {
            if( manualLocator != null ) {
                bookmarkLabel.setManualLocator( manualLocator );
            } else {
                remove( bookmarkLabel );
                bookmarkLabel = null;
            }
        }
        if( bookmarkLabel != null && manualLocator.getHelpLabel() != null ) {
            bookmarkLabel.setToolTipValue( manualLocator.getHelpLabel() );
        } else if( bookmarkLabel != null ) {
            bookmarkLabel.setToolTipText( null );
        }
    }


    private static class BookmarkClickListener extends MouseAdapter {

        /**
         * Changeable, so one label and its listener can be reused for new manual pages.
         */
        private ManualLocator manualLocator;

        BookmarkClickListener( final ManualLocator manualLocator ) {
            this.manualLocator = manualLocator;
        }

        public void setManualLocator( final ManualLocator manualLocator ) {
            this.manualLocator = manualLocator;
        }

        /**
         * A failure to show the manual page is reported as an error, with the enclosing dialog or main
         * window as parent.
         */
        @Override
        public void mouseClicked( final MouseEvent e ) {
            try {
                MessageDialogs.openResource( manualLocator );
            } catch( Exception x ) {
                if( e.getComponent() instanceof JComponent component ) {
                    if( component.getTopLevelAncestor() instanceof BaseDialog dialogWindow ) {
                        MessageDialogs.showException( dialogWindow, x );
                    } else if( component.getTopLevelAncestor() instanceof MainWindow mainWindow ) {
                        MessageDialogs.showException( mainWindow, x );
                    }
                }
            }
        }
    }

    private static class BookmarkLabel extends ValueLabel {

        private final BookmarkClickListener clickHandler;

        BookmarkLabel( final ManualLocator manualLocator ) {
            super( IconLibrary.getSmallIcon( IconLibrary.IconName.BOOK ) );
            clickHandler = new BookmarkClickListener( manualLocator );
            addMouseListener( clickHandler );
        }

        public void setManualLocator( final ManualLocator manualLocator ) {
            clickHandler.setManualLocator( manualLocator );
        }

    }

}
