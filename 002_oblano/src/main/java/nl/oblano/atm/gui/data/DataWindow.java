package nl.oblano.atm.gui.data;

import java.awt.BorderLayout;
import java.io.File;

import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.data.Library;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.person.list.PersonTable;
import nl.oblano.atm.person.list.PersonTablePanel;
import nl.oblano.messages.Literals;

/**
 * Child window of the main window with the table of all persons in the family tree.
 */
public final class DataWindow extends nl.oblano.application.MainWindow {

    private final MainWindow mainWindow;
    private final PersonTablePanel dataPanel;

    /**
     * Creates the window; it stays hidden until the person list is asked for.
     *
     * @param mainWindow the main window
     */
    public DataWindow(final MainWindow mainWindow) {
        super(mainWindow);
        this.mainWindow = mainWindow;
        setTitle(Literals.literal("Title|PersonList").toString());
        dataPanel = new PersonTablePanel(this);
        setHeaderPanel(dataPanel.getPopupMenu());
        add(dataPanel, BorderLayout.CENTER);
        applyDefaultSize();
    }

    public MainWindow getMainWindow() {
        return mainWindow;
    }

    public PersonTablePanel getDataPanel() {
        return dataPanel;
    }

    public PersonTable getTable() {
        return dataPanel.getTable();
    }

    /**
     * The person list works with the settings of the main window (table columns, shortcuts).
     */
    @Override
    public ApplicationSettings getApplicationSettings() {
        return getParentWindow().getApplicationSettings();
    }

    /**
     * The base constructor asks for the icon before the fields are set, so the owner is used.
     */
    @Override
    public File getIconFile() {
        return getParentWindow().getIconFile();
    }

    @Override
    public Library getProgramInfo() {
        return getParentWindow().getProgramInfo();
    }

}
