package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.filechooser.FolderChooser;
import nl.oblano.atm.filechooser.HtmlFileFilter;
import nl.oblano.atm.dialog.HtmlPageDialog;
import nl.oblano.atm.reporting.PageContent;
import nl.oblano.atm.reporting.PageKind;
import nl.oblano.atm.reporting.PageManager;
import nl.oblano.atm.reporting.PageTemplate;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Literals;
import nl.oblano.util.InvalidInputException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class for the action that modifies a user page.
 */
public final class UserPageModifyAction extends AppAction {

    private static final Logger LOG = LoggerFactory.getLogger(UserPageModifyAction.class);

    /**
     * Shared filter that hasPageEntries uses to decide whether any user page is present.
     */
    private static final HtmlFileFilter userPageFilter = new HtmlFileFilter();

    private final MainWindow context;
    private FolderChooser openDialog;

    /**
     * Creates an instance of this class.
     * @param context the context in which this class is used
     */
    public UserPageModifyAction(final MainWindow context) {

        this.context = context;

        setName(new EllipsisMessage("Action|Reporting|ModifyUserPage"));
        setActionCommand("ReportingUserPageModifyAction");

        this.setAccelerators(null, context.getSettings().getShortcut("ReportingUserPageModifyAction"));
    }

    /**
     * Performs the action.
     * @param event the action event
     */
    @Override
    public void actionPerformed(final ActionEvent event) {

        // The user pages folder is checked for matching files before the chooser opens; if there are
        // none, the user gets a message and no chooser is shown.
        if (!hasPageEntries(context.getFileHandler().getFolders().getMiscellaneousFolder())) {
            MessageDialogs.showInformation(context, Literals.literal("Msg|NoUserPage"));
            return;
        }

        if (openDialog == null) {
            openDialog = new FolderChooser(context);
        }
        final File pageFile = openDialog.chooseFile();
        if (pageFile == null) {
            return;
        }

        final PageContent page;
        try {
            // A file that does not parse as a user page produces a warning, followed by the manual
            // topic on user pages.
            page = PageManager.parsePage(pageFile);
        } catch (InvalidInputException e) {
            MessageDialogs.showWarning(context, e.getError());
            // A failure to open the manual is ignored, because the warning has already been shown.
            try {
                MessageDialogs.openResource(ActionType.REPORTING_USER_PAGE.getManualItem());
            } catch (Exception ignored) {
            }
            return;
        }

        final HtmlPageDialog pageDialog = context.getNavigator().getPageDialog();
        pageDialog.setManualItem(ActionType.REPORTING_USER_PAGE.getManualItem());
        pageDialog.setReportData(PageKind.USER_PAGE);
        pageDialog.setPage(page);
        pageDialog.setVisible(true);

        // Cancelling leaves the chosen file unchanged.
        if (pageDialog.isCancelled()) {
            return;
        }

        try {
            // The edited page overwrites the file it was read from and is then opened.
            context.getFileHandler().getPageManager().writePage(pageFile, PageTemplate.USER_PAGE, pageDialog.getPage());
            MessageDialogs.openFile(pageFile);
        } catch (Exception e) {
            LOG.error(Messages.getText("Msg|UnexpectedError"), e);
            MessageDialogs.showException(context, e);
        }
    }

    /**
     * Checks if the given folder contains files accepted by the user page filter.
     * @param pagesDir the folder
     * @return <code>true</code> when such files are present
     */
    private static boolean hasPageEntries(final File pagesDir) {

        // True when collecting from the folder with the filter returns at least one file.
        return !FileUtils.listChildren(pagesDir, userPageFilter).isEmpty();
    }
}
