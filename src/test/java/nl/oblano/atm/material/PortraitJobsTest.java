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
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import nl.oblano.application.dialog.MessageDialog;
import nl.oblano.application.dialog.QuestionDialog;
import nl.oblano.application.filechooser.FileNameDialog;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.action.PortraitConventionCheckAction;
import nl.oblano.atm.action.PortraitCopyAction;
import nl.oblano.atm.action.PortraitMoveAction;
import nl.oblano.atm.action.PortraitPasteAction;
import nl.oblano.atm.action.PortraitRenameAction;
import nl.oblano.atm.data.general.ArrangeDirection;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.data.general.PortraitFileStatus;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.genealogy.Source;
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
        // Yes to the question to adjust, OK to the message that may follow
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
            onEdt(() -> {
                select(portrait);
                new PortraitConventionCheckAction(window).actionPerformed(null);
                return null;
            });
        } finally {
            answer.stop();
        }
        assertEquals(List.of("Pictures/Portraits-J/Jan Jansen.png"), portraitPaths());
        assertFalse(file.exists());
        assertTrue(window.getFileHandler().getFolders().getMediaFile(jan.getPortraits().get(0).getMaterial()).isFile());
    }

}
