/*
 * Tests the data check runner on a small tree that has known faults: two male partners and one
 * unconnected person of unknown sex. Each test first changes the tree through run or onEdt. It
 * then calls checkData or collectData, also on the event thread, and reads the result rows as a
 * map from forenames to the last column of each row. Two tests instead queue the result table with
 * invokeLater, get it through shownTable and act on it as a user would. The window is disposed
 * after each test.
 */
package nl.oblano.atm.datacheck;

import static nl.oblano.atm.AtmTestSupport.newTreeWindow;
import static nl.oblano.atm.AtmTestSupport.onEdt;
import static nl.oblano.atm.AtmTestSupport.person;
import static nl.oblano.atm.AtmTestSupport.run;
import static nl.oblano.atm.AtmTestSupport.shownTable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.DataCheckOptions;
import nl.oblano.atm.data.general.ExclusionCriterion;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.gui.tables.check.actions.ExcludeFromDataCheckAction;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Maintenance > data check on a small tree with known faults.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class DataCheckTest {

    /**
     * A fresh temporary directory is created for each test, and newTreeWindow creates its tree
     * file there.
     */
    @TempDir
    Path treeDirectory;

    private MainWindow window;
    /**
     * Kees is kept in a field, so tests can rename him or check his options directly on the same
     * object.
     */
    private Person kees;

    /** Jan and Piet (both male) as partners, Kees of unknown sex, unconnected. */
    @BeforeEach
    void newFamilyTree() throws Exception {
        // The window and its tree are built on the event thread, and onEdt returns the window to
        // the test thread.
        window = onEdt(() -> {
            final MainWindow w = newTreeWindow(treeDirectory, "Jansen");
            final FamilyTree tree = w.getGenealogyData();
            final Family family = tree.createFamily();
            person(tree, "Jan", Sex.MALE).addPartnerFamily(family);
            person(tree, "Piet", Sex.MALE).addPartnerFamily(family);
            kees = person(tree, "Kees", Sex.UNKNOWN);
            // The tree is loaded only after all three persons and the family exist.
            w.loadFamilyTree();
            return w;
        });
    }

    @AfterEach
    void dispose() throws Exception {
        run(() -> window.dispose());
    }

    /** The person name and the information text of every row, as the result table lists them. */
    private Map<String, String> check(final DataCheckOptions.Item... items) throws Exception {
        return onEdt(() -> {
            final Map<String, String> found = new TreeMap<>();
            for (final PersonRow row: window.getFileHandler().getDataCheckRunner().checkData(List.of(items)).getRows()) {
                found.merge(row.getPerson().getName().getForenames(),
                        row.getValue(row.getValues().size() - 1).toString(), (a, b) -> a + ", " + b);
            }
            return found;
        });
    }

    @Test
    void reportsSexFaultsAndUnconnectedPersons() throws Exception {
        // Only Jan is expected for the same-sex fault, with a message that names person 2, Piet.
        // Piet gets no row of his own.
        assertEquals(Map.of(
                "Jan", new MessageKey("CheckInfo|SameSexAsPartner", window.getGenealogyData().getPerson(2)).toString(),
                "Kees", Literals.literal("CheckInfo|Sex|Unknown") + ", " + Literals.literal("CheckInfo|NoConnectionWithOtherPerson")),
                check(DataCheckOptions.Item.SEX, DataCheckOptions.Item.NO_CONNECTION));
    }

    @Test
    void givenNamesWithTwoSpacesAreChecked() throws Exception {
        // The double space is kept in the forenames key. The only fault expected is the lower-case
        // start of "jan".
        run(() -> kees.setName(new PersonName("Kees  jan", "", "Jansen")));
        assertEquals(Map.of("Kees  jan", Literals.literal("CheckInfo|GivenNameStartsWithLowercase").toString()),
                check(DataCheckOptions.Item.NAME));
    }

    @Test
    void childrenAfterTwinsKeepTheirNumbers() throws Exception {
        // Marie's twins are born on 1 January 2000, her third child on 1 June 2000
        run(() -> {
            final FamilyTree tree = window.getGenealogyData();
            final Family family = tree.createFamily();
            person(tree, "Marie", Sex.FEMALE).addPartnerFamily(family);
            // Months here count from 0, so the values 0, 0 and 5 give two children born on 1
            // January and a third born on 1 June.
            for (final int month: new int[] {0, 0, 5}) {
                final Person child = person(tree, "Child", Sex.MALE);
                final Birth birth = new Birth();
                birth.setDate(new QualifiedDate(new HistoricalDate(2000, month, 1), QualifiedDate.Qualifier.EXACT));
                child.setLifeEvent(Birth.class, birth);
                family.addChild(child);
            }
        });
        final String text = check(DataCheckOptions.Item.EVENTS).get("Marie");
        // The numbering must go on past the twins: the third child is reported as child 3, not as
        // a repeated child 2.
        assertTrue(text.contains("child 2") && text.contains("child 3"), text);
    }

    @Test
    void witnessOfAOnePartnerFamilyOutsideTheReferenceIsNoConnection() throws Exception {
        // Jan is the reference; Kees witnesses the marriage of Henk, who has no partner
        run(() -> {
            final FamilyTree tree = window.getGenealogyData();
            // Person 1 is Jan, who becomes the reference person.
            tree.setReferencePerson(tree.getPerson(1));
            final Family family = tree.createFamily();
            person(tree, "Henk", Sex.MALE).addPartnerFamily(family);
            // The association is added on both sides, to Kees as active and to Henk's family as
            // passive.
            final Association association = new Association(kees, family, Association.Type.MARRIAGE);
            kees.addActiveAssociation(association);
            family.addPassiveAssociation(association);
        });
        // In the rows of collectData, the last column is the connection flag. Only Henk and Kees
        // are expected to have rows, each with false.
        final Map<String, Object> connected = onEdt(() -> {
            final Map<String, Object> found = new TreeMap<>();
            for (final PersonRow row: window.getFileHandler().getDataCheckRunner()
                    .collectData(ExclusionCriterion.UNRELATED_TO_REFERENCE, null, null).getRows()) {
                found.put(row.getPerson().getName().getForenames(), row.getValue(row.getValues().size() - 1));
            }
            return found;
        });
        assertEquals(Map.of("Henk", false, "Kees", false), connected);
    }

    @Test
    void excludeRowActionKeepsThePersonOutOfLaterChecks() throws Exception {
        // The result table as the data check job shows it; the row action on Kees's row
        SwingUtilities.invokeLater(() -> window.getNavigator().showTable(window.getFileHandler().getDataCheckRunner()
                .checkData(List.of(DataCheckOptions.Item.NO_CONNECTION))));
        // showTable was queued on the event thread, and shownTable returns the table that this
        // call displays.
        final RecordTable<PersonRow> shown = shownTable();
        run(() -> {
            // With NO_CONNECTION alone, Kees is the only row, so selecting all rows selects his
            // row.
            shown.selectAll();
            // The action gets a null event, because the test calls it directly instead of through
            // a menu or button.
            new ExcludeFromDataCheckAction(window, shown).actionPerformed(null);
            SwingUtilities.getWindowAncestor(shown).setVisible(false);
        });
        // The action sets NO_DATA_CHECK on Kees. After that, a plain check finds no one, and one
        // person is found only when EXCLUDED_PERSONS is also asked for.
        assertTrue(kees.isOptionEnabled(Person.Option.NO_DATA_CHECK));
        assertEquals(Map.of(), check(DataCheckOptions.Item.NO_CONNECTION));
        assertEquals(1, check(DataCheckOptions.Item.NO_CONNECTION, DataCheckOptions.Item.EXCLUDED_PERSONS).size());
    }

    @Test
    void enterOnASelectedResultRowOpensItsPerson() throws Exception {
        // Kees's row selected in the result table, then Enter, with no double-click or popup before
        SwingUtilities.invokeLater(() -> window.getNavigator().showTable(window.getFileHandler().getDataCheckRunner()
                .checkData(List.of(DataCheckOptions.Item.NO_CONNECTION))));
        final RecordTable<PersonRow> shown = shownTable();
        run(() -> {
            shown.selectAll();
            // The Enter key is sent straight to the table's key bindings, so no mouse event comes
            // before it.
            SwingUtilities.processKeyBindings(new KeyEvent(shown, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n'));
            SwingUtilities.getWindowAncestor(shown).setVisible(false);
        });
        // The person in the selected row must become the selection manager's current person.
        assertSame(kees, window.getSelectionManager().getCurrent());
    }

}
