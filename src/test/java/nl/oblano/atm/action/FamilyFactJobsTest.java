/*
 * Drives the main window's editing actions and then checks the resulting tree: disconnecting
 * relatives, copying and pasting children, facts and families, modifying facts, adding, retyping
 * and disconnecting witnesses, and ordering partners and children. Each test starts from a freshly
 * loaded tree in its own temporary directory and disposes the window afterwards. Actions run on
 * the event thread through run or onEdt. Where an action opens a modal dialog, answerLater or
 * answering supplies the user's reply from a Swing timer while the action waits. The selections
 * the actions read are posted on the window's event bus before the action that reads them.
 */
package nl.oblano.atm.action;

import static nl.oblano.atm.AtmTestSupport.answerLater;
import static nl.oblano.atm.AtmTestSupport.answering;
import static nl.oblano.atm.AtmTestSupport.click;
import static nl.oblano.atm.AtmTestSupport.find;
import static nl.oblano.atm.AtmTestSupport.newTreeWindow;
import static nl.oblano.atm.AtmTestSupport.onEdt;
import static nl.oblano.atm.AtmTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.Action;

import nl.oblano.application.dialog.ChoiceDialog;
import nl.oblano.application.dialog.QuestionDialog;
import nl.oblano.application.undo.Document;
import nl.oblano.atm.AtmTestSupport;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.Period;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.dialog.AssociationDialog;
import nl.oblano.atm.dialog.FactDialog;
import nl.oblano.atm.dialog.PersonCreateDialog;
import nl.oblano.atm.editor.field.DateField;
import nl.oblano.atm.editor.field.FactField;
import nl.oblano.atm.editor.field.SurnameField;
import nl.oblano.atm.event.FactEditCommand;
import nl.oblano.atm.event.RelativeSelectedEvent;
import nl.oblano.atm.relatives.RelativeData;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Family disconnect, child copy/paste, Fact copy/paste and modify and witness jobs on the
 * main window as the program builds it; the selection is posted the way the relative and fact
 * tables post it.
 */
class FamilyFactJobsTest {

    /**
     * JUnit gives each test a new empty directory, so every tree is created where no earlier
     * test's files lie.
     */
    @TempDir
    Path treeDirectory;

    private MainWindow window;

    @BeforeEach
    void newFamilyTree() throws Exception {
        // The window is built and its tree loaded on the event thread; loading here makes the
        // document ready before any person is added.
        window = onEdt(() -> {
            final MainWindow w = newTreeWindow(treeDirectory, "Test");
            w.loadFamilyTree();
            return w;
        });
    }

    @AfterEach
    void dispose() throws Exception {
        // Disposing runs on the event thread too, so a window left over from one test cannot
        // answer the next test's dialogs.
        run(() -> window.dispose());
    }

    /**
     * Every person gets the surname Jansen; each add goes through the same begin/end edit as the
     * add action and leaves the new person shown.
     */
    private Person addPerson(final String given, final Sex sex) throws Exception {
        return AtmTestSupport.addPerson(window, given, "Jansen", sex);
    }

    /** Posts the selection of a relative the way the relative tables do. */
    private void select(final RelationRole role, final Person relative) {
        // For a child the relation data carries the child's own parent family, so the child must
        // already be connected. For any other role it takes the first partner family of the
        // currently shown person, so that person must be shown and have a partner before this
        // post.
        window.getEventBus().post(new RelativeSelectedEvent(this, role,
                new RelativeData(relative, role == RelationRole.CHILD ? relative.getParentFamily()
                        : window.getViewModel().getSelectedPerson().getPartnerFamilies().get(0))));
    }

    @Test
    void disconnectFatherMotherChildAndPartner() throws Exception {
        final Person piet = addPerson("Piet", Sex.MALE);
        final Person marie = addPerson("Marie", Sex.FEMALE);
        final Person jan = addPerson("Jan", Sex.MALE);
        final Person kees = addPerson("Kees", Sex.MALE);
        final Person anna = addPerson("Anna", Sex.FEMALE);
        run(() -> {
            // The connect methods link the persons directly, without dialogs: Piet and Marie
            // become Jan's parents, Kees his child and Anna his partner.
            new AddParentAction(window, Sex.MALE).connect(piet, jan);
            new AddParentAction(window, Sex.FEMALE).connect(marie, jan);
            new AddChildAction(window).connect(jan, kees);
            new ConnectPartnerAction(window).connectPartners(jan, anna);
        });
        // Two parents: "No" keeps the child with the mother
        run(() -> {
            window.showPerson(jan);
            // The timer is started before the action because the dialog is modal and
            // actionPerformed does not return until it closes; the timer fires inside the dialog's
            // event loop and presses No.
            answerLater(ChoiceDialog.class, "Button|No");
            new DisconnectParentAction(window, Sex.MALE).actionPerformed(null);
        });
        assertNull(jan.getFather());
        assertSame(marie, jan.getMother());
        assertTrue(piet.getChildren().isEmpty());
        // One parent: no question
        run(() -> new DisconnectParentAction(window, Sex.FEMALE).actionPerformed(null));
        assertNull(jan.getMother());
        assertTrue(marie.getChildren().isEmpty());

        run(() -> {
            // Jan is still the shown person, and Kees's parent family is the one made when Kees
            // was added as Jan's child.
            select(RelationRole.CHILD, kees);
            new DisconnectChildAction(window).actionPerformed(null);
        });
        assertTrue(jan.getChildren().isEmpty());
        assertNull(kees.getParentFamily());

        run(() -> {
            window.showPerson(jan);
            select(RelationRole.PARTNER, anna);
            // DisconnectPartnerAction asks for confirmation; Yes lets it unlink both sides, which
            // the next two assertions check.
            answerLater(QuestionDialog.class, "Button|Yes");
            new DisconnectPartnerAction(window).actionPerformed(null);
        });
        assertTrue(jan.getPartners().isEmpty());
        assertTrue(anna.getPartners().isEmpty());
    }

    @Test
    void copyAndPasteAChild() throws Exception {
        final Person jan = addPerson("Jan", Sex.MALE);
        final Person kees = addPerson("Kees", Sex.MALE);
        final Person piet = addPerson("Piet", Sex.MALE);
        run(() -> {
            new AddChildAction(window).connect(jan, kees);
            window.showPerson(jan);
            select(RelationRole.CHILD, kees);
            // The copy takes the selected child Kees; showing Piet afterwards makes him the person
            // the paste attaches to.
            new CopyChildAction(window).actionPerformed(null);
            window.showPerson(piet);
            new PasteChildAction(window).actionPerformed(null);
        });
        // Three persons were added and the paste adds one more, giving 4, so the paste makes a new
        // person instead of relinking Kees.
        assertEquals(4, window.getGenealogyData().getNumberOfPersons());
        assertEquals(1, piet.getChildren().size());
        assertEquals("Kees", piet.getChildren().get(0).getName().getForenames());
        // An identity check: the pasted child has Kees's forename but is a different Person
        // object.
        assertTrue(piet.getChildren().get(0) != kees);
    }

    @Test
    void copyAndPasteFacts() throws Exception {
        final Person jan = addPerson("Jan", Sex.MALE);
        final Person piet = addPerson("Piet", Sex.MALE);
        final Fact baker = new Fact(Fact.Type.OCCUPATION, "baker");
        run(() -> {
            jan.addFact(baker);
            window.showPerson(jan);
            // Posting a FactEditCommand with the fact is how the fact table tells the fact actions
            // which facts are selected; the copy reads this list.
            window.getEventBus().post(new FactEditCommand(this, List.of(baker)));
            new FactCopyAction(window).actionPerformed(null);
            window.showPerson(piet);
            new FactPasteAction(window).actionPerformed(null);
        });
        assertEquals(1, piet.getFacts().size());
        assertEquals("baker", piet.getFacts().get(0).getData());
        // Jan still has his one fact, so copying leaves the source untouched.
        assertEquals(1, jan.getFacts().size());
    }

    @Test
    void modifyAFactThroughItsDialog() throws Exception {
        final Person jan = addPerson("Jan", Sex.MALE);
        final Fact baker = new Fact(Fact.Type.OCCUPATION, "baker");
        run(() -> {
            jan.addFact(baker);
            window.getEventBus().post(new FactEditCommand(this, List.of(baker)));
        });
        // The user types another occupation in the fact dialog and presses OK.
        answering(w -> {
            if (w instanceof FactDialog) {
                // The first FactField holds the fact's data; typing into it and pressing OK is
                // what the action then stores.
                find(w, FactField.class).get(0).setText("miller");
                click(w, "Button|Ok");
            }
        }, () -> new FactModifyAction(window).actionPerformed(null));
        assertEquals("miller", jan.getFacts().get(0).getData());
        // Undo restores the old value, which shows the modify was recorded as an edit on the
        // document.
        run(() -> window.getDocument().undo());
        assertEquals("baker", jan.getFacts().get(0).getData());
    }

    @Test
    void aStartPeriodWithoutItsDateIsNoPeriod() throws Exception {
        final Person jan = addPerson("Jan", Sex.MALE);
        final Fact baker = new Fact(Fact.Type.OCCUPATION, "baker");
        run(() -> {
            jan.addFact(baker);
            window.getEventBus().post(new FactEditCommand(this, List.of(baker)));
        });
        // The user enters only the end date of a range, then makes the period a start, which hides
        // the end date
        answering(w -> {
            if (w instanceof FactDialog) {
                find(w, DateField.class).get(1).setDate(
                        new QualifiedDate(new HistoricalDate(1900, 0, 1), QualifiedDate.Qualifier.EXACT));
                // The period type box is picked as the first combo box whose first item is a
                // Period.Type, not by position, and START is chosen after the end date is set.
                find(w, JComboBox.class).stream().filter(b -> b.getItemAt(0) instanceof Period.Type)
                        .findFirst().orElseThrow().setSelectedItem(Period.Type.START);
                click(w, "Button|Ok");
            }
        }, () -> new FactModifyAction(window).actionPerformed(null));
        // With only an end date entered and the type then made START, the saved fact holds no
        // period at all.
        assertFalse(jan.getFacts().get(0).hasPeriod());
    }

    @Test
    void showAFactTwiceOnAReadOnlyTreeLeavesItUnchanged() throws Exception {
        final Person jan = addPerson("Jan", Sex.MALE);
        final Fact baker = new Fact(Fact.Type.OCCUPATION, "baker");
        // One action instance serves both passes, so anything it keeps from the first showing is
        // carried into the second.
        final FactModifyAction show = new FactModifyAction(window);
        run(() -> {
            jan.addFact(baker);
            window.getEventBus().post(new FactEditCommand(this, List.of(baker)));
            // As a tree whose lock another program holds is opened
            window.getDocument().setAccessMode(Document.AccessMode.READ_ONLY);
            // The document is read-only but not locked; this is the state the action sees
            // throughout the loop.
            window.getDocument().setLocked(false);
        });
        // The user shows the fact twice, types another occupation and leaves the dialog with OK or
        // Close, whichever it has
        for (int i = 0; i < 2; i++) {
            answering(w -> {
                if (w instanceof FactDialog) {
                    find(w, FactField.class).get(0).setText("miller");
                    // click matches buttons by text and does nothing when no button has it, so the
                    // two calls together leave the dialog in either mode.
                    click(w, "Button|Ok");
                    click(w, "Button|Close");
                }
            }, () -> show.actionPerformed(null));
        }
        // Neither pass changed the fact, even though the user typed another occupation both times.
        assertEquals("baker", jan.getFacts().get(0).getData());
    }

    @Test
    void addAWitnessThroughItsDialogs() throws Exception {
        final Person jan = addPerson("Jan", Sex.MALE);
        // The user names the new person, then takes the first association type.
        answering(w -> {
            // The action first asks for the new witness through a PersonCreateDialog and then for
            // the association type; the answer handles each dialog as it appears.
            if (w instanceof PersonCreateDialog) {
                find(w, SurnameField.class).get(0).setText("Mulder");
                click(w, "Button|Ok");
            } else if (w instanceof AssociationDialog) {
                // The first radio button gives the type BIRTH_REGISTRATION, as the assertion below
                // requires.
                find(w, JRadioButton.class).get(0).doClick();
                click(w, "Button|Ok");
            }
        }, () -> new AddWitnessAction(window, RelationRole.PERSONAL_EVENT_WITNESS).actionPerformed(null));
        final Association association = jan.getPassiveAssociations().get(0);
        assertEquals("Mulder", association.getWitness().getName().getSurname());
        assertEquals(Association.Type.BIRTH_REGISTRATION, association.getType());
        // The same Association object is stored on both sides: passive on Jan, active on the new
        // witness.
        assertSame(association, association.getWitness().getActiveAssociations().get(0));
    }

    @Test
    void copyAndPasteAFamily() throws Exception {
        final Person jan = addPerson("Jan", Sex.MALE);
        final Person anna = addPerson("Anna", Sex.FEMALE);
        run(() -> {
            new ConnectPartnerAction(window).connectPartners(jan, anna);
            window.showPerson(jan);
            select(RelationRole.PARTNER, anna);
            new FamilyCopyAction(window).actionPerformed(null);
            // The paste follows the copy directly while Jan is still shown; with two persons
            // added, the count of 4 means the paste made two new persons.
            new FamilyPasteAction(window).actionPerformed(null);
        });
        assertEquals(4, window.getGenealogyData().getNumberOfPersons());
        // After the paste the selected person is the new copy of Jan, not Jan himself.
        final Person copy = window.getViewModel().getSelectedPerson();
        assertTrue(copy != jan);
        assertEquals("Jan", copy.getName().getForenames());
        assertEquals("Anna", copy.getPartners().get(0).getName().getForenames());
    }

    @Test
    void witnessTypeAndDisconnect() throws Exception {
        final Person jan = addPerson("Jan", Sex.MALE);
        final Person piet = addPerson("Piet", Sex.MALE);
        run(() -> {
            // What ConnectWitnessAction does after its dialogs
            window.getDocument().beginEdit("Edit|Witness|Connect", piet, "", jan);
            // Piet is the witness and Jan the owner; the association is added to both persons'
            // lists, and the disconnect below must clear both.
            final Association association = new Association(piet, jan, Association.Type.BAPTISM);
            piet.addActiveAssociation(association);
            jan.addPassiveAssociation(association);
            window.getDocument().endEdit();
            window.showPerson(jan);
            // The witness selection must be posted before AssociationTypeAction, which changes the
            // selected association's type while keeping its witness.
            selectWitness(jan);
            new AssociationTypeAction(window, Association.Type.BURIAL).actionPerformed(null);
        });
        assertEquals(Association.Type.BURIAL, jan.getPassiveAssociations().get(0).getType());
        assertSame(piet, jan.getPassiveAssociations().get(0).getWitness());
        run(() -> {
            // The selection is posted again so that DisconnectWitnessAction finds the association.
            selectWitness(jan);
            new DisconnectWitnessAction(window, RelationRole.PERSONAL_EVENT_WITNESS).actionPerformed(null);
        });
        assertTrue(jan.getPassiveAssociations().isEmpty());
        assertTrue(piet.getActiveAssociations().isEmpty());
    }

    private void selectWitness(final Person owner) {
        // forRelation lists the owner's relations for the witness role; the first one is the only
        // association here.
        window.getEventBus().post(new RelativeSelectedEvent(this, RelationRole.PERSONAL_EVENT_WITNESS,
                RelativeData.forRelation(owner, RelationRole.PERSONAL_EVENT_WITNESS).get(0)));
    }

    @Test
    void orderPartnersAndChildrenAndMarkUncertain() throws Exception {
        final Person jan = addPerson("Jan", Sex.MALE);
        final Person anna = addPerson("Anna", Sex.FEMALE);
        final Person els = addPerson("Els", Sex.FEMALE);
        final Person kees = addPerson("Kees", Sex.MALE);
        final Person wim = addPerson("Wim", Sex.MALE);
        run(() -> {
            // Children first: with two partner families AddChildAction asks which family
            new AddChildAction(window).connect(jan, kees);
            new AddChildAction(window).connect(jan, wim);
            new ConnectPartnerAction(window).connectPartners(jan, anna);
            new ConnectPartnerAction(window).connectPartners(jan, els);
            // What PartnerOrderAction and OrderChildrenAction do with the order from their dialogs
            window.getDocument().beginEdit("Edit|PartnerSorting", jan);
            // Jan's partner order is set through the families, Els's first, and jan.getPartners
            // follows that order.
            jan.setPartnerFamilyOrdering(List.of(els.getPartnerFamilies().get(0), anna.getPartnerFamilies().get(0)));
            // Kees's parent family holds both children, and the new ordering reverses the order in
            // which they were added.
            kees.getParentFamily().setChildOrdering(List.of(wim, kees));
            window.getDocument().endEdit();
        });
        assertEquals(List.of(els, anna), jan.getPartners());
        assertEquals(List.of(wim, kees), kees.getParentFamily().getChildren());

        final QualityUncertainAction uncertain = new QualityUncertainAction(window, RelationRole.CHILD);
        run(() -> {
            window.showPerson(jan);
            select(RelationRole.CHILD, kees);
            uncertain.putValue(Action.SELECTED_KEY, true); // as the check box menu item does
            uncertain.actionPerformed(null);
        });
        // The quality belongs to the link between Jan and Kees in that family, not to either
        // person alone.
        assertEquals(Quality.UNCERTAIN, kees.getParentFamily().getQuality(jan, kees));
        run(() -> {
            // Clearing the selected state and running the action again must remove the UNCERTAIN
            // mark.
            uncertain.putValue(Action.SELECTED_KEY, false);
            uncertain.actionPerformed(null);
        });
        assertFalse(kees.getParentFamily().getQuality(jan, kees) == Quality.UNCERTAIN);
    }
}
