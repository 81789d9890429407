/*
 * Runs one selected material check on a SwingWorker while a busy dialog is shown, and returns the
 * resulting table configuration. runCheck sets the dialog text, starts a CheckWorker and shows the
 * dialog. The worker's constructor registers the chosen checker with the dialog for cancelling and
 * progress, its background step builds the table, and done() unregisters the checker and hides the
 * dialog. Checker objects are created lazily on first use and kept in fields, so repeated runs of
 * the same kind on one runner reuse one instance.
 */
package nl.oblano.atm.material;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;
import nl.oblano.util.CancelListener;
import nl.oblano.util.ProgressNotifier;

public final class MaterialCheckRunner extends BaseTool {

    /**
     * Shared by every run: each worker adds its checker to it and removes that checker again in
     * done().
     */
    private final BusyDialog dialog;
    private final MainWindow application;

    /**
     * Lazily created by its getter and then reused; this one instance serves SHARED_MATERIAL,
     * UNSUPPORTED_MATERIAL, UNUSED_MATERIAL and SCAN_PAGES_WITH_DEVIANT_TITLE.
     */
    private MaterialTables sharedMaterialCheck;
    private LinkChecker materialLinkCheck;
    private LargeMaterialReport largeMaterialCheck;
    private WebPageCheck webPageLinkCheck;
    private FileConventionTable fileConventionCheck;

    public MaterialCheckRunner(final MainWindow application) {

        this.application = application;
        dialog = new BusyDialog(application);

    }

    /**
     * Blocks the caller until the check finishes and returns its table. Returns null when the
     * check threw or the wait was interrupted; a thrown cause is logged and shown to the user in
     * an exception dialog.
     */
    public TableConfig<?> runCheck(final MaterialCheckType checkType,
                                   final MaterialCheck materialCheck) {

        // Only the file-convention check has its own progress text; every other kind shows the
        // generic collecting-data text.
        String message = "Progress|CollectingData";
        if (checkType == MaterialCheckType.FILE_CONVENTION_CHECK) {
            message = "Progress|CheckingFileConventions";
        }

        dialog.setMessage(Literals.literal(message));

        CheckWorker worker = new CheckWorker(checkType, materialCheck);
        // Started before the dialog is made visible; done() hides the dialog once compute() has
        // returned or thrown.
        worker.execute();
        dialog.setVisible(true);

        try {
            // get() waits for doInBackground; the cast is needed because the worker uses the raw
            // SwingWorker type.
            return (TableConfig<?>) worker.get();
        } catch (ExecutionException e) {
            logger.error(Messages.getText("Msg|UnexpectedError"),
                         e.getCause());
            MessageDialogs.showException(application, e.getCause());
        } catch (InterruptedException ignore) {
        }

        return null;

    }

    private MaterialTables getSharedMaterialCheck() {

        if (sharedMaterialCheck == null) {
            sharedMaterialCheck = new MaterialTables(application);
        }

        return sharedMaterialCheck;

    }

    private LinkChecker getMaterialLinkCheck() {

        if (materialLinkCheck == null) {
            materialLinkCheck = new LinkChecker(application);
        }

        return materialLinkCheck;

    }

    private LargeMaterialReport getLargeMaterialCheck() {

        if (largeMaterialCheck == null) {
            largeMaterialCheck = new LargeMaterialReport(application);
        }

        return largeMaterialCheck;

    }

    private WebPageCheck getWebPageLinkCheck() {

        if (webPageLinkCheck == null) {
            webPageLinkCheck = new WebPageCheck(application);
        }

        return webPageLinkCheck;
    }

    private FileConventionTable getFileConventionCheck() {

        if (fileConventionCheck == null) {
            fileConventionCheck = new FileConventionTable(application);
        }

        return fileConventionCheck;
    }

    // #########################################################################
    // ########## Helper classes ###############################################
    // #########################################################################

    private final class CheckWorker extends SwingWorker {

        private final MaterialCheckType checkType;
        private final MaterialCheck check;
        /**
         * Registered with the dialog as a task for the duration of the run; null for kinds that
         * have none.
         */
        private final CancelListener primaryCheck;
        /**
         * Drives the dialog's progress display. SHARED_MATERIAL has a primary checker but no
         * secondary one, and four kinds have neither.
         */
        private final ProgressNotifier secondaryCheck;

        CheckWorker(final MaterialCheckType checkType,
                    final MaterialCheck check) {

            this.checkType = checkType;
            this.check = check;

            // For the two link checks and the two large-material checks, the same checker object
            // fills both roles, so it is both a dialog task and a progress source.
            switch (checkType) {
                case MATERIAL_LINK_CHECK:
                    primaryCheck = getMaterialLinkCheck();
                    break;
                case WEB_PAGE_LINK_CHECK:
                    primaryCheck = getWebPageLinkCheck();
                    break;
                case SHARED_MATERIAL:
                    primaryCheck = getSharedMaterialCheck();
                    break;
                case LARGE_MATERIAL, LARGE_PORTRAITS:
                    primaryCheck = getLargeMaterialCheck();
                    break;
                default:
                    primaryCheck = null;
            }

            switch (checkType) {
                case MATERIAL_LINK_CHECK:
                    secondaryCheck = getMaterialLinkCheck();
                    break;
                case WEB_PAGE_LINK_CHECK:
                    secondaryCheck = getWebPageLinkCheck();
                    break;
                case LARGE_MATERIAL, LARGE_PORTRAITS:
                    secondaryCheck = getLargeMaterialCheck();
                    break;
                default:
                    secondaryCheck = null;
            }

            // Registration happens here, on the thread that calls runCheck, so the dialog knows
            // the task before the background work starts.
            if (primaryCheck != null) {
                dialog.addTask(primaryCheck);
            }

            if (secondaryCheck != null) {
                secondaryCheck.addProgressListener(dialog.applyUpdate());
            }

        }

        /**
         * The switch covers every MaterialCheckType constant and has no default, so a new constant
         * will not compile until a case is added here. A new constant also needs constructor cases
         * if it should report progress.
         */
        protected TableConfig<?> compute() {

            return switch (checkType) {
                case MATERIAL_LINK_CHECK -> getMaterialLinkCheck().checkLinks(this.check);
                case LARGE_MATERIAL -> getLargeMaterialCheck().createLargeFilesTable();
                case LARGE_PORTRAITS -> getLargeMaterialCheck().createLargePortraitsTable();
                case WEB_PAGE_LINK_CHECK -> getWebPageLinkCheck().buildTable();
                case SHARED_MATERIAL -> getSharedMaterialCheck().createSharedMaterial();
                case FILE_CONVENTION_CHECK -> getFileConventionCheck().buildTable();
                case UNSUPPORTED_MATERIAL -> getSharedMaterialCheck().createUnsupportedMaterial();
                case UNUSED_MATERIAL -> getSharedMaterialCheck().createUnusedMaterial();
                case SCAN_PAGES_WITH_DEVIANT_TITLE -> getSharedMaterialCheck().createDeviantTitleMaterial();
            };

        }



        /**
         * Runs on the event thread after compute() returns or throws, so the dialog is hidden and
         * its registrations are undone even when the check fails.
         */
        @Override
        protected void done() {
            if (primaryCheck != null) {
                dialog.removeTask(primaryCheck);
            }
            if (secondaryCheck != null) {
                secondaryCheck.removeProgressListener(dialog.applyUpdate());
            }
            dialog.setVisible(false);
        }

        @Override
        protected Object doInBackground() throws Exception {
            return compute();
        }

    }

}
