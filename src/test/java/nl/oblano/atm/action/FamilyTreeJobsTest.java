/*
 * Drives the File, Person, Family, Edit and Go To actions against a real main window that holds a
 * fresh tree, and checks the tree, the selected person, the document state and the undo history
 * afterwards. Each test gets a new window in newFamilyTree, and dispose closes it again. Persons
 * are added through AtmTestSupport.addPerson. Swing work runs on the event thread through run, or
 * through onEdt when a value comes back. An action that waits in a modal dialog has its answer
 * queued with answerLater before it starts, so the dialog is clicked away once it shows and the
 * action can finish.
 */
package nl.oblano.atm.action;

import static nl.oblano.atm.AtmTestSupport.answerLater;
import static nl.oblano.atm.AtmTestSupport.newTreeWindow;
import static nl.oblano.atm.AtmTestSupport.onEdt;
import static nl.oblano.atm.AtmTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTextField;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.read.ListAppender;

import nl.oblano.application.dialog.ChoiceDialog;
import nl.oblano.application.dialog.QuestionDialog;
import nl.oblano.application.undo.Document;
import nl.oblano.application.undo.EditUndoManager;
import nl.oblano.atm.AtmTestSupport;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.general.ActionKind;
import nl.oblano.atm.data.general.ScreenLayout;
import nl.oblano.atm.editor.family.PersonPanel;
import nl.oblano.atm.event.FactEditCommand;
import nl.oblano.atm.gui.tree.large.LargeTreeView;
import nl.oblano.atm.gui.tree.small.SmallTreeView;
import nl.oblano.atm.io.FamilyTreeFileLock;
import nl.oblano.io.FileMonitor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;

/**
 * The File, Person, Family, Edit and Go To jobs on the main window as the program builds it. The
 * jobs that ask through a dialog are run by the model calls their actions make after the dialog.
 */
class FamilyTreeJobsTest {

    /**
     * JUnit makes a new directory for each test, so the tree file that newTreeWindow creates is
     * never shared between tests.
     */
    @TempDir
    Path treeDirectory;

    /**
     * Built anew before each test and disposed after it; tests may replace its document, as the
     * reopen in buildSaveCloseReopenAndWalk does.
     */
    private MainWindow window;

    @BeforeEach
    void newFamilyTree() throws Exception {
        // The window is built and loaded on the event thread, and onEdt hands the built window
        // back to the test thread; loadFamilyTree runs before any test reads the tree.
        window = onEdt(() -> {
            final MainWindow w = newTreeWindow(treeDirectory, "Test");
            w.loadFamilyTree();
            return w;
        });
    }

    @AfterEach
    void dispose() throws Exception {
        run(() -> window.dispose());
    }

    /**
     * Binds the shared helper to this test's window.
     */
    private Person addPerson(final String given, final String surname, final Sex sex) throws Exception {
        return AtmTestSupport.addPerson(window, given, surname, sex);
    }

    /**
     * Reads the tree from the window on every call rather than keeping it, because reopening a
     * file puts a different tree object behind the window.
     */
    private FamilyTree tree() {
        return window.getGenealogyData();
    }

    @Test
    void buildSaveCloseReopenAndWalk(@TempDir final Path dir) throws Exception {
        final Person jan = addPerson("Jan", "Jansen", Sex.MALE);
        final Person piet = addPerson("Piet", "Jansen", Sex.MALE);
        final Person marie = addPerson("Marie", "Bakker", Sex.FEMALE);
        final Person kees = addPerson("Kees", "Jansen", Sex.MALE);
        final Person anna = addPerson("Anna", "Smit", Sex.FEMALE);
        // The links and the fact are made in one event-thread task; the fact is added between
        // beginEdit and endEdit on the document, with Jan as the changed person, so it passes
        // through the document's edit handling.
        run(() -> {
            new AddParentAction(window, Sex.MALE).connect(piet, jan);
            new AddParentAction(window, Sex.FEMALE).connect(marie, jan);
            new AddChildAction(window).connect(jan, kees);
            new ConnectPartnerAction(window).connectPartners(jan, anna);
            window.getDocument().beginEdit("Edit|Fact|Add", jan);
            jan.addFact(new Fact(Fact.Type.OCCUPATION, "baker"));
            window.getDocument().endEdit();
        });
        assertSame(piet, jan.getFather());
        assertSame(marie, jan.getMother());
        assertTrue(jan.getPartners().contains(anna));

        // Save as, close (no question: nothing unsaved), reopen
        final File file = dir.resolve("test.atm").toFile();
        // A save under a new name clears the modified flag, which is why the close below finds
        // nothing unsaved.
        run(() -> window.getDocument().saveAsFile(file));
        assertFalse(window.getDocument().isModified());
        run(() -> new CloseFamilyTreeAction(window).actionPerformed(null));
        assertNull(window.getDocument());
        // The saved file heads the recent files list kept under the key AtmFile.
        assertEquals(file, window.getRecentFiles().getFiles("AtmFile").get(0));
        // Reopens the file by hand in the same order the window uses for a new tree: build the
        // document, open it, set it on the window, then load the tree.
        run(() -> {
            final FamilyTreeDocument document = new FamilyTreeDocument(window, file, null, null);
            document.openDocument();
            window.setDocument(document);
            window.loadFamilyTree();
        });
        // The reopened persons are new objects, so Jan is looked up by his id and his relatives
        // are checked by given name, not by identity.
        assertEquals(5, tree().getNumberOfPersons());
        final Person jan2 = tree().getPerson(jan.getId());
        assertEquals("Piet", jan2.getFather().getName().getForenames());
        assertEquals("Marie", jan2.getMother().getName().getForenames());
        assertEquals("Anna", jan2.getPartners().get(0).getName().getForenames());
        assertEquals("Kees", jan2.getChildren().get(0).getName().getForenames());
        assertEquals("baker", jan2.getFacts().get(0).getData());

        // Go to father and back through the history
        run(() -> {
            // The Go To actions start from the selected person, so Jan is selected first; Previous
            // then walks back through the history to him.
            window.showPerson(jan2);
            new GoToFatherAction(window).actionPerformed(null);
        });
        assertSame(jan2.getFather(), window.getViewModel().getSelectedPerson());
        run(() -> new GoToPreviousAction(window).actionPerformed(null));
        assertSame(jan2, window.getViewModel().getSelectedPerson());
        run(() -> new GoToChildAction(window).actionPerformed(null));
        assertSame(jan2.getChildren().get(0), window.getViewModel().getSelectedPerson());
        run(() -> {
            window.showPerson(jan2);
            new GoToNextIdAction(window).actionPerformed(null);
        });
        // Next Id selects whoever the tree reports as the person after Jan, and Previous Id
        // returns to Jan.
        assertSame(tree().getNextPerson(jan2), window.getViewModel().getSelectedPerson());
        run(() -> new GoToPreviousIdAction(window).actionPerformed(null));
        assertSame(jan2, window.getViewModel().getSelectedPerson());

        // Close again, then the file changes: the file state lets the closed tree's file go (the
        // root folder state keeps its watch while no tree is locked)
        final FileMonitor monitor = window.getFileHandler().getFileMonitor();
        // While the tree is open, the monitor description shows the file's path followed by " -
        // 2"; the failure message prints the whole description.
        assertTrue(monitor.describe().contains(file.getPath() + " - 2"), monitor.describe());
        run(() -> new CloseFamilyTreeAction(window).actionPerformed(null));
        // Moving the modification time five seconds on gives the monitor a file change to react to
        // after the close.
        assertTrue(file.setLastModified(file.lastModified() + 5000));
        // Polls up to 50 times 100 ms, about five seconds, and stops as soon as the " - 2" entry
        // is gone.
        for (int i = 0; i < 50 && monitor.describe().contains(file.getPath() + " - 2"); i++) {
            Thread.sleep(100);
        }
        assertTrue(monitor.describe().contains(file.getPath() + " - 1"), monitor.describe());
    }

    @Test
    void aFailedSaveAsLeavesTheTargetUnlocked(@TempDir final Path dir) throws Exception {
        addPerson("Jan", "Jansen", Sex.MALE);
        final File file = dir.resolve("test.atm").toFile();
        // The file the save writes first cannot be written
        Files.createDirectory(dir.resolve("test.atm.#new#"));
        // run reports the failure raised on the event thread as an InvocationTargetException.
        assertThrows(InvocationTargetException.class, () -> run(() -> window.getDocument().saveAsFile(file)));
        // A lock object built for the same file (with null as its first argument) gives the path
        // of the lock file to check for.
        assertFalse(new FamilyTreeFileLock(null, file).getLockFile().exists());
    }

    @Test
    void editsAreKeptAfterAnUndoOfPendingEditsFailed() throws Exception {
        final FamilyTreeDocument document = window.getDocument();
        // A dead edit cannot be undone, so undoing it throws.
        final AbstractUndoableEdit gone = new AbstractUndoableEdit();
        gone.die();
        run(() -> {
            // Batch mode is on while the edit is added and is then switched off.
            document.setBatchMode(true);
            document.addEdit(gone);
            document.setBatchMode(false);
        });
        assertThrows(InvocationTargetException.class, () -> run(document::undoPendingEdits));
        // The person added after the failure is undone by a single Undo, leaving the tree empty.
        addPerson("Jan", "Jansen", Sex.MALE);
        run(() -> new EditUndoAction(window).actionPerformed(null));
        assertEquals(0, tree().getNumberOfPersons());
    }

    @Test
    void undoRedoReferenceAndIdNumber() throws Exception {
        final Person jan = addPerson("Jan", "Jansen", Sex.MALE);
        addPerson("Piet", "Jansen", Sex.MALE);
        assertEquals(2, tree().getNumberOfPersons());
        run(() -> new EditUndoAction(window).actionPerformed(null));
        assertEquals(1, tree().getNumberOfPersons());
        run(() -> new EditRedoAction(window).actionPerformed(null));
        assertEquals(2, tree().getNumberOfPersons());

        run(() -> {
            // Set Reference acts on the selected person, so Jan is shown first.
            window.showPerson(jan);
            new PersonSetReferenceAction(window).actionPerformed(null);
        });
        assertSame(jan, tree().getReferencePerson());
        run(() -> new PersonResetReferenceAction(window).actionPerformed(null));
        assertNull(tree().getReferencePerson());

        // What PersonIdNumberAction does with the id from its dialog
        run(() -> {
            // The id change is bracketed by beginEdit and endEdit in the same way as the fact in
            // the first test; afterwards the tree finds Jan under id 40.
            window.getDocument().beginEdit("Edit|Person|IdNumber", jan);
            jan.setIdNumber(40);
            window.getDocument().endEdit();
        });
        assertSame(jan, tree().getPerson(40));
    }

    @Test
    void undoOnEmptyHistoryKeepsLaterEdits() throws Exception {
        final EditUndoManager undoManager = window.getDocument().getUndoManager();
        assertFalse(undoManager.canUndo());
        assertThrows(CannotUndoException.class, undoManager::undo);
        addPerson("Jan", "Jansen", Sex.MALE);
        assertTrue(undoManager.canUndo());
    }

    /** Clicks Yes in the next question dialog (the delete confirmation). */
    private static void answerYesLater() {
        answerLater(QuestionDialog.class, "Button|Yes");
    }

    @Test
    void deletePerson() throws Exception {
        final Person piet = addPerson("Piet", "Jansen", Sex.MALE);
        final Person jan = addPerson("Jan", "Jansen", Sex.MALE);
        // Collects the undo manager's log events so the test can check that none was logged at
        // ERROR.
        final ListAppender<ILoggingEvent> log = new ListAppender<>();
        log.start();
        ((Logger)LoggerFactory.getLogger(EditUndoManager.class)).addAppender(log);
        run(() -> {
            new AddParentAction(window, Sex.MALE).connect(piet, jan);
            window.showPerson(jan);
            // The user was in Jan's given name field of the person editor
            final JTextField givenName = AtmTestSupport.find(AtmTestSupport.find(window.getContentPane(),
                    PersonPanel.class).get(0), JTextField.class).get(0);
            // The field's focus listeners are called directly to act as if the user were in that
            // field when Delete is chosen.
            for (final FocusListener listener : givenName.getFocusListeners()) {
                listener.focusGained(new FocusEvent(givenName, FocusEvent.FOCUS_GAINED));
            }
            answerYesLater();
            new PersonDeleteAction(window).actionPerformed(null);
        });
        assertEquals(1, tree().getNumberOfPersons());
        assertTrue(piet.getChildren().isEmpty());
        // After Jan is deleted, his father Piet is the selected person.
        assertSame(piet, window.getViewModel().getSelectedPerson());
        // One delete is one edit, not ended early by the editor's own edit: one undo brings Jan back
        ((Logger)LoggerFactory.getLogger(EditUndoManager.class)).detachAppender(log);
        assertTrue(log.list.stream().noneMatch(e -> e.getLevel() == Level.ERROR), log.list.toString());
        // Four entries in the list: the two added persons, the parent link and the delete.
        assertEquals(4, window.getDocument().getUndoManager().getEditList().size());
        run(() -> new EditUndoAction(window).actionPerformed(null));
        assertEquals(2, tree().getNumberOfPersons());
        assertSame(piet, jan.getFather());
    }

    @Test
    void deleteTheOnlyParentAndUndo() throws Exception {
        final Person anna = addPerson("Anna", "Smit", Sex.FEMALE);
        final Person kees = addPerson("Kees", "Smit", Sex.MALE);
        run(() -> {
            new AddParentAction(window, Sex.FEMALE).connect(anna, kees);
            window.showPerson(anna);
            answerYesLater();
            new PersonDeleteAction(window).actionPerformed(null);
        });
        assertNull(kees.getParentFamily());
        assertTrue(tree().getFamilies().isEmpty());
        // The undo brings the family back with its child
        run(() -> new EditUndoAction(window).actionPerformed(null));
        assertSame(anna, kees.getMother());
    }

    @Test
    void addedPersonIsShown() throws Exception {
        // Adds a person the way an add job does: create it from the tree, name it, then add it
        // between beginEdit and endEdit.
        final Person jan = onEdt(() -> {
            final FamilyTreeDocument document = window.getDocument();
            final Person person = document.getFamilyTree().getGenealogyData().createPerson();
            person.setName(new PersonName("Jan", "", "Jansen"));
            document.beginEdit("Edit|Person|Add", person);
            document.getFamilyTree().getGenealogyData().addPerson(person);
            document.endEdit();
            return person;
        });
        // The tree's "PersonList" change reaches the window: with nothing selected the new person is
        // shown.
        assertSame(jan, window.getViewModel().getSelectedPerson());
    }

    @Test
    void closeAsksToSaveChanges() throws Exception {
        addPerson("Jan", "Jansen", Sex.MALE);
        run(() -> {
            answerLater(ChoiceDialog.class, "Button|Cancel");
            // The close runs by its command name through the view model, as the menu would run it.
            window.getViewModel().trigger("FileCloseAction");
        });
        assertTrue(window.getDocument() != null);
        run(() -> {
            answerLater(ChoiceDialog.class, "Button|No");
            window.getViewModel().trigger("FileCloseAction");
        });
        assertNull(window.getDocument());
    }

    @Test
    void closingAReadOnlyTreeDropsItsUndoHistory() throws Exception {
        final FamilyTreeDocument document = window.getDocument();
        addPerson("Jan", "Jansen", Sex.MALE);
        run(() -> {
            // As a tree whose lock another program holds
            document.setAccessMode(Document.AccessMode.READ_ONLY);
            answerLater(ChoiceDialog.class, "Button|No");
            window.getViewModel().trigger("FileCloseAction");
        });
        assertNull(window.getDocument());
        assertFalse(document.getUndoManager().canUndo());
    }

    @Test
    void moveAFactUpAndDown() throws Exception {
        final Person jan = addPerson("Jan", "Jansen", Sex.MALE);
        final Fact baker = new Fact(Fact.Type.OCCUPATION, "baker");
        final Fact miller = new Fact(Fact.Type.OCCUPATION, "miller");
        run(() -> {
            jan.addFact(baker);
            jan.addFact(miller);
            // What the fact table posts when a fact is selected
            window.getEventBus().post(new FactEditCommand(this, miller));
            new FactMoveAction(window, ActionKind.UP).actionPerformed(null);
        });
        assertSame(miller, jan.getFacts().get(0));
        run(() -> new FactMoveAction(window, ActionKind.DOWN).actionPerformed(null));
        assertSame(miller, jan.getFacts().get(1));
    }

    @Test
    void copyAndPasteAPerson() throws Exception {
        final Person jan = addPerson("Jan", "Jansen", Sex.MALE);
        run(() -> {
            new PersonCopyAction(window).actionPerformed(null);
            new PersonPasteAction(window).actionPerformed(null);
        });
        assertEquals(2, tree().getNumberOfPersons());
        final Person copy = window.getViewModel().getSelectedPerson();
        assertFalse(copy == jan);
        assertEquals("Jan", copy.getName().getForenames());
    }

    @Test
    void bothScreenLayoutsShowThePerson() throws Exception {
        final Person jan = addPerson("Jan", "Jansen", Sex.MALE);
        run(() -> window.getSettings().setScreenLayout(ScreenLayout.SMALL));
        assertTrue(window.getTreeView() instanceof SmallTreeView);
        run(() -> window.getSettings().setScreenLayout(ScreenLayout.LARGE));
        assertTrue(window.getTreeView() instanceof LargeTreeView);
        assertSame(jan, window.getMainPanel().getPersonPanel());
    }

}
