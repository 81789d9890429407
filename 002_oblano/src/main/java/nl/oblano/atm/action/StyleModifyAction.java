package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.Map;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialog.CssThemeDialog;
import nl.oblano.atm.dialog.StyleDialog;
import nl.oblano.atm.reporting.FlavorFiles;
import nl.oblano.atm.reporting.PreviewSettings;
import nl.oblano.messages.EllipsisMessage;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Literals;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class for the action that modifies an existing report style.
 */
public final class StyleModifyAction extends AppAction {

    private static final Logger LOG = LoggerFactory.getLogger(StyleModifyAction.class);

    private final MainWindow context;
    private StyleDialog modifyDialog;

    /**
     * Creates an instance of this class.
     * @param context the context in which this class is used
     */
    public StyleModifyAction(final MainWindow context) {

        this.context = context;

        setName(new EllipsisMessage("Action|Reporting|ModifyStyle"));
        setActionCommand("ReportingStyleModifyAction");

        this.setAccelerators(null, context.getSettings().getShortcut("ReportingStyleModifyAction"));
    }

    /**
     * Performs the action.
     * @param event the action event
     */
    @Override
    public void actionPerformed(final ActionEvent event) {

        final List<String> styles = context.getFileHandler().getFolderManager().listInstalledColorFlavors();
        // With no user styles there is nothing to modify, so the user gets a message instead of an
        // empty list.
        if (styles.isEmpty()) {
            MessageDialogs.showInformation(context, Literals.literal("Msg|NoUserSpecificThemes"));
            return;
        }

        final String theme;
        // The picker appears only when there is a choice; a single style is used directly.
        if (styles.size() > 1) {
            if (modifyDialog == null) {
                modifyDialog = new StyleDialog(context);
            }
            modifyDialog.showWithStyles(styles);
            if (modifyDialog.isCancelled()) {
                return;
            }
            theme = modifyDialog.getStyle();
        } else {
            theme = styles.get(0);
        }

        final File themesDir = context.getFileHandler().getFolders().getThemesFolder();
        // The theme is read from and written back to this same file of the themes folder (where the
        // styles above were listed), so saving replaces the stored theme.
        final File themeFile = new File(themesDir, FlavorFiles.getThemeFileName(theme));

        final Map<String, String> colors = FlavorFiles.readCssVariables(themeFile);
        // The stored colors are applied on top of the default variables before the editor opens.
        final PreviewSettings variables = FlavorFiles.createThemeVariables();
        FlavorFiles.updateTheme(variables, colors);

        final CssThemeDialog themeDialog = context.getNavigator().getCssThemeDialog();
        themeDialog.open(CssThemeDialog.EditMode.MODIFY, variables);
        // Cancelling the editor leaves the stored theme file unchanged.
        if (themeDialog.isCancelled()) {
            return;
        }

        // A failed write is logged and reported, and the action stops before installation is
        // offered.
        try {
            FlavorFiles.writeTheme(themeFile, theme, themeDialog.getTheme());
            LOG.info(Messages.getText("Info|StyleStored", themeFile));
        } catch (Exception e) {
            LOG.error(Messages.getText("Msg|FailedToSaveStyle"), e);
            MessageDialogs.showError(context, Literals.literal("Msg|FailedToSaveStyle"));
            return;
        }

        try {
            // Installation is optional; if declined, only the theme file has changed.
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
