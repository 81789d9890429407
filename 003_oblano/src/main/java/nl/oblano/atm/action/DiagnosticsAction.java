/*
 * Developer diagnostics action: it shows a TestDialog, reads the chosen DiagnosticTest and
 * dispatches to one private method per test. Most tests walk the open genealogy data or the Swing
 * component tree, build a plain text report and pass it to showInfo. A few print to standard
 * output, open a reusable window, or change person data inside a beginEdit/endEdit bracket.
 * Windows and the redundant-persons table are created on first use and kept in fields for later
 * runs. The two material scans run in SwingWorker subclasses whose done() hides the shared
 * progressDialog field, while the caller waits on get() for the report text.
 */
package nl.oblano.atm.action;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;
import javax.swing.undo.UndoableEdit;

import nl.oblano.application.dialog.ProgressDialog;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.Icons;
import nl.oblano.application.model.DocumentStateEvent;
import nl.oblano.application.model.UndoableEditItem;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.DateInfo;
import nl.oblano.atm.data.genealogy.DateValue;
import nl.oblano.atm.data.genealogy.Event;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Genealogy2;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteType;
import nl.oblano.atm.data.genealogy.Period;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.PublicationType;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.DateStyle;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.atm.data.general.ReportType;
import nl.oblano.atm.gedcom.CompatibilityInfo;
import nl.oblano.atm.gedcom.Migrator;
import nl.oblano.atm.dialogs.TreeDiagramDialog;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.atm.gui.table.column.generic.RedundantPersonsTable;
import nl.oblano.atm.overview.PersonItem;
import nl.oblano.atm.html.AncestorTree;
import nl.oblano.atm.html.PageNames;
import nl.oblano.atm.html.ReportHelper;
import nl.oblano.atm.kinship.AssociationSorter;
import nl.oblano.atm.kinship.DateFormatter;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.atm.kinship.RelationshipPaths;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.event.ColorListener;
import nl.oblano.image.FileTypes;
import nl.oblano.text.RawText;
import nl.oblano.text.VerbatimEnum;
import nl.oblano.zip.FileNames;

/**
 * Action behind the Test menu entry and its accelerators; every run starts at actionPerformed,
 * which funnels into exactly one diagnostic method for the chosen test.
 */
public final class DiagnosticsAction extends InfoAction {

    /**
     * Fixed Shift+F6 accelerator, installed alongside whatever key the application key map binds
     * to "TestAction".
     */
    private static final KeyStroke TEST_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_F6, InputEvent.SHIFT_DOWN_MASK);
    /**
     * The three Swing input map conditions; both key stroke reports query every one of them so
     * bindings registered at any focus level are found.
     */
    private static final int[] INPUT_MAP_CONDITIONS = new int[] {
            JComponent.WHEN_IN_FOCUSED_WINDOW,
            JComponent.WHEN_FOCUSED,
            JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT};

    /**
     * Created once in the constructor and reused, so each run shows the same dialog instance.
     */
    private final TestDialog testDialog;

    /**
     * Assigned by the two material scans right before their worker starts; the workers' done()
     * hides whatever this field holds, so it must be set before execute is called.
     */
    private ProgressDialog progressDialog;
    /**
     * Created on the first time-conversion run and reused afterwards.
     */
    private DateTimeTestPanel timeConversionWindow;
    /**
     * Created on the first go-to-family run and reused afterwards.
     */
    private GoToFamilyDialog goToFamilyWindow;

    private final MainWindow application;
    /**
     * Built with its columns on the first redundant-persons run; later runs only clear and refill
     * its rows.
     */
    private RedundantPersonsTable redundantPersonsTable;

    /**
     * Creates the selection dialog and registers the action under the "TestAction" command.
     */
    public DiagnosticsAction(final MainWindow application) {

        super(application);

        this.application = application;

        // Create components
        testDialog = new TestDialog(application);

        // Initialize action
        setName(new RawText("Test"));
        // The same string is used as the key map lookup key on the next line, so the two must stay
        // in sync.
        setActionCommand("TestAction");
        // Two accelerators: the fixed Shift+F6 and the key stroke the application key map holds
        // for this command.
        setAccelerators(TEST_KEY_STROKE, application.getKeyMap().getKeyStroke("TestAction"));

    }

    /**
     * Shows the test selection dialog and runs the chosen diagnostic; the choice is read right
     * after setVisible returns, so the dialog has to block until it is closed.
     */
    public void actionPerformed(final ActionEvent e) {

        testDialog.setVisible(true);
        // Cancelling the dialog runs nothing.
        if (testDialog.isCancelled()) {
            return;
        }

        // One case per DiagnosticTest constant; there is no default, so a constant without a case
        // silently does nothing.
        switch(testDialog.getSelectedTest()) {
            case RESET_PUBLICATION_PERMISSION:
                // The publication reset lives in updateTooltip; see that method for what it
                // changes.
                updateTooltip();
                break;
            case GENERAL_STATISTICS:
                showGeneralStatistics();
                break;
            case ANCESTOR_STATISTICS:
                showAncestorStatistics();
                break;
            case ID_NUMBERS:
                showIdNumbers();
                break;
            case REDUNDANT_PERSONS:
                showRedundantPersons();
                break;
            case PERSON_INFO:
                showPersonInfo();
                break;
            case DATABASE_CONTENT:
                showDatabaseContent();
                break;
            case PERSONS_WITH_PORTRAIT_TEXT:
                showPersonsWithPortraitText();
                break;
            case PASSIVE_ASSOCIATIONS:
                showPassiveAssociations();
                break;
            case ANCESTORS:
                showAncestorCount();
                break;
            case FAMILIES:
                showFamilies();
                break;
            case NOTES_WITH_PERIOD:
                showNotesWithPeriod();
                break;
            case MULTI_FILE_SOURCES:
                showMultiFileSources();
                break;
            case IDENTICAL_MATERIAL:
                showIdenticalMaterial();
                break;
            case LARGE_MATERIAL:
                showLargeMaterial();
                break;
            case GO_TO_FAMILY:
                goToFamily();
                break;
            case SCREEN_INFO:
                showScreenInfo();
                break;
            case KEY_STROKES:
                showKeyStrokes();
                break;
            case KEY_TABLE_STROKES:
                showTableKeyStrokes();
                break;
            case UNDOABLE_EDITS:
                showUndoableEdits();
                break;
            case SELECTION_HISTORY:
                showSelectionHistory();
                break;
            case PREFIX:
                runPrefixTest();
                break;
            case FACT_SORTING:
                runFactSortingTest();
                break;
            case GRAPH_TOOL:
                checkGraphTool();
                break;
            case NODE_TOOL:
                checkNodeTool();
                break;
            case IMAGE_FACTORY:
                Icons.checkImages();
                break;
            case EVENT_BROKER:
                checkEventBroker();
                break;
            case DATE_TOOL:
                runDateToolTest();
                break;
            case SORTED_TABLE:
                runSortedTableTest();
                break;
            case COMPATIBILITY:
                runCompatibilityTest();
                break;
            case GEDCOM_POST_PROCESSOR:
                // The post-processor test needs no data of its own: the string returned by
                // Migrator.runPathTests is shown as is.
                showInfo(new RawText("Info"), Migrator.runPathTests());
                break;
            case GEDCOM_MATERIAL:
                runGedcomMaterialTest();
                break;
            case TIME_CONVERSION:
                showTimeConversion();
                break;
            case IMAGE_GRAY_SCALE:
                showImageGrayScale();
                break;
        }

    }

    /**
     * Resets the publication permission: every person whose publication type is CONSENT is set
     * back to STANDARD after the user confirms, and other types are left unchanged.
     */
    private void updateTooltip() {

        final Genealogy2 data = application.getGenealogyData();
        // Without an open document there is nothing to reset and no message is shown.
        if (data == null) {
            return;
        }

        if (Dialogs.confirm(application, new RawText("Are you sure to reset the Publication Permission for every person?"))) {
            // All changes happen between beginEdit and endEdit of the edit support, so endEdit has
            // to follow the loop on the same path.
            application.getEditSupport().beginEdit("Edit|OptionPublication", "*");
            for (final Person person: data.getPersons()) {
                if (person.getPublicationType() == PublicationType.CONSENT) {
                    person.setPublicationType(PublicationType.STANDARD);
                }
            }
            application.getEditSupport().endEdit();
            Dialogs.showInformation(application, new RawText("Done"));
        }

    }

    /**
     * Builds a text summary of counts over all persons and families, followed by the number of
     * persons added per creation year.
     */
    private void showGeneralStatistics() {

        // Besides the no-document case, this guard stops getLast below from being called on an
        // empty person list, which would throw NoSuchElementException.
        if (application.getGenealogyData() == null || application.getGenealogyData().getNumberOfPersons() == 0) {
            return;
        }

        // The report opens with the formatted value of a freshly constructed DateValue, then a
        // blank line.
        String info = DateFormatter.format(new DateValue()) + "\n\n";

        List<Person> persons = application.getGenealogyData().getPersons();
        int maxIDDifference = persons.getLast().getId() - persons.size();
        info += "Number of persons: " + persons.size() + "\n";
        List<Family> families = application.getGenealogyData().getFamilies();
        maxIDDifference = families.isEmpty() ? 0 : families.getLast().getId() - families.size();
        info += "Number of families: " + families.size() + "\n\n";

        // A TreeMap so the per-year lines come out in ascending year order; persons without a
        // creation date are counted under year 0, which therefore sorts first. Example: two
        // persons created in one year and one without a date give {0=1, year=2}.
        Map<Integer, Integer> creationDateMap = new TreeMap<>();

        List<Person> maleMaxPersons = new ArrayList<>();
        List<Person> femaleMaxPersons = new ArrayList<>();

        int researchCount = 0;
        int personNoteCount = 0;
        int birthNoteCount = 0;
        int deathNoteCount = 0;
        int relationshipNoteCount = 0;
        int hiddenNoteCount = 0;
        // Start at 0, so if every man is childless, every man ties at 0 and ends up in
        // maleMaxPersons.
        int maleMaxChildren = 0;
        int femaleMaxChildren = 0;
        for (final Person person: persons) {
            int creationYear;
            if (person.getCreationDateTime() != null) {
                creationYear = person.getCreationDateTime().getDate().getYear();
            } else {
                creationYear = 0;
            }
            // Increments the count for this creation year, or starts it at 1 the first time that
            // year is seen.
            if (creationDateMap.containsKey(creationYear)) {
                creationDateMap.put(creationYear, creationDateMap.get(creationYear) + 1);
            } else {
                creationDateMap.put(creationYear, 1);
            }
            if (person.isOptionEnabled(Person.Option.RESEARCH)) {
                researchCount++;
            }
            if (person.getNote(NoteType.PERSON) != null) {
                personNoteCount++;
            }
            if (person.getNote(NoteType.BIRTH) != null) {
                birthNoteCount++;
            }
            if (person.getNote(NoteType.DEATH) != null) {
                deathNoteCount++;
            }
            // INTERNAL notes are the ones reported below as internal notes.
            if (person.getNote(NoteType.INTERNAL) != null) {
                hiddenNoteCount++;
            }
            // Strict greater-than starts a new leader list, equality appends a tie. Example: men
            // with 2, 3 and 3 children leave maleMaxChildren at 3 with the last two men in the
            // list. Persons whose sex is neither MALE nor FEMALE are not compared.
            if (person.getSex() == Sex.MALE) {
                if (person.getChildren().size() > maleMaxChildren) {
                    maleMaxChildren = person.getChildren().size();
                    maleMaxPersons.clear();
                    maleMaxPersons.add(person);
                } else if (person.getChildren().size() == maleMaxChildren) {
                    maleMaxPersons.add(person);
                }
            } else if (person.getSex() == Sex.FEMALE) {
                if (person.getChildren().size() > femaleMaxChildren) {
                    femaleMaxChildren = person.getChildren().size();
                    femaleMaxPersons.clear();
                    femaleMaxPersons.add(person);
                } else if (person.getChildren().size() == femaleMaxChildren) {
                    femaleMaxPersons.add(person);
                }
            }
        }
        // Relationship notes are counted per family, one for each family whose note is not null.
        for (final Family family: application.getGenealogyData().getFamilies()) {
            if (family.getNote() != null) {
                relationshipNoteCount++;
            }
        }
        info += "Research count: " + researchCount + "\n";
        info += "Number of person notes: " + personNoteCount + "\n";
        info += "Number of birth notes: " + birthNoteCount + "\n";
        info += "Number of death notes: " + deathNoteCount + "\n";
        info += "Number of relationship notes: " + relationshipNoteCount + "\n";
        info += "Number of internal notes: " + hiddenNoteCount + "\n";
        // Material items are counted from the project's field index, not from the persons.
        info += "Number of material items: " + application.getProject().getFieldIndex().getItems(FieldType.MATERIAL).size() + "\n";
        // Uses the same rules as the redundant-persons table, so both views report the same
        // number.
        info += "Number of redundant persons: " + findRedundantPersons().size() + "\n";
        info += "\n";
        String text = info;
        // The per-year lines are appended after all counters, in the TreeMap's ascending year
        // order.
        for (int year: creationDateMap.keySet()) {
            text += "Number of persons added in " + year + ": " + creationDateMap.get(year) + "\n";
        }

        showInfo(new RawText("Statistics"), text);

    }

    /**
     * Shows one ancestor statistics section per proband configured for the ancestor tree report;
     * with no probands only the header line remains.
     */
    private void showAncestorStatistics() {

        if (application.getGenealogyData() == null || application.getGenealogyData().getNumberOfPersons() == 0) {
            return;
        }

        String text = DateFormatter.format(new DateValue()) + "\n";
        for (final Person person: application.getProject().getReportSettings().getProbands(ReportType.ANCESTOR_TREE)) {
            text += "\n" + ancestorStatistics(person);
        }
        showInfo(new RawText("Statistics"), text);

    }

    /**
     * For one proband, lists per generation how many ancestors the tree found against the 2^i a
     * complete tree would hold, plus their total. Generation 1 (i = 0) is the proband alone,
     * expected 1; generation 3 (i = 2) expects 4 grandparents. The loop stops at
     * getGenerationCount() - 1, so the last generation the tree holds is left out of both the
     * lines and the total. The expected value is computed as a long from Math.pow so it does not
     * overflow int in deep trees.
     */
    private static String ancestorStatistics(final Person person) {

        String text = ReportHelper.title(ReportType.ANCESTOR_TREE, person) + "\n\n";
        final AncestorTree tree = new AncestorTree(person, true);
        long total = 0;
        for (int i = 0; i < tree.getGenerationCount() - 1; i++) {
            final long expected = (long)Math.pow(2, i);
            text += "Generation " + (i + 1) + " has " + tree.getGeneration(i).size() + "/" + expected + "\n";
            total += tree.getGeneration(i).size();
        }
        text += "\nTotal: " + total + "\n";
        return text;

    }

    /**
     * Reports ID ranges and lists missing ID numbers for persons and then families. The first and
     * last IDs are taken from the list ends, so this relies on the lists being ordered by
     * ascending ID. Gap is last ID minus count: IDs 1, 2, 4, 7 give 7 - 4 = 3 missing numbers.
     */
    private void showIdNumbers() {

        if (application.getGenealogyData() == null || application.getGenealogyData().getNumberOfPersons() == 0) {
            return;
        }

        String info = "";
        List<Person> persons = application.getGenealogyData().getPersons();
        int firstID = persons.get(0).getId();
        int lastID = persons.getLast().getId();
        int maxIDDifference = lastID - persons.size();
        info += "Number of persons: " + persons.size() + "\n";
        info += "First ID number: " + firstID + "\n";
        info += "Last ID number: " + lastID + "\n";
        info += "Gap: " + maxIDDifference + "\n\n";
        if (maxIDDifference > 0) {
            // Reports at most 25 missing numbers; "..." is appended when the gap is larger.
            final int maxCount = Math.min(maxIDDifference, 25);
            int count = 0;
            int i = 0;
            // i walks every integer up to each person's ID and reports the ones skipped; the extra
            // i++ after the while steps past the ID itself. Trace for IDs 1, 2, 4, 7: 0 is skipped
            // silently, 1 and 2 are present, 3 is reported, 4 is present, 5 and 6 are reported,
            // after which count equals maxCount and both loops stop.
            for (final Person person: persons) {
                while (i < person.getId()) {
                    // ID 0 is never reported as missing, so numbering is treated as starting at 1.
                    if (i != 0) {
                        info += "Missing: " + i + "\n";
                        count++;
                    }
                    i++;
                    // The inner break only leaves the while loop; the matching check after i++
                    // below ends the outer loop too.
                    if (count == maxCount) {
                        break;
                    }
                }
                i++;
                if (count == maxCount) {
                    break;
                }
            }
            if (maxCount < maxIDDifference) {
                info += "...\n";
            }
            info += "\n";
        }

        List<Family> families = application.getGenealogyData().getFamilies();
        // Without families the report ends after the person section.
        if (families.isEmpty()) {
            showInfo(new RawText("ID number info"), info);
            return;
        }

        int firstFamilyID = families.get(0).getId();
        int lastFamilyID = families.getLast().getId();
        // Same gap calculation and missing-ID walk as for persons above, applied to family IDs.
        maxIDDifference = lastFamilyID - families.size();
        info += "Number of families: " + families.size() + "\n";
        info += "First ID number: " + firstFamilyID + "\n";
        info += "Last ID number: " + lastFamilyID + "\n";
        info += "Gap: " + maxIDDifference + "\n\n";
        if (maxIDDifference > 0) {
            final int maxCount = Math.min(maxIDDifference, 25);
            int count = 0;
            int i = 0;
            for (final Family family: families) {
                while (i < family.getId()) {
                    if (i != 0) {
                        info += "Missing: " + i + "\n";
                        count++;
                    }
                    i++;
                    if (count == maxCount) {
                        break;
                    }
                }
                i++;
                if (count == maxCount) {
                    break;
                }
            }
            if (maxCount < maxIDDifference) {
                info += "...\n";
            }
            info += "\n";
        }
        showInfo(new RawText("ID number info"), info);

    }

    /**
     * Fills the reusable redundant-persons table with one row per person matched by
     * findRedundantPersons and hands it to the table manager on every run.
     */
    private void showRedundantPersons() {

        if (application.getGenealogyData() == null) {
            return;
        }

        RedundantPersonsTable redundantPersonsTable = this.redundantPersonsTable;
        if (redundantPersonsTable == null) {
            redundantPersonsTable = new RedundantPersonsTable("REDUNDANT");
            redundantPersonsTable.setTitle(new RawText("Possibly redundant persons"));
            // The Id column is declared with Integer as its class; the Name column uses the
            // default.
            redundantPersonsTable.addColumn("Header|Id", Integer.class);
            redundantPersonsTable.addColumn("Header|Name");
            this.redundantPersonsTable = redundantPersonsTable;
        } else {
            // Clearing on reuse keeps rows from earlier runs from piling up in the same table.
            redundantPersonsTable.clearRows();
        }

        for (final Person person: findRedundantPersons()) {
            final PersonRow row = new PersonRow(person);
            redundantPersonsTable.addRow(row);
        }

        application.getTableManager().addTable(redundantPersonsTable);

    }

    /**
     * Collects men who carry almost no information: no parents, exactly one partner family that
     * has a single partner, at most one child, and no life events, facts, portraits, active or
     * passive associations, special options or notes. Each test skips the person at the first
     * condition that fails. Example: a man alone in his one family with one child and nothing else
     * matches; a second child excludes him. Callers must ensure genealogy data is open, since it
     * is read without a null check.
     */
    private List<Person> findRedundantPersons() {

        final List<Person> redundantPersons = new ArrayList<>();

        for (final Person person: application.getGenealogyData().getPersons()) {

            if (person.getSex() != Sex.MALE) {
                continue;
            }
            if (!person.getParents().isEmpty()) {
                continue;
            }
            if (person.getPartnerFamilies().size() != 1) {
                continue;
            }
            if (person.getPartnerFamilies().get(0).getPartners().size() != 1) {
                continue;
            }
            if (person.getChildren().size() > 1) {
                continue;
            }
            if (!person.getLifeEvents().isEmpty()) {
                continue;
            }
            if (!person.getFacts().isEmpty()) {
                continue;
            }
            if (!person.getPortraits().isEmpty()) {
                continue;
            }
            if (!person.getActiveAssociations().isEmpty()) {
                continue;
            }
            if (!person.getPassiveAssociations().isEmpty()) {
                continue;
            }
            if (hasSpecialOption(person)) {
                continue;
            }
            if (hasNote(person)) {
                continue;
            }

            redundantPersons.add(person);

        }

        return redundantPersons;

    }

    /**
     * True when any of five options is set: proband of the ancestor tree, descendant tree or
     * genealogy report, story, or research.
     */
    private static boolean hasSpecialOption(final Person person) {

        if (person.isOptionEnabled(Person.Option.PROBAND_ANCESTOR_TREE)) {
            return true;
        }
        if (person.isOptionEnabled(Person.Option.PROBAND_DESCENDANT_TREE)) {
            return true;
        }
        if (person.isOptionEnabled(Person.Option.PROBAND_GENEALOGY)) {
            return true;
        }
        if (person.isOptionEnabled(Person.Option.STORY)) {
            return true;
        }
        if (person.isOptionEnabled(Person.Option.RESEARCH)) {
            return true;
        }

        return false;

    }

    /**
     * True when the person has a note of any of the four types PERSON, BIRTH, DEATH or INTERNAL.
     */
    private static boolean hasNote(final Person person) {

        if (person.getNote(NoteType.PERSON) != null) {
            return true;
        }
        if (person.getNote(NoteType.BIRTH) != null) {
            return true;
        }
        if (person.getNote(NoteType.DEATH) != null) {
            return true;
        }
        if (person.getNote(NoteType.INTERNAL) != null) {
            return true;
        }

        return false;

    }

    /**
     * Shows the PersonReport description of the currently selected person; when no person is
     * selected the "No document open" message is shown instead.
     */
    private void showPersonInfo() {

        final Person person = application.getSelection().getCurrentPerson();
        if (person == null) {
            Dialogs.showInformation(application, new RawText("No document open"));
            return;
        }

        showInfo(new RawText("Show person info"), PersonReport.describe(person));

    }

    /**
     * Concatenates the PersonReport description of every person into one report, each followed by
     * a newline.
     */
    private void showDatabaseContent() {

        final Genealogy2 data = application.getGenealogyData();
        if (data == null) {
            Dialogs.showInformation(application, new RawText("No document open"));
            return;
        }

        // The builder starts with room for a million characters so large trees do not force
        // repeated regrowth.
        final StringBuilder sb = new StringBuilder(1000000);
        for (final Person person: data.getPersons()) {
            sb.append(PersonReport.describe(person)).append("\n");
        }
        showInfo(new RawText("Database content"), sb.toString());

    }

    /**
     * Lists each person who has at least one portrait with title lines.
     */
    private void showPersonsWithPortraitText() {

        final Genealogy2 data = application.getGenealogyData();
        if (data == null) {
            Dialogs.showInformation(application, new RawText("No document open"));
            return;
        }

        String text = "";
        for (final Person person: data.getPersons()) {
            for (Portrait portrait: person.getPortraits()) {
                if (!portrait.getTitleLines().isEmpty()) {
                    text += EventTexts.describeEntity(person) + "\n";
                    // Stops at the first titled portrait, so a person with several still appears
                    // only once.
                    break;
                }
            }
        }
        showInfo(new RawText("Info"), text);

    }

    /**
     * For every family that has passive associations, prints a heading with the family and its ID
     * followed by one line per association; families without any are left out.
     */
    private void showPassiveAssociations() {

        final Genealogy2 data = application.getGenealogyData();
        if (data == null) {
            Dialogs.showInformation(application, new RawText("No document open"));
            return;
        }

        String text = "";
        for (final Family family: data.getFamilies()) {
            if (family.getPassiveAssociations().size() > 0) {
                text += "\nFamily " + family + "  " + family.getId() + "\n";
                for (Association association: family.getPassiveAssociations()) {
                    text += association.toString() + "\n";
                }
            }
        }
        showInfo(new RawText("Info"), text);

    }

    /**
     * Prints the number of generations of the current person's ancestor tree to standard output
     * instead of a dialog.
     */
    private void showAncestorCount() {

        if (application.getGenealogyData() == null) {
            return;
        }

        final Person person = application.getSelection().getCurrentPerson();
        final AncestorTree ancestorTree = new AncestorTree(person, 100);
        System.out.println(EventTexts.describeEntity(person) + " -> nr of generations: " + ancestorTree.getGenerationCount());

    }

    /**
     * Flags families marked redundant, and families with fewer than two partners that still hold a
     * life event.
     */
    private void showFamilies() {

        final Genealogy2 genealogyData = application.getGenealogyData();
        if (genealogyData == null) {
            return;
        }

        String text = "";
        for (final Family family: genealogyData.getFamilies()) {
            // The else-if means a redundant family is only reported as redundant, never also as
            // having an invalid event.
            if (family.isRedundant()) {
                text += "\nRedundant: " + EventTexts.describeEntity(family) + " - " + family.getIdName();
            } else if (family.getPartners().size() < 2) {
                if (family.hasLifeEvent()) {
                    text += "\nInvalid event: " + EventTexts.describeEntity(family) + " - " + family.getIdName();
                }
            }

        }

        // An empty result is replaced by an explicit message so the dialog is never blank.
        if (text.isEmpty()) {
            text = "No deviation found";
        }
        showInfo(new RawText("Family check"), text);

    }

    /**
     * Lists persons with a MISCELLANEOUS fact whose category is "<Note>" (case-insensitive) and
     * that has a period.
     */
    private void showNotesWithPeriod() {

        if (application.getGenealogyData() == null) {
            return;
        }

        String text = "";
        for (final Person person: application.getGenealogyData().getPersons()) {
            stop:
            for (Fact fact: person.getFacts()) {
                if (fact.getType() == Fact.Type.MISCELLANEOUS) {
                    if (fact.getCategory().equalsIgnoreCase("<Note>")) {
                        if (fact.getPeriod() != null) {
                            text += EventTexts.describeEntity(person) + "\n";
                            // The labelled break ends the fact loop for this person, so each
                            // person is listed at most once.
                            break stop;
                        }
                    }
                }
            }
        }
        showInfo(new RawText("Facts of type <NOTE> with a date"), text);

    }

    /**
     * Lists person life events whose source material holds more than two files, that is three or
     * more; a person with several such events appears once per event.
     */
    private void showMultiFileSources() {

        if (application.getGenealogyData() == null) {
            return;
        }

        String text = "";
        for (final Person person: application.getGenealogyData().getPersons()) {
            for (LifeEvent event: person.getLifeEvents()) {
                if (event.hasSource() && event.getSource().hasMaterial()) {
                    if (event.getSource().getSourceMaterial().getFiles().size() > 2) {
                        text += EventTexts.describeEntity(person) + " - " + EventTexts.getTextFor((Event) event) + "\n";
                    }
                }
            }
        }
        if (text.isEmpty()) {
            text = "No multi-file sources found";
        }
        showInfo(new RawText("Multi-file sources"), text);

    }

    /**
     * Opens the go-to-family dialog, creating it on first use only.
     */
    private void goToFamily() {

        if (application.getGenealogyData() == null) {
            return;
        }

        if (goToFamilyWindow == null) {
            goToFamilyWindow = new GoToFamilyDialog(application);
        }
        goToFamilyWindow.setVisible(true);

    }

    /**
     * Lists the description of every edit held by the undo manager, one per line.
     */
    private void showUndoableEdits() {

        if (application.getEditSupport() == null) {
            return;
        }

        final StringBuilder text = new StringBuilder();
        for (final UndoableEdit edit: application.getEditSupport().getUndoManager().getEdits()) {
            // Every edit is cast to UndoableEditItem, so an edit of any other type in the manager
            // would throw ClassCastException here.
            text.append(((UndoableEditItem)edit).getDescription()).append("\n");
        }
        showInfo(new RawText("Undoable edits"), text.toString());

    }

    /**
     * Shows the current person followed by the selection history kept by the event hub.
     */
    private void showSelectionHistory() {

        if (application.getGenealogyData() == null) {
            return;
        }

        String text = "Currently selected person " + application.getSelection().getCurrentPerson();
        text += "\n\n";
        text += application.getEventHub().getSelectionHistory();
        showInfo(new RawText("Selection history"), text);

    }

    /**
     * Compares three sizes: the full screen size, the maximum window bounds (which leave out areas
     * such as task bars), and the main window's current bounds.
     */
    private void showScreenInfo() {

        String text = "";
        text += "Toolkit.getScreenSize() " + Toolkit.getDefaultToolkit().getScreenSize();
        text += "\n\n";
        text += "GraphicsEnvironment.getMaximumWindowBounds() " + GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        text += "\n\n";
        text += "application.getBounds() " + application.getBounds();
        showInfo(new RawText("Screen info"), text);

    }

    /**
     * Reports every component in the main window that binds plain F2 (no modifiers), with the
     * action key and the resolved action.
     */
    private void showKeyStrokes() {

        final KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0);
        final Set<KeyStrokeEntry> entries = collectKeyStrokes(application);
        String text = "";
        for (final KeyStrokeEntry entry: entries) {
            if (entry.keyStroke.equals(keyStroke)) {
                text += entry.component.getClass() + " " + entry.actionKey + " " + entry.action + "\n";
            }
        }
        showInfo(new RawText("Info"), text);

    }

    /**
     * Lists every key stroke and action key bound on the log window's table, across all three
     * input map conditions.
     */
    private void showTableKeyStrokes() {

        String text = "";

        final JComponent component = application.getLogWindow().getTable();
        for (final int condition: INPUT_MAP_CONDITIONS) {
            final InputMap inputMap = component.getInputMap(condition);
            if (inputMap == null) {
                continue;
            }
            // allKeys also returns keys inherited from parent maps, and can return null when
            // neither the map nor its parents hold bindings, hence the check.
            KeyStroke[] keyStrokes = inputMap.allKeys();
            if (keyStrokes == null) {
                continue;
            }
            for (final KeyStroke keyStroke: keyStrokes) {
                text += keyStroke.toString() + "    " + inputMap.get(keyStroke) + "\n";
            }
        }

        showInfo(new RawText("Info"), text);

    }

    /**
     * Walks the component tree depth-first and returns one entry per key binding of every
     * JComponent, per input map condition.
     */
    private static Set<KeyStrokeEntry> collectKeyStrokes(final Container container) {

        Set<KeyStrokeEntry> keyStrokes = new HashSet<>();
        for (final Component component: container.getComponents()) {
            if (component instanceof JComponent) {
                for (final int condition: INPUT_MAP_CONDITIONS) {
                    final InputMap inputMap = ((JComponent)component).getInputMap(condition);
                    if (inputMap == null) {
                        continue;
                    }
                    KeyStroke[] componentKeyStrokes = inputMap.allKeys();
                    if (componentKeyStrokes == null) {
                        continue;
                    }
                    for (final KeyStroke keyStroke: componentKeyStrokes) {
                        // KeyStrokeEntry does not override equals or hashCode, so the set compares
                        // by identity and keeps every entry, including the same binding found
                        // under several conditions.
                        keyStrokes.add(new KeyStrokeEntry((JComponent)component, keyStroke, inputMap.get(keyStroke)));
                    }
                }
            }
            // A JComponent is itself a Container, so it is both scanned above and descended into
            // here.
            if (component instanceof Container) {
                final Set<KeyStrokeEntry> componentKeyStrokes = collectKeyStrokes((Container)component);
                keyStrokes.addAll(componentKeyStrokes);
            }
        }

        return keyStrokes;

    }

    /**
     * Runs sample names through AssociationSorter.getSortName and shows each input next to its
     * sort name.
     */
    private void runPrefixTest() {

        String text = "";

        text += "Tussenvoegsel in achternaam:\n\n";
        for (String name: new String[] {
                "van Velde", "van de Velde", "van der Winkel", "Van Der Winkel", "Voor de Wind",
                "'t Wout", "in 't Wout", "van Van", "Van", "Aan de Overkant", "d'Angremont", "van d'Angremont",
                "l'Etale", "l' Etale", "de l'Etale", "de l' Etale", "de l\u2019Etale"}) {
            PersonName pn = new PersonName();
            pn.setSurname(name);
            text += name + " -> " + AssociationSorter.getSortName(pn) + "\n";
        }

        text += "\nTussenvoegsel in voornaam:\n\n";
        // The second group keeps the surname fixed and puts prefix words at the end of the given
        // names instead.
        for (String name: new String[] {
                "Karel van", "Jasper voor het", "Joep van 't", "Mies d'"}) {
            PersonName pn = new PersonName();
            pn.setSurname("Heck");
            pn.setGivenNames(name);
            text += name + " -> " + AssociationSorter.getSortName(pn) + "\n";
        }
        // Shown with showInformation rather than showInfo, unlike the other text reports.
        Dialogs.showInformation(application, new RawText(text));

    }

    /**
     * Loads eight MISCELLANEOUS facts that differ in category, note, source and period into a
     * fresh person and shows the order getFacts returns them in. Three carry periods, added out of
     * chronological order; the person is never added to the genealogy data.
     */
    private void runFactSortingTest() {

        Fact fact1 = new Fact(Fact.Type.MISCELLANEOUS);
        fact1.setCategory("Document");
        fact1.setNote(new Note("Bla bla"));
        fact1.setPeriod(new Period(new DateInfo(new DateValue(1825, 4, 10))));

        Fact fact2 = new Fact(Fact.Type.MISCELLANEOUS);
        fact2.setCategory("Material");
        fact2.setNote(new Note("Abcdefg"));
        fact2.setPeriod(new Period(new DateInfo(new DateValue(1825, 2, 10))));

        Fact fact3 = new Fact(Fact.Type.MISCELLANEOUS);
        fact3.setCategory("Document");
        fact3.setNote(new Note("Zwa zwa"));

        Fact fact4 = new Fact(Fact.Type.MISCELLANEOUS);
        fact4.setCategory("Info");
        fact4.setNote(new Note("KLM"));

        Fact fact5 = new Fact(Fact.Type.MISCELLANEOUS);
        fact5.setCategory("Document");
        fact5.setSource(new Source(Source.SourceType.TEXT, "Source text"));

        Fact fact6 = new Fact(Fact.Type.MISCELLANEOUS);
        fact6.setCategory("Document");
        fact6.setSource(new Source(Source.SourceType.TEXT, "Another source texst"));

        Fact fact7 = new Fact(Fact.Type.MISCELLANEOUS);
        fact7.setCategory("Material");

        Fact fact8 = new Fact(Fact.Type.MISCELLANEOUS);
        fact8.setCategory("Document");
        fact8.setSource(new Source(Source.SourceType.TEXT, "Another source texst"));
        fact8.setPeriod(new Period(new DateInfo(new DateValue(1822, 4, 10))));

        Person person = new Person();
        person.loadFact(fact1);
        person.loadFact(fact2);
        person.loadFact(fact3);
        person.loadFact(fact4);
        person.loadFact(fact5);
        person.loadFact(fact6);
        person.loadFact(fact7);
        person.loadFact(fact8);

        String text = "";
        for (Fact fact: person.getFacts()) {
            text += fact.toString() + "\n";
        }
        showInfo(new RawText("Facts"), text);

    }

    /**
     * Picks a fixed pair of person IDs depending on the name of the open data file and runs
     * checkDuplicates on them; any other file name does nothing.
     */
    private void checkGraphTool() {

        if (application.getGenealogyData() == null) {
            return;
        }

        final String datafile = application.getFamilyTree().getFamilyTreeSettings().getDataFile().getName();
        if (datafile.equals("Oakfield")) {
            checkDuplicates(
                    application.getGenealogyData().getPerson(993),
                    application.getGenealogyData().getPerson(5378));
        } else if (datafile.equals("Millbrook")) {
            checkDuplicates(
                    application.getGenealogyData().getPerson(6),
                    application.getGenealogyData().getPerson(22));
        } else if (datafile.equals("Stonebridge")) {
            checkDuplicates(
                    application.getGenealogyData().getPerson(19),
                    application.getGenealogyData().getPerson(388));
        }

    }

    /**
     * Searches relationship paths in both directions between the two persons and builds a tree
     * diagram dialog for each direction that yields at least one path.
     */
    private void checkDuplicates(final Person person1, final Person person2) {

        List paths = RelationshipPaths.findPath(person1, person2, false);
        if (!paths.isEmpty()) {
            TreeDiagramDialog tv = new TreeDiagramDialog(application);
            tv.setTree(RelationshipPaths.buildPathLayout(paths));
        }

        paths = RelationshipPaths.findPath(person2, person1, false);
        if (!paths.isEmpty()) {
            TreeDiagramDialog tv = new TreeDiagramDialog(application);
            tv.setTree(RelationshipPaths.buildPathLayout(paths));
        }

    }

    /**
     * Prints PageNames suffix decoding and encoding results to standard output. Read as bijective
     * base 26 with a = 1, the suffixes in the first list equal the numbers in the second list in
     * the same order, e.g. az = 1 * 26 + 26 = 52 and zzz = 17576 + 676 + 26 = 18278, so the two
     * printouts can be checked against each other.
     */
    private static void checkNodeTool() {

        for (String suffix : new String[] {"a", "d", "z", "aa", "ad", "az", "ba", "bd", "bz", "zz", "aaa", "aad", "aaz", "aba", "zzz"}) {
            int number = PageNames.decodeSuffix(suffix);
            System.out.println(suffix + " -> " + number);
        }
        System.out.println();
        for (int number : new int[] {1, 4, 26, 27, 30, 52, 53, 56, 78, 702, 703, 706, 728, 729, 18278}) {
            String suffix = PageNames.encodeSuffix(number);
            System.out.println(number + " -> " + suffix);
        }

        // Among the suffixes w, e, aa, k, ag, az, m and x, az (52) is the largest in that
        // lettering, which is why the printed expectation is az.
        String base = "V";
        Set<String> names = new HashSet<>();
        names.add(base + "w");
        names.add(base + "e");
        names.add(base + "aa");
        names.add(base + "k");
        names.add(base + "ag");
        names.add(base + "az");
        names.add(base + "m");
        names.add(base + "x");
        int number = PageNames.maxNumberSuffix(base, names);
        System.out.println("\nExpecting code az:");
        System.out.println("number " + number + " code " + PageNames.encodeSuffix(number));

    }

    /**
     * Registers a listener that prints every event it receives, and starts a thread that only
     * registers itself for DocumentStateEvent before ending. Each run adds two more listeners.
     */
    private void checkEventBroker() {

        application.getEventBroker().addListener(new TestEventListener());
        new FileMonitorThread(application).start();

    }

    /**
     * Parses a full date, a month-year and a year-only string in each of the three date styles and
     * prints the results. The day-month strings 4-5 and 5-4 put the same day and month in the
     * order of their style, so the first two lines should agree.
     */
    private void runDateToolTest() {

        System.out.println("DateStyle.DAY_MONTH_YEAR");
        DateValue d1 = DateFormatter.parse("4-5-1833", DateStyle.DAY_MONTH_YEAR);
        System.out.println("Date " + d1);
        DateValue d2 = DateFormatter.parse("5-1833", DateStyle.DAY_MONTH_YEAR);
        System.out.println("Date " + d2);
        DateValue d3 = DateFormatter.parse("1833", DateStyle.DAY_MONTH_YEAR);
        System.out.println("Date " + d3);

        System.out.println("DateStyle.MONTH_DAY_YEAR");
        DateValue d4 = DateFormatter.parse("5-4-1833", DateStyle.MONTH_DAY_YEAR);
        System.out.println("Date " + d4);
        DateValue d5 = DateFormatter.parse("5-1833", DateStyle.MONTH_DAY_YEAR);
        System.out.println("Date " + d5);
        DateValue d6 = DateFormatter.parse("1833", DateStyle.MONTH_DAY_YEAR);
        System.out.println("Date " + d6);

        System.out.println("DateStyle.YEAR_MONTH_DAY");
        DateValue d7 = DateFormatter.parse("1833-5-4", DateStyle.YEAR_MONTH_DAY);
        System.out.println("Date " + d7);
        DateValue d8 = DateFormatter.parse("1833-5", DateStyle.YEAR_MONTH_DAY);
        System.out.println("Date " + d8);
        DateValue d9 = DateFormatter.parse("1833", DateStyle.YEAR_MONTH_DAY);
        System.out.println("Date " + d9);

    }

    /**
     * Lists the log window table's persons in its current sort order with ID and full name.
     */
    private void runSortedTableTest() {

        if (application.getGenealogyData() == null) {
            return;
        }

        String info = "";
        List<PersonItem> persons = application.getLogWindow().getTable().getSortedItems();
        for (final PersonItem item : persons) {
            final Person person = item.getPerson();
            info += person.getId() + " - " + person.getName().getFullName() + "\n";
        }
        showInfo(new RawText("Info"), info);

    }

    /**
     * Shows the report built by CompatibilityInfo.
     */
    private void runCompatibilityTest() {

        showInfo(new RawText("ATM compatibility"), CompatibilityInfo.getReport());

    }

    private void runGedcomMaterialTest() {

    }

    /**
     * Opens the time conversion window, creating it on first use only.
     */
    private void showTimeConversion() {

        if (timeConversionWindow == null) {
            timeConversionWindow = new DateTimeTestPanel(application);
        }
        timeConversionWindow.setVisible(true);

    }

    /**
     * Checks every .jpg file in a fixed folder with FileTypes.isBlackAndWhite. The suffix test is
     * case-sensitive, so files ending in .JPG are skipped.
     */
    private void showImageGrayScale() {

        String text = "";
        for (final File file: FileNames.listFiles(new File("C:/PDrive/tmp/BlackWhiteTest"))) {
            if (file.getName().endsWith(".jpg")) {
                text += file.getPath() + " is black & white -> " + FileTypes.isBlackAndWhite(file) + "\n";
            }
        }
        showInfo(new RawText("Info"), text);

    }

    /**
     * Scans material folders for identical files in the background while a busy dialog is shown,
     * then displays the list.
     */
    private void showIdenticalMaterial() {

        progressDialog = Dialogs.busyDialog(application);
        final DuplicateFileWorker task = new DuplicateFileWorker(application);
        task.execute();
        progressDialog.setVisible(true);

        try {
            // get blocks until the background scan is finished; the raw SwingWorker returns
            // Object, hence the cast.
            String text = (String) task.get();
            showInfo(new RawText("Info"), text);
        } catch (ExecutionException ex) {
            // ExecutionException wraps whatever findDuplicateFiles threw, so the cause is what
            // gets shown.
            Dialogs.showException(application, ex.getCause());
        } catch (InterruptedException ex) {
        }

    }

    /**
     * Same flow as showIdenticalMaterial, but lists files larger than 10 MB.
     */
    private void showLargeMaterial() {

        progressDialog = Dialogs.busyDialog(application);
        final LargeFileWorker task = new LargeFileWorker(application);
        task.execute();
        progressDialog.setVisible(true);

        try {
            String text = (String) task.get();
            showInfo(new RawText("Info"), text);
        } catch (ExecutionException ex) {
            Dialogs.showException(application, ex.getCause());
        } catch (InterruptedException ex) {
        }

    }

    /**
     * One key binding found in a component's input map, together with the action it resolves to.
     */
    private static class KeyStrokeEntry {

        final JComponent component;
        final KeyStroke keyStroke;
        final Object actionKey;
        /**
         * Not final because it is only assigned when the component has an action map; it stays
         * null when the map has no entry for the action key.
         */
        Action action;

        KeyStrokeEntry(final JComponent component, final KeyStroke keyStroke, final Object actionKey) {
            this.component = component;
            this.keyStroke = keyStroke;
            this.actionKey = actionKey;
            if (component.getActionMap() != null) {
                this.action = component.getActionMap().get(actionKey);
            }
        }

    }

    /**
     * Compares checksums of material files in each subfolder of every export folder and lists
     * pairs with equal content. The hash map is cleared per subfolder, so duplicates are only
     * detected within one folder. The first file seen with a hash is the reference: identical
     * files a, b, c produce "a == b" and "a == c". Non-directory entries directly under an export
     * folder are skipped.
     */
    private final class DuplicateFileWorker extends SwingWorker {

        private final MainWindow application;

        DuplicateFileWorker(final MainWindow application) {
            this.application = application;
        }

        @Override
        protected Object doInBackground() throws Exception { //NOSONAR
            return findDuplicateFiles();
        }

        protected String findDuplicateFiles() throws Exception {

            final ExportFolders exportFolders  = application.getProject().getExportFolders();
            final Map<String, File> materialMap = new HashMap<>();
            String text = "";

            for (final File parentFolder: exportFolders.getFolders()) {
                // Progress goes to standard output; the busy dialog shows no detail.
                System.out.println("Handling: " + parentFolder);
                for (final File folder: FileNames.listFiles(parentFolder)) {
                    if (!folder.isDirectory()) {
                        continue;
                    }
                    // Reset per subfolder, which is what limits detection to files that share a
                    // folder.
                    materialMap.clear();
                    for (File file: FileNames.listFiles(folder)) {
                        if (file.getName().endsWith(".html") || file.getName().endsWith(".pdf")) {
                            // HTML and PDF files are left out of the comparison.
                            continue; // no html or pdf
                        }
                        try {
                            String hash = FileNames.checksum(file);
                            if (materialMap.containsKey(hash)) {
                                text += exportFolders.getRelativePath(materialMap.get(hash)) + " == " + exportFolders.getRelativePath(file) + "\n\n";
                            } else {
                                materialMap.put(hash, file);
                            }
                        } catch (Exception ex) {
                            // ignore
                        }
                    }
                }
            }
            return text;
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }


    }

    /**
     * Lists files above 10,000,000 bytes in every subfolder of each export folder, skipping HTML
     * and PDF, with their size in decimal megabytes.
     */
    private final class LargeFileWorker extends SwingWorker {

        private final MainWindow application;

        LargeFileWorker(final MainWindow application) {
            this.application = application;
        }

        @Override
        protected Object doInBackground() throws Exception { //NOSONAR
            return findLargeFiles();
        }

        protected String findLargeFiles() throws Exception {

            // Always two decimals and no grouping: 12,345,678 bytes prints as 12.35 MB, with the
            // decimal separator of the default locale.
            final NumberFormat numberFormat = NumberFormat.getNumberInstance();
            numberFormat.setGroupingUsed(false);
            numberFormat.setMinimumFractionDigits(2);
            numberFormat.setMaximumFractionDigits(2);

            final long million = 1000000;
            final long maxSize = 10 * million;
            final ExportFolders exportFolders  = application.getProject().getExportFolders();
            String text = "";

            for (final File parentFolder: exportFolders.getFolders()) {
                System.out.println("Handling: " + parentFolder);
                for (final File folder: FileNames.listFiles(parentFolder)) {
                    if (!folder.isDirectory()) {
                        continue;
                    }
                    for (File file: FileNames.listFiles(folder)) {
                        if (file.getName().endsWith(".html") || file.getName().endsWith(".pdf")) {
                            continue; // no html or pdf
                        }
                        // File.length returns 0 for a file that cannot be read or no longer
                        // exists, so such files never pass the size test.
                        long size = file.length();
                        if (size > maxSize) {
                            text += exportFolders.getRelativePath(file) + " -> " + numberFormat.format((float)size/million) + " MB\n";
                        }
                    }
                }
            }
            return text;
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

    }


    /**
     * Listener for the event broker test. Its thread only registers the listener for
     * DocumentStateEvent and then ends; update is reached only through the broker afterwards.
     */
    private static class FileMonitorThread extends Thread implements ColorListener {

        final MainWindow application;

        FileMonitorThread(final MainWindow application) {
            this.application = application;
        }

        @Override
        public void run() {
            application.getEventBroker().addListener(this, Collections.singletonList(DocumentStateEvent.class));
        }

        @Override
        public void update(final EventObject e) {
            System.out.println("PseudoFileMonitor  - update " + e);
        }

    }

    /**
     * Registered without an event type filter and prints each event it receives to standard
     * output.
     */
    private static class TestEventListener implements ColorListener {

        @Override
        public void update(final EventObject e) {
            System.out.println("Test event handler - update " + e);
        }

    }


    /**
     * The available diagnostics; each constant carries the label returned by toString, and
     * actionPerformed maps each one to its method.
     */
    public static enum DiagnosticTest implements VerbatimEnum {

        RESET_PUBLICATION_PERMISSION("Reset all publication permission flags"),

        // Genealogy
        GENERAL_STATISTICS("Show general statistics"),
        ANCESTOR_STATISTICS("Show ancestor statistics"),
        ID_NUMBERS("Show ID number info"),
        REDUNDANT_PERSONS("Show possible redundant persons"),
        PERSON_INFO("Show info of the current person"),
        DATABASE_CONTENT("Show info of every person"),
        PERSONS_WITH_PORTRAIT_TEXT("Show persons with a portrait text"),
        PASSIVE_ASSOCIATIONS("Show passive associations"),
        ANCESTORS("Show number of ancestors"),
        FAMILIES("Show families"),
        NOTES_WITH_PERIOD("Show notes with a period"),
        MULTI_FILE_SOURCES("Show sources with multiple files"),

        // Material
        IDENTICAL_MATERIAL("Show identical material files within one folder"),
        LARGE_MATERIAL("Show large material files"),

        // Tables
        GO_TO_FAMILY("Go to family with ID number"),

        // GUI
        SCREEN_INFO("Show screen information"),
        KEY_STROKES("Show key strokes"),
        KEY_TABLE_STROKES("Show table key strokes"),

        // Model
        UNDOABLE_EDITS("Show undoable edits"),
        SELECTION_HISTORY("Show selection history"),

        // Tools
        PREFIX("Run prefix test"),
        FACT_SORTING("Run fact sorting test"),
        GRAPH_TOOL("Check graph tool"),
        NODE_TOOL("Check node tool"),
        IMAGE_FACTORY("Check image factory"),
        EVENT_BROKER("Check event broker"),
        DATE_TOOL("Run date tool test"),
        SORTED_TABLE("Run sorted table test"),

        // GEDCOM
        COMPATIBILITY("Run compatibility test"),
        GEDCOM_POST_PROCESSOR("Run GEDCOM post processor test"),
        GEDCOM_MATERIAL("Run GEDCOM material test"),

        TIME_CONVERSION("Time conversion"),
        IMAGE_GRAY_SCALE("Image black & white");

        /**
         * The label shown for the test; every constant passes one.
         */
        private String description;

        DiagnosticTest(final String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            if (description == null) {
                return super.toString();
            } else {
                return description;
            }
        }

    }


}
