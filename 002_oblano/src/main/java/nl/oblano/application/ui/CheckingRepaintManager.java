/*
 * Repaint manager that logs a warning with a trimmed stack trace whenever a showing component is
 * invalidated or marked dirty off the event dispatch thread, then passes the request on unchanged.
 * It takes effect only once installed as the current RepaintManager.
 */
package nl.oblano.application.ui;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckingRepaintManager extends RepaintManager {

    private static final Logger LOG = LoggerFactory.getLogger(CheckingRepaintManager.class);

    public CheckingRepaintManager() {
        LOG.info("CheckingRepaintManager activated");
    }

    @Override
    public synchronized void addInvalidComponent(final JComponent component) {
        warnIfNotInAwtThread(component);
        super.addInvalidComponent(component);
    }

    @Override
    public synchronized void addDirtyRegion(final JComponent component, final int x, final int y, final int w, final int h) {
        warnIfNotInAwtThread(component);
        super.addDirtyRegion(component, x, y, w, h);
    }

    private static void warnIfNotInAwtThread(final Component component) {
        // Components that are not showing may be touched from any thread without a warning.
        if (!SwingUtilities.isEventDispatchThread() && component.isShowing()) {
            final RuntimeException e = new IllegalStateException("Not running in AWT thread");
            final StackTraceElement[] stackTrace = e.getStackTrace();
            try {
                // Each Component frame found restarts the copy from the untrimmed trace, so the
                // last match, the Component frame nearest the top, wins and the repaint manager
                // frames above it are cut off.
                for (int i = stackTrace.length - 1; i >= 0; i--) {
                    if (isComponentFrame(stackTrace[i])) {
                        final StackTraceElement[] newStackTrace = new StackTraceElement[stackTrace.length - i];
                        System.arraycopy(stackTrace, i, newStackTrace, 0, newStackTrace.length);
                        e.setStackTrace(newStackTrace);
                    }
                }
            } catch (final Exception ignored) {
            }
            LOG.warn("Repainting component: " + component, e);
        }
    }

    /**
     * Class.forName throws for a class it can't load; that ends the loop and the trace keeps the
     * last trim made.
     */
    private static boolean isComponentFrame(final StackTraceElement element) throws Exception {
        final Class<?> aClass = Class.forName(element.getClassName());
        return Component.class.isAssignableFrom(aClass);
    }

}
