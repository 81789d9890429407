package nl.oblano.atm.io;

import static nl.oblano.atm.AtmTestSupport.click;
import static nl.oblano.atm.AtmTestSupport.find;
import static nl.oblano.atm.AtmTestSupport.onEdt;
import static nl.oblano.atm.AtmTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.List;

import javax.swing.Timer;

import nl.oblano.application.widgets.FilePathTextField;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Project;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.dialog.MergeDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > merge trees through MergeTreesAction on the main window: the merge dialog gets both files,
 * the workers load, merge and save under the receiver's name, and the program opens the result.
 */
class TreeMergeTest {

    @Test
    @Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void mergesDonorIntoReceiver(@TempDir final Path dir) throws Exception {
        final String version = MainWindow.createProgramSettings().getVersion();
        final File receiverFile = dir.resolve("jansen.atm").toFile();
        final Project receiverProject = FamilyTreeFileTest.buildTree();
        receiverProject.getGenealogyData().getPerson(1).setReference(true);
        // An existing family tree directory, so opening the result gives no warning.
        receiverProject.getFamilyTreeSettings().setDirectory(dir.toFile());
        GenealogyFiles.saveFile(receiverProject, version, receiverFile);

        final FamilyTree donorTree = new FamilyTree();
        final Person willem = donorTree.createPerson();
        willem.setName(new PersonName("Willem", "", "Bakker"));
        willem.setReference(true);
        donorTree.addPerson(willem);
        final Person anna = donorTree.createPerson();
        anna.setName(new PersonName("Anna", "", "Kok"));
        donorTree.addPerson(anna);
        final Family family = donorTree.createFamily();
        willem.addPartnerFamily(family);
        anna.addPartnerFamily(family);
        family.setLifeEvent(Relationship.class, new Relationship());
        final File donorFile = dir.resolve("bakker.atm").toFile();
        final DatabaseInfo donorInfo = new DatabaseInfo();
        donorInfo.setDirectory(new File("Bakker"));
        GenealogyFiles.saveFile(new Project(donorTree, donorInfo), version, donorFile);

        // The user fills in receiver and donor in the merge dialog and presses Merge.
        final Timer timer = new Timer(200, null);
        timer.addActionListener(e -> {
            for (final Window w : Window.getWindows()) {
                if (w instanceof MergeDialog && w.isVisible()) {
                    timer.stop();
                    final List<FilePathTextField> fields = find(w, FilePathTextField.class);
                    fields.get(0).setFile(receiverFile);
                    fields.get(1).setFile(donorFile);
                    click(w, "Button|Merge");
                }
            }
        });
        timer.start();
        final MainWindow window = onEdt(() -> {
            final MainWindow w = new MainWindow();
            w.getViewModel().trigger("FileMergeAction");
            return w;
        });

        final Project result = GenealogyFiles.loadFile(receiverFile);
        final FamilyTree tree = result.getGenealogyData();
        assertEquals(7, tree.getNumberOfPersons());
        // The donor's persons follow the receiver's ids and keep their family.
        final Person willem2 = tree.getPerson(6);
        assertEquals("Willem", willem2.getName().getForenames());
        assertSame(tree.getPerson(7), willem2.getPartners().get(0));
        assertEquals(3, tree.getFamilies().size());
        // The receiver's reference person wins; the donor's flag is dropped.
        assertSame(tree.getPerson(1), tree.getReferencePerson());
        assertFalse(willem2.isReference());
        assertEquals("Family Jansen", result.getFamilyTreeSettings().getTitle());
        // The program opened the merged receiver file.
        assertEquals(7, window.getGenealogyData().getNumberOfPersons());
        run(() -> window.dispose());
    }

}
