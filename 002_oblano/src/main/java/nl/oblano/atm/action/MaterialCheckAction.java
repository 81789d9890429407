/*
 * One action per MaterialCheckType; each runs a material check and shows the result table. Some
 * types first ask for input in a dialog: a link check selection, an image size or a maximum file
 * size. Cancelling any of these stops the action. The check runner returns a table, and that table
 * gets a MaterialRefresher that reruns the same type and check on refresh. Names and command
 * strings are derived from the type by static helpers.
 */
package nl.oblano.atm.action;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import nl.oblano.application.actions.AppAction;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialog.ImageSizeDialog;
import nl.oblano.atm.dialog.MaterialCheckDialog;
import nl.oblano.atm.dialog.MaxFileSizeDialog;
import nl.oblano.atm.facts.model.Refreshable;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.atm.material.MaterialCheck;
import nl.oblano.atm.material.MaterialCheckType;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;

public final class MaterialCheckAction extends AppAction {

    private final MainWindow mainWindow;
    /**
     * Fixed per instance; it decides which dialog, if any, is shown and which check the runner
     * performs.
     */
    private final MaterialCheckType checkType;

    private MaterialCheckDialog checkDialog;
    private MaxFileSizeDialog maxSizeDialog;
    private ImageSizeDialog imageSizeDialog;


    public MaterialCheckAction(final MainWindow mainWindow, final MaterialCheckType checkType) {
        this.mainWindow = mainWindow;
        this.checkType = checkType;
        setName(nameOf(checkType));
        setActionCommand(commandOf(checkType));
        setAccelerators(null, mainWindow.getSettings().getShortcut(commandOf(checkType)));
    }


    @Override
    public void actionPerformed(final ActionEvent e) {

        // Stays null for every type except MATERIAL_LINK_CHECK and is passed on as such to the
        // runner and the refresher.
        MaterialCheck check = null;

        if ( checkType == MaterialCheckType.MATERIAL_LINK_CHECK ) {
            check = chooseCheck();
            if ( check == null ) {
                return;
            }
        }
        else if ( checkType == MaterialCheckType.LARGE_PORTRAITS ) {
            // A null size means the image size dialog was cancelled, and the action stops before
            // any check runs.
            Dimension size = chooseImageSize();
            if ( size == null) {
                return;
            }
        }
        else if ( checkType == MaterialCheckType.LARGE_MATERIAL ) {
            // -1 is the value chooseMaxSize returns on cancel.
            if ( chooseMaxSize() == -1 ) {
                return;
            }

        }

        // Fact editing is ended before the check runs.
        mainWindow.getFactEditor().stopEditing();

        final TableConfig table = mainWindow.getFileHandler().getMaterialCheckRunner().runCheck(checkType, check);
        if ( table != null ) {
            // A refresher is attached only the first time, but the check is set on it on every
            // run, so a refresh repeats the most recent selection. The cast requires that any
            // refresher already on the table is a MaterialRefresher.
            if ( table.getRefresher() == null ) {
                table.setRefresher(new MaterialRefresher(mainWindow, checkType));
            }
            ((MaterialRefresher)table.getRefresher()).setCheck(check);
            mainWindow.getNavigator().showTable(table);
        }

    }


    /**
     * Switch expression over all nine types, with five returning true and four false; adding a
     * constant to the enum breaks compilation here until the constant is listed.
     */
    public static boolean needsOptions(final MaterialCheckType checkType) {
        return switch (checkType) {
            case SHARED_MATERIAL, UNSUPPORTED_MATERIAL,WEB_PAGE_LINK_CHECK, SCAN_PAGES_WITH_DEVIANT_TITLE -> false;
            case LARGE_PORTRAITS, MATERIAL_LINK_CHECK, FILE_CONVENTION_CHECK, UNUSED_MATERIAL, LARGE_MATERIAL -> true;
        };
    }


    private MaterialCheck chooseCheck() {

        if ( checkDialog == null ) {
            checkDialog = new MaterialCheckDialog(mainWindow);
        }
        checkDialog.setVisible(true);

        if( checkDialog.isCancelled() ) {
            return null;
        }
        else {
            return checkDialog.getSelection();
        }
    }


    /**
     * Returns -1 when cancelled, otherwise the dialog's file size; the caller tests only for -1.
     */
    private int chooseMaxSize() {
        if ( maxSizeDialog == null ) {
            maxSizeDialog = new MaxFileSizeDialog(mainWindow);
        }
        maxSizeDialog.setVisible(true);
        if( maxSizeDialog.isCancelled() ) {
            return -1;
        }
        else {
            return maxSizeDialog.getFileSize();
        }
    }


    private Dimension chooseImageSize() {
        if ( imageSizeDialog == null ) {
            imageSizeDialog = new ImageSizeDialog(mainWindow);
        }
        imageSizeDialog.setVisible(true);
        if( imageSizeDialog.isCancelled() ) {
            return null;
        }
        else {
            return imageSizeDialog.getImageSize();
        }
    }


    /**
     * Built from the enum's toString, e.g. LARGE_MATERIAL gives "Material-LARGE_MATERIAL-Action".
     * The constructor uses the same string as the settings shortcut key.
     */
    public static String commandOf(final MaterialCheckType checkType) {
        return "Material-" + checkType + "-Action";
    }


    /**
     * Static nested class holding the window and type plus a mutable check, which actionPerformed
     * updates before each display.
     */
    private static class MaterialRefresher implements Refreshable {

        private final MainWindow mainWindow;
        private final MaterialCheckType checkType;
        private MaterialCheck check;


        MaterialRefresher(final MainWindow mainWindow, final MaterialCheckType checkType) {
            this.mainWindow = mainWindow;
            this.checkType = checkType;
        }

        public void setCheck(final MaterialCheck check) {
            this.check = check;
        }


        @Override
        public void refresh() {
            mainWindow.getFactEditor().stopEditing();
            mainWindow.getFileHandler().getMaterialCheckRunner().runCheck(checkType, check);
        }

    }


    /**
     * Only MATERIAL_LINK_CHECK gets an EllipsisMessage; the other types use plain literals. Like
     * needsOptions, the switch must list every constant.
     */
    private static Translatable nameOf(final MaterialCheckType checkType) {
        return switch ( checkType ) {
            case LARGE_PORTRAITS -> Literals.literal("Action|Material|LargePortraits");
            case MATERIAL_LINK_CHECK -> new EllipsisMessage("Action|Material|LinkCheck");
            case FILE_CONVENTION_CHECK -> Literals.literal("Action|Material|ConventionCheck");
            case UNUSED_MATERIAL -> Literals.literal("Action|Material|UnusedMaterial");
            case LARGE_MATERIAL -> Literals.literal("Action|Material|LargeMaterial");
            case SHARED_MATERIAL -> Literals.literal("Action|Material|SharedMaterial");
            case WEB_PAGE_LINK_CHECK -> Literals.literal("Action|Material|WebPageCheck");
            case UNSUPPORTED_MATERIAL -> Literals.literal("Action|Material|UnsupportedMaterial");
            case SCAN_PAGES_WITH_DEVIANT_TITLE -> Literals.literal("Action|Material|ScanPagesWithDeviantTitle");
        };
    }

}
