package nl.oblano.util;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import nl.oblano.io.FileUtils;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

/**
 * The class contains utility functions for images.
 *
 */
public final class ImageUtils {

    /**
     * Which side scaleTo fixes; the other side follows from the aspect ratio.
     */
    public enum ScaleMode {

        WIDTH, HEIGHT
    }

    /**
     * Reads a BufferedImage from a file.
     * When ImageIO reports that the raster bands do not match the color space components,
     * the image is read through the Raster API instead.
     * @param file The image file to read
     * @return the BufferedImage
     * @throws IOException The ImageIO exception
     * @throws AppException The Exception if the source image has an invalid format
     */
    public static BufferedImage read(final File file) throws AppException, IOException {
        BufferedImage img;
        // Disables the disk cache so ImageIO buffers in memory and needs no writable temp
        // directory.
        ImageIO.setUseCache(false);
        try {
            // ImageIO.read returns null when no reader handles the file.
            img = ImageIO.read(file);
        } catch (IllegalArgumentException ex) {
            // Matched on the exact message, since ImageIO throws a plain IllegalArgumentException;
            // any other argument error becomes an AppException.
            if (ex.getMessage().equals("Numbers of source Raster bands and source color space components do not match")) {
                img = readViaRaster(file);
            } else {
                throw new AppException(Literals.literal("Msg|UnexpectedError"), ex);
            }
        }
        return img;
    }

    /**
     * Reads a BufferedImage from a file using the Raster API.
     * @param file the File to read
     * @return the BufferedImage
     * @throws IOException   The ImageIO exception
     */
    private static BufferedImage readViaRaster(final File file) throws IOException {
        // The fallback always reads as JPEG, whatever the file extension.
        try (InputStream in = new FileInputStream(file)) {
            return readJpegRaster(in);
        }
    }

    private static BufferedImage readJpegRaster(final InputStream in) throws IOException {
        // The first registered JPEG reader is used; it.next() throws if there is none.
        final Iterator<ImageReader> it = ImageIO.getImageReadersBySuffix("jpg");
        final ImageReader reader = it.next();
        final Raster raster;
        try (ImageInputStream iis = ImageIO.createImageInputStream(in)) {
            // Reads forward only and ignores metadata, as only the first image's raster is needed.
            reader.setInput(iis, true, true);
            // readRaster returns the stored components without color conversion; they are treated as
            // Y, Cb and Cr.
            raster = reader.readRaster(0, null);
        } finally {
            reader.dispose();
        }
        final int w = raster.getWidth();
        final int h = raster.getHeight();
        final BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        final int[] RGB = new int[3];
        final int[] ycc = new int[3];
        // Converts pixel by pixel, so the cost grows with width times height.
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                raster.getPixel(x, y, ycc);
                final int Y = ycc[0];
                final int Cb = ycc[1];
                final int Cr = ycc[2];
                convertYcc(Y, Cb, Cr, RGB);
                final int r = RGB[0];
                final int g = RGB[1];
                final int b = RGB[2];
                final int value = ((r & 0x0ff) << 16) | ((g & 0x0ff) << 8) | (b & 0x0ff);
                img.setRGB(x, y, value);
            }
        }
        return img;
    }

    /**
     * Chroma values are centred on 128, and each result is clamped to 0..1 before scaling back, so
     * outputs stay in 0..255. Example: Y 255 with both chroma 128 gives 255, 255, 255.
     */
    private static void convertYcc(final int Y, final int Cb, final int Cr, final int[] RGB) {
        final float x = Y / 255f;
        final float y = (Cb - 128) / 255f;
        final float z = (Cr - 128) / 255f;
        final float r = x + 1.40000f * z;
        final float g = x + -0.34300f * y + -0.71100f * z;
        final float b = x + 1.76500f * y;
        final float r0 = Math.min(1.0f, Math.max(0.0f, r));
        final float g0 = Math.min(1.0f, Math.max(0.0f, g));
        final float b0 = Math.min(1.0f, Math.max(0.0f, b));
        final float r3 = r0 * 255.0f;
        final float g2 = g0 * 255.0f;
        final float b2 = b0 * 255.0f;
        // Casting truncates, so 254.9 becomes 254.
        final int r1 = (int)r3;
        final int g1 = (int)g2;
        final int b1 = (int)b2;
        RGB[0] = r1;
        RGB[1] = g1;
        RGB[2] = b1;
    }

    /**
     * Writes the image to file.
     * @param image The image
     * @param format The image format
     * @param file The image file
     * @throws IOException  The IO exception
     */
    @SuppressWarnings({"JavadocReference", "JavadocReference"})
    public static void write(final Image image, final String format, final File file) throws IOException {
        // BufferedImages are written unchanged, keeping their type and any alpha.
        if (image instanceof BufferedImage) {
            save((BufferedImage)image, format, file);
        } else {
            // copy the image into an RGB buffered image
            final int width = image.getWidth(null);
            final int height = image.getHeight(null);
            // The image must be fully loaded: a width or height of -1 makes this constructor
            // throw. The RGB copy drops alpha.
            final BufferedImage bufImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            final Graphics2D g = bufImg.createGraphics();
            g.drawImage(image, 0, 0, null);
            g.dispose();
            save(bufImg, format, file);
        }
    }

    /**
     * Scales the image to the specified size and writes it in the format of the source file.
     *
     * @param source    the source file
     * @param target    the target file
     * @param maxSize   the image size
     * @return Dimension the size of the scaled file
     * @throws IOException the IO Exception
     * @throws AppException the Exception informing the user that the image file has an invalid format
     */
    public static Dimension scaleToFile(final File source, final File target, final Dimension maxSize) throws AppException, IOException {
        // The format comes from the source extension before reading, so an unsupported extension
        // fails early; the target is written in that format whatever its own extension.
        final String format = getImageFormat(source);
        final BufferedImage img = read(source);
        if (img == null) {
            throw new IOException("No image reader found for file: " + source);
        }
        final BufferedImage scaledImg = fitToBounds(img, maxSize);
        save(scaledImg, format, target);
        // Sizes after truncation, which may be a pixel below the bounds.
        return new Dimension(scaledImg.getWidth(null), scaledImg.getHeight(null));
    }

    /**
     * Scales the image in a file to the specified size and returns it as a BufferedImage.
     * @param file      The image file
     * @param maxSize   The image size
     * @return The scaled image
     * @throws IOException The IO Exception
     * @throws AppException The Exception informing the user that the image file has an invalid format
     */
    public static BufferedImage scaleFile(final File file, final Dimension maxSize) throws AppException, IOException {
        final BufferedImage img = read(file);
        // Null when ImageIO has no reader for the file.
        if (img == null) {
            return null;
        } else {
            return fitToBounds(img, maxSize);
        }
    }

    /**
     * Scales the image so that it fits within the specified bounds, without changing the aspect ratio.
     * @param image The image to scale
     * @param bounds The boundaries
     * @return The scaled image
     */
    public static BufferedImage fitToBounds(final BufferedImage image, final Dimension bounds) {
        // Ratio of image size to bounds per side; the larger ratio marks the side to fit. Example:
        // 4000x3000 into 800x800 gives 5.0 and 3.75, so width becomes 800 and height 600. Smaller
        // images are enlarged.
        final double wf = image.getWidth() / bounds.getWidth();
        final double hf = image.getHeight() / bounds.getHeight();
        final ScaleMode scaleMode;
        final int scalePx;
        // Equal ratios scale by height.
        if (wf > hf) {
            scaleMode = ScaleMode.WIDTH;
            scalePx = (int)bounds.getWidth();
        } else {
            scaleMode = ScaleMode.HEIGHT;
            scalePx = (int)bounds.getHeight();
        }
        return scaleTo(image, scaleMode, scalePx);
    }

    /**
     * Scales the image to the specified width or height, without changing the aspect ratio.
     * @param image The image
     * @param mode The scale mode
     * @param scalePx The width or height
     * @return The scaled image
     */
    public static BufferedImage scaleTo(
            final BufferedImage image,
            final ScaleMode mode,
            final int scalePx) {
        BufferedImage scaledImage = image;
        double factor;
        if (mode == ScaleMode.WIDTH) {
            factor = scalePx / (double)image.getWidth();
        } else {
            factor = scalePx / (double)image.getHeight();
        }
        // Example: 4000 wide to 800 halves to 2000, then 1000, then scales by 0.8 in the final
        // step.
        while (factor < 0.5) {
            // scale step-wise, at most by half in each step
            scaledImage = scaleImage(scaledImage, 0.5);
            if (mode == ScaleMode.WIDTH) {
                factor = scalePx / (double)scaledImage.getWidth();
            } else {
                factor = scalePx / (double)scaledImage.getHeight();
            }
        }
        // The final step may also enlarge, when the factor exceeds 1.
        return scaleImage(scaledImage, factor);
    }

    /**
     * Tests if the file has an image file extension.
     * @param file File
     * @return boolean True if it is an image; false otherwise
     */
    public static boolean isImageFile(final File file) {
        // Checks only the extension; the file content is not read.
        try {
            getImageFormat(file);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns the image format (jpg, png, gif or bmp) based on the file extension.
     * @param file the image file
     * @return the image format
     * @throws AppException if the file extension does not represent an image file
     */
    public static String getImageFormat(final File file) throws AppException {
        // Case-insensitive, and "jpeg" becomes "jpg" so one name is used for writing. A null
        // extension reaches the exception with a null parameter.
        final String ext = FileUtils.getFileExtension(file);
        if (ext != null) {
            final String format = ext.toLowerCase();
            switch (format) {
                case "jpg", "png", "gif", "bmp" -> {
                    return format;
                }
                case "jpeg" -> {
                    return "jpg";
                }
            }
        }
        throw new AppException(new MessageKey("Msg|InvalidImageFileExtension", ext));
    }

    /**
     * Tests if the image in a file is grey scale.
     * @param file the image file
     * @return true if the image can be read and is grey scale; false otherwise
     */
    public static boolean isGrayscale(final File file) {
        try {
            // Read without the raster fallback; any failure, including a null image, yields false.
            final BufferedImage img = ImageIO.read(file);
            // A single colour component per pixel is taken as grey without scanning pixels.
            if (img.getColorModel().getNumColorComponents() == 1) {
                return true;
            }
            final int width = img.getWidth();
            final int height = img.getHeight();
            // Loads all pixels at once: an int array of width times height entries.
            final int[] pixels = img.getRGB(0, 0, width, height, null, 0, width);
            for (int pixel : pixels) {
                final int r = (pixel & 0x00FF0000) >> 16;
                final int g = (pixel & 0x0000FF00) >> 8;
                final int b = pixel & 0x000000FF;
                // A pixel is grey only when red, green and blue are equal; alpha is ignored.
                if (r != g || r != b) {
                    return false;
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    private static BufferedImage scaleImage(final BufferedImage originalImage, final double factor) {
        // Sizes are truncated; a factor that yields 0 in either direction makes the BufferedImage
        // constructor throw.
        final int newWidth = (int)(originalImage.getWidth() * factor);
        final int newHeight = (int)(originalImage.getHeight() * factor);
        // Always TYPE_INT_RGB, so transparency is lost when scaling.
        final BufferedImage image = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_RGB);
        final Graphics2D g2d = image.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.drawImage(originalImage, 0, 0, newWidth, newHeight, null);
        g2d.dispose();
        return image;
    }

    private static void save(final BufferedImage image, final String format, final File targetFile) throws IOException {
        // Missing parent directories are created; a target with no parent path throws
        // NullPointerException.
        if (!targetFile.getParentFile().exists()) {
            Files.createDirectories(targetFile.getParentFile().toPath());
        }
        // ImageIO.write returns false instead of throwing when no writer supports the format.
        if (!ImageIO.write(image, format, targetFile)) {
            throw new IOException("No image writer found for format: " + format);
        }
    }

}
