/*
 * Drives the Tools and Maintenance jobs and the kinship diagram of a real main window, through
 * their actions and the dialogs those actions open. Before each test the setup builds Jan and
 * Marie with their sons Piet and Kees, gives Jan a death date and shows Piet; afterwards every
 * window is disposed. Jobs without a modal dialog run to completion on the event thread through
 * run(String). Jobs that wait in a modal dialog are queued with start, and the test then finds
 * each dialog with showing, fills it in on the event thread and closes it with ok. When a job
 * opens several dialogs in a row, each ok lets the waiting job go on to the next one.
 */
package nl.oblano.atm.action;

import static nl.oblano.atm.AtmTestSupport.disposeWindows;
import static nl.oblano.atm.AtmTestSupport.find;
import static nl.oblano.atm.AtmTestSupport.newTreeWindow;
import static nl.oblano.atm.AtmTestSupport.ok;
import static nl.oblano.atm.AtmTestSupport.okButton;
import static nl.oblano.atm.AtmTestSupport.onEdt;
import static nl.oblano.atm.AtmTestSupport.person;
import static nl.oblano.atm.AtmTestSupport.saveAs;
import static nl.oblano.atm.AtmTestSupport.showing;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import nl.oblano.application.dialog.QuestionDialog;
import nl.oblano.application.swing.components.IntegerField;
import nl.oblano.atm.AtmTestSupport;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.calendar.GregorianDate;
import nl.oblano.atm.calendar.RepublicanDate;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.genealogy.SourceRecord;
import nl.oblano.atm.data.general.DebugGroups;
import nl.oblano.atm.data.general.DelimiterType;
import nl.oblano.atm.data.general.ExclusionCriterion;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.atm.io.gedcom.GedcomBase;
import nl.oblano.atm.data.general.RouteType;
import nl.oblano.atm.data.general.ScreenLayout;
import nl.oblano.atm.data.general.Size;
import nl.oblano.atm.settings.SettingsDialog;
import nl.oblano.application.dialog.ColumnsDialog;
import nl.oblano.atm.dialog.BirthDateDialog;
import nl.oblano.atm.dialog.CalendarDialog;
import nl.oblano.atm.dialog.DateConversionDialog;
import nl.oblano.atm.dialog.DebugDialog;
import nl.oblano.atm.dialog.DelimiterDialog;
import nl.oblano.atm.dialog.EventSourcesDialog;
import nl.oblano.atm.dialog.FieldMaintenanceDialog;
import nl.oblano.atm.dialog.MetadataDialog;
import nl.oblano.atm.dialog.NumberConversionDialog;
import nl.oblano.atm.dialog.PersonConnectDialog;
import nl.oblano.atm.dialog.RouteTypeChooser;
import nl.oblano.atm.dialog.TextFindDialog;
import nl.oblano.atm.dialog.TreeImageDialog;
import nl.oblano.atm.dialog.UpdateIdsDialog;
import nl.oblano.atm.gui.tables.check.actions.ExportAction;
import nl.oblano.atm.editor.field.AbstractEntryField;
import nl.oblano.atm.person.list.PersonTable;
import nl.oblano.atm.person.list.PersonTablePanel;

import org.junit.jupiter.api.AfterEach;
import org.slf4j.LoggerFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Tools jobs, the kinship diagram and Maintenance jobs on the main window as the program builds it, driven
 * through their menu actions and dialogs.
 */
class ToolsJobsTest {

    /**
     * A new directory for each test holds that test's tree file.
     */
    @TempDir
    Path treeDirectory;

    /**
     * The window and three of the setup's persons are kept in fields so the tests can refer to
     * them; Marie is only reached through the tree.
     */
    private MainWindow window;
    private Person jan;
    private Person piet;
    private Person kees;

    /**
     * Runs the view model's action for the command and waits until it has finished on the event
     * thread.
     */
    private void run(final String command) throws Exception {
        AtmTestSupport.run(() -> {
            window.getViewModel().getAction(command).actionPerformed(null);
        });
    }

    /** Runs a job that waits in a modal dialog; the dialog is then driven from the test. */
    private void start(final String command) {
        // invokeLater returns at once, so the test thread stays free to find the modal dialog
        // while the action waits in it.
        SwingUtilities.invokeLater(() -> window.getViewModel().getAction(command).actionPerformed(null));
    }

    /**
     * Finds the first button with this action command anywhere under root, and throws if there is
     * none.
     */
    private static AbstractButton button(final Container root, final String command) {
        return find(root, AbstractButton.class).stream()
                .filter(b -> command.equals(b.getActionCommand())).findFirst().orElseThrow();
    }

    @SuppressWarnings("unchecked")
    private static JComboBox<Object> comboWith(final Container root, final Object item) {
        for (final JComboBox<?> box : find(root, JComboBox.class)) {
            for (int i = 0; i < box.getItemCount(); i++) {
                if (item.equals(box.getItemAt(i))) {
                    return (JComboBox<Object>)box;
                }
            }
        }
        throw new AssertionError("no box with " + item);
    }

    @BeforeEach
    void newFamilyTree() throws Exception {
        // The setup persons are made on the event thread inside the window's own tree, so the
        // window shows them.
        window = onEdt(() -> {
            final MainWindow w = newTreeWindow(treeDirectory, "Test");
            w.loadFamilyTree();
            // Jan and Marie with their sons Piet and Kees; Jan died on 12 March 1950
            final FamilyTree tree = w.getDocument().getFamilyTree().getGenealogyData();
            jan = person(tree, "Jan", Sex.MALE);
            final Person marie = person(tree, "Marie", Sex.FEMALE);
            piet = person(tree, "Piet", Sex.MALE);
            kees = person(tree, "Kees", Sex.MALE);
            final Family family = tree.createFamily();
            jan.addPartnerFamily(family);
            marie.addPartnerFamily(family);
            family.addChild(piet);
            family.addChild(kees);
            final Death death = new Death();
            // The month argument starts at 0, so 2 is March, matching the 12 March 1950 of the
            // comment above.
            death.setDate(new QualifiedDate(new HistoricalDate(1950, 2, 12), QualifiedDate.Qualifier.EXACT));
            jan.setLifeEvent(Death.class, death);
            w.showPerson(piet);
            return w;
        });
    }

    @AfterEach
    void dispose() throws Exception {
        disposeWindows();
    }

    @Test
    void romanNumeralsConverted() throws Exception {
        // The text field is the one that is not an IntegerField; MCMXCIX is 1000 + 900 + 90 + 9 =
        // 1999, read back from the IntegerField.
        run("ToolsRomanNumeralsAction");
        final NumberConversionDialog dialog = showing(NumberConversionDialog.class);
        AtmTestSupport.run(() -> {
            find(dialog, JTextField.class).stream().filter(f -> !(f instanceof IntegerField))
                    .findFirst().orElseThrow().setText("MCMXCIX");
            button(dialog, "Roman to Arabic").doClick();
        });
        assertEquals(1999, find(dialog, IntegerField.class).get(0).getValue());
    }

    @Test
    void republicanDateConverted() throws Exception {
        run("ToolsFrenchRepublicanCalendarAction");
        final DateConversionDialog dialog = showing(DateConversionDialog.class);
        AtmTestSupport.run(() -> {
            // 9 Thermidor II is picked, and the Gregorian side must then show July 1794.
            comboWith(dialog, "II").setSelectedItem("II");
            comboWith(dialog, RepublicanDate.RepublicanMonth.THERMIDOR).setSelectedItem(RepublicanDate.RepublicanMonth.THERMIDOR);
            comboWith(dialog, 30).setSelectedItem(9);
            button(dialog, "French Republican to Gregorian").doClick();
        });
        assertEquals(1794, comboWith(dialog, 1805).getSelectedItem());
        assertEquals(GregorianDate.GregorianMonth.JULY, comboWith(dialog, GregorianDate.GregorianMonth.JULY).getSelectedItem());
    }

    @Test
    void gregorianDayKeptInAShorterMonth() throws Exception {
        run("ToolsFrenchRepublicanCalendarAction");
        final DateConversionDialog dialog = showing(DateConversionDialog.class);
        AtmTestSupport.run(() -> {
            // 13 Thermidor II is 31 July 1794; then September is chosen
            comboWith(dialog, "II").setSelectedItem("II");
            comboWith(dialog, RepublicanDate.RepublicanMonth.THERMIDOR).setSelectedItem(RepublicanDate.RepublicanMonth.THERMIDOR);
            // 31 July is chosen because September has only 30 days: the day box drops to 30 items
            // and the chosen 31 becomes 30.
            comboWith(dialog, 30).setSelectedItem(13);
            button(dialog, "French Republican to Gregorian").doClick();
            final JComboBox<Object> days = comboWith(dialog, 31);
            comboWith(dialog, GregorianDate.GregorianMonth.JULY).setSelectedItem(GregorianDate.GregorianMonth.SEPTEMBER);
            assertEquals(30, days.getItemCount());
            assertEquals(30, days.getSelectedItem());
        });
    }

    @Test
    void republicanDateIn1806Converted() throws Exception {
        run("ToolsFrenchRepublicanCalendarAction");
        final DateConversionDialog dialog = showing(DateConversionDialog.class);
        AtmTestSupport.run(() -> {
            // 1 Germinal XIV is 22 March 1806
            comboWith(dialog, "XIV").setSelectedItem("XIV");
            comboWith(dialog, RepublicanDate.RepublicanMonth.GERMINAL).setSelectedItem(RepublicanDate.RepublicanMonth.GERMINAL);
            button(dialog, "French Republican to Gregorian").doClick();
        });
        // The Gregorian year box is found by 1805, so it must hold both 1805 and 1806.
        assertEquals(1806, comboWith(dialog, 1805).getSelectedItem());
    }

    @Test
    void chosenGregorianDayKeptWhenTheMonthChanges() throws Exception {
        run("ToolsFrenchRepublicanCalendarAction");
        final DateConversionDialog dialog = showing(DateConversionDialog.class);
        AtmTestSupport.run(() -> {
            // 22 September 1792 is shown; the user picks October, day 10, then November
            final JComboBox<Object> months = comboWith(dialog, GregorianDate.GregorianMonth.JULY);
            months.setSelectedItem(GregorianDate.GregorianMonth.OCTOBER);
            final JComboBox<Object> days = comboWith(dialog, 31);
            days.setSelectedItem(10);
            // November also has a day 10, so the chosen day stays the same.
            months.setSelectedItem(GregorianDate.GregorianMonth.NOVEMBER);
            assertEquals(10, days.getSelectedItem());
        });
    }

    @Test
    void perpetualCalendarShowsLeapDay() throws Exception {
        run("ToolsCalendarAction");
        final CalendarDialog dialog = showing(CalendarDialog.class);
        AtmTestSupport.run(() -> {
            // The year is typed in and the default button shows it; the visible labels that are
            // only digits are the day numbers of all twelve months.
            find(dialog, IntegerField.class).get(0).setValue(2024);
            dialog.getRootPane().getDefaultButton().doClick();
        });
        // The day labels of the twelve months follow each other: the month after "28" of February
        // is "29" in 2024
        final List<String> days = find(dialog, JLabel.class).stream().filter(Component::isVisible)
                .map(JLabel::getText).filter(t -> t.matches("\\d+")).toList();
        // 365 days plus the leap day of 2024 make 366 labels.
        assertEquals(366, days.size());
    }

    @Test
    void birthDateFromAgeAtDeath() throws Exception {
        // The dialog is built on the event thread; showFor is queued because it waits until the
        // modal dialog closes.
        final BirthDateDialog dialog = onEdt(() -> new BirthDateDialog(window));
        SwingUtilities.invokeLater(() -> dialog.showFor(jan));
        showing(BirthDateDialog.class);
        AtmTestSupport.run(() -> {
            final List<IntegerField> fields = find(dialog, IntegerField.class);
            // 80 in the first field moves 12 March 1950 back to 12 March 1870, and 5 in the third
            // field moves it back to 7 March 1870, so that field counts days.
            fields.get(0).setValue(80);
            fields.get(2).setValue(5);
        });
        ok(dialog);
        assertEquals(new QualifiedDate(new HistoricalDate(1870, 2, 7), QualifiedDate.Qualifier.EXACT), dialog.getResult());
    }

    @Test
    void birthDateDialogShownTwice() throws Exception {
        final BirthDateDialog dialog = onEdt(() -> new BirthDateDialog(window));
        // Showing the same dialog twice and giving 80 years each time must still end in 1870, so
        // the second showing starts again from Jan's death date.
        for (int i = 0; i < 2; i++) {
            SwingUtilities.invokeLater(() -> dialog.showFor(jan));
            showing(BirthDateDialog.class);
            AtmTestSupport.run(() -> find(dialog, IntegerField.class).get(0).setValue(80));
            ok(dialog);
        }
        assertEquals(1870, dialog.getResult().getDate().getYear());
    }

    @Test
    void birthDateDialogClosesForAPersonWithoutDates() throws Exception {
        // Piet has no dated event, so no age option is offered
        final BirthDateDialog dialog = onEdt(() -> new BirthDateDialog(window));
        // With no dated event nothing can be worked out; OK still closes the dialog, and its
        // result is null.
        SwingUtilities.invokeLater(() -> dialog.showFor(piet));
        showing(BirthDateDialog.class);
        ok(dialog);
        assertFalse(onEdt(dialog::isShowing));
        assertNull(dialog.getResult());
    }

    @Test
    void kinshipDiagramSavedAsPngAndClicked() throws Exception {
        // The kinship job opens three dialogs in a row: a person choice, the route type, then the
        // diagram, and each ok lets it go on to the next.
        start("MaintenanceKinshipAction");
        final PersonConnectDialog select = showing(PersonConnectDialog.class);
        AtmTestSupport.run(() -> {
            find(select, PersonTable.class).get(0).selectPerson(jan);
        });
        ok(select);
        final RouteTypeChooser routes = showing(RouteTypeChooser.class);
        AtmTestSupport.run(() -> {
            routes.setSelected(RouteType.VIA_SHARED_ANCESTOR);
        });
        ok(routes);
        final TreeImageDialog diagram = showing(TreeImageDialog.class);
        // Save as PNG
        final AbstractButton save = okButton(diagram);
        // The save is clicked later because it waits in its own dialog; saveAs finishes that save
        // and gives back the written file, which ImageIO must read as an image.
        SwingUtilities.invokeLater(save::doClick);
        final File png = saveAs("kinship", ".png");
        assertNotNull(ImageIO.read(png));
        png.delete();

        // Piet and his father: a click in the first box (20 px margin) opens its person
        final JComponent panel = onEdt(() -> (JComponent)find(diagram, JComponent.class).stream()
                .filter(c -> c.getClass().getSimpleName().equals("TreePanel")).findFirst().orElseThrow());
        AtmTestSupport.run(() -> {
            for (final java.awt.event.MouseListener l : panel.getMouseListeners()) {
                // The release at (30, 30) lies past the 20 px margin, inside the first box; the
                // one at (5, 5) lies in the margin.
                l.mouseReleased(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, 30, 30, 1, false));
            }
        });
        // Either person may be drawn in the first box, so the test accepts both.
        assertTrue(List.of(piet, jan).contains(window.getViewModel().getSelectedPerson()));
        AtmTestSupport.run(() -> {
            // Kees is selected first, so if the click in the margin opened anyone, the selection
            // would change.
            window.showPerson(kees);
            for (final java.awt.event.MouseListener l : panel.getMouseListeners()) {
                l.mouseReleased(new MouseEvent(panel, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
            }
        });
        // A click beside the boxes opens nobody
        assertSame(kees, window.getViewModel().getSelectedPerson());
    }

    @Test
    void markAsDeceasedShowsTheMarkedPersons() throws Exception {
        // Oud was born on 1 January 1800 and has no death event, so the job must mark him as
        // deceased and leave the document modified.
        final Person old = onEdt(() -> {
            final Person p = person(window.getDocument().getFamilyTree().getGenealogyData(), "Oud", Sex.MALE);
            final Birth birth = new Birth();
            birth.setDate(new QualifiedDate(new HistoricalDate(1800, 0, 1), QualifiedDate.Qualifier.EXACT));
            p.setLifeEvent(Birth.class, birth);
            return p;
        });
        start("MaintenanceMarkAsDeceasedAction");
        final MetadataDialog table = showing(MetadataDialog.class);
        assertTrue(old.isDeceased());
        assertTrue(window.getDocument().isModified());
        AtmTestSupport.run(() -> {
            // Hiding the result table lets the waiting job end.
            table.setVisible(false);
        });
    }

    @Test
    void markAsDeceasedFollowsALineOfFiveUndatedGenerations() throws Exception {
        // Stam without dates, with a line of five generations below him
        final List<Person> line = onEdt(() -> {
            final FamilyTree tree = window.getDocument().getFamilyTree().getGenealogyData();
            final List<Person> persons = new ArrayList<>(List.of(person(tree, "Stam", Sex.MALE)));
            for (int i = 1; i <= 5; i++) {
                final Family family = tree.createFamily();
                persons.get(i - 1).addPartnerFamily(family);
                final Person child = person(tree, "Gen" + i, Sex.MALE);
                family.addChild(child);
                persons.add(child);
            }
            return persons;
        });
        start("MaintenanceMarkAsDeceasedAction");
        final MetadataDialog table = showing(MetadataDialog.class);
        // Only Stam is marked; his son Gen1 is not.
        assertTrue(line.get(0).isDeceased());
        assertFalse(line.get(1).isDeceased());
        AtmTestSupport.run(() -> {
            table.setVisible(false);
        });
    }

    @Test
    void fieldMaintenanceReplacingAPlaceKeepsTheLegacyScanPage() throws Exception {
        AtmTestSupport.run(() -> {
            // The source record has both a scan and a legacy scan page; replacing the place
            // through the field values must change the place but keep the record's legacy page.
            final SourceRecord record = new SourceRecord(new MediaPath("Sources-J/a.png"));
            record.setLegacyScanPage(new MediaPath("Sources-J/a.html"));
            final Birth birth = new Birth();
            birth.setPlace("Utrecht");
            birth.setSource(new Source(new SourceMaterial(record)));
            jan.setLifeEvent(Birth.class, birth);
            window.getFileHandler().getFieldValues().replaceFieldValue(FieldType.PLACE, "Utrecht", "Amersfoort");
        });
        final Birth birth = jan.getLifeEvent(Birth.class);
        assertEquals("Amersfoort", birth.getPlace());
        assertEquals(new MediaPath("Sources-J/a.html"),
                birth.getSource().getSourceMaterial().getSourceRecord().getLegacyScanPage());
    }

    @Test
    void updateIdNumbersCloseTheGaps() throws Exception {
        AtmTestSupport.run(() -> {
            // Kees jumps to id 40, which leaves a gap in the ids.
            kees.setIdNumber(40);
        });
        start("MaintenanceIdUpdateAction");
        ok(showing(UpdateIdsDialog.class));
        final FamilyTree tree = window.getDocument().getFamilyTree().getGenealogyData();
        // The update ends off the test thread, so the test polls for up to about five seconds
        // until Kees's id is no longer 40.
        for (int i = 0; i < 50 && kees.getId() == 40; i++) {
            Thread.sleep(100);
        }
        // Waits for one event-thread task, so work queued there before it has run before the
        // checks.
        onEdt(() -> null);
        assertNull(tree.getPerson(40));
        // The four persons end up numbered 1 to 4, with no gap.
        assertEquals(List.of(1, 2, 3, 4), tree.getPersons().stream().map(Person::getId).sorted().toList());
    }

    @Test
    void debugDialogSwitchesDebugLogging() throws Exception {
        start("ToolsDebugAction");
        final DebugDialog dialog = showing(DebugDialog.class);
        AtmTestSupport.run(() -> {
            // The groups in their order: IO, GEDCOM, ...
            find(dialog, JCheckBox.class).get(1).doClick();
        });
        ok(dialog);
        assertTrue(window.getSettings().getDebugGroups().isSet(DebugGroups.Item.GEDCOM));
        assertTrue(LoggerFactory.getLogger(GedcomBase.class).isDebugEnabled());
    }

    @Test
    void loopCheckShowsTheLoop() throws Exception {
        // Kees made the father of his own father Jan
        AtmTestSupport.run(() -> {
            final FamilyTree tree = window.getDocument().getFamilyTree().getGenealogyData();
            final Family loop = tree.createFamily();
            kees.addPartnerFamily(loop);
            loop.addChild(jan);
        });
        start("LoopErrorAction");
        final QuestionDialog question = showing(QuestionDialog.class);
        AtmTestSupport.run(() -> {
            // Yes, No
            find(question, AbstractButton.class).get(0).doClick();
        });
        final MetadataDialog table = showing(MetadataDialog.class);
        assertTrue(find(table, JTable.class).get(0).getRowCount() > 0);
    }

    @Test
    void fieldMaintenanceFromTheSurnameField() throws Exception {
        // The surname field of the shown person, as its popup menu item runs the action
        AtmTestSupport.run(() -> {
            // The surname field is found by the text Jansen; the action gets it as the event
            // source and uses it to know which field it was run from.
            final AbstractEntryField surname = find(window, AbstractEntryField.class).stream()
                    .filter(f -> "Jansen".equals(f.getText())).findFirst().orElseThrow();
            window.getViewModel().getAction(MaintenanceFieldAction.getFieldActionKey(FieldType.SURNAME))
                    .actionPerformed(new ActionEvent(surname, ActionEvent.ACTION_PERFORMED, null));
        });
        final FieldMaintenanceDialog dialog = showing(FieldMaintenanceDialog.class);
        // The persons with the surname Jansen
        assertTrue(find(dialog, JTable.class).stream().anyMatch(t -> t.getRowCount() == 4));
    }

    @Test
    void findTextInANote() throws Exception {
        AtmTestSupport.run(() -> {
            jan.setNote(NoteCategory.PERSON, new Note("Lived at the Oudegracht."));
        });
        start("MaintenanceTextAction");
        final TextFindDialog dialog = showing(TextFindDialog.class);
        // The OK button and the choices read as words
        assertEquals("Find", okButton(dialog).getText());
        assertTrue(find(dialog, JCheckBox.class).stream().anyMatch(box -> "Person notes".equals(box.getText())));
        AtmTestSupport.run(() -> {
            // Search in every place, for the text
            find(dialog, JCheckBox.class).forEach(box -> box.setSelected(true));
            find(dialog, JTextField.class).get(0).setText("Oudegracht");
        });
        ok(dialog);
        final MetadataDialog table = showing(MetadataDialog.class);
        assertEquals(1, find(table, JTable.class).get(0).getRowCount());
    }

    @Test
    void autocompleteCleanUpForgetsUnusedValues() throws Exception {
        // The field showing Piet has an autocomplete model; Pieter is added to it, although no
        // person has that name.
        final AbstractEntryField given = onEdt(() -> find(window, AbstractEntryField.class).stream()
                .filter(f -> "Piet".equals(f.getText())).findFirst().orElseThrow());
        AtmTestSupport.run(() -> {
            given.getModel().addValue("Pieter");
            // The clean-up runs with the field as the event source, keeps Piet, which a person
            // uses, and drops Pieter.
            window.getViewModel().getAction("AutocompleteCleanUpAction")
                    .actionPerformed(new ActionEvent(given, ActionEvent.ACTION_PERFORMED, null));
        });
        assertTrue(given.getModel().getValues().contains("Piet"));
        assertFalse(given.getModel().getValues().contains("Pieter"));
    }

    @Test
    void overviewTableExportedAsDelimitedText() throws Exception {
        // The overview leaves out every deceased person; only Jan has a death event.
        start(OverviewAction.commandOf(ExclusionCriterion.NOT_DECEASED));
        final MetadataDialog table = showing(MetadataDialog.class);
        // Marie, Piet and Kees; Jan has a death date
        assertEquals(3, find(table, JTable.class).get(0).getRowCount());
        // The export button is the one whose action is an ExportAction; it is clicked later
        // because it waits in the delimiter dialog.
        final AbstractButton export = onEdt(() -> find(table, AbstractButton.class).stream()
                .filter(b -> b.getAction() instanceof ExportAction).findFirst().orElseThrow());
        SwingUtilities.invokeLater(export::doClick);
        final DelimiterDialog delimiter = showing(DelimiterDialog.class);
        AtmTestSupport.run(() -> {
            delimiter.setSelected(DelimiterType.SEMICOLON);
        });
        ok(delimiter);
        final File csv = saveAs("overview", ".csv");
        // The header line, then Marie, Piet and Kees
        assertEquals(4, Files.readAllLines(csv.toPath()).size());
        csv.delete();
    }

    @Test
    void eventSourcesOverview() throws Exception {
        AtmTestSupport.run(() -> {
            // Jan's death is given a source, so the event sources table has at least one row.
            jan.getLifeEvent(Death.class).setSource(new Source("Death register 1950, no. 7"));
        });
        start("MaintenanceEventSourceAction");
        ok(showing(EventSourcesDialog.class));
        final MetadataDialog table = showing(MetadataDialog.class);
        assertTrue(find(table, JTable.class).get(0).getRowCount() > 0);
    }

    @Test
    void settingsScreenLayoutShownWithTheCurrentPerson() throws Exception {
        // The layout read here is put back in the finally block, whether or not the checks pass.
        final ScreenLayout before = window.getSettings().getScreenLayout();
        start("ToolsSettingsAction");
        final SettingsDialog dialog = showing(SettingsDialog.class);
        AtmTestSupport.run(() -> {
            comboWith(dialog, ScreenLayout.LARGE).setSelectedItem(ScreenLayout.LARGE);
        });
        ok(dialog);
        try {
            // The setting LARGE shows up on the window as Size.LARGE.
            assertEquals(Size.LARGE, window.getScreenLayout());
            // The person fields show Piet again after the refresh
            assertTrue(onEdt(() -> find(window, AbstractEntryField.class).stream().anyMatch(f -> "Piet".equals(f.getText()))));
        } finally {
            AtmTestSupport.run(() -> {
                window.getSettings().setScreenLayout(before);
            });
        }
    }

    @Test
    void tableColumnsHidesAColumnOfThePersonTables() throws Exception {
        // The column count is read before the change; the first box that is enabled and ticked is
        // the column to hide.
        final PersonTable table = window.getDataWindow().getDataPanel().getTable();
        final int columns = onEdt(table::getColumnCount);
        start("ViewTableColumnsAction");
        final ColumnsDialog dialog = showing(ColumnsDialog.class);
        final JCheckBox box = onEdt(() -> find(dialog, JCheckBox.class).stream()
                .filter(b -> b.isEnabled() && b.isSelected()).findFirst().orElseThrow());
        AtmTestSupport.run(() -> {
            box.doClick();
        });
        ok(dialog);
        try {
            // One column fewer; the finally block runs the dialog again and clicks the same box,
            // so the column comes back.
            assertEquals(columns - 1, (int)onEdt(table::getColumnCount));
        } finally {
            start("ViewTableColumnsAction");
            showing(ColumnsDialog.class);
            AtmTestSupport.run(() -> {
                box.doClick();
            });
            ok(dialog);
        }
    }

    @Test
    void savedColumnChoiceAppliedWhenAPersonTableIsBuilt() throws Exception {
        // Count of the data table's columns as the window builds it, read before the setting is
        // changed.
        final int columns = onEdt(() -> window.getDataWindow().getDataPanel().getTable().getColumnCount());
        // With this option off, a newly built PersonTablePanel has one column fewer than the count
        // read above; the finally block sets it back to true.
        final String key = "Table.Overview.Column.BirthDate.Visible";
        AtmTestSupport.run(() -> {
            window.getSettings().setOptionValue(key, false);
        });
        try {
            assertEquals(columns - 1,
                    (int)onEdt(() -> new PersonTablePanel(window.getDataWindow()).getTable().getColumnCount()));
        } finally {
            window.getSettings().setOptionValue(key, true);
        }
    }

}
