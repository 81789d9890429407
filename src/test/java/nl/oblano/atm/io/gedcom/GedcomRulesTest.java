/*
 * Tests the error and edge paths of the GEDCOM code by calling GedcomLoader, GedcomLine,
 * GedcomSoftware, GedcomConverter and MaterialGroupExporter directly rather than through the menu
 * actions. Import failures are checked by the message key or message text of the AppException
 * thrown. Charset detection is checked against a byte order mark, a CHAR tag, a version 7 header
 * with no CHAR tag, and an unknown name. The export tests build a tree in memory, write version
 * 5.5.1 in a chosen charset, then read the file back in that charset to find the expected header,
 * CONC, CONT and FILE lines.
 */
package nl.oblano.atm.io.gedcom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.util.List;

import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.messages.MessageKey;
import nl.oblano.util.AppException;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rules and error paths of the GEDCOM reader and writer.
 */
class GedcomRulesTest {

    /**
     * The error is cast to MessageKey, so an error of another type ends in a ClassCastException;
     * the method is called only where a key is expected.
     */
    private static String keyOf(final AppException e) {
        return ((MessageKey) e.getError()).getKey();
    }

    /**
     * Takes raw bytes so each test chooses the encoding; where a test calls String.getBytes() with
     * no charset, the platform default is used, and those texts are ASCII only.
     */
    private static File write(final Path dir, final String name, final byte[] bytes) throws Exception {
        final File file = dir.resolve(name).toFile();
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    void rejectsFilesThatAreNotGedcom(@TempDir final Path dir) throws Exception {
        // Records with no HEAD line give the no-header key.
        final File noHeader = write(dir, "a.ged", "0 @I1@ INDI\n1 NAME Jan /Jansen/\n0 TRLR\n".getBytes());
        AppException e = assertThrows(AppException.class, () -> GedcomImportExportTest.importFile(noHeader));
        assertEquals("Msg|Gedcom|NoHeaderTagFound", keyOf(e));

        // Text that is not made of GEDCOM lines fails with the general parse error key instead.
        final File text = write(dir, "b.ged", "Dear family,\nhere are the photos.\n".getBytes());
        e = assertThrows(AppException.class, () -> GedcomImportExportTest.importFile(text));
        assertEquals("Msg|UnexpectedErrorParsingFile", keyOf(e));

        final File version6 = write(dir, "c.ged", "0 HEAD\n1 GEDC\n2 VERS 6.0\n0 TRLR\n".getBytes());
        // loadFileInfo already refuses an unsupported version, and the message text includes that
        // version.
        e = assertThrows(AppException.class, () -> GedcomLoader.loadFileInfo(version6));
        assertEquals("GEDCOM version 6.0 is not supported.", e.getError().toString());
    }

    @Test
    void detectsCharacterSets(@TempDir final Path dir) throws Exception {
        final byte[] ansel = {'0', ' ', 'H', 'E', 'A', 'D', '\n', '1', ' ', 'C', 'H', 'A', 'R', ' ', 'A', 'N', 'S', 'E', 'L', '\n',
                '0', ' ', 'N', 'O', 'T', 'E', ' ', 'C', 'a', 'f', (byte) 0xE2, 'e', '\n'};
        final File anselFile = write(dir, "ansel.ged", ansel);
        // The detected charset becomes the default before readLines, as importFile does before
        // loading.
        GedcomLoader.setDefaultCharset(GedcomLoader.detectCharset(anselFile));
        // Index 2 is the NOTE line. NFC normalisation makes the comparison hold whether the
        // accented letter comes back as one code point or as a letter followed by a combining
        // mark.
        assertEquals("0 NOTE Caf\u00e9", Normalizer.normalize(GedcomLoader.readLines(anselFile).get(2), Normalizer.Form.NFC));

        final File bom = write(dir, "bom.ged", "\ufeff0 HEAD\n1 CHAR ANSEL\n".getBytes(StandardCharsets.UTF_16LE));
        // The byte order mark wins over the CHAR ANSEL line in the same header.
        assertEquals(StandardCharsets.UTF_16LE, GedcomLoader.detectCharset(bom));

        final File seven = write(dir, "seven.ged", "0 HEAD\n1 GEDC\n2 VERS 7.0.14\n".getBytes());
        // A version 7 header with no CHAR tag gives UTF-8, and the three-part version 7.0.14 is
        // accepted.
        assertEquals(StandardCharsets.UTF_8, GedcomLoader.detectCharset(seven));

        final File unknown = write(dir, "unknown.ged", "0 HEAD\n1 CHAR KLINGON\n".getBytes());
        final AppException e = assertThrows(AppException.class, () -> GedcomLoader.detectCharset(unknown));
        // An unknown CHAR name is an error that carries the name, not a null "undecided" result.
        assertEquals("Unknown character set: KLINGON", e.getError().toString());
    }

    @Test
    void readsLinesAndDialects() {
        // The dialect is static state of GedcomLine; it is set back to UNKNOWN afterwards so the
        // lines below and other tests parse without it.
        GedcomLine.setVersion(GedcomSoftware.HAZA_21);
        // Under this dialect the pointer stands where the tag normally goes, yet the tag comes out
        // as SOUR and the digits of @S430@ give id 430.
        final GedcomLine swapped = new GedcomLine("2 @S430@ SOUR", 7);
        assertEquals("SOUR", swapped.getTag());
        assertEquals(430, swapped.getId());
        GedcomLine.setVersion(GedcomSoftware.UNKNOWN);

        // A record line: the pointer's digits give id 5, the tag gives the NOTE kind, and the text
        // after the tag is the payload.
        final GedcomLine record = new GedcomLine("0 @N5@ NOTE Baker in Utrecht.", 1);
        assertEquals(GedcomRecordKind.NOTE, record.getTagType());
        assertEquals("Baker in Utrecht.", record.getPayload());
        assertEquals(5, record.getId());

        // A name still matches with a version after it ("ANCESTRIS 10") or a space inside it
        // ("GENE WEB"); a name that matches nothing gives UNKNOWN.
        assertEquals(GedcomSoftware.ANCESTRIS, GedcomSoftware.fromSoftwareName("ANCESTRIS 10"));
        assertEquals(GedcomSoftware.GENE_WEB, GedcomSoftware.fromSoftwareName("GENE WEB"));
        assertEquals(GedcomSoftware.UNKNOWN, GedcomSoftware.fromSoftwareName("EXAMPLETOOL"));

        // BEF and AFT give the BEFORE and AFTER qualifiers, with a full date or a year alone.
        assertEquals(QualifiedDate.Qualifier.BEFORE, GedcomConverter.parseDate("BEF 3 JUN 1850").getQualifier());
        assertEquals(QualifiedDate.Qualifier.AFTER, GedcomConverter.parseDate("AFT 1850").getQualifier());
        // Months count from zero, so JUN gives 5.
        assertEquals(5, GedcomConverter.parseDate("3 JUN 1850").getDate().getMonth());
        // The EST prefix is accepted with no space before the year.
        assertEquals(1850, GedcomConverter.parseDate("EST1850").getDate().getYear());
        // The "B.C." suffix marks the date value as before Christ.
        assertTrue(GedcomConverter.parseDateValue("44 B.C.").isBc());
    }

    @Test
    void exportsVersion551WithCharsetAndConcLines(@TempDir final Path dir) throws Exception {
        final FamilyTree tree = new FamilyTree();
        final Person person = tree.createPerson();
        person.setName(new PersonName("Jan", "", "Jansen"));
        tree.addPerson(person);
        // "word " 80 times is 400 characters, 399 after trim, which is too long for one GEDCOM
        // line, so the exporter must split it with CONC lines. The note's second line must become
        // a CONT line.
        final String longLine = "word ".repeat(80).trim();
        person.setNote(NoteCategory.PERSON, new Note(List.of(longLine, "second")));

        final File file = dir.resolve("export551.ged").toFile();
        final GedcomExportOptions options = new GedcomExportOptions();
        options.setValue(GedcomExportOptions.Item.PRIVATE_PERSONS, true);
        // Version 5.5.1 in US-ASCII, with a submitter e-mail address; the file is read back in
        // US-ASCII.
        final ExportSettings settings = new ExportSettings(GedcomVersion.VERSION_5_5_1, StandardCharsets.US_ASCII,
                new GedcomExportFlags(false, false), new GedcomSubmitter("Tester", "t@example.org"),
                options, false, PatronymicFormat.SEPARATE, PortraitMaterialFormat.RELATIVE,
                SourceMaterialFormat.RELATIVE, null, file);
        new nl.oblano.atm.io.gedcom.sources.MaterialGroupExporter(tree, "12.1", settings).export();

        final List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.US_ASCII);
        assertEquals("0 HEAD", lines.get(0));
        // US-ASCII is named ASCII on the CHAR line.
        assertTrue(lines.contains("1 CHAR ASCII"));
        assertTrue(lines.contains("1 EMAIL t@example.org"));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("2 CONC ")));
        assertTrue(lines.contains("2 CONT second"));
        // readAllLines drops a final line end, so the last line read being TRLR means no other
        // text follows the trailer.
        assertEquals("0 TRLR", lines.get(lines.size() - 1));
    }

    @Test
    void exportsANoteLineOfOneLetterWords(@TempDir final Path dir) throws Exception {
        final FamilyTree tree = new FamilyTree();
        final Person person = tree.createPerson();
        person.setName(new PersonName("Jan", "", "Jansen"));
        tree.addPerson(person);
        // Every cut point from 248 down lies next to a space, so none is free of whitespace.
        person.setNote(NoteCategory.PERSON, new Note(List.of("a ".repeat(150).trim())));

        final File file = dir.resolve("letters.ged").toFile();
        final GedcomExportOptions options = new GedcomExportOptions();
        options.setValue(GedcomExportOptions.Item.PRIVATE_PERSONS, true);
        final ExportSettings settings = new ExportSettings(GedcomVersion.VERSION_5_5_1, StandardCharsets.UTF_8,
                new GedcomExportFlags(false, false), new GedcomSubmitter("Tester", null),
                options, false, PatronymicFormat.SEPARATE, PortraitMaterialFormat.RELATIVE,
                SourceMaterialFormat.RELATIVE, null, file);
        new nl.oblano.atm.io.gedcom.sources.MaterialGroupExporter(tree, "12.1", settings).export();

        // The line must still be split into CONC lines even though it has no cut point free of
        // whitespace.
        assertTrue(Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).stream().anyMatch(l -> l.startsWith("2 CONC ")));
    }

    @Test
    void exportsVersion551InUtf16WithPortraitUrls(@TempDir final Path dir) throws Exception {
        final FamilyTree tree = new FamilyTree();
        final Person person = tree.createPerson();
        person.setName(new PersonName("Jan", "", "Jansen"));
        person.addPortrait(new Portrait(new MediaPath("Pictures/Portraits-J/jan.png")));
        tree.addPerson(person);

        final File file = dir.resolve("export16.ged").toFile();
        final GedcomExportOptions options = new GedcomExportOptions();
        options.setValue(GedcomExportOptions.Item.PRIVATE_PERSONS, true);
        final ExportSettings settings = new ExportSettings(GedcomVersion.VERSION_5_5_1, StandardCharsets.UTF_16,
                new GedcomExportFlags(false, false), new GedcomSubmitter("Tester", null),
                options, false, PatronymicFormat.SEPARATE, PortraitMaterialFormat.ABSOLUTE,
                SourceMaterialFormat.RELATIVE, "https://example.org/tree/", file);
        new nl.oblano.atm.io.gedcom.sources.MaterialGroupExporter(tree, "12.1", settings).export();

        // One byte order mark only: the UTF-16 encoder writes it.
        final byte[] bytes = Files.readAllBytes(file.toPath());
        // Java's UTF-16 encoder writes the big-endian mark FE FF and then "0" as 00 30; a second
        // mark would put FE FF again at bytes 2 and 3.
        assertEquals(List.of((byte) 0xFE, (byte) 0xFF, (byte) 0, (byte) '0'), List.of(bytes[0], bytes[1], bytes[2], bytes[3]));
        final List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_16);
        // UTF-16 is named UNICODE on the CHAR line.
        assertTrue(lines.contains("1 CHAR UNICODE"));
        // With ABSOLUTE, the FILE value is the base URL followed by the portrait's relative path.
        assertTrue(lines.contains("1 FILE https://example.org/tree/Pictures/Portraits-J/jan.png"));
    }

}
