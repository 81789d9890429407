/*
 * Tests for the portrait and source jobs of the fact editor, each run on a new tree in a fresh
 * temporary folder with one male person. Each test writes small image files under the tree's
 * Output folder and connects them the way the real actions do. It then calls the actions directly
 * with a null event, on the event thread, while `answering` replies to any dialog that opens. The
 * tests check both the model (portrait order, event sources) and where the files end up on disk.
 * The `window` and `jan` fields are set before each test and disposed after it, and `select` must
 * run before any action that works on the selected portrait.
 */
package nl.oblano.atm.material;

import static nl.oblano.atm.AtmTestSupport.answering;
import static nl.oblano.atm.AtmTestSupport.click;
import static nl.oblano.atm.AtmTestSupport.find;
import static nl.oblano.atm.AtmTestSupport.newTreeWindow;
import static nl.oblano.atm.AtmTestSupport.onEdt;
import static nl.oblano.atm.AtmTestSupport.person;
import static nl.oblano.atm.AtmTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.image.BufferedImage;
import java.awt.Image;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import nl.oblano.application.dialog.ImageDialog;
import nl.oblano.application.dialog.MessageDialog;
import nl.oblano.application.dialog.QuestionDialog;
import nl.oblano.application.filechooser.FileBrowserPanel;
import nl.oblano.application.filechooser.FileChooserDialog;
import nl.oblano.application.filechooser.FileNameDialog;
import nl.oblano.application.widgets.LightToolButton;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.AtmTestSupport.EdtTask;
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
import nl.oblano.atm.action.PortraitShowAction;
import nl.oblano.atm.data.general.ArrangeDirection;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.data.general.SubjectKind;
import nl.oblano.atm.data.general.PortraitFileStatus;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.editor.family.ImagePanel;
import nl.oblano.atm.editor.lifeevent.PortraitPanel;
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

    /**
     * JUnit makes a new folder for each test, so files one test moves or renames never reach
     * another test.
     */
    @TempDir
    Path treeDirectory;

    /**
     * Set on the event thread before each test and read from the test thread once each `run` or
     * `onEdt` call has returned.
     */
    private MainWindow window;
    private Person jan;

    /**
     * Writes an 8 by 6 RGB image in the given format at Output/path under the tree folder and
     * returns the file, so a test can check later whether it was moved or renamed; for example,
     * "Pictures/scan 12.png" lands at treeDirectory/Output/Pictures/scan 12.png.
     */
    private File picture(final String path, final String format) throws Exception {
        final Path file = treeDirectory.resolve("Output/" + path);
        // The test folders such as Pictures/Portraits-J do not exist in a new tree, and the image
        // writer needs the folder to be there.
        Files.createDirectories(file.getParent());
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), format, file.toFile());
        return file.toFile();
    }

    /** What the portrait panel tells the actions when the user selects a portrait. */
    private void select(final Portrait portrait) {
        // The event goes straight into the view model, so the actions see this portrait as
        // selected without the panel being shown or clicked; the status is always OK here, whether
        // or not the file still exists.
        window.getViewModel().handleEvent(new PortraitSelectedEvent(this, portrait, PortraitFileStatus.OK));
    }

    /**
     * Media paths of the person's portraits in list order, so the assertions check both which
     * files are connected and their order.
     */
    private List<String> portraitPaths() {
        return jan.getPortraits().stream().map(p -> p.getMaterial().getPath()).toList();
    }

    /** A new tree (as NewFamilyTreeAction sets it up) with one person, Jan Jansen. */
    @BeforeEach
    void newFamilyTree() throws Exception {
        // The person is created before the tree is loaded and shown after it, so every action that
        // works on the shown person works on him.
        window = onEdt(() -> {
            final MainWindow w = newTreeWindow(treeDirectory, "Jansen");
            jan = person(w.getGenealogyData(), "Jan", Sex.MALE);
            w.loadFamilyTree();
            w.showPerson(jan);
            return w;
        });
    }

    @AfterEach
    void dispose() throws Exception {
        // Disposes the window on the event thread so that windows from earlier tests do not stay
        // open while later tests run.
        run(() -> window.dispose());
    }

    @Test
    void connectTwoPortraitsReorderAndRenameOne() throws Exception {
        // One JPEG and one PNG, so the rename below can be seen to keep its own folder next to a
        // file of another type.
        final File first = picture("Pictures/Portraits-J/first.jpg", "jpg");
        final File second = picture("Pictures/Portraits-J/second.png", "png");
        // What PortraitConnectAction does with the files from its chooser
        run(() -> {
            final FamilyTreeDocument document = window.getDocument();
            // The begin and end calls wrap the adding of both portraits as a single edit on this
            // person.
            document.beginEdit("Edit|Portrait|Connect", jan);
            for (final File file: List.of(first, second)) {
                // The media path is relative to the Output folder, so
                // Output/Pictures/Portraits-J/first.jpg is stored as
                // Pictures/Portraits-J/first.jpg, as the assertion below shows.
                jan.addPortrait(new Portrait(window.getFileHandler().getFolders().toMediaPath(file)));
            }
            document.endEdit();
        });
        assertEquals(List.of("Pictures/Portraits-J/first.jpg", "Pictures/Portraits-J/second.png"), portraitPaths());

        // Move the second to the front, then backward, then forward again
        final Portrait moved = jan.getPortraits().get(1);
        // Traced on the list [first, second] with moved at index 1: to front gives index 0,
        // backward gives index 1, forward gives index 0 again, so only backward expects 1.
        for (final ArrangeDirection direction: new ArrangeDirection[] {ArrangeDirection.TO_FRONT,
            ArrangeDirection.BACKWARD, ArrangeDirection.FORWARD}) {
            run(() -> {
                select(moved);
                new PortraitMoveAction(window, direction).actionPerformed(null);
            });
            // The direction name is the failure message, so a failure shows which step went wrong.
            assertEquals(direction == ArrangeDirection.BACKWARD ? 1 : 0, jan.getPortraits().indexOf(moved), direction.toString());
        }

        // Rename it through the action's name dialog, answered as the user does
        answering(w -> {
            // The handler gets each window that opens while the task runs; only the name dialog is
            // answered, with the new name and OK.
            if (w instanceof FileNameDialog) {
                ((FileNameDialog) w).setPlainName("Jan Jansen.png");
                click(w, "Button|Ok");
            }
        }, () -> {
            select(moved);
            new PortraitRenameAction(window).actionPerformed(null);
        });
        // The renamed portrait is still at the front because of the last move, and its file is
        // renamed in its own folder rather than copied, so second.png is gone and first.jpg is
        // untouched.
        assertEquals(List.of("Pictures/Portraits-J/Jan Jansen.png", "Pictures/Portraits-J/first.jpg"), portraitPaths());
        assertFalse(second.exists());
        assertTrue(new File(second.getParentFile(), "Jan Jansen.png").isFile());
        assertTrue(first.isFile());
    }

    /** What PortraitConnectAction does with one file from its chooser. */
    private Portrait connect(final Person person, final File file) throws Exception {
        // Runs on the event thread and returns the new portrait, so the caller can select it for a
        // later action.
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
    void showingAPortraitWhoseFileIsGoneShowsNoOtherPortrait() throws Exception {
        final File first = picture("Pictures/Portraits-J/first.jpg", "jpg");
        // The first portrait is connected while its file exists, and its file is deleted only
        // after both are connected.
        final Portrait gone = connect(jan, first);
        connect(jan, picture("Pictures/Portraits-J/second.jpg", "jpg"));
        // The assertion makes sure the file is really gone before the show action runs.
        assertTrue(first.delete());
        final List<String> shown = new ArrayList<>();
        answering(w -> {
            // Each image dialog that opens is recorded by title and then hidden, so a modal dialog
            // cannot block the test.
            if (w instanceof ImageDialog) {
                shown.add(((ImageDialog) w).getTitle());
                w.setVisible(false);
            }
        }, () -> {
            select(gone);
            new PortraitShowAction(window).actionPerformed(null);
        });
        // No image dialog at all may appear, not even one for the second portrait, whose file
        // still exists.
        assertEquals(List.of(), shown);
    }

    @Test
    void copyAPortraitAndPasteItToAnotherPerson() throws Exception {
        final Portrait portrait = connect(jan, picture("Pictures/Portraits-J/Jan Jansen.png", "png"));
        // Copy, person switch and paste all run in one event-thread task: the copy reads the
        // selected portrait while Jan is shown, and showing Piet makes the paste add to Piet.
        final Person piet = onEdt(() -> {
            final Person p = window.getGenealogyData().createPerson();
            p.setName(new PersonName("Piet", "", "Jansen"));
            window.getGenealogyData().addPerson(p);
            select(portrait);
            new PortraitCopyAction(window).actionPerformed(null);
            window.showPerson(p);
            new PortraitPasteAction(window).actionPerformed(null);
            return p;
        });
        assertEquals(1, piet.getPortraits().size());
        // Both persons hold the same material path, so the paste shares the existing file rather
        // than making a copy.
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
            // The MOVE operation runs against the document's materials and returns the new source,
            // which replaces the portrait within the same edit.
            final Source s = window.getFileHandler().getMaterialOperationFactory()
                    .create(MaterialOperation.OperationType.MOVE, file, material, path).execute(document.getMaterials());
            jan.removePortrait(portrait);
            GenealogyUtil.updateLifeEventSource(jan, EventType.BIRTH, s);
            document.endEdit();
            return s;
        });
        // The portrait is gone, the birth holds the returned source, the old file is gone and the
        // moved file exists at the source's main path.
        assertTrue(jan.getPortraits().isEmpty());
        assertEquals(source, jan.getBirth().getSource());
        assertFalse(file.exists());
        assertTrue(window.getFileHandler().getFolders().getMediaFile(source.getMainMaterial()).isFile(),
                source.getMainMaterial().getPath());
    }

    @Test
    void dropAFileOnThePortraitPanelCopiesItUnderThePersonsName() throws Exception {
        // The dropped file lies in the tree folder itself, outside Output, as a file dragged in
        // from elsewhere would.
        final Path dropped = treeDirectory.resolve("photo.png");
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", dropped.toFile());
        // Offers only the Java file list flavor and returns the one dropped file whatever flavor
        // is asked for.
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
        run(() -> {
            // The drop target on the content pane only supplies a real drop context; the event
            // subclass gives the handler the transferable above instead.
            final PortraitDropHandler handler = new PortraitDropHandler(window);
            // The drop as the portrait panel's drop target hands it on
            handler.drop(new DropTargetDropEvent(new DropTarget(window.getContentPane(), handler).getDropTargetContext(),
                    new Point(), DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE) {
                @Override
                public Transferable getTransferable() {
                    return files;
                }
            });
        });
        // The drop connects exactly one portrait, whose file exists in the media folders, while
        // the dropped original stays in place, so the drop copies the file.
        assertEquals(1, jan.getPortraits().size());
        assertTrue(window.getFileHandler().getFolders().getMediaFile(jan.getPortraits().get(0).getMaterial()).isFile(),
                jan.getPortraits().get(0).getMaterial().getPath());
        assertTrue(dropped.toFile().isFile());
    }

    @Test
    void conventionCheckOfASelectedPortraitAdjustsItsName() throws Exception {
        // The file starts outside the portraits folder and under a name that is not the person's,
        // so the convention check has both a folder and a name to change.
        final File file = picture("Pictures/scan 12.png", "png");
        final Portrait portrait = connect(jan, file);
        answeringYes(() -> {
            select(portrait);
            new PortraitConventionCheckAction(window).actionPerformed(null);
        });
        // After Yes, the one portrait has moved to the person's portraits folder under his name
        // with the extension kept, and the original file is gone.
        assertEquals(List.of("Pictures/Portraits-J/Jan Jansen.png"), portraitPaths());
        assertFalse(file.exists());
        assertTrue(window.getFileHandler().getFolders().getMediaFile(jan.getPortraits().get(0).getMaterial()).isFile());
    }

    @Test
    void disconnectAPortraitMovesItsFileToTheUnusedFolder() throws Exception {
        // The file already follows the convention, so only the move to the unused folder is tested
        // here.
        final File file = picture("Pictures/Portraits-J/Jan Jansen.png", "png");
        final Portrait portrait = connect(jan, file);
        answeringMoveToUnused(() -> {
            select(portrait);
            new PortraitDisconnectAction(window).actionPerformed(null);
        });
        assertTrue(jan.getPortraits().isEmpty());
        assertFalse(file.exists());
        // The unused folder is searched at any depth, because the test does not fix which
        // subfolder the file lands in.
        final File unused = window.getFileHandler().getFolders().getUnusedFolder();
        assertTrue(Files.walk(unused.toPath()).anyMatch(p -> p.getFileName().toString().equals("Jan Jansen.png")));
    }

    /** The destination "move to unused" (the second choice) and OK, then OK to any message. */
    private void answeringMoveToUnused(final EdtTask task) throws Exception {
        // `find` returns the dialog's radio buttons in order, so index 1 is the second choice;
        // message dialogs are hidden so that the action can finish.
        answering(w -> {
            if (w instanceof DisconnectDialog) {
                find(w, JRadioButton.class).get(1).doClick();
                click(w, "Button|Ok");
            } else if (w instanceof MessageDialog) {
                w.setVisible(false);
            }
        }, task);
    }

    @Test
    void disconnectABirthSourceMovesItsFileToTheUnusedFolder() throws Exception {
        // A birth source whose file lies in the Persons-J folder, connected and then disconnected
        // in one task, with the same answers as the portrait test.
        final File file = picture("Pictures/Persons-J/akte.png", "png");
        answeringMoveToUnused(() -> {
            final FamilyTreeDocument document = window.getDocument();
            document.beginEdit("Edit|Fact|Add", jan);
            GenealogyUtil.updateLifeEventSource(jan, EventType.BIRTH,
                    new Source(new SourceMaterial(window.getFileHandler().getFolders().toMediaPath(file))));
            document.endEdit();
            // The status stands in for the birth source field of the fact editor and tells the
            // disconnect action which source to act on.
            final SourceStatus status = new SourceStatus(window, EventType.BIRTH);
            status.setSource(jan.getBirth().getSource());
            new DisconnectSourceAction(window, status).actionPerformed(null);
        });
        // The birth held only this source, so it goes with it
        assertEquals(null, jan.getBirth());
        assertFalse(file.exists());
        final File unused = window.getFileHandler().getFolders().getUnusedFolder();
        assertTrue(Files.walk(unused.toPath()).anyMatch(p -> p.getFileName().toString().equals("akte.png")));
    }

    /** Yes to a question, OK to any message, while the task runs on the event thread. */
    private void answeringYes(final EdtTask task) throws Exception {
        // Only question and message dialogs are answered; any other dialog would be left open.
        answering(w -> {
            if (w instanceof QuestionDialog) {
                click(w, "Button|Yes");
            } else if (w instanceof MessageDialog) {
                w.setVisible(false);
            }
        }, task);
    }

    @Test
    void adjustABirthSourceToConventionInTheFactEditor() throws Exception {
        // The source's media path below is written as a literal, and it matches what `toMediaPath`
        // gives for this file.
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
        });
        final MediaPath moved = jan.getBirth().getSource().getMainMaterial();
        // The adjusted name is the birth event base path with the file's own extension kept, here
        // ".png".
        assertEquals(MaterialPaths.getEventBasePath(jan, EventType.BIRTH) + ".png", moved.getPath());
        assertFalse(file.exists());
        assertTrue(window.getFileHandler().getFolders().getMediaFile(moved).isFile());
    }

    @Test
    void aSourceHoldingAnUnsupportedFileShowsAsUnsupported() throws Exception {
        // No file is written at this path; the test only checks the state the status reports for a
        // .doc source.
        final SourceStatus status = onEdt(() -> {
            final SourceStatus birth = new SourceStatus(window, EventType.BIRTH);
            birth.setSource(new Source(new SourceMaterial(new MediaPath("Pictures/akte.doc"))));
            return birth;
        });
        assertEquals(SourceStatus.MaterialState.UNSUPPORTED_FILE, status.getStatus());
    }

    @Test
    void copyASourceAndPasteItOnAnotherPersonsBaptism() throws Exception {
        // Pictures/scan.png is never written, so the copy and paste work on the model alone.
        final Person piet = onEdt(() -> {
            final FamilyTreeDocument document = window.getDocument();
            document.beginEdit("Edit|Fact|Add", jan);
            GenealogyUtil.updateLifeEventSource(jan, EventType.BIRTH,
                    new Source(new SourceMaterial(new MediaPath("Pictures/scan.png"))));
            final Person p = window.getGenealogyData().createPerson();
            p.setName(new PersonName("Piet", "", "Jansen"));
            window.getGenealogyData().addPerson(p);
            document.endEdit();
            // Copy in Jan's birth source field, paste in Piet's baptism source field
            final SourceStatus birth = new SourceStatus(window, EventType.BIRTH);
            final SourceReferenceField birthField = new SourceReferenceField(window, birth);
            birth.setSource(jan.getBirth().getSource());
            // The copy reads the source shown in Jan's birth field; after Piet is shown, the paste
            // puts it into a new baptism field.
            new CopySourceAction(birthField).actionPerformed(null);
            window.showPerson(p);
            new PasteSourceAction(window, new SourceReferenceField(window, new SourceStatus(window, EventType.BAPTISM)))
                    .actionPerformed(null);
            return p;
        });
        // Both events end up with the same path, so the paste shares the source rather than moving
        // it away from Jan.
        assertEquals("Pictures/scan.png", piet.getBaptism().getSource().getMainMaterial().getPath());
        assertEquals("Pictures/scan.png", jan.getBirth().getSource().getMainMaterial().getPath());
    }

    @Test
    void connectAFileAsBirthSourceMovesItToTheEventsPath() throws Exception {
        // The file chooser opens first and gets the test file and its default button; the scan
        // data dialog gets its default button; any message is hidden.
        final File file = picture("Pictures/akte.png", "png");
        // The file picked in the source chooser, then OK to the scan data the action proposes
        answering(w -> {
            if (w instanceof FileChooserDialog) {
                find(w, FileBrowserPanel.class).get(0).selectFile(file);
                ((JDialog) w).getRootPane().getDefaultButton().doClick();
            } else if (w instanceof ScanDataModifyDialog) {
                ((JDialog) w).getRootPane().getDefaultButton().doClick();
            } else if (w instanceof MessageDialog) {
                w.setVisible(false);
            }
        }, () -> new ConnectFileAction(window, new SourceStatus(window, EventType.BIRTH)).actionPerformed(null));
        final MediaPath connected = jan.getBirth().getSource().getMainMaterial();
        // Connecting moves the file from Pictures to the birth event's base path and keeps its
        // extension.
        assertEquals(MaterialPaths.getEventBasePath(jan, EventType.BIRTH) + ".png", connected.getPath());
        assertFalse(file.exists());
        assertTrue(window.getFileHandler().getFolders().getMediaFile(connected).isFile());
    }

    @Test
    void anInboxPictureWithAnUpperCaseExtensionIsAddedToTheScanData() throws Exception {
        final File file = picture("Pictures/akte.png", "png");
        // The inbox picture has an upper-case name and extension; a chooser that misses such a
        // file would leave its selection empty.
        final File scan = new File(window.getFileHandler().getFolders().getInboxFolder(), "SCAN.JPG");
        scan.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", scan);
        // A one-element array, because the handler lambda can only change state held in an
        // effectively final variable; 0 means the scan dialog is not yet seen, 1 means add was
        // pressed, 2 means the inbox chooser was answered.
        final int[] step = {0};
        // The source file, then the add button of the scan data and the inbox picture in its chooser
        answering(w -> {
            // The chooser the add button opens is owned by the scan data dialog, which is how it
            // is told apart from the first source chooser.
            if (w instanceof FileChooserDialog && w.getOwner() instanceof ScanDataModifyDialog) {
                final FileBrowserPanel files = find(w, FileBrowserPanel.class).get(0);
                files.selectFile(scan);
                // If the chooser did not accept the file, it is closed instead of confirmed, so
                // the flow goes on and the assertions below report the missing file rather than
                // the test hanging.
                if (files.getSelectedFiles().isEmpty()) {
                    w.setVisible(false);
                } else {
                    ((JDialog) w).getRootPane().getDefaultButton().doClick();
                }
                step[0] = 2;
            } else if (w instanceof FileChooserDialog) {
                find(w, FileBrowserPanel.class).get(0).selectFile(file);
                ((JDialog) w).getRootPane().getDefaultButton().doClick();
            } else if (w instanceof ScanDataModifyDialog && step[0] == 0) {
                // The click on the second tool button (add) is queued with invokeLater, so it runs
                // after the handler returns and the scan dialog is fully showing.
                step[0] = 1;
                SwingUtilities.invokeLater(find(w, LightToolButton.class).get(1)::doClick);
            } else if (w instanceof ScanDataModifyDialog && step[0] == 2) {
                ((JDialog) w).getRootPane().getDefaultButton().doClick();
            }
        }, () -> new ConnectFileAction(window, new SourceStatus(window, EventType.BIRTH)).actionPerformed(null));
        // The inbox file has been taken out of the inbox, and the birth source holds two files:
        // the connected source and the inbox picture.
        assertFalse(scan.exists());
        assertEquals(2, jan.getBirth().getSource().getSourceMaterial().getFiles().size());
    }

    @Test
    void nextStepsThroughThePortraitsShownInTheMiscellaneousTab() throws Exception {
        run(() -> {
            // The window is shown and the miscellaneous tab selected first, so the portrait panel
            // is live and follows each newly connected portrait.
            window.pack();
            window.setVisible(true);
            window.getTreeView().setKind(SubjectKind.MISCELLANEOUS);
        });
        final Portrait first = connect(jan, picture("Pictures/Portraits-J/Jan Jansen.png", "png"));
        final Portrait second = connect(jan, picture("Pictures/Portraits-J/Jan Jansen-2.png", "png"));
        // The panel shows the portrait added last; next wraps round to the first and on
        assertEquals(second, window.getViewModel().getSelectedPortrait());
        // With [first, second] and second selected, next wraps round to index 0, and a second next
        // goes on to index 1.
        run(() -> new PortraitNextAction(window).actionPerformed(null));
        assertEquals(first, window.getViewModel().getSelectedPortrait());
        run(() -> new PortraitNextAction(window).actionPerformed(null));
        assertEquals(second, window.getViewModel().getSelectedPortrait());
    }

    @Test
    void aPersonWithoutPortraitShowsTheDefaultPortrait() throws Exception {
        // Piet is made and shown in one step, and has no portrait connected.
        run(() -> window.showPerson(person(window.getGenealogyData(), "Piet", Sex.MALE)));
        final String shown = onEdt(() -> {
            final Image image = find(find(window, PortraitPanel.class).get(0), ImagePanel.class).get(0).getImage();
            // Returns the size as text, or "no image" for a null, so a missing image shows up in
            // the assertion message rather than as an exception.
            return image == null ? "no image" : image.getWidth(null) + "x" + image.getHeight(null);
        });
        // images/DefaultPortrait.jpg, 160 x 200, fits the panel's 250 x 200 unscaled
        assertEquals("160x200", shown);
    }

}
