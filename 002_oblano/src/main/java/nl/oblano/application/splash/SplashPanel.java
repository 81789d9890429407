package nl.oblano.application.splash;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.data.Library;
import nl.oblano.io.UrlUtils;
import nl.oblano.messages.Messages;
import nl.oblano.util.AppPaths;

/**
 * Panel that shows the splash screen.
 */
public final class SplashPanel extends JPanel {

    // Private static fields
    private static final Font titleFont = new Font("Lucida Sans", Font.PLAIN, 32);
    private static final Font subtitleFont = new Font("Lucida Sans", Font.PLAIN, 16);
    private static final Font textFont = new Font("Lucida Sans", Font.PLAIN, 14);
    /**
     * Fixed size returned by getPreferredSize, so the window's pack uses it whatever the image
     * size is.
     */
    private static final Dimension preferredSize = new Dimension(566, 366);

    // Private fields
    private Image image;
    /**
     * Set once, on the first paint, and read by isLoaded from the thread waiting in SplashWindow.
     */
    private boolean loaded;

    /**
     * Constructor.
     *
     * @param library the library for which to display the splash screen
     */
    public SplashPanel(final Library library) {
        final File file = AppPaths.getLogoScreenFile(library.getName());
        try {
            // A missing file is thrown into the same catch as a read failure, so both are handled
            // alike.
            if (!file.exists()) {
                throw new Exception("File not found " + file);
            }
            // Turns off ImageIO's disk cache, so reading the logo needs no temporary cache file.
            ImageIO.setUseCache(false);
            image = ImageIO.read(file);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        setLayout(new MigLayout("insets 0", "[pref]"));
        // The info panel sits 50 pixels from the left and 180 from the top, over the drawn image.
        add(new InfoPanel(library), "gapbefore 50, gaptop 180");
    }

    @Override
    public void paintComponent(final Graphics g) {
        super.paintComponent(g);
        g.drawImage(image, 0, 0, null);
        // Notification happens only on the first paint; the synchronized block is needed because
        // notifyAll requires holding the panel's monitor.
        if (!loaded) {
            loaded = true;
            synchronized (this) {
                notifyAll();
            }
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return preferredSize;
    }

    /**
     * Returns 'true' if the panel is loaded.
     *
     * @return 'true' if the panel is loaded
     */
    public boolean isLoaded() {
        return loaded;
    }

    // -----------------------------------------------------------------
    //  Private inner classes
    // -----------------------------------------------------------------

    private class InfoPanel extends JPanel {

        InfoPanel(final Library library) {
            super();
            final JLabel name = new JLabel(library.getDisplayName());
            name.setFont(titleFont);
            name.setForeground(Color.white);
            String versionText = null;
            // Uses the translated version text when bundles exist; if no bundle is loaded or the
            // key comes back unchanged because there is no translation, it falls back to "Version
            // " plus the version.
            if (!Messages.hasNoBundles()) {
                versionText = Messages.getText("Text|Version", library.getVersion());
            }
            if ((versionText == null) || versionText.equals("Text|Version")) {
                versionText = "Version " + library.getVersion();
            }
            final JLabel version = new JLabel(versionText);
            version.setFont(subtitleFont);
            final JLabel copyright = new JLabel("© " + library.getDescription() + "  " + library.getDate());
            copyright.setFont(textFont);
            // An empty label is still added when there is no license, so the layout keeps the same
            // rows.
            JLabel url = new JLabel();
            if ((library.getLicense() != null) && !library.getLicense().isEmpty()) {
                // The label shows the library URL, while a click browses to the license string
                // passed to LinkListener.
                url = new JLabel(library.getUrl());
                url.setFont(textFont);
                url.addMouseListener(new LinkListener(library.getLicense()));
            }
            setLayout(new MigLayout("insets 0, wrap 1, gapy 2", "[pref]"));
            add(name, "gapbottom 5");
            add(version, "gapbottom 12");
            add(copyright);
            add(url);
            setOpaque(false);
        }

    }

    private class LinkListener extends MouseAdapter {

        private final String url;

        public LinkListener(final String url) {
            super();
            this.url = url;
        }

        /**
         * LinkListener is no component itself, so setCursor changes the cursor of the enclosing
         * SplashPanel.
         */
        @Override
        public void mouseEntered(final MouseEvent e) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }

        @Override
        public void mouseExited(final MouseEvent e) {
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        @Override
        public void mouseClicked(final MouseEvent e) {
            try {
                // Any failure to open the browser, including an unsupported Desktop or a bad URI,
                // is ignored silently.
                Desktop.getDesktop().browse(UrlUtils.toURI(url));
            } catch (final Exception ex) {
                // Ignore this
            }
        }
    }

}
