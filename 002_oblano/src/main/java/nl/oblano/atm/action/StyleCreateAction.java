package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Map;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialog.ColorFlavorDialog;
import nl.oblano.atm.dialog.CssThemeDialog;
import nl.oblano.atm.reporting.ColorFlavor;
import nl.oblano.atm.reporting.FlavorFiles;
import nl.oblano.atm.reporting.PreviewSettings;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Literals;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class for the action that creates a new report style.
 */
public final class StyleCreateAction extends AppAction {

    private static final Logger LOG = LoggerFactory.getLogger(StyleCreateAction.class);

    private final MainWindow context;
    private ColorFlavorDialog styleDialog;

    /**
     * Creates an instance of this class.
     * @param context the context in which this class is used
     */
    public StyleCreateAction(final MainWindow context) {

        this.context = context;

        setName(new EllipsisMessage("Action|Reporting|CreateStyle"));
        setActionCommand("ReportingStyleCreateAction");

        this.setAccelerators(null, context.getSettings().getShortcut("ReportingStyleCreateAction"));
    }

    /**
     * Performs the action.
     * @param event the action event
     */
    @Override
    public void actionPerformed(final ActionEvent event) {

        // Ends without a message when the style manager does not allow editing.
        if (!context.getFileHandler().getFolderManager().setUpFamilyTree()) {
            return;
        }

        if (styleDialog == null) {
            styleDialog = new ColorFlavorDialog(context);
        }
        styleDialog.setVisible(true);
        if (styleDialog.isCancelled()) {
            return;
        }

        // Starts from the default theme variables; the colors of a chosen flavor are applied on
        // top of them.
        final PreviewSettings variables = FlavorFiles.createThemeVariables();

        final ColorFlavor flavor = styleDialog.getFlavor();
        // With no flavor chosen, the defaults are kept.
        if (flavor != null) {
            final Map<String, String> colors = FlavorFiles.readCssVariables(AppEnvironment.getColorCssFile(flavor));
            FlavorFiles.updateTheme(variables, colors);
        }

        final CssThemeDialog themeDialog = context.getNavigator().getCssThemeDialog();
        themeDialog.open(CssThemeDialog.EditMode.CREATE, variables);
        if (themeDialog.isCancelled()) {
            return;
        }

        // The theme is written to the themes folder under a file name derived from the new name;
        // installing it is a separate, optional step.
        final File themeFile = new File(context.getFileHandler().getFolders().getThemesFolder(),
                FlavorFiles.getThemeFileName(themeDialog.getNewName()));

        // A failed write is logged and reported, and the action stops, so an unsaved theme is
        // never offered for installation.
        try {
            FlavorFiles.writeTheme(themeFile, themeDialog.getNewName(), themeDialog.getTheme());
            LOG.info(Messages.getText("Info|StyleStored", themeFile));
        } catch (Exception e) {
            LOG.error(Messages.getText("Msg|FailedToSaveStyle"), e);
            MessageDialogs.showError(context, Literals.literal("Msg|FailedToSaveStyle"));
            return;
        }

        try {
            // If the user declines, the written theme file stays in the themes folder without
            // being installed.
            if (MessageDialogs.confirm(context, Literals.literal("Confirm|InstallStyle"))) {
                context.getFileHandler().getFolderManager().installColorTheme(themeFile);
                final File homePageFile = context.getFileHandler().getFolders().getHomePageFile();
                // The home page is opened only if it exists after installation.
                if (homePageFile.exists()) {
                    MessageDialogs.openFile(homePageFile);
                }
            }
        } catch (Exception e) {
            MessageDialogs.showException(context, e);
        }
    }
}
