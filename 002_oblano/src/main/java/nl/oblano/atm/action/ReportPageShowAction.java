package nl.oblano.atm.action;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.ui.IconLibrary.IconName;
import nl.oblano.application.ui.SelectionHistory.SelectionEvent;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.reporting.ReportType;
import nl.oblano.atm.filter.PersonListFormatter;
import nl.oblano.event.EventListener;
import nl.oblano.io.FileMonitor.FileChangedEvent;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Literals;
import nl.oblano.util.Equality;

/**
 * A class for the action that displays a genealogical report page.
 */
public final class ReportPageShowAction extends AppAction implements EventListener {

    private final MainWindow context;
    private final ReportType reportType;
    /**
     * Person from the last selection seen, or null when nothing is selected, which keeps the
     * action disabled.
     */
    private Person person;
    /**
     * Page file currently registered with the file monitor, or null.
     */
    private File pageFile;

    /**
     * Creates an instance of this class.
     * @param context the context in which this class is used
     * @param reportType the type of the report
     */
    public ReportPageShowAction(final MainWindow context, final ReportType reportType) {

        this.context = context;
        this.reportType = reportType;

        setName(createActionLabel(reportType, null));
        setActionCommand(actionIdFor(reportType));

        // Only the person page gets a tooltip and an icon; the other report types show a name
        // only.
        if (reportType == ReportType.PERSON_PAGE) {
            setTooltip(createActionLabel(reportType, null));
            setIcons(IconName.PERSON_PAGE);
        }

        this.setAccelerators(null, context.getSettings().getShortcut(actionIdFor(reportType)));

        // Stays disabled until a selection yields a page file that exists.
        setEnabled(false);

        final List<Class<? extends EventObject>> list = new ArrayList<>();
        list.add(SelectionEvent.class);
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
            // The action is enabled only while person is set and its page exists, so this resolves
            // to the file held in pageFile.
            MessageDialogs.openFile(pageFileFor(person));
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

        // A selection is recognised by its source, not by its event type; a SelectionEvent from
        // any other source reaches none of the branches and is ignored.
        if (event.getSource() instanceof PersonListFormatter) {

            final PersonListFormatter listFormatter = (PersonListFormatter)event.getSource();
            // This is a reference comparison: the label and file are rebuilt only when a different
            // object is selected, including a change to or from null.
            if (this.person != listFormatter.getCurrent()) {

                this.person = listFormatter.getCurrent();

                setName(createActionLabel(reportType, person));
                if (reportType == ReportType.PERSON_PAGE) {
                    setTooltip(createActionLabel(reportType, person));
                }

                updateTooltip();
            }

        } else if (event instanceof FileChangedEvent) {
            updateTooltip();
        } else if (event instanceof PropertyChangeEvent) {
            if (((PropertyChangeEvent)event).getPropertyName().equals("FamilyTreeSettings")) {
                updateTooltip();
            }
        }
    }

    /**
     * Updates the monitored page file and the enabled state of this action.
     */
    private void updateTooltip() {

        final File previousFile = pageFile;

        // No selection means no file, which unregisters the previous file below.
        if (person != null) {
            pageFile = pageFileFor(person);
        } else {
            pageFile = null;
        }

        // Registration changes only when the file changes, so the old file is released before the
        // new one is watched.
        if (!Equality.equal(previousFile, pageFile)) {
            if (previousFile != null) {
                context.getFileHandler().getFileMonitor().unregister(previousFile);
            }
            if (pageFile != null) {
                context.getFileHandler().getFileMonitor().register(pageFile);
            }
        }

        setEnabled(pageFile != null && pageFile.exists());
    }

    /**
     * Returns the file of the report page for the given individual.
     * @param person the individual
     * @return the file
     */
    private File pageFileFor(final Person person) {

        return context.getFileHandler().getFolders().getFile(reportType.getPath(person));
    }

    /**
     * Returns the ID of the action for the given report page type.
     * @param reportType the report page type
     * @return the ID of the action
     */
    public static String actionIdFor(final ReportType reportType) {

        // The report type's string form is appended, so each type gets its own command and its own
        // keystroke setting key.
        return "PageShowAction-" + reportType;
    }

    /**
     * Creates the label of the action.
     * @param reportType the type of the report page
     * @param person the individual
     * @return the label
     */
    private static Translatable createActionLabel(final ReportType reportType, final Person person) {

        // Without a person the label is generic; with one, the person becomes a message argument.
        if (person == null) {
            switch (reportType) {
                case PERSON_PAGE:
                    return Literals.literal("Action|Reporting|ShowPersonPage");
                case ANCESTOR_TREE:
                    return Literals.literal("Action|Reporting|ShowAncestorTree");
                case DESCENDANT_TREE:
                    return Literals.literal("Action|Reporting|ShowDescendantTree");
                case GENEALOGY:
                    return Literals.literal("Action|Reporting|ShowGenealogy");
            }
            // A report type missing from the switch gets a null label.
            return null;
        } else {
            switch (reportType) {
                case PERSON_PAGE:
                    return new MessageKey("Action|Reporting|ShowPersonPageOf", person);
                case ANCESTOR_TREE:
                    return new MessageKey("Action|Reporting|ShowAncestorTreeOf", person);
                case DESCENDANT_TREE:
                    return new MessageKey("Action|Reporting|ShowDescendantTreeOf", person);
                case GENEALOGY:
                    return new MessageKey("Action|Reporting|ShowGenealogyOf", person);
            }
        }
        return null;
    }
}
