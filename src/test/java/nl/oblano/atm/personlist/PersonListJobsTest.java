package nl.oblano.atm.personlist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nl.oblano.application.data.TextFilter;
import nl.oblano.application.dialog.ButtonDialog;
import nl.oblano.application.dialog.MessageDialog;
import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.general.DelimiterType;
import nl.oblano.atm.dialog.DelimiterDialog;
import nl.oblano.atm.person.list.PersonFilter;
import nl.oblano.atm.personlist.action.ExportAction;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The person-list window as the main window builds it: export from its tool bar writes the persons
 * that its person filter lets through.
 */
class PersonListJobsTest {

    @TempDir
    Path treeDirectory;

    private static <T> T onEdt(final Callable<T> task) throws Exception {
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

    private static <W extends Window> W showing(final Class<W> type) throws Exception {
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

    private static void ok(final ButtonDialog dialog) throws Exception {
        final Method okButton = ButtonDialog.class.getDeclaredMethod("getOkButton");
        okButton.setAccessible(true);
        final AbstractButton button = (AbstractButton)okButton.invoke(dialog);
        onEdt(() -> {
            button.doClick();
            return null;
        });
    }

    private static AbstractButton exportButton(final Container root) {
        for (final Component c : root.getComponents()) {
            if (c instanceof AbstractButton b && b.getAction() instanceof ExportAction) {
                return b;
            }
            if (c instanceof Container container) {
                final AbstractButton found = exportButton(container);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void person(final FamilyTree tree, final String given, final String surname) {
        final Person person = tree.createPerson();
        person.setName(new PersonName(given, "", surname));
        tree.addPerson(person);
    }

    @AfterEach
    void dispose() throws Exception {
        onEdt(() -> {
            for (final Window w : Window.getWindows()) {
                w.dispose();
            }
            return null;
        });
    }

    @Test
    void exportWritesThePersonsOfTheFilter() throws Exception {
        final PersonListWindow list = onEdt(() -> {
            final MainWindow w = new MainWindow();
            final DatabaseInfo info = new DatabaseInfo("Test");
            info.setDirectory(treeDirectory.toFile());
            w.setDocument(new FamilyTreeDocument(w, info));
            w.loadFamilyTree();
            final FamilyTree tree = w.getDocument().getFamilyTree().getGenealogyData();
            person(tree, "Jan", "Jansen");
            person(tree, "Marie", "Visser");
            person(tree, "Piet", "Jansen");
            w.showDataWindow();
            final PersonFilter filter = new PersonFilter();
            filter.setNameFilter(new TextFilter("Jansen", TextFilter.Type.LITERAL, false));
            w.getDataWindow().getTable().setPersonFilter(filter);
            return w.getDataWindow();
        });
        final AbstractButton export = exportButton(list.getHeaderPanel());
        SwingUtilities.invokeLater(export::doClick);
        final DelimiterDialog delimiter = showing(DelimiterDialog.class);
        onEdt(() -> {
            delimiter.setSelected(DelimiterType.SEMICOLON);
            return null;
        });
        ok(delimiter);
        final FileChooserDialog chooser = showing(FileChooserDialog.class);
        onEdt(() -> {
            // What the user types in the file name field
            final Field panelField = FileChooserDialog.class.getDeclaredField("chooserPanel");
            panelField.setAccessible(true);
            final Object chooserPanel = panelField.get(chooser);
            final Field nameField = chooserPanel.getClass().getDeclaredField("fileNameField");
            nameField.setAccessible(true);
            ((JTextField)nameField.get(chooserPanel)).setText("persons-" + System.nanoTime());
            return null;
        });
        ok(chooser);
        final File file = new File(chooser.getSelectedFile().getPath() + ".csv");
        final MessageDialog saved = showing(MessageDialog.class);
        onEdt(() -> {
            saved.setVisible(false);
            return null;
        });
        try {
            // The header line, an empty line, then the filtered persons sorted by name
            final List<String> lines = Files.readAllLines(file.toPath());
            assertEquals(4, lines.size());
            assertTrue(lines.get(2).contains(";Jan Jansen;"));
            assertTrue(lines.get(3).contains(";Piet Jansen;"));
        } finally {
            Files.deleteIfExists(file.toPath());
        }
    }

}
