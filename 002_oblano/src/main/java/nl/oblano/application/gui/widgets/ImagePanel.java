package nl.oblano.application.gui.widgets;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Panel that shows an image, scaled to fit the panel and centered. Its control
 * component is a zoom slider: 100 shows the image fitted in the panel.
 */
public class ImagePanel extends JPanel {

    private final JSlider zoomSlider;

    private Image image;

    public ImagePanel() {
        super();
        zoomSlider = new JSlider(10, 100, 100);
        zoomSlider.addChangeListener(e -> repaint());
    }

    /**
     * Returns the component that controls the zoom factor of the image.
     *
     * @return the zoom control
     */
    public JComponent getControlComponent() {
        return zoomSlider;
    }

    /**
     * Sets the image to show.
     *
     * @param image the image, or {@code null} for none
     */
    public void setImage(final Image image) {
        this.image = image;
        repaint();
    }

    @Override
    protected void paintComponent(final Graphics g) {
        super.paintComponent(g);
        if (image == null) {
            return;
        }
        final int imageWidth = image.getWidth(this);
        final int imageHeight = image.getHeight(this);
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        // Fitted, never enlarged, then reduced by the zoom factor.
        double scale = Math.min(1.0, Math.min((double) getWidth() / imageWidth, (double) getHeight() / imageHeight));
        scale = scale * zoomSlider.getValue() / 100.0;
        final int width = (int) (imageWidth * scale);
        final int height = (int) (imageHeight * scale);
        final Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(image, (getWidth() - width) / 2, (getHeight() - height) / 2, width, height, this);
    }

}
