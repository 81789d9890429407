package nl.oblano.atm.ui;

import java.awt.Dimension;

import javax.swing.Icon;

import nl.oblano.application.ui.IconFactory;
import nl.oblano.application.ui.IconFactory.IconType;

/**
 * Shared dimensions and icons.
 */
public final class ButtonIcons {

    /**
     * Dimension is mutable. These instances are shared, so changing their width or height affects
     * every user.
     */
    public static final Dimension thumbnailSize = new Dimension(50, 50);

    public static final Dimension dialogSize = new Dimension(300, 100);

    public static final Dimension wideDialogSize = new Dimension(350, 100);

    /**
     * Icon for file choosers.
     */
    public static final Icon fileChooserIcon = IconFactory.getIcon(IconType.FILE_CHOOSER);

    /**
     * All icons are loaded once, when the class is initialized.
     */
    public static final Icon zoomIcon = IconFactory.getIcon(IconType.ZOOM);
    public static final Icon handIcon = IconFactory.getIcon(IconType.HAND);
    public static final Icon arrowLeftIcon = IconFactory.getIcon(IconType.ARROW_LEFT);
    public static final Icon arrowRightIcon = IconFactory.getIcon(IconType.ARROW_RIGHT);
    public static final Icon arrowUpIcon = IconFactory.getIcon(IconType.ARROW_UP);
    public static final Icon arrowDownIcon = IconFactory.getIcon(IconType.ARROW_DOWN);
    public static final Icon deleteIcon = IconFactory.getIcon(IconType.EDIT_DELETE);
    public static final Icon alertIcon = IconFactory.getIcon(IconType.ALERT_WHITE);

}
