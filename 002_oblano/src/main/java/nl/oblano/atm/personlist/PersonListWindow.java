package nl.oblano.atm.personlist;

import java.io.File;

import javax.swing.JComponent;

import nl.oblano.application.MainWindow;
import nl.oblano.application.action.WindowIconifyAction;
import nl.oblano.application.data.ApplicationData;
import nl.oblano.application.data.Document;
import nl.oblano.application.table.RecordCountLabel;
import nl.oblano.atm.data.genealogy.Project;
import nl.oblano.atm.person.list.PersonTable;
import nl.oblano.atm.person.list.PersonTableModel;
import nl.oblano.messages.Messages;

/**
 * This class is the frame that shows the list of persons.
 */
@SuppressWarnings("serial")
public final class PersonListWindow extends MainWindow {

    // -----  INSTANCE VARIABLES

    private final PersonTable table;


    // -----  CONSTRUCTORS

    /**
     * Creates a new instance.
     */
    public PersonListWindow(final Project project) {

        // The project becomes the owner window, which getProject casts back.
        super(project);

        setTitle(getWindowTitle());

        // This must be an OverviewWindowProperties, because getPersonList casts to it.
        setProperties(new OverviewWindowProperties());

        this.table = new PersonTable(this);
        add(table);
        setContent(table.getScrollPane());
        addStatusComponent(
                new RecordCountLabel(
                        table.getModel(),
                        "Text|OnePerson",
                        "Text|TotalNumberOfPersons"));
        initComponents();

        WindowIconifyAction iconifyAction = new WindowIconifyAction(this);
        // The same action name must be used in the input map and the action map to link the
        // keystroke to the action.
        getRootPane()
                .getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(iconifyAction.getKeyStroke(), "WindowIconifyAction");
        getRootPane().getActionMap().put("WindowIconifyAction", iconifyAction);

        getPersonList().setData(project.getData());

    }


    // -----  OVERRIDDEN METHODS

    @Override
    public String getWindowTitle() {
        return Messages.getText("Title|PersonList");
    }

    @Override
    public File getFile() {
        return getProject().getFile();
    }

    @Override
    public Document getDocument() {
        // This window has no document of its own.
        return null;
    }

    /**
     * Returns the properties of this window.
     *
     * @return the properties of this window
     */
    public OverviewWindowProperties getPersonList() {
        return (OverviewWindowProperties)super.getProperties();
    }

    public Project getProject() {
        // This must call super, because getOwnerWindow is overridden to call this method and a
        // plain call would recurse forever.
        return (Project)super.getOwnerWindow();
    }


    // -----  PUBLIC METHODS

    @Override
    protected void updateTexts() {
        super.updateTexts();
        // The title is re-read so it follows a change of language.
        setTitle(getWindowTitle());
    }

    /**
     * Returns the table model of the person list.
     *
     * @return the table model of the person list
     */
    public PersonTableModel getPersonTableModel() {
        return this.table.getModel();
    }

    @Override
    public ApplicationData getProperties() {
        return getPersonList();
    }

    @Override
    public MainWindow getOwnerWindow() {
        return getProject();
    }

}
