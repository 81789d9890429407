package nl.oblano.atm.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.file.Path;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Project;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.io.gedcom2.InputParser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * File > merge trees: both files read by the .atm reader, merged receiver first, saved under the
 * receiver's name and read again, as MergeTreesAction's workers do.
 */
class TreeMergeTest {

    @Test
    void mergesDonorIntoReceiver(@TempDir final Path dir) throws Exception {
        final String version = MainWindow.createProgramSettings().getVersion();
        final File receiverFile = dir.resolve("jansen.atm").toFile();
        final Project receiverProject = FamilyTreeFileTest.buildTree();
        receiverProject.getGenealogyData().getPerson(1).setReference(true);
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

        final Project receiver = new InputParser().load(receiverFile);
        final Project donor = new InputParser().load(donorFile);
        final FamilyTree merged = new FamilyTree();
        merged.merge(receiver.getGenealogyData());
        merged.merge(donor.getGenealogyData());
        final Project project = new Project(merged, receiver.getFamilyTreeSettings());
        project.setNavigationItems(receiver.getNavigationItems());
        project.setAdministration(receiver.getAdministration());
        GenealogyFiles.saveFile(project, version, receiverFile);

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
    }

}
