/*
 * Guides the user through creating a user page and stops without writing anything if any step is
 * cancelled. First the family tree folders must be set up. Then the user picks a page type, and
 * the contact type alone gets initial content from a contact form. That content is edited in the
 * navigator's shared page dialog. Finally the user picks a save location, and the page is written
 * with the user page template and opened. The type dialog, the contact dialog and the file chooser
 * are created on first use and reused on later runs.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.filechooser.HtmlSaveChooser;
import nl.oblano.atm.dialog.ContactFormDialog;
import nl.oblano.atm.dialog.HtmlPageDialog;
import nl.oblano.atm.dialog.UserPageTypeDialog;
import nl.oblano.atm.reporting.ContactForm;
import nl.oblano.atm.reporting.PageContent;
import nl.oblano.atm.reporting.PageKind;
import nl.oblano.atm.reporting.PageTemplate;
import nl.oblano.atm.reporting.UserPageType;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class for the action that creates a user page.
 */
public final class UserPageCreateAction extends AppAction {

    private static final Logger LOG = LoggerFactory.getLogger(UserPageCreateAction.class);

    private final MainWindow context;
    /**
     * These three stay null until first needed, so each is created only once per action instance
     * and keeps its state between runs.
     */
    private UserPageTypeDialog userPageDialog;
    private ContactFormDialog contactDialog;
    private HtmlSaveChooser fileChooser;

    /**
     * Creates an instance of this class.
     * @param context the context in which this class is used
     */
    public UserPageCreateAction(final MainWindow context) {

        this.context = context;

        setName(new EllipsisMessage("Action|Reporting|CreateUserPage"));
        setActionCommand("ReportingUserPageCreateAction");

        this.setAccelerators(null, context.getSettings().getShortcut("ReportingUserPageCreateAction"));
    }

    /**
     * Performs the action.
     * @param event the action event
     */
    @Override
    public void actionPerformed(final ActionEvent event) {

        // A false result from setUpFamilyTree ends the action before any dialog is shown.
        if (!context.getFileHandler().getFolderManager().setUpFamilyTree()) {
            return;
        }

        if (userPageDialog == null) {
            userPageDialog = new UserPageTypeDialog(context);
        }
        userPageDialog.setVisible(true);

        if (userPageDialog.isCancelled()) {
            return;
        }

        final PageContent page;
        // Only the contact type starts from prebuilt content; every other selection starts from an
        // empty PageContent.
        if (userPageDialog.getSelection() == UserPageType.CONTACT) {

            if (contactDialog == null) {
                contactDialog = new ContactFormDialog(context);
            }
            contactDialog.setVisible(true);
            if (contactDialog.isCancelled()) {
                return;
            }

            page = ContactForm.buildPage(contactDialog.getFormData());
        } else {
            page = new PageContent();
        }

        // The page dialog belongs to the navigator and is shared, so its manual item, report kind
        // and page are all set again here before it is shown.
        final HtmlPageDialog pageDialog = context.getNavigator().getPageDialog();
        pageDialog.setManualItem(ActionType.REPORTING_USER_PAGE.getManualItem());
        pageDialog.setReportData(PageKind.USER_PAGE);
        pageDialog.setPage(page);
        pageDialog.setVisible(true);

        if (pageDialog.isCancelled()) {
            return;
        }

        if (fileChooser == null) {
            fileChooser = new HtmlSaveChooser(context);
        }
        // A null result means the chooser was dismissed, and nothing is written.
        final File newFile = fileChooser.chooseFile();
        if (newFile == null) {
            return;
        }

        try {
            // The content written is the edited page taken back from the dialog, not the initial
            // page. The file is opened only if the write succeeds; otherwise the error is logged
            // and shown.
            context.getFileHandler().getPageManager().writePage(newFile, PageTemplate.USER_PAGE, pageDialog.getPage());
            MessageDialogs.openFile(newFile);
        } catch (Exception e) {
            LOG.error(Messages.getText("Msg|UnexpectedError"), e);
            MessageDialogs.showException(context, e);
        }
    }
}
