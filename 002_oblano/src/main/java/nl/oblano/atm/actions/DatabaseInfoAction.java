/*
 * Offers a menu action that asks the user to pick one report kind from StatisticsType and then
 * builds a plain-text report about the loaded family tree or the selected person. actionPerformed
 * checks that data exists, shows the enum dialog, and hands off to one private method per kind.
 * Most of these walk the persons or families, append lines to a string and pass it to showMessage.
 * The redundant-person report fills a reusable table shown by the navigator. Two kinds scan
 * material folders on disk in SwingWorker subclasses, which share the progressDialog field with
 * the action so their done() can hide the busy dialog it opened.
 */
package nl.oblano.atm.actions;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.math.BigInteger;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.dialog.EnumDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.check.tabs.EmptyMenuCheckPopupFactory;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.atm.filter.DateParser;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.reporting.AncestorTree;
import nl.oblano.atm.reporting.ReportType;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.LiteralKey;
import nl.oblano.messages.PlainText;

/**
 * Class to show information about the database.
 *
 */
public final class DatabaseInfoAction extends MessageAction {

    /**
     * Shift+F5 is one accelerator; the second comes from the user's shortcut settings under the
     * command name InfoAction, the same name set as action command in the constructor.
     */
    private static final KeyStroke infoKeyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_F5, KeyEvent.SHIFT_DOWN_MASK);
    /**
     * Built once and reused on every invocation; its cancelled state and selection are read right
     * after it is shown.
     */
    private final EnumDialog<StatisticsType> typeSelector;
    private final MainWindow mainWindow;
    /**
     * Set by identicalMaterial and largeMaterial before their worker starts, and read by the
     * workers' done() to hide the dialog, so it holds the dialog of the latest scan.
     */
    private BusyDialog progressDialog;
    /**
     * Created on the first redundant-persons request and reused after that, with its rows cleared,
     * so the same table object is shown each time.
     */
    private EmptyMenuCheckPopupFactory redundantTable;

    /**
     * Constructs this object.
     * @param app the parent window
     */
    public DatabaseInfoAction(final MainWindow app) {
        super(app);
        mainWindow = app;
        // The options are the StatisticsType constants in declaration order, each labelled through
        // its toString, which returns the description.
        typeSelector = new EnumDialog<>(
                app,
                StatisticsType.class.getEnumConstants(),
                new PlainText("Item"));
        setName(new PlainText("Info"));
        setActionCommand("InfoAction");
        setAccelerators(infoKeyStroke, app.getSettings().getShortcut("InfoAction"));
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final FamilyTree familyTree = mainWindow.getGenealogyData();
        // This guard is what lets idNumberInfo read persons.get(0) without checking for an empty
        // list; a null tree or a tree with zero persons ends here with an information dialog.
        if (familyTree == null || familyTree.getNumberOfPersons() == 0) {
            MessageDialogs.showInformation(mainWindow, new PlainText("No data available"));
            return;
        }
        // Read before the selector opens, so the person-based reports use whoever was selected
        // when the action fired.
        Person p = mainWindow.getViewModel().getSelectedPerson();
        typeSelector.setVisible(true);
        // Cancelling the selector runs no report.
        if (typeSelector.isCancelled()) {
            return;
        }
        try {
            // Each of the fifteen constants maps to one case; NAME_STYLES, ANCESTORS and
            // PERSON_INFO take the selected person, the two material scans take nothing, and the
            // rest take the whole tree.
            switch (typeSelector.getSelection()) {
                case GENERAL_STATISTICS:
                    generalStatistics(familyTree);
                    break;
                case ANCESTOR_STATISTICS:
                    ancestorStatistics(familyTree);
                    break;
                case NAME_STYLES:
                    nameStyles(p);
                    break;
                case ID_NUMBERS:
                    idNumberInfo(familyTree);
                    break;
                case REDUNDANT_PERSONS:
                    redundantPersons(familyTree);
                    break;
                case ANCESTORS:
                    ancestorInfo(p);
                    break;
                case PERSON_INFO:
                    personInfo(p);
                    break;
                case DATABASE_CONTENT:
                    databaseContent(familyTree);
                    break;
                case PERSONS_WITH_LONG_NAME:
                    longNames(familyTree);
                    break;
                case PASSIVE_ASSOCIATIONS:
                    passiveAssociations(familyTree);
                    break;
                case FAMILIES:
                    familyCheck(familyTree);
                    break;
                case NOTES_WITH_PERIOD:
                    notesWithPeriod(familyTree);
                    break;
                case MULTI_FILE_SOURCES:
                    multiFileSources(familyTree);
                    break;
                case IDENTICAL_MATERIAL:
                    identicalMaterial();
                    break;
                case LARGE_MATERIAL:
                    largeMaterial();
                    break;
            }
        } catch (final Throwable throwable) {
            // Any failure in a report, including an Error, is printed to the error stream and
            // shown to the user in a dialog.
            throwable.printStackTrace();
            MessageDialogs.showException(mainWindow, throwable);
        }
    }

    // This method shows some general statistics about this family tree.
    private void generalStatistics(final FamilyTree familyTree) {
        // The report starts with a HistoricalDate built with no arguments, formatted as an ISO
        // date, followed by a blank line.
        String s = DateParser.formatIsoDate(new HistoricalDate()) + "\n\n";
        final List<Person> persons = mainWindow.getGenealogyData().getPersons();
        s += "Number of persons: " + persons.size() + "\n";
        s += "Number of families: " + mainWindow.getGenealogyData().getFamilies().size() + "\n\n";
        int research = 0;
        // Counts persons per creation year; the TreeMap keeps the years ascending in the output,
        // and persons without a creation date are counted under year 0, which therefore comes
        // first.
        final Map<Integer, Integer> additionYears = new TreeMap<>();
        final List<Person> topMale = new ArrayList<>();
        final List<Person> topFemale = new ArrayList<>();
        int maxMaleKids = 0;
        int maxFemaleKids = 0;
        int personNotes = 0;
        int birthNotes = 0;
        int deathNotes = 0;
        int internalNotes = 0;
        int relationNotes = 0;
        // Each note counter rises at most once per person, so it counts persons that have a note
        // of that category rather than notes.
        for (final Person person : persons) {
            int year = 0;
            if (person.getCreationDateTime() != null) {
                year = person.getCreationDateTime().getDate().getYear();
            }
            if (additionYears.containsKey(year)) {
                additionYears.put(year, additionYears.get(year) + 1);
            } else {
                additionYears.put(year, 1);
            }
            if (person.isOptionEnabled(Person.Option.RESEARCH)) {
                research++;
            }
            if (person.getNote(NoteCategory.PERSON) != null) {
                personNotes++;
            }
            if (person.getNote(NoteCategory.BIRTH) != null) {
                birthNotes++;
            }
            if (person.getNote(NoteCategory.DEATH) != null) {
                deathNotes++;
            }
            if (person.getNote(NoteCategory.INTERNAL) != null) {
                internalNotes++;
            }
            if (person.getSex() == Sex.MALE) {
                if (person.getChildren().size() > maxMaleKids) {
                    maxMaleKids = person.getChildren().size();
                    topMale.clear();
                    topMale.add(person);
                }
                else if (person.getChildren().size() == maxMaleKids) {
                    topMale.add(person);
                }
            }
            else if (person.getSex() == Sex.FEMALE) {
                if (person.getChildren().size() > maxFemaleKids) {
                    maxFemaleKids = person.getChildren().size();
                    topFemale.clear();
                    topFemale.add(person);
                }
                else if (person.getChildren().size() == maxFemaleKids) {
                    topFemale.add(person);
                }
            }
        }
        final List<Family> families = mainWindow.getGenealogyData().getFamilies();
        // Relationship notes belong to families, not persons, so they need this second pass over
        // the family list.
        for (final Family family: families) {
            if (family.getNote() != null) {
                relationNotes++;
            }
        }
        s += "Research count: " + research + "\n";
        s += "Number of person notes: " + personNotes + "\n";
        s += "Number of birth notes: " + birthNotes + "\n";
        s += "Number of death notes: " + deathNotes + "\n";
        s += "Number of relationship notes: " + relationNotes + "\n";
        s += "Number of internal notes: " + internalNotes + "\n";
        s += "Number of material items: "
                + mainWindow.getFileHandler().getFieldValues().getFieldValues(FieldType.MATERIAL).size() + "\n";
        // Runs the full redundant-person search again just to report how many it finds.
        s += "Number of redundant persons: " + findRedundantPersons(familyTree).size() + "\n";
        s += "\n";
        // Example: one person with no creation date and two created in the same year give a line
        // for year 0 with count 1, then a line for that year with count 2.
        for (final Integer year : additionYears.keySet()) {
            s += "Number of persons added in " + year + ": " + additionYears.get(year) + "\n";
        }
        showMessage(new PlainText("Statistics"), s, false);
    }

    // This method shows the ancestor statistics of every proband for an ancestor tree.
    private void ancestorStatistics(final FamilyTree familyTree) {
        String info = "";
        for (final Person person: mainWindow.getGenealogyData().getPersons()) {
            // Only valid persons marked as ancestor-tree probands contribute; each adds one
            // summary block followed by a blank line.
            if (!person.isValid()) continue;
            if (person.isOptionEnabled(Person.Option.PROBAND_ANCESTOR_TREE)) {
                info += ancestorTreeSummary(person) + "\n";
            }
        }
        if (info.isEmpty()) {
            info = "No probands for ancestor tree defined";
        }
        showMessage(new PlainText("Statistics"), info, false);
    }

    // This method describes the space that an ancestor tree uses.
    private static String ancestorTreeSummary(final Person person) {
        // The block is titled with the title the ancestor-tree report gives this person.
        String info = ReportType.ANCESTOR_TREE.getTitle(person) + "\n\n";
        final AncestorTree ancestorTree = new AncestorTree(person, true);
        BigInteger sum = BigInteger.ZERO;
        // The loop stops one level before generationCount(), so the deepest generation is left out
        // of both the lines and the total. Example: with generationCount() 4, levels 0 to 2 print
        // as generations 1 to 3.
        for (int level = 0; level < ancestorTree.generationCount() - 1; level++) {
            // Level n has room for 2^n entries, e.g. 4 at level 2, so a line such as "Generation
            // 3: 3/4" means one place is empty; BigInteger keeps the value exact for levels of 63
            // and above, where a long would overflow.
            final BigInteger space = BigInteger.TWO.pow(level);
            info += "Generation " + (level + 1) + ": " + ancestorTree.getGeneration(level).size() + "/" + space + "\n";
            // The total adds the entries actually found, not the available space.
            sum = sum.add(BigInteger.valueOf(ancestorTree.getGeneration(level).size()));
        }
        info += "\nTotal: " + sum + "\n";
        return info;
    }

    // This method shows some info about the id numbers.
    private void idNumberInfo(final FamilyTree familyTree) {
        String message = "";
        final List<Person> persons = mainWindow.getGenealogyData().getPersons();
        // The first and last ids are taken from the list ends, and the walk below expects the
        // persons in ascending id order; the list is non-empty because actionPerformed returns
        // early for zero persons.
        final int firstId = persons.get(0).getId();
        final int lastId = persons.getLast().getId();
        // The gap is the last id minus the count, which equals the number of unused ids when ids
        // start at 1 and are unique. Example: ids 1, 2, 4, 5 give 5 - 4 = 1.
        final int idGap = lastId - persons.size();
        message += "Number of persons: " + persons.size() + "\n";
        message += "First ID number: " + firstId + "\n";
        message += "Last ID number: " + lastId + "\n";
        message += "Gap: " + idGap + "\n\n";
        final int startId;
        if (idGap > 0) {
            // At most 200 missing ids are listed; a larger gap gets an ellipsis line after the
            // list.
            final int maxCount = Math.min(idGap, 200);
            int count = 0;
            int nextId = 0;
            int firstEmptyId = -1;
            for (final Person p: persons) {
                // nextId counts up from 0 to this person's id, reporting each value passed over
                // except 0, and the nextId++ after the loop steps past the person's own id. Trace
                // for ids 1, 2, 4, 5: 0 is skipped, 1 and 2 match, then 3 is reported, becomes
                // firstEmptyId, and reaching the cap of 1 stops both loops.
                while (!(nextId >= p.getId())) {
                    if (nextId != 0) {
                        message += "Missing: " + nextId + "\n";
                        count++;
                        if (firstEmptyId == -1) {
                            firstEmptyId = nextId;
                        }
                    }
                    nextId++;
                    // The cap is tested in both loops because this break only leaves the while
                    // loop.
                    if (count == maxCount) {
                        break;
                    }
                }
                nextId++;
                if (count == maxCount) {
                    break;
                }
            }
            if (maxCount < idGap) {
                message += "...\n";
            }
            // startId is the first missing id, or -1 when there is no gap; the family check below
            // splits children into ids below it and ids far above it.
            startId = firstEmptyId;
            message += "\n";
        }
        else {
            startId = -1;
        }
        final List<Family> families = mainWindow.getGenealogyData().getFamilies();
        if (!families.isEmpty()) {
            final int firstFId = families.get(0).getId();
            final int secondId = families.getLast().getId();
            // Same last-id-minus-count measure as for persons.
            final int fidGap = secondId - families.size();
            message += "Number of families: " + families.size() + "\n";
            message += "First ID number: " + firstFId + "\n";
            message += "Last ID number: " + secondId + "\n";
            message += "Gap: " + fidGap + "\n\n";
            String deviations = "";
            for (final Family family: families) {
                // Only families with three or more children are examined.
                if (family.getChildren().size() < 3) {
                    continue;
                }
                // previous counts children with ids below startId, future those above startId +
                // 500, and max keeps the highest such id; a family is listed when it has both
                // kinds and one to three of the latter. Example: startId 100 and child ids 40, 60,
                // 900 give previous 2, future 1, top 900.
                int previous = 0;
                int future = 0;
                int max = 0;
                for (final Person child: family.getChildren()) {
                    if (child.getId() < startId) {
                        previous++;
                    }
                    else if (child.getId() > startId + 500) {
                        future++;
                        if (max < child.getId()) {
                            max = child.getId();
                        }
                    }
                }
                if (previous > 0 && future > 0 && future < 4) {
                    deviations += "* Family ID " + family.getId() + " - count: " + future + " - top: " + max + " - " + family + "\n";
                }
            }
            if (!deviations.isEmpty()) {
                // Deviations are put before the id statistics, so they appear at the top of the
                // message.
                message = deviations + "\n\n" + message;
            }
        }
        showMessage(new PlainText("ID number info"), message, false);
    }

    // This method shows a list of possibly redundant persons.
    private void redundantPersons(final FamilyTree familyTree) {
        // A null tree ends the report without showing anything.
        if (mainWindow.getGenealogyData() == null) return;
        final EmptyMenuCheckPopupFactory persons;
        if (redundantTable == null) {
            persons = new EmptyMenuCheckPopupFactory("REDUNDANT");
            persons.setDialogTitle(new PlainText("Possibly redundant persons"));
            persons.addColumn("Header|Id", Integer.class);
            persons.addColumn("Header|Name");
            redundantTable = persons;
        } else {
            persons = redundantTable;
            // Clearing keeps rows from the previous run out of the reused table.
            persons.clearRows();
        }
        for (final Person p: findRedundantPersons(familyTree)) {
            persons.addRow(new PersonRow(p));
        }
        mainWindow.getNavigator().showTable(persons);
    }

    // This method finds possibly redundant persons.
    private List<Person> findRedundantPersons(final FamilyTree familyTree) {
        // A person is added only when every test passes: male, no parents, exactly one partner
        // family that has exactly one partner, fewer than two children, no late child event, and
        // no life events, facts, portraits, associations of either kind, proband or research
        // options, or notes. Any failing test skips to the next person.
        final List<Person> possible = new ArrayList<>();
        for (final Person person: familyTree.getPersons()) {
            if (person.getSex() != Sex.MALE) {
                continue;
            }
            if (!person.getParents().isEmpty()) {
                continue;
            }
            if (person.getPartnerFamilies().size() != 1) {
                continue;
            }
            // A partner family with more or fewer than one partner excludes the person.
            if (person.getPartnerFamilies().get(0).getPartners().size() != 1) {
                continue;
            }
            if (person.getChildren().size() >= 2) {
                continue;
            }
            if (hasLateChildEvent(person)) {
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
            if (hasProbandOption(person)) {
                continue;
            }
            if (hasNote(person)) {
                continue;
            }
            possible.add(person);
        }
        return possible;
    }

    /**
     * True as soon as any child has a baptism or an end date whose year is greater than 1811; a
     * person with no children gives false.
     */
    private static boolean hasLateChildEvent(final Person person) {
        for (final Person child: person.getChildren()) {
            if (child.getBaptism() != null) {
                return true;
            }
            if (child.getEndDateInfo() != null && child.getEndDateInfo().getDate().getYear() > 1811) {
                return true;
            }
        }
        return false;
    }

    /**
     * Research counts here as well as the three proband kinds, so persons marked for research are
     * never listed as redundant.
     */
    private static boolean hasProbandOption(final Person person) {
        if (person.isOptionEnabled(Person.Option.PROBAND_ANCESTOR_TREE)) {
            return true;
        }
        if (person.isOptionEnabled(Person.Option.PROBAND_DESCENDANT_TREE)) {
            return true;
        }
        if (person.isOptionEnabled(Person.Option.PROBAND_GENEALOGY)) {
            return true;
        }
        if (person.isOptionEnabled(Person.Option.RESEARCH)) {
            return true;
        }
        return false;
    }

    /**
     * Checks the same four note categories that generalStatistics counts; family notes are not
     * looked at.
     */
    private static boolean hasNote(final Person person) {
        if (person.getNote(NoteCategory.PERSON) != null) {
            return true;
        }
        if (person.getNote(NoteCategory.BIRTH) != null) {
            return true;
        }
        if (person.getNote(NoteCategory.DEATH) != null) {
            return true;
        }
        if (person.getNote(NoteCategory.INTERNAL) != null) {
            return true;
        }
        return false;
    }

    // This method shows the different name styles of the current person.
    private void nameStyles(final Person person) {
        // Shows five renderings of one PersonName; the labels differ from the getter names, e.g.
        // "Regular name" comes from getSortName and "Material name" from getListName.
        final PersonName name = person.getName();
        String msg = "";
        msg += "Full name    : " + name.getFullName() + "\n";
        msg += "Regular name : " + name.getSortName() + "\n";
        msg += "Compact name : " + name.getShortName() + "\n";
        msg += "Display name : " + name.getDisplayName() + "\n";
        msg += "Material name: " + name.getListName() + "\n";
        showMessage(new PlainText("Show person info"), msg, false);
    }

    // This method shows person info of the current person.
    private void personInfo(final Person person) {
        showMessage(new PlainText("Show person info"), PersonReport.describePerson(person), false);
    }

    // This method shows some info about the content of the database.
    private void databaseContent(final FamilyTree familyTree) {
        // The initial capacity of one million chars avoids repeated regrowth for large trees; each
        // person's description is followed by a newline.
        final StringBuilder txt = new StringBuilder(1000000);
        final List<Person> persons = familyTree.getPersons();
        for (final Person p: persons) {
            txt.append(PersonReport.describePerson(p)).append("\n");
        }
        showMessage(new PlainText("Database content"), txt.toString(), false);
    }

    // This method shows persons with a long name.
    private void longNames(final FamilyTree familyTree) {
        final StringBuilder msg = new StringBuilder();
        final List<Person> persons = familyTree.getPersons();
        for (final Person p: persons) {
            // Full names over 50 chars are listed first, then after an empty line surnames over 30
            // chars; a person can appear in both lists.
            if (p.getName().getFullName().length() > 50) {
                msg.append(p.getName().getFullName()).append(" (#" + p.getId() + ")").append("\n");
            }
        }
        msg.append("\n");
        for (final Person p: persons) {
            if (p.getName().getSurname().length() > 30) {
                msg.append(p.getName().getSurname()).append(" (#" + p.getId() + ")").append("\n");
            }
        }
        showMessage(new PlainText("Persons with a long name"), msg.toString(), false);
    }

    // This method shows the passive associations.
    private void passiveAssociations(final FamilyTree familyTree) {
        final StringBuilder msg = new StringBuilder();
        final List<Family> families = familyTree.getFamilies();
        for (final Family f: families) {
            // Families without passive associations are left out; each listed family gets a blank
            // line, a header with its text and id name, then one line per association.
            if (f.getPassiveAssociations().size() > 0) {
                msg.append("\n").append("Family ").append(f.toString()).append(" ").append(f.getIdName()).append("\n");
                final List<Association> associations = f.getPassiveAssociations();
                for (final Association a: associations) {
                    msg.append(a.toString()).append("\n");
                }
            }
        }
        showMessage(new PlainText("Passive associations"), msg.toString(), false);
    }

    // This method shows ancestor info.
    private void ancestorInfo(final Person person) {
        String info = "";
        // Ancestors.
        final AncestorTree t1 = new AncestorTree(person, true);
        info += "Method 1: ";
        info += person.getDescription() + " -> number of generations: " + t1.generationCount() + "\n";
        final AncestorTree t2 = new AncestorTree(person, false);
        info += "Method 2: ";
        info += person.getDescription() + " -> number of generations: " + t2.generationCount() + "\n\n";
        // Father.
        if (person.getFather() != null) {
            final Person father = person.getFather();
            final AncestorTree f1 = new AncestorTree(father, true);
            info += "Method 1: ";
            info += father.getDescription() + " -> number of generations: " + f1.generationCount() + "\n";
            final AncestorTree f2 = new AncestorTree(father, false);
            info += "Method 2: ";
            info += father.getDescription() + " -> number of generations: " + f2.generationCount() + "\n\n";
        }
        // Mother.
        if (person.getMother() != null) {
            final Person mother = person.getMother();
            final AncestorTree t3 = new AncestorTree(mother, true);
            info += "Method 1: ";
            info += mother.getDescription() + " -> number of generations: " + t3.generationCount() + "\n";
            final AncestorTree t4 = new AncestorTree(mother, false);
            info += "Method 2: ";
            info += mother.getDescription() + " -> number of generations: " + t4.generationCount() + "\n\n";
        }
        showMessage(new PlainText("Ancestor info"), info, false);
    }

    // This method checks family objects.
    private void familyCheck(final FamilyTree familyTree) {
        String msg = "";
        final List<Family> families = familyTree.getFamilies();
        for (final Family f: families) {
            // A redundant family is reported and not tested further, so it never also appears as
            // an invalid event.
            if (f.isRedundant()) {
                msg += "\nRedundant: " + f.getDescription() + " - " + f.getIdName();
                continue;
            }
            // A family with fewer than two partners that still has a life event is reported.
            if (f.getPartners().size() < 2 && f.hasLifeEvent()) {
                msg += "\nInvalid event: " + f.getDescription() + " - " + f.getIdName();
            }
        }
        if (msg.isEmpty()) {
            msg = "No deviation found";
        }
        showMessage(new PlainText("Family check"), msg, false);
    }

    // Facts of type <x> that have a date.
    private void notesWithPeriod(final FamilyTree familyTree) {
        String msg = "";
        final List<Person> persons = familyTree.getPersons();
        for (final Person p: persons) {
            for (final Fact f: p.getFacts()) {
                final String category = f.getCategory();
                // Matches miscellaneous facts whose category is a note category and that carry a
                // period; the break lists each person at most once even when several facts match.
                if (f.getType() == Fact.Type.MISCELLANEOUS
                        && Fact.isNoteCategory(category)
                        && f.getPeriod() != null) {
                    msg += p.getDescription() + "\n";
                    break;
                }
            }
        }
        // Unlike some neighbouring reports, an empty result is shown as an empty message with no
        // fallback text.
        showMessage(new PlainText("Facts of type <x> with a date"), msg, false);
    }

    // This method shows sources that use more than two files.
    private void multiFileSources(final FamilyTree familyTree) {
        String msg = "";
        final List<Person> persons = familyTree.getPersons();
        for (final Person p: persons) {
            for (final LifeEvent e: p.getLifeEvents()) {
                // Each life event whose source material has more than two files adds a line, so
                // one person can appear several times.
                if (e.hasSource() && e.getSource().hasMaterial() && e.getSource().getSourceMaterial().getFiles().size() > 2) {
                    msg += p.getDescription() + " - " + EventTexts.describeEvent((Sourced) e) + "\n";
                }
            }
        }
        if (msg.isEmpty()) {
            msg = "No multi-file sources found";
        }
        showMessage(new PlainText("Multi-file sources"), msg, false);
    }

    private void identicalMaterial() {
        // The field must be set before execute(), because the worker's done() reads it to hide
        // this dialog.
        progressDialog = MessageDialogs.getBusyDialog(mainWindow);
        final IdenticalMaterialWorker worker = new IdenticalMaterialWorker(mainWindow);
        worker.execute();
        progressDialog.setVisible(true);
        try {
            // get() waits until doInBackground has returned; an exception thrown there arrives
            // wrapped in ExecutionException, and its cause is what the user sees.
            final String msg = (String) worker.get();
            showMessage(new PlainText("Info"), msg, false);
        } catch (ExecutionException ex) {
            MessageDialogs.showException(mainWindow, ex.getCause());
        } catch (InterruptedException ex) {
        }
    }

    private void largeMaterial() {
        // Same sequence as identicalMaterial, with the large-file scan.
        progressDialog = MessageDialogs.getBusyDialog(mainWindow);
        final LargeMaterialWorker worker = new LargeMaterialWorker(mainWindow);
        worker.execute();
        progressDialog.setVisible(true);
        try {
            final String msg = (String) worker.get();
            showMessage(new PlainText("Info"), msg, false);
        } catch (ExecutionException ex) {
            MessageDialogs.showException(mainWindow, ex.getCause());
        } catch (InterruptedException ex) {
        }
    }

    // This enum contains the info types that are displayed in a message.
    private enum StatisticsType implements LiteralKey {

        GENERAL_STATISTICS("Show general statistics"),
        ANCESTOR_STATISTICS("Show ancestor statistics"),
        ANCESTORS("Show number of ancestors"),
        ID_NUMBERS("Show ID number info"),
        REDUNDANT_PERSONS("Show possible redundant persons"),
        NAME_STYLES("Show different name styles of the current person"),
        PERSON_INFO("Show info of the current person"),
        DATABASE_CONTENT("Show info of every person"),
        PERSONS_WITH_LONG_NAME("Show persons with a long name"),
        PASSIVE_ASSOCIATIONS("Show passive associations"),
        FAMILIES("Show families"),
        NOTES_WITH_PERIOD("Show notes with a period"),
        MULTI_FILE_SOURCES("Show sources with multiple files"),
        IDENTICAL_MATERIAL("Show identical material files within one folder"),
        LARGE_MATERIAL("Show large material files");

        private String description;

        StatisticsType(final String description) {
            this.description = description;
        }

        @Override
        public String toString() {
            // Falls back to the constant name when no description is set.
            if (description != null) {
                return description;
            }
            return super.toString();
        }

    }

    /**
     * Runs the duplicate scan in doInBackground; SwingWorker calls done() on the event thread
     * after the background work ends, also when it throws, so the busy dialog is hidden either
     * way.
     */
    private final class IdenticalMaterialWorker extends SwingWorker {

        private final MainWindow app;

        IdenticalMaterialWorker(final MainWindow app) {
            super();
            this.app = app;
        }

        /**
         * Scans one level deep: for each source folder, only files directly inside its direct
         * subfolders are compared, so files lying in the source folder itself or deeper down are
         * not looked at.
         */
        protected String findIdenticalFiles() throws Exception {
            final FamilyTreeFolders folders = app.getFileHandler().getFolders();
            final Map<String, File> filesByChecksum = new HashMap<>();
            String result = "";
            for (final File folder: folders.getSourceFolders()) {
                System.out.println("Handling: " + folder);
                for (final File subfolder: FileUtils.listFiles(folder)) {
                    if (!subfolder.isDirectory()) continue;
                    // Clearing the map per subfolder limits matches to files in the same
                    // subfolder.
                    filesByChecksum.clear();
                    for (final File item: FileUtils.listFiles(subfolder)) {
                        // HTML and PDF files are never compared.
                        if (item.getName().endsWith(".html") || item.getName().endsWith(".pdf")) {
                            continue;
                        }
                        // A file whose checksum cannot be computed is left out and the scan goes
                        // on.
                        try {
                            // Files are paired by equal CRC32 values; the first file with a value
                            // stays as the reference, so three files with one value give two
                            // lines, each against that first file.
                            final String checksum = String.valueOf(FileUtils.computeCrc32(item));
                            if (filesByChecksum.containsKey(checksum)) {
                                result += folders.toRelativePath(filesByChecksum.get(checksum)) + " == " + folders.toRelativePath(item) + "\n\n";
                            } else {
                                filesByChecksum.put(checksum, item);
                            }
                        } catch (final Exception e) {
                            // Ignore this item.
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

        @Override
        protected Object doInBackground() throws Exception {
            return findIdenticalFiles();
        }

    }

    /**
     * Same structure as the duplicate worker, but it reports files above a fixed size instead of
     * comparing them.
     */
    private final class LargeMaterialWorker extends SwingWorker {

        private final MainWindow app;

        LargeMaterialWorker(final MainWindow app) {
            super();
            this.app = app;
        }

        protected String findLargeFiles() throws Exception {
            // Two fixed decimals and no grouping separators, in the default locale's number
            // format.
            final NumberFormat df = NumberFormat.getNumberInstance();
            df.setGroupingUsed(false);
            df.setMinimumFractionDigits(2);
            df.setMaximumFractionDigits(2);
            // Sizes are in decimal megabytes of 1,000,000 bytes, so the threshold is 10,000,000
            // bytes. Example: 12,345,678 bytes prints as 12.35 MB.
            final long mb = 1000000;
            final long threshold = 10 * mb;
            final FamilyTreeFolders folders = app.getFileHandler().getFolders();
            String result = "";
            for (final File folder: folders.getSourceFolders()) {
                System.out.println("Handling: " + folder);
                for (final File subfolder: FileUtils.listFiles(folder)) {
                    if (!subfolder.isDirectory()) continue;
                    for (final File item: FileUtils.listFiles(subfolder)) {
                        if (item.getName().endsWith(".html") || item.getName().endsWith(".pdf")) {
                            continue;
                        }
                        final long length = item.length();
                        // The comparison is strict, so a file of exactly 10,000,000 bytes is not
                        // listed.
                        if (length > threshold) {
                            result += folders.toRelativePath(item) + " -> " + df.format((float)length / mb) + " MB\n";
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void done() {
            progressDialog.setVisible(false);
        }

        @Override
        protected Object doInBackground() throws Exception {
            return findLargeFiles();
        }

    }

}
