package nl.oblano.atm.io.familytree;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.atm.data.genealogy.Administration;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.DatabaseInfo;
import nl.oblano.atm.data.genealogy.DatedItem;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.GenealogyObject;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Period;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Place;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Project;
import nl.oblano.atm.data.genealogy.PublicationType;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.QualityLink;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.genealogy.SourceRecord;
import nl.oblano.atm.filter.DateParser;
import nl.oblano.atm.io.LineWriter;
import nl.oblano.atm.io.TextFiles;
import nl.oblano.io.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class writes the data lines of all records to a GEDCOM file.
 */
public final class GedcomWriter {

    private static final Logger log = LoggerFactory.getLogger(GedcomWriter.class);

    /**
     * The whole project, not only the genealogy data: the settings, navigation and administration
     * records are read from it as well.
     */
    private final Project familyTree;
    /**
     * Written verbatim as the value of the VERSION line in the header.
     */
    private final String version;
    private final File file;

    /**
     * Constructs a GEDCOM writer from the given <code>Project</code> and the given file.
     * @param familyTree    the <code>Project</code> of ATM
     * @param version       the version of the file, used in the header of the file
     * @param file          the target file
     */
    public GedcomWriter(final Project familyTree, final String version, final File file) {
        this.familyTree = familyTree;
        this.version = version;
        this.file = file;
    }

    /**
     * Writes the <code>Project</code> to file.
     * @throws IOException    if the file cannot be written
     */
    public void write() throws IOException {

        // FileContents is an inner class, so its write method reads familyTree and version from
        // this GedcomWriter; the constructor only stores its arguments.
        TextFiles.writeWith(file, new FileContents());

    }

    /**
     * This class writes all data lines to file.
     */
    private final class FileContents implements TextFiles.WriterAction {

        /**
         * The order of the calls below is the record order in the file; END is the last record and
         * is written without a trailing empty line.
         */
        @Override
        public void write(final BufferedWriter writer) throws IOException {

            // All output goes through this single LineWriter, while the helpers below only build
            // strings.
            final LineWriter w = new LineWriter(writer);

            // Header
            w.writeLines(headerLines(version));

            // Settings
            w.writeLines(settingsLines(familyTree.getFamilyTreeSettings()));

            // Navigation
            w.writeLines(navigationLines(familyTree.getNavigationItems()));

            // Admin
            w.writeLines(adminLines(familyTree.getAdministration()));

            // Genealogical data
            FamilyTree data = familyTree.getGenealogyData();
            for ( Person p : data.getPersons() ) {
                w.writeLines(personLines(p));
            }

            for ( Family f : data.getFamilies() ) {
                w.writeLines(familyLines(f));
            }

            // End record
            w.writeLine("0 " + RecordType.END.name());

        }

        /**
         * Builds the HEADER record, whose DATE line is the formatDateText of a newly constructed
         * DatedItem. For example, version "3" gives "0 HEADER", "1 VERSION 3", "1 DATE ..." and a
         * closing empty line, which the parser skips but still counts as a line.
         */
        private static List<String> headerLines(final String version) {

            final List<String> lines = new ArrayList<>();

            int depth = 0;
            // depth is an int, so the concatenation produces the level prefix: 0 + " " + "HEADER"
            // gives "0 HEADER".
            lines.add(depth + " " + RecordType.HEADER.name());

            depth++;
            lines.add(depth + " VERSION " + version);
            lines.add(depth + " DATE " + DateParser.formatDateText(new DatedItem()));

            lines.add("");

            return lines;
        }

        /**
         * info is dereferenced without a null check. TITLE is written only when a title is set;
         * FOLDER is always written.
         */
        private static List<String> settingsLines(final DatabaseInfo info) {

            final List<String> lines = new ArrayList<>();

            int depth = 0;
            lines.add(depth + " " + RecordType.SETTINGS.name());

            depth++;
            if ( info.getTitle() != null ) {
                lines.add(depth + " TITLE " + info.getTitle());
            }
            // A read-only database gets the literal marker <RELATIVE> in place of its normalized
            // directory path.
            if ( info.isReadOnly() ) {
                lines.add(depth + " FOLDER <RELATIVE>");
            } else {
                lines.add(depth + " FOLDER " + FileUtils.normalizedPath(info.getDirectory()));
            }

            lines.add("");

            return lines;
        }

        private static List<String> navigationLines(final List<NavigationItem> navigationItems) {

            // A null list omits the NAVIGATION record entirely, including its empty separator
            // line. An empty list that is not null still writes the "0 NAVIGATION" line and the
            // empty line.
            if ( navigationItems == null ) {
                return Collections.emptyList();
            }

            final List<String> lines = new ArrayList<>();

            int depth = 0;
            lines.add(depth + " " + RecordType.NAVIGATION.name());

            depth++;
            for ( final NavigationItem item : navigationItems ) {
                lines.addAll(navigationItemLines(item, depth));
            }

            lines.add("");

            return lines;
        }

        /**
         * Recursive. A MENU line carries the type and name, and its children are written one level
         * deeper. Page and tree items write an ITEM line with the name, followed by a typed line
         * one level deeper. For example, a MENU "Home" at depth 1 with a STANDARD_PAGE child
         * "About" gives "1 MENU Home", "2 ITEM About", "3 STANDARD_PAGE <path>".
         */
        private static List<String> navigationItemLines(final NavigationItem item, final int startDepth) {

            final List<String> lines = new ArrayList<>();

            int depth = startDepth;

            switch ( item.getType() ) {

                case MENU -> {
                    lines.add(depth + " " + item.getType() + " " + item.getName());
                    depth++;
                    if ( item.isShowContentOnPage() ) {
                        lines.add(depth + " SHOW_CONTENT_ON_PAGE");
                    }
                    // depth was already incremented above, so each child item starts one level
                    // below the MENU line.
                    for ( NavigationItem child: item.getChildren() ) {
                        lines.addAll(navigationItemLines(child, depth));
                    }
                }
                case STANDARD_PAGE, USER_PAGE -> {
                    lines.add(depth + " ITEM " + item.getName());
                    depth++;
                    lines.add(depth + " " + item.getType() + " " + item.getPath());
                }
                case ANCESTOR_TREE, DESCENDANT_TREE, GENEALOGY -> {
                    lines.add(depth + " ITEM " + item.getName());
                    depth++;
                    lines.add(depth + " " + item.getType() + " I" + item.getPersonId());
                }
                // Any other item type writes no lines, so it does not appear in the file.
                default -> {
                }
            }

            return lines;
        }

        private static List<String> adminLines(final Administration admin) {

            final List<String> lines = new ArrayList<>();

            int depth = 0;
            lines.add(depth + " " + RecordType.ADMIN.name());

            depth++;
            // The value returned by getModifiedBy is stored under the SELECTED tag; when it is
            // null, the record holds only the ADMIN line and the empty line.
            if ( admin.getModifiedBy() != null ) {
                lines.add(depth + " SELECTED " + admin.getModifiedBy());
            }

            lines.add("");

            return lines;
        }

        /**
         * Writes the person's sub-records in a fixed order: NAME, SEX, the life events, facts,
         * portraits, flags, witness associations, family order, publication, options, notes and
         * timestamps. getName and getSex are dereferenced without null checks. For example, id 12
         * gives the header "0 PERSON I12".
         */
        private static List<String> personLines(final Person p) {

            final List<String> lines = new ArrayList<>();

            int depth = 0;
            lines.add(depth + " " + RecordType.PERSON.name() + " " + xrefId(p));

            depth++;
            lines.addAll(nameLines(p.getName(), depth));

            lines.add(depth + " SEX " + p.getSex().name());

            // Each life event class is looked up separately, so the output order is Birth,
            // Baptism, Death, Burial, whatever order the person stores them in.
            if ( p.getLifeEvent(Birth.class) != null ) {
                lines.addAll(eventLines(p.getLifeEvent(Birth.class), depth));
            }
            if ( p.getLifeEvent(Baptism.class) != null ) {
                lines.addAll(eventLines(p.getLifeEvent(Baptism.class), depth));
            }
            // DECEASED is only a fallback flag, because eventLines already writes a DEATH line for
            // a Death event.
            if ( p.getLifeEvent(Death.class) != null ) {
                lines.addAll(eventLines(p.getLifeEvent(Death.class), depth));
            } else {
                if ( p.isDeceased() ) {
                    lines.add(depth + " DECEASED");
                }
            }
            if ( p.getLifeEvent(Burial.class) != null ) {
                lines.addAll(eventLines(p.getLifeEvent(Burial.class), depth));
            }

            for ( final Fact fact : p.getFacts() ) {
                lines.addAll(factLines(fact, depth));
            }

            for ( final Portrait portrait : p.getPortraits() ) {
                lines.addAll(portraitLines(portrait, depth));
            }

            if ( p.isReference() ) {
                lines.add(depth + " REFERENCE");
            }

            List<Association> activeAssociations = p.getActiveAssociations();
            if ( !activeAssociations.isEmpty() ) {
                // Only active associations are written; an empty list adds nothing.
                lines.addAll(associationLines(depth, activeAssociations));
            }

            // Written only for more than one partner with manual sorting. The ids are listed in
            // getPartnerFamilies order on a single line, so families 3 and 7 give "1
            // ORDERED_FAMILIES F3 F7".
            if ( p.getPartners().size() > 1 && p.getPartnerFamilySorting() == Sorting.MANUAL ) {
                String line = "";
                for ( final Family family: p.getPartnerFamilies() ) {
                    line += " " + xrefId(family);
                }
                lines.add(depth + " ORDERED_FAMILIES" + line);
            }

            // Any other PublicationType writes no publication line.
            if ( p.getPublicationType() == PublicationType.CONSENT ) {
                lines.add(depth + " PUBLICATION_CONSENT");
            } else if ( p.getPublicationType() == PublicationType.EXCLUDE ) {
                lines.add(depth + " PUBLICATION_EXCLUDE");
            }

            // Each enabled Person.Option becomes a flag line named after the constant, in
            // declaration order.
            for ( final Person.Option option: Person.Option.class.getEnumConstants() ) {
                if ( p.isOptionEnabled(option) ) {
                    lines.add(depth + " " + option.name());
                }
            }

            // Writes at most one note per NoteCategory, in declaration order, with the tag chosen by
            // typedNoteLines.
            for ( final NoteCategory type: NoteCategory.class.getEnumConstants() ) {
                Note note = p.getNote(type);
                if ( note != null ) {
                    lines.addAll(typedNoteLines(note, depth, type));
                }
            }

            // A CREATED or CHANGED line is skipped when its timestamp is null or its date has no
            // year.
            if ( p.getCreationDateTime() != null && p.getCreationDateTime().getDate().hasYear() ) {
                lines.add(depth + " CREATED " + DateParser.formatDateText(p.getCreationDateTime()));
            }
            if ( p.getChangeDateTime() != null && p.getChangeDateTime().getDate().hasYear() ) {
                lines.add(depth + " CHANGED " + DateParser.formatDateText(p.getChangeDateTime()));
            }

            lines.add("");

            return lines;
        }

        /**
         * Writes HUSBAND and WIFE when present, then the relationship, banns and divorce events,
         * then one CHILD line per child in list order, then the order flag, uncertainty links and
         * note.
         */
        private static List<String> familyLines(final Family family) {

            final List<String> lines = new ArrayList<>();

            int depth = 0;
            lines.add(depth + " " + RecordType.FAMILY.name() + " " + xrefId(family));

            depth++;
            if ( family.getHusband() != null ) {
                lines.add(depth + " HUSBAND " + xrefId(family.getHusband()));
            }
            if ( family.getWife() != null ) {
                lines.add(depth + " WIFE " + xrefId(family.getWife()));
            }
            if ( family.getRelationship() != null ) {
                lines.addAll(eventLines(family.getRelationship(), depth));
            }
            if ( family.getMarriageBanns() != null ) {
                lines.addAll(eventLines(family.getMarriageBanns(), depth));
            }
            if ( family.getDivorce() != null ) {
                lines.addAll(eventLines(family.getDivorce(), depth));
            }
            for ( final Person child: family.getChildren() ) {
                lines.add(depth + " CHILD " + xrefId(child));
            }
            // ORDERED_CHILDREN carries no ids, so the child order is only recoverable from the
            // order of the CHILD lines written above.
            if ( family.getChildren().size() > 1 && family.getChildSorting() == Sorting.MANUAL ) {
                lines.add(depth + " ORDERED_CHILDREN");
            }

            // Each QualityLink becomes one UNCERTAIN line listing its persons; for example,
            // persons 4 and 9 at depth 1 give "1 UNCERTAIN I4 I9".
            for ( final QualityLink link: family.getQualityLinks() ) {
                String line = depth + " UNCERTAIN";
                for ( final Person person: link.getPersons() ) {
                    line += " " + xrefId(person);
                }
                lines.add(line);
            }

            if ( family.getNote() != null ) {
                lines.addAll(noteLines(family.getNote(), depth));
            }

            lines.add("");

            return lines;
        }

        /**
         * The NAME line has no value. Each name part becomes a sub-line only when it is non-empty;
         * forenames map to GIVEN and the call name to NICKNAME. The parts are tested with isEmpty,
         * so none of them may be null.
         */
        private static List<String> nameLines(final PersonName name, final int startDepth) {

            final List<String> lines = new ArrayList<>();

            int depth = startDepth;
            lines.add(depth + " NAME");

            depth++;
            if ( !name.getForenames().isEmpty() ) {
                lines.add(depth + " GIVEN " + name.getForenames());
            }
            if ( !name.getSurnamePrefix().isEmpty() ) {
                lines.add(depth + " PREFIX " + name.getSurnamePrefix());
            }
            if ( !name.getSurname().isEmpty() ) {
                lines.add(depth + " SURNAME " + name.getSurname());
            }
            if ( !name.getCallName().isEmpty() ) {
                lines.add(depth + " NICKNAME " + name.getCallName());
            }
            if ( !name.getPatronymic().isEmpty() ) {
                lines.add(depth + " PATRONYMIC " + name.getPatronymic());
            }

            return lines;
        }

        private static List<String> eventLines(final LifeEvent event, final int startDepth) {

            final List<String> lines = new ArrayList<>();

            int depth = startDepth;
            // The first line names the event: a fixed tag for most classes, but the enum name of
            // the type for Burial and Relationship.
            if ( event instanceof Birth ) {
                lines.add(depth + " BIRTH");
            } else if ( event instanceof Baptism ) {
                lines.add(depth + " BAPTISM");
            } else if ( event instanceof Death ) {
                lines.add(depth + " DEATH");
            } else if ( event instanceof Burial burial ) {
                lines.add(depth + " " + burial.getType().name());
            } else if ( event instanceof Relationship relationship ) {
                lines.add(depth + " " + relationship.getType().name());
            } else if ( event instanceof MarriageBanns ) {
                lines.add(depth + " BANNS");
            } else if ( event instanceof Divorce ) {
                lines.add(depth + " DIVORCE");
            }

            depth++;
            // STILLBORN is written only for a stillborn Birth, and CAUSE only for a
            // Death that has text.
            if ( event instanceof Birth birth && birth.isStillborn() ) {
                lines.add(depth + " STILLBORN");
            } else if ( event instanceof Death death && death.getText() != null ) {
                lines.add(depth + " CAUSE " + death.getText());
            }
            // Dates here use formatPlainDate, while the header and timestamps use formatDateText.
            if ( event.hasDate() ) {
                lines.add(depth + " DATE " + DateParser.formatPlainDate(event.getDate()));
            }
            // The event place is stored under the PLACE tag.
            if ( event.hasPlace() ) {
                lines.add(depth + " PLACE " + event.getPlace());
            }

            // The source goes one level below the event line, next to DATE and PLACE. For example,
            // a Death at depth 1 with cause "fever" and a date gives "1 DEATH", "2 CAUSE fever",
            // "2 DATE ...".
            if ( event.hasSource() ) {
                lines.addAll(sourceLines(event.getSource(), depth));
            }

            return lines;
        }

        /**
         * ADDRESS delegates to addressLines and MISCELLANEOUS writes FACT with its category, while
         * any other type writes its enum name followed by its data. After the switch, depth is
         * raised for every type, so a period and a source always sit one level below the fact
         * line.
         */
        private static List<String> factLines(final Fact fact, final int startDepth) {

            final List<String> lines = new ArrayList<>();

            int depth = startDepth;

            switch ( fact.getType() ) {
                case ADDRESS -> {
                    lines.addAll(addressLines(fact.getAddress(), depth));
                }
                case MISCELLANEOUS -> {
                    lines.add(depth + " FACT " + fact.getCategory());
                    if ( fact.getNote() != null ) {
                        // The note goes one level below FACT, so its LINE entries end up two
                        // levels below it.
                        lines.addAll(noteLines(fact.getNote(), depth + 1));
                    }
                }
                default -> {
                    String data = fact.getData();
                    if ( data == null ) {
                        // A null value becomes empty, so the line reads "1 TYPE " with a trailing
                        // space instead of the text "null".
                        data = "";
                    }
                    lines.add(depth + " " + fact.getType().name() + " " + data);
                }
            }

            depth++;

            if ( fact.hasPeriod() ) {
                lines.addAll(periodLines(fact.getPeriod(), depth));
            }

            if ( fact.hasSource() ) {
                lines.addAll(sourceLines(fact.getSource(), depth));
            }

            return lines;
        }

        /**
         * The place name maps to STREET, the region to PLACE and the country to COUNTRY; null
         * parts are skipped, so the result can be the ADDRESS line alone.
         */
        private static List<String> addressLines(final Place place, final int startDepth) {

            final List<String> lines = new ArrayList<>();

            int depth = startDepth;
            lines.add(depth + " ADDRESS");

            depth++;
            if ( place.getName() != null ) {
                lines.add(depth + " STREET " + place.getName());
            }
            if ( place.getRegion() != null ) {
                lines.add(depth + " PLACE " + place.getRegion());
            }
            if ( place.getCountry() != null ) {
                lines.add(depth + " COUNTRY " + place.getCountry());
            }

            return lines;
        }

        private static List<String> periodLines(final Period period, final int startDepth) {

            final List<String> lines = new ArrayList<>();

            int depth = startDepth;
            // The type goes on the PERIOD line, and the switch then picks the date lines: DATE and
            // START read getStart, END reads getEnd, and RANGE writes both. Any other type gets
            // only the PERIOD line.
            lines.add(depth + " PERIOD " + period.getType());

            depth++;
            switch ( period.getType() ) {
                case DATE -> lines.add(depth + " DATE " + DateParser.formatPlainDate(period.getStart()));
                case START -> lines.add(depth + " START_DATE " + DateParser.formatPlainDate(period.getStart()));
                case END -> lines.add(depth + " END_DATE " + DateParser.formatPlainDate(period.getEnd()));
                case RANGE -> {
                    lines.add(depth + " START_DATE " + DateParser.formatPlainDate(period.getStart()));
                    lines.add(depth + " END_DATE " + DateParser.formatPlainDate(period.getEnd()));
                }
                default -> {
                }
            }

            return lines;
        }

        private static List<String> portraitLines(final Portrait portrait, final int startDepth) {

            final List<String> lines = new ArrayList<>();

            int depth = startDepth;
            // For example, a portrait with two title lines at depth 1 gives "1 FILE m", "2 NOTE "
            // with a trailing space, "3 LINE a", "3 LINE b".
            lines.add(depth + " FILE " + portrait.getMaterial());

            depth++;
            if ( !portrait.getTitleLines().isEmpty() ) {
                lines.add(depth + " NOTE ");
                depth++;
                for ( final String line: portrait.getTitleLines() ) {
                    lines.add(depth + " LINE " + line);
                }
            }

            return lines;
        }

        private static List<String> sourceLines(final Source source, final int startDepth) {

            final List<String> lines = new ArrayList<>();

            int depth = startDepth;
            // The source type's enum name goes on the SOURCE line, and its content one level
            // deeper: TEXT and URL carry getData, MATERIAL delegates, and other types write
            // nothing further.
            lines.add(depth + " SOURCE " + source.getType().name());

            depth++;
            switch ( source.getType() ) {
                case TEXT -> lines.add(depth + " TEXT " + source.getData());
                case URL -> lines.add(depth + " URL " + source.getData());
                case MATERIAL -> lines.addAll(sourceMaterialLinkLines(source.getSourceMaterial(), depth));
                default -> {
                }
            }

            return lines;
        }

        /**
         * A linked SourceRecord is expanded in place; otherwise only the material's file is
         * written. Either way the lines use startDepth, which the caller has already set one level
         * below SOURCE.
         */
        private static List<String> sourceMaterialLinkLines(final SourceMaterial sourceMaterial, final int startDepth) {

            final List<String> lines = new ArrayList<>();

            if ( sourceMaterial.getSourceRecord() != null ) {
                lines.addAll(sourceMaterialLines(sourceMaterial.getSourceRecord(), startDepth));
            } else {
                lines.add(startDepth + " FILE " + sourceMaterial.getFile());
            }

            return lines;
        }

        /**
         * TITLE, the note, one FILE line per media path, and SCAN_PAGE all share the same depth,
         * and only the note's LINE entries go deeper. Absent parts are skipped.
         */
        private static List<String> sourceMaterialLines(final SourceRecord source, final int startDepth) {

            final List<String> lines = new ArrayList<>();

            final int depth = startDepth;
            if ( source.getTitle() != null ) {
                lines.add(depth + " TITLE " + source.getTitle());
            }
            if ( source.getNote() != null ) {
                lines.addAll(noteLines(source.getNote(), depth));
            }
            for ( final MediaPath path: source.getMaterials() ) {
                lines.add(depth + " FILE " + path);
            }
            if ( source.getLegacyScanPage() != null ) {
                lines.add(depth + " SCAN_PAGE " + source.getLegacyScanPage());
            }

            return lines;
        }

        private static List<String> associationLines(final int startDepth, final List<Association> associations) {

            final List<String> lines = new ArrayList<>();
            int depth;

            for ( final Association association: associations ) {

                // The reset makes every association start at startDepth, because the increment
                // below would otherwise accumulate across iterations.
                depth = startDepth;

                // The owner is the person whose event was witnessed; EVENT names which event, and
                // UNCERTAIN flags the link's quality.
                lines.add(depth + " WITNESSED " + xrefId(association.getOwner()));

                depth++;
                lines.add(depth + " EVENT " + association.getType().name());

                if ( association.getQuality() == Quality.UNCERTAIN ) {
                    lines.add(depth + " UNCERTAIN");
                }
            }

            return lines;
        }

        private static List<String> noteLines(final Note note, final int startDepth) {
            // A null category selects the plain NOTE tag in typedNoteLines.
            return typedNoteLines(note, startDepth, null);
        }

        /**
         * Writes the tag line at startDepth and each note line as LINE one level deeper; a note
         * with no lines still writes the tag line. For example, two lines at depth 1 give "1
         * NOTE", "2 LINE a", "2 LINE b".
         */
        private static List<String> typedNoteLines(
                final Note note,
                final int startDepth,
                final NoteCategory type) {

            final List<String> lines = new ArrayList<>();

            int depth = startDepth;

            // A null type, as passed by noteLines, gives the plain NOTE tag, as does any NoteCategory
            // other than BIRTH, DEATH and INTERNAL.
            String tag;
            if ( type == NoteCategory.BIRTH ) {
                tag = "BIRTH_NOTE";
            } else if ( type == NoteCategory.DEATH ) {
                tag = "DEATH_NOTE";
            } else if ( type == NoteCategory.INTERNAL ) {
                tag = "INTERNAL_NOTE";
            } else {
                tag = "NOTE";
            }
            lines.add(depth + " " + tag);

            depth++;
            for ( final String line: note.getLines() ) {
                lines.add(depth + " LINE " + line);
            }

            return lines;
        }

        /**
         * Gives "I" or "F" followed by the id, the form that GedcomLine.getXrefNumber reads back
         * by skipping the first character; for example, family 7 gives "F7". Any other object
         * gives an empty string.
         */
        private static String xrefId(final GenealogyObject object) {
            if ( object instanceof Person ) {
                return "I" + object.getId();
            } else if ( object instanceof Family ) {
                return "F" + object.getId();
            } else {
                return "";
            }
        }
    }

}
