/*
 * Creates or edits the site's home page in an HTML page dialog and writes it back. actionPerformed
 * saves pending changes first, sets up the site folders, ensures and parses the home page, then
 * shows the dialog and writes and opens the page unless the dialog is cancelled. Separately, bus
 * events call updateTooltip, which keeps the file monitor registered on the current home page file
 * and switches the name between create and modify depending on whether that file exists.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import nl.oblano.event.EventListener;
import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.undo.ApplicationEvent;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.dialog.HtmlPageDialog;
import nl.oblano.atm.reporting.PageContent;
import nl.oblano.atm.reporting.PageKind;
import nl.oblano.atm.reporting.PageManager;
import nl.oblano.atm.reporting.PageTemplate;
import nl.oblano.io.FileMonitor;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Messages;
import nl.oblano.util.Equality;
import nl.oblano.util.AppException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates or updates the home page.
 */
public final class ReportingHomePageAction extends AppAction implements EventListener {


    private static final Logger LOGGER = LoggerFactory.getLogger(ReportingHomePageAction.class);


    private final MainWindow window;


    /**
     * The home page file seen by the last updateTooltip call; null until the first call, so the
     * first call registers the file with the monitor.
     */
    private File homePageFile;


    public ReportingHomePageAction(final MainWindow window) {
        this.window = window;
        setName(new EllipsisMessage("Action|Reporting|CreateHomePage"));
        setActionCommand("ReportingHomePageModifyAction");
        // The command and the shortcut key use the modify name while the displayed name starts as
        // create.
        setAccelerators(null, window.getSettings().getShortcut("ReportingHomePageModifyAction"));
        final List<Class<? extends EventObject>> eventTypes = new ArrayList<>();
        eventTypes.add(ApplicationEvent.class);
        eventTypes.add(FileMonitor.FileChangedEvent.class);
        eventTypes.add(PropertyChangeEvent.class);
        window.getEventBus().registerForTypes(this, eventTypes);
    }


    @Override
    public void actionPerformed(final ActionEvent e) {

        // Unsaved changes must be saved first (File > Save, which asks for a file for a tree that was
        // never saved); if that does not succeed, nothing is done.
        if(window.getDocument().isModified()) {
            // The save is triggered by its action command through the view model.
            window.getViewModel().trigger("FileSaveAction");
        }
        // Still being modified after the save attempt means the save did not happen, so nothing
        // further is done.
        if(window.getDocument().isModified()) {
            return;
        }
        // The site folders are set up first, as for the user pages; without them nothing is done.
        if(!window.getFileHandler().getFolderManager().setUpFamilyTree()) {
            return;
        }

        // Get the home page file
        final File pageFile = window.getFileHandler().getFolders().getHomePageFile();

        // Parse the page; a site without home page first gets the example home page
        final PageContent pageContent;
        try {
            // ensureHomePage runs before parsing, and an AppException from either step ends here.
            window.getFileHandler().getPageManager().ensureHomePage();
            pageContent = PageManager.parsePage(pageFile);
        }
        catch(AppException ex) {
            // After the warning, the manual entry for this action is opened; any failure to open
            // it is ignored, leaving the warning as the only feedback.
            MessageDialogs.showWarning(window, ex.getError());
            try {
                MessageDialogs.openResource(ActionType.REPORTING_HOME_PAGE.getManualItem());
            }
            catch(final Exception ignore) {
                // nothing to do here
            }
            return;
        }

        // Show dialog
        final HtmlPageDialog dialog = window.getNavigator().getPageDialog();
        dialog.setManualItem(ActionType.REPORTING_HOME_PAGE.getManualItem());
        dialog.setReportData(PageKind.HOME_PAGE);
        // The dialog is filled with the parsed content and the home page kind before it is shown.
        dialog.setPage(pageContent);

        // Make the changes
        dialog.setVisible(true);
        if(dialog.isCancelled()) {
            return;
        }

        // Write the home page
        try {
            // The page is written with the home page template and then opened; any exception is
            // logged and shown, and the page may then be partly written or unopened.
            window.getFileHandler().getPageManager().writePage(pageFile, PageTemplate.HOME_PAGE, dialog.getPage());
            MessageDialogs.openFile(pageFile);
        }
        catch(final Exception ex) {
            LOGGER.error(Messages.getText("Msg|UnexpectedError"), ex);
            MessageDialogs.showException(window, ex);
        }

    }


    @Override
    public void handleEvent(final EventObject event) {
        // Application events and file changes refresh the state, and property changes do so only
        // for "FamilyTreeSettings", which can change where the home page lives.
        if((event instanceof ApplicationEvent) || (event instanceof FileMonitor.FileChangedEvent)) {
            updateTooltip();
        }
        else if(event instanceof PropertyChangeEvent e) {
            if(e.getPropertyName().equals("FamilyTreeSettings")) {
                updateTooltip();
            }
        }
    }


    private void updateTooltip() {
        final File oldHomePageFile = homePageFile;
        homePageFile = window.getFileHandler().getFolders().getHomePageFile();
        // The monitor registration is changed only when the file differs from the last one seen,
        // so the old file stops being watched and the new one is registered once.
        if(!Equality.equal(oldHomePageFile, homePageFile)) {
            if(oldHomePageFile != null) {
                window.getFileHandler().getFileMonitor().unregister(oldHomePageFile);
            }
            if(homePageFile != null) {
                window.getFileHandler().getFileMonitor().register(homePageFile);
            }
        }
        // The name says modify only when a home page file exists, and create otherwise.
        if(homePageFile != null && homePageFile.exists()) {
            setName(new EllipsisMessage("Action|Reporting|ModifyHomePage"));
        }
        else {
            setName(new EllipsisMessage("Action|Reporting|CreateHomePage"));
        }
    }


}
