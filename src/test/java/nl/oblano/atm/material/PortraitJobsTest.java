package nl.oblano.atm.material;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import nl.oblano.application.dialog.MessageDialog;
import nl.oblano.application.dialog.QuestionDialog;
import nl.oblano.application.filechooser.FileBrowserPanel;
import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.filechooser.FileNameDialog;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.AdjustToConventionAction;
import nl.oblano.atm.action.ConnectFileAction;
import nl.oblano.atm.action.CopySourceAction;
import nl.oblano.atm.action.DisconnectSourceAction;
import nl.oblano.atm.action.PasteSourceAction;
import nl.oblano.atm.action.PortraitConventionCheckAction;
import nl.oblano.atm.action.PortraitCopyAction;
import nl.oblano.atm.action.PortraitDisconnectAction;
import nl.oblano.atm.action.PortraitMoveAction;
import nl.oblano.atm.action.PortraitNextAction;
import nl.oblano.atm.action.PortraitPasteAction;
import nl.oblano.atm.action.PortraitRenameAction;
import nl.oblano.atm.data.general.ArrangeDirection;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.data.general.SubjectKind;
import nl.oblano.atm.data.general.PortraitFileStatus;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.dialog.DisconnectDialog;
import nl.oblano.atm.dialog.ScanDataModifyDialog;
import nl.oblano.atm.editor.field.SourceReferenceField;
import nl.oblano.atm.editor.field.SourceStatus;
import nl.oblano.atm.editor.lifeevent.PortraitDropHandler;
import nl.oblano.atm.event.PortraitSelectedEvent;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.messages.Literals;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The portrait jobs of the fact editor on a tree whose Pictures folder holds image files the test writes.
 */
@Timeout(value = 120, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PortraitJobsTest {

    @TempDir
    Path treeDirectory;

    private MainWindow window;
    private Person jan;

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

    private File picture(final String path, final String format) throws Exception {
        final Path file = treeDirectory.resolve("Output/" + path);
        Files.createDirectories(file.getParent());
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), format, file.toFile());
        return file.toFile();
    }

    /** What the portrait panel tells the actions when the user selects a portrait. */
    private void select(final Portrait portrait) {
        window.getViewModel().handleEvent(new PortraitSelectedEvent(this, portrait, PortraitFileStatus.OK));
    }

    private List<String> portraitPaths() {
        return jan.getPortraits().stream().map(p -> p.getMaterial().getPath()).toList();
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
            w.showPerson(jan);
            return w;
        });
    }

    @AfterEach
    void dispose() throws Exception {
        onEdt(() -> {
            window.dispose();
            return null;
        });
    }

    @Test
    void connectTwoPortraitsReorderAndRenameOne() throws Exception {
        final File first = picture("Pictures/Portraits-J/first.jpg", "jpg");
        final File second = picture("Pictures/Portraits-J/second.png", "png");
        // What PortraitConnectAction does with the files from its chooser
        onEdt(() -> {
            final FamilyTreeDocument document = window.getDocument();
            document.beginEdit("Edit|Portrait|Connect", jan);
            for (final File file: List.of(first, second)) {
                jan.addPortrait(new Portrait(window.getFileHandler().getFolders().toMediaPath(file)));
            }
            document.endEdit();
            return null;
        });
        assertEquals(List.of("Pictures/Portraits-J/first.jpg", "Pictures/Portraits-J/second.png"), portraitPaths());

        // Move the second to the front, then backward, then forward again
        final Portrait moved = jan.getPortraits().get(1);
        for (final ArrangeDirection direction: new ArrangeDirection[] {ArrangeDirection.TO_FRONT,
            ArrangeDirection.BACKWARD, ArrangeDirection.FORWARD}) {
            onEdt(() -> {
                select(moved);
                new PortraitMoveAction(window, direction).actionPerformed(null);
                return null;
            });
            assertEquals(direction == ArrangeDirection.BACKWARD ? 1 : 0, jan.getPortraits().indexOf(moved), direction.toString());
        }

        // Rename it through the action's name dialog, answered as the user does
        final Timer answer = new Timer(100, e -> {
            for (final Window w: Window.getWindows()) {
                if (w instanceof FileNameDialog && w.isVisible()) {
                    ((FileNameDialog) w).setPlainName("Jan Jansen.png");
                    findButton(w, Literals.literal("Button|Ok").toString()).doClick();
                }
            }
        });
        answer.start();
        try {
            onEdt(() -> {
                select(moved);
                new PortraitRenameAction(window).actionPerformed(null);
                return null;
            });
        } finally {
            answer.stop();
        }
        assertEquals(List.of("Pictures/Portraits-J/Jan Jansen.png", "Pictures/Portraits-J/first.jpg"), portraitPaths());
        assertFalse(second.exists());
        assertTrue(new File(second.getParentFile(), "Jan Jansen.png").isFile());
        assertTrue(first.isFile());
    }

    private static AbstractButton findButton(final Component component, final String text) {
        if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
            return (AbstractButton) component;
        } else if (component instanceof Container) {
            for (final Component child: ((Container) component).getComponents()) {
                final AbstractButton button = findButton(child, text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /** What PortraitConnectAction does with one file from its chooser. */
    private Portrait connect(final Person person, final File file) throws Exception {
        return onEdt(() -> {
            final FamilyTreeDocument document = window.getDocument();
            document.beginEdit("Edit|Portrait|Connect", person);
            final Portrait portrait = new Portrait(window.getFileHandler().getFolders().toMediaPath(file));
            person.addPortrait(portrait);
            document.endEdit();
            return portrait;
        });
    }

    @Test
    void copyAPortraitAndPasteItToAnotherPerson() throws Exception {
        final Portrait portrait = connect(jan, picture("Pictures/Portraits-J/Jan Jansen.png", "png"));
        final Person piet = onEdt(() -> {
            final Person p = window.getGenealogyData2().createPerson();
            p.setName(new PersonName("Piet", "", "Jansen"));
            window.getGenealogyData2().addPerson(p);
            select(portrait);
            new PortraitCopyAction(window).actionPerformed(null);
            window.showPerson(p);
            new PortraitPasteAction(window).actionPerformed(null);
            return p;
        });
        assertEquals(1, piet.getPortraits().size());
        assertEquals(portrait.getMaterial(), piet.getPortraits().get(0).getMaterial());
    }

    @Test
    void moveAPortraitToTheBirthEventMakesItTheBirthSource() throws Exception {
        final File file = picture("Pictures/Portraits-J/Jan Jansen.jpg", "jpg");
        final Portrait portrait = connect(jan, file);
        // What PortraitMoveToEventAction does once its two dialogs are answered with birth and OK
        final Source source = onEdt(() -> {
            final String path = MaterialPaths.getEventBasePath(jan, EventType.BIRTH);
            final Material material = new Material(MaterialPaths.getEventNamePrefix(jan, EventType.BIRTH));
            final FamilyTreeDocument document = window.getDocument();
            document.beginEdit("Edit|Portrait|MoveToEvent", jan);
            final Source s = window.getFileHandler().getMaterialOperationFactory()
                    .create(MaterialOperation.OperationType.MOVE, file, material, path).execute(document.getMaterials());
            jan.removePortrait(portrait);
            GenealogyUtil.updateLifeEventSource(jan, EventType.BIRTH, s);
            document.endEdit();
            return s;
        });
        assertTrue(jan.getPortraits().isEmpty());
        assertEquals(source, jan.getBirth().getSource());
        assertFalse(file.exists());
        assertTrue(window.getFileHandler().getFolders().getMediaFile(source.getMainMaterial()).isFile(),
                source.getMainMaterial().getPath());
    }

    @Test
    void dropAFileOnThePortraitPanelCopiesItUnderThePersonsName() throws Exception {
        final Path dropped = treeDirectory.resolve("photo.png");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", dropped.toFile());
        final Transferable files = new Transferable() {
            @Override
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] {DataFlavor.javaFileListFlavor};
            }

            @Override
            public boolean isDataFlavorSupported(final DataFlavor flavor) {
                return DataFlavor.javaFileListFlavor.equals(flavor);
            }

            @Override
            public Object getTransferData(final DataFlavor flavor) {
                return List.of(dropped.toFile());
            }
        };
        onEdt(() -> {
            final PortraitDropHandler handler = new PortraitDropHandler(window);
            // The drop as the portrait panel's drop target hands it on
            handler.drop(new DropTargetDropEvent(new DropTarget(window.getContentPane(), handler).getDropTargetContext(),
                    new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE) {
                @Override
                public Transferable getTransferable() {
                    return files;
                }
            });
            return null;
        });
        assertEquals(1, jan.getPortraits().size());
        assertTrue(window.getFileHandler().getFolders().getMediaFile(jan.getPortraits().get(0).getMaterial()).isFile(),
                jan.getPortraits().get(0).getMaterial().getPath());
        assertTrue(dropped.toFile().isFile());
    }

    @Test
    void conventionCheckOfASelectedPortraitAdjustsItsName() throws Exception {
        final File file = picture("Pictures/scan 12.png", "png");
        final Portrait portrait = connect(jan, file);
        answeringYes(() -> {
            select(portrait);
            new PortraitConventionCheckAction(window).actionPerformed(null);
            return null;
        });
        assertEquals(List.of("Pictures/Portraits-J/Jan Jansen.png"), portraitPaths());
        assertFalse(file.exists());
        assertTrue(window.getFileHandler().getFolders().getMediaFile(jan.getPortraits().get(0).getMaterial()).isFile());
    }

    @Test
    void disconnectAPortraitMovesItsFileToTheUnusedFolder() throws Exception {
        final File file = picture("Pictures/Portraits-J/Jan Jansen.png", "png");
        final Portrait portrait = connect(jan, file);
        answeringMoveToUnused(() -> {
            select(portrait);
            new PortraitDisconnectAction(window).actionPerformed(null);
            return null;
        });
        assertTrue(jan.getPortraits().isEmpty());
        assertFalse(file.exists());
        final File unused = window.getFileHandler().getFolders().getUnusedFolder();
        assertTrue(Files.walk(unused.toPath()).anyMatch(p -> p.getFileName().toString().equals("Jan Jansen.png")));
    }

    /** The destination "move to unused" (the second choice) and OK, then OK to any message. */
    private void answeringMoveToUnused(final Callable<Object> task) throws Exception {
        final Timer answer = new Timer(100, e -> {
            for (final Window w: Window.getWindows()) {
                if (w instanceof DisconnectDialog && w.isVisible()) {
                    findRadioButtons(w, new ArrayList<>()).get(1).doClick();
                    findButton(w, Literals.literal("Button|Ok").toString()).doClick();
                } else if (w instanceof MessageDialog && w.isVisible()) {
                    w.setVisible(false);
                }
            }
        });
        answer.start();
        try {
            onEdt(task);
        } finally {
            answer.stop();
        }
    }

    @Test
    void disconnectABirthSourceMovesItsFileToTheUnusedFolder() throws Exception {
        final File file = picture("Pictures/Persons-J/akte.png", "png");
        answeringMoveToUnused(() -> {
            final FamilyTreeDocument document = window.getDocument();
            document.beginEdit("Edit|Fact|Add", jan);
            GenealogyUtil.updateLifeEventSource(jan, EventType.BIRTH,
                    new Source(new SourceMaterial(window.getFileHandler().getFolders().toMediaPath(file))));
            document.endEdit();
            final SourceStatus status = new SourceStatus(window, EventType.BIRTH);
            status.setSource(jan.getBirth().getSource());
            new DisconnectSourceAction(window, status).actionPerformed(null);
            return null;
        });
        // The birth held only this source, so it goes with it
        assertEquals(null, jan.getBirth());
        assertFalse(file.exists());
        final File unused = window.getFileHandler().getFolders().getUnusedFolder();
        assertTrue(Files.walk(unused.toPath()).anyMatch(p -> p.getFileName().toString().equals("akte.png")));
    }

    private static List<JRadioButton> findRadioButtons(final Component component, final List<JRadioButton> found) {
        if (component instanceof JRadioButton) {
            found.add((JRadioButton) component);
        } else if (component instanceof Container) {
            for (final Component child: ((Container) component).getComponents()) {
                findRadioButtons(child, found);
            }
        }
        return found;
    }

    /** Yes to a question, OK to any message, while the task runs on the event thread. */
    private void answeringYes(final Callable<Object> task) throws Exception {
        final Timer answer = new Timer(100, e -> {
            for (final Window w: Window.getWindows()) {
                if (w instanceof QuestionDialog && w.isVisible()) {
                    findButton(w, Literals.literal("Button|Yes").toString()).doClick();
                } else if (w instanceof MessageDialog && w.isVisible()) {
                    w.setVisible(false);
                }
            }
        });
        answer.start();
        try {
            onEdt(task);
        } finally {
            answer.stop();
        }
    }

    @Test
    void adjustABirthSourceToConventionInTheFactEditor() throws Exception {
        final File file = picture("Pictures/oldscan.png", "png");
        answeringYes(() -> {
            final FamilyTreeDocument document = window.getDocument();
            document.beginEdit("Edit|Fact|Add", jan);
            GenealogyUtil.updateLifeEventSource(jan, EventType.BIRTH,
                    new Source(new SourceMaterial(new MediaPath("Pictures/oldscan.png"))));
            document.endEdit();
            // The birth source field of the fact editor showing that source
            final SourceStatus status = new SourceStatus(window, EventType.BIRTH);
            final SourceReferenceField field = new SourceReferenceField(window, status);
            status.setSource(jan.getBirth().getSource());
            new AdjustToConventionAction(window, field).actionPerformed(null);
            return null;
        });
        final MediaPath moved = jan.getBirth().getSource().getMainMaterial();
        assertEquals(MaterialPaths.getEventBasePath(jan, EventType.BIRTH) + ".png", moved.getPath());
        assertFalse(file.exists());
        assertTrue(window.getFileHandler().getFolders().getMediaFile(moved).isFile());
    }

    @Test
    void copyASourceAndPasteItOnAnotherPersonsBaptism() throws Exception {
        final Person piet = onEdt(() -> {
            final FamilyTreeDocument document = window.getDocument();
            document.beginEdit("Edit|Fact|Add", jan);
            GenealogyUtil.updateLifeEventSource(jan, EventType.BIRTH,
                    new Source(new SourceMaterial(new MediaPath("Pictures/scan.png"))));
            final Person p = window.getGenealogyData2().createPerson();
            p.setName(new PersonName("Piet", "", "Jansen"));
            window.getGenealogyData2().addPerson(p);
            document.endEdit();
            // Copy in Jan's birth source field, paste in Piet's baptism source field
            final SourceStatus birth = new SourceStatus(window, EventType.BIRTH);
            final SourceReferenceField birthField = new SourceReferenceField(window, birth);
            birth.setSource(jan.getBirth().getSource());
            new CopySourceAction(birthField).actionPerformed(null);
            window.showPerson(p);
            new PasteSourceAction(window, new SourceReferenceField(window, new SourceStatus(window, EventType.BAPTISM)))
                    .actionPerformed(null);
            return p;
        });
        assertEquals("Pictures/scan.png", piet.getBaptism().getSource().getMainMaterial().getPath());
        assertEquals("Pictures/scan.png", jan.getBirth().getSource().getMainMaterial().getPath());
    }

    @Test
    void connectAFileAsBirthSourceMovesItToTheEventsPath() throws Exception {
        final File file = picture("Pictures/akte.png", "png");
        // The file picked in the source chooser, then OK to the scan data the action proposes
        final Timer answer = new Timer(100, e -> {
            for (final Window w: Window.getWindows()) {
                if (w instanceof FileChooserDialog && w.isVisible()) {
                    findBrowser(w).selectFile(file);
                    ((JDialog) w).getRootPane().getDefaultButton().doClick();
                } else if (w instanceof ScanDataModifyDialog && w.isVisible()) {
                    ((JDialog) w).getRootPane().getDefaultButton().doClick();
                } else if (w instanceof MessageDialog && w.isVisible()) {
                    w.setVisible(false);
                }
            }
        });
        answer.start();
        try {
            onEdt(() -> {
                new ConnectFileAction(window, new SourceStatus(window, EventType.BIRTH)).actionPerformed(null);
                return null;
            });
        } finally {
            answer.stop();
        }
        final MediaPath connected = jan.getBirth().getSource().getMainMaterial();
        assertEquals(MaterialPaths.getEventBasePath(jan, EventType.BIRTH) + ".png", connected.getPath());
        assertFalse(file.exists());
        assertTrue(window.getFileHandler().getFolders().getMediaFile(connected).isFile());
    }

    @Test
    void nextStepsThroughThePortraitsShownInTheMiscellaneousTab() throws Exception {
        onEdt(() -> {
            window.pack();
            window.setVisible(true);
            window.getTreeView().setKind(SubjectKind.MISCELLANEOUS);
            return null;
        });
        final Portrait first = connect(jan, picture("Pictures/Portraits-J/Jan Jansen.png", "png"));
        final Portrait second = connect(jan, picture("Pictures/Portraits-J/Jan Jansen-2.png", "png"));
        // The panel shows the portrait added last; next wraps round to the first and on
        assertEquals(second, window.getViewModel().getSelectedPortrait());
        onEdt(() -> {
            new PortraitNextAction(window).actionPerformed(null);
            return null;
        });
        assertEquals(first, window.getViewModel().getSelectedPortrait());
        onEdt(() -> {
            new PortraitNextAction(window).actionPerformed(null);
            return null;
        });
        assertEquals(second, window.getViewModel().getSelectedPortrait());
    }

    private static FileBrowserPanel findBrowser(final Component component) {
        if (component instanceof FileBrowserPanel) {
            return (FileBrowserPanel) component;
        } else if (component instanceof Container) {
            for (final Component child: ((Container) component).getComponents()) {
                final FileBrowserPanel browser = findBrowser(child);
                if (browser != null) {
                    return browser;
                }
            }
        }
        return null;
    }

}
