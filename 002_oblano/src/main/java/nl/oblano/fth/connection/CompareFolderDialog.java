/*
 * Shows a non-modal window with a folder comparison for one site configuration. A caller passes
 * the site and the comparison data to showFolders. That method titles the window with the
 * configuration file's normalized path and the site name, then hands the data to the comparison
 * panel. Hiding the window resets the panel first.
 */
package nl.oblano.fth.connection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import nl.oblano.application.swing.components.BookmarkBar;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.data.CompareData;
import nl.oblano.fth.data.SiteConfig;
import nl.oblano.fth.compare.table.ComparePanel;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Literals;

/**
 * Dialog for comparing two folders.
 */

public class CompareFolderDialog extends SiteDialog {

    // Private properties
    private static final Dimension minimumSize = new Dimension(600, 300);
    final private ComparePanel panel;

    /**
     * The public constructor.
     *
     * @param app Reference to the application.
     */
    public CompareFolderDialog(final MainWindow app) {

        super(app);

        setResizable(true);
        setMinimumSize(minimumSize);
        // Non-modal, so the main window stays usable while the comparison is open.
        setModal(false);

        panel = new ComparePanel(app);

        setCancelText(Literals.literal("Button|Close"));

        // Only a Close button is offered; the dialog has no OK action.
        BookmarkBar toolBar = new BookmarkBar(getCancelButton());

        add(panel, BorderLayout.CENTER);
        add(toolBar, BorderLayout.SOUTH);

    }

    @Override
    protected String getStorageKey() {
        return "CompareFolderDialog";
    }

    @Override
    public void setVisible(final boolean visible) {
        if (!visible) {
            // The reset runs before the superclass hides the window, so the next showFolders
            // starts from an empty panel.
            panel.reset();
        }
        super.setVisible(visible);
    }

    public void showFolders(final SiteConfig siteConfig,
                            final List<CompareData> folders) {
        setTitle(FileUtils.normalizedPath(siteConfig.getFile())
                + "  <->  " + siteConfig.getName());
        panel.showComparison(siteConfig, folders);
    }

}
