/*
 * Places the local file panel and the remote table panel side by side in a horizontal split pane
 * and exposes both to callers. reload delegates to the split pane's reset.
 */
package nl.oblano.fth.split;

import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.widgets.HorizontalSplitPane;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.browser.popup.LocalFilePanel;
import nl.oblano.fth.browser.action.RemoteTablePanel;

/**
 * Panel showing the source and target panels in a horizontal split pane.
 */
public final class SplitPanel extends BorderedPanel {

    private final LocalFilePanel source;
    private final RemoteTablePanel target;
    private final HorizontalSplitPane splitPane;


    /**
     * Both panels are created with the same main window, the local panel passed first to the split
     * pane and the remote panel second.
     */
    public SplitPanel(final MainWindow mainWindow) {
        source = new LocalFilePanel(mainWindow);
        target = new RemoteTablePanel(mainWindow);
        splitPane = new HorizontalSplitPane(source, target);
        add(splitPane);
    }

    public LocalFilePanel getSource() {
        return source;
    }

    public RemoteTablePanel getTarget() {
        return target;
    }

    public void reload() {
        splitPane.reset();
    }

}
