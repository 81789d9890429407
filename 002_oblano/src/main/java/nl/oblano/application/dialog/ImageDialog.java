package nl.oblano.application.dialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.MainWindow;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.gui.widgets.ImagePanel;
import nl.oblano.application.widgets.LightToolButton;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.util.ImageUtils;

/**
 * Dialog to show a single image or an image sequence.
 *
 */
public final class ImageDialog extends AppDialog {

    private static final Dimension DEFAULT_SIZE = new Dimension(450, 450);
    private static final Color BACKGROUND_COLOR = new Color(235, 242, 250);
    /**
     * Blank 400x400 image shown when a file cannot be read.
     */
    private static final BufferedImage PLACEHOLDER_IMAGE = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);

    private ImageBrowser browser;


    /**
     * Creates new image dialog.
     * @param owner the owner
     */
    public ImageDialog(final MainWindow owner) {

        super(owner);
        initComponents();

    }


    /**
     * Creates new image dialog.
     * @param owner the owner
     */
    public ImageDialog(final AppDialog owner) {

        super(owner);
        initComponents();

    }


    /**
     * Initiates the components.
     */
    private void initComponents() {

        setResizable(true);

        setMinimumSize(DEFAULT_SIZE);

        browser = new ImageBrowser();

        add(browser, java.awt.BorderLayout.CENTER);

        getContentPane().setBackground(BACKGROUND_COLOR);

    }


    @Override
    public String getStorageKey() {
        return "ImageDialog";
    }


    /**
     * Shows the given file.
     * @param file the file to show
     */
    public void showImage(final File file) {
        // A single file is shown as a one-element sequence starting at index 0, so both navigation
        // buttons end up disabled.
        showImages(Collections.singletonList(file), 0);
    }


    /**
     * Shows the given list of files.
     * @param files the list of files to show
     * @param index the index of first image to show
     */
    public void showImages(final List<File> files, final int index) {
        browser.setImages(files, index);
        setVisible(true);
    }


    /**
     * Image browser with previous/next buttons.
     */
    private class ImageBrowser extends TooltipPanel {

        private final ImagePanel imagePanel;
        private final LightToolButton previousButton;
        private final LightToolButton nextButton;

        /**
         * Decoded images keyed by file; emptied whenever a new list is set, so it only spans the
         * current sequence.
         */
        private final Map<File, CachedImage> cache;

        private List<File> files;
        private int index;


        /**
         * Creates new image browser.
         */
        public ImageBrowser() {

            super();

            cache = new HashMap<>();

            final NavigationListener navigationListener = new NavigationListener();

            imagePanel = new ImagePanel();

            previousButton = new LightToolButton(IconLibrary.getSmallIcon(IconLibrary.IconName.ARROW_LEFT));
            previousButton.addActionListener(navigationListener);

            nextButton = new LightToolButton(IconLibrary.getSmallIcon(IconLibrary.IconName.ARROW_RIGHT));
            nextButton.addActionListener(navigationListener);

            final TooltipPanel controls = new TooltipPanel(
                    new MigLayout("insets 10 0 10 0, nogrid, gapx 15!", "[grow, center]"));
            controls.add(imagePanel.getControlComponent());
            controls.add(previousButton);
            controls.add(nextButton);

            add(imagePanel, java.awt.BorderLayout.CENTER);
            add(controls, java.awt.BorderLayout.SOUTH);

            imagePanel.setBackground(BACKGROUND_COLOR);
            imagePanel.getControlComponent().setBackground(Color.WHITE);
            controls.setBackground(BACKGROUND_COLOR);

        }


        /**
         * Sets the list of images.
         * @param files the list of files to show
         * @param index the index of first image to show
         */
        public void setImages(final List<File> files, final int index) {

            this.files = files;

            cache.clear();

            // Set one before the target because showNext increments first; for index 2 the field
            // becomes 1 and showNext shows file 2.
            this.index = index - 1;

            // With an empty list nothing is shown and both buttons are disabled.
            if(!files.isEmpty()) {
                showNext();
            } else {
                previousButton.setEnabled(false);
                nextButton.setEnabled(false);
            }

        }


        /**
         * Shows the previous image.
         */
        private void showPrevious() {

            // No bounds check here; updateButtons disables the buttons at the ends, which keeps
            // the index within the list.
            index--;

            showFile(files.get(index));

            updateButtons();

        }


        /**
         * Shows the next image.
         */
        private void showNext() {

            index++;

            showFile(files.get(index));

            updateButtons();

        }


        /**
         * Shows the specified image.
         * @param file the file to show
         */
        private void showFile(final File file) {

            BufferedImage image = null;

            try {

                final CachedImage cached = cache.get(file);

                // A cached entry is reused only while the file's length and modification time are
                // unchanged; otherwise the file is read again and the entry replaced.
                if(cached != null && !cached.isStale()) {
                    image = cached.image;
                } else {
                    image = ImageUtils.read(file);
                    // If the read yields null, that null is cached and the placeholder is shown
                    // until the file changes.
                    cache.put(file, new CachedImage(file, image));
                }

            } catch(Exception e) {
                // nothing to be done
            }

            // The title shows the path even when reading failed.
            ImageDialog.this.setTitle(file.getPath());

            if(image == null) {
                image = PLACEHOLDER_IMAGE;
            }

            imagePanel.setImage(image);

        }


        /**
         * Updates the state of the navigation buttons.
         */
        private void updateButtons() {
            // Previous is enabled only above index 0 and next only below the last index; a single
            // image disables both.
            previousButton.setEnabled(index > 0);
            nextButton.setEnabled(index < files.size() - 1);
        }


        /**
         * Listens for navigation actions.
         */
        private class NavigationListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent e) {
                if(e.getSource() == previousButton) {
                    showPrevious();
                } else if(e.getSource() == nextButton) {
                    showNext();
                }
            }

        }

    }


    /**
     * Container for a cached image.
     */
    private static class CachedImage {

        private final File file;

        private final BufferedImage image;
        /**
         * Snapshot taken when the entry is created, right after reading, and compared in isStale.
         */
        private final long fileLength;
        private final long fileModified;


        /**
         * Creates new cached image.
         * @param file  the file for which the image is to be cached
         * @param image the image
         */
        CachedImage(final File file, final BufferedImage image) {

            this.file = file;

            this.image = image;

            fileLength = file.length();
            fileModified = file.lastModified();

        }


        /**
         * Returns true if the file has changed.
         * @return true if the file has changed
         */
        public boolean isStale() {
            // Also stale when the path no longer names a regular file, e.g. after deletion.
            return (!file.isFile() || fileLength != file.length() || fileModified != file.lastModified());
        }

    }

}
