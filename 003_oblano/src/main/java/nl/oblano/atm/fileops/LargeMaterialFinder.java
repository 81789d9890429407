/*
 * Scans the genealogy data for media files that exceed the configured limits and returns the hits
 * as tables that are reused between runs. getLargeFiles measures the size on disk of the source
 * material attached to each person's life events and facts, and then to each family's life events.
 * getLargePortraits reads each person's portrait images and flags those that are wider or taller
 * than the maximum, or that cannot be read. Both methods reset a shared volatile cancel flag on
 * entry, report progress from 0 to 100, and skip any material already seen in the same run. As a
 * result, a file used by several records appears once, under the first owner found.
 */
package nl.oblano.atm.fileops;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.FileSize;
import nl.oblano.atm.data.general.MaterialCategory;
import nl.oblano.atm.data.general.MaterialStatus;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.atm.text.DimensionText;
import nl.oblano.atm.table.column.ColumnType;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.atm.gui.check.table.impl.MaterialTable;
import nl.oblano.atm.gui.check.table.impl.PortraitTable;
import nl.oblano.core.FileTypes;
import nl.oblano.core.ProgressTask;
import nl.oblano.core.Task;
import nl.oblano.text.EnumLabel;
import nl.oblano.text.Messages;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds large material files (pictures and documents) and returns them in a MaterialTable.
 * Finds large portraits and returns them in a PortraitTable.
 */
public final class LargeMaterialFinder extends ProgressTask implements Task {

    private static final Logger logger = LoggerFactory.getLogger(LargeMaterialFinder.class);

    /**
     * Shared result label for portraits whose file is absent or cannot be read as an image.
     */
    private final static TextItem missingStatus = new EnumLabel<>(MaterialStatus.MISSING);

    private final MainWindow app;
    private final ExportFolders fileLocator;
    /**
     * Built on the first call and kept afterwards; later runs clear and refill this same instance,
     * so a caller holding it sees the new rows.
     */
    private MaterialTable largeFilesTable;
    private PortraitTable largePortraitsTable;
    /**
     * Volatile so that a cancel() issued from another thread is seen by the scan loops, which test
     * it between records.
     */
    private volatile boolean cancelled;

    public LargeMaterialFinder(final MainWindow app) {
        super();
        this.app = app;
        fileLocator = app.getFamilyTreeController().getExportFolders();
    }

    @Override
    public void cancel() {
        // The scan stops at its next flag check, not at once, so a size lookup or image read that
        // is under way still completes.
        cancelled = true;
    }

    public MaterialTable getLargeFiles() {
        // Cleared on entry so that a cancel from an earlier run does not abort this one; a cancel
        // issued before this call starts is therefore lost.
        cancelled = false;
        setProgressRange(0, 100);
        MaterialTable table = largeFilesTable;
        if (table == null) {
            table = new MaterialTable("LargeMaterial");
            table.setTitle(TextKeys.keyOf("Title|LargeFiles"));
            table.setCheckKind(CheckKind.MATERIAL_LARGE_FILES);
            table.addColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name");
            table.addColumn("Header|File");
            table.addColumn("Header|Size", FileSize.class);
            // Index 2 is the zero-based position of the "File" column added above, which holds the
            // material.
            table.getColumnTypes().put(ColumnType.MATERIAL, 2);
            largeFilesTable = table;
        }
        // The option is in kilobytes and File.length() returns bytes, so 500 KB becomes 512000
        // bytes for the comparison.
        final long maxKbFileSize = app.getOptions().getMaxFileSizeKb() * 1024;
        final List<Person> persons = app.getGenealogyData().getPersons();
        final List<Family> families = app.getGenealogyData().getFamilies();
        // A TreeSet finds duplicates through ordering rather than equals, so Material must be
        // comparable.
        final Set<Material> handledFiles = new TreeSet<>();
        final List<PersonRow> rows = new ArrayList<>();
        int count = 0;
        // Starts at -1 so that the first computed percentage always differs from it and gets
        // reported.
        int lastPerc = -1;
        int start = 0;
        // Persons
        for (final Person person : persons) {
            if (cancelled) {
                break;
            }
            for (final LifeEvent lifeEvent : person.getLifeEvents()) {
                if (cancelled) {
                    break;
                }
                if (lifeEvent.hasSource() && lifeEvent.getSource().hasMaterial()) {
                    final SourceMaterial sourceMaterial = lifeEvent.getSource().getSourceMaterial();
                    for (final Material material : sourceMaterial.getMaterials()) {
                        if (!handledFiles.contains(material)) {
                            // Check size
                            final long fileSize = getFileSize(material);
                            if (fileSize > maxKbFileSize) {
                                final PersonRow row = new PersonRow(person, material, new FileSize(fileSize));
                                row.setDetail(MaterialCategory.LIFE_EVENT);
                                rows.add(row);
                            }
                            // Recorded whether or not the file is large, so each material is
                            // measured at most once per run.
                            handledFiles.add(material);
                        }
                    }
                }
            }
            for (final Fact fact : person.getFacts()) {
                if (cancelled) {
                    break;
                }
                if (fact.hasSource() && fact.getSource().hasMaterial()) {
                    final SourceMaterial sourceMaterial = fact.getSource().getSourceMaterial();
                    for (final Material material : sourceMaterial.getMaterials()) {
                        if (!handledFiles.contains(material)) {
                            // Check size
                            final long fileSize = getFileSize(material);
                            if (fileSize > maxKbFileSize) {
                                final PersonRow row = new PersonRow(person, material, new FileSize(fileSize));
                                row.setDetail(MaterialCategory.PERSON);
                                rows.add(row);
                            }
                            handledFiles.add(material);
                        }
                    }
                }
            }
            count++;
            // Persons fill the first 85% of the bar; with 200 persons, after 50 of them the value
            // is 0 + 50 * 85.0 / 200 = 21.25, which truncates to 21. The division only runs inside
            // the loop, so an empty list never divides by zero.
            final int perc = (int) (start + count * 85.0 / persons.size());
            // setProgress is called only when the whole-number percentage changes, not once per
            // person.
            if (lastPerc != perc) {
                lastPerc = perc;
                setProgress(perc, null);
            }
        }
        // Families
        count = 0;
        // Families fill the remaining 15%; with 10 families, after 4 of them the value is 85 + 4 *
        // 15.0 / 10 = 91.
        start = (int) (start + 85.0);
        for (final Family family : families) {
            if (cancelled) {
                break;
            }
            for (final LifeEvent lifeEvent : family.getLifeEvents()) {
                if (cancelled) {
                    break;
                }
                if (lifeEvent.hasSource() && lifeEvent.getSource().hasMaterial()) {
                    final SourceMaterial sourceMaterial = lifeEvent.getSource().getSourceMaterial();
                    for (final Material material : sourceMaterial.getMaterials()) {
                        if (!handledFiles.contains(material)) {
                            // Check size
                            final long fileSize = getFileSize(material);
                            if (fileSize > maxKbFileSize) {
                                // Family hits are listed under the husband, with FAMILY as the
                                // detail.
                                final PersonRow row = new PersonRow(family.getHusband(), material, new FileSize(fileSize));
                                row.setDetail(MaterialCategory.FAMILY);
                                rows.add(row);
                            }
                            handledFiles.add(material);
                        }
                    }
                }
            }
            count++;
            final int perc = (int) (start + count * 15.0 / families.size());
            if (lastPerc != perc) {
                lastPerc = perc;
                setProgress(perc, null);
            }
        }
        // On cancel the previous rows stay in the table untouched and the caller gets null.
        if (cancelled) {
            return null;
        }
        // Fill table
        table.clear();
        table.addRows(rows);
        setProgress(100, null);
        return table;
    }

    public PortraitTable getLargePortraits() {
        cancelled = false;
        setProgressRange(0, 100);
        PortraitTable table = largePortraitsTable;
        if (table == null) {
            table = new PortraitTable();
            table.setTitle(TextKeys.keyOf("Title|LargePortraits"));
            table.setCheckKind(CheckKind.MATERIAL_LARGE_PORTRAITS);
            table.addColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name");
            table.addColumn("Header|File");
            table.addColumn("Header|Size");
            table.getColumnTypes().put(ColumnType.MATERIAL, 2);
            table.getColumnTypes().put(ColumnType.RESULT, 3);
            largePortraitsTable = table;
        }
        final Dimension max = app.getOptions().getMaxPortraitSize();
        final List<Person> persons = app.getGenealogyData().getPersons();
        final Set<Material> handledFiles = new TreeSet<>();
        final List<PersonRow> rows = new ArrayList<>();
        int count = 0;
        int lastPerc = -1;
        // Persons
        for (final Person person : persons) {
            if (cancelled) {
                break;
            }
            for (final Portrait portrait : person.getPortraits()) {
                if (cancelled) {
                    break;
                }
                // The material is recorded before the check, so a portrait that is missing,
                // unreadable or too large is reported once even when several persons share it.
                if (!handledFiles.contains(portrait.getMaterial())) {
                    handledFiles.add(portrait.getMaterial());
                    // Check size
                    final TextItem result;
                    final Dimension dimension = getImageDimension(portrait);
                    if (dimension == null) {
                        // Image missing or unreadable
                        result = missingStatus;
                    } else if (dimension.width > max.width || dimension.height > max.height) {
                        result = new DimensionText(dimension);
                    } else {
                        // Portraits within the limits add no row; the loop moves on to the next
                        // portrait.
                        continue;
                    }
                    final PersonRow row = new PersonRow(person, portrait, result);
                    row.setDetail(MaterialCategory.PERSON);
                    rows.add(row);
                }
            }
            count++;
            // Integer arithmetic: with 3 persons, after the first one the value is 1 * 100 / 3 =
            // 33.
            final int perc = count * 100 / persons.size();
            if (lastPerc != perc) {
                lastPerc = perc;
                setProgress(perc, null);
            }
        }
        if (cancelled) {
            return null;
        }
        // Fill table
        table.clear();
        table.addRows(rows);
        setProgress(100, null);
        return table;
    }

    /**
     * Resolves the material to its media file through the export folders and returns its length in
     * bytes, or -1 when the file does not exist.
     */
    private long getFileSize(final Material material) {
        final File file = fileLocator.getMediaFile(material);
        if (file.exists()) {
            return file.length();
        }
        return -1;
    }

    /**
     * Returns null both when the file does not exist and when reading it throws; a read failure is
     * logged with a translated message and is not passed on to the caller.
     */
    private Dimension getImageDimension(final Portrait portrait) {
        final File file = fileLocator.getMediaFile(portrait.getMaterial());
        if (!file.exists()) {
            return null;
        }
        try {
            final BufferedImage bufferedImage = FileTypes.readImage(file);
            return new Dimension(bufferedImage.getWidth(), bufferedImage.getHeight());
        } catch (final Exception e) {
            logger.error(Messages.translate("Msg|FailedToLoadImage", file), e);
            return null;
        }
    }

}
