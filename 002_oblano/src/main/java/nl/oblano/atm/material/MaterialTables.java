/*
 * Builds four check tables about material files: files used by more than one entry, events whose
 * source holds unsupported material, files lying in the unused-material folder, and scan pages
 * whose record title does not follow the expected name. Each table is created once with its
 * columns and cached in a field; later calls clear it and fill it again. Only createSharedMaterial
 * checks the cancel flag; when cancelled it returns null and leaves the earlier rows in place.
 * Family events are shown under the husband.
 */
package nl.oblano.atm.material;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.data.general.LinkData;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.text.Labels;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.TableRow;
import nl.oblano.atm.check.tabs.FileNameCheckPopupFactory;
import nl.oblano.atm.check.tabs.SingleActionCheckPopupFactory;
import nl.oblano.atm.check.tabs.UnsupportedMaterialTab;
import nl.oblano.atm.check.tabs.UnusedMaterialTab;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.Literals;
import nl.oblano.util.CancelListener;

/**
 * This class creates tables regarding material files.
 */
public final class MaterialTables implements CancelListener {

  private final MainWindow app;
  private final FamilyTreeFolders materials;
  private FileNameCheckPopupFactory sharedTable;
  private UnsupportedMaterialTab unsupportedTable;
  private UnusedMaterialTab unusedTable;
  private SingleActionCheckPopupFactory deviantTitleTable;
  /**
   * Volatile so that a cancel from another thread is seen by the shared-material loops.
   */
  private volatile boolean cancelled;


  public MaterialTables(final MainWindow app) {
    this.app = app;
    this.materials = app.getFileHandler().getFolders();
  }


  @Override
  public void onCancel() {
    cancelled = true;
  }


  public FileNameCheckPopupFactory createSharedMaterial() {
    // Reset at the start so that an earlier cancel does not stop this run at once.
    cancelled = false;
    FileNameCheckPopupFactory table = sharedTable;
    if (table == null) {
      table = new FileNameCheckPopupFactory("SharedMaterial");
      table.setDialogTitle(Literals.literal("Title|SharedMaterial"));
      table.setHelpTopic(ActionType.MATERIAL_SHARED);
      // Column 3 is File, so shared entries end up grouped by file name.
      table.setSortColumn(3);
      table.addColumn("Header|Id", Integer.class);
      table.addColumn("Header|Name");
      table.addColumn("Header|Field");
      table.addColumn("Header|File");
      table.getColumnIndexes().put(ColumnKey.EVENT_INFO, 2);
      table.getColumnIndexes().put(ColumnKey.MATERIAL, 3);
      sharedTable = table;
    }

    // One entry per portrait and one per event that has material, collected for persons first and
    // then for families.
    List<MaterialEntry> entries = new ArrayList<>();
    for (Person person : app.getGenealogyData().getPersons()) {
      if (cancelled) {
        break;
      }
      for (Portrait portrait : person.getPortraits()) {
        entries.add(new MaterialEntry(person, portrait));
      }
      for (Sourced event : person.getEvents()) {
        if (event.hasMaterial()) {
          entries.add(new MaterialEntry(person, event));
        }
      }
    }
    for (Family family : app.getGenealogyData().getFamilies()) {
      if (cancelled) {
        break;
      }
      for (LifeEvent lifeEvent : family.getLifeEvents()) {
        if (lifeEvent.hasMaterial()) {
          entries.add(new MaterialEntry(family, lifeEvent));
        }
      }
    }
    if (cancelled) {
      return null;
    }

    Set<MaterialEntry> shared = new HashSet<>();
    // Each pair is compared once. The outer loop stops before the last entry because it has no
    // later partner. Both members of a matching pair go into a set, so an entry that shares files
    // with several others yields one row. For example, if A and C share a file and B shares none,
    // the set holds A and C.
    for (int i = 0; i < entries.size() - 1 && !cancelled; i++) {
      final MaterialEntry firstEntry = entries.get(i);
      for (int j = i + 1; j < entries.size(); j++) {
        final MaterialEntry secondEntry = entries.get(j);
        if (firstEntry.hasMaterialIn(secondEntry.getMaterials())) {
          shared.add(firstEntry);
          shared.add(secondEntry);
        }
      }
    }
    if (cancelled) {
      return null;
    }

    List<PersonRow> rows = new ArrayList<>();
    for (MaterialEntry e:new ArrayList<>(shared)) {
      if (cancelled) {
        break;
      }
      PersonRow row;
      if (e.getPortrait() !=  null) {
        MaterialRef mediaCellValue = new MaterialRef(e.getMainMaterial());
        // Portrait entries are only built with a Person owner, so this cast holds.
        row = new PersonRow((Person)e.getOwner(), Labels.portrait, mediaCellValue);
        row.setLinkData(new LinkData(e.getPortrait()));
      }
      else {
        Person person;
        if (e.getOwner() instanceof Person) {
          person = (Person) e.getOwner();
        }
        else {
          // Any owner that is not a person is taken to be a family, and its row is shown under the
          // husband.
          person = ((Family)e.getOwner()).getHusband();
        }
        // Event rows show the whole source material; portrait rows show only the portrait's file.
        MaterialRef mediaCellValue = new MaterialRef(e.getEvent().getSource().getSourceMaterial());
        row = new PersonRow(person, new MaterialView(e.getOwner(),e.getEvent()), mediaCellValue);
        row.setLinkData(new LinkData(e.getEvent()));
      }
      rows.add(row);
    }
    if (cancelled) {
      return null;
    }

    table.clearRows();
    table.addRows(rows);

    return table;
  }


  public UnsupportedMaterialTab createUnsupportedMaterial() {
    UnsupportedMaterialTab table = unsupportedTable;
    if (table == null) {
      table = new UnsupportedMaterialTab();
      table.setDialogTitle(Literals.literal("Title|UnsupportedMaterial"));
      table.setHelpTopic(ActionType.MATERIAL_UNSUPPORTED);
      table.addColumn("Header|Id", Integer.class);
      table.addColumn("Header|Name");
      table.addColumn("Header|Field");
      table.addColumn("Header|File");
      table.getColumnIndexes().put(ColumnKey.EVENT_INFO, 2);
      table.getColumnIndexes().put(ColumnKey.MATERIAL, 3);
      unsupportedTable = table;
    }
    else {
      table.clearRows();
    }

    // Add events with unsupported material
    for (Person person : app.getGenealogyData().getPersons()) {
      for (Sourced event : person.getEvents()) {
        // Non-null only when the event has material and that material reports unsupported content.
        MediaPath unsupportedMaterial = getEventMaterial(event);
        if (unsupportedMaterial != null) {
          // When getEventMaterial is non-null, the event has material, so toEventSource never
          // returns null here.
          PersonRow row = new PersonRow(person, toEventSource(person, event), unsupportedMaterial);
          row.setLinkData(new LinkData(event));
          table.addRow(row);
        }
      }
    }
    for (Family family : app.getGenealogyData().getFamilies()) {
      for (LifeEvent lifeEvent : family.getLifeEvents()) {
        MediaPath unsupportedMaterial = getEventMaterial(lifeEvent);
        if (unsupportedMaterial != null) {
          PersonRow row = new PersonRow(family.getHusband(), toEventSource(family, lifeEvent), unsupportedMaterial);
          row.setLinkData(new LinkData(family));
          table.addRow(row);
        }
      }
    }

    return table;
  }


  public UnusedMaterialTab createUnusedMaterial() {
    UnusedMaterialTab table = unusedTable;
    if (table == null) {
      table = new UnusedMaterialTab();
      table.setDialogTitle(Literals.literal("Title|UnusedMaterial"));
      table.setHelpTopic(ActionType.MATERIAL_UNUSED);
      table.addColumn("Header|File");
      table.getColumnIndexes().put(ColumnKey.MATERIAL, 0);
      unusedTable = table;
    }
    else {
      table.clearRows();
    }

    File folder = materials.getUnusedFolder();
    // When the unused folder is missing or is not a directory, the table stays empty.
    if (folder.isDirectory()) {
      for (File file : FileUtils.listFiles(folder)) {
        table.addRow(new TableRow(materials.toMediaPath(file)));
      }
    }

    return table;
  }


  private static MaterialView toEventSource(final GenealogyEntity entity, final Sourced event) {
    if (event.hasMaterial()) {
      return new MaterialView(entity, event);
    }
    return null;
  }


  private static MediaPath getEventMaterial(final Sourced event) {
    if (event.hasMaterial() && event.getSource().getSourceMaterial().hasUnsupportedMaterial()) {
      return event.getSource().getSourceMaterial().getUnsupportedMaterial();
    }
    return null;
  }


  public SingleActionCheckPopupFactory createDeviantTitleMaterial() {
    SingleActionCheckPopupFactory table = deviantTitleTable;
    if (table == null) {
      table = new SingleActionCheckPopupFactory("ScanPagesWithDeviantTitle");
      table.setDialogTitle(Literals.literal("Title|ScanPagesWithDeviantTitle"));
      table.addColumn("Header|Id", Integer.class);
      table.addColumn("Header|Name");
      table.addColumn("Header|Field");
      table.addColumn("Header|File");
      table.addColumn("Header|Title");
      table.getColumnIndexes().put(ColumnKey.MATERIAL, 3);
      deviantTitleTable = table;
    }
    else {
      table.clearRows();
    }

    // Maps each path string to every entry that references it. It is built once per call and used
    // to tell whether a scan is shared.
    Map<String, List<MaterialEntry>> materialMap = MaterialUtils.groupByPath(app.getGenealogyData());

    for (Person person : app.getGenealogyData().getPersons()) {
      for (Sourced event : person.getEvents()) {
        // Only events whose material has a source record are checked, since the title comes from
        // that record.
        if (event.hasMaterial() && event.getSource().getSourceMaterial().getSourceRecord() != null) {
          final String objectTitle;
          final String titleText = event.getSource().getSourceMaterial().getSourceRecord().getTitle();
          // A missing title becomes an empty string so that the equals and startsWith checks below
          // work.
          if (titleText == null) {
            objectTitle = "";
          }
          else {
            objectTitle = titleText;
          }
          if (matchesPersonTitle(person, event, objectTitle)) {
            continue;
          }
          final MediaPath scanPath = event.getSource().getSourceMaterial().getFirstFile();
          // Scans shared with other entries are also checked against the shared file name.
          final List<MaterialEntry> sharedMaterial = materialMap.get(scanPath.getPath());
          // A list size other than 1 means another entry uses the same scan, so the shared naming
          // rule gets a chance before the row is reported.
          if (sharedMaterial.size() != 1) {
            if (matchesSharedTitle(person, event, objectTitle, sharedMaterial)) {
              continue;
            }
          }
          // The row holds the scan path and the record title, shown in the Title column.
          PersonRow row = new PersonRow(person, new MaterialView(person, event), scanPath, objectTitle);
          row.setLinkData(new LinkData(event));
          table.addRow(row);
        }
      }
    }
    // Family events are checked against the full prefix only, with no shared-file rule.
    for (Family family : app.getGenealogyData().getFamilies()) {
      for (LifeEvent lifeEvent : family.getLifeEvents()) {
        if (lifeEvent.hasMaterial() && lifeEvent.getSource().getSourceMaterial().getSourceRecord() != null) {
          final String objectTitle;
          final String titleText = lifeEvent.getSource().getSourceMaterial().getSourceRecord().getTitle();
          final MediaPath scanPath = lifeEvent.getSource().getSourceMaterial().getFirstFile();
          if (titleText == null) {
            objectTitle = "";
          }
          else {
            objectTitle = titleText;
          }
          if (matchesFamilyTitle(family, lifeEvent, objectTitle)) {
            continue;
          }
          PersonRow row = new PersonRow(family.getHusband(), new MaterialView(family, lifeEvent), scanPath, objectTitle);
          row.setLinkData(new LinkData(family));
          table.addRow(row);
        }
      }
    }

    return table;
  }


  /**
   * First accepts a title equal to the full event prefix, or the prefix followed by a space and
   * more text; so for a prefix "P", "P 2" passes but "P2" does not. When the material has the
   * standard path, the short detail is accepted the same way, and so is a title that the detail
   * starts with at a word boundary.
   */
  private static boolean matchesPersonTitle(final Person person, final Sourced event, final String objectTitle) {
    final String fullPrefix = MaterialPaths.getEventNamePrefix(person, EventType.getEventType(event));
    if (objectTitle.equals(fullPrefix) || objectTitle.startsWith(fullPrefix + ' ')) {
      return true;
    }

    final String baseName = MaterialPaths.getPersonBaseName(person);
    final EventMaterial em = new EventMaterial(person, event);
    if (!MaterialPaths.isStandardPath(person, baseName, em)) {
      return false;
    }

    final String shortPrefix = em.getFileDetail();
    return objectTitle.equals(shortPrefix) || objectTitle.startsWith(shortPrefix + ' ')
        || shortPrefix.startsWith(objectTitle + ' ');
  }


  private static boolean matchesFamilyTitle(final Family family, final Sourced lifeEvent, final String title) {
    final String fullPrefix = MaterialPaths.getEventNamePrefix(family, EventType.getEventType(lifeEvent));
    // Only a full-prefix match counts for families.
    return title.equals(fullPrefix) || title.startsWith(fullPrefix + ' ');
  }


  /**
   * Builds the expected file path for a shared scan: the shared path when the entries have mixed
   * owners, otherwise the duplicate path. Only when that equals the actual file name is the title
   * compared with the short detail. A null expected path gives false.
   */
  private static boolean matchesSharedTitle(
      final GenealogyEntity person,
      final Sourced event,
      final String title,
      final List<MaterialEntry> sharedMaterial) {
    final EventMaterial em = new EventMaterial(person, event);

    final String shortPrefix;
    if (MaterialUtils.hasMixedOwners(sharedMaterial)) {
      shortPrefix = MaterialPaths.getSharedFilePath(em, sharedMaterial, false);
    }
    else {
      shortPrefix = MaterialPaths.getDuplicateFilePath(em, sharedMaterial);
    }
    if (shortPrefix != null && shortPrefix.equals(em.getFileName())) {
      final String shortDetail = em.getFileDetail();
      return title.equals(shortDetail) || title.startsWith(shortDetail + ' ');
    }

    return false;
  }

}
