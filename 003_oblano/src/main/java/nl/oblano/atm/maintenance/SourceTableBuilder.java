/*
 * Builds two source report tables from the main window's genealogy data. One has a row per person
 * or family life event of the selected types, the other a row per person fact, and each row shows
 * its source and optional image details. Each table's columns are defined once and cached in a
 * field; every build reapplies column visibility, collects fresh rows and replaces the cached
 * table's rows. cancel() sets a flag that the loops check between persons, families, events and
 * facts, and a cancelled build returns null. eventRows and factRows return a row's cells, or null
 * to skip it, using isSourceIncluded to filter by source type and materialRows to add image
 * details.
 */
package nl.oblano.atm.maintenance;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.DateInfo;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Event;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MarriageLicense;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Record;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.general.EventSourceSet;
import nl.oblano.atm.data.general.FactReportOptions;
import nl.oblano.atm.data.general.LabelAlias;
import nl.oblano.atm.data.general.LifeEventOptions;
import nl.oblano.atm.data.general.MaterialCategory;
import nl.oblano.atm.data.general.MaterialDataOptions;
import nl.oblano.atm.data.general.SourceOptions;
import nl.oblano.atm.view.table.column.report.ReportTable;
import nl.oblano.atm.kinship.AppPaths;
import nl.oblano.atm.kinship.AssociationSorter;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.atm.table.column.ColumnType;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.util.FileTypes;
import nl.oblano.util.Task;
import nl.oblano.text.EnumLabel;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;

/**
 * Builds the sources report.
 */

public final class SourceTableBuilder implements Task {

    /**
     * Read once at class load; in extended mode an event whose own source is missing may show the
     * placeholder source when a related record's source has material.
     */
    private static final boolean extendedMode = AppPaths.isExtendedMode();
    private static final Source placeholder = new Source("**************************************************");

    // Construction variables

    private final MainWindow mainWindow;
    private final ExportFolders exportFolders;
    /**
     * Kept between builds so the column definitions are made only once; only the rows are replaced
     * on each successful build.
     */
    private ReportTable eventTableCache;
    private ReportTable factTableCache;
    /**
     * Reset at the start of each build, so a cancel() that arrives before a build starts has no
     * effect on that build.
     */
    private boolean cancelled;

    // Constructor

    public SourceTableBuilder(final MainWindow mainWindow) {
        this.mainWindow = mainWindow;
        this.exportFolders = mainWindow.getFamilyTreeController().getExportFolders();
    }

    // Public methods

    @Override
    public void cancel() {
        cancelled = true;
    }

    public ReportTable buildEventTable(final EventSourceSet eventSourceSet) {

        cancelled = false;

        ReportTable table = eventTableCache;
        if (table == null) {

            // Create table

            table = new ReportTable("EventSources");
            table.setTitle(TextKeys.keyOf("Title|EventSources"));
            table.setFixedColumns(3);

            table.addColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name");
            table.addColumn("Header|Event");
            table.addColumn("Header|Date", DateInfo.class);
            table.addColumn("Header|Place");
            table.addColumn("Header|Source");
            table.addColumn("Header|Images", Number.class);
            table.addColumn("Header|BlackWhite", Boolean.class);
            table.addColumn("Header|Text", Boolean.class);

            // Index 5 is the Source column, counting Id as 0, so material and URL handling is tied
            // to the source cell.
            table.getTypeColumns().put(ColumnType.MATERIAL, 5);
            table.getTypeColumns().put(ColumnType.URL, 5);

            eventTableCache = table;
        }

        // Visibility is reapplied on every build because the cached table still carries the
        // settings of the previous call.
        MaterialDataOptions materialDataOptions = eventSourceSet.getMaterialDataOptions();
        table.setColumnVisible("Header|Images", materialDataOptions.isSelected(MaterialDataOptions.Item.NUMBER_OF_IMAGES));
        table.setColumnVisible("Header|BlackWhite", materialDataOptions.isSelected(MaterialDataOptions.Item.BLACK_WHITE));
        table.setColumnVisible("Header|Text", materialDataOptions.isSelected(MaterialDataOptions.Item.CONTAINS_TEXT));

        final List<PersonRow> rows = new ArrayList<>();

        // Populate list with personal event classes that need to be collected

        List<Class<? extends LifeEvent>> eventTypes = new ArrayList<>();
        // Only personal event types are gathered here; the non-personal ones are gathered again
        // below for families.
        for (final LifeEventOptions.Item eventType: LifeEventOptions.Item.class.getEnumConstants()) {
            if (eventType.isPersonal() && eventSourceSet.getLifeEventOptions().isSelected(eventType)) {
                eventTypes.add(eventType.getType());
            }
        }

        // Create entries for personal life events

        if (!eventTypes.isEmpty()) {

            for (final Person person: mainWindow.getGenealogyData().getPersons()) {

                if (cancelled) {
                    break;
                }

                for (final LifeEvent lifeEvent: person.getLifeEvents()) {

                    if (cancelled) {
                        break;
                    }

                    // Matches on the exact class, so an event whose class is a subclass of a
                    // selected type is skipped.
                    if (!eventTypes.contains(lifeEvent.getClass())) {
                        continue;
                    }

                    // A null result means the event has no date, place or source, or was filtered
                    // out by source type or association.
                    final List<Object> cells = eventRows(person, lifeEvent, eventSourceSet);
                    if (cells != null) {
                        final PersonRow personRow = new PersonRow(person, cells.toArray());
                        personRow.setDetail(MaterialCategory.PERSON);
                        rows.add(personRow);
                    }
                }
            }

        }

        // Populate list with family event classes that need to be collected

        eventTypes = new ArrayList<>();
        for (final LifeEventOptions.Item eventType: LifeEventOptions.Item.class.getEnumConstants()) {
            if (!eventType.isPersonal() && eventSourceSet.getLifeEventOptions().isSelected(eventType)) {
                eventTypes.add(eventType.getType());
            }
        }

        // Create entries for family life events

        if (!eventTypes.isEmpty()) {

            for (final Family family: mainWindow.getGenealogyData().getFamilies()) {

                if (cancelled) {
                    break;
                }

                // The husband stands for the family row, falling back to the wife; a family with
                // neither yields a row with a null person.
                Person person = family.getHusband();
                if (person == null) {
                    person = family.getWife();
                }
                for (final LifeEvent lifeEvent: family.getLifeEvents()) {

                    if (cancelled) {
                        break;
                    }

                    if (!eventTypes.contains(lifeEvent.getClass())) {
                        continue;
                    }

                    final List<Object> cells = eventRows(family, lifeEvent, eventSourceSet);
                    if (cells != null) {
                        final PersonRow personRow = new PersonRow(person, cells.toArray());
                        personRow.setDetail(new MaterialCategory(family));
                        rows.add(personRow);
                    }
                }
            }

        }

        // On cancel the partly filled list is discarded and null is returned; the cached table
        // keeps its earlier rows but already has the new column visibility.
        if (cancelled) {
            return null;
        } else {
            // Rows are replaced rather than appended, so each build shows only its own results.
            table.clearRows();
            table.addRows(rows);
            return table;
        }
    }

    public ReportTable buildFactTable(final FactReportOptions factReportOptions) {

        cancelled = false;

        ReportTable table = factTableCache;
        if (table == null) {

            table = new ReportTable("FactSources");
            table.setTitle(TextKeys.keyOf("Title|FactSources"));
            table.setFixedColumns(3);

            table.addColumn("Header|Id", Integer.class);
            table.addColumn("Header|Name");
            table.addColumn("Header|Fact");
            table.addColumn("Header|Source");
            table.addColumn("Header|Images", Number.class);
            table.addColumn("Header|BlackWhite", Boolean.class);
            table.addColumn("Header|Text", Boolean.class);

            // Index 3 is the Source column here, because the fact table has no Date or Place
            // columns.
            table.getTypeColumns().put(ColumnType.MATERIAL, 3);
            table.getTypeColumns().put(ColumnType.URL, 3);

            factTableCache = table;
        }

        MaterialDataOptions dataOptions = factReportOptions.getMaterialDataOptions();
        table.setColumnVisible("Header|Images", dataOptions.isSelected(MaterialDataOptions.Item.NUMBER_OF_IMAGES));
        table.setColumnVisible("Header|BlackWhite", dataOptions.isSelected(MaterialDataOptions.Item.BLACK_WHITE));
        table.setColumnVisible("Header|Text", dataOptions.isSelected(MaterialDataOptions.Item.CONTAINS_TEXT));

        final List<PersonRow> rows = new ArrayList<>();

        for (final Person person: mainWindow.getGenealogyData().getPersons()) {

            if (cancelled) {
                break;
            }

            for (final Fact fact: person.getFacts()) {

                if (cancelled) {
                    break;
                }

                // Null cells skip the fact, which here happens only when its source type is not
                // selected.
                final List<Object> factCells = factRows(fact, factReportOptions);
                if (factCells != null) {
                    final PersonRow personRow = new PersonRow(person, factCells.toArray());
                    personRow.setDetail(new MaterialCategory(fact));
                    rows.add(personRow);
                }
            }
        }

        if (cancelled) {
            return null;
        } else {
            table.clearRows();
            table.addRows(rows);
            return table;
        }
    }

    // Private methods

    private List<Object> eventRows(final Record source, final LifeEvent event, final EventSourceSet eventSourceSet) {

        final List<Object> cells;

        // Events with none of date, place or source produce no row; the source filter is applied
        // before the association filter.
        if (event.hasDate() || event.hasPlace() || event.hasSource()) {

            final Source eventSource = event.getSource();
            if (!isSourceIncluded(eventSource, eventSourceSet.getSourceOptions())) {
                return null;
            }

            // Filter on association if needed

            if (eventSourceSet.getAssociation() != null) {
                // When an association is set, an event without a place cannot match and is
                // dropped; otherwise the place's association must equal the requested one,
                // ignoring case.
                if (!event.hasPlace()) {
                    return null;
                }
                final String association = AssociationSorter.getAssociation(event.getPlace());
                if (!association.equalsIgnoreCase(eventSourceSet.getAssociation())) {
                    return null;
                }
            }

            cells = new ArrayList<>();

            final TextItem textItem;
            // Family events are described with their family; any other record uses the event text
            // alone, which requires the event to be an Event.
            if (source instanceof Family) {
                textItem = EventTexts.getFamilyEventText(event, (Family) source);
            } else {
                textItem = EventTexts.getTextFor((Event) event);
            }

            final TextItem eventText;

            // Add religion to baptism

            if ((source instanceof Person) && (event instanceof Baptism)) {
                final Person person = (Person) source;
                final List<Fact> facts = person.getFacts(Fact.Type.RELIGION);
                if (!facts.isEmpty()) {
                    final String religion = facts.get(0).getData();
                    eventText = new LabeledObject(textItem, translateLabel(religion));
                } else {
                    eventText = textItem;
                }
            } else {
                eventText = textItem;
            }

            // Cells start at the Event column, with Id and Name not in this list: at most 4 cells
            // plus 3 material cells, which is 7 for the 9 table columns.
            cells.add(eventText);
            cells.add(event.getDate());
            cells.add(event.getPlace());

            // In extended mode a missing source becomes the placeholder when a related record's
            // source has material: a baptism or a death borrows from the birth (a death only if
            // the birth covers it), and a marriage license borrows from the relationship.
            if (extendedMode) {

                Source displaySource = eventSource;

                if (eventSource == null && source instanceof Person && event instanceof Baptism) {

                    final Person person = (Person) source;
                    final Birth birth = person.getBirth();
                    if (birth != null && birth.getSource() != null
                        && birth.getSource().hasMaterial()) {

                        displaySource = placeholder;

                    }

                } else if (eventSource == null && source instanceof Person && event instanceof Death) {

                    final Person person = (Person) source;
                    final Birth birth = person.getBirth();
                    if (birth != null && birth.getSource() != null
                        && birth.getSource().hasMaterial() && birth.coversDeath()) {

                        displaySource = placeholder;

                    }

                } else if (eventSource == null && source instanceof Family && event instanceof MarriageLicense) {

                    final Family family = (Family) source;
                    final Relationship relationship = family.getRelationship();
                    if (relationship != null && relationship.getSource() != null
                        && relationship.getSource().hasMaterial()
                        && relationship.getPlace() != null
                        && event.getPlace() != null) {

                        // The relationship place must begin with the license place: a relationship
                        // place of "Town A, district" matches a license place of "Town A", but not
                        // the other way round.
                        if (relationship.getPlace().startsWith(event.getPlace())) {

                            displaySource = placeholder;

                        }

                    }

                }

                cells.add(displaySource);
            } else {
                cells.add(eventSource);
            }

            // Material cells always come from the event's own source, not displaySource, so a row
            // showing the placeholder gets no image details.
            cells.addAll(materialRows(eventSource, eventSourceSet.getMaterialDataOptions()));
        } else {
            cells = null;
        }

        return cells;
    }

    private List<Object> factRows(final Fact fact, final FactReportOptions factReportOptions) {

        final Source factSource = fact.getSource();
        if (!isSourceIncluded(factSource, factReportOptions.getSourceOptions())) {
            return null;
        }

        final List<Object> cells = new ArrayList<>();
        // Miscellaneous facts show their own category, other facts the label of their type.
        if (fact.getType() != Fact.Type.MISCELLANEOUS) {
            cells.add(new EnumLabel(fact.getType()));
        } else {
            cells.add(fact.getCategory());
        }
        cells.add(factSource);
        cells.addAll(materialRows(factSource, factReportOptions.getMaterialDataOptions()));

        return cells;
    }

    private List<Object> materialRows(final Source source, final MaterialDataOptions materialDataOptions) {

        // Either all three material cells are added or none; when no material option is selected
        // or the source has no material, the row ends with the Source cell.
        if (source != null && source.getSourceMaterial() != null && !materialDataOptions.getSelectedItems().isEmpty()) {

            final List<Object> cells = new ArrayList<>();
            final MaterialInfo materialInfo = new MaterialInfo(source.getSourceMaterial(), materialDataOptions);

            // Values whose option is not selected stay at their defaults (null count, false
            // flags); the build methods hide their columns.
            cells.add(materialInfo.imageCount);
            cells.add(materialInfo.blackAndWhite);
            cells.add(materialInfo.containsText);

            return cells;

        } else {

            return Collections.emptyList();

        }
    }

    private static boolean isSourceIncluded(final Source source, final SourceOptions sourceOptions) {

        final boolean include;

        // A missing source is included only when the NONE option is selected; otherwise the
        // source's type decides.
        if (source == null) {

            include = sourceOptions.isSelected(SourceOptions.Item.NONE);

        } else {

            include = switch (source.getType()) {
                case TEXT -> sourceOptions.isSelected(SourceOptions.Item.TEXT);
                case URL -> sourceOptions.isSelected(SourceOptions.Item.URL);
                case MATERIAL -> sourceOptions.isSelected(SourceOptions.Item.MATERIAL);
            };

        }

        return include;
    }

    private static String translateLabel(final String label) {

        // Returns the label of the first alias whose key matches, ignoring case; a label with no
        // match, including null, comes back unchanged.
        for (final LabelAlias alias: LabelAlias.getAll()) {
            if (alias.getKey().equalsIgnoreCase(label)) {
                return alias.getLabel();
            }
        }

        return label;
    }

    // Other classes

    private class MaterialInfo {

        /**
         * Left null unless the image count option is selected.
         */
        private Integer imageCount;
        private boolean blackAndWhite;
        private boolean containsText;

        MaterialInfo(final SourceMaterial sourceMaterial, final MaterialDataOptions dataOptions) {

            if (dataOptions.isSelected(MaterialDataOptions.Item.NUMBER_OF_IMAGES)) {
                imageCount = countImages(sourceMaterial);
            }
            if (dataOptions.isSelected(MaterialDataOptions.Item.BLACK_WHITE)) {
                blackAndWhite = isBlackAndWhite(sourceMaterial);
            }
            if (dataOptions.isSelected(MaterialDataOptions.Item.CONTAINS_TEXT)) {
                containsText = hasText(sourceMaterial);
            }
        }

        /**
         * An image set counts its images; a single material counts as one.
         */
        private static Integer countImages(final SourceMaterial sourceMaterial) {

            if (sourceMaterial.getImageSet() != null) {
                // Multiple images
                return sourceMaterial.getImageSet().getImages().size();
            } else {
                // Single image
                return 1;
            }
        }

        /**
         * Instance method because it needs exportFolders. For a set, the first existing
         * black-and-white file makes the result true; a single material must also exist and pass
         * isImageFile before it is tested.
         */
        private boolean isBlackAndWhite(final SourceMaterial sourceMaterial) {

            if (sourceMaterial.getImageSet() != null) {
                // Multiple images
                for (final Material image: sourceMaterial.getImageSet().getImages()) {
                    final File file = exportFolders.getMediaFile(image);
                    if (file.exists() && FileTypes.isBlackAndWhite(file)) {
                        return true;
                    }
                }
                return false;
            } else {
                // Single image
                final File file = exportFolders.getMediaFile(sourceMaterial.getMaterial());
                return (file.exists() && ExportFolders.isImageFile(file, true) &&
                        FileTypes.isBlackAndWhite(file));
            }
        }

        /**
         * Only image sets can report text; a single material always gives false.
         */
        private static boolean hasText(final SourceMaterial sourceMaterial) {
            return sourceMaterial.getImageSet() != null &&
                    sourceMaterial.getImageSet().getText() != null;
        }
    }

    /**
     * Wraps a text item and appends a suffix: a delegate printing "A" with suffix "B" prints "A -
     * B".
     */
    private static class LabeledObject implements TextItem {

        private final TextItem delegate;
        private final String suffix;

        LabeledObject(final TextItem delegate, final String suffix) {
            this.delegate = delegate;
            this.suffix = suffix;
        }

        @Override
        public String toString() {
            return delegate.toString() + " - " + suffix;
        }
    }
}
