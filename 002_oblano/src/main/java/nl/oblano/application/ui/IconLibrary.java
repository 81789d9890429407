package nl.oblano.application.ui;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains utility methods to retrieve icons from the icon database. To retrieve an icon you use the method
 * {@code getIcon} with the name of the icon of which you can find in the list {@code IconName} below. The application
 * searches for an image with the given name in the requested size. There are two possible sizes: small and
 * medium. In case you require a small icon you can also use the method {@code getSmallIcon} with only the name of the
 * icon.
 */
public final class IconLibrary {

    private static final Logger logger = LoggerFactory.getLogger(IconLibrary.class);


    /**
     * Each icon in this library has a name. In this enumeration the available names are listed. In case the icon file
     * of a name is missing, a warning is logged and no icon is returned.
     */
    public enum IconName {

        ALERT_WHITE("AlertWhite.png"),
        ANCESTOR_TREE("AncestorTree.png"),
        ARROW_DOWN("ArrowDown.png"),
        ARROW_LEFT("ArrowLeft.png"),
        ARROW_RIGHT("ArrowRight.png"),
        ARROW_UP("ArrowUp.png"),
        BACKUP("Backup.png"),
        BUG("Bug.png"),
        BOOK("Book.png"),
        CHILD("Child.png"),
        CLOCK("Clock.png"),
        CHRISTIAN_CROSS("ChristianCross.png"),
        COUPLE("Couple.png"),
        DOCUMENT_EXPORT("DocumentExport.png"),
        DOCUMENT_NEW("DocumentNew.png"),
        DOCUMENT_OPEN("DocumentOpen.png"),
        DOCUMENT_SAVE("Save.png"),
        DOCUMENT_SAVE_AS("SaveAs.png"),
        DOWNLOAD("Download.png"),
        EDIT_ADD("Add.png"),
        EDIT_CLEAR("Clear.png"),
        EDIT_DELETE("Delete.png"),
        EDIT_REDO("Redo.png"),
        EDIT_UNDO("Undo.png"),
        FILE_CHOOSER("FileChooser.png"),
        FILTER("Filter.png"),
        FIND("Find.png"),
        FIND_NEXT("FindNext.png"),
        FIND_PREVIOUS("FindPrevious.png"),
        FOLDER_HOME("FolderHome.png"),
        FOLDER_NEW("FolderNew.png"),
        FOLDER_UP("FolderUp.png"),
        GO_BACK("GoBack.png"),
        GO_FORWARD("GoForward.png"),
        GO_TO_NEXT_ID("ToNextId.png"),
        GO_TO_NEXT_SIBLING("ToNextSibling.png"),
        GO_TO_PERSON("GoToPerson.png"),
        GO_TO_PREVIOUS_ID("ToPreviousId.png"),
        GO_TO_PREVIOUS_SIBLING("ToPreviousSibling.png"),
        HAND("Hand.png"),
        HELP("Help.png"),
        HOME_PAGE("HomePage.png"),
        INFO("Info.png"),
        INVISIBLE("Invisible.png"),
        KINSHIP_CHART("KinshipChart.png"),
        LINK("Link.png"),
        MAINTENANCE("Maintenance.png"),
        MAN("Man.png"),
        OVERLAY_LINK("OverlayArrowRight.png"),
        PENCIL("Pencil.png"),
        PIN("Pin.png"),
        PERSON_ADD("PersonAdd.png"),
        PERSON_DELETE("PersonDelete.png"),
        PERSON_PAGE("PersonPage.png"),
        REFERENCE_PERSON("ReferencePerson.png"),
        REFRESH("Refresh.png"),
        REFRESH_PAGES("RefreshPages.png"),
        RESEARCH("Research.png"),
        SETTINGS("Settings.png"),
        SHOW_PAGE("ShowPage.png"),
        SORT_DOWN("SortDown.png"),
        TABLE("Table.png"),
        TABLE_COLUMNS("TableColumns.png"),
        TREE("Tree.png"),
        TREE_RED("TreeRed.png"),
        UNLINK("Unlink.png"),
        UPLOAD("Upload.png"),
        VIEW_DETAILS("ViewDetails.png"),
        VIEW_LIST("ViewList.png"),
        VISIBLE("Visible.png"),
        WARNING("Warning.png"),
        WOMAN("Woman.png"),
        ZOOM("Zoom.png");

        private final String fileName;

        IconName(String fileName) {
            this.fileName = fileName;
        }

    }


    /**
     * The size of the icons is either SMALL or MEDIUM. The size SMALL has a size of 16x16 pixels, the size MEDIUM has
     * a size of 24x24 pixels. The size SMALL is used as a fallback when a MEDIUM size icon file is not found.
     */
    public enum IconSize {

        SMALL("16x16"),
        MEDIUM("24x24");

        private final String pixelSize;

        IconSize(String pixelSize) {
            this.pixelSize = pixelSize;
        }

    }


    // Caches of loaded images and icons.
    private static final Map<String, Image> imageCache = new HashMap<>();
    private static final Map<String, Icon> iconCache = new HashMap<>();
    private static final Map<IconKey, Icon> keyedIconCache = new HashMap<>();


    /**
     * Constructor.
     */
    private IconLibrary() {
        // Cannot be instantiated.
    }


    /**
     * This method verifies the sizes of all the entries in the icon database. It checks for all icons in all sizes if
     * their size is correct.
     */
    public static void verifySizes() {
        // A MEDIUM request that fell back to the SMALL file yields a 16x16 icon, so it is reported
        // here as an incorrect MEDIUM size.
        for (IconSize size: IconSize.class.getEnumConstants()) {
            for (IconName iconName: IconName.class.getEnumConstants()) {
                final Icon icon = getIcon(iconName, size);
                if (icon != null) {
                    final int width = icon.getIconWidth();
                    final int height = icon.getIconHeight();
                    if (size == IconSize.SMALL) {
                        if (width != 16 || height != 16) {
                            logger.warn("Incorrect SMALL size: " + iconName);
                        }
                    } else if (size == IconSize.MEDIUM) {
                        if (width != 24 || height != 24) {
                            logger.warn("Incorrect MEDIUM size: " + iconName);
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns an instance of an icon contained in the application's library in a {@code SMALL} size.
     * @param iconName the name of the icon to look for
     * @return a instance of a icon or {@code null} if the icon cannot be found
     */
    public static Icon getSmallIcon(final IconName iconName) {
        return getIcon(iconName, IconLibrary.IconSize.SMALL);
    }


    /**
     * Returns an instance of an icon contained in the application's library. The icon is cached.
     * @param iconName the name of the icon to look for
     * @param iconSize the size of the icon
     * @return a instance of a icon or {@code null} if the icon cannot be found
     */
    public static Icon getIcon(final IconName iconName, final IconSize iconSize) {
        // Cached per name and size. Only a found file stores an entry, so a missing file is
        // searched and warned about again on every call.
        final IconKey key = new IconKey(iconName, iconSize);
        Icon icon = keyedIconCache.get(key);
        if (icon == null) {
            final File imageFile = getIconFile(iconName, iconSize);
            if (imageFile != null) {
                icon = loadIcon(imageFile);
                // If loading failed, null is stored here. get() then returns null, so the load is
                // retried on the next call.
                keyedIconCache.put(key, icon);
            }
        }
        return icon;
    }


    /**
     * Returns an instance of an icon on the given location. An instance is returned which is in cache.
     * @param imageFile the location of the icon to load
     * @return an instance of a icon or {@code null} if the icon cannot be loaded
     */
    public static Icon loadIcon(final File imageFile) {
        // Keyed by absolute path, so icons reached through different names and sizes that resolve
        // to the same file share one instance.
        final String key = imageFile.getAbsolutePath();
        Icon icon = iconCache.get(key);
        if (icon == null) {
            try {
                // Turns off ImageIO's disk cache. This is a global ImageIO setting, so it also
                // affects every other ImageIO use in the process.
                ImageIO.setUseCache(false);
                final BufferedImage image = javax.imageio.ImageIO.read(imageFile);
                icon = new ImageIcon(image);
                iconCache.put(key, icon);
            } catch (final Exception e) {
                // Logs only the message; the exception is not passed to the logger. The method
                // then returns null.
                logger.error(Messages.getText("Msg|FailedToCreateIcon", imageFile));
            }
        }
        return icon;
    }


    /**
     * Returns an instance of an icon contained in the application's library in a {@code MEDIUM} size.
     * @param iconName the name of the icon to look for
     * @return a instance of a icon or {@code null} if the icon cannot be found
     */
    public static Icon getMediumIcon(final IconName iconName) {
        return getIcon(iconName, IconLibrary.IconSize.MEDIUM);
    }


    /**
     * Loads an instance of an image on the given location. An instance is returned which is in cache.
     * @param imageFile the location of the icon to load
     * @return an instance of a icon or {@code null} if the image cannot be loaded
     */
    public static Image loadImage(final File imageFile) {
        // Separate from iconCache, so the same file can be held both as an Image and as an Icon.
        final String key = imageFile.getAbsolutePath();
        Image image = imageCache.get(key);
        if (image == null) {
            try {
                ImageIO.setUseCache(false);
                // ImageIO.read returns null when no reader fits the file. That null is cached, and
                // the next call reads the file again.
                image = javax.imageio.ImageIO.read(imageFile);
                imageCache.put(key, image);
            } catch (final Exception e) {
                // the image cannot be read; null is returned
            }
        }
        return image;
    }


    /*
    Returns the file of an icon.
     */
    private static File getIconFile(final IconName iconName, final IconSize iconSize) {
        final File resourceDir = ApplicationFiles.getConfigDirectory("Application");
        return findIconFile(resourceDir, iconSize, iconName.fileName);
    }


    /**
     * A missing file logs a warning before any fallback. A missing MEDIUM file with a SMALL one
     * present therefore gives one warning, and a missing SMALL file gives one or two.
     */
    private static File findIconFile(final File iconDir, final IconSize iconSize, final String name) {
        File file = buildIconFile(iconDir, iconSize, name);
        if (file.exists()) {
            return file;
        }
        logger.warn(Messages.getText("Msg|FileNotFound", file));
        if (iconSize == IconSize.MEDIUM) {
            return findIconFile(iconDir, IconSize.SMALL, name);
        } else {
            return null;
        }
    }


    private static File buildIconFile(final File iconDir, final IconSize iconSize, final String name) {
        // Example: MEDIUM and "Add.png" give <config dir>/24x24/Add.png.
        return new File(iconDir, iconSize.pixelSize + File.separator + name);
    }



    private static class IconKey {

        private final IconName iconName;
        private final IconSize iconSize;

        private int hash = 0;


        public IconKey(final IconName iconName, final IconSize iconSize) {
            this.iconName = iconName;
            this.iconSize = iconSize;
        }


        public IconName getIconName() {
            return iconName;
        }


        public IconSize getIconSize() {
            return iconSize;
        }


        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof IconKey) {
                final IconKey key = (IconKey)obj;
                // The cached hash is compared first only as a quick reject. Both enum fields must
                // still match.
                return key.hashCode() == hashCode() && key.getIconName().equals(this.iconName) && key.getIconSize().equals(this.iconSize);
            }
            return false;
        }


        @Override
        public int hashCode() {
            // The hash is computed lazily. An XOR result of 0 is indistinguishable from "not yet
            // computed" and is simply recomputed each time.
            if (hash == 0) {
                hash = iconName.hashCode() ^ iconSize.hashCode();
            }
            return hash;
        }

    }

}
