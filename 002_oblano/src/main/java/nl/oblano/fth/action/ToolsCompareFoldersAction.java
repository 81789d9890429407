package nl.oblano.fth.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.connection.CompareFolderDialog;
import nl.oblano.fth.data.CompareData;
import nl.oblano.fth.data.SiteConfig;
import nl.oblano.messages.EllipsisMessage;

/**
 * Compares the folder shown in the local panel with the folder shown in the remote panel and
 * shows the differences, where they can be synchronized.
 */
public final class ToolsCompareFoldersAction extends AppAction {

    private final MainWindow application;

    private CompareFolderDialog dialog;

    public ToolsCompareFoldersAction(final MainWindow application) {
        this.application = application;
        setName(new EllipsisMessage("Action|Tools|CompareFolders"));
        setActionCommand("ToolsCompareFoldersAction");
        setAccelerators(null, application.getApplicationSettings().getShortcut("ToolsCompareFoldersAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final File localFolder = application.getPanel().getSource().getCurrentDirectory();
        final String remoteFolder = application.getPanel().getTarget().getCurrentDirectory();
        final SiteConfig siteConfig = new SiteConfig(localFolder, remoteFolder);
        final List<CompareData> data = application.getSynchronizer().compare(siteConfig);
        // Null when the comparison was cancelled or failed; that has been reported already.
        if (data != null) {
            if (dialog == null) {
                dialog = new CompareFolderDialog(application);
            }
            dialog.showFolders(siteConfig, data);
            dialog.setVisible(true);
        }
    }

}
