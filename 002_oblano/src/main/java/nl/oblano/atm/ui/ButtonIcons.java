/*
 * Holds shared Swing dimensions and small icons as public static constants, so panels and dialogs
 * across the user interface use the same sizes and icon instances; each icon is fetched once from
 * IconLibrary.getSmallIcon when the class is initialized.
 */
package nl.oblano.atm.ui;

import java.awt.Dimension;

import javax.swing.Icon;

import nl.oblano.application.ui.IconLibrary;
import nl.oblano.application.ui.IconLibrary.IconName;

/**
 * Shared dimensions and icons.
 */
public final class ButtonIcons {

    /**
     * Square size with both width and height 50.
     */
    public static final Dimension thumbnailSize = new Dimension(50, 50);

    /**
     * Both dialog sizes are 100 high; the wide variant differs only in width, 350 against 300.
     */
    public static final Dimension dialogSize = new Dimension(300, 100);

    public static final Dimension wideDialogSize = new Dimension(350, 100);

    /**
     * Icon for file choosers.
     */
    public static final Icon fileChooserIcon = IconLibrary.getSmallIcon(IconName.FILE_CHOOSER);

    /**
     * Each icon constant holds whatever getSmallIcon returns for its IconName at class
     * initialization, and every user reads that same reference.
     */
    public static final Icon zoomIcon = IconLibrary.getSmallIcon(IconName.ZOOM);
    public static final Icon handIcon = IconLibrary.getSmallIcon(IconName.HAND);
    public static final Icon arrowLeftIcon = IconLibrary.getSmallIcon(IconName.ARROW_LEFT);
    public static final Icon arrowRightIcon = IconLibrary.getSmallIcon(IconName.ARROW_RIGHT);
    public static final Icon arrowUpIcon = IconLibrary.getSmallIcon(IconName.ARROW_UP);
    public static final Icon arrowDownIcon = IconLibrary.getSmallIcon(IconName.ARROW_DOWN);
    public static final Icon deleteIcon = IconLibrary.getSmallIcon(IconName.EDIT_DELETE);
    public static final Icon addIcon = IconLibrary.getSmallIcon(IconName.EDIT_ADD);
    public static final Icon alertIcon = IconLibrary.getSmallIcon(IconName.ALERT_WHITE);

}
