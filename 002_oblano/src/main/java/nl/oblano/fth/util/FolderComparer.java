/*
 * Compares a site's local folder tree with the server listing on a SwingWorker background thread
 * while a busy dialog is shown, and keeps only the entries that differ. compare creates a
 * ComparisonTask, which registers itself with the shared dialog, then starts it and shows the
 * dialog; done hides the dialog and removes the task again. Cancelling through the CancelListener
 * sets a flag that the listing loops check between entries, and compare then discards whatever was
 * found.
 */
package nl.oblano.fth.util;

import static nl.oblano.messages.Literals.literal;
import static nl.oblano.messages.Messages.getText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.fth.MainWindow;
import nl.oblano.fth.data.CompareData;
import nl.oblano.fth.data.RemoteFile;
import nl.oblano.fth.data.SiteConfig;
import nl.oblano.fth.data.SitePaths;
import nl.oblano.io.FileUtils;
import nl.oblano.util.AppException;
import nl.oblano.util.CancelListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class compares the files and folders to upload with those on the server.
 */
public final class FolderComparer {

    private static final Logger LOG = LoggerFactory.getLogger(FolderComparer.class);

    private final BusyDialog progressDialog;
    private final MainWindow app;


    public FolderComparer(final MainWindow app) {
        this.app = app;
        progressDialog = new BusyDialog(app);
        progressDialog.setMessage(literal("Progress|ComparingFolders"));
    }


    /**
     * Returns null when cancelled or when the comparison failed, and an empty list when nothing
     * differs; task.get waits for and yields the list compareFiles built.
     */
    public List<CompareData> compare(final SiteConfig site) {
        final ComparisonTask task = new ComparisonTask(site);
        task.execute();
        progressDialog.setVisible(true);
        if (task.isCancelRequested()) {
            MessageDialogs.showInformation(app, literal("Msg|Cancelled"));
            return null;
        } else {
            try {
                return (List<CompareData>) task.get();
            } catch (final ExecutionException e) {
                // ExecutionException wraps what doInBackground threw, such as the AppException
                // from compareFiles, so its cause is what gets shown and logged.
                MessageDialogs.showException(app, e.getCause());
                LOG.error(getText("Msg|UnexpectedError"), e.getCause());
            } catch (final InterruptedException e) {
                // nothing to do
            }
        }
        return null;
    }


    private final class ComparisonTask extends SwingWorker implements CancelListener {

        private final SiteConfig site;
        /**
         * Volatile so a cancel set outside the worker thread is seen by the loops in
         * compareDirectories.
         */
        private volatile boolean cancelled;


        ComparisonTask(final SiteConfig site) {
            this.site = site;
            cancelled = false;
            progressDialog.addTask(this);
        }


        @Override
        public void onCancel() {
            cancelled = true;
        }


        public boolean isCancelRequested() {
            return cancelled;
        }


        /**
         * Without exclusions the whole local site folder is compared with the remote folder named
         * after the site. Otherwise each listed name is compared on its own: for site folder /s,
         * site name web and entry docs, local /s/docs is paired with remote web/docs, and a remote
         * path that does not exist gives a local-only entry.
         */
        protected List<CompareData> compareFiles() throws AppException {
            final SitePaths sitePaths = new SitePaths(site.getFile(), site.getName());
            List<CompareData> data;
            try {
                if (site.getExclusions().isEmpty()) {
                    data = compareDirectories(sitePaths, site.getFile(), site.getName());
                } else {
                    data = new ArrayList<>();
                    for (final String fileName: site.getExclusions()) {
                        final File localFile = new File(site.getFile(), fileName);
                        final String remoteFileName = site.getName() + "/" + fileName;
                        if (app.getSession().getConnection().exists(remoteFileName)) {
                            data.addAll(compareDirectories(sitePaths, localFile, remoteFileName));
                        } else {
                            data.add(new CompareData(sitePaths, localFile, null));
                        }
                    }
                }
            } catch (final Exception e) {
                // Any failure, including a connection error, is wrapped here and reaches compare
                // as the cause of an ExecutionException.
                throw new AppException(literal("Msg|RemoteCommandFailed"), e);
            }
            // Entries without differences are dropped only here, so the recursion in
            // compareDirectories always works with unfiltered child lists.
            data.removeIf(d -> !d.hasDifferences());
            return data;
        }


        @Override
        protected void done() {
            // Runs after doInBackground ends, whether it returned or threw, so the dialog is
            // hidden and the task removed in either case.
            progressDialog.setVisible(false);
            progressDialog.removeTask(this);
        }


        private List<CompareData> compareDirectories(
                final SitePaths sitePaths, final File localDirectory, final String remoteDirectory) throws Exception {
            final List<CompareData> data = new ArrayList<>();
            final List<File> localFiles = FileUtils.listChildren(localDirectory);
            final List<RemoteFile> remoteFiles = app.getSession().getConnection().list(remoteDirectory);
            // A null listing yields nothing for this folder, not even its local-only entries.
            if (remoteFiles == null) {
                return data;
            }
            for (final File localFile: localFiles) {
                // Stops early on cancel; the partial list is still returned but compare ignores
                // it.
                if (cancelled) {
                    break;
                }
                boolean found = false;
                for (final RemoteFile remoteFile: remoteFiles) {
                    if (localFile.getName().equals(remoteFile.getName())) {
                        found = true;
                        if (localFile.isFile() || remoteFile.isFile()) {
                            data.add(new CompareData(sitePaths, localFile, remoteFile));
                        } else {
                            // When both are folders, recursively continue
                            final List<CompareData> s = compareDirectories(
                                    sitePaths, localFile, remoteFile.getPath());
                            // s is unfiltered, so it is empty only when neither folder has
                            // children, the remote listing was null, or cancel came first; then
                            // the folder pair itself stands in for them.
                            if (s.isEmpty()) {
                                // Add the folders themselves when nothing inside them was found
                                data.add(new CompareData(sitePaths, localFile, remoteFile));
                            } else {
                                data.addAll(s);
                            }
                        }
                        // Names are matched exactly, and only the first remote entry with a given
                        // name is paired.
                        break;
                    }
                }
                if (!found) {
                    // A local file without a match on the server
                    data.add(new CompareData(sitePaths, localFile, null));
                }
            }
            // Also check files on the server that have no local counterpart
            for (final RemoteFile remoteFile: remoteFiles) {
                if (cancelled) {
                    break;
                }
                boolean found = false;
                for (final File localFile: localFiles) {
                    if (localFile.getName().equals(remoteFile.getName())) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    // A remote file without a local counterpart
                    data.add(new CompareData(sitePaths, null, remoteFile));
                }
            }
            return data;
        }


        @Override
        protected Object doInBackground() throws Exception {
            // Runs on the worker thread; its result or exception is what task.get returns or
            // wraps.
            return compareFiles();
        }

    }

}
