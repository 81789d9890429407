/*
 * Shows a JPEG scaled into a 500 by 500 preview and can write a copy that is rotated or flipped
 * according to its EXIF orientation flag. loadImage passes the file to ImagePreviewPanel.loadFile,
 * which reads the flag through OrientationUtil and enables Adjust only for flags above 1. Adjust
 * writes the corrected copy to a temp file, shows it and enables Save. Save then swaps the temp
 * file in place of the original. The panel's sourceFile and tempFile carry the state between these
 * steps, and errors are shown and logged. A failed adjust or save also cancels the dialog.
 */
package nl.oblano.atm.dialogs;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.jpeg.JpegDirectory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.swing.components.ActionButton;
import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.swing.components.ButtonGroupPanel;
import nl.oblano.application.swing.components.ChooserPanelBase;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.gui.panels.ImagePanel;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;
import nl.oblano.util.AppException;
import nl.oblano.util.FileTypes;

/**
 * This dialog can be used to check and correct the orientation of JPEG images according to their EXIF orientation
 * flag. The image is shown in the dialog, can be rotated or flipped according to the flag and can then be saved.
 */
public final class ImageOrientationDialog extends BaseDialog {


    private static final Logger LOG = LoggerFactory.getLogger(ImageOrientationDialog.class);

    /**
     * Serves both as the dialog's minimum size and as the bounds that each preview image is scaled
     * into.
     */
    private static final Dimension PREVIEW_SIZE = new Dimension(500, 500);


    private final ImagePreviewPanel previewPanel;


    /**
     * Creates the dialog.
     *
     * @param mainWindow the main window
     */
    public ImageOrientationDialog(final MainWindow mainWindow) {
        super(mainWindow);
        setTitleSource(TextKeys.keyOf("Title|AdjustOrientationFlag"));
        setResizable(true);
        setMinimumSize(PREVIEW_SIZE);
        this.previewPanel = new ImagePreviewPanel();
        setCancelText(TextKeys.keyOf("Button|Close"));
        final ButtonBar buttonBar = new ButtonBar(getCancelButton());
        add(previewPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        initialize(CheckKind.MATERIAL_IMG_ORIENTATION.getDescription());
    }

    /**
     * Gets the identifier for the dialog.
     *
     * @return the identifier for the dialog
     */
    @Override
    public String getDialogName() {
        return "ImageOrientationDialog";
    }

    /**
     * Loads the image to show in the dialog.
     *
     * @param file the file with the image
     */
    public void loadImage(final File file) {
        // Any failure, including a file without JPEG metadata, is reported here and the dialog
        // stays open.
        try {
            this.previewPanel.loadFile(file);
        } catch (Exception e) {
            Dialogs.showError(this, new KeyedMessage("Msg|FailedToLoadImage", file));
            LOG.error(Messages.translate("Msg|FailedToLoadImage", file), e);
        }
    }


    /**
     * This panel shows the image.
     */
    private class ImagePreviewPanel extends ChooserPanelBase {

        private final ImagePanel imageView;

        private final ActionButton adjustButton;
        private final ActionButton saveButton;

        /**
         * loadFile sets sourceFile and adjustOrientation sets tempFile. Save is enabled only after
         * a successful adjust, so tempFile is set whenever saveAdjustedImage runs.
         */
        private File sourceFile;
        private File tempFile;

        /**
         * Creates the panel.
         */
        public ImagePreviewPanel() {
            super();
            final ButtonActionListener listener = new ButtonActionListener();

            this.imageView = new ImagePanel(null);

            this.adjustButton = new ActionButton(TextKeys.keyOf("Button|Adjust"));
            this.adjustButton.addActionListener(listener);
            this.saveButton = new ActionButton(TextKeys.keyOf("Button|Save"));
            this.saveButton.addActionListener(listener);

            add(imageView, BorderLayout.CENTER);
            add(new ButtonGroupPanel(new AbstractButton[]{this.adjustButton, this.saveButton}), BorderLayout.SOUTH);
        }

        public void loadFile(final File file)
                throws AppException, IOException, MetadataException, ImageProcessingException {

            // Disabled before any step that can throw, so a failed load never leaves Save enabled
            // for the temp file of an earlier image.
            saveButton.setEnabled(false);
            this.sourceFile = file;
            showImage(file);
            final ImageOrientationInfo orientationInfo = OrientationUtil.readOrientation(file);
            // Flag 1 means upright, and -1 means the flag was missing. In both cases Adjust stays
            // off.
            adjustButton.setEnabled(orientationInfo.getOrientation() > 1);
            saveButton.setEnabled(false);
        }

        public void adjustOrientation() {
            try {
                // The ".jpg" suffix matches the "jpg" format that adjustAndWrite passes to
                // ImageIO.
                tempFile = File.createTempFile("ATmTest", ".jpg");
                // A false result means the extension is not jpg, the flag is not above 1, or the
                // image could not be read. The empty temp file is then deleted.
                if (OrientationUtil.adjustAndWrite(this.sourceFile, tempFile)) {
                    showImage(tempFile);
                    saveButton.setEnabled(true);
                } else {
                    Files.deleteIfExists(tempFile.toPath());
                    Dialogs.showError(ImageOrientationDialog.this, TextKeys.keyOf("Msg|FailedToAdjustOrientationFlag"));
                    LOG.error(Messages.translate("Msg|FailedToAdjustOrientationFlag"));
                }
            } catch (Exception e) {
                Dialogs.showError(ImageOrientationDialog.this, TextKeys.keyOf("Msg|FailedToAdjustOrientationFlag"));
                LOG.error(Messages.translate("Msg|FailedToAdjustOrientationFlag"), e);
                ImageOrientationDialog.this.cancel();
            }
            // Runs after success and after failure alike, so one load permits at most one adjust.
            // Loading a file again re-checks the flag.
            adjustButton.setEnabled(false);
        }

        public void saveAdjustedImage() {
            // For photo.jpg the backup is photo.jpg.#sav#.
            final File backupFile = new File(sourceFile.getPath() + ".#sav#");
            try {
                // The original is moved aside first because a plain Files.move fails when the
                // target exists. The backup is deleted only after the temp file is in place. If
                // the second move fails, the original remains under the backup name.
                Files.move(sourceFile.toPath(), backupFile.toPath());
                Files.move(tempFile.toPath(), sourceFile.toPath());
                Files.delete(backupFile.toPath());
                // The temp file has been moved away, so Save is turned off to prevent a second
                // move.
                saveButton.setEnabled(false);
            } catch (Exception e) {
                Dialogs.showError(ImageOrientationDialog.this, TextKeys.keyOf("Msg|FailedToSaveImage"));
                LOG.error(Messages.translate("Msg|FailedToSaveImage"), e);
                ImageOrientationDialog.this.cancel();
            }
        }

        private void showImage(final File file) throws AppException, IOException {
            // The old image is cleared and repainted first, so if loading the scaled image throws,
            // the preview stays empty instead of showing the previous file.
            imageView.setImage((Image)null);
            revalidate();
            repaint();
            imageView.setImage(FileTypes.loadScaledImage(file, PREVIEW_SIZE));
            revalidate();
            repaint();
        }

        private class ButtonActionListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent event) {
                // One listener serves both buttons, so it tells them apart by the identity of the
                // event source.
                if (event.getSource() == adjustButton) {
                    adjustOrientation();
                } else if (event.getSource() == saveButton) {
                    saveAdjustedImage();
                }
            }

        }

    }


    /**
     * This class provides methods that can be used to validate or correct the image orientation.
     */
    private static class OrientationUtil {

        /**
         * A corrected copy is written only when the extension is jpg, in any letter case, and the orientation
         * flag is above 1. In every other case the method returns false without writing. The copy
         * is written in the format named by the extension.
         */
        public static boolean adjustAndWrite(final File sourceFile, final File targetFile)
                throws AppException, IOException, MetadataException, ImageProcessingException {
            // Lowercasing with Locale.ROOT lets "JPG" match. The same string names the format for
            // ImageIO.write. Other extensions, such as "jpeg", return false.
            final String type = FileTypes.getExtension(sourceFile).toLowerCase(Locale.ROOT);
            if (type.equals("jpg")) {
                // The flag is read from the file again instead of reusing the result from
                // loadFile.
                final ImageOrientationInfo orientationInfo = readOrientation(sourceFile);
                if (orientationInfo.getOrientation() > 1) {
                    final BufferedImage image = FileTypes.readImage(sourceFile);
                    if (image != null) {
                        final BufferedImage rotatedImage = rotateImage(image, orientationInfo);
                        ImageIO.write(rotatedImage, type, targetFile);
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
            return false;
        }

        public static ImageOrientationInfo readOrientation(final File file)
                throws IOException, MetadataException, ImageProcessingException {
            final Metadata metadata = ImageMetadataReader.readMetadata(file);
            // ExifIFD0Directory holds the orientation tag, and JpegDirectory holds the pixel size
            // from the JPEG frame header.
            final Directory exifDirectory = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
            final JpegDirectory jpegDirectory = metadata.getFirstDirectoryOfType(JpegDirectory.class);
            // Stays -1 when there is no EXIF directory or the directory has no orientation tag.
            int orientation = -1;
            try {
                if (exifDirectory != null) {
                    orientation = exifDirectory.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                }
            } catch (MetadataException e) {
                // Exception is thrown when metadata does not contain orientation info
                // Safe to ignore, default value for orientation is -1
            }
            // A file without a JpegDirectory throws here. loadFile then fails and loadImage
            // reports the error.
            if (jpegDirectory != null) {
                final int width = jpegDirectory.getImageWidth();
                final int height = jpegDirectory.getImageHeight();
                return new ImageOrientationInfo(orientation, width, height);
            } else {
                throw new ImageProcessingException("JpegDirectory is null");
            }
        }

        private static BufferedImage rotateImage(final BufferedImage source, final ImageOrientationInfo orientationInfo) {
                AffineTransform transform = buildTransform(orientationInfo);
                final AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BICUBIC);
                final int w;
                final int h;
                // Flags 5 to 8 include a quarter turn, so width and height swap. A 400 by 300
                // image with flag 6 gets a 300 by 400 destination. Flags below 5, including -1,
                // keep the size.
                if (orientationInfo.getOrientation() < 5) {
                    w = orientationInfo.getWidth();
                    h = orientationInfo.getHeight();
                } else {
                    w = orientationInfo.getHeight();
                    h = orientationInfo.getWidth();
                }
                final BufferedImage destination = new BufferedImage(w, h, source.getType());
                // The filter draws into the preallocated destination and returns it.
                return op.filter(source, destination);
        }

        private static AffineTransform buildTransform(final ImageOrientationInfo orientationInfo) {
            // Each call concatenates onto the transform, so the last call is applied to a point
            // first. Flags 1, -1 and any unlisted value fall through with the identity transform.
            final AffineTransform transform = new AffineTransform();
            switch (orientationInfo.getOrientation()) {
                case 1:
                    break;
                case 2: // Flip X
                    transform.scale(-1.0, 1.0);
                    // The translate applies first: x becomes x - w and then w - x. A 400-wide
                    // image maps x = 0 to 400.
                    transform.translate(-orientationInfo.getWidth(), 0);
                    break;
                case 3: // PI rotation 
                    transform.translate(orientationInfo.getWidth(), orientationInfo.getHeight());
                    transform.rotate(Math.PI);
                    break;
                case 4: // Flip Y
                    transform.scale(1.0, -1.0);
                    transform.translate(0, -orientationInfo.getHeight());
                    break;
                case 5: // - PI/2 and Flip X
                    // Scaling first gives (-x, y), and the quarter turn then gives (y, x). This is
                    // a plain transpose, so no shift is needed.
                    transform.rotate(-Math.PI / 2);
                    transform.scale(-1.0, 1.0);
                    break;
                case 6: // PI/2, shifted by the height
                    // Rotating by PI/2 maps (x, y) to (-y, x), and then the shift gives (h - y,
                    // x). For 400 by 300, the point (0, 0) goes to (300, 0) and (400, 300) goes to
                    // (0, 400), so the result fills the 300 by 400 canvas.
                    transform.translate(orientationInfo.getHeight(), 0);
                    transform.rotate(Math.PI / 2);
                    break;
                case 7: // Flip X and 3 PI/2
                    // Applied from the last call back: (x, y) becomes (y, -x), then (y, w - x),
                    // then (y - h, w - x) and finally (h - y, w - x).
                    transform.scale(-1.0, 1.0);
                    transform.translate(-orientationInfo.getHeight(), 0);
                    transform.translate(0, orientationInfo.getWidth());
                    transform.rotate(3 * Math.PI / 2);
                    break;
                case 8: // 3 PI/2
                    // The turn maps (x, y) to (y, -x), and the shift gives (y, w - x). For 400 by
                    // 300, (0, 0) goes to (0, 400).
                    transform.translate(0, orientationInfo.getWidth());
                    transform.rotate(3 * Math.PI / 2);
                    break;
                default:
                    break;
            }
            return transform;
        }

    }


    /**
     * This class stores information about the image orientation.
     */
    private static class ImageOrientationInfo {

        /**
         * Holds -1 when the file has no orientation tag.
         */
        private final int orientation;
        private final int width;
        private final int height;

        /**
         * Creates the object.
         *
         * @param orientation the orientation flag
         * @param width       the width of the image
         * @param height      the height of the image
         */
        public ImageOrientationInfo(final int orientation, final int width, final int height) {
            this.orientation = orientation;
            this.width = width;
            this.height = height;
        }

        /**
         * Gets the orientation flag.
         *
         * @return the orientation flag
         */
        public int getOrientation() {
            return this.orientation;
        }

        /**
         * Gets the width of the image.
         *
         * @return the width
         */
        public int getWidth() {
            return this.width;
        }

        /**
         * Gets the height of the image.
         *
         * @return the height
         */
        public int getHeight() {
            return this.height;
        }

        /**
         * Gets a comprehensive string representation for the object.
         *
         * @return the string representation for this object
         */
        @Override
        public String toString() {
            // For example "4000 x 3000, orientation 6".
            return String.format("%d x %d, orientation %d", this.width, this.height, this.orientation);
        }

    }

}
