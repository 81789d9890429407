/*
 * Drives the Material menu jobs end to end in a real MainWindow built over a temporary tree
 * folder, with Jan Jansen as the only person. Most tests write PNG files under Output and link
 * them to Jan's portraits or event sources. They then either run a check through the
 * MaterialCheckRunner on the event thread and read its rows, or open the result table in its modal
 * dialog and fire a row action on the selected rows. Modal dialogs are opened with invokeLater and
 * found by AtmTestSupport helpers, so the test thread does not block on them. The messageCloser
 * timer hides information messages in the background; a test that must answer a dialog itself
 * stops the timer first and restarts it afterwards. The class timeout runs each test on a separate
 * thread, so a dialog that nobody answers fails the test after 120 seconds.
 */
package nl.oblano.atm.material;

import static nl.oblano.atm.AtmTestSupport.click;
import static nl.oblano.atm.AtmTestSupport.find;
import static nl.oblano.atm.AtmTestSupport.newTreeWindow;
import static nl.oblano.atm.AtmTestSupport.onEdt;
import static nl.oblano.atm.AtmTestSupport.person;
import static nl.oblano.atm.AtmTestSupport.ok;
import static nl.oblano.atm.AtmTestSupport.run;
import static nl.oblano.atm.AtmTestSupport.saveAs;
import static nl.oblano.atm.AtmTestSupport.showing;
import static nl.oblano.atm.AtmTestSupport.shownTable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.sun.net.httpserver.HttpServer;

import nl.oblano.application.dialog.MessageDialog;
import nl.oblano.application.dialog.QuestionDialog;
import nl.oblano.atm.AtmTestSupport;
import nl.oblano.atm.AtmTestSupport.EdtTask;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.CleanUpAction;
import nl.oblano.atm.action.ModifyScanDataAction;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.genealogy.SourceRecord;
import nl.oblano.atm.data.general.DelimiterType;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.dialog.DelimiterDialog;
import nl.oblano.atm.dialog.FolderCleanUpDialog;
import nl.oblano.atm.dialog.ScanDataModifyDialog;
import nl.oblano.atm.gui.tables.check.actions.AdjustExtensionAction;
import nl.oblano.atm.gui.tables.check.actions.AdjustToConventionAction;
import nl.oblano.atm.gui.tables.check.actions.DeleteMaterialAction;
import nl.oblano.atm.gui.tables.check.actions.ExportAction;
import nl.oblano.atm.gui.tables.check.actions.MoveMaterialAction;
import nl.oblano.atm.gui.tables.check.actions.OpenOutputAction;
import nl.oblano.atm.gui.tables.check.actions.ReduceImageAction;
import nl.oblano.atm.editor.field.SourceReferenceField;
import nl.oblano.atm.editor.field.SourceStatus;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.messages.Literals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Material menu jobs on a tree whose Pictures folder holds image files the tests write.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class MaterialJobsTest {

    /**
     * JUnit fills this with a new empty folder for each test, so no file carries over from one
     * test to the next.
     */
    @TempDir
    Path treeDirectory;

    /**
     * Set by newFamilyTree before each test; jan is the only person in the tree.
     */
    private MainWindow window;
    private Person jan;
    /** Answers the information messages the jobs end with, as the user does with OK. */
    private final Timer messageCloser = new Timer(100, e -> {
        for (final Window w: Window.getWindows()) {
            if (w instanceof MessageDialog && w.isVisible()) {
                w.setVisible(false);
            }
        }
    });

    private Path picture(final String path, final int width, final int height) throws Exception {
        // Paths are relative to the tree's Output folder, the same form as the MediaPath values
        // linked to Jan.
        final Path file = treeDirectory.resolve("Output/" + path);
        Files.createDirectories(file.getParent());
        // The content is always PNG, whatever extension the name has, so tests using names such as
        // A.JPEG test the names only.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file.toFile());
        return file;
    }

    private void addPortrait(final String path) {
        // Only the link is added and the file need not exist; the link check relies on this to
        // find a missing portrait.
        jan.addPortrait(new Portrait(new MediaPath(path)));
    }

    private List<PersonRow> runCheck(final MaterialCheckType type) throws Exception {
        // The check runs on the event thread; the unchecked cast assumes the check's rows are
        // PersonRows.
        return onEdt(() -> {
            @SuppressWarnings("unchecked")
            final TableConfig<PersonRow> table = (TableConfig<PersonRow>) window.getFileHandler()
                    .getMaterialCheckRunner().runCheck(type, MaterialCheck.ALL_MATERIAL);
            return table.getRows();
        });
    }

    /** Shows a result table as DialogManager.showTable does (a modal dialog; null: a job shows it) and returns its table. */
    private RecordTable<PersonRow> showTable(final TableConfig<PersonRow> config) throws Exception {
        // The modal dialog would block the caller, so it is opened later on the event thread and
        // shownTable waits for it. With null, the test has already started a job that opens the
        // dialog itself.
        if (config != null) {
            SwingUtilities.invokeLater(() -> window.getNavigator().showTable(config));
        }
        return shownTable();
    }

    /** A new tree (as NewFamilyTreeAction sets it up) with one person, Jan Jansen. */
    @BeforeEach
    void newFamilyTree() throws Exception {
        // Built on the event thread because it creates Swing components; Jan is added before the
        // tree is loaded.
        window = onEdt(() -> {
            final MainWindow w = newTreeWindow(treeDirectory, "Jansen");
            jan = person(w.getGenealogyData(), "Jan", Sex.MALE);
            w.loadFamilyTree();
            // An installed site style (the style's header images are not shipped)
            Files.writeString(Files.createDirectories(treeDirectory.resolve("Output/Style")).resolve("AtmTheme.css"), "");
            // The folder set-up must report true before any test writes or checks material.
            assertTrue(w.getFileHandler().getFolderManager().setUpFamilyTree());
            return w;
        });
        // Started only once the window exists.
        messageCloser.start();
    }

    @AfterEach
    void dispose() throws Exception {
        // Stopped before the window is disposed, so the timer no longer runs after the test.
        messageCloser.stop();
        run(() -> window.dispose());
    }

    @Test
    void linkCheckFindsMissingPortraitAndUnusedFile() throws Exception {
        picture("Pictures/Jan.png", 10, 10);
        picture("Pictures/Loose.png", 10, 10);
        addPortrait("Pictures/Jan.png");
        addPortrait("Pictures/Gone.png");
        // Jan.png is both on disk and linked, so it produces no row.
        final List<PersonRow> rows = runCheck(MaterialCheckType.MATERIAL_LINK_CHECK);
        assertEquals(2, rows.size(), rows.toString());
        // The missing link comes first, as an error row: column 3 holds the path and column 4 the
        // status text.
        assertEquals("Pictures/Gone.png", rows.get(0).getValue(3).toString());
        assertEquals("Missing", rows.get(0).getValue(4).toString());
        assertTrue(rows.get(0).isError());
        // The unlinked Loose.png gives the second row; its column 3 value is compared as it is,
        // without toString.
        assertEquals("Pictures/Loose.png", rows.get(1).getValue(3));
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void linkCheckTableExportedAsDelimitedText() throws Exception {
        picture("Pictures/Loose.png", 10, 10);
        // The check's TableConfig goes straight into showTable, which opens it as the check action
        // would; with only one unlinked file, it has one row.
        final RecordTable<PersonRow> links = showTable(onEdt(() -> (TableConfig) window.getFileHandler().getMaterialCheckRunner()
                .runCheck(MaterialCheckType.MATERIAL_LINK_CHECK, MaterialCheck.ALL_MATERIAL)));
        // The Export button is found by its action, not by its text, among the buttons of the
        // table's dialog.
        final AbstractButton export = onEdt(() -> find(SwingUtilities.getWindowAncestor(links), AbstractButton.class).stream()
                .filter(b -> b.getAction() instanceof ExportAction).findFirst().orElseThrow());
        // The file saved message is answered by saveAs
        messageCloser.stop();
        // Clicked later, because the export opens the modal DelimiterDialog and then a save
        // dialog.
        SwingUtilities.invokeLater(export::doClick);
        final DelimiterDialog delimiter = showing(DelimiterDialog.class);
        run(() -> delimiter.setSelected(DelimiterType.SEMICOLON));
        ok(delimiter);
        // saveAs answers the save dialog with a name and extension and returns the file that was
        // written.
        final File text = saveAs("links", ".csv");
        messageCloser.start();
        // The header line, then the unused file
        final List<String> lines = Files.readAllLines(text.toPath());
        // Deleted once read, so the exported file does not outlive the test.
        text.delete();
        // Semicolon-delimited text: one header line plus one line for Loose.png gives 2.
        assertEquals(2, lines.size(), lines.toString());
        assertTrue(lines.get(1).contains("Pictures/Loose.png"), lines.get(1));
    }

    @Test
    void webPageCheckReportsTheAnswerOfEveryUrl() throws Exception {
        // A web server on this machine with one page
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // Port 0 lets the system choose a free port, which is read back when base is built. Only
        // /ok has a handler: it answers 200 with length -1, meaning no body. /gone has no context,
        // so HttpServer answers it with 404.
        server.createContext("/ok", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            final String base = "http://localhost:" + server.getAddress().getPort();
            // Each page becomes an occupation fact on Jan with a URL source, in the order /ok then
            // /gone, and the rows are expected in that order.
            for (final String page: new String[] {"/ok", "/gone"}) {
                final Fact fact = new Fact(Fact.Type.OCCUPATION, page);
                fact.setSource(new Source(Source.DataType.URL, base + page));
                jan.addFact(fact);
            }
            final List<PersonRow> rows = runCheck(MaterialCheckType.WEB_PAGE_LINK_CHECK);
            assertEquals(2, rows.size(), rows.toString());
            assertEquals(base + "/ok", rows.get(0).getValue(3));
            // Column 4 holds the HTTP status text: "OK" for 200 and "Not Found" for 404.
            assertEquals("OK", rows.get(0).getValue(4));
            assertEquals("Not Found", rows.get(1).getValue(4));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    void largePortraitsAndReduceImageBringsThemWithinTheMaximum() throws Exception {
        // Big.png is 320 wide, over the 300 x 300 maximum set below. Small.png is exactly 300 x
        // 300 and is not reported, so a size equal to the maximum passes.
        final Path big = picture("Pictures/Big.png", 320, 40);
        picture("Pictures/Small.png", 300, 300);
        addPortrait("Pictures/Big.png");
        addPortrait("Pictures/Small.png");
        // The setting is changed on the event thread before the check reads it.
        run(() -> window.getSettings().setMaximumImageSize(new Dimension(300, 300)));
        final List<PersonRow> rows = runCheck(MaterialCheckType.LARGE_PORTRAITS);
        assertEquals(1, rows.size(), rows.toString());
        assertTrue(rows.get(0).getValue(2).toString().contains("Big.png"));
        // The result table as MaterialCheckAction shows it; its row action on the row
        final RecordTable<PersonRow> table = showTable(new LargeMaterialReport(window).createLargePortraitsTable());
        run(() -> {
            table.selectAll();
            // The action is given a null event and works from the table's selected rows.
            new ReduceImageAction(window, table).actionPerformed(null);
            // Hiding the dialog ends its modal wait so the test can go on.
            SwingUtilities.getWindowAncestor(table).setVisible(false);
        });
        assertTrue(ImageIO.read(big.toFile()).getWidth() <= 300);
        // A second check finds no portrait left over the maximum.
        assertTrue(runCheck(MaterialCheckType.LARGE_PORTRAITS).isEmpty());
    }

    @Test
    void conventionCheckAndAdjustMovesThePortraitToItsStandardName() throws Exception {
        // "scan 12.png" is not a standard portrait name, so the convention check reports one row.
        final Path old = picture("Pictures/scan 12.png", 10, 10);
        addPortrait("Pictures/scan 12.png");
        final List<PersonRow> rows = runCheck(MaterialCheckType.FILE_CONVENTION_CHECK);
        assertEquals(1, rows.size(), rows.toString());
        // The result table as MaterialCheckAction shows it, and its row action on all rows
        final RecordTable<PersonRow> shown = showTable(new FileConventionTable(window).buildTable());
        run(() -> {
            shown.selectAll();
            final AdjustToConventionAction action = new AdjustToConventionAction(window, shown);
            action.reload();
            action.actionPerformed(null);
            SwingUtilities.getWindowAncestor(shown).setVisible(false);
        });
        // The action has updated Jan's portrait link to the new path.
        final MediaPath moved = jan.getPortraits().get(0).getMaterial();
        assertFalse(Files.exists(old));
        assertTrue(window.getFileHandler().getFolders().getMediaFile(moved).isFile(), moved.getPath());
        // The new folder is the one getFolderName gives for Jan, which is Pictures/Portraits-J as
        // the next test shows.
        assertEquals(PortraitManager.getFolderName(jan), new File(moved.getPath()).getParent());
        assertTrue(runCheck(MaterialCheckType.FILE_CONVENTION_CHECK).isEmpty());
    }

    @Test
    void portraitNamingConventionRules() throws Exception {
        final PortraitManager manager = window.getFileHandler().getPortraitManager();
        assertEquals("Pictures/Portraits-J", PortraitManager.getFolderName(jan));
        // Worked cases for Jan Jansen. The full name, with an optional "-2" counter, and an image
        // extension is valid. A .txt extension or an extra word " x" makes the file invalid, and a
        // file placed directly in Pictures has the wrong folder.
        final String[][] cases = {
            // path, invalid folder, invalid file
            {"Pictures/Portraits-J/Jan Jansen.png", "false", "false"},
            {"Pictures/Portraits-J/Jan Jansen-2.jpg", "false", "false"},
            {"Pictures/Portraits-J/Jan Jansen.txt", "false", "true"},
            {"Pictures/Portraits-J/Jan Jansen x.png", "false", "true"},
            {"Pictures/Jan Jansen.png", "true", "false"},
        };
        for (final String[] c: cases) {
            final MaterialResult result = manager.evaluatePath(jan, new MediaPath(c[0]), List.of());
            // The two flags are joined as text, so the .txt case compares "falsetrue" with
            // "falsetrue"; the path is the failure message.
            assertEquals(c[1] + c[2], "" + result.isInvalidFolder() + result.isInvalidFile(), c[0]);
        }
        // the event's place in the convention is named in words, not by a text key
        assertEquals("Sources-J/Jansen-I1/Jan Jansen Baptism", MaterialPaths.getEventBasePath(jan, EventType.BAPTISM));
        // Renamed on the event thread; with a "?" in the name, the result flags the path as
        // invalid.
        run(() -> jan.setName(new PersonName("Jan?", "", "Jansen")));
        assertTrue(manager.evaluatePath(jan, new MediaPath("Pictures/Jan.png"), List.of()).isInvalidPath());
    }

    @Test
    void adjustOrientationTurnsAnExifRotatedJpegUpright() throws Exception {
        // A 40 x 20 JPEG whose EXIF orientation 6 says: turn 90 degrees clockwise to show it
        final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A plain 40 x 20 JPEG with no orientation data yet.
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        final byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
            0, 1, 1, 18, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        final byte[] bytes = jpeg.toByteArray();
        final File file = treeDirectory.resolve("photo.jpg").toFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The EXIF segment goes right after the JPEG's first two bytes, its start marker, so
            // it is the first segment a reader meets.
            out.write(bytes, 0, 2);
            out.write(exif);
            out.write(bytes, 2, bytes.length - 2);
        }
        // What AdjustOrientationAction does with the file from its chooser; then Adjust and Save
        SwingUtilities.invokeLater(() -> window.getNavigator().adjustOrientation(file));
        final List<AbstractButton> buttons = new ArrayList<>();
        // Polls every 100 ms until the buttons show; if they never do, the class timeout ends the
        // loop.
        while (buttons.isEmpty()) {
            Thread.sleep(100);
            onEdt(() -> buttons.addAll(findButtons(Window.getWindows())));
        }
        run(() -> {
            // Clicks the found buttons in the order findButtons returns them, then hides the
            // dialog to end its modal wait.
            buttons.get(0).doClick();
            buttons.get(1).doClick();
            SwingUtilities.getWindowAncestor(buttons.get(0)).setVisible(false);
        });
        final BufferedImage upright = ImageIO.read(file);
        // After the 90-degree turn is written back to the file, the 40 x 20 image stands upright
        // as 20 x 40.
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
    }

    /** The Adjust and Save buttons of a shown orientation dialog. */
    private static List<AbstractButton> findButtons(final Component... components) {
        final List<AbstractButton> found = new ArrayList<>();
        for (final Component component: components) {
            if (component instanceof AbstractButton && component.isShowing()
                    && (((AbstractButton) component).getText().equals(Literals.literal("Button|Adjust").toString())
                    || ((AbstractButton) component).getText().equals(Literals.literal("Button|Save").toString()))) {
                found.add((AbstractButton) component);
            } else if (component instanceof Container) {
                found.addAll(findButtons(((Container) component).getComponents()));
            }
        }
        return found;
    }

    @Test
    void normalizeExtensionsRenamesUpperCaseAndLongForms() throws Exception {
        picture("Pictures/A.JPEG", 4, 4);
        picture("Pictures/b.Png", 4, 4);
        picture("Pictures/c.png", 4, 4);
        final File pictures = treeDirectory.resolve("Output/Pictures").toFile();
        // A.JPEG and b.Png are renamed while c.png already has a normal extension, so the count is
        // 2.
        assertEquals(2, (int) onEdt(() -> new ExtensionNormalizer(window).normalize(List.of(pictures))));
        // ".JPEG" becomes ".jpg" and ".Png" becomes ".png"; the base names keep their case.
        assertTrue(new File(pictures, "A.jpg").isFile());
        assertTrue(new File(pictures, "b.png").isFile());
        // The static form works on a path text: ".HTM" becomes ".html", while "Y.pdf" is already
        // normal and comes back unchanged, capital Y kept.
        assertEquals("x/y.html", ExtensionNormalizer.normalizeExtension("x/y.HTM"));
        assertEquals("x/Y.pdf", ExtensionNormalizer.normalizeExtension("x/Y.pdf"));
    }

    @Test
    void supportedExtensionsDependOnTheCaseFlagOnlyForTheCase() throws Exception {
        final File jpeg = picture("Sources-J/scan.jpeg", 4, 4).toFile();
        final File upper = picture("Sources-J/SCAN.JPG", 4, 4).toFile();
        // A lowercase .jpeg is supported whatever the flag; an uppercase .JPG is supported only
        // when case is ignored, and both methods agree.
        for (final boolean ignoreCase: new boolean[] {true, false}) {
            assertTrue(MaterialUtils.hasSupportedExtension(jpeg, ignoreCase), "ignoreCase " + ignoreCase);
            assertTrue(MaterialUtils.isSupportedFile(jpeg, ignoreCase), "ignoreCase " + ignoreCase);
        }
        assertTrue(MaterialUtils.hasSupportedExtension(upper, true));
        assertFalse(MaterialUtils.hasSupportedExtension(upper, false));
        assertTrue(MaterialUtils.isSupportedFile(upper, true));
        assertFalse(MaterialUtils.isSupportedFile(upper, false));
    }

    /** Runs the task on the event thread answering Yes to questions, OK to the given dialogs and to messages. */
    private void answering(final EdtTask task, final Class<?>... okDialogs) throws Exception {
        // The background closer is stopped so only this handler answers windows while the task
        // runs; finally restarts it even when the task fails. QuestionDialogs get Yes,
        // MessageDialogs are hidden, and a window of any given class gets OK.
        messageCloser.stop();
        try {
            AtmTestSupport.answering(w -> {
                if (w instanceof QuestionDialog) {
                    click(w, "Button|Yes");
                } else if (w instanceof MessageDialog) {
                    w.setVisible(false);
                }
                for (final Class<?> dialog: okDialogs) {
                    if (dialog.isInstance(w)) {
                        click(w, "Button|Ok");
                    }
                }
            }, task);
        } finally {
            messageCloser.start();
        }
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void unusedFileMovedFromTheLinkCheckThenShownAndDeletedInTheUnusedMaterial() throws Exception {
        // Loose.png is on disk and linked nowhere, so the link check lists it as unused.
        final Path loose = picture("Pictures/Loose.png", 10, 10);
        // Link check row of the unused file: Move to the unused folder
        final RecordTable<PersonRow> links = showTable(onEdt(() -> (TableConfig) window.getFileHandler().getMaterialCheckRunner()
                .runCheck(MaterialCheckType.MATERIAL_LINK_CHECK, MaterialCheck.ALL_MATERIAL)));
        run(() -> {
            links.selectAll();
            // Moving to the unused folder keeps the path below Output, so the file lands at
            // Pictures/Loose.png under the unused folder.
            new MoveMaterialAction(window, links, MoveMaterialAction.Destination.UNUSED).actionPerformed(null);
            SwingUtilities.getWindowAncestor(links).setVisible(false);
        });
        final File unused = new File(window.getFileHandler().getFolders().getUnusedFolder(), "Pictures/Loose.png");
        assertFalse(Files.exists(loose));
        assertTrue(unused.isFile());
        // Unused material: the row can be shown and is deleted
        final RecordTable table = showTable((TableConfig) new MaterialTables(window).createUnusedMaterial());
        final OpenOutputAction show = new OpenOutputAction(window, table, "Unused");
        // The delete asks a question, which answering confirms with Yes; before that, the show
        // action must be enabled for the selected row once reloaded.
        answering(() -> {
            table.selectAll();
            show.reload();
            assertTrue(show.isEnabled());
            new DeleteMaterialAction(window, table).actionPerformed(null);
            SwingUtilities.getWindowAncestor(table).setVisible(false);
        });
        // The file is gone from the unused folder as well.
        assertFalse(unused.exists());
    }

    @Test
    void cleanUpRemovesTheEmptyFoldersOnly() throws Exception {
        final File pictures = treeDirectory.resolve("Output/Pictures").toFile();
        // Two nested empty folders: once the inner one is removed, the outer one is empty too and
        // must also go.
        assertTrue(new File(pictures, "Empty/Empty too").mkdirs());
        picture("Pictures/Full/a.png", 4, 4);
        final File inbox = window.getFileHandler().getFolders().getInboxFolder();
        assertTrue(new File(inbox, "Old").mkdirs());
        // The clean-up dialog is confirmed with OK, and its question, if any, is answered Yes.
        answering(() -> new CleanUpAction(window).actionPerformed(null), FolderCleanUpDialog.class);
        assertFalse(new File(pictures, "Empty").exists());
        // An empty folder in the inbox is removed as well.
        assertFalse(new File(inbox, "Old").exists());
        // A folder that holds a file is kept, file included.
        assertTrue(new File(pictures, "Full/a.png").isFile());
    }

    /** A source record with the given title and files, set on Jan's event as the fact editor does. */
    private Source scan(final EventType event, final String title, final String... files) throws Exception {
        // Runs on the event thread, and the listed files need not exist on disk. beginEdit and
        // endEdit bracket the change as one edit, as the fact editor does; the source returned is
        // the one set on the updated event.
        return onEdt(() -> {
            final List<MediaPath> paths = new ArrayList<>();
            for (final String file: files) {
                paths.add(new MediaPath(file));
            }
            final SourceRecord record = new SourceRecord(paths);
            record.setTitle(title);
            window.getDocument().beginEdit("Edit|Fact|Add", jan);
            final LifeEvent updated = GenealogyUtil.updateLifeEventSource(jan, event, new Source(new SourceMaterial(record)));
            window.getDocument().endEdit();
            return updated.getSource();
        });
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void adjustExtensionLeavesAFileWithoutExtensionInAFolderWithADot() throws Exception {
        // The folder name "v1.2" holds a dot and the file has no extension. Adjusting the
        // extension must not read ".2/scan" as one, and it leaves the path as it was.
        scan(EventType.BIRTH, "Birth Jan", "Sources-J/v1.2/scan");
        // The unsupported material table as MaterialCheckAction shows it, and its row action on all rows
        final RecordTable<PersonRow> shown = showTable(onEdt(() -> (TableConfig) window.getFileHandler()
                .getMaterialCheckRunner().runCheck(MaterialCheckType.UNSUPPORTED_MATERIAL, MaterialCheck.ALL_MATERIAL)));
        run(() -> {
            shown.selectAll();
            new AdjustExtensionAction(window, shown).actionPerformed(null);
            SwingUtilities.getWindowAncestor(shown).setVisible(false);
        });
        assertEquals("Sources-J/v1.2/scan", jan.getBirth().getSource().getMainMaterial().getPath());
    }

    @Test
    void scanPagesWithADeviantTitleListsOnlyTitlesNotStartingWithTheEventName() throws Exception {
        // This title starts with the event name prefix, so it is not deviant; the death's title
        // does not, which gives the one row, with the title in column 4.
        scan(EventType.BIRTH, MaterialPaths.getEventNamePrefix(jan, EventType.BIRTH) + " Utrecht", "Sources-J/a.png");
        scan(EventType.DEATH, "Something else", "Sources-J/b.png");
        final List<PersonRow> rows = runCheck(MaterialCheckType.SCAN_PAGES_WITH_DEVIANT_TITLE);
        assertEquals(1, rows.size(), rows.toString());
        assertEquals("Something else", rows.get(0).getValue(4));
    }

    @Test
    void modifyScanDataChangesTheTitleOfTheSourceRecord() throws Exception {
        picture("Sources-J/a.png", 4, 4);
        final Source source = scan(EventType.BIRTH, "Old title", "Sources-J/a.png");
        // Every 50 ms the timer fills the first text field of any shown ScanDataModifyDialog, so
        // the new title is in place when answering confirms the dialog.
        final Timer title = new Timer(50, e -> {
            for (final Window w: Window.getWindows()) {
                if (w instanceof ScanDataModifyDialog && w.isVisible()) {
                    find(w, JTextField.class).get(0).setText("New title");
                }
            }
        });
        title.start();
        try {
            answering(() -> {
                // Jan is shown, as he would be while the fact editor is open.
                window.showPerson(jan);
                // The birth source field of the fact editor showing that source
                final SourceStatus status = new SourceStatus(window, EventType.BIRTH);
                final SourceReferenceField field = new SourceReferenceField(window, status);
                status.setSource(source);
                // The action works on the source held by the field's status.
                new ModifyScanDataAction(window, field).actionPerformed(null);
            }, ScanDataModifyDialog.class);
        } finally {
            title.stop();
        }
        // The title changed on the record inside Jan's birth source itself.
        assertEquals("New title", jan.getBirth().getSource().getSourceMaterial().getSourceRecord().getTitle());
    }

    @Test
    void removeScanPagesDeletesPagesThatMatchTheirRecordAndKeepsOthers() throws Exception {
        picture("Sources-J/a.png", 4, 4);
        picture("Sources-J/b.png", 4, 4);
        final String[][] pages = {{"a", "Birth Jan"}, {"b", "Another title"}};
        for (final String[] page: pages) {
            // Each HTML page names its record title in h2 and shows its scan. Page a's title
            // "Birth Jan" matches its record, while page b's "Another title" differs from "Death
            // Jan".
            Files.writeString(treeDirectory.resolve("Output/Sources-J/" + page[0] + ".html"),
                    "<script src=\"../Style/Tools/SimpleViewer.js\"></script>\n<h2>" + page[1] + "</h2>\n<img src=\""
                    + page[0] + ".png\">\n");
        }
        scan(EventType.BIRTH, "Birth Jan", "Sources-J/a.png").getSourceMaterial().getSourceRecord()
                .setLegacyScanPage(new MediaPath("Sources-J/a.html"));
        scan(EventType.DEATH, "Death Jan", "Sources-J/b.png").getSourceMaterial().getSourceRecord()
                .setLegacyScanPage(new MediaPath("Sources-J/b.html"));
        // The link check reports both pages as legacy scan pages (a warning), not as unused files
        final List<PersonRow> links = runCheck(MaterialCheckType.MATERIAL_LINK_CHECK);
        // Both pages are linked as legacy scan pages, so they appear as warnings, not as unused
        // files.
        assertEquals(2, links.stream().filter(PersonRow::isWarning).count(), links.toString());
        // Started later because the remover shows its result table in a modal dialog, which
        // showTable(null) waits for.
        SwingUtilities.invokeLater(() -> new ScanPageRemover(window).removeScanPages());
        final RecordTable<PersonRow> kept = showTable(null);
        // One row is kept: page b, whose title does not match its record.
        assertEquals(1, (int) onEdt(() -> {
            final int rows = kept.getRowCount();
            SwingUtilities.getWindowAncestor(kept).setVisible(false);
            return rows;
        }));
        assertFalse(Files.exists(treeDirectory.resolve("Output/Sources-J/a.html")));
        assertTrue(Files.exists(treeDirectory.resolve("Output/Sources-J/b.html")));
        // The removed page's link is cleared from the birth record.
        assertEquals(null, jan.getBirth().getSource().getSourceMaterial().getSourceRecord().getLegacyScanPage());
    }

}
