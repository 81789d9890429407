/*
 * Shows image files one at a time in a resizable window, with left and right arrow buttons to step
 * through a list. showImages passes the list and start index to the inner navigator and then shows
 * the dialog. The navigator loads each image through FileTypes.readImage and keeps it in a cache
 * keyed by file for the current list. It reloads an image when the file's size or modification
 * time changes. A file that cannot be read is shown as a blank placeholder, and the window title
 * shows the current file's path.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;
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

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.gui.Icons;
import nl.oblano.application.ui.component.ArrowButton;
import nl.oblano.application.ui.component.BasePanel;
import nl.oblano.application.ui.component.ImageView;
import nl.oblano.util.FileTypes;

/**
 * This class implements a dialog for showing images. If several images are
 * specified, you can navigate between the images by using the arrow buttons.
 */
public final class ImageDialog extends ButtonDialog {

    private static final Dimension PANEL_SIZE = new Dimension(450, 450);
    private static final Color BACKGROUND_COLOR = new Color(235, 242, 250);
    /**
     * Shared blank image drawn in place of any file that fails to load or yields no image.
     */
    private static final BufferedImage PLACEHOLDER_IMAGE =
            new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);

    private ImageNavigator navigator;


    /**
     * Constructor.
     *
     * @param window the parent frame
     */
    public ImageDialog(final ApplicationWindow window) {
        super(window);
        initUi();
    }

    /**
     * Constructor.
     *
     * @param parentDialog the parent dialog
     */
    public ImageDialog(final ButtonDialog parentDialog) {
        super(parentDialog);
        initUi();
    }

    @Override
    public String getDialogName() {
        return "ImageDialog";
    }

    /**
     * Shows the specified image.
     * 
     * @param file  the file to show
     */
    public void showFile(final File file) {
        showImages(Collections.singletonList(file), 0);        
    }

    /**
     * Shows the specified images. If indexed is set to 0, the first image of the
     * list will be shown.
     * 
     * @param files   the files to show
     * @param indexed the index of the first image to show
     */
    public void showImages(final List<File> files, final int indexed) {
        navigator.setImages(files, indexed);
        setVisible(true);
    }

    private void initUi() {
        setResizable(true);
        setMinimumSize(PANEL_SIZE);
        navigator = new ImageNavigator();
        add(navigator, BorderLayout.CENTER);
        getContentPane().setBackground(BACKGROUND_COLOR);
    }

    
    /**
     * Pairs a loaded image with the file's length and modification time as they were at load time,
     * so a later visit can tell whether the file changed on disk.
     */
    private static class CachedImage {
        
        private final File file;
        private final BufferedImage image;
        private final long length;
        private final long lastModified;
        
        CachedImage(final File file, final BufferedImage image) {
            this.file = file;
            this.image = image;
            length = file.length();
            lastModified = file.lastModified();
        }
        
        /**
         * True when the path is no longer a regular file, or when its length or timestamp differs
         * from the stored one; any of these makes showImage read the file again.
         */
        public boolean isModified() {
            return !file.isFile() 
                    || length != file.length()
                    || lastModified != file.lastModified();
        }
        
    }    


    private class ImageNavigator extends BasePanel {

        private final ImageView imagePanel;
        private final ArrowButton previousButton;
        private final ArrowButton nextButton;
        /**
         * Cleared by every setImages call, so cached images live only as long as the current list.
         */
        private final Map<File, CachedImage> imageCache = new HashMap<>();

        private List<File> files;
        private int index;

        /**
         * Constructor.
         */
        public ImageNavigator() {
            final ArrowListener listener = new ArrowListener();
            imagePanel = new ImageView();
            previousButton = new ArrowButton(Icons.getIcon(Icons.IconKey.ARROW_LEFT));
            previousButton.addActionListener(listener);
            nextButton = new ArrowButton(Icons.getIcon(Icons.IconKey.ARROW_RIGHT));
            nextButton.addActionListener(listener);
            final BasePanel buttonPanel = new BasePanel(
                    new MigLayout("insets 10 0 10 0, nogrid, gapx 15!", 
                            "[grow, center]"));
            buttonPanel.add(imagePanel.getLabel());
            buttonPanel.add(previousButton);
            buttonPanel.add(nextButton);
            add(imagePanel, BorderLayout.CENTER);
            add(buttonPanel, BorderLayout.SOUTH);
            imagePanel.setBackground(ImageDialog.BACKGROUND_COLOR);
            imagePanel.getLabel().setBackground(Color.WHITE);
            buttonPanel.setBackground(ImageDialog.BACKGROUND_COLOR);
        }

        public void setImages(final List<File> files, final int indexed) {
            this.files = files;
            imageCache.clear();
            // Starting one before the requested index lets showNext do the increment and the
            // button update. For example, indexed 0 sets -1, and showNext moves to 0 and shows the
            // first file. An empty list shows nothing.
            index = indexed - 1;
            if (!files.isEmpty()) {
                showNext();
            }
        }

        private void showPrevious() {
            index--;
            showImage(files.get(index));
            updateButtons();
        }

        private void showNext() {
            index++;
            showImage(files.get(index));
            updateButtons();
        }

        private void showImage(final File file) {
            BufferedImage image = null;
            try {
                final CachedImage cachedImage = imageCache.get(file);
                // Reads the file on its first visit or after a change; otherwise reuses the stored
                // image.
                if (cachedImage == null || cachedImage.isModified()) {
                    image = FileTypes.readImage(file);
                    imageCache.put(file, new CachedImage(file, image));
                } else {
                    image = cachedImage.image;
                }
            } catch (final Exception e) {
                // Fails silently
            }
            // The title is set even when loading failed, so the path of an unreadable file still
            // shows.
            ImageDialog.this.setTitle(file.getPath());
            if (image == null) {
                image = PLACEHOLDER_IMAGE;
            }
            imagePanel.setImage(image);
        }

        private void updateButtons() {
            // Previous is enabled past the first image and next before the last. With three files
            // at index 0 only next is enabled; at index 2 only previous is.
            previousButton.setEnabled(index > 0);
            nextButton.setEnabled(index < files.size() - 1);
        }

        private class ArrowListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // One listener serves both arrows and tells them apart by the event source.
                if (e.getSource() == previousButton) {
                    showPrevious();
                } else if (e.getSource() == nextButton) {
                    showNext();
                }
            }

        }

    }

}
