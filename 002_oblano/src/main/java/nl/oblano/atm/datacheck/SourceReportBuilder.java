/*
 * Builds the tables behind the event-source and fact-source reports. Each row is a person or
 * family event, or a person fact, whose source passes the chosen source options. Each build method
 * reuses a cached ShowPageCheckPopupFactory whose columns are defined on first use. It sets the
 * material columns visible according to the options, walks the genealogy data, and replaces the
 * table rows with the collected ones. eventRows and factRows filter a single item and produce its
 * cell values, sharing isSourceIncluded, sourceValue and materialRows. MaterialInfo inspects a
 * source's media files through the folder locator. A cancelled flag, set by onCancel and reset at
 * the start of each build, stops the walk and makes the build return null without touching the
 * table.
 */
package nl.oblano.atm.datacheck;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.general.EventSourceOptions;
import nl.oblano.atm.data.general.FactSourceOptions;
import nl.oblano.atm.data.general.LifeEventOptions;
import nl.oblano.atm.data.general.LinkData;
import nl.oblano.atm.data.general.MaterialDataOptions;
import nl.oblano.atm.data.general.Religion;
import nl.oblano.atm.data.general.SourceOptions;
import nl.oblano.atm.helpers.AppEnvironment;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.material.MaterialRef;
import nl.oblano.atm.material.MaterialUtils;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.check.tabs.ShowPageCheckPopupFactory;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Translatable;
import nl.oblano.util.CancelListener;
import nl.oblano.util.ImageUtils;

/**
 * Class for collecting events and facts whose sources match the given options.
 */
public final class SourceReportBuilder implements CancelListener {

    /**
     * Fixed when the class loads; only in the developer role can events without their own source
     * show the placeholder source.
     */
    private static final boolean useMaterialSources = AppEnvironment.isDeveloperRole();

    /**
     * Put in the source column instead of null for the events listed in eventRows, marking that a
     * related birth or relationship source has material.
     */
    private static final Source placeholderSource = new Source("**************************************************");

    private final MainWindow application;

    /**
     * Resolves media paths to files for the black-and-white check.
     */
    private final FamilyTreeFolders materialLocator;

    /**
     * Created on the first buildEventTable call and reused afterwards, so columns are added only
     * once; each later build replaces its rows.
     */
    private ShowPageCheckPopupFactory eventTable;

    private ShowPageCheckPopupFactory factTable;

    /**
     * Set from onCancel and cleared at the start of each build; the loops read it once per person
     * or family.
     */
    private boolean cancelled;

    public SourceReportBuilder(final MainWindow application) {

        this.application = application;

        materialLocator = application.getFileHandler().getFolders();

    }

    @Override
    public void onCancel() {

        cancelled = true;

    }

    public ShowPageCheckPopupFactory buildEventTable(final EventSourceOptions options) {

        // Clears a cancel left over from the previous run, so only a cancel during this build
        // stops it.
        cancelled = false;

        ShowPageCheckPopupFactory popupFactory = eventTable;

        if(popupFactory == null) {

            popupFactory = new ShowPageCheckPopupFactory("EventSources");
            popupFactory.setDialogTitle(Literals.literal("Title|EventSources"));
            // In the order they are added, columns 0 to 8 are Id, Name, Event, Date, Place,
            // Source, Images, BlackWhite and Text, and the first three stay fixed.
            popupFactory.setFixedColumnCount(3);

            popupFactory.addColumn("Header|Id", Integer.class);
            popupFactory.addColumn("Header|Name");
            popupFactory.addColumn("Header|Event");
            popupFactory.addColumn("Header|Date", QualifiedDate.class);
            popupFactory.addColumn("Header|Place");
            popupFactory.addColumn("Header|Source");
            popupFactory.addColumn("Header|Images", Number.class);
            popupFactory.addColumn("Header|BlackWhite", Boolean.class);
            popupFactory.addColumn("Header|Text", Boolean.class);
            // Both material and URL links point at column 5, the Source column.
            popupFactory.getColumnIndexes().put(ColumnKey.MATERIAL, 5);
            popupFactory.getColumnIndexes().put(ColumnKey.URL, 5);

            eventTable = popupFactory;

        }

        // Set the check boxes
        final MaterialDataOptions materialDataOptions = options.getMaterialDataOptions();
        // The columns always exist, but their visibility is reset on every call, since the cached
        // table may come from a run with other options.
        popupFactory.setColumnVisible("Header|Images", materialDataOptions.isSet(MaterialDataOptions.Item.NUMBER_OF_IMAGES));
        popupFactory.setColumnVisible("Header|BlackWhite", materialDataOptions.isSet(MaterialDataOptions.Item.BLACK_WHITE));
        popupFactory.setColumnVisible("Header|Text", materialDataOptions.isSet(MaterialDataOptions.Item.CONTAINS_TEXT));

        // Collect the events
        final List<PersonRow> personRows = new ArrayList<>(1000);

        // Add personal events
        final List<Class<? extends LifeEvent>> personEventTypes = new ArrayList<>(16);
        // Only constants that are personal and selected are kept. The later match compares exact
        // classes through getClass, so a subclass of a listed event type is not picked up.
        for(final LifeEventOptions.Item item: LifeEventOptions.Item.class.getEnumConstants()) {
            if(item.isPersonal() && options.getLifeEventOptions().isSet(item)) {
                personEventTypes.add(item.getType());
            }
        }
        final boolean blackAndWhiteOptionIsSelected = materialDataOptions.isSet(MaterialDataOptions.Item.BLACK_WHITE);
        // Counts persons since the last pause, not images.
        int imageNumber = 0;
        if(!personEventTypes.isEmpty()) {
            // Collect the events and add them to the table
            for(final Person person: application.getGenealogyData().getPersons()) {
                // Pause now and then unless the black and white check is on
                if(!blackAndWhiteOptionIsSelected && imageNumber++ > 1000) {
                    // The post-increment compares the old count, so the first sleep comes on the
                    // 1002nd person and the count then restarts at 0, giving a 100 ms pause every
                    // 1002 persons. With the black-and-white option on, there is no pause. An
                    // interrupted sleep is ignored.
                    try {
                        imageNumber = 0;
                        Thread.sleep(100);
                    } catch (Exception ignored) {
                    }
                }
                // Checked once per person, after any pause. The partial rows collected so far are
                // discarded by the cancelled test below.
                if(cancelled) {
                    break;
                }
                final List<LifeEvent> lifeEvents = person.getLifeEvents();
                for(final LifeEvent lifeEvent: lifeEvents) {
                    if(personEventTypes.contains(lifeEvent.getClass())) {
                        // eventRows returns null for events rejected by the date, place, source
                        // and description filters.
                        final List<Object> row = eventRows(person, lifeEvent, options);
                        if(row != null) {
                            final PersonRow personRow = new PersonRow(person, row.toArray());
                            // Person rows link to the person itself, while family rows link to the
                            // family.
                            personRow.setLinkData(LinkData.PERSON);
                            personRows.add(personRow);
                        }
                    }
                }
            }
        }

        // Add family events
        final List<Class<? extends LifeEvent>> familyEventTypes = new ArrayList<>(16);
        for(final LifeEventOptions.Item item: LifeEventOptions.Item.class.getEnumConstants()) {
            if(!item.isPersonal() && options.getLifeEventOptions().isSet(item)) {
                familyEventTypes.add(item.getType());
            }
        }
        // The pause counter restarts for the family pass.
        imageNumber = 0;
        if(!familyEventTypes.isEmpty()) {
            // Collect the events and add them to the table
            for(final Family family: application.getGenealogyData().getFamilies()) {
                // Pause now and then unless the black and white check is on
                if(!blackAndWhiteOptionIsSelected && imageNumber++ > 1000) {
                    try {
                        imageNumber = 0;
                        Thread.sleep(100);
                    } catch (Exception ignored) {
                    }
                }
                // If the cancel came during the person pass, this breaks at the first family.
                if(cancelled) {
                    break;
                }
                // The row is attached to the husband, or to the wife when there is no husband; a
                // family with neither gets a row with a null person.
                Person person = family.getHusband();
                if(person == null) {
                    person = family.getWife();
                }
                final List<LifeEvent> lifeEvents = family.getLifeEvents();
                for(final LifeEvent lifeEvent: lifeEvents) {
                    if(familyEventTypes.contains(lifeEvent.getClass())) {
                        final List<Object> row = eventRows(family, lifeEvent, options);
                        if(row != null) {
                            final PersonRow personRow = new PersonRow(person, row.toArray());
                            personRow.setLinkData(new LinkData(family));
                            personRows.add(personRow);
                        }
                    }
                }
            }
        }

        // Return if task was cancelled
        if(cancelled) {
            // Returns before clearRows, so a cancelled run leaves the cached table with the rows
            // of the previous build.
            return null;
        }

        // Set the events
        popupFactory.clearRows();
        popupFactory.clearRows();
        popupFactory.addRows(personRows);

        // Return the event table
        return popupFactory;

    }

    public ShowPageCheckPopupFactory buildFactTable(final FactSourceOptions options) {

        cancelled = false;

        // Cached like eventTable. Columns 0 to 6 are Id, Name, Fact, Source, Images, BlackWhite
        // and Text, and the links point at the Source column, index 3.
        ShowPageCheckPopupFactory popupFactory = factTable;
        if(popupFactory == null) {
            popupFactory = new ShowPageCheckPopupFactory("FactSources");
            popupFactory.setDialogTitle(Literals.literal("Title|FactSources"));
            popupFactory.setFixedColumnCount(3);
            popupFactory.addColumn("Header|Id", Integer.class);
            popupFactory.addColumn("Header|Name");
            popupFactory.addColumn("Header|Fact");
            popupFactory.addColumn("Header|Source");
            popupFactory.addColumn("Header|Images", Number.class);
            popupFactory.addColumn("Header|BlackWhite", Boolean.class);
            popupFactory.addColumn("Header|Text", Boolean.class);
            popupFactory.getColumnIndexes().put(ColumnKey.MATERIAL, 3);
            popupFactory.getColumnIndexes().put(ColumnKey.URL, 3);
            factTable = popupFactory;
        }

        // Set the check boxes
        final MaterialDataOptions materialDataOptions = options.getMaterialDataOptions();
        popupFactory.setColumnVisible("Header|Images", materialDataOptions.isSet(MaterialDataOptions.Item.NUMBER_OF_IMAGES));
        popupFactory.setColumnVisible("Header|BlackWhite", materialDataOptions.isSet(MaterialDataOptions.Item.BLACK_WHITE));
        popupFactory.setColumnVisible("Header|Text", materialDataOptions.isSet(MaterialDataOptions.Item.CONTAINS_TEXT));

        // Collect the facts
        final List<PersonRow> personRows = new ArrayList<>(1000);
        final boolean blackAndWhiteOptionIsSelected = materialDataOptions.isSet(MaterialDataOptions.Item.BLACK_WHITE);
        int imageNumber = 0;
        // Collect the facts and add them to the person rows
        for(final Person person: application.getGenealogyData().getPersons()) {
            // Pause now and then unless the black and white check is on
            if(!blackAndWhiteOptionIsSelected && imageNumber++ > 1000) {
                // Same pause as in buildEventTable: a 100 ms sleep every 1002 persons unless the
                // black-and-white option is set.
                try {
                    imageNumber = 0;
                    Thread.sleep(100);
                } catch (Exception ignored) {
                }
            }
            if(cancelled) {
                break;
            }
            final List<Fact> facts = person.getFacts();
            for(final Fact fact: facts) {
                // Unlike events, facts are filtered only on their source, and every fact of each
                // person is tried.
                final List<Object> row = factRows(fact, options);
                if(row != null) {
                    final PersonRow personRow = new PersonRow(person, row.toArray());
                    // Each fact row links to its own fact.
                    personRow.setLinkData(new LinkData(fact));
                    personRows.add(personRow);
                }
            }
        }

        // Return if task was cancelled
        if(cancelled) {
            // As with events, a cancel returns null and leaves the cached rows untouched.
            return null;
        }

        // Set the result
        popupFactory.clearRows();
        popupFactory.clearRows();
        popupFactory.addRows(personRows);

        return popupFactory;

    }

    //##################################################################################################################
    //  Private methods
    //##################################################################################################################

    private List<Object> eventRows(final GenealogyEntity entity,
            final LifeEvent lifeEvent, final EventSourceOptions options) {

        // Events with no date, place or source never get a row.
        if(!lifeEvent.hasDate() && !lifeEvent.hasPlace() && !lifeEvent.hasSource()) {
            return null;
        }

        // Check source
        final Source source = lifeEvent.getSource();
        // A null source passes only if the NONE option is set, so sourceless events that have a
        // date or place can still appear.
        if(!isSourceIncluded(source, options.getSourceOptions())) {
            return null;
        }

        // Check description
        if(options.getDescription() != null) {
            // When a description is set, an event without a place never matches. Otherwise the
            // place is compared case-insensitively after removeParentheticals.
            if(!lifeEvent.hasPlace()) {
                return null;
            }
            if(!GenealogyUtil.removeParentheticals(lifeEvent.getPlace()).equalsIgnoreCase(options.getDescription())) {
                return null;
            }
        }

        final List<Object> rowValues = new ArrayList<>();

        // Add the name of the event
        Translatable eventName;
        // Family events are described by describeFamilyEvent with the family, and person events by
        // describeEvent.
        if(entity instanceof Family family) {
            eventName = EventTexts.describeFamilyEvent(lifeEvent, family);
        } else {
            eventName = EventTexts.describeEvent(lifeEvent);
        }

        // Add the fact data for residences
        if(entity instanceof Person person && lifeEvent instanceof Baptism) {
            // For a person's baptism with at least one RELIGION fact, the first such fact's data
            // is looked up as a religion abbreviation and appended, giving "event - religion
            // name".
            final List<Fact> religiousAffiliations = person.getFacts(Fact.Type.RELIGION);
            if(!religiousAffiliations.isEmpty()) {
                eventName = new LabeledValue(eventName, lookupLabel(religiousAffiliations.get(0).getData()));
            }
        }

        rowValues.add(eventName);

        // Add the date
        rowValues.add(lifeEvent.getDate());

        // Add the place
        rowValues.add(lifeEvent.getPlace());

        // Add the source
        if(useMaterialSources) {
            // Without a source, use the placeholder when a related source has material
            Object sourceValue = sourceValue(source);
            // The placeholder is used only when the event itself has no source. A Baptism needs
            // a birth source with material, and a Death also needs the birth to be
            // stillborn. A family MarriageBanns needs a relationship source with material whose
            // place starts with the event place.
            if(source == null && entity instanceof Person person && lifeEvent instanceof Baptism) {
                final Birth p = person.getBirth();
                if(p != null && p.getSource() != null && p.getSource().hasMaterial()) {
                    sourceValue = placeholderSource;
                }
            } else if(source == null && entity instanceof Person person && lifeEvent instanceof Death) {
                final Birth p = person.getBirth();
                if(p != null && p.getSource() != null && p.getSource().hasMaterial() && p.isStillborn()) {
                    sourceValue = placeholderSource;
                }
            } else if(source == null && entity instanceof Family family && lifeEvent instanceof MarriageBanns) {
                final Relationship r = family.getRelationship();
                if(r != null && r.getSource() != null && r.getSource().hasMaterial() && r.getPlace() != null && lifeEvent.getPlace() != null) {
                    if(r.getPlace().startsWith(lifeEvent.getPlace())) {
                        sourceValue = placeholderSource;
                    }
                }
            }
            // When no placeholder applies, the value from sourceValue stays: null, the source
            // itself, or a MaterialRef.
            rowValues.add(sourceValue);
        } else {
            // Outside the developer role, the placeholder is never used.
            rowValues.add(sourceValue(source));
        }

        // Add material information
        rowValues.addAll(materialRows(source, options.getMaterialDataOptions()));

        // The row holds event, date, place and source, plus three material values when
        // materialRows returns them, so it has either four or seven values.
        return rowValues;

    }

    private List<Object> factRows(final Fact fact, final FactSourceOptions options) {

        // Check source
        final Source source = fact.getSource();
        if(!isSourceIncluded(source, options.getSourceOptions())) {
            return null;
        }

        final List<Object> rowValues = new ArrayList<>();

        // Add the name of the fact
        if(fact.getType() != Fact.Type.MISCELLANEOUS) {
            // Typed facts show their enum label, while MISCELLANEOUS facts show their free
            // category instead.
            rowValues.add(new EnumLabel(fact.getType()));
        } else {
            rowValues.add(fact.getCategory());
        }

        // Add the source
        rowValues.add(sourceValue(source));

        // Add material information
        rowValues.addAll(materialRows(source, options.getMaterialDataOptions()));

        // Fact name and source, plus three material values when present, so two or five values in
        // all.
        return rowValues;

    }

    private List<Object> materialRows(final Source source, final MaterialDataOptions options) {

        // Nothing is added when there is no source, no source material, or no material option
        // enabled.
        if(source == null || source.getSourceMaterial() == null || options.getEnabledValues().isEmpty()) {
            return Collections.emptyList();
        }

        // Fill the row with material information
        final List<Object> rowValues = new ArrayList<>();
        // MaterialInfo computes only the items that are enabled.
        final MaterialInfo materialInfo = new MaterialInfo(source.getSourceMaterial(), options);
        // All three values are always added, with null for items not requested, so each value
        // keeps its column position.
        rowValues.add(materialInfo.imageCount);
        rowValues.add(materialInfo.hasBlackWhite);
        rowValues.add(materialInfo.containsText);

        return rowValues;

    }

    private static boolean isSourceIncluded(final Source source, final SourceOptions options) {

        if(source == null) {
            // A missing source counts as the NONE type.
            return options.isSet(SourceOptions.Item.NONE);
        }

        // The switch expression must cover every source type, and each type is included only when
        // its own option is set.
        return switch(source.getType()) {
            case TEXT -> options.isSet(SourceOptions.Item.TEXT);
            case URL -> options.isSet(SourceOptions.Item.URL);
            case MATERIAL -> options.isSet(SourceOptions.Item.MATERIAL);
        };

    }

    private static String lookupLabel(final String objectCode) {

        // Matches a religion by abbreviation, ignoring case, and returns its name; an unknown code
        // is returned unchanged.
        for(final Religion p: Religion.getReligions()) {
            if(p.getAbbreviation().equalsIgnoreCase(objectCode)) {
                return p.getName();
            }
        }

        return objectCode;

    }

    private static Object sourceValue(final Source source) {

        if(source == null) {
            return null;
        }

        // Text and URL sources appear as the source itself, while material sources are wrapped in
        // a MaterialRef built from their source material.
        return switch(source.getType()) {
            case TEXT, URL -> source;
            case MATERIAL -> new MaterialRef(source.getSourceMaterial());
        };

    }

    //##################################################################################################################
    //  Auxiliary classes
    //##################################################################################################################

    /**
     * Auxiliary class for holding the number of images, if black and white is used and if text is available for
     * a source.
     */
    private class MaterialInfo {

        /**
         * Stays null when the NUMBER_OF_IMAGES option is off; the other two fields likewise stay
         * null when their options are off.
         */
        private Integer imageCount;

        private Boolean hasBlackWhite;

        private Boolean containsText;

        /**
         * Not static, because the black-and-white check uses the outer materialLocator.
         */
        MaterialInfo(final SourceMaterial sourceMaterial, final MaterialDataOptions options) {

            if(options.isSet(MaterialDataOptions.Item.NUMBER_OF_IMAGES)) {
                imageCount = countImages(sourceMaterial);
            }
            if(options.isSet(MaterialDataOptions.Item.BLACK_WHITE)) {
                hasBlackWhite = hasBlackWhiteImage(sourceMaterial);
            }
            if(options.isSet(MaterialDataOptions.Item.CONTAINS_TEXT)) {
                containsText = hasText(sourceMaterial);
            }

        }

        /**
         * A material backed by a source record counts the record's materials; a single file counts
         * as 1.
         */
        private static Integer countImages(final SourceMaterial sourceMaterial) {

            if(sourceMaterial.getSourceRecord() != null) {
                return sourceMaterial.getSourceRecord().getMaterials().size();
            } else {
                return 1;
            }

        }

        /**
         * For a record, any existing grayscale file among its materials gives true, and missing
         * files are skipped. A single file must exist, be supported according to
         * MaterialUtils.isSupportedFile, and be grayscale.
         */
        private boolean hasBlackWhiteImage(final SourceMaterial sourceMaterial) {

            // Check material for black and white images
            if(sourceMaterial.getSourceRecord() != null) {
                for(final MediaPath mediaPath: sourceMaterial.getSourceRecord().getMaterials()) {
                    final File imageFile = materialLocator.getMediaFile(mediaPath);
                    if(imageFile.exists() && ImageUtils.isGrayscale(imageFile)) {
                        return true;
                    }
                }
            } else {
                final File imageFile = materialLocator.getMediaFile(sourceMaterial.getFile());
                return imageFile.exists() && MaterialUtils.isSupportedFile(imageFile, true) &&
                        ImageUtils.isGrayscale(imageFile);
            }

            return false;

        }

        /**
         * Checks if text is available for the material.
         *
         * @param sourceMaterial the source material
         * @return if text is available
         */
        private static boolean hasText(final SourceMaterial sourceMaterial) {

            // A material without a source record never counts as having text.
            return sourceMaterial.getSourceRecord() != null && sourceMaterial.getSourceRecord().getNote() != null;

        }

    }

    /**
     * Auxiliary class for displaying a translatable followed by a label.
     */
    private static class LabeledValue implements Translatable {

        private final Translatable wrapped;

        private final String suffix;

        LabeledValue(final Translatable wrapped, final String suffix) {

            this.wrapped = wrapped;
            this.suffix = suffix;

        }

        @Override
        public String toString() {

            // Joins the two parts with " - ", so a wrapped "Baptism" with the suffix "Roman
            // Catholic" reads "Baptism - Roman Catholic"; the suffix comes from lookupLabel.
            return wrapped.toString() + " - " + suffix;

        }

    }

}
