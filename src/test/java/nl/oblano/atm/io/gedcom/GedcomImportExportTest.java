/*
 * Loads GEDCOM text written into a temporary folder through the same charset, header and parser
 * steps as the import action, then checks the FamilyTree that results. Most tests start from
 * GEDCOM_551 and change it with exact String.replace calls, so every fragment they replace must
 * stay in that text. checkTree holds the expectations these tests share. The export test saves
 * through GenealogyFiles as version 7.0 and imports its own output again, so checkTree must pass
 * in both directions. importFile sets GedcomLoader's default charset, which is static, before each
 * read.
 */
package nl.oblano.atm.io.gedcom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.io.GenealogyFiles;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * GEDCOM import (5.5.1) and export (7.0) through the program's own load and save path.
 */
class GedcomImportExportTest {

    /**
     * Jan (I1) has a birth that cites source S1, an occupation, and a note given by the pointer to
     * N1. Maria (I2) has a surname prefix, and F1 joins the two with a marriage dated ABT 1925.
     * The final empty string makes the joined text end with a newline after TRLR.
     */
    static final String GEDCOM_551 = String.join("\n",
            "0 HEAD", "1 SOUR EXAMPLETOOL", "2 VERS 1.0", "1 GEDC", "2 VERS 5.5.1", "2 FORM LINEAGE-LINKED",
            "1 CHAR UTF-8",
            "0 @S1@ SOUR", "1 TITL Birth register Utrecht 1901",
            "0 @N1@ NOTE Baker in Utrecht.",
            "0 @I1@ INDI", "1 NAME Jan /Jansen/", "2 GIVN Jan", "2 SURN Jansen", "1 SEX M",
            "1 BIRT", "2 DATE 12 MAR 1901", "2 PLAC Utrecht", "2 SOUR @S1@",
            "1 OCCU baker", "1 NOTE @N1@", "1 FAMS @F1@",
            "0 @I2@ INDI", "1 NAME Maria /de Vries/", "2 SPFX de", "2 SURN de Vries", "1 SEX F", "1 FAMS @F1@",
            "0 @F1@ FAM", "1 HUSB @I1@", "1 WIFE @I2@", "1 MARR", "2 DATE ABT 1925", "2 PLAC Utrecht",
            "0 TRLR", "");

    /** Reads a file the way File > GEDCOM import does: charset, header, then the version's parser. */
    static FamilyTree importFile(final File file) throws Exception {
        // A null result means the bytes did not decide the charset; importFile then takes UTF-8
        // where the action would ask.
        Charset charset = GedcomLoader.detectCharset(file);
        if (charset == null) {
            // Undecided: the action asks the user in its character set dialog.
            charset = StandardCharsets.UTF_8;
        }
        // Set on the loader before loadFileInfo and loadGedcomFile read the file, in the order the
        // method comment gives.
        GedcomLoader.setDefaultCharset(charset);
        final GedcomFileInfo info = GedcomLoader.loadFileInfo(file);
        // The header info from loadFileInfo carries the version that selects the parser.
        return GenealogyFiles.loadGedcomFile(file, info);
    }

    @Test
    void importsPersonsFamiliesFactsAndDates(@TempDir final Path dir) throws Exception {
        final File file = dir.resolve("jansen.ged").toFile();
        Files.writeString(file.toPath(), GEDCOM_551, StandardCharsets.UTF_8);

        final FamilyTree tree = importFile(file);
        // The header is read again here to check that GEDC VERS 5.5.1 was recognised.
        assertEquals(GedcomVersion.VERSION_5_5_1, GedcomLoader.loadFileInfo(file).getVersion());
        checkTree(tree);
    }

    @Test
    void importsVersion55WithTheSameParser(@TempDir final Path dir) throws Exception {
        final File file = dir.resolve("jansen55.ged").toFile();
        // The match is the whole "2 VERS 5.5.1" text, so the "2 VERS 1.0" under SOUR is left as it
        // is and only the GEDC version changes.
        Files.writeString(file.toPath(), GEDCOM_551.replace("2 VERS 5.5.1", "2 VERS 5.5"), StandardCharsets.UTF_8);

        final FamilyTree tree = importFile(file);
        assertEquals(GedcomVersion.VERSION_5_5, GedcomLoader.loadFileInfo(file).getVersion());
        checkTree(tree);
    }

    @Test
    void exportsVersion7AndImportsItAgain(@TempDir final Path dir) throws Exception {
        final File file = dir.resolve("jansen.ged").toFile();
        Files.writeString(file.toPath(), GEDCOM_551, StandardCharsets.UTF_8);
        final FamilyTree tree = importFile(file);
        // Person 1 is Jan (@I1@). The portrait path holds a space, so the export must encode it
        // and the re-import must decode it.
        tree.getPerson(1).addPortrait(new Portrait(new MediaPath("Pictures/Portraits-J/jan 1.png")));

        final File exported = dir.resolve("export7.ged").toFile();
        // Maria has no dates, so she counts as living: export private persons as the dialog allows.
        final GedcomExportOptions options = new GedcomExportOptions();
        options.setValue(GedcomExportOptions.Item.PRIVATE_PERSONS, true);
        // Version 7.0 in UTF-8, with relative portrait and source paths and no base URL (null),
        // written to the exported file.
        final ExportSettings settings = new ExportSettings(GedcomVersion.VERSION_7_0, StandardCharsets.UTF_8,
                new GedcomExportFlags(true, true), new GedcomSubmitter("Tester", null), options,
                true, PatronymicFormat.SEPARATE, PortraitMaterialFormat.RELATIVE, SourceMaterialFormat.RELATIVE,
                null, exported);
        GenealogyFiles.saveGedcomFile(tree, "12.1", settings);

        final List<String> lines = Files.readAllLines(exported.toPath(), StandardCharsets.UTF_8);
        // Java's UTF-8 decoder keeps a byte order mark as the character U+FEFF, so the first line
        // read carries it in front of "0 HEAD".
        assertEquals("\ufeff0 HEAD", lines.get(0));
        assertEquals(GedcomVersion.VERSION_7_0, GedcomLoader.loadFileInfo(exported).getVersion());
        // The media file keeps its path below the tree's Output folder (spaces encoded as the GEDCOM path).
        assertEquals("1 FILE Pictures/Portraits-J/jan%201.png", lines.get(lines.indexOf("0 @M1@ OBJE") + 1));
        final FamilyTree again = importFile(exported);
        checkTree(again);
        // The re-imported path has %20 turned back into the space it was saved with.
        assertEquals("Pictures/Portraits-J/jan 1.png", again.getPerson(1).getPortraits().get(0).getMaterial().getPath());
    }

    @Test
    void importsANoteBrokenOverTwoLines(@TempDir final Path dir) throws Exception {
        final File file = dir.resolve("broken.ged").toFile();
        // The note text goes inline, and the embedded newline makes "born there." a line with no
        // level number. The reader is expected to take it as a second line of the same note.
        Files.writeString(file.toPath(), GEDCOM_551.replace("1 NOTE @N1@", "1 NOTE Baker in Utrecht.\nborn there."),
                StandardCharsets.UTF_8);

        final FamilyTree tree = importFile(file);
        assertEquals(List.of("Baker in Utrecht.", "born there."), tree.getPerson(1).getNote(NoteCategory.PERSON).getLines());
    }

    @Test
    void importsAChildListedInTwoFamilies(@TempDir final Path dir) throws Exception {
        final File file = dir.resolve("twice.ged").toFile();
        // Piet names no family of his own (no FAMC); a family of Jan alone lists him first, then Jan and Maria's.
        Files.writeString(file.toPath(), GEDCOM_551.replace("1 MARR", "1 CHIL @I3@\n1 MARR")
                .replace("0 @F1@ FAM", "0 @I3@ INDI\n1 NAME Piet /Jansen/\n0 @F0@ FAM\n1 HUSB @I1@\n1 CHIL @I3@\n0 @F1@ FAM"),
                StandardCharsets.UTF_8);

        final FamilyTree tree = importFile(file);
        // Person 2 is Maria: although F0, which has no wife, lists Piet first, his mother comes
        // from F1.
        assertSame(tree.getPerson(2), tree.getPerson(3).getMother());
    }

    @Test
    void importsAWitnessGivenByRelaInVersion7(@TempDir final Path dir) throws Exception {
        final File file = dir.resolve("witness7.ged").toFile();
        // A version 7.0 header with no CHAR line; the ASSO under BIRT names Piet and gives a RELA
        // role.
        Files.writeString(file.toPath(), String.join("\n",
                "0 HEAD", "1 GEDC", "2 VERS 7.0",
                "0 @I1@ INDI", "1 NAME Jan /Jansen/", "1 BIRT", "2 DATE 12 MAR 1901", "2 ASSO @I2@", "3 RELA Witness",
                "0 @I2@ INDI", "1 NAME Piet /Jansen/",
                "0 TRLR", ""), StandardCharsets.UTF_8);

        final FamilyTree tree = importFile(file);
        // Only the number of Jan's associations is checked, not the role.
        assertEquals(1, tree.getPerson(1).getPassiveAssociations().size());
    }

    private static void checkTree(final FamilyTree tree) {
        // The source and note records do not count as persons; only I1 and I2 do.
        assertEquals(2, tree.getNumberOfPersons());
        final Person jan = tree.getPerson(1);
        assertEquals("Jan", jan.getName().getForenames());
        assertEquals("Jansen", jan.getName().getSurname());
        assertSame(Sex.MALE, jan.getSex());
        final Birth birth = jan.getLifeEvent(Birth.class);
        assertEquals(1901, birth.getDate().getDate().getYear());
        // March gives 2, so months count from zero: "12 MAR 1901" gives year 1901, month 2, day
        // 12.
        assertEquals(2, birth.getDate().getDate().getMonth());
        assertEquals(12, birth.getDate().getDate().getDay());
        assertEquals("Utrecht", birth.getPlace());
        assertNotNull(birth.getSource());
        final List<Fact> occupations = jan.getFacts(Fact.Type.OCCUPATION);
        assertEquals("baker", occupations.get(0).getData());
        // Following the pointer @N1@ yields the N1 record's text as a single line.
        assertEquals(List.of("Baker in Utrecht."), jan.getNote(NoteCategory.PERSON).getLines());

        final Person maria = tree.getPerson(2);
        // SURN "de Vries" together with SPFX "de" splits into prefix "de" and surname "Vries".
        assertEquals("de", maria.getName().getSurnamePrefix());
        assertEquals("Vries", maria.getName().getSurname());

        assertEquals(1, tree.getFamilies().size());
        final Family family = tree.getFamilies().get(0);
        assertSame(jan, family.getHusband());
        assertSame(maria, family.getWife());
        final Relationship marriage = family.getRelationship();
        // "ABT 1925" gives the ABOUT qualifier and year 1925.
        assertEquals(QualifiedDate.Qualifier.ABOUT, marriage.getDate().getQualifier());
        assertEquals(1925, marriage.getDate().getDate().getYear());
        assertEquals("Utrecht", marriage.getPlace());
    }

}
