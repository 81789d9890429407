package nl.oblano.atm.material;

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
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.sun.net.httpserver.HttpServer;

import nl.oblano.application.dialog.MessageDialog;
import nl.oblano.application.dialog.QuestionDialog;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.CleanUpAction;
import nl.oblano.atm.action.ModifyScanDataAction;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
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
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.dialog.FolderCleanUpDialog;
import nl.oblano.atm.dialog.ScanDataModifyDialog;
import nl.oblano.atm.e.f.c.actions.AdjustToConventionAction;
import nl.oblano.atm.e.f.c.actions.DeleteMaterialAction;
import nl.oblano.atm.e.f.c.actions.MoveMaterialAction;
import nl.oblano.atm.e.f.c.actions.OpenOutputAction;
import nl.oblano.atm.e.f.c.actions.ReduceImageAction;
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

    @TempDir
    Path treeDirectory;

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

    private static <T> T onEdt(final Callable<T> task) throws Exception {
        final AtomicReference<T> result = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(task.call());
            } catch (final Exception e) {
                throw new RuntimeException(e);
            }
        });
        return result.get();
    }

    private Path picture(final String path, final int width, final int height) throws Exception {
        final Path file = treeDirectory.resolve("Output/" + path);
        Files.createDirectories(file.getParent());
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file.toFile());
        return file;
    }

    private void addPortrait(final String path) {
        jan.addPortrait(new Portrait(new MediaPath(path)));
    }

    private List<PersonRow> runCheck(final MaterialCheckType type) throws Exception {
        return onEdt(() -> {
            @SuppressWarnings("unchecked")
            final TableConfig<PersonRow> table = (TableConfig<PersonRow>) window.getFileHandler()
                    .getMaterialCheckRunner().runCheck(type, MaterialCheck.ALL_MATERIAL);
            return table.getRows();
        });
    }

    /** Shows a result table as DialogManager.showTable does (a modal dialog; null: a job shows it) and returns its table. */
    private RecordTable<PersonRow> showTable(final TableConfig<PersonRow> config) throws Exception {
        if (config != null) {
            SwingUtilities.invokeLater(() -> window.getNavigator().showTable(config));
        }
        RecordTable<PersonRow> table = null;
        while (table == null) {
            Thread.sleep(100);
            table = onEdt(() -> findTable(Window.getWindows()));
        }
        return table;
    }

    @SuppressWarnings("unchecked")
    private static RecordTable<PersonRow> findTable(final Component... components) {
        for (final Component component: components) {
            if (component instanceof RecordTable && component.isShowing()) {
                return (RecordTable<PersonRow>) component;
            } else if (component instanceof Container) {
                final RecordTable<PersonRow> table = findTable(((Container) component).getComponents());
                if (table != null) {
                    return table;
                }
            }
        }
        return null;
    }

    /** A new tree (as NewFamilyTreeAction sets it up) with one person, Jan Jansen. */
    @BeforeEach
    void newFamilyTree() throws Exception {
        window = onEdt(() -> {
            final MainWindow w = new MainWindow();
            final DatabaseInfo info = new DatabaseInfo("Jansen");
            info.setDirectory(treeDirectory.toFile());
            w.setDocument(new FamilyTreeDocument(w, info));
            jan = w.getGenealogyData2().createPerson();
            jan.setName(new PersonName("Jan", "", "Jansen"));
            jan.setSex(Sex.MALE);
            w.getGenealogyData2().addPerson(jan);
            w.loadFamilyTree();
            // An installed site style (the style's header images are not shipped)
            Files.writeString(Files.createDirectories(treeDirectory.resolve("Output/Style")).resolve("AtmTheme.css"), "");
            assertTrue(w.getFileHandler().getFolderManager().setUpFamilyTree());
            return w;
        });
        messageCloser.start();
    }

    @AfterEach
    void dispose() throws Exception {
        messageCloser.stop();
        onEdt(() -> {
            window.dispose();
            return null;
        });
    }

    @Test
    void linkCheckFindsMissingPortraitAndUnusedFile() throws Exception {
        picture("Pictures/Jan.png", 10, 10);
        picture("Pictures/Loose.png", 10, 10);
        addPortrait("Pictures/Jan.png");
        addPortrait("Pictures/Gone.png");
        final List<PersonRow> rows = runCheck(MaterialCheckType.MATERIAL_LINK_CHECK);
        assertEquals(2, rows.size(), rows.toString());
        assertEquals("Pictures/Gone.png", rows.get(0).getValue(3).toString());
        assertTrue(rows.get(0).isError());
        assertEquals("Pictures/Loose.png", rows.get(1).getValue(3));
    }

    @Test
    void webPageCheckReportsTheAnswerOfEveryUrl() throws Exception {
        // A web server on this machine with one page
        final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/ok", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            final String base = "http://localhost:" + server.getAddress().getPort();
            for (final String page: new String[] {"/ok", "/gone"}) {
                final Fact fact = new Fact(Fact.Type.OCCUPATION, page);
                fact.setSource(new Source(Source.DataType.URL, base + page));
                jan.addFact(fact);
            }
            final List<PersonRow> rows = runCheck(MaterialCheckType.WEB_PAGE_LINK_CHECK);
            assertEquals(2, rows.size(), rows.toString());
            assertEquals(base + "/ok", rows.get(0).getValue(3));
            assertEquals("OK", rows.get(0).getValue(4));
            assertEquals("Not Found", rows.get(1).getValue(4));
        } finally {
            server.stop(0);
        }
    }

    @Test
    void largePortraitsAndReduceImageBringsThemWithinTheMaximum() throws Exception {
        final Path big = picture("Pictures/Big.png", 320, 40);
        picture("Pictures/Small.png", 300, 300);
        addPortrait("Pictures/Big.png");
        addPortrait("Pictures/Small.png");
        onEdt(() -> {
            window.getSettings().setMaximumImageSize(new Dimension(300, 300));
            return null;
        });
        final List<PersonRow> rows = runCheck(MaterialCheckType.LARGE_PORTRAITS);
        assertEquals(1, rows.size(), rows.toString());
        assertTrue(rows.get(0).getValue(2).toString().contains("Big.png"));
        // The result table as MaterialCheckAction shows it; its row action on the row
        final RecordTable<PersonRow> table = showTable(new LargeMaterialReport(window).createLargePortraitsTable());
        onEdt(() -> {
            table.selectAll();
            new ReduceImageAction(window, table).actionPerformed(null);
            SwingUtilities.getWindowAncestor(table).setVisible(false);
            return null;
        });
        assertTrue(ImageIO.read(big.toFile()).getWidth() <= 300);
        assertTrue(runCheck(MaterialCheckType.LARGE_PORTRAITS).isEmpty());
    }

    @Test
    void conventionCheckAndAdjustMovesThePortraitToItsStandardName() throws Exception {
        final Path old = picture("Pictures/scan 12.png", 10, 10);
        addPortrait("Pictures/scan 12.png");
        final List<PersonRow> rows = runCheck(MaterialCheckType.FILE_CONVENTION_CHECK);
        assertEquals(1, rows.size(), rows.toString());
        // The result table as MaterialCheckAction shows it, and its row action on all rows
        final RecordTable<PersonRow> shown = showTable(new FileConventionTable(window).buildTable());
        onEdt(() -> {
            shown.selectAll();
            final AdjustToConventionAction action = new AdjustToConventionAction(window, shown);
            action.reload();
            action.actionPerformed(null);
            SwingUtilities.getWindowAncestor(shown).setVisible(false);
            return null;
        });
        final MediaPath moved = jan.getPortraits().get(0).getMaterial();
        assertFalse(Files.exists(old));
        assertTrue(window.getFileHandler().getFolders().getMediaFile(moved).isFile(), moved.getPath());
        assertEquals(PortraitManager.getFolderName(jan), new File(moved.getPath()).getParent());
        assertTrue(runCheck(MaterialCheckType.FILE_CONVENTION_CHECK).isEmpty());
    }

    @Test
    void portraitNamingConventionRules() throws Exception {
        final PortraitManager manager = window.getFileHandler().getPortraitManager();
        assertEquals("Pictures/Portraits-J", PortraitManager.getFolderName(jan));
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
            assertEquals(c[1] + c[2], "" + result.isInvalidFolder() + result.isInvalidFile(), c[0]);
        }
        onEdt(() -> {
            jan.setName(new PersonName("Jan?", "", "Jansen"));
            return null;
        });
        assertTrue(manager.evaluatePath(jan, new MediaPath("Pictures/Jan.png"), List.of()).isInvalidPath());
    }

    @Test
    void adjustOrientationTurnsAnExifRotatedJpegUpright() throws Exception {
        // A 40 x 20 JPEG whose EXIF orientation 6 says: turn 90 degrees clockwise to show it
        final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        final byte[] exif = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8,
            0, 1, 1, 18, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0};
        final byte[] bytes = jpeg.toByteArray();
        final File file = treeDirectory.resolve("photo.jpg").toFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes, 0, 2);
            out.write(exif);
            out.write(bytes, 2, bytes.length - 2);
        }
        // What AdjustOrientationAction does with the file from its chooser; then Adjust and Save
        SwingUtilities.invokeLater(() -> window.getNavigator().adjustOrientation(file));
        final List<AbstractButton> buttons = new ArrayList<>();
        while (buttons.isEmpty()) {
            Thread.sleep(100);
            onEdt(() -> buttons.addAll(findButtons(Window.getWindows())));
        }
        onEdt(() -> {
            buttons.get(0).doClick();
            buttons.get(1).doClick();
            SwingUtilities.getWindowAncestor(buttons.get(0)).setVisible(false);
            return null;
        });
        final BufferedImage upright = ImageIO.read(file);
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
        assertEquals(2, (int) onEdt(() -> new ExtensionNormalizer(window).normalize(List.of(pictures))));
        assertTrue(new File(pictures, "A.jpg").isFile());
        assertTrue(new File(pictures, "b.png").isFile());
        assertEquals("x/y.html", ExtensionNormalizer.normalizeExtension("x/y.HTM"));
        assertEquals("x/Y.pdf", ExtensionNormalizer.normalizeExtension("x/Y.pdf"));
    }

    /** Runs the task on the event thread answering Yes to questions, OK to the given dialogs and to messages. */
    private void answering(final Callable<Object> task, final Class<?>... okDialogs) throws Exception {
        messageCloser.stop();
        final Timer answer = new Timer(100, e -> {
            for (final Window w: Window.getWindows()) {
                if (!w.isVisible()) {
                    continue;
                } else if (w instanceof QuestionDialog) {
                    findButton(w, "Button|Yes").doClick();
                } else if (w instanceof MessageDialog) {
                    w.setVisible(false);
                }
                for (final Class<?> dialog: okDialogs) {
                    if (dialog.isInstance(w)) {
                        findButton(w, "Button|Ok").doClick();
                    }
                }
            }
        });
        answer.start();
        try {
            onEdt(task);
        } finally {
            answer.stop();
            messageCloser.start();
        }
    }

    private static AbstractButton findButton(final Component component, final String key) {
        if (component instanceof AbstractButton && Literals.literal(key).toString().equals(((AbstractButton) component).getText())) {
            return (AbstractButton) component;
        } else if (component instanceof Container) {
            for (final Component child: ((Container) component).getComponents()) {
                final AbstractButton button = findButton(child, key);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    void unusedFileMovedFromTheLinkCheckThenShownAndDeletedInTheUnusedMaterial() throws Exception {
        final Path loose = picture("Pictures/Loose.png", 10, 10);
        // Link check row of the unused file: Move to the unused folder
        final RecordTable<PersonRow> links = showTable((TableConfig) window.getFileHandler().getMaterialCheckRunner()
                .runCheck(MaterialCheckType.MATERIAL_LINK_CHECK, MaterialCheck.ALL_MATERIAL));
        onEdt(() -> {
            links.selectAll();
            new MoveMaterialAction(window, links, MoveMaterialAction.Destination.UNUSED).actionPerformed(null);
            SwingUtilities.getWindowAncestor(links).setVisible(false);
            return null;
        });
        final File unused = new File(window.getFileHandler().getFolders().getUnusedFolder(), "Pictures/Loose.png");
        assertFalse(Files.exists(loose));
        assertTrue(unused.isFile());
        // Unused material: the row can be shown and is deleted
        final RecordTable table = showTable((TableConfig) new MaterialTables(window).createUnusedMaterial());
        final OpenOutputAction show = new OpenOutputAction(window, table, "Unused");
        answering(() -> {
            table.selectAll();
            show.reload();
            assertTrue(show.isEnabled());
            new DeleteMaterialAction(window, table).actionPerformed(null);
            SwingUtilities.getWindowAncestor(table).setVisible(false);
            return null;
        });
        assertFalse(unused.exists());
    }

    @Test
    void cleanUpRemovesTheEmptyFoldersOnly() throws Exception {
        final File pictures = treeDirectory.resolve("Output/Pictures").toFile();
        assertTrue(new File(pictures, "Empty/Empty too").mkdirs());
        picture("Pictures/Full/a.png", 4, 4);
        final File inbox = window.getFileHandler().getFolders().getInboxFolder();
        assertTrue(new File(inbox, "Old").mkdirs());
        answering(() -> {
            new CleanUpAction(window).actionPerformed(null);
            return null;
        }, FolderCleanUpDialog.class);
        assertFalse(new File(pictures, "Empty").exists());
        assertFalse(new File(inbox, "Old").exists());
        assertTrue(new File(pictures, "Full/a.png").isFile());
    }

    /** A source record with the given title and files, set on Jan's event as the fact editor does. */
    private Source scan(final EventType event, final String title, final String... files) throws Exception {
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
    void scanPagesWithADeviantTitleListsOnlyTitlesNotStartingWithTheEventName() throws Exception {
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
        final Timer title = new Timer(50, e -> {
            for (final Window w: Window.getWindows()) {
                if (w instanceof ScanDataModifyDialog && w.isVisible()) {
                    findTextField(w).setText("New title");
                }
            }
        });
        title.start();
        try {
            answering(() -> {
                window.showPerson(jan);
                // The birth source field of the fact editor showing that source
                final SourceStatus status = new SourceStatus(window, EventType.BIRTH);
                final SourceReferenceField field = new SourceReferenceField(window, status);
                status.setSource(source);
                new ModifyScanDataAction(window, field).actionPerformed(null);
                return null;
            }, ScanDataModifyDialog.class);
        } finally {
            title.stop();
        }
        assertEquals("New title", jan.getBirth().getSource().getSourceMaterial().getSourceRecord().getTitle());
    }

    private static JTextField findTextField(final Component component) {
        if (component instanceof JTextField) {
            return (JTextField) component;
        } else if (component instanceof Container) {
            for (final Component child: ((Container) component).getComponents()) {
                final JTextField field = findTextField(child);
                if (field != null) {
                    return field;
                }
            }
        }
        return null;
    }

    @Test
    void removeScanPagesDeletesPagesThatMatchTheirRecordAndKeepsOthers() throws Exception {
        picture("Sources-J/a.png", 4, 4);
        picture("Sources-J/b.png", 4, 4);
        final String[][] pages = {{"a", "Birth Jan"}, {"b", "Another title"}};
        for (final String[] page: pages) {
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
        assertEquals(2, links.stream().filter(PersonRow::isWarning).count(), links.toString());
        SwingUtilities.invokeLater(() -> new ScanPageRemover(window).removeScanPages());
        final RecordTable<PersonRow> kept = showTable(null);
        assertEquals(1, (int) onEdt(() -> {
            final int rows = kept.getRowCount();
            SwingUtilities.getWindowAncestor(kept).setVisible(false);
            return rows;
        }));
        assertFalse(Files.exists(treeDirectory.resolve("Output/Sources-J/a.html")));
        assertTrue(Files.exists(treeDirectory.resolve("Output/Sources-J/b.html")));
        assertEquals(null, jan.getBirth().getSource().getSourceMaterial().getSourceRecord().getLegacyScanPage());
    }

}
