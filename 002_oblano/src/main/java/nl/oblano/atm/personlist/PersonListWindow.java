package nl.oblano.atm.personlist;

import java.io.File;

import javax.swing.JComponent;

import nl.oblano.application.MainWindow;
import nl.oblano.application.actions.WindowIconifyAction;
import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.data.Library;
import nl.oblano.application.undo.Document;
import nl.oblano.application.swing.components.StatusBar;
import nl.oblano.application.table.RecordCountLabel;
import nl.oblano.atm.person.list.PersonTable;
import nl.oblano.atm.person.list.PersonTablePanel;
import nl.oblano.messages.Messages;

/**
 * This class is the frame that shows the list of persons.
 */
@SuppressWarnings("serial")
public final class PersonListWindow extends MainWindow {

    // -----  INSTANCE VARIABLES

    private final PersonTablePanel table;


    // -----  CONSTRUCTORS

    /**
     * Creates a new instance.
     */
    public PersonListWindow(final nl.oblano.atm.MainWindow mainWindow) {

        // The main window becomes the owner window, which getMainWindow casts back.
        super(mainWindow);

        setTitle(getWindowTitle());

        // The person list works with the settings of the main window (table columns, shortcuts).
        setApplicationSettings(mainWindow.getApplicationSettings());

        this.table = new PersonTablePanel(this);
        add(table);
        setHeaderPanel(table.getPopupMenu());
        setFooterPanel(new StatusBar());
        getFooterPanel().addComponent("RecordCount",
                new RecordCountLabel(
                        table.getTable().getModel(),
                        "Text|OnePerson",
                        "Text|TotalNumberOfPersons"), "");
        applyDefaultSize();

        WindowIconifyAction iconifyAction = new WindowIconifyAction(this);
        // The same action name must be used in the input map and the action map to link the
        // keystroke to the action.
        getRootPane()
                .getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(iconifyAction.getAccelerator(), "WindowIconifyAction");
        getRootPane().getActionMap().put("WindowIconifyAction", iconifyAction);

    }


    // -----  OVERRIDDEN METHODS

    public String getWindowTitle() {
        return Messages.getText("Title|PersonList");
    }

    public File getFile() {
        return getMainWindow().getDocument().getFile();
    }

    public Document getDocument() {
        // This window has no document of its own.
        return null;
    }

    /**
     * Returns the properties of this window.
     *
     * @return the properties of this window
     */
    public ApplicationSettings getPersonListSettings() {
        return super.getApplicationSettings();
    }

    public nl.oblano.atm.MainWindow getMainWindow() {
        // This must call super, because getParentWindow is overridden to call this method and a
        // plain call would recurse forever.
        return (nl.oblano.atm.MainWindow)super.getParentWindow();
    }


    // -----  PUBLIC METHODS

    @Override
    protected void refreshWindow() {
        super.refreshWindow();
        // The title is re-read so it follows a change of language.
        setTitle(getWindowTitle());
    }

    /**
     * Returns the table panel of the person list.
     *
     * @return the table panel of the person list
     */
    public PersonTablePanel getDataPanel() {
        return this.table;
    }

    public PersonTable getTable() {
        return this.table.getTable();
    }

    @Override
    public ApplicationSettings getApplicationSettings() {
        return getPersonListSettings();
    }

    @Override
    public MainWindow getParentWindow() {
        return getMainWindow();
    }

    /**
     * The base constructor asks for the icon before the fields are set, so the owner is used.
     */
    @Override
    public File getIconFile() {
        return getMainWindow().getIconFile();
    }

    @Override
    public Library getProgramInfo() {
        return getMainWindow().getProgramInfo();
    }

}
