/*
 * Searches the loaded genealogy data for text that matches the filter in a search-options object
 * and collects every hit into one reusable popup table. search starts a SwingWorker, shows a busy
 * dialog, and waits on the worker, whose background thread runs collectResults; the worker's done
 * method hides the dialog again. collectResults walks every person and then every family, and each
 * kind of check is switched on by a flag in the options. Person checks cover notes (through the
 * static NOTE_ITEMS mapping), facts, event sources and portrait titles; family checks cover the
 * relationship note and life-event sources. Each hit becomes a PersonRow holding a person, a
 * header naming the field, the matched text and link data for the thing it refers to, with
 * sourceRows, noteHeader and sourceOf supplying source hits and headers.
 */
package nl.oblano.atm.datacheck;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.application.dialog.BusyDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.check.tabs.TextInfoPopupFactory;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.general.LinkData;
import nl.oblano.atm.data.general.Size;
import nl.oblano.atm.data.general.TextFindOptions;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.text.FactText;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;
import nl.oblano.messages.Translatable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to search for texts.
 */
public final class TextSearch {

    private static final Logger LOGGER = LoggerFactory.getLogger(TextSearch.class);

    /**
     * Headers for source hits, one per event type, each built once from the same message key with
     * that event's label as argument; sourceOf picks among them by the event's runtime class.
     */
    private static final Translatable SOURCE_OF_BIRTH =
            new MessageKey("Text|SourceOf", Labels.eventBirthLabel);
    private static final Translatable SOURCE_OF_BAPTISM =
            new MessageKey("Text|SourceOf", Labels.eventBaptismLabel);
    private static final Translatable SOURCE_OF_DEATH =
            new MessageKey("Text|SourceOf", Labels.eventDeathLabel);
    private static final Translatable SOURCE_OF_BURIAL =
            new MessageKey("Text|SourceOf", Labels.eventBurialLabel);
    private static final Translatable SOURCE_OF_RELATIONSHIP =
            new MessageKey("Text|SourceOf", Labels.eventRelationshipLabel);
    private static final Translatable SOURCE_OF_MARRIAGE_BANNS =
            new MessageKey("Text|SourceOf", Labels.eventMarriageBannsLabel);
    private static final Translatable SOURCE_OF_DIVORCE =
            new MessageKey("Text|SourceOf", Labels.eventDivorceLabel);

    /**
     * Pairs each person-note option flag with the note category it reads; the static initializer
     * near the end of the class fills it in the order person, birth, death, internal, which is
     * also the order notes are checked for each person. Relationship notes are not in it, because
     * they belong to families and are searched in the family loop.
     */
    private static final List<ItemMapping> NOTE_ITEMS = new ArrayList<>();

    /**
     * Set by search before the worker runs and hidden by the worker's done method, so both share
     * this field.
     */
    private BusyDialog progressDialog;

    private final MainWindow application;

    /**
     * Created on the first search and reused by later ones, which only clear its rows, so every
     * successful search returns this same instance.
     */
    private TextInfoPopupFactory resultTable;

    /**
     * Creates a new instance.
     * @param application the main window
     */
    public TextSearch(final MainWindow application) {
        this.application = application;
    }

    /**
     * Returns the search results.
     * @param options the search options
     * @return the search results table
     */
    public TextInfoPopupFactory search(final nl.oblano.atm.data.general.TextSearch options) {
        // The worker is started before the dialog is shown, and done hides the dialog once the
        // background work ends. worker.get waits for the table; an exception thrown inside
        // collectResults arrives as an ExecutionException whose cause is logged and shown to the
        // user. After that, or after an interruption, the method returns null instead of a table.
        progressDialog = MessageDialogs.getBusyDialog(application, Literals.literal("Progress|CollectingData"));
        final SearchWorker worker = new SearchWorker(options);
        worker.execute();
        progressDialog.setVisible(true);
        try {
            return (TextInfoPopupFactory) worker.get();
        }
        catch (final ExecutionException ex) {
            LOGGER.error(Messages.getText("Msg|UnexpectedError"), ex.getCause());
            MessageDialogs.showException(application, ex.getCause());
        }
        catch (final InterruptedException ie) {
            // ignore
        }
        return null;
    }

    /**
     * Runs on the worker thread. Rows are appended in a fixed order: for each person its note,
     * fact, source and portrait hits, then for each family its note and source hits.
     */
    private TextInfoPopupFactory collectResults(final nl.oblano.atm.data.general.TextSearch options) {
        // initializations
        if (resultTable == null) {
            // Three columns are added here, and the TEXT key is mapped to index 3, the position
            // right after them.
            resultTable = new TextInfoPopupFactory();
            resultTable.setDialogTitle(Literals.literal("Title|Text"));
            resultTable.addColumn("Header|Id", Integer.class);
            resultTable.addColumn("Header|Name");
            resultTable.addColumn("Header|Field");
            resultTable.getColumnIndexes().put(ColumnKey.TEXT, 3);
        }
        else {
            resultTable.clearRows();
        }
        // Read once, so every person note in this search chooses its link target with the same
        // layout.
        boolean largeLayout = application.getScreenLayout() == Size.LARGE;
        // add persons
        for (final Person person: application.getGenealogyData().getPersons()) {
            // check notes
            for (ItemMapping item: NOTE_ITEMS) {
                // Example: with PERSON_NOTES set, a person whose person note matches the filter
                // gives one row headed by the person-note header, holding the full note text.
                if (options.getOptions().isSet(item.item)) {
                    final Note note = person.getNote(item.noteType);
                    if (note != null && options.getFilter().matches(note.getText())) {
                        final PersonRow row = new PersonRow(
                                person, noteHeader(item.noteType), note.getText());
                        // Link choice: internal notes always get INTERNAL_NOTES; person notes get
                        // INTERNAL_NOTES in the large layout and NOTES otherwise; birth and death
                        // notes always get NOTES.
                        if (item.noteType != NoteCategory.INTERNAL &&
                                (item.noteType != NoteCategory.PERSON || largeLayout == false)) {
                            row.setLinkData(LinkData.NOTES);
                        }
                        else {
                            row.setLinkData(LinkData.INTERNAL_NOTES);
                        }
                        resultTable.addRow(row);
                    }
                }
            }
            // check facts
            if (options.getOptions().isSet(TextFindOptions.Item.FACTS)) {
                for (final Fact fact: person.getFacts()) {
                    // A fact without data falls back to its note text, so a fact holding only a
                    // note can still match; when both are null the fact is skipped.
                    String data = fact.getData();
                    if (data == null && fact.getNote() != null) {
                        data = fact.getNote().getText();
                    }
                    if (data != null && options.getFilter().matches(data)) {
                        PersonRow row = new PersonRow(person, new FactText(fact), data);
                        row.setLinkData(new LinkData(fact));
                        resultTable.addRow(row);
                    }
                }
            }
            // check sources
            if (options.getOptions().isSet(TextFindOptions.Item.SOURCES_TEXT_URL)
                    || options.getOptions().isSet(TextFindOptions.Item.SOURCES_SCAN_DATA)) {
                // Either source flag starts this scan, and sourceRows decides which kind of source
                // text is compared. Rows from person events link to the event itself.
                for (final Sourced event: person.getEvents()) {
                    resultTable.addRows(sourceRows(options, person, event, new LinkData(event)));
                }
            }
            // check portraits
            if (options.getOptions().isSet(TextFindOptions.Item.PORTRAITS)) {
                for (final Portrait portrait: person.getPortraits()) {
                    // A portrait without a title is skipped, since the title is the only text
                    // compared.
                    if (portrait.getTitle() != null && options.getFilter().matches(portrait.getTitle())) {
                        PersonRow row = new PersonRow(
                                person, Literals.literal("Text|Portrait"), portrait.getTitle());
                        row.setLinkData(new LinkData(portrait));
                        resultTable.addRow(row);
                    }
                }
            }
        }
        // add relationship info
        for (final Family family: application.getGenealogyData().getFamilies()) {
            // check notes
            if (options.getOptions().isSet(TextFindOptions.Item.RELATIONSHIP_NOTES)) {
                // The row is listed under the husband's id and name, while its link data points at
                // the family.
                final Note note = family.getNote();
                if (note != null && options.getFilter().matches(note.getText())) {
                    final Person husband = family.getHusband();
                    final PersonRow row = new PersonRow(
                            husband, noteHeader(NoteCategory.RELATIONSHIP), note.getText());
                    row.setLinkData(new LinkData(family));
                    resultTable.addRow(row);
                }
            }
            // check sources
            if (options.getOptions().isSet(TextFindOptions.Item.SOURCES_TEXT_URL)
                    || options.getOptions().isSet(TextFindOptions.Item.SOURCES_SCAN_DATA)) {
                // Life-event source hits also use the husband as the person, but they link to the
                // family rather than to the event, unlike person-event hits.
                for (final LifeEvent event: family.getLifeEvents()) {
                    resultTable.addRows(
                            sourceRows(options, family.getHusband(), event, new LinkData(family)));
                }
            }
        }
        return resultTable;
    }

    /**
     * Returns an empty list when the event has no source. When SOURCES_TEXT_URL is set and the
     * source has data, only that data is compared, giving at most one row. The scan branch is
     * reached only otherwise: there the source record's note text and its reference are compared
     * separately, so it can add up to two rows. Every row carries the link data passed in.
     */
    private static List<PersonRow> sourceRows(
            final nl.oblano.atm.data.general.TextSearch options, final Person person,
            final Sourced event, final LinkData linkData) {
        if (event.getSource() == null) {
            return Collections.emptyList();
        }
        final Source source = event.getSource();
        List rows = new ArrayList();
        if (options.getOptions().isSet(TextFindOptions.Item.SOURCES_TEXT_URL)
                && source.getData() != null) {
            if (options.getFilter().matches(source.getData())) {
                final PersonRow row = new PersonRow(person, sourceOf(event), source.getData());
                row.setLinkData(linkData);
                rows.add(row);
            }
        }
        else if (options.getOptions().isSet(TextFindOptions.Item.SOURCES_SCAN_DATA)
                && source.getSourceMaterial() != null) {
            final SourceMaterial sourceMaterial = source.getSourceMaterial();
            if (sourceMaterial.getSourceRecord() != null) {
                // A record without a note gives null text, which the check below skips.
                final String text = sourceMaterial.getSourceRecord().getNote() == null ? null : sourceMaterial.getSourceRecord().getNote().getText();
                if (text != null && options.getFilter().matches(text)) {
                    PersonRow row = new PersonRow(person, sourceOf(event), text);
                    row.setLinkData(linkData);
                    rows.add(row);
                }
                // The reference is compared even when the note text already matched, so one record
                // can produce two rows.
                String reference = null;
                if (sourceMaterial.getSourceRecord().getReference() != null) {
                    reference = sourceMaterial.getSourceRecord().getReference();
                }
                if (reference != null && options.getFilter().matches(reference)) {
                    PersonRow row = new PersonRow(person, sourceOf(event), reference);
                    row.setLinkData(linkData);
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    /**
     * This switch expression has no default, so a new NoteCategory constant will not compile until it
     * gets a case here.
     */
    private static Translatable noteHeader(final NoteCategory noteType) {
        // PERSON, BIRTH, DEATH and INTERNAL reach this method from the NOTE_ITEMS loop, and
        // RELATIONSHIP reaches it from the family loop.
        return switch (noteType) {
            case PERSON -> Literals.literal("Header|Person|Note");
            case BIRTH -> Literals.literal("Header|Birth|Note");
            case DEATH -> Literals.literal("Header|Death|Note");
            case RELATIONSHIP -> Literals.literal("Header|Relationship|Note");
            case INTERNAL -> Literals.literal("Header|Internal|Note");
        };
    }

    /**
     * Tests the event's class in a fixed order and returns the matching shared header. A Fact gets
     * a new key built from its own text on each call, and any other Sourced type yields null.
     */
    private static Translatable sourceOf(final Sourced event) {
        if (event instanceof Birth) {
            return SOURCE_OF_BIRTH;
        }
        else if (event instanceof Baptism) {
            return SOURCE_OF_BAPTISM;
        }
        else if (event instanceof Death) {
            return SOURCE_OF_DEATH;
        }
        else if (event instanceof Burial) {
            return SOURCE_OF_BURIAL;
        }
        else if (event instanceof Relationship) {
            return SOURCE_OF_RELATIONSHIP;
        }
        else if (event instanceof MarriageBanns) {
            return SOURCE_OF_MARRIAGE_BANNS;
        }
        else if (event instanceof Divorce) {
            return SOURCE_OF_DIVORCE;
        }
        else if (event instanceof Fact fact) {
            return new MessageKey("Text|SourceOf", new FactText(fact));
        }
        return null;
    }

    static {
        // Runs when the class loads, so NOTE_ITEMS is complete before any search. A new
        // person-note option takes effect only after a mapping is added here.
        NOTE_ITEMS.add(new ItemMapping(TextFindOptions.Item.PERSON_NOTES, NoteCategory.PERSON));
        NOTE_ITEMS.add(new ItemMapping(TextFindOptions.Item.BIRTH_NOTES, NoteCategory.BIRTH));
        NOTE_ITEMS.add(new ItemMapping(TextFindOptions.Item.DEATH_NOTES, NoteCategory.DEATH));
        NOTE_ITEMS.add(new ItemMapping(TextFindOptions.Item.INTERNAL_NOTES, NoteCategory.INTERNAL));
    }

    /**
     * Immutable pair of an option flag and the note category that flag controls.
     */
    private static class ItemMapping {

        final TextFindOptions.Item item;

        final NoteCategory noteType;

        ItemMapping(final TextFindOptions.Item item, final NoteCategory noteType) {
            this.item = item;
            this.noteType = noteType;
        }

    }

    /**
     * Raw SwingWorker whose background result is the table; search casts the value it gets from
     * get back to TextInfoPopupFactory.
     */
    private final class SearchWorker extends SwingWorker {

        private final nl.oblano.atm.data.general.TextSearch options;

        SearchWorker(final nl.oblano.atm.data.general.TextSearch options) {
            this.options = options;
        }

        protected TextInfoPopupFactory collect() {
            return collectResults(options);
        }

        @Override
        protected void done() {
            // SwingWorker calls this on the event thread after the background work ends, whether
            // it returned or threw, so the busy dialog closes in both cases.
            progressDialog.setVisible(false);
        }

        @Override
        protected Object doInBackground() throws Exception {
            // Runs off the event thread; collectResults reads the application's genealogy data and
            // fills the shared resultTable from here.
            return collect();
        }

    }

}
