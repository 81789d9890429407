/*
 * Tests work a main window on a temporary tree through the birth panel. Each test loads the tree,
 * adds one person between beginEdit and endEdit, shows that person, and only then reaches the
 * panel through the fact editor. The first test types dates and a place with the type helper and
 * checks the person's events, undo and the death panel. The second fires the panel's undo action
 * directly and expects the added person to be gone. Each test runs its body through run and
 * disposes the window in finally.
 */
package nl.oblano.atm.editor.family;

import static nl.oblano.atm.AtmTestSupport.find;
import static nl.oblano.atm.AtmTestSupport.newTreeWindow;
import static nl.oblano.atm.AtmTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.editor.field.DateField;
import nl.oblano.atm.editor.field.DeselectableItem;
import nl.oblano.atm.editor.field.PlaceField;
import nl.oblano.atm.filter.DateComparison;
import nl.oblano.atm.ui.PanelType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The birth panel of the person tab (birth and baptism in one panel): typing into its fields and
 * leaving them writes the events of the shown person, and undo takes the edit back.
 */
class BirthPanelTest {

    /**
     * JUnit gives each test a new empty directory, and newTreeWindow builds its tree there, so the
     * two tests share no files.
     */
    @TempDir
    Path treeDirectory;

    @Test
    void typedBirthAndBaptismReachThePerson() throws Exception {
        run(() -> {
            final MainWindow window = newTreeWindow(treeDirectory, "Test");
            try {
                window.loadFamilyTree();
                final FamilyTreeDocument document = window.getDocument();
                final Person person = document.getFamilyTree().getGenealogyData().createPerson();
                person.setName(new PersonName("Piet", "", "Jansen"));
                // Adding the person inside one beginEdit and endEdit pair makes the addition a
                // single undo step. The second test depends on it being the last edit.
                document.beginEdit("Edit|Person|Add", person);
                document.getFamilyTree().getGenealogyData().addPerson(person);
                document.endEdit();
                // The person is shown only after it is added, so the fact editor's panels hold
                // this person when they are looked up below.
                window.showPerson(person);

                final Container panel = window.getFactEditor().getPanel(PanelType.BIRTH);
                // Birth and baptism must resolve to the very same panel object, not two equal
                // ones.
                assertSame(panel, window.getFactEditor().getPanel(PanelType.BAPTISM));
                // Birth fields come first, then the baptism fields.
                final List<DateField> dates = find(panel, DateField.class);
                final List<PlaceField> places = find(panel, PlaceField.class);
                // Each call commits one field. The baptism gets a date but no place, which the
                // null place check further down relies on.
                type(dates.get(0), "12-03-1950");
                type(places.get(0), "Amsterdam");
                type(dates.get(1), "15-03-1950");

                assertEquals("Amsterdam", person.getBirth().getPlace());
                // 12-03-1950 lies three days before 15-03-1950, so the birth falls on the BEFORE
                // side of the baptism.
                assertTrue(DateComparison.isOnSide(person.getBirth(), DateComparison.DateSide.BEFORE,
                        person.getBaptism()));
                assertNull(person.getBaptism().getPlace());

                // The baptism date was the last edit, and undoing it must remove the baptism event
                // as a whole, not leave an empty one.
                document.undo();
                assertNull(person.getBaptism());

                // Only a stillbirth, not a dated birth, takes the deceased box of the death panel
                // out of the user's hands.
                window.showPerson(person);
                final Container deathPanel = window.getFactEditor().getPanel(PanelType.DEATH);
                // The deceased box is the first DeselectableItem in the death panel; with only a
                // dated birth it must stay enabled.
                assertTrue(find(deathPanel, DeselectableItem.class).get(0).isEnabled());
            } finally {
                // Disposing in finally closes the window even when an assertion fails.
                window.dispose();
            }
        });
    }

    @Test
    void undoKeyBeforeAnyFieldHadFocusUndoesTheLastEdit() throws Exception {
        run(() -> {
            final MainWindow window = newTreeWindow(treeDirectory, "Test");
            try {
                window.loadFamilyTree();
                final FamilyTreeDocument document = window.getDocument();
                final Person person = document.getFamilyTree().getGenealogyData().createPerson();
                person.setName(new PersonName("Piet", "", "Jansen"));
                document.beginEdit("Edit|Person|Add", person);
                document.getFamilyTree().getGenealogyData().addPerson(person);
                document.endEdit();
                window.showPerson(person);

                final JComponent panel = (JComponent)window.getFactEditor().getPanel(PanelType.BIRTH);
                // Firing the panel's own ActionMap entry stands for the undo key while no field
                // has had focus. The document's last edit is then the addition of the person.
                panel.getActionMap().get("EditUndoAction")
                        .actionPerformed(new ActionEvent(panel, ActionEvent.ACTION_PERFORMED, "EditUndoAction"));
                // Undoing that addition must leave the tree with no persons at all.
                assertTrue(document.getFamilyTree().getGenealogyData().getPersons().isEmpty());
            } finally {
                window.dispose();
            }
        });
    }

    /** Types the text into the empty field and moves the focus away, as a user leaving it does. */
    private static void type(final JTextComponent field, final String text) {
        // With an empty field and no selection, replaceSelection inserts at the caret, so the text
        // becomes the field's whole content.
        field.replaceSelection(text);
        // Each focus listener is called by hand instead of moving real focus, which would need a
        // showing, focusable window. The false argument marks the focus loss as permanent.
        for (final FocusListener listener : field.getFocusListeners()) {
            listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST, false));
        }
    }

}
