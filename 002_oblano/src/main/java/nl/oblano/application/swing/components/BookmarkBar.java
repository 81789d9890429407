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
 * Panel which displays one or more buttons and which displays a bookmark when 'setRecord' is used.
 * The bookmark can be clicked to show the record.
 * The bookmark will be shown as the left item, the button panel as the right item.
 * If 'setRecord' is called with 'null', no bookmark will be shown.
 *
 */
public class BookmarkBar extends TooltipPanel {

    /**
     * Null whenever no record is shown.
     */
    private BookmarkLabel bookmarkLabel;

    /**
     * Buttons share one size group and dock east. The bookmark docks west once a record is set.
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
     * The label is created on the first non-null record, reused for later records, and removed on
     * null. The tooltip shows the record's description and is cleared when the record has none.
     */
    public void setRecord( final ManualLocator record ) {
        if( bookmarkLabel == null ) {
            if( record != null ) {
                bookmarkLabel = new BookmarkLabel( record );
                add( bookmarkLabel, "dock west" );
            }
        } else {
            if( record != null ) {
                bookmarkLabel.setRecord( record );
            } else {
                remove( bookmarkLabel );
                bookmarkLabel = null;
            }
        }
        if( bookmarkLabel != null && record.getHelpLabel() != null ) {
            bookmarkLabel.setToolTipValue( record.getHelpLabel() );
        } else if( bookmarkLabel != null ) {
            bookmarkLabel.setToolTipText( null );
        }
    }


    private static class BookmarkClickListener extends MouseAdapter {

        /**
         * Changeable, so one label and its listener can be reused for new records.
         */
        private ManualLocator record;

        BookmarkClickListener( final ManualLocator record ) {
            this.record = record;
        }

        public void setRecord( final ManualLocator record ) {
            this.record = record;
        }

        /**
         * A failure to show the record is reported as an error, with the enclosing dialog or main
         * window as parent.
         */
        @Override
        public void mouseClicked( final MouseEvent e ) {
            try {
                MessageDialogs.openResource( record );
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

        BookmarkLabel( final ManualLocator record ) {
            super( IconLibrary.getSmallIcon( IconLibrary.IconName.BOOK ) );
            clickHandler = new BookmarkClickListener( record );
            addMouseListener( clickHandler );
        }

        public void setRecord( final ManualLocator record ) {
            clickHandler.setRecord( record );
        }

    }

}
