/*
 * Tests the .atm family tree file by writing and reading it through GenealogyFiles.saveFile and
 * loadFile. buildTree makes a five-person project through the model's own calls and is
 * package-visible, so the merge test reuses it. The write helper produces hand-made files in the
 * level-tag-value line format to test the reader's rules. content drops the save-time header line
 * so two saves can be compared. The lock test starts a second JVM that holds the tree's lock file
 * and checks that FamilyTreeDocument then opens the tree read-only.
 */
package nl.oblano.atm.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Period;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Project;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.DateStyle;
import nl.oblano.atm.filter.DateParser;
import nl.oblano.util.AppException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The native family tree file (.atm): save and load through GenealogyFiles, the reader's rules and
 * the file lock.
 */
class FamilyTreeFileTest {

    /**
     * Files that state this version in their header pass the reader's version check. saveFile is
     * given it to write into the header.
     */
    private static String programVersion() {
        return MainWindow.createProgramSettings().getVersion();
    }

    private static QualifiedDate date(final String text) {
        return DateParser.parseDate(text, DateStyle.YEAR_MONTH_DAY);
    }

    /** Creates and adds a person the way the person dialog and the add actions do. */
    private static Person person(final FamilyTree tree, final String given, final String prefix,
                                 final String surname, final Sex sex) {
        // Ids follow creation order. In buildTree that makes Jan 1, Maria 2, Piet 3, Anna 4 and
        // Eva 5, which the load test relies on through getPerson and the navigation person id.
        final Person person = tree.createPerson();
        person.setName(new PersonName(given, prefix, surname));
        person.setSex(sex);
        tree.addPerson(person);
        return person;
    }

    /** Connects two partners in a new family, as the partner actions do. */
    private static Family partners(final FamilyTree tree, final Person p1, final Person p2,
                                   final Relationship relationship) {
        // Both partners join the new family before the relationship is set on it, so the family
        // links both persons.
        final Family family = tree.createFamily();
        p1.addPartnerFamily(family);
        p2.addPartnerFamily(family);
        family.setLifeEvent(Relationship.class, relationship);
        return family;
    }

    /** Jan and Maria, their son Piet, Piet's partner Anna and their daughter Eva. */
    static Project buildTree() {
        final FamilyTree tree = new FamilyTree();
        final Person jan = person(tree, "Jan", "", "Jansen", Sex.MALE);
        final Person maria = person(tree, "Maria", "de", "Vries", Sex.FEMALE);
        final Birth birth = new Birth();
        birth.setDate(date("1901-03-12"));
        birth.setPlace("Utrecht");
        birth.setSource(new Source("Birth register Utrecht 1901, no. 12"));
        jan.setLifeEvent(Birth.class, birth);
        final Fact occupation = new Fact(Fact.Type.OCCUPATION, "baker");
        // A range period from 1920 to June 1950; the load test checks that the partial end date
        // reads back equal.
        occupation.setPeriod(new Period(Period.Type.RANGE, date("1920"), date("1950-06")));
        jan.addFact(occupation);
        jan.setNote(NoteCategory.PERSON, new Note("Lived at the Oudegracht."));
        final Death death = new Death();
        // The "<" qualifier makes this a before date.
        death.setDate(date("< 1960"));
        death.setText("pneumonia");
        maria.setLifeEvent(Death.class, death);

        final Relationship marriage = new Relationship();
        // "±" gives the ABOUT qualifier that the load test checks on the parents' relationship.
        marriage.setDate(date("\u00B1 1925"));
        marriage.setPlace("Utrecht");
        final Family parents = partners(tree, jan, maria, marriage);
        final Person piet = person(tree, "Piet", "", "Jansen", Sex.MALE);
        parents.addChild(piet);

        final Person anna = person(tree, "Anna", "", "Bakker", Sex.FEMALE);
        // A RELIGIOUS relationship type, so the load test can tell the type survives the file.
        final Family couple = partners(tree, piet, anna, new Relationship(Relationship.Type.RELIGIOUS));
        final Person eva = person(tree, "Eva", "", "Jansen", Sex.FEMALE);
        couple.addChild(eva);
        // Piet witnessed the marriage of his parents, as the witness actions connect him.
        final Association witness = new Association(piet, parents, Association.Type.MARRIAGE);
        // The association is registered on both sides, active on the witness and passive on the
        // family. The load test reaches the witness from the family side.
        piet.addActiveAssociation(witness);
        parents.addPassiveAssociation(witness);

        final DatabaseInfo info = new DatabaseInfo();
        info.setTitle("Family Jansen");
        // A relative folder name; how a folder is resolved is tested on loaded files below.
        info.setDirectory(new File("Jansen"));
        final Project project = new Project(tree, info);
        // A standard page and a "Trees" group whose ancestor tree points at Eva by id. The load
        // test reads back id 5 from the group's first child.
        project.setNavigationItems(List.of(
                new NavigationItem(NavigationItem.Type.STANDARD_PAGE, "Home", "index.html"),
                new NavigationItem("Trees", true, List.of(
                        new NavigationItem(NavigationItem.Type.ANCESTOR_TREE, "Ancestors of Eva", eva.getId())))));
        // With Piet's id 3 this stores "I3", the value the load test expects back.
        project.getAdministration().setModifiedBy("I" + piet.getId());
        return project;
    }

    /** The file without its header date, which holds the time of saving. */
    private static List<String> content(final File file) throws Exception {
        final List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        // Every line starting "1 DATE " is dropped, so two saves made at different moments can
        // compare equal.
        lines.removeIf(line -> line.startsWith("1 DATE "));
        return lines;
    }

    private static File write(final Path dir, final String name, final String text) throws Exception {
        final File file = dir.resolve(name).toFile();
        // Written as UTF-8, the same charset content reads with.
        Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
        return file;
    }

    @Test
    void savedTreeReadsBackEqual(@TempDir final Path dir) throws Exception {
        final File file = dir.resolve("jansen.atm").toFile();
        GenealogyFiles.saveFile(buildTree(), programVersion(), file);

        final Project project = GenealogyFiles.loadFile(file);
        final FamilyTree tree = project.getGenealogyData();
        assertEquals(5, tree.getNumberOfPersons());
        // Person 3 is Piet by creation order, so his parents, partner and child test the family
        // links after loading.
        final Person piet = tree.getPerson(3);
        assertEquals("Jan", piet.getFather().getName().getForenames());
        assertEquals("de", piet.getMother().getName().getSurnamePrefix());
        assertEquals("Anna", piet.getPartners().get(0).getName().getForenames());
        assertEquals("Eva", piet.getChildren().get(0).getName().getForenames());
        final Person jan = tree.getPerson(1);
        assertEquals(date("1901-03-12"), jan.getBirth().getDate());
        assertEquals("Utrecht", jan.getBirth().getPlace());
        assertEquals("baker", jan.getFacts().get(0).getData());
        assertEquals(date("1950-06"), jan.getFacts().get(0).getPeriod().getEnd());
        assertEquals("pneumonia", tree.getPerson(2).getDeath().getText());
        // assertSame: the witness read back must be the very Person object in the tree, so the
        // reference is resolved to that person and not loaded as a separate copy.
        assertSame(piet, jan.getPartnerFamilies().get(0).getPassiveAssociations().get(0).getWitness());
        assertEquals(QualifiedDate.Qualifier.ABOUT, jan.getPartnerFamilies().get(0).getRelationship().getDate().getQualifier());
        assertEquals(Relationship.Type.RELIGIOUS, piet.getPartnerFamilies().get(0).getRelationship().getType());
        assertEquals("Family Jansen", project.getFamilyTreeSettings().getTitle());
        assertEquals(5, project.getNavigationItems().get(1).getChildren().get(0).getPersonId());
        assertEquals("I3", project.getAdministration().getModifiedBy());

        // Saving what was read gives the same file again.
        final File again = dir.resolve("again.atm").toFile();
        GenealogyFiles.saveFile(project, programVersion(), again);
        // Saving the loaded project must give the same lines as the first save, apart from the
        // dropped header date.
        assertEquals(content(file), content(again));
    }

    @Test
    void oldStyleFileResolvesNoteAndSourceRecords(@TempDir final Path dir) throws Exception {
        // An old version 10.2 file keeps notes and sources as separate N5 and S3 records that the
        // person refers to, and it has no END line, yet it must load. The double space after LINE
        // still gives "First line" with no leading space.
        final File file = write(dir, "old.atm", String.join("\n",
                "0 HEADER", "1 VERSION 10.2",
                "0 SETTINGS", "1 FOLDER <RELATIVE>",
                "0 NOTE N5", "1 LINE  First line", "1 LINE second line",
                "0 SOURCE S3", "1 TEXT Church book",
                "0 PERSON I1", "1 SEX FEMALE", "1 NOTE N5", "1 BIRTH", "2 DATE 1850-2", "2 SOURCE S3", ""));
        final Project project = GenealogyFiles.loadFile(file);
        final Person person = project.getGenealogyData().getPerson(1);
        assertEquals(List.of("First line", "second line"), person.getNote(NoteCategory.PERSON).getLines());
        assertEquals("Church book", person.getBirth().getSource().getData());
        // "2 DATE 1850-2" is February, stored as month index 1.
        assertEquals(1, person.getBirth().getDate().getDate().getMonth());
        // <RELATIVE> makes the tree read-only with the folder of the file as its folder.
        assertTrue(project.getFamilyTreeSettings().isReadOnly());
        assertEquals(dir.toFile(), project.getFamilyTreeSettings().getDirectory());
    }

    @Test
    void portraitWithABlankTitleReadsBack(@TempDir final Path dir) throws Exception {
        final Project project = buildTree();
        final Portrait portrait = new Portrait(new MediaPath("Pictures/jan.png"));
        // A title of one empty line; only the path is checked afterwards, so such a title must not
        // stop the portrait from being read back.
        portrait.setTitleLines(List.of(""));
        project.getGenealogyData().getPerson(1).addPortrait(portrait);
        final File file = dir.resolve("portrait.atm").toFile();
        GenealogyFiles.saveFile(project, programVersion(), file);

        final Person jan = GenealogyFiles.loadFile(file).getGenealogyData().getPerson(1);
        assertEquals("Pictures/jan.png", jan.getPortraits().get(0).getMaterial().getPath());
    }

    @Test
    void fileWithoutSettingsTakesTheFolderOfTheFile(@TempDir final Path dir) throws Exception {
        // A minimal current file with no SETTINGS record but with END.
        final File file = write(dir, "nosettings.atm",
                "0 HEADER\n1 VERSION " + programVersion() + "\n0 PERSON I1\n1 SEX MALE\n0 END\n");
        assertEquals(dir.toFile(), GenealogyFiles.loadFile(file).getFamilyTreeSettings().getDirectory());
    }

    @Test
    void damagedFilesAreRefused(@TempDir final Path dir) throws Exception {
        // This header carries the current version and a settings record, so each damaged file
        // below fails on its own flaw alone.
        final String header = "0 HEADER\n1 VERSION " + programVersion() + "\n0 SETTINGS\n1 TITLE T\n";
        // A current file without END is incomplete.
        assertThrows(AppException.class,
                () -> GenealogyFiles.loadFile(write(dir, "noend.atm", header + "0 PERSON I1\n1 SEX MALE\n")));
        // An unknown tag in a person.
        assertThrows(AppException.class,
                () -> GenealogyFiles.loadFile(write(dir, "tag.atm", header + "0 PERSON I1\n1 HOBBY chess\n0 END\n")));
        // An unknown record type.
        assertThrows(AppException.class,
                () -> GenealogyFiles.loadFile(write(dir, "record.atm", header + "0 PLACE P1\n0 END\n")));
        // A version before 3.7 and one newer than the program.
        assertThrows(AppException.class,
                () -> GenealogyFiles.loadFile(write(dir, "low.atm", "0 HEADER\n1 VERSION 3.2\n0 END\n")));
        // 122.2 is newer than the running program.
        assertThrows(AppException.class,
                () -> GenealogyFiles.loadFile(write(dir, "high.atm", "0 HEADER\n1 VERSION 122.2\n0 END\n")));
        // Bytes that are not UTF-8.
        final File bytes = dir.resolve("bytes.atm").toFile();
        // 0xC3 opens a two-byte UTF-8 sequence, but 0x28 is not a continuation byte, so the bytes
        // cannot be decoded.
        Files.write(bytes.toPath(), new byte[] {'0', ' ', 'E', 'N', 'D', (byte) 0xC3, (byte) 0x28, '\n'});
        assertThrows(AppException.class, () -> GenealogyFiles.loadFile(bytes));
    }

    @Test
    void treeLockedByAnotherProgramOpensReadOnly(@TempDir final Path dir) throws Exception {
        final File file = dir.resolve("tree.atm").toFile();
        GenealogyFiles.saveFile(buildTree(), programVersion(), file);

        // Another program holds the lock file, as a second AncestorTreeManager would.
        final File locker = write(dir, "Locker.java", String.join("\n",
                "public class Locker {",
                "  public static void main(String[] a) throws Exception {",
                "    var channel = new java.io.RandomAccessFile(a[0], \"rw\").getChannel();",
                "    var lock = channel.tryLock();",
                "    System.out.println(lock != null ? \"locked\" : \"failed\");",
                "    System.in.read();",
                "  }",
                "}", ""));
        // The current JVM's java launcher runs Locker.java straight from source. Its argument is
        // the lock file path that FamilyTreeFileLock derives from the tree file.
        final Process other = new ProcessBuilder(
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                locker.getPath(), new FamilyTreeFileLock(null, file).getLockFile().getPath()).start();
        try {
            // Reading the first line blocks until the child has tried the lock, so the document is
            // opened only after the lock is held.
            final String answer = new BufferedReader(
                    new InputStreamReader(other.getInputStream(), StandardCharsets.UTF_8)).readLine();
            assertEquals("locked", answer);
            // The tree is still loaded in full while the lock is held elsewhere; only writing is
            // refused.
            final FamilyTreeDocument document = new FamilyTreeDocument(null, file, null, null);
            document.openDocument();
            assertFalse(document.isWritable());
            assertEquals(5, document.getFamilyTree().getGenealogyData().getNumberOfPersons());
        } finally {
            // The child blocks on its input to keep the lock, so it is ended explicitly. waitFor
            // gives it up to ten seconds to exit before the lock is tested again.
            other.destroy();
            other.waitFor(10, TimeUnit.SECONDS);
        }

        // Once the other program has gone, the tree opens for editing.
        final FamilyTreeDocument document = new FamilyTreeDocument(null, file, null, null);
        // With the child gone, opening the same file again must make the document writable.
        document.openDocument();
        assertTrue(document.isWritable());
    }

}
