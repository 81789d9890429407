/*
 * An action that opens the family tree's home page file and is enabled only while that file
 * exists. It listens on the event bus for application, file-changed and property-change events.
 * Each relevant event looks up the home page file again and moves the file monitor registration
 * from the old file to the new one when they differ. It then sets the enabled state from the new
 * file.
 */
package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.undo.ApplicationEvent;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.atm.MainWindow;
import nl.oblano.event.EventListener;
import nl.oblano.io.FileMonitor.FileChangedEvent;
import nl.oblano.messages.Literals;
import nl.oblano.util.Equality;

/**
 * A class for the action that displays the home page.
 */
public final class HomePageShowAction extends AppAction implements EventListener {

    private final MainWindow context;
    /**
     * The file last registered with the file monitor; it stays null until the first handled event,
     * and it is compared with a fresh lookup to decide whether the registration must move.
     */
    private File homePageFile;

    /**
     * Creates an instance of this class.
     * @param context the context in which this class is used
     */
    public HomePageShowAction(final MainWindow context) {

        this.context = context;

        setName(Literals.literal("Action|Reporting|ShowHomePage"));
        setTooltip(Literals.literal("Action|Reporting|ShowHomePage"));
        setIcons(IconName.HOME_PAGE);
        setActionCommand("ReportingHomePageShowAction");

        this.setAccelerators(null, context.getSettings().getShortcut("ReportingHomePageShowAction"));

        // The action stays disabled until a handled event runs updateTooltip and finds an existing
        // home page file.
        setEnabled(false);

        final List<Class<? extends EventObject>> list = new ArrayList<>();
        list.add(ApplicationEvent.class);
        list.add(FileChangedEvent.class);
        list.add(PropertyChangeEvent.class);

        context.getEventBus().registerForTypes(this, list);
    }

    /**
     * Performs the action.
     * @param event the action event
     */
    @Override
    public void actionPerformed(final ActionEvent event) {

        try {
            // The home page file is looked up again here rather than taken from the cached field;
            // any failure to open it is shown as an exception dialog.
            MessageDialogs.openFile(context.getFileHandler().getFolders().getHomePageFile());
        } catch (Exception ex) {
            MessageDialogs.showException(context, ex);
        }
    }

    /**
     * Handles an event.
     * @param event the event
     */
    @Override
    public void handleEvent(final EventObject event) {

        if (event instanceof ApplicationEvent || event instanceof FileChangedEvent) {
            updateTooltip();
        } else if (event instanceof PropertyChangeEvent) {
            // Among property changes, only "FamilyTreeSettings" can move the home page file; any
            // other property name is ignored.
            if (((PropertyChangeEvent)event).getPropertyName().equals("FamilyTreeSettings")) {
                updateTooltip();
            }
        }
    }

    /**
     * Updates the monitored home page file and the enabled state of this action.
     */
    private void updateTooltip() {

        final File previousFile = homePageFile;
        homePageFile = context.getFileHandler().getFolders().getHomePageFile();

        // The monitor is touched only when the file changed; for example, going from null to a
        // file skips the unregister and only registers the new file.
        if (!Equality.equal(previousFile, homePageFile)) {
            if (previousFile != null) {
                context.getFileHandler().getFileMonitor().unregister(previousFile);
            }
            if (homePageFile != null) {
                context.getFileHandler().getFileMonitor().register(homePageFile);
            }
        }

        // Existence is checked on every update, so a watched file that is deleted disables the
        // action on the next handled event.
        setEnabled(homePageFile != null && homePageFile.exists());
    }
}
