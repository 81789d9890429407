package nl.oblano.atm.material;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import nl.oblano.application.dialog.MessageDialog;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.e.f.c.actions.AdjustToConventionAction;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.TableConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Material menu jobs on a tree whose Pictures folder holds image files the tests write.
 */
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
    void largePortraitsListsOnlyImagesAboveTheMaximum() throws Exception {
        picture("Pictures/Big.png", 320, 40);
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
    }

    @Test
    void conventionCheckAndAdjustMovesThePortraitToItsStandardName() throws Exception {
        final Path old = picture("Pictures/scan 12.png", 10, 10);
        addPortrait("Pictures/scan 12.png");
        final List<PersonRow> rows = runCheck(MaterialCheckType.FILE_CONVENTION_CHECK);
        assertEquals(1, rows.size(), rows.toString());
        // The result table as MaterialCheckAction shows it, and its row action on all rows
        SwingUtilities.invokeLater(() -> window.getNavigator().showTable(new FileConventionTable(window).buildTable()));
        RecordTable<PersonRow> table = null;
        while (table == null) {
            Thread.sleep(100);
            table = onEdt(() -> findTable(Window.getWindows()));
        }
        final RecordTable<PersonRow> shown = table;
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

}
