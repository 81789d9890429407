/*
 * Scans the genealogy data for source files larger than the configured byte limit, and for
 * portraits that are wider or taller than the configured image size or cannot be read. It fills
 * reusable popup tables with one row per hit. Each create method resets the cancel flag and builds
 * its table once, caching it in a field. It collects rows into a local list and replaces the
 * table's rows only when the scan finished; a cancelled scan returns null and leaves the earlier
 * rows in place. Progress goes through the inherited notifier in the range 0 to 100.
 */
package nl.oblano.atm.material;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.CellValue;
import nl.oblano.atm.data.general.LinkData;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.text.DimensionText;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.check.tabs.LargePortraitsPopupFactory;
import nl.oblano.atm.check.tabs.SingleActionCheckPopupFactory;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Translatable;
import nl.oblano.util.CancelListener;
import nl.oblano.util.ImageUtils;
import nl.oblano.util.ProgressNotifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class finds material sources and portraits that are larger than the limit specified in the settings.
 */
public final class LargeMaterialReport extends ProgressNotifier implements CancelListener {

  private static final Logger log = LoggerFactory.getLogger(LargeMaterialReport.class);
  private static final Translatable missingStatus = new EnumLabel<>(MaterialStatus.MISSING);

  private final MainWindow app;
  private final FamilyTreeFolders materials;
  private SingleActionCheckPopupFactory largeFilesTable;
  private LargePortraitsPopupFactory largePortraitsTable;
  /**
   * Volatile so that a cancel set from another thread is seen by the running scan loops, which
   * check it once per person or family.
   */
  private volatile boolean cancelled;


  public LargeMaterialReport(final MainWindow app) {
    this.app = app;
    this.materials = app.getFileHandler().getFolders();
  }


  @Override
  public void onCancel() {
    cancelled = true;
  }


  public SingleActionCheckPopupFactory createLargeFilesTable() {
    // Cleared at the start so that a cancel from an earlier run does not stop this one at once.
    cancelled = false;

    fireProgress(0, 100);
    SingleActionCheckPopupFactory table = largeFilesTable;
    // The table and its columns are created on the first call only; later calls reuse the cached
    // instance and just swap its rows.
    if (table == null) {
      table = new SingleActionCheckPopupFactory("LargeMaterial");
      table.setDialogTitle(Literals.literal("Title|LargeFiles"));
      table.addColumn("Header|Id", Integer.class);
      table.addColumn("Header|Name");
      table.addColumn("Header|File");
      table.addColumn("Header|Size", CellValue.class);
      // Index 2 is the zero-based position of the File column (Id 0, Name 1, File 2).
      table.getColumnIndexes().put(ColumnKey.MATERIAL, 2);
      largeFilesTable = table;
    }

    // The setting is multiplied by 1024 to compare it with File.length() in bytes, so a setting of
    // 500 gives a limit of 512000 bytes.
    final long maxSize = app.getSettings().getMaximumFileSize() * 1024;
    List<Person> persons = app.getGenealogyData().getPersons();
    List<Family> families = app.getGenealogyData().getFamilies();
    // Shared by the person and family loops, so a file used by several events is measured and
    // listed at most once, under the first owner met. The TreeSet uses MediaPath's ordering to
    // detect repeats.
    Set<MediaPath> checked = new TreeSet<>();
    List<PersonRow> rows = new ArrayList<>();

    // Checking persons
    int p = 0;
    // Persons take the progress range 0 to 85 and families take 85 to 100.
    int base = 0;
    int previousProgress = -1;
    for (Person person : persons) {
      if (cancelled) {
        break;
      }
      for (Sourced event : person.getEvents()) {
        if (event.hasSource() && event.getSource().hasMaterial()) {
          for (MediaPath path : event.getSource().getSourceMaterial().getFiles()) {
            if (checked.contains(path)) {
              continue;
            }
            // Check file size
            long size = getFileSize(path);
            // A missing file yields -1 from getFileSize, so with a non-negative limit it is never
            // reported.
            if (size > maxSize) {
              final PersonRow row = new PersonRow(person, path, new CellValue(size));
              row.setLinkData(new LinkData(event));
              rows.add(row);
            }
            // Recorded whether or not the file was large, so later references to it are skipped.
            checked.add(path);
          }
        }
      }
      p++;
      // With 200 persons, after 50 of them this gives 50 * 85 / 200 = 21.25, truncated to 21; a
      // status is sent only when this whole number changes.
      int progress = (int) (base + (p * 85.0 / persons.size()));
      if (previousProgress != progress) {
        previousProgress = progress;
        fireStatus(progress, null);
      }
    }

    // Checking families
    base = (int) (base + (85.0));
    p = 0;
    for (Family family : families) {
      if (cancelled) {
        break;
      }
      for (LifeEvent lifeEvent : family.getLifeEvents()) {
        if (lifeEvent.hasSource() && lifeEvent.getSource().hasMaterial()) {
          for (MediaPath path : lifeEvent.getSource().getSourceMaterial().getFiles()) {
            if (checked.contains(path)) {
              continue; // already checked
            }

            // Check file size
            long size = getFileSize(path);
            if (size > maxSize) {
              // A family row is shown under the husband, and its link points to the family rather
              // than to the event.
              final PersonRow row = new PersonRow(family.getHusband(), path, new CellValue(size));
              row.setLinkData(new LinkData(family));
              rows.add(row);
            }
            checked.add(path);
          }
        }
      }
      p++;
      int progress = (int) (base + (p * 15.0 / families.size()));
      if (previousProgress != progress) {
        previousProgress = progress;
        fireStatus(progress, null);
      }
    }

    // When cancelled, the table is neither cleared nor refilled, so it keeps its earlier rows.
    if (cancelled) {
      return null;
    }

    table.clearRows();
    table.addRows(rows);

    fireStatus(100, null);

    return table;
  }


  public LargePortraitsPopupFactory createLargePortraitsTable() {
    cancelled = false;

    fireProgress(0, 100);
    LargePortraitsPopupFactory table = largePortraitsTable;
    if (table == null) {
      table = new LargePortraitsPopupFactory();
      table.setDialogTitle(Literals.literal("Title|LargePortraits"));
      table.setHelpTopic(ActionType.MATERIAL_LARGE_PORTRAITS);
      table.addColumn("Header|Id", Integer.class);
      table.addColumn("Header|Name");
      table.addColumn("Header|File");
      table.addColumn("Header|Size");
      table.getColumnIndexes().put(ColumnKey.MATERIAL, 2);
      // The Size column (index 3) holds the result text: either the image size or the missing
      // status.
      table.getColumnIndexes().put(ColumnKey.RESULT, 3);
      largePortraitsTable = table;
    }

    final Dimension maxSize = app.getSettings().getMaximumImageSize();
    List<Person> persons = app.getGenealogyData().getPersons();
    Set<MediaPath> checked = new TreeSet<>();
    List<PersonRow> rows = new ArrayList<>();

    // Checking persons
    int personNumber = 0;
    int progress = 0;
    int previousProgress = -1;
    for (Person person : persons) {
      if (cancelled) {
        break;
      }
      for (Portrait portrait : person.getPortraits()) {
        // Also checked per portrait, because each portrait may need an image read, so a cancel
        // takes effect between images and not only between persons.
        if (cancelled) {
          break;
        }
        if (checked.contains(portrait.getMaterial())) {
          continue;
        }
        // Marked before measuring, so a file that is shared, missing or unreadable is examined
        // only once.
        checked.add(portrait.getMaterial());
        final Dimension portraitSize = getImageDimension(portrait);
        final Translatable status;
        // A null size means the file is absent or could not be decoded; such portraits are listed
        // with the missing status.
        if (portraitSize == null) {
          status = missingStatus;
        }
        else if(portraitSize.width > maxSize.width || portraitSize.height > maxSize.height) {
          status = new DimensionText(portraitSize);
        }
        else {
          continue;
        }

        final PersonRow row = new PersonRow(person, portrait, status);
        row.setLinkData(LinkData.PORTRAIT);
        rows.add(row);
      }
      personNumber++;
      // Integer division: with 3 persons this reports 33, 66 and then 100.
      progress = personNumber * 100 / persons.size();
      if (previousProgress != progress) {
        previousProgress = progress;
        fireStatus(progress, null);
      }
    }

    if (cancelled) {
      return null;
    }

    table.clearRows();
    table.addRows(rows);

    fireStatus(100, null);

    return table;
  }


  /**
   * Returns the length in bytes, or -1 when the resolved file does not exist.
   */
  private long getFileSize(final MediaPath path) {
    final File file = materials.getMediaFile(path);
    if (file.exists()) {
      return file.length();
    }
    return -1;
  }


  /**
   * Returns null when the file is absent or reading fails; read errors are logged rather than
   * thrown, so one bad image does not stop the scan.
   */
  private Dimension getImageDimension(final Portrait portrait) {
    File file = materials.getMediaFile(portrait.getMaterial());
    if (!file.exists()) {
      return null;
    }
    try {
      BufferedImage img = ImageUtils.read(file);
      return new Dimension(img.getWidth(), img.getHeight());
    }
    catch (Exception e) {
      log.error(Messages.getText("Msg|FailedToLoadImage", file), e);
    }
    return null;
  }

}
