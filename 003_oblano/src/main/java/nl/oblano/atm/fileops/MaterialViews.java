/*
 * Builds report tables about the media material attached to the events and facts of the persons
 * and families in the loaded genealogy data. Each public getter creates its table once, with a
 * title, check kind and columns, and stores it in a field. Later calls refill that same instance,
 * so a caller holding the table sees the new rows. The discrepancy and shared-material reports
 * poll a volatile stop flag set by cancel(), collect rows into a local list first, and return null
 * when stopped, leaving the cached table as it was. The discrepancy check parses each material's
 * viewer page from disk through the export folders and compares it with the stored source details.
 * The private helpers decide which events qualify and how source titles are matched against the
 * material path naming conventions.
 */
package nl.oblano.atm.fileops;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Event;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.MarriageLicense;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Record;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.SourceDetails;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.EventContext;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.data.general.MaterialCategory;
import nl.oblano.atm.data.general.MaterialReference;
import nl.oblano.atm.data.general.PageData;
import nl.oblano.atm.data.general.TypedEvent;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.atm.table.column.CheckMessage;
import nl.oblano.atm.table.column.ColumnType;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.atm.table.column.report.model.DiscrepancyTable;
import nl.oblano.atm.table.column.report.model.MaterialListTable;
import nl.oblano.atm.table.column.report.model.MaterialTable;
import nl.oblano.atm.table.column.report.model.RedundantPersonsTable;
import nl.oblano.atm.table.column.report.model.UnsupportedMaterialTable;
import nl.oblano.atm.table.column.report.model.UnusedMaterialTable;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.util.Equality;
import nl.oblano.util.Task;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.Messages;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;
import nl.oblano.zip.FileNames;

/**
 * Creates the material reports for the current family tree.
 */
public final class MaterialViews implements Task {

    /**
     * Text items naming each kind of discrepancy; DiscrepancyList joins the title, text and files
     * items when several of them apply to one event.
     */
    private static final TextItem discrepancyFiles = new KeyedMessage("Discrepancy|Files");

    private static final TextItem discrepancyText = new KeyedMessage("Discrepancy|Text");

    private static final TextItem discrepancyTitle = new KeyedMessage("Discrepancy|Title");

    /**
     * Returned as this exact instance by checkMaterial when a page cannot be checked at all;
     * getScanPagesWithDiscrepancy marks a row as an error by comparing with == against it, so it
     * must never be wrapped or copied.
     */
    private static final TextItem discrepancyCheckError = new KeyedMessage("Discrepancy|CheckError");

    private final MainWindow app;

    /**
     * Export folder layout taken from the family tree controller once at construction; used to
     * resolve materials to media files, to find the unused-material folder and to build relative
     * paths.
     */
    private final ExportFolders materialFiles;

    /**
     * Cached report tables, one per getter. Each is null until its getter first runs and is then
     * reused, so its rows are replaced rather than a new table being handed out.
     */
    private RedundantPersonsTable overviewView;

    private MaterialTable scanPagesWithTextView;

    private MaterialTable scanPagesWithDeviantTitleView;

    private DiscrepancyTable discrepancyView;

    private MaterialListTable sharedMaterialView;

    private MaterialListTable hiddenMaterialView;

    private UnsupportedMaterialTable unsupportedMaterialView;

    private UnusedMaterialTable unusedMaterialView;

    /**
     * Written by cancel(), possibly from another thread, and polled by the discrepancy and
     * shared-material loops; volatile so the running loop sees the write. Both of those getters
     * reset it to false when they start.
     */
    private volatile boolean stopped;

    public MaterialViews(final MainWindow app) {
        this.app = app;
        materialFiles = app.getFamilyTreeController().getExportFolders();
    }

    @Override
    public void cancel() {
        // Only getScanPagesWithDiscrepancy and getSharedMaterial check this flag; every other
        // report runs to completion regardless.
        stopped = true;
    }

    /**
     * One row per person summarising material coverage. The values are appended in the order
     * Portrait, Birth, Baptism, Death, Burial, Relationship, MarriageLicense, Divorce, Fact,
     * matching the column headers that follow Name. A repeat call clears and refills the cached
     * table.
     */
    public RedundantPersonsTable getMaterialOverview() {
        RedundantPersonsTable result = overviewView;
        if(result == null) {
            result = new RedundantPersonsTable("MaterialOverview");
            result.setTitle(TextKeys.keyOf("Title|OverviewMaterial"));
            result.setCheckKind(CheckKind.MATERIAL_OVERVIEW);
            // Id is typed Integer. The three family-event columns are typed List because each cell
            // holds one label per qualifying partner family.
            result.addColumn("Header|Id", Integer.class);
            result.addColumn("Header|Name");
            result.addColumn("Header|Portrait");
            result.addColumn("Header|Birth");
            result.addColumn("Header|Baptism");
            result.addColumn("Header|Death");
            result.addColumn("Header|Burial");
            result.addColumn("Header|Relationship", List.class);
            result.addColumn("Header|MarriageLicense", List.class);
            result.addColumn("Header|Divorce", List.class);
            result.addColumn("Header|Fact");
            overviewView = result;
        } else {
            result.clear();
        }
        // The iteration order of these two lists fixes which column each label lands in, so
        // reordering them also requires reordering the addColumn calls.
        final List<Class<? extends LifeEvent>> lifeEventTypes = new ArrayList<>();
        lifeEventTypes.add(Birth.class);
        lifeEventTypes.add(Baptism.class);
        lifeEventTypes.add(Death.class);
        lifeEventTypes.add(Burial.class);
        final List<Class<? extends LifeEvent>> FamilyEventTypes = new ArrayList<>();
        FamilyEventTypes.add(Relationship.class);
        FamilyEventTypes.add(MarriageLicense.class);
        FamilyEventTypes.add(Divorce.class);
        for(Person person: app.getGenealogyData().getPersons()) {
            final List<Object> data = new ArrayList<>();
            // Portrait count as an Integer, not a label, so a person with three portraits shows 3.
            data.add(person.getPortraits().size());
            for(Class<? extends LifeEvent> eventType: lifeEventTypes) {
                // getLifeEvent may return null when the person has no such event. LifeEventLabel
                // renders that as a minus mark instead of failing.
                data.add(new LifeEventLabel(person.getLifeEvent(eventType)));
            }
            for(Class<? extends LifeEvent> eventType: FamilyEventTypes) {
                final List<TextItem> combinedEvents = new ArrayList<>();
                for(Family fam: person.getPartnerFamilies()) {
                    // Families with fewer than two partners are skipped, so they add no label. A
                    // person with two complete partner families gets a two-element list per
                    // column, for example a plus label and a minus label.
                    if(fam.getPartners().size() < 2) {
                        continue;
                    }
                    combinedEvents.add(new LifeEventLabel(fam.getLifeEvent(eventType)));
                }
                data.add(combinedEvents);
            }
            data.add(new PersonFactSummary(person));
            final PersonRow row = new PersonRow(person, data.toArray(new Object[0]));
            row.setDetail(MaterialCategory.PERSON);
            result.addRow(row);
        }
        return result;
    }

    /**
     * Lists every person event, person fact and family event whose source material has details
     * carrying text (see isCheckable), showing the main material in the File column. Person rows
     * come first, then family rows attributed to the husband.
     */
    public MaterialTable getScanPagesWithText() {
        MaterialTable result = scanPagesWithTextView;
        if(result == null) {
            result = new MaterialTable("ScanPagesWithText");
            result.setTitle(TextKeys.keyOf("Title|ScanPagesWithText"));
            result.setCheckKind(CheckKind.MATERIAL_SP_TEXT);
            result.addColumn("Header|Id", Integer.class);
            result.addColumn("Header|Name");
            result.addColumn("Header|Field");
            result.addColumn("Header|File");
            // Marks column index 3 as the material column, counting Id as 0, Name 1, Field 2 and
            // File 3.
            result.getColumnTypes().put(ColumnType.MATERIAL, 3);
            scanPagesWithTextView = result;
        } else {
            result.clear();
        }
        for(Person person: app.getGenealogyData().getPersons()) {
            for(LifeEvent lifeEvent: person.getLifeEvents()) {
                if(!isCheckable(lifeEvent)) {
                    continue;
                }
                final Material material = lifeEvent.getSource().getSourceMaterial().getMainMaterial();
                final PersonRow row = new PersonRow(person, new TypedEvent(person, lifeEvent), material);
                row.setDetail(MaterialCategory.PERSON);
                result.addRow(row);
            }
            for(Fact fact: person.getFacts()) {
                if(!isCheckable(fact)) {
                    continue;
                }
                final Material material = fact.getSource().getSourceMaterial().getMainMaterial();
                final PersonRow row = new PersonRow(person, new TypedEvent(person, fact), material);
                // Fact rows get a category built from the fact itself rather than the plain PERSON
                // category used for life events.
                row.setDetail(new MaterialCategory(fact));
                result.addRow(row);
            }
        }
        for(Family family: app.getGenealogyData().getFamilies()) {
            for(LifeEvent lifeEvent: family.getLifeEvents()) {
                if(!isCheckable(lifeEvent)) {
                    continue;
                }
                final Material material = lifeEvent.getSource().getSourceMaterial().getMainMaterial();
                // Family events have no single person, so the row is keyed to the husband and its
                // category is built from the family.
                final PersonRow row = new PersonRow(family.getHusband(), new TypedEvent(family, lifeEvent), material);
                row.setDetail(new MaterialCategory(family));
                result.addRow(row);
            }
        }
        return result;
    }

    /**
     * Lists events and facts whose source title does not match the expected event name. A person's
     * event or fact is accepted when it matches its non-conventional or conventional name. Failing
     * that, when its material is not referenced exactly once, the shared or duplicate file path
     * convention may still accept it. Family events are only compared with the family event label.
     */
    public MaterialTable getScanPagesWithDeviantTitle() {
        MaterialTable result = scanPagesWithDeviantTitleView;
        if(result == null) {
            result = new MaterialTable("ScanPagesWithDeviantTitle");
            result.setTitle(TextKeys.keyOf("Title|ScanPagesWithDeviantTitle"));
            result.addColumn("Header|Id", Integer.class);
            result.addColumn("Header|Name");
            result.addColumn("Header|Field");
            result.addColumn("Header|File");
            result.addColumn("Header|Title");
            result.getColumnTypes().put(ColumnType.MATERIAL, 3);
            scanPagesWithDeviantTitleView = result;
        } else {
            result.clear();
        }
        // References grouped by source key, looked up below with each event's material key to see
        // how many references share that material.
        final Map<?, List<MaterialReference>> materialMap = MaterialUtil.groupBySource(app.getGenealogyData());
        for(Person person: app.getGenealogyData().getPersons()) {
            for(LifeEvent lifeEvent: person.getLifeEvents()) {
                // Events without material or without source details have no title to check and are
                // left out of the report.
                if(!lifeEvent.hasMaterial() || lifeEvent.getSource().getSourceMaterial().getDetails() == null) {
                    continue;
                }
                String sourceTitle = lifeEvent.getSource().getSourceMaterial().getDetails().getTitle();
                // A missing title is treated as an empty string so the prefix comparisons below
                // can run on it.
                if(sourceTitle == null) {
                    sourceTitle = "";
                }
                // A title matching the plain or conventional event name needs no row.
                if(matchesEventName(person, lifeEvent, sourceTitle)) {
                    continue;
                }
                // Uses the source's material, not getMainMaterial as other reports do; its key
                // selects the reference group, and this material is shown in the row.
                final Material material = lifeEvent.getSource().getMaterial();
                final List<MaterialReference> matchingEntries = materialMap.get(material.getKey());
                // With exactly one reference no alternative naming applies, so the mismatch is
                // reported directly. With any other count, the title is also accepted when the
                // shared or duplicate path rule matches the event's file name.
                if(matchingEntries.size() != 1 && matchesWithOptions(person, lifeEvent, sourceTitle, matchingEntries)) {
                    continue;
                }
                final PersonRow row = new PersonRow(person, new TypedEvent(person, lifeEvent), material, sourceTitle);
                row.setDetail(MaterialCategory.PERSON);
                result.addRow(row);
            }
            for(Fact fact: person.getFacts()) {
                if(!fact.hasMaterial() || fact.getSource().getSourceMaterial().getDetails() == null) {
                    continue;
                }
                String sourceTitle = fact.getSource().getSourceMaterial().getDetails().getTitle();
                if(sourceTitle == null) {
                    sourceTitle = "";
                }
                if(matchesEventName(person, fact, sourceTitle)) {
                    continue;
                }
                final Material material = fact.getSource().getMaterial();
                final List<MaterialReference> matchingEntries = materialMap.get(material.getKey());
                if(matchingEntries.size() != 1 && matchesWithOptions(person, fact, sourceTitle, matchingEntries)) {
                    continue;
                }
                final PersonRow row = new PersonRow(person, new TypedEvent(person, fact), material, sourceTitle);
                row.setDetail(MaterialCategory.PERSON);
                result.addRow(row);
            }
        }
        for(Family family: app.getGenealogyData().getFamilies()) {
            for(LifeEvent lifeEvent: family.getLifeEvents()) {
                if(!lifeEvent.hasMaterial() || lifeEvent.getSource().getSourceMaterial().getDetails() == null) {
                    continue;
                }
                String sourceTitle = lifeEvent.getSource().getSourceMaterial().getDetails().getTitle();
                // Family rows show the main material, unlike the person rows above.
                final Material material = lifeEvent.getSource().getSourceMaterial().getMainMaterial();
                if(sourceTitle == null) {
                    sourceTitle = "";
                }
                // Family events get no conventional-name or option matching; a title passes only
                // when it equals the family event label or extends it after a space.
                if(!matchesFamilyEventName(family, lifeEvent, sourceTitle)) {
                    final PersonRow row = new PersonRow(family.getHusband(), new TypedEvent(family, lifeEvent), material, sourceTitle);
                    row.setDetail(new MaterialCategory(family));
                    result.addRow(row);
                }
            }
        }
        return result;
    }

    /**
     * Compares each event's stored source details with its viewer page on disk and reports title,
     * text and file-list differences or check errors. Rows are gathered into a local list, and the
     * cached table is cleared and filled only after a full run. A cancelled run returns null and
     * leaves the previous rows in place.
     */
    public DiscrepancyTable getScanPagesWithDiscrepancy() {
        // Reset at the start so an earlier cancel does not abort this run; a cancel arriving
        // during the run is still honoured.
        stopped = false;
        DiscrepancyTable result = discrepancyView;
        if(result == null) {
            result = new DiscrepancyTable();
            result.setTitle(TextKeys.keyOf("Title|ScanPagesWithDiscrepancy"));
            result.setCheckKind(CheckKind.MATERIAL_SP_DISCREPANCY);
            result.addColumn("Header|Id", Integer.class);
            result.addColumn("Header|Name");
            result.addColumn("Header|Field");
            result.addColumn("Header|File");
            result.addColumn("Header|Discrepancy");
            // Column 2 (Field) holds the event info and column 3 (File) the material.
            result.getColumnTypes().put(ColumnType.EVENT_INFO, 2);
            result.getColumnTypes().put(ColumnType.MATERIAL, 3);
            discrepancyView = result;
        }
        final List<PersonRow> rows = new ArrayList<>();
        for(Person person: app.getGenealogyData().getPersons()) {
            // The flag is checked between persons and between a person's life events and facts, so
            // a single person's loop always finishes before stopping.
            if(stopped) {
                break;
            }
            for(LifeEvent lifeEvent: person.getLifeEvents()) {
                final TextItem error = checkMaterial(lifeEvent);
                if(error == null) {
                    continue;
                }
                final Material material = lifeEvent.getSource().getSourceMaterial().getMainMaterial();
                final PersonRow row = new PersonRow(person, new TypedEvent(person, lifeEvent), material, error);
                row.setDetail(MaterialCategory.PERSON);
                // True only for the shared check-error item (missing file, unparsable page or
                // exception); a DiscrepancyList of mismatches is a plain finding, not an error.
                row.setError(error == discrepancyCheckError);
                rows.add(row);
            }
            if(stopped) {
                break;
            }
            for(Fact fact: person.getFacts()) {
                final TextItem error = checkMaterial(fact);
                if(error == null) {
                    continue;
                }
                final Material material = fact.getSource().getSourceMaterial().getMainMaterial();
                final PersonRow row = new PersonRow(person, new TypedEvent(person, fact), material, error);
                row.setDetail(new MaterialCategory(fact));
                row.setError(error == discrepancyCheckError);
                rows.add(row);
            }
        }
        for(Family family: app.getGenealogyData().getFamilies()) {
            if(stopped) {
                break;
            }
            for(LifeEvent lifeEvent: family.getLifeEvents()) {
                final TextItem error = checkMaterial(lifeEvent);
                if(error == null) {
                    continue;
                }
                final Material material = lifeEvent.getSource().getSourceMaterial().getMainMaterial();
                final PersonRow row = new PersonRow(family.getHusband(), new TypedEvent(family, lifeEvent), material, error);
                row.setDetail(new MaterialCategory(family));
                row.setError(error == discrepancyCheckError);
                rows.add(row);
            }
        }
        // Callers must handle null here; the table keeps its earlier rows because clear was never
        // reached.
        if(stopped) {
            return null;
        }
        // Clearing happens only now, so the visible table switches from old rows to new rows in
        // one step.
        result.clear();
        result.addRows(rows);
        return result;
    }

    /**
     * Finds material files used in more than one place. It collects an entry for every portrait
     * and for every material of each event or fact that has material. It then compares all pairs
     * by getMaterial2 and puts both members of every equal pair into a set. Cancellation returns
     * null without touching the cached table.
     */
    public MaterialListTable getSharedMaterial() {
        stopped = false;
        MaterialListTable result = sharedMaterialView;
        if(result == null) {
            result = new MaterialListTable("SharedMaterial");
            result.setTitle(TextKeys.keyOf("Title|SharedMaterial"));
            result.setCheckKind(CheckKind.MATERIAL_SHARED);
            result.addColumn("Header|Id", Integer.class);
            result.addColumn("Header|Name");
            result.addColumn("Header|Field");
            result.addColumn("Header|File");
            result.getColumnTypes().put(ColumnType.EVENT_INFO, 2);
            result.getColumnTypes().put(ColumnType.MATERIAL, 3);
            sharedMaterialView = result;
        }
        final List<SourceMaterialEntry> sourceMaterialList = new ArrayList<>();
        for(Person person: app.getGenealogyData().getPersons()) {
            if(stopped) {
                break;
            }
            for(Portrait portrait: person.getPortraits()) {
                sourceMaterialList.add(new SourceMaterialEntry(person, portrait));
            }
            if(stopped) {
                break;
            }
            for(LifeEvent lifeEvent: person.getLifeEvents()) {
                if(lifeEvent.hasMaterial()) {
                    // Every material of the source is included, not only the main one, so a file
                    // shared as a secondary page still counts.
                    for(Material material: lifeEvent.getSource().getSourceMaterial().getAllMaterials()) {
                        sourceMaterialList.add(new SourceMaterialEntry(person, lifeEvent, material));
                    }
                }
            }
            if(stopped) {
                break;
            }
            for(Fact fact: person.getFacts()) {
                if(fact.hasMaterial()) {
                    for(Material material: fact.getSource().getSourceMaterial().getAllMaterials()) {
                        sourceMaterialList.add(new SourceMaterialEntry(person, fact, material));
                    }
                }
            }
        }
        for(Family family: app.getGenealogyData().getFamilies()) {
            if(stopped) {
                break;
            }
            for(LifeEvent lifeEvent: family.getLifeEvents()) {
                if(lifeEvent.hasMaterial()) {
                    for(Material material: lifeEvent.getSource().getSourceMaterial().getAllMaterials()) {
                        sourceMaterialList.add(new SourceMaterialEntry(family, lifeEvent, material));
                    }
                }
            }
        }
        if(stopped) {
            return null;
        }
        // Membership relies on the equals and hashCode that SourceMaterialEntry inherits from
        // MaterialReference.
        final Set<SourceMaterialEntry> similarEntries = new HashSet<>();
        // Pairwise scan over all entries. The outer index stops one before the end because the
        // last entry has no later partner. With entries A, B, C where A and C share a file, i=0
        // adds A and C, i=1 finds nothing, and i=2 is never reached, giving the set {A, C}.
        for(int i = 0; i < sourceMaterialList.size() - 1 && !stopped; i++) {
            final SourceMaterialEntry material1 = sourceMaterialList.get(i);
            // An entry already in the set was added by an earlier equal entry, whose scan already
            // added all later equal entries, given that equals is transitive; scanning it again
            // would add nothing.
            if(similarEntries.contains(material1)) {
                continue;
            }
            for(int j = i + 1; j < sourceMaterialList.size(); j++) {
                final SourceMaterialEntry material2 = sourceMaterialList.get(j);
                if(material1.getMaterial2().equals(material2.getMaterial2())) {
                    similarEntries.add(material1);
                    similarEntries.add(material2);
                }
            }
        }
        if(stopped) {
            return null;
        }
        final List<PersonRow> rows = new ArrayList<>();
        // Rows follow the HashSet iteration order, not the order in which the entries were
        // collected.
        for(SourceMaterialEntry sourceMaterial: new ArrayList<>(similarEntries)) {
            if(stopped) {
                break;
            }
            final PersonRow row;
            if(sourceMaterial.getPortrait() != null) {
                // Portrait entries are only built by the Person constructor, so this cast holds;
                // the field shows the portrait label.
                row = new PersonRow((Person)sourceMaterial.getRecord(), EventTexts.PORTRAIT, sourceMaterial.getMaterial2());
                row.setDetail(MaterialCategory.PORTRAIT);
            } else {
                final Person person;
                if(sourceMaterial.getRecord() instanceof Person) {
                    person = (Person)sourceMaterial.getRecord();
                } else {
                    // Family-level entries are shown under the family's husband.
                    person = ((Family)sourceMaterial.getRecord()).getHusband();
                }
                row = new PersonRow(person, new TypedEvent(sourceMaterial.getRecord(), sourceMaterial.getEvent()), sourceMaterial.getMaterial2());
                row.setDetail(new MaterialCategory(sourceMaterial.getEvent()));
            }
            rows.add(row);
        }
        if(stopped) {
            return null;
        }
        result.clear();
        result.addRows(rows);
        return result;
    }

    /**
     * Lists each person event, person fact and family event whose source material reports itself
     * unsupported, showing the main material. A repeat call clears and refills the cached table.
     */
    public UnsupportedMaterialTable getUnsupportedMaterial() {
        UnsupportedMaterialTable result = unsupportedMaterialView;
        if(result == null) {
            result = new UnsupportedMaterialTable();
            result.setTitle(TextKeys.keyOf("Title|UnsupportedMaterial"));
            result.setCheckKind(CheckKind.MATERIAL_UNSUPPORTED);
            result.addColumn("Header|Id", Integer.class);
            result.addColumn("Header|Name");
            result.addColumn("Header|Field");
            result.addColumn("Header|File");
            result.getColumnTypes().put(ColumnType.EVENT_INFO, 2);
            result.getColumnTypes().put(ColumnType.MATERIAL, 3);
            unsupportedMaterialView = result;
        } else {
            result.clear();
        }
        for(Person person: app.getGenealogyData().getPersons()) {
            for(LifeEvent lifeEvent: person.getLifeEvents()) {
                // A null result means the event has no material or its material is supported.
                final Material primaryMaterial = getPrimaryMaterial(lifeEvent);
                if(primaryMaterial != null) {
                    // createEventInfo cannot return null here, because a non-null primary material
                    // already implies hasMaterial.
                    final PersonRow row = new PersonRow(person, createEventInfo(person, lifeEvent), primaryMaterial);
                    row.setDetail(MaterialCategory.PERSON);
                    result.addRow(row);
                }
            }
            for(Fact fact: person.getFacts()) {
                final Material primaryMaterial = getPrimaryMaterial(fact);
                if(primaryMaterial != null) {
                    final PersonRow row = new PersonRow(person, createEventInfo(person, fact), primaryMaterial);
                    row.setDetail(new MaterialCategory(fact));
                    result.addRow(row);
                }
            }
        }
        for(Family family: app.getGenealogyData().getFamilies()) {
            for(LifeEvent lifeEvent: family.getLifeEvents()) {
                final Material primaryMaterial = getPrimaryMaterial(lifeEvent);
                if(primaryMaterial != null) {
                    final PersonRow row = new PersonRow(family.getHusband(), createEventInfo(family, lifeEvent), primaryMaterial);
                    row.setDetail(new MaterialCategory(family));
                    result.addRow(row);
                }
            }
        }
        return result;
    }

    /**
     * Lists the materials hidden behind the first one in a material group. Each event whose group
     * holds more than one material gets one row per extra material, with the source's material in
     * MainFile and the extra one in HiddenFile.
     */
    public MaterialListTable getHiddenMaterial() {
        MaterialListTable result = hiddenMaterialView;
        if(result == null) {
            result = new MaterialListTable("HiddenMaterial");
            result.setTitle(TextKeys.keyOf("Title|HiddenMaterial"));
            result.setCheckKind(CheckKind.MATERIAL_HIDDEN);
            result.addColumn("Header|Id", Integer.class);
            result.addColumn("Header|Name");
            result.addColumn("Header|Field");
            result.addColumn("Header|MainFile");
            result.addColumn("Header|HiddenFile");
            // Column 4 (HiddenFile) is the material column, counting Id as 0.
            result.getColumnTypes().put(ColumnType.MATERIAL, 4);
            hiddenMaterialView = result;
        } else {
            result.clear();
        }
        for(Person person: app.getGenealogyData().getPersons()) {
            for(LifeEvent lifeEvent: person.getLifeEvents()) {
                final TypedEvent info = createEventInfo(person, lifeEvent);
                // Null info means the event has no material; getExtraMaterials would also return
                // an empty list then, so this check only skips the work.
                if(info == null) {
                    continue;
                }
                // A group of three materials yields two rows, one for each material after the
                // first.
                for(Material material: getExtraMaterials(lifeEvent)) {
                    final PersonRow row = new PersonRow(person, info, lifeEvent.getSource().getMaterial(), material);
                    row.setDetail(MaterialCategory.PERSON);
                    result.addRow(row);
                }
            }
            for(Fact fact: person.getFacts()) {
                final TypedEvent info = createEventInfo(person, fact);
                if(info == null) {
                    continue;
                }
                for(Material material: getExtraMaterials(fact)) {
                    final PersonRow row = new PersonRow(person, info, fact.getSource().getMaterial(), material);
                    row.setDetail(new MaterialCategory(fact));
                    result.addRow(row);
                }
            }
        }
        for(Family family: app.getGenealogyData().getFamilies()) {
            for(LifeEvent lifeEvent: family.getLifeEvents()) {
                final TypedEvent info = createEventInfo(family, lifeEvent);
                if(info == null) {
                    continue;
                }
                for(Material material: getExtraMaterials(lifeEvent)) {
                    final PersonRow row = new PersonRow(family.getHusband(), info, lifeEvent.getSource().getMaterial(), material);
                    row.setDetail(new MaterialCategory(family));
                    result.addRow(row);
                }
            }
        }
        return result;
    }

    /**
     * Lists every file found in the export folders' unused-material folder as a relative path, one
     * message each. The table stays empty when that folder is missing or is not a directory. A
     * repeat call clears and refills the cached table.
     */
    public UnusedMaterialTable getUnusedMaterial() {
        UnusedMaterialTable result = unusedMaterialView;
        if(result == null) {
            result = new UnusedMaterialTable();
            result.setTitle(TextKeys.keyOf("Title|UnusedMaterial"));
            result.setCheckKind(CheckKind.MATERIAL_UNUSED);
            result.addColumn("Header|File");
            // The single File column, index 0, is the material column.
            result.getColumnTypes().put(ColumnType.MATERIAL, 0);
            unusedMaterialView = result;
        } else {
            result.clear();
        }
        final File unusedFolder = materialFiles.getUnusedFolder();
        if(unusedFolder.isDirectory()) {
            for(File file: FileNames.listFiles(unusedFolder)) {
                result.addMessage(new CheckMessage(materialFiles.getRelativePath(file)));
            }
        }
        return result;
    }

    /**
     * Returns null for events without material, which lets the callers use a null check to skip
     * them.
     */
    private static TypedEvent createEventInfo(final Record record, final Event event) {
        return event.hasMaterial() ? new TypedEvent(record, event) : null;
    }

    /**
     * Returns every material of the event's material group except the first, or an immutable empty
     * list when there is no material, no group, or a group of one. The group's list is copied
     * before removing index 0, so the group itself is left unchanged.
     */
    private static List<Material> getExtraMaterials(final Event event) {
        if(event.hasMaterial() && event.getSource().getSourceMaterial().hasMaterialGroup() && event.getSource().getSourceMaterial().getMaterialGroup().getMaterials().size() > 1) {
            final List<Material> materials = new ArrayList<>(event.getSource().getSourceMaterial().getMaterialGroup().getMaterials());
            materials.remove(0);
            return materials;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Returns the main material only when the event has material and that material is flagged
     * unsupported; otherwise null, which callers use to skip the event.
     */
    private static Material getPrimaryMaterial(final Event event) {
        if(event.hasMaterial() && event.getSource().getSourceMaterial().isUnsupported()) {
            return event.getSource().getSourceMaterial().getMainMaterial();
        } else {
            return null;
        }
    }

    /**
     * Requires material, then details, then text; the && order guards each later call against the
     * null the earlier test rules out.
     */
    private static boolean isCheckable(final Event event) {
        return event.hasMaterial() && event.getSource().getSourceMaterial().getDetails() != null &&
                event.getSource().getSourceMaterial().getDetails().getText() != null;
    }

    /**
     * Returns null when the event has no material or details, or when the page on disk agrees with
     * the details. Returns the shared check-error item when the media file is missing, the page
     * cannot be parsed, or anything throws. Otherwise returns a DiscrepancyList naming the title,
     * text and file mismatches, in that order.
     */
    private TextItem checkMaterial(final Event event) {
        if(event.hasMaterial() && event.getSource().getSourceMaterial().getDetails() != null) {
            // The viewer page for the source's material is looked up through the export folders; a
            // nonexistent file ends the check at once.
            final File materialFile = materialFiles.getMediaFile(event.getSource().getMaterial());
            if(!materialFile.exists()) {
                return discrepancyCheckError;
            }
            try {
                final PageData pageData = SimpleViewerPage.parseViewerPage(materialFile);
                // A null parse result means the file is not a readable viewer page, which counts
                // as a check error rather than a mismatch.
                if(pageData == null) {
                    return discrepancyCheckError;
                }
                final SourceDetails details = event.getSource().getSourceMaterial().getDetails();
                final List<TextItem> errors = new ArrayList<>();
                // On a title mismatch, the page title and the stored title are printed to standard
                // output, each in brackets so surrounding whitespace shows.
                if(!Equality.isEqual(pageData.getTitle(), details.getTitle())) {
                    System.out.println("TITLE ISSUE FOR: " + event.getSource().getSourceMaterial().getMainMaterial());
                    System.out.println("ON DISK  - [" + pageData.getTitle() + "]");
                    System.out.println("INTERNAL - [" + details.getTitle() + "]");
                    errors.add(discrepancyTitle);
                }
                final List<String> expectedText;
                // Missing stored text is compared as an empty list of lines, so it only agrees
                // with a page whose parsed text equals an empty list.
                if(details.getText() != null) {
                    expectedText = details.getText().getLines();
                } else {
                    expectedText = Collections.emptyList();
                }
                if(!Equality.isEqual(pageData.getText(), expectedText)) {
                    System.out.println("TEXT ISSUE FOR: " + event.getSource().getSourceMaterial().getMainMaterial());
                    System.out.println("ON DISK  - [" + pageData.getText() + "]");
                    System.out.println("INTERNAL - [" + expectedText + "]");
                    errors.add(discrepancyText);
                }
                // Each page material is resolved through the same export folders as the page
                // itself, so both sides compare as File lists.
                final List<File> expectedFiles = new ArrayList<>();
                for(Material material: details.getPageMaterials()) {
                    expectedFiles.add(materialFiles.getMediaFile(material));
                }
                if(!Equality.isEqual(pageData.getFiles(), expectedFiles)) {
                    errors.add(discrepancyFiles);
                }
                if(errors.isEmpty()) {
                    return null;
                } else {
                    return new DiscrepancyList(errors);
                }
            } catch(Exception ex) {
                return discrepancyCheckError;
            }
        } else {
            return null;
        }
    }

    /**
     * Accepts a title that equals the person's non-conventional event label or extends it after a
     * space; with label L, the title "L 2" matches but "L2" does not. Otherwise it falls back to
     * the conventional event name only when the path convention applies to this person and event.
     * Then it also accepts a title that is a space-separated prefix of that name, so title "A"
     * matches name "A B".
     */
    private static boolean matchesEventName(final Person person, final Event event, final String sourceTitle) {
        final String nonConventionalName = MaterialPathConvention.getEventLabel(person, EventType.getEventType(event));
        if(sourceTitle.equals(nonConventionalName) || sourceTitle.startsWith(nonConventionalName + " ")) {
            return true;
        }
        final String personLabel = MaterialPathConvention.getPersonLabel(person);
        final EventContext context = new EventContext(person, event);
        if(!MaterialPathConvention.isConventional(person, personLabel, context)) {
            return false;
        }
        final String conventionalName = context.getEventName();
        return sourceTitle.equals(conventionalName) || sourceTitle.startsWith(conventionalName + " ") ||
                conventionalName.startsWith(sourceTitle + " ");
    }

    /**
     * Picks the shared-file path when the references come from several sources, otherwise the
     * duplicate-file path. The title is compared with the event name only when that path equals
     * the event context's own file name. A null path never matches.
     */
    private static boolean matchesWithOptions(final Record record, final Event event, final String sourceTitle, final List<MaterialReference> entries) {
        final EventContext context = new EventContext(record, event);
        final String otherTitle;
        if(MaterialUtil.hasMultipleSources(entries)) {
            otherTitle = MaterialPathConvention.getSharedFilePath(context, entries);
        } else {
            otherTitle = MaterialPathConvention.getDuplicateFilePath(context, entries);
        }
        if(otherTitle != null && otherTitle.equals(context.getFileName())) {
            final String eventName = context.getEventName();
            return sourceTitle.equals(eventName) || sourceTitle.startsWith(eventName + " ");
        } else {
            return false;
        }
    }

    /**
     * Same equality-or-space-prefix rule as the first step of matchesEventName, using the family's
     * event label.
     */
    private static boolean matchesFamilyEventName(final Family family, final Event event, final String sourceName) {
        final String nonConventionalName = MaterialPathConvention.getEventLabel(family, EventType.getEventType(event));
        return sourceName.equals(nonConventionalName) || sourceName.startsWith(nonConventionalName + " ");
    }

    /**
     * Cell text for one event in the overview. It starts with plus when the event has material and
     * with the minus mark (U+2212) otherwise, followed by optional bracketed flags. A documented
     * and proven event with material gives "+ [D, P]". A sourced event with no flags and no
     * material gives just the minus mark, and a null event also gives the minus mark.
     */
    private static class LifeEventLabel implements TextItem {

        private final LifeEvent event;

        LifeEventLabel(final LifeEvent event) {
            this.event = event;
        }

        @Override
        public String toString() {
            // Flags and the plus sign are only considered for an existing event that is
            // documented, proven or sourced; any other event shows the bare minus mark.
            if(event != null && (event.isDocumented() || event.isProven() || event.hasSource())) {
                String infoLabel = "";
                if(event.isDocumented()) {
                    infoLabel = "D";
                }
                if(event.isProven()) {
                    if(!infoLabel.isEmpty()) {
                        infoLabel += ", ";
                    }
                    // Only a locale equal to Locale.GERMAN, which carries a language and no
                    // country, selects O; every other locale uses P.
                    if(Messages.getLocale().equals(Locale.GERMAN)) {
                        infoLabel += "O";
                    } else {
                        infoLabel += "P";
                    }
                }
                if(!infoLabel.isEmpty()) {
                    infoLabel = " [" + infoLabel + "]";
                }
                if(event.hasMaterial()) {
                    return "+" + infoLabel;
                } else {
                    return "\u2212" + infoLabel;
                }
            } else {
                return "\u2212";
            }
        }

    }

    /**
     * Reference to a record and event, or a person and portrait, paired with one specific
     * material. getSharedMaterial creates one per material, and getMaterial2 returns that material
     * for the pairwise equality check.
     */
    private static class SourceMaterialEntry extends MaterialReference {

        private final Material material;

        SourceMaterialEntry(final Record record, final Event event, final Material material) {
            super(record, event);
            this.material = material;
        }

        public SourceMaterialEntry(final Person person, final Portrait portrait) {
            super(person, portrait);
            // A portrait entry takes the portrait's own material.
            this.material = portrait.getMaterial();
        }

        @Override
        public Material getMaterial2() {
            return material;
        }

    }

    /**
     * Joins the issue texts with " & ", so title and text mismatches render as the title item
     * followed by " & " and the text item. An empty list renders as an empty string, though
     * checkMaterial only builds this with at least one issue.
     */
    private static class DiscrepancyList implements TextItem {

        private final List<TextItem> issues;

        DiscrepancyList(final List<TextItem> issues) {
            this.issues = issues;
        }

        @Override
        public String toString() {
            String result = "";
            for(TextItem issue: issues) {
                if(result.isEmpty()) {
                    result = issue.toString();
                } else {
                    result += " & " + issue.toString();
                }
            }
            return result;
        }

    }

    /**
     * Sortable fact cell for the overview. Its label is the number of facts with material followed
     * by the total in brackets, so five facts of which two have material show "2 [5 F]". It orders
     * by the material count, then by the total fact count.
     */
    private static class PersonFactSummary implements Comparable {

        private final int materialFactCount;

        private final int factCount;

        private final String label;

        PersonFactSummary(final Person person) {
            int count = 0;
            for(Fact fact: person.getFacts()) {
                if(fact.hasMaterial()) {
                    count++;
                }
            }
            materialFactCount = count;
            factCount = person.getFacts().size();
            label = materialFactCount + " [" + person.getFacts().size() + " F]";
        }

        /**
         * Summaries 2/5 and 2/3 tie on material count, so the result is 5 - 3 = 2 and the first
         * sorts after the second.
         */
        public int compareWith(final PersonFactSummary otherSummary) {
            final int difference = materialFactCount - otherSummary.materialFactCount;
            if(difference != 0) {
                return difference;
            }
            return factCount - otherSummary.factCount;
        }

        @Override
        public String toString() {
            return label;
        }

        @Override
        public int compareTo(final Object o) {
            // Casts without checking, so comparing with any other type throws ClassCastException.
            return compareWith((PersonFactSummary)o);
        }

    }

}
