package nl.oblano.application.ui;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * Screen and window placement helpers.
 * <p>
 * In a Wayland session the pointer position is not used to pick a screen;
 * the default screen device is used instead. On the native Wayland toolkit
 * window locations are not set.
 */
public final class ScreenUtils
{

    /**
     * Returns true if this session looks like a Wayland session, based on the
     * {@code XDG_SESSION_TYPE} and {@code WAYLAND_DISPLAY} environment variables.
     */
    public static boolean isWayland()
    {
        try
        {
            // Either variable is enough to count as Wayland. If reading the environment is
            // refused, the session is treated as not Wayland.
            return "wayland".equalsIgnoreCase(System.getenv("XDG_SESSION_TYPE"))
                    || System.getenv("WAYLAND_DISPLAY") != null;
        }
        catch(SecurityException e)
        {
            return false;
        }
    }

    /**
     * True when the default AWT toolkit is {@code sun.awt.X11.XToolkit}.
     */
    public static boolean isX11Toolkit()
    {
        Toolkit tk = Toolkit.getDefaultToolkit();
        return "sun.awt.X11.XToolkit".equals(tk.getClass().getName());
    }

    /**
     * True when the class name of the default AWT toolkit ends with {@code WLToolkit}.
     */
    public static boolean isWaylandToolkit()
    {
        Toolkit tk = Toolkit.getDefaultToolkit();
        return tk.getClass().getName().endsWith("WLToolkit");
    }

    /**
     * True when the default AWT toolkit is not the Wayland toolkit.
     */
    public static boolean isNotWaylandToolkit()
    {
        return !isWaylandToolkit();
    }

    /**
     * Default graphics configuration for the default screen device.
     *
     * @return configuration for the default screen device
     */
    public static GraphicsConfiguration getDefaultConfiguration()
    {
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsDevice device = env.getDefaultScreenDevice();
        return device.getDefaultConfiguration();
    }

    /**
     * Graphics configuration for the screen currently containing the pointer.
     * <p>
     * Wayland sessions, and cases where the pointer device cannot be
     * determined, use the default screen configuration instead.
     */
    public static GraphicsConfiguration getPointerConfiguration()
    {
        // In a Wayland session the pointer position is not used to pick a screen. Elsewhere,
        // getPointerInfo can return null or throw in a headless environment; both cases fall
        // through to the default screen.
        if(!isWayland())
            try
            {
                PointerInfo pointerInfo = MouseInfo.getPointerInfo();
                if(pointerInfo != null && pointerInfo.getDevice() != null)
                    return pointerInfo.getDevice().getDefaultConfiguration();
            }
            catch(HeadlessException | SecurityException e)
            {
                // Fall back to the default screen below.
            }
        return getDefaultConfiguration();
    }

    /**
     * Chooses the screen configuration with the largest overlap of the
     * supplied geometry.
     *
     * @param bounds geometry in global virtual-screen coordinates
     * @return matching screen configuration, or {@code null} when no screen overlaps
     */
    public static GraphicsConfiguration getConfigurationForBounds(Rectangle bounds)
    {
        // Starting at area 0 means only a real overlap can win, so the result is null when no
        // screen overlaps. On equal overlap the first device in getScreenDevices order is kept.
        GraphicsConfiguration best = null;
        long bestArea = 0L;
        GraphicsEnvironment env = GraphicsEnvironment.getLocalGraphicsEnvironment();
        for(GraphicsDevice device : env.getScreenDevices())
        {
            GraphicsConfiguration gc = device.getDefaultConfiguration();
            Rectangle intersection = gc.getBounds().intersection(bounds);
            if(!intersection.isEmpty())
            {
                // The product is taken in long because width * height of large rectangles
                // overflows int, e.g. 50000 * 50000 = 2,500,000,000.
                long area = intersection.width * (long) intersection.height;
                if(area > bestArea)
                {
                    best = gc;
                    bestArea = area;
                }
            }
        }
        return best;
    }

    /**
     * Returns the screen configuration for a showing window.
     *
     * @param window window to inspect
     * @return owning screen configuration, the window's own configuration, or the pointer screen
     */
    public static GraphicsConfiguration getConfigurationForWindow(Window window)
    {
        if(window != null && window.isShowing())
        {
            GraphicsConfiguration gc = getConfigurationForBounds(window.getBounds());
            if(gc != null)
                return gc;
            // This is reached when a showing window overlaps no screen, for example because it was
            // moved fully off-screen.
            return window.getGraphicsConfiguration();
        }
        return getPointerConfiguration();
    }

    /**
     * Usable screen area, excluding insets such as panels and menu bars.
     *
     * @param graphicsConfiguration screen whose insets are excluded
     * @return bounds available for application windows
     */
    public static Rectangle getUsableBounds(GraphicsConfiguration graphicsConfiguration)
    {
        Rectangle usableBounds = graphicsConfiguration.getBounds();
        Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(graphicsConfiguration);
        // Example: a 1920x1080 screen at (0,0) with a 30 px top panel gives (0,30,1920,1050).
        return new Rectangle(usableBounds.x + screenInsets.left,
                usableBounds.y + screenInsets.top,
                usableBounds.width - screenInsets.left - screenInsets.right,
                usableBounds.height - screenInsets.top - screenInsets.bottom);
    }

    /**
     * Usable area for the screen that owns a window.
     *
     * @param window window to inspect
     * @return insets-adjusted usable bounds for that window's current screen
     */
    public static Rectangle getUsableBoundsForWindow(Window window)
    {
        return getUsableBounds(getConfigurationForWindow(window));
    }

    /**
     * Calculates a point that centers a rectangle horizontally and places it
     * near the golden-ratio vertical position of the available area.
     *
     * @param availableBounds area into which the rectangle should be placed
     * @param rectangleSize   size of the rectangle being placed
     * @return top-left corner of the placed rectangle
     */
    public static Point getCenteredLocation(Rectangle availableBounds, Dimension rectangleSize)
    {
        /*
         * 1.618 is the golden ratio.
         */
        int x = availableBounds.x + (availableBounds.width - rectangleSize.width) / 2;
        // The rectangle's centre is placed at height - height/1.618 from the top, which is above
        // the middle. Example: y=0, height=1000, rectangle height 200 gives 1000 - 618.05 - 100 =
        // 281 (cast truncates), against 400 for plain centring. The x value goes left of
        // availableBounds.x when the rectangle is wider than the area.
        int y = (int)(availableBounds.y + availableBounds.height -
                availableBounds.height / 1.618 - rectangleSize.height / 2);
        // Tall rectangles would end up within 20 px of the top or above it, so plain centring is
        // used instead. Example: height 1000 and rectangle 800 gives -18, which becomes
        // (1000-800)/2 = 100.
        if(y < availableBounds.y + 20)
            y = availableBounds.y + (availableBounds.height - rectangleSize.height) / 2;
        return new Point(x, y);
    }

    /**
     * Clamps a dimension so it cannot exceed the supplied bounds.
     *
     * @param dimension requested dimension
     * @param bounds    maximum allowed size
     * @return dimension limited to the bounds
     */
    public static Dimension limitDimension(Dimension dimension, Rectangle bounds)
    {
        return new Dimension(Math.min(dimension.width, bounds.width), Math.min(dimension.height, bounds.height));
    }

    /**
     * Clamps a rectangle so it remains fully inside the supplied bounds.
     *
     * @param rectangle geometry to fit
     * @param bounds    allowed area
     * @return adjusted rectangle whose size also respects the bounds
     */
    public static Rectangle fitRectangle(Rectangle rectangle, Rectangle bounds)
    {
        // The size is clamped first, so the position range below is never inverted. Example:
        // bounds x 0..1920 and rectangle x=1800 width 400 give x = max(0, min(1800, 1520)) = 1520.
        Rectangle fittedRectangle = new Rectangle(rectangle.getLocation(), limitDimension(rectangle.getSize(), bounds));
        fittedRectangle.x = Math.max(bounds.x,
                Math.min(fittedRectangle.x, bounds.x + bounds.width - fittedRectangle.width));
        fittedRectangle.y = Math.max(bounds.y,
                Math.min(fittedRectangle.y, bounds.y + bounds.height - fittedRectangle.height));
        return fittedRectangle;
    }


    /**
     * Moves a window to the screen identified by some geometry, keeping the
     * window size, placing the window within that geometry and keeping it
     * inside the usable screen area.
     *
     * @param window         window to move
     * @param targetBounds   desired placement, also used to choose a screen
     */
    public static void moveWindowToScreen(Window window,
                                          Rectangle targetBounds)
    {
        // On the native Wayland toolkit this returns without touching the window.
        if(!isNotWaylandToolkit())
            // The window location is not set on the native Wayland toolkit.
            return;
        // The screen is chosen by overlap with targetBounds. With no overlap the pointer screen is
        // used, but the window is still centred on targetBounds and only then clamped into that
        // screen.
        GraphicsConfiguration targetConfiguration = getConfigurationForBounds(targetBounds);
        if(targetConfiguration == null)
            targetConfiguration = getPointerConfiguration();
        Rectangle usableBounds = getUsableBounds(targetConfiguration);
        Rectangle movedBounds
                = new Rectangle(getCenteredLocation(targetBounds, window.getSize()), window.getSize());
        window.setLocation(fitRectangle(movedBounds, usableBounds).getLocation());
    }

    /**
     * Places a window using the calling component's geometry where available.
     *
     * @param window          window to place
     * @param anchorBounds    preferred geometry, typically a parent component
     *                        in global coordinates, or {@code null}
     * @param preferredSize   dimension to use when no geometry exists yet
     */
    public static void placeWindow(Window window,
                                   Rectangle anchorBounds,
                                   Dimension preferredSize)
    {
        // anchorBounds is applied as full bounds (location and size), clamped to the usable area
        // of the screen it overlaps most.
        GraphicsConfiguration anchorConfiguration
                = anchorBounds != null ? getConfigurationForBounds(anchorBounds) : null;
        // On the Wayland toolkit, or when the anchor overlaps no screen, only the size is applied.
        // Placement is then left to moveWindowToScreen, which does not move the window on Wayland.
        if(anchorConfiguration != null && isNotWaylandToolkit())
        {
            window.setBounds(fitRectangle(anchorBounds, getUsableBounds(anchorConfiguration)));
            return;
        }
        Rectangle usableBounds = getUsableBounds(getPointerConfiguration());
        // The anchor's size is still used when it overlaps no screen.
        Dimension dimension = anchorBounds != null ? anchorBounds.getSize() : preferredSize;
        window.setSize(limitDimension(dimension, usableBounds));
        // Passing the usable bounds as target centres the window on the pointer screen.
        moveWindowToScreen(window, usableBounds);
    }

}
