/*
 * Drives the person-list window that MainWindow builds for a tree in a temporary folder, using the
 * AtmTestSupport helpers. The first test selects one person in the list table while another is
 * shown, presses Enter on a header button and checks that the shown person is still current. The
 * second test sets a surname filter on the list table and clicks the export button. It picks
 * semicolon in the delimiter dialog, answers the save dialog and checks that the CSV lists only
 * the matching persons. Windows left open by a test are disposed after it.
 */
package nl.oblano.atm.personlist;

import static nl.oblano.atm.AtmTestSupport.disposeWindows;
import static nl.oblano.atm.AtmTestSupport.find;
import static nl.oblano.atm.AtmTestSupport.newTreeWindow;
import static nl.oblano.atm.AtmTestSupport.ok;
import static nl.oblano.atm.AtmTestSupport.onEdt;
import static nl.oblano.atm.AtmTestSupport.run;
import static nl.oblano.atm.AtmTestSupport.saveAs;
import static nl.oblano.atm.AtmTestSupport.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import nl.oblano.application.data.TextFilter;
import nl.oblano.atm.MainWindow;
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

    /**
     * JUnit gives each test a fresh temporary folder, which is passed to newTreeWindow for the
     * tree.
     */
    @TempDir
    Path treeDirectory;

    /**
     * The person is created through the tree and then added to it, so each call adds exactly one
     * person, with an empty middle name part.
     */
    private static Person person(final FamilyTree tree, final String given, final String surname) {
        final Person person = tree.createPerson();
        person.setName(new PersonName(given, "", surname));
        tree.addPerson(person);
        return person;
    }

    /**
     * Disposes the windows so that one test's windows do not stay open into the next.
     */
    @AfterEach
    void dispose() throws Exception {
        disposeWindows();
    }

    @Test
    void enterOnTheToolBarLeavesTheShownPerson() throws Exception {
        run(() -> {
            final MainWindow w = newTreeWindow(treeDirectory, "Test");
            w.loadFamilyTree();
            final FamilyTree tree = w.getDocument().getFamilyTree().getGenealogyData();
            final Person jan = person(tree, "Jan", "Jansen");
            // Jan is shown before Marie exists and Marie is only selected in the table, so Enter
            // on the list would make Marie current; the assertion expects Jan.
            w.showPerson(jan);
            final Person marie = person(tree, "Marie", "Visser");
            w.showDataWindow();
            w.getDataWindow().getTable().selectPerson(marie);
            // Go to person belongs to the list; a tool bar button keeps Enter for itself.
            final AbstractButton button = find(w.getDataWindow().getHeaderPanel(), AbstractButton.class).get(0);
            // processKeyBindings runs the Enter press through the key bindings of the button and
            // its ancestors, as a real key press would, without the button needing focus.
            SwingUtilities.processKeyBindings(
                    new KeyEvent(button, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            assertSame(jan, w.getSelectionManager().getCurrent());
        });
    }

    @Test
    void exportWritesThePersonsOfTheFilter() throws Exception {
        final PersonListWindow list = onEdt(() -> {
            final MainWindow w = newTreeWindow(treeDirectory, "Test");
            w.loadFamilyTree();
            final FamilyTree tree = w.getDocument().getFamilyTree().getGenealogyData();
            person(tree, "Jan", "Jansen");
            person(tree, "Marie", "Visser");
            person(tree, "Piet", "Jansen");
            w.showDataWindow();
            final PersonFilter filter = new PersonFilter();
            // A literal filter on "Jansen" matches Jan Jansen and Piet Jansen but not Marie
            // Visser.
            filter.setNameFilter(new TextFilter("Jansen", TextFilter.Type.LITERAL, false));
            w.getDataWindow().getTable().setPersonFilter(filter);
            return w.getDataWindow();
        });
        // Finds the header button whose action is an ExportAction; orElseThrow fails the test if
        // there is none.
        final AbstractButton export = find(list.getHeaderPanel(), AbstractButton.class).stream()
                .filter(b -> b.getAction() instanceof ExportAction).findFirst().orElseThrow();
        // invokeLater queues the click instead of running it here, so this thread stays free to
        // wait for the delimiter dialog and answer it.
        SwingUtilities.invokeLater(export::doClick);
        final DelimiterDialog delimiter = showing(DelimiterDialog.class);
        run(() -> delimiter.setSelected(DelimiterType.SEMICOLON));
        ok(delimiter);
        // A nanoTime suffix keeps the file name of each run unique.
        final File file = saveAs("persons-" + System.nanoTime(), ".csv");
        try {
            // The header line, an empty line, then the filtered persons sorted by name
            final List<String> lines = Files.readAllLines(file.toPath());
            // Two person lines after the two leading lines, so Marie was filtered out.
            assertEquals(4, lines.size());
            // The semicolons around the names come from the delimiter chosen in the dialog.
            assertTrue(lines.get(2).contains(";Jan Jansen;"));
            assertTrue(lines.get(3).contains(";Piet Jansen;"));
        } finally {
            // Runs in finally, so the exported file is removed even when an assertion fails.
            Files.deleteIfExists(file.toPath());
        }
    }

}
