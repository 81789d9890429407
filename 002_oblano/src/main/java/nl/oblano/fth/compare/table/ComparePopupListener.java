/*
 * Shows a context menu on the compare table whose single transfer action fits the selected rows.
 * Three menus, synchronize, upload and delete, are built and registered once in the constructor.
 * On a popup trigger the row under the mouse is selected, the selection's file states are scanned,
 * and the menu covering them is shown.
 */
package nl.oblano.fth.compare.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import nl.oblano.application.swing.components.ActionPopupMenu;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.ui.PopupMenuRegistry;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.actions.TransferAction;
import nl.oblano.fth.data.CompareData;

public final class ComparePopupListener extends MouseAdapter {

    private final CompareTable table;

    private final ActionPopupMenu synchronizeMenu;
    private final ActionPopupMenu uploadMenu;
    private final ActionPopupMenu deleteMenu;

    public ComparePopupListener(final MainWindow app, final CompareTable table) {

        this.table = table;

        synchronizeMenu = new ActionPopupMenu();
        synchronizeMenu.add(new TransferAction(app, table, TransferAction.Mode.SYNCHRONIZE));

        uploadMenu = new ActionPopupMenu();
        uploadMenu.add(new TransferAction(app, table, TransferAction.Mode.UPLOAD));

        deleteMenu = new ActionPopupMenu();
        deleteMenu.add(new TransferAction(app, table, TransferAction.Mode.DELETE));

        // Register popup menus
        PopupMenuRegistry.getInstance().register(synchronizeMenu);
        PopupMenuRegistry.getInstance().register(uploadMenu);
        PopupMenuRegistry.getInstance().register(deleteMenu);

    }

    /**
     * Press, release and click are all checked because platforms differ in which mouse event is
     * the popup trigger.
     */
    @Override
    public void mouseClicked(final MouseEvent event) {
        showPopup(event);
    }

    @Override
    public void mousePressed(final MouseEvent event) {
        showPopup(event);
    }

    @Override
    public void mouseReleased(final MouseEvent event) {
        showPopup(event);
    }

    private void showPopup(final MouseEvent event) {

        if(!event.isPopupTrigger())
            return;

        KeyboardShortcuts.selectRowOnPopup(table, event);

        boolean containsUploadable = false;
        boolean containsDeletable = false;

        for(final CompareData data: table.getSelectedItems()) {

            // Rows that are not transferable add to neither flag.
            if(!data.isTransferable())
                continue;

            switch(data.getFileState()) {

                case EQUAL:
                case REMOTE_MISSING:
                    containsUploadable = true;
                    break;

                case REMOTE_ONLY:
                    containsDeletable = true;
                    break;

                case DIFFERENT_TYPE:
                    containsUploadable = true;
                    containsDeletable = true;
                    break;

                default:
                    break;

            }

            // The scan stops once both flags are set, since later rows cannot change the chosen
            // menu.
            if(containsUploadable && containsDeletable)
                break;

        }

        // Both kinds pick the synchronize menu, e.g. one REMOTE_MISSING and one REMOTE_ONLY row;
        // only one kind shows that kind's menu, and with no uploadable or deletable row no menu is
        // shown.
        if(containsUploadable && containsDeletable) {
            synchronizeMenu.showAt(event);
        } else {
            if(containsUploadable)
                uploadMenu.showAt(event);
            else if(containsDeletable)
                deleteMenu.showAt(event);
        }

    }

}
