/*
 * Panel that paints an image at its top-left corner, falls back to a default image when given
 * null, sizes itself to the image once its dimensions are known, and shows the title as its
 * tooltip.
 */
package nl.oblano.atm.editor.family;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.atm.editor.field.ImageEditable;
import nl.oblano.messages.Translatable;

/**
 * Class for creating a panel containing an image.
 */
public final class ImagePanel extends TooltipPanel implements ImageEditable {

    private final Image defaultImage;

    private Image image;


    public ImagePanel(final Image defaultImage) {
        super();
        this.defaultImage = defaultImage;
    }

    @Override
    public void clear() {
        setImage((Image)null);
        setTitle(null);
    }

    @Override
    public void paintComponent(final Graphics g) {
        if (image == null) {
            super.paintComponent(g);
        }
        else {
            // Drawn unscaled at the origin with no image observer.
            g.drawImage(image, 0, 0, null);
        }
    }

    public Image getImage() {
        return image;
    }

    public void setImage(final Image image) {
        this.image = image;
        // Null is replaced by the default image. If that default is also null, paintComponent
        // falls back to ordinary panel painting.
        if (image == null) {
            this.image = defaultImage;
        }
        repaint();
        if (this.image != null) {
            final int width = this.image.getWidth(this);
            final int height = this.image.getHeight(this);
            // getWidth and getHeight return -1 while the image is not yet loaded. In that case the
            // size is left unchanged; the panel is passed as the observer.
            if (width != -1 && height != -1) {
                final Dimension size = new Dimension(width, height);
                setMinimumSize(size);
                setPreferredSize(size);
            }
        }
    }

    /**
     * Sets the title of the image, shown as its tooltip.
     *
     * @param title the title, or {@code null} for none
     */
    @Override
    public void setTitle(final Translatable title) {
        setToolTipValue(title);
    }

}
