/*
 * Runs one analysis on a SwingWorker background thread and returns the table it builds, while a
 * progress dialog is shown. collect creates a CollectTask and starts it, then sets the dialog text
 * and shows the dialog. It then waits on the task's result. The task's constructor hooks the
 * handler that does the work into the dialog, and done() unhooks it and hides the dialog. Handlers
 * are created lazily and kept in fields, so later collect calls on the same collector reuse the
 * same handler objects.
 */
package nl.oblano.atm.fileops;

import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.ProgressDialog;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.AnalysisType;
import nl.oblano.atm.data.general.MaterialCheck;
import nl.oblano.atm.table.column.TableDefinition;
import nl.oblano.common.ProgressReporter;
import nl.oblano.common.Task;
import nl.oblano.text.Messages;
import nl.oblano.text.TextKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that collects data for the analyzer.
 */
public final class DataCollector {

  private static final Logger logger = LoggerFactory.getLogger(DataCollector.class);

  private final ProgressDialog progressDialog;
  private final MainWindow application;

  private MaterialViews scanPagesHandler;
  private MaterialLinkChecker linksHandler;
  private LargeMaterialFinder largeMaterialHandler;
  private WebPageReport webPagesHandler;

  public DataCollector(final MainWindow application) {
    this.application = application;
    this.progressDialog = new ProgressDialog(application);
  }

  /**
   * Returns the analysis table, or null when the background work threw (the error is logged and
   * shown) or the wait was interrupted. For example, FILE_CONVENTIONS shows the
   * "CheckingFileConventions" text, and every other type shows "CollectingData".
   */
  public TableDefinition<?> collect(final AnalysisType checkType, final MaterialCheck check) {

    final CollectTask task = new CollectTask(checkType, check);
    task.execute();

    String key = "Progress|CollectingData";

    if (checkType == AnalysisType.FILE_CONVENTIONS) {
      key = "Progress|CheckingFileConventions";
    }

    progressDialog.setText(TextKeys.keyOf(key));
    progressDialog.setVisible(true);

    try {
      // get() waits until doInBackground has returned, and the cast is needed because the worker's
      // result is typed as Object.
      return (TableDefinition<?>) task.get();
    } catch (final ExecutionException ex) {
      // The ExecutionException only wraps the failure, so its cause is what collectResult actually
      // threw.
      logger.error(Messages.translate("Msg|UnexpectedError"), ex.getCause());
      Dialogs.showException(application, ex.getCause());
    } catch (final InterruptedException ignored) {
    }

    return null;

  }

  /**
   * Lazy creation keeps one instance per collector, so the handler the task registers with the
   * dialog is the same object collectResult later runs.
   */
  private MaterialViews getScanPagesHandler() {
    if (scanPagesHandler == null) {
      scanPagesHandler = new MaterialViews(application);
    }
    return scanPagesHandler;
  }

  private MaterialLinkChecker getLinksHandler() {
    if (linksHandler == null) {
      linksHandler = new MaterialLinkChecker(application);
    }
    return linksHandler;
  }

  private LargeMaterialFinder getLargeMaterialHandler() {
    if (largeMaterialHandler == null) {
      largeMaterialHandler = new LargeMaterialFinder(application);
    }
    return largeMaterialHandler;
  }

  private WebPageReport getWebPagesHandler() {
    if (webPagesHandler == null) {
      webPagesHandler = new WebPageReport(application);
    }
    return webPagesHandler;
  }


  /**
   * Created and executed once per collect call, and it carries the chosen analysis type and check
   * into the background thread.
   */
  private final class CollectTask extends SwingWorker {

    private final AnalysisType checkType;
    private final MaterialCheck check;
    private final Task primary;
    private final ProgressReporter secondary;

    /**
     * Runs on the caller's thread before execute(), so the dialog hookup is in place before any
     * work starts.
     */
    CollectTask(final AnalysisType checkType, final MaterialCheck check) {

      this.checkType = checkType;
      this.check = check;

      // Only these types have a handler that reports as a dialog task. The other scan-page types
      // and FILE_CONVENTIONS leave primary null and get no task entry.
      switch (checkType) {
        case MATERIAL_LINKS:
          primary = getLinksHandler();
          break;
        case LARGE_MATERIAL:
        case LARGE_PORTRAITS:
          primary = getLargeMaterialHandler();
          break;
        case WEB_PAGE_LINKS:
          primary = getWebPagesHandler();
          break;
        case SCAN_PAGES_WITH_DISCREPANCY:
        case SHARED_MATERIAL:
          primary = getScanPagesHandler();
          break;
        default:
          primary = null;
          break;
      }

      // The scan-pages handler is never used as a progress reporter, so for its types only the
      // primary hookup, if any, applies.
      switch (checkType) {
        case MATERIAL_LINKS:
          secondary = getLinksHandler();
          break;
        case LARGE_MATERIAL:
        case LARGE_PORTRAITS:
          secondary = getLargeMaterialHandler();
          break;
        case WEB_PAGE_LINKS:
          secondary = getWebPagesHandler();
          break;
        default:
          secondary = null;
          break;
      }

      if (primary != null) {
        progressDialog.addTask(primary);
      }
      if (secondary != null) {
        secondary.addProgressListener(progressDialog.getProgressListener());
      }
    }

    /**
     * Called from doInBackground, so every handler call here runs off the event thread. As a
     * switch expression over the enum, it has to name every constant or it does not compile.
     */
    protected TableDefinition<?> collectResult() {
      return switch (checkType) {
        case MATERIAL_LINKS -> getLinksHandler().checkLinks(check);
        case LARGE_MATERIAL -> getLargeMaterialHandler().findLargeMaterial();
        case LARGE_PORTRAITS -> getLargeMaterialHandler().findLargePortraits();
        case WEB_PAGE_LINKS -> getWebPagesHandler().checkWebPageLinks();
        case SCAN_PAGES_WITH_DISCREPANCY -> getScanPagesHandler().getScanPagesWithDiscrepancy();
        case SHARED_MATERIAL -> getScanPagesHandler().getSharedMaterial();
        case MATERIAL_OVERVIEW -> getScanPagesHandler().getMaterialOverview();
        case SCAN_PAGES_WITH_TEXT -> getScanPagesHandler().getScanPagesWithText();
        case SCAN_PAGES_WITH_DEVIANT_TITLE -> getScanPagesHandler().getScanPagesWithDeviantTitle();
        case UNSUPPORTED_MATERIAL -> getScanPagesHandler().getUnsupportedMaterial();
        case HIDDEN_MATERIAL -> getScanPagesHandler().getHiddenMaterial();
        case UNUSED_MATERIAL -> getScanPagesHandler().getUnusedMaterial();
        // File conventions are checked by the controller's own checker and not by one of the
        // cached handlers.
        case FILE_CONVENTIONS -> application.getFamilyTreeController().getFileConventionChecker().check();
      };
    }

    /**
     * SwingWorker runs this on the event thread once doInBackground ends, including when it threw.
     * Removing the task and listener keeps a reused handler from still reporting into this dialog
     * on a later collect.
     */
    @Override
    protected void done() {
      if (primary != null) {
        progressDialog.removeTask(primary);
      }
      if (secondary != null) {
        secondary.removeProgressListener(progressDialog.getProgressListener());
      }
      progressDialog.setVisible(false);
    }

    @Override
    protected Object doInBackground() throws Exception {
      return collectResult();
    }

  }

}
