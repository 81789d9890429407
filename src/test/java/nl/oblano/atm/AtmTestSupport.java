package nl.oblano.atm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import nl.oblano.application.dialog.ButtonDialog;
import nl.oblano.application.dialog.MessageDialog;
import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.messages.Literals;

/**
 * The setup the ATM tests share: a main window with a new tree, persons, the event thread, and the
 * dialogs a job shows, found and answered as the user does.
 */
public final class AtmTestSupport {

    /** A task for the event thread that returns nothing. */
    public interface EdtTask {
        void run() throws Exception;
    }

    private AtmTestSupport() {
    }

    /** Runs the task on the event thread and returns its result. */
    public static <T> T onEdt(final Callable<T> task) throws Exception {
        final AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
        });
        return result.get();
    }

    /** Runs the task on the event thread. */
    public static void run(final EdtTask task) throws Exception {
        onEdt(() -> {
            task.run();
            return null;
        });
    }

    /** A main window with a new tree in the directory, as NewFamilyTreeAction makes it after its dialog; not loaded yet. */
    public static MainWindow newTreeWindow(final Path directory, final String name) {
        final MainWindow window = new MainWindow();
        final DatabaseInfo info = new DatabaseInfo(name);
        info.setDirectory(directory.toFile());
        window.setDocument(new FamilyTreeDocument(window, info));
        return window;
    }

    /** Adds a person named given Jansen to the tree. */
    public static Person person(final FamilyTree tree, final String given, final Sex sex) {
        final Person person = tree.createPerson();
        person.setName(new PersonName(given, "", "Jansen"));
        person.setSex(sex);
        tree.addPerson(person);
        return person;
    }

    /** What PersonAddAction does with the person from its dialog. */
    public static Person addPerson(final MainWindow window, final String given, final String surname, final Sex sex)
            throws Exception {
        return onEdt(() -> {
            final FamilyTreeDocument document = window.getDocument();
            final Person person = document.getFamilyTree().getGenealogyData().createPerson();
            person.setName(new PersonName(given, "", surname));
            person.setSex(sex);
            document.beginEdit("Edit|Person|Add", person);
            document.getFamilyTree().getGenealogyData().addPerson(person);
            document.endEdit();
            window.showPerson(person);
            return person;
        });
    }

    /** Disposes every window. */
    public static void disposeWindows() throws Exception {
        run(() -> {
            for (final Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** The components of the type in the container, at any depth, in their order. */
    public static <C extends Component> List<C> find(final Container root, final Class<C> type) {
        final List<C> found = new ArrayList<>();
        for (final Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            }
            if (c instanceof Container container) {
                found.addAll(find(container, type));
            }
        }
        return found;
    }

    /** Clicks the buttons with the text of the key in the container. */
    public static void click(final Container container, final String key) {
        final String text = Literals.literal(key).toString();
        for (final AbstractButton button : find(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                button.doClick();
            }
        }
    }

    /** Clicks the button with the text key in the next dialog of the type. */
    public static void answerLater(final Class<? extends Window> type, final String key) {
        final Timer timer = new Timer(200, null);
        timer.addActionListener(e -> {
            for (final Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isVisible()) {
                    timer.stop();
                    click(w, key);
                }
            }
        });
        timer.start();
    }

    /** Runs the task on the event thread while a timer hands every visible window to the answer. */
    public static void answering(final Consumer<Window> answer, final EdtTask task) throws Exception {
        final Timer timer = new Timer(100, e -> {
            for (final Window w : Window.getWindows()) {
                if (w.isVisible()) {
                    answer.accept(w);
                }
            }
        });
        timer.start();
        try {
            run(task);
        } finally {
            timer.stop();
        }
    }

    /** Waits until a window of the type shows (a modal dialog of a job started later) and returns it. */
    public static <W extends Window> W showing(final Class<W> type) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (final Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    Thread.sleep(100);
                    return type.cast(w);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /** The OK button of the dialog. */
    public static AbstractButton okButton(final ButtonDialog dialog) throws Exception {
        final Method okButton = ButtonDialog.class.getDeclaredMethod("getOkButton");
        okButton.setAccessible(true);
        return (AbstractButton)okButton.invoke(dialog);
    }

    /** Presses OK in the dialog. */
    public static void ok(final ButtonDialog dialog) throws Exception {
        final AbstractButton button = okButton(dialog);
        run(button::doClick);
    }

    /**
     * Answers the file chooser of a save job with the file name and the message after it, as the user does;
     * returns the written file.
     */
    public static File saveAs(final String name, final String extension) throws Exception {
        final FileChooserDialog chooser = showing(FileChooserDialog.class);
        run(() -> {
            // What the user types in the file name field
            final Field panelField = FileChooserDialog.class.getDeclaredField("chooserPanel");
            panelField.setAccessible(true);
            final Object chooserPanel = panelField.get(chooser);
            final Field nameField = chooserPanel.getClass().getDeclaredField("fileNameField");
            nameField.setAccessible(true);
            ((JTextField)nameField.get(chooserPanel)).setText(name);
        });
        ok(chooser);
        final File file = new File(chooser.getSelectedFile().getPath() + extension);
        final MessageDialog saved = showing(MessageDialog.class);
        run(() -> saved.setVisible(false));
        return file;
    }

    /** Waits until a result table shows (the modal table dialog of a job) and returns it. */
    public static RecordTable<PersonRow> shownTable() throws Exception {
        RecordTable<PersonRow> table = null;
        while (table == null) {
            Thread.sleep(100);
            table = onEdt(() -> findTable(Window.getWindows()));
        }
        return table;
    }

    @SuppressWarnings("unchecked")
    private static RecordTable<PersonRow> findTable(final Component... components) {
        for (final Component component: components) {
            if (component instanceof RecordTable && component.isShowing()) {
                return (RecordTable<PersonRow>) component;
            } else if (component instanceof Container) {
                final RecordTable<PersonRow> table = findTable(((Container) component).getComponents());
                if (table != null) {
                    return table;
                }
            }
        }
        return null;
    }

}
