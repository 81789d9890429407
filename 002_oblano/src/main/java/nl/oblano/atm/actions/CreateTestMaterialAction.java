/*
 * Fills the open family tree's output directory with sample files, so that each media path the
 * tree refers to under Pictures/Import/ exists on disk. The trigger calls createMaterial with a
 * fixed directory name. That method checks that a tree is open and that its file is the matching
 * Output directory, then asks for confirmation. It gathers the media paths of portraits and of the
 * source material of person and family events and facts. For each missing path it copies one of a
 * fixed set of sample files, chosen by extension. Existing files are never overwritten, and a
 * failed copy is logged without stopping the run.
 */
package nl.oblano.atm.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.messages.PlainText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the generation through the main window, which supplies the tree, the document's file and
 * the parent for every dialog.
 */
public final class CreateTestMaterialAction extends MessageAction {

    private static final Logger logger = LoggerFactory.getLogger(CreateTestMaterialAction.class);

    /**
     * Sample JPEG files handed out in turn to missing .jpg paths. The array length sets the cycle,
     * so with ten entries the eleventh .jpg path gets the first sample again. The files are read
     * from these absolute paths at copy time; if one is absent, that copy fails and is only
     * logged.
     */
    private static final File[] portraitFiles = new File[] {
            new File("/home/tester/PDrive/tmp/ATM-test/Portret (1).jpg"),
            new File("/home/tester/PDrive/tmp/ATM-test/Portret (2).jpg"),
            new File("/home/tester/PDrive/tmp/ATM-test/Portret (3).jpg"),
            new File("/home/tester/PDrive/tmp/ATM-test/Portret (4).jpg"),
            new File("/home/tester/PDrive/tmp/ATM-test/Portret (5).jpg"),
            new File("/home/tester/PDrive/tmp/ATM-test/Portret (6).jpg"),
            new File("/home/tester/PDrive/tmp/ATM-test/Portret (7).jpg"),
            new File("/home/tester/PDrive/tmp/ATM-test/Portret (8).jpg"),
            new File("/home/tester/PDrive/tmp/ATM-test/Portret (9).jpg"),
            new File("/home/tester/PDrive/tmp/ATM-test/Portret (10).jpg")
    };

    /**
     * Samples for .png paths, cycled the same way over three entries.
     */
    private static final File[] pngFiles = new File[] {
            new File("/home/tester/PDrive/tmp/ATM-test/Image (1).png"),
            new File("/home/tester/PDrive/tmp/ATM-test/Image (2).png"),
            new File("/home/tester/PDrive/tmp/ATM-test/Image (3).png")
    };

    /**
     * Samples for .gif paths; with two entries, the third .gif path gets the first one again.
     */
    private static final File[] gifFiles = new File[] {
            new File("/home/tester/PDrive/tmp/ATM-test/Image (1).gif"),
            new File("/home/tester/PDrive/tmp/ATM-test/Image (2).gif")
    };

    /**
     * Samples for .bmp paths, cycled over two entries.
     */
    private static final File[] bmpFiles = new File[] {
            new File("/home/tester/PDrive/tmp/ATM-test/Bump (1).bmp"),
            new File("/home/tester/PDrive/tmp/ATM-test/Bump (2).bmp")
    };

    /**
     * Samples for .pdf paths, cycled over two entries.
     */
    private static final File[] pdfFiles = new File[] {
            new File("/home/tester/PDrive/tmp/ATM-test/Document (1).pdf"),
            new File("/home/tester/PDrive/tmp/ATM-test/Document (2).pdf")
    };

    /**
     * A single entry, so every .doc path gets the same sample; the index returns to 0 right after
     * each use.
     */
    private static final File[] docFiles = new File[] {
            new File("/home/tester/PDrive/tmp/ATM-test/WordDocument-A.doc")
    };

    /**
     * Single sample reused for every .docx path.
     */
    private static final File[] docxFiles = new File[] {
            new File("/home/tester/PDrive/tmp/ATM-test/WordDocument-B.docx")
    };

    /**
     * Single sample reused for every .rtf path.
     */
    private static final File[] rtfFiles = new File[] {
            new File("/home/tester/PDrive/tmp/ATM-test/RichText.rtf")
    };

    private final MainWindow application;

    /**
     * Sets only a fixed menu name; unlike the other actions in this package, it sets no action
     * command or accelerator.
     */
    public CreateTestMaterialAction(MainWindow application) {
        super(application);
        this.application = application;
        setName(new PlainText("Create test material"));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The directory name is fixed, so the run proceeds only for a tree stored in a directory
        // ending in Doe/Output.
        createMaterial("Doe");
    }

    private void createMaterial(String forDir) {
        // Null means no document is open; the run stops with an information dialog before touching
        // the disk.
        FamilyTree familyTree = application.getGenealogyData();
        if (familyTree == null) {
            MessageDialogs.showInformation(application, new PlainText("No document open"));
            return;
        }
        // The open file must be a directory whose path ends in <sep>Doe<sep>Output, e.g.
        // /data/Doe/Output. Otherwise nothing is written; a tree never saved has no file.
        File treeFile = application.getDocument().getFile();
        // The null test comes first, so isDirectory is never called on a missing file. The suffix
        // test uses the platform separator, so on Windows the path must end in \Doe\Output.
        if (treeFile == null || !treeFile.isDirectory()
                || !treeFile.getPath().endsWith(File.separator + forDir + File.separator + "Output")) {
            MessageDialogs.showInformation(application,
                    new PlainText("No existing/matching directory for " + forDir));
            return;
        }
        // If the user declines, nothing is written.
        if (!MessageDialogs.confirm(application,
                new PlainText("Create dummy pictures in \n" + treeFile + " ?"))) {
            return;
        }
        // Uses a HashSet, so a media path shared by several portraits, events or facts gets only
        // one sample file, as far as MediaPath's equals and hashCode treat them as equal.
        Set<MediaPath> materials = new HashSet<MediaPath>();
        for (Person person: familyTree.getPersons()) {
            for (Portrait portrait: person.getPortraits()) {
                materials.add(portrait.getMaterial());
            }
            // Events and facts contribute only when hasMaterial is true; their source material may
            // list several files, and all of them are added.
            for (LifeEvent lifeEvent: person.getLifeEvents()) {
                if (lifeEvent.hasMaterial()) {
                    materials.addAll(lifeEvent.getSource().getSourceMaterial().getFiles());
                }
            }
            for (Fact fact: person.getFacts()) {
                if (fact.hasMaterial()) {
                    materials.addAll(fact.getSource().getSourceMaterial().getFiles());
                }
            }
        }
        // Families contribute only the material of their life events.
        for (Family family: familyTree.getFamilies()) {
            for (LifeEvent lifeEvent: family.getLifeEvents()) {
                if (lifeEvent.hasMaterial()) {
                    materials.addAll(lifeEvent.getSource().getSourceMaterial().getFiles());
                }
            }
        }
        // Empty when no person or family has linked material; this is reported and nothing is
        // written.
        if (materials.isEmpty()) {
            MessageDialogs.showInformation(application, new PlainText("No suitable material found"));
            return;
        }
        // Media paths use forward slashes on any platform. Only paths that begin with
        // Pictures/Import/ are handled; all others are skipped.
        String importPath = "Pictures" + "/" + "Import" + "/";
        String jpgSuffix = ".jpg";
        String pngSuffix = ".png";
        String gifSuffix = ".gif";
        String bmpSuffix = ".bmp";
        String pdfSuffix = ".pdf";
        String docSuffix = ".doc";
        String docxSuffix = ".docx";
        String rtfSuffix = ".rtf";
        // One rotating index per sample array. Each index grows by at most one per path and is
        // reset when it reaches the array length, so it is always a valid position when read.
        int portraitIndex = 0;
        int pngIndex = 0;
        int gifIndex = 0;
        int bmpIndex = 0;
        int pdfIndex = 0;
        int docIndex = 0;
        int docxIndex = 0;
        int rtfIndex = 0;
        // Iterates over a copy of the set. HashSet order is unspecified, so which sample lands at
        // which path can differ between runs.
        for (MediaPath materialPath: new ArrayList<MediaPath>(materials)) {
            if (materialPath.getPath().startsWith(importPath)) {
                if (materialPath.getPath().endsWith(jpgSuffix)) {
                    // Resolves the relative media path under the Output directory, e.g.
                    // Pictures/Import/a.jpg becomes .../Doe/Output/Pictures/Import/a.jpg.
                    File destFile = new File(treeFile, materialPath.getPath());
                    // An existing file is kept as it is. The continue also skips the index resets
                    // below, which does no harm because no index was advanced on this pass.
                    if (destFile.exists()) {
                        continue;
                    }
                    // The index advances before the copy, so a failed copy still uses up this
                    // sample.
                    File sourceFile = portraitFiles[portraitIndex++];
                    try {
                        // Creates Pictures/Import and any subdirectories the media path names;
                        // Files.copy fails if the parent is missing.
                        destFile.getParentFile().mkdirs();
                        // Without a REPLACE_EXISTING option, this throws if the target appeared in
                        // the meantime. Any exception is caught and logged with both paths, and
                        // the loop goes on to the next path.
                        Files.copy(sourceFile.toPath(), destFile.toPath());
                        logger.debug("Copied " + sourceFile + " to " + destFile);
                    } catch (Exception err) {
                        logger.error("Failed to copy " + sourceFile + " to " + destFile);
                    }
                } else if (materialPath.getPath().endsWith(pngSuffix)) {
                    File destFile = new File(treeFile, materialPath.getPath());
                    if (destFile.exists()) {
                        continue;
                    }
                    File sourceFile = pngFiles[pngIndex++];
                    try {
                        destFile.getParentFile().mkdirs();
                        Files.copy(sourceFile.toPath(), destFile.toPath());
                        logger.debug("Copied " + sourceFile + " to " + destFile);
                    } catch (Exception err) {
                        logger.error("Failed to copy " + sourceFile + " to " + destFile);
                    }
                } else if (materialPath.getPath().endsWith(gifSuffix)) {
                    File destFile = new File(treeFile, materialPath.getPath());
                    if (destFile.exists()) {
                        continue;
                    }
                    File sourceFile = gifFiles[gifIndex++];
                    try {
                        destFile.getParentFile().mkdirs();
                        Files.copy(sourceFile.toPath(), destFile.toPath());
                        logger.debug("Copied " + sourceFile + " to " + destFile);
                    } catch (Exception err) {
                        logger.error("Failed to copy " + sourceFile + " to " + destFile);
                    }
                }
                // Starts a second if chain. A path has only one of these suffixes, so at most one
                // branch in either chain copies a file for it.
                if (materialPath.getPath().endsWith(bmpSuffix)) {
                    File destFile = new File(treeFile, materialPath.getPath());
                    if (destFile.exists()) {
                        continue;
                    }
                    File sourceFile = bmpFiles[bmpIndex++];
                    try {
                        destFile.getParentFile().mkdirs();
                        Files.copy(sourceFile.toPath(), destFile.toPath());
                        logger.debug("Copied " + sourceFile + " to " + destFile);
                    } catch (Exception err) {
                        logger.error("Failed to copy " + sourceFile + " to " + destFile);
                    }
                } else if (materialPath.getPath().endsWith(pdfSuffix)) {
                    File destFile = new File(treeFile, materialPath.getPath());
                    if (destFile.exists()) {
                        continue;
                    }
                    File sourceFile = pdfFiles[pdfIndex++];
                    try {
                        destFile.getParentFile().mkdirs();
                        Files.copy(sourceFile.toPath(), destFile.toPath());
                        logger.debug("Copied " + sourceFile + " to " + destFile);
                    } catch (Exception err) {
                        logger.error("Failed to copy " + sourceFile + " to " + destFile);
                    }
                } else if (materialPath.getPath().endsWith(docSuffix)) {
                    File destFile = new File(treeFile, materialPath.getPath());
                    if (destFile.exists()) {
                        continue;
                    }
                    File sourceFile = docFiles[docIndex++];
                    try {
                        destFile.getParentFile().mkdirs();
                        Files.copy(sourceFile.toPath(), destFile.toPath());
                        logger.debug("Copied " + sourceFile + " to " + destFile);
                    } catch (Exception err) {
                        logger.error("Failed to copy " + sourceFile + " to " + destFile);
                    }
                } else if (materialPath.getPath().endsWith(docxSuffix)) {
                    File destFile = new File(treeFile, materialPath.getPath());
                    if (destFile.exists()) {
                        continue;
                    }
                    File sourceFile = docxFiles[docxIndex++];
                    try {
                        destFile.getParentFile().mkdirs();
                        Files.copy(sourceFile.toPath(), destFile.toPath());
                        logger.debug("Copied " + sourceFile + " to " + destFile);
                    } catch (Exception err) {
                        logger.error("Failed to copy " + sourceFile + " to " + destFile);
                    }
                } else if (materialPath.getPath().endsWith(rtfSuffix)) {
                    File destFile = new File(treeFile, materialPath.getPath());
                    if (destFile.exists()) {
                        continue;
                    }
                    File sourceFile = rtfFiles[rtfIndex++];
                    try {
                        destFile.getParentFile().mkdirs();
                        Files.copy(sourceFile.toPath(), destFile.toPath());
                        logger.debug("Copied " + sourceFile + " to " + destFile);
                    } catch (Exception err) {
                        logger.error("Failed to copy " + sourceFile + " to " + destFile);
                    }
                }
            }
            // Cycle through the sample files of each type
            if (portraitIndex == portraitFiles.length) {
                portraitIndex = 0;
            }
            if (pngIndex == pngFiles.length) {
                pngIndex = 0;
            }
            if (gifIndex == gifFiles.length) {
                gifIndex = 0;
            }
            // For example, with two bmp samples the index goes 0, then 1, then is reset to 0 for
            // the third .bmp path.
            if (bmpIndex == bmpFiles.length) {
                bmpIndex = 0;
            }
            if (pdfIndex == pdfFiles.length) {
                pdfIndex = 0;
            }
            if (docIndex == docFiles.length) {
                docIndex = 0;
            }
            if (docxIndex == docxFiles.length) {
                docxIndex = 0;
            }
            if (rtfIndex == rtfFiles.length) {
                rtfIndex = 0;
            }
        }
        // Shown once every path has been tried, even if some copies failed; failures appear only
        // in the log.
        MessageDialogs.showInformation(application, new PlainText("Ready"));
    }

}
