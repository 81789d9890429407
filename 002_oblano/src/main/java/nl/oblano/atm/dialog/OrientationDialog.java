/*
 * Shows a JPEG with a non-normal EXIF orientation tag, lets the user produce an upright copy, and
 * can replace the original file with that copy. loadImage reads the orientation and shows a
 * preview; Adjust is enabled only when the tag is above 1. Adjust writes the rotated or mirrored
 * pixels to a temporary file and previews it, and only then is Save enabled. Save puts the
 * temporary file in place of the original. OrientationUtil reads the tag with the
 * metadata-extractor library and builds the affine transform for each EXIF orientation value from
 * 2 to 8.
 */
package nl.oblano.atm.dialog;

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

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import nl.oblano.application.swing.components.LocalizedButton;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.SelectableGroup;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.editor.family.ImagePanel;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppException;
import nl.oblano.util.ImageUtils;

/**
 * Dialog for adjusting image orientation.
 */

public final class OrientationDialog extends AtmDialog {

    private static final Logger LOG = LoggerFactory.getLogger(OrientationDialog.class);
    /**
     * Serves both as the bound for scaling preview images and as the dialog's minimum size.
     */
    private static final Dimension PREVIEW_SIZE = new Dimension(500, 500);

    private final OrientationPanel imagePanel;

    public OrientationDialog(final MainWindow mainWindow) {
        super(mainWindow);
        setDialogTitle(Literals.literal("Title|AdjustOrientationFlag"));
        setResizable(true);
        setMinimumSize(PREVIEW_SIZE);
        imagePanel = new OrientationPanel();
        setCancelText(Literals.literal("Button|Close"));
        final ButtonPanel buttonBar = new ButtonPanel(getCancelButton());
        add(imagePanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        setManualItem(ActionType.MATERIAL_IMG_ORIENTATION.getManualItem());
    }

    @Override
    public String getStorageKey() {
        // A fixed key, shared by every image this dialog shows.
        return "ImageOrientationDialog";
    }

    public void loadImage(final File imageFile) {
        try {
            // If loading or metadata reading fails, the dialog is not shown; the user gets an
            // error and the exception is logged.
            imagePanel.loadImage(imageFile);
            setVisible(true);
        } catch (final Exception e) {
            MessageDialogs.showError(this, new MessageKey("Msg|FailedToLoadImage", imageFile));
            LOG.error(Messages.getText("Msg|FailedToLoadImage", imageFile), e);
        }
    }

    private class OrientationPanel extends BorderedPanel {

        private final ImagePanel preview;
        private final LocalizedButton adjustButton;
        private final LocalizedButton saveButton;

        /**
         * The file that was loaded and that Save replaces.
         */
        private File originalFile;
        /**
         * The temporary file holding the adjusted image; Save moves it over originalFile.
         */
        private File adjustedFile;

        public OrientationPanel() {
            super();
            final OrientationActionHandler actionHandler = new OrientationActionHandler();
            preview = new ImagePanel(null);
            adjustButton = new LocalizedButton(Literals.literal("Button|Adjust"));
            adjustButton.addActionListener(actionHandler);
            saveButton = new LocalizedButton(Literals.literal("Button|Save"));
            saveButton.addActionListener(actionHandler);
            add(preview, BorderLayout.CENTER);
            add(new ButtonPanel(new AbstractButton[]{adjustButton, saveButton}), BorderLayout.SOUTH);
        }

        public void loadImage(final File file) throws AppException, IOException, MetadataException, ImageProcessingException {
            originalFile = file;
            showPreview(file);
            // Values of 1 or less mean the image needs no change, and -1 means the tag is absent,
            // so in both cases Adjust stays disabled.
            adjustButton.setEnabled(OrientationUtil.readOrientation(file).getOrientation() > 1);
            saveButton.setEnabled(false);
        }

        public void adjust() {
            try {
                adjustedFile = File.createTempFile("ATmTest", ".jpg");
                // Marks the temporary file for removal when the JVM exits, in case Save never
                // moves it.
                adjustedFile.deleteOnExit();
                // A false result means nothing was written, for example for a non-jpg format; this
                // is turned into the same failure path as an exception.
                if (!OrientationUtil.adjustOrientation(originalFile, adjustedFile)) {
                    throw new AppException(Literals.literal("Msg|FailedToAdjustOrientationFlag"));
                }
                showPreview(adjustedFile);
                saveButton.setEnabled(true);
            } catch (final Exception e) {
                MessageDialogs.showError(OrientationDialog.this, Literals.literal("Msg|FailedToAdjustOrientationFlag"));
                LOG.error(Messages.getText("Msg|FailedToAdjustOrientationFlag"), e);
                if (adjustedFile != null) {
                    adjustedFile.delete();
                }
                // After a failure the temporary file is removed and the dialog closes, so Save can
                // never act on a missing file.
                OrientationDialog.this.cancel();
            }
            // Runs after success and after failure alike, so Adjust can be used at most once per
            // loaded image.
            adjustButton.setEnabled(false);
        }

        public void save() {
            // The original is first renamed to a backup, so it still exists on disk until the
            // adjusted file has been moved into its place.
            final File backupFile = new File(originalFile.getPath() + ".#sav#");
            try {
                Files.move(originalFile.toPath(), backupFile.toPath());
                Files.move(adjustedFile.toPath(), originalFile.toPath());
                // The backup is deleted only after both moves have succeeded.
                Files.delete(backupFile.toPath());
                // Save is disabled after success because the adjusted file has now become the
                // original.
                saveButton.setEnabled(false);
            } catch (final Exception e) {
                MessageDialogs.showError(OrientationDialog.this, Literals.literal("Msg|FailedToSaveImage"));
                LOG.error(Messages.getText("Msg|FailedToSaveImage"), e);
                adjustedFile.delete();
                OrientationDialog.this.cancel();
            }
        }

        private void showPreview(final File file) throws AppException, IOException {
            // The preview is emptied and laid out before scaling starts, so if scaleFile throws,
            // the panel shows nothing rather than the previous image.
            preview.setImage((Image) null);
            revalidate();
            repaint();
            preview.setImage(ImageUtils.scaleFile(file, PREVIEW_SIZE));
            revalidate();
            repaint();
        }

        private class OrientationActionHandler implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // One handler serves both buttons and chooses the action by comparing the event
                // source.
                if (e.getSource() == adjustButton) {
                    adjust();
                } else if (e.getSource() == saveButton) {
                    save();
                }
            }

        }

    }

    /**
     * Utility for adjusting image orientation based on EXIF metadata.
     */

    private static class OrientationUtil {

        /**
         * Returns true only when targetFile was written, which needs format "jpg", an orientation
         * above 1 and a readable image. In every other case targetFile is not written.
         */
        public static boolean adjustOrientation(final File imageFile, final File targetFile)
                throws AppException, IOException, MetadataException, ImageProcessingException {
            // Only the "jpg" format is processed; other formats return false without reading
            // metadata.
            final String ext = ImageUtils.getImageFormat(imageFile);
            if (ext.equals("jpg")) {
                final OrientationInfo info = readOrientation(imageFile);
                if (info.getOrientation() <= 1) {
                    return false;
                }
                final BufferedImage image = ImageUtils.read(imageFile);
                if (image == null) {
                    return false;
                }
                final BufferedImage adjustedImage = applyOrientation(image, info);
                // The output is written in the same format string, jpg, to the target file.
                ImageIO.write(adjustedImage, ext, targetFile);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Reads the orientation from the EXIF IFD0 directory and the pixel size from the JPEG
         * directory. A missing or unreadable orientation tag gives -1, while a missing JPEG
         * directory throws ImageProcessingException.
         */
        public static OrientationInfo readOrientation(final File file)
                throws IOException, MetadataException, ImageProcessingException {
            final Metadata metadata = ImageMetadataReader.readMetadata(file);
            final Directory exifDir = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
            final JpegDirectory jpegDir = metadata.getFirstDirectoryOfType(JpegDirectory.class);
            int orientation = -1;
            try {
                if (exifDir != null) {
                    orientation = exifDir.getInt(ExifIFD0Directory.TAG_ORIENTATION);
                }
            } catch (MetadataException ignored) {
            }
            if (jpegDir != null) {
                final int width = jpegDir.getImageWidth();
                final int height = jpegDir.getImageHeight();
                return new OrientationInfo(orientation, width, height);
            } else {
                throw new ImageProcessingException("JpegDirectory is null");
            }
        }

        private static BufferedImage applyOrientation(final BufferedImage image, final OrientationInfo info) {
            final AffineTransform trans = createTransform(info);
            final AffineTransformOp op =
                    new AffineTransformOp(trans, AffineTransformOp.TYPE_BICUBIC);
            // EXIF orientations 5 to 8 swap the axes, so the output canvas swaps width and height:
            // a 4000 x 3000 image with orientation 6 becomes 3000 x 4000.
            int w;
            int h;
            if (info.getOrientation() < 5) {
                w = info.getWidth();
                h = info.getHeight();
            } else {
                w = info.getHeight();
                h = info.getWidth();
            }
            // The destination keeps the source image type; its size comes from the JPEG directory,
            // not from the decoded image.
            return op.filter(image, new BufferedImage(w, h, image.getType()));
        }

        private static AffineTransform createTransform(final OrientationInfo info) {
            final AffineTransform trans = new AffineTransform();
            // Each transform maps a source pixel (x, y) into the output canvas. For case 6 the
            // rotation turns (x, y) into (-y, x) and the translation adds the height: in a 4000 x
            // 3000 image, (0, 0) goes to (3000, 0) and (4000, 3000) goes to (0, 4000). Any value
            // not listed, such as 1, leaves the identity.
            switch (info.getOrientation()) {
                case 2:
                    // Mirrors horizontally: (x, y) goes to (width - x, y), so x = 0 lands at the
                    // right edge.
                    trans.scale(-1, 1);
                    trans.translate(-info.getWidth(), 0);
                    break;
                case 3:
                    // Rotates by 180 degrees about the image: (x, y) goes to (width - x, height -
                    // y).
                    trans.translate(info.getWidth(), info.getHeight());
                    trans.rotate(Math.PI);
                    break;
                case 4:
                    // Mirrors vertically: (x, y) goes to (x, height - y).
                    trans.scale(1, -1);
                    trans.translate(0, -info.getHeight());
                    break;
                case 5:
                    // Together these give (x, y) to (y, x), a transpose across the main diagonal
                    // that needs no translation.
                    trans.rotate(-Math.PI / 2);
                    trans.scale(-1, 1);
                    break;
                case 6:
                    trans.translate(info.getHeight(), 0);
                    trans.rotate(Math.PI / 2);
                    break;
                case 7:
                    // Together these map (x, y) to (height - y, width - x), a transpose across the
                    // other diagonal that stays within the swapped canvas.
                    trans.scale(-1, 1);
                    trans.translate(-info.getHeight(), 0);
                    trans.translate(0, info.getWidth());
                    trans.rotate(3 * Math.PI / 2);
                    break;
                case 8:
                    // Rotates by 270 degrees: (x, y) goes to (y, width - x), so the top-left pixel
                    // lands at the bottom-left.
                    trans.translate(0, info.getWidth());
                    trans.rotate(3 * Math.PI / 2);
                    break;
            }

            return trans;
        }

    }

    /**
     * Holds the EXIF orientation value, -1 when absent, along with the pixel width and height from
     * the JPEG directory; the transform code reads all three.
     */
    private static class OrientationInfo {

        private final int orientation;
        private final int width;
        private final int height;

        public OrientationInfo(final int orientation, final int width, final int height) {
            this.orientation = orientation;
            this.width = width;
            this.height = height;
        }

        public int getOrientation() {
            return orientation;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        @Override
        public String toString() {
            return String.format("%d x %d, orientation %d", width, height, orientation);
        }

    }

}
