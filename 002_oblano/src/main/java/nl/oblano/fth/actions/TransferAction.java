package nl.oblano.fth.actions;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.table.DataTable;
import nl.oblano.application.ui.IconLibrary;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.data.CompareData;
import nl.oblano.fth.data.RemoteFile;
import nl.oblano.fth.data.SitePaths;
import nl.oblano.messages.Literals;

/**
 * Transfers the selected rows of a folder comparison. UPLOAD copies the local file to the server,
 * DELETE removes a file that exists only on the server, and SYNCHRONIZE does both, so the server
 * ends up like the local folder. Transferred rows are marked as resolved.
 */
public final class TransferAction extends AppAction {

    /**
     * What the action does with the selected rows.
     */
    public enum Mode {
        SYNCHRONIZE, UPLOAD, DELETE
    }

    private final MainWindow app;
    private final DataTable<CompareData> table;
    private final Mode mode;

    public TransferAction(final MainWindow app, final DataTable<CompareData> table, final Mode mode) {
        this.app = app;
        this.table = table;
        this.mode = mode;
        if (mode == Mode.UPLOAD) {
            setName(Literals.literal("Action|Compare|Upload"));
            setTooltip(Literals.literal("Action|Compare|Upload"));
            setIcons(IconLibrary.IconName.UPLOAD);
        } else if (mode == Mode.DELETE) {
            setName(Literals.literal("Action|Compare|Delete"));
            setTooltip(Literals.literal("Action|Compare|Delete"));
            setIcons(IconLibrary.IconName.EDIT_DELETE);
        } else {
            setName(Literals.literal("Action|Compare|Synchronize"));
            setTooltip(Literals.literal("Action|Compare|Synchronize"));
            setIcons(IconLibrary.IconName.REFRESH_PAGES);
        }
        setActionCommand("TransferAction");
    }

    /**
     * Remote files of another type than the local one are deleted before the local one is
     * uploaded. Rows that need no transfer are skipped.
     */
    @Override
    public void actionPerformed(final ActionEvent e) {
        final List<CompareData> rows = new ArrayList<>();
        final List<RemoteFile> deletions = new ArrayList<>();
        final List<String> uploads = new ArrayList<>();
        SitePaths site = null;
        for (final CompareData data: table.getSelectedItems()) {
            if (!data.isTransferable()) {
                continue;
            }
            final CompareData.FileState state = data.getFileState();
            final boolean delete = state == CompareData.FileState.REMOTE_ONLY
                    || state == CompareData.FileState.DIFFERENT_TYPE;
            final boolean upload = state != CompareData.FileState.REMOTE_ONLY;
            if ((delete && mode == Mode.UPLOAD) || (upload && mode == Mode.DELETE)) {
                continue;
            }
            if (delete) {
                deletions.add(data.getRemoteFile());
            }
            if (upload) {
                uploads.add(data.getLocalEntry().getRelativePath());
            }
            site = data.getSite();
            rows.add(data);
        }
        if (rows.isEmpty()) {
            return;
        }
        boolean done = true;
        if (!deletions.isEmpty()) {
            done = app.getSession().deleteFiles(deletions);
        }
        if (done && !uploads.isEmpty()) {
            done = app.getSession().uploadFilesFromDirectory(site.getLocalDir(), uploads, site.getRemotePath());
        }
        if (done) {
            for (final CompareData data: rows) {
                data.resolve();
            }
        }
        table.refreshData();
    }

}
