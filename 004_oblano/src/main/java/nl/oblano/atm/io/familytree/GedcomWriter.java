/*
 * Turns an in-memory family tree into a text file of lines, each written as a level number, a tag
 * and an optional value, with deeper levels nested under the line above. write() gathers every
 * line in one list before anything is handed to LineWriter, in a fixed order: header, settings,
 * navigation, administration, persons, families and a closing END line. Each private helper is
 * static, returns its own list of lines and takes the level its first line starts at; nested data
 * is delegated to further helpers at level + 1. People and families refer to each other only
 * through recordId, which prefixes "I" or "F" to the record id.
 */
package nl.oblano.atm.io.familytree;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.atm.data.genealogy.Administration;
import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.BaptismEvent;
import nl.oblano.atm.data.genealogy.BirthEvent;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.DateTime;
import nl.oblano.atm.data.genealogy.DeathEvent;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Event;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.GedcomVersion;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.MaterialSource;
import nl.oblano.atm.data.genealogy.MediaFile;
import nl.oblano.atm.data.genealogy.NavigationItem;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteType;
import nl.oblano.atm.data.genealogy.Period;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.PublicationType;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.Record;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceReference;
import nl.oblano.atm.data.genealogy.UncertainLink;
import nl.oblano.atm.data.genealogy.GedcomFormatter;
import nl.oblano.atm.data.genealogy.Application;
import nl.oblano.atm.io.LineWriter;
import nl.oblano.atm.util.DateFormatter;
import nl.oblano.util.FileUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class to store the family tree data in a file.
 */
public final class GedcomWriter {

    /**
     * Used only for debug messages that report line and record counts.
     */
    private static final Logger log = LoggerFactory.getLogger(GedcomWriter.class);

    /**
     * The model, format version and target are fixed in the constructor; they are the only state,
     * and the static helpers never touch them.
     */
    private final FamilyTree data;
    private final String version;
    private final File file;

    /**
     * The constructor of the class.
     *
     * @param data          the datamodel object
     * @param version       the file format version
     * @param file          the file to write to
     */
    public GedcomWriter(final FamilyTree data, final String version,
                        final File file) {

        // References are stored without checks; a null data object only fails later, when write()
        // calls its getters.
        this.data = data;
        this.version = version;
        this.file = file;

    }

    /**
     * Writes the data to the file.
     *
     * @throws IOException if data can't be stored
     */
    public final void write() throws IOException {
        // Lines will be stored line by line in a list
        List<String> list = new ArrayList<>();
        // The order of these calls is the layout of the file. Because all lines are built in
        // memory first, an exception from any section leaves LineWriter uncalled.
        list.addAll(header(version));
        list.addAll(settings(data.getFamilyTreeSettings()));
        list.addAll(navigation(data.getNavigationItems()));
        list.addAll(administration(data.getAdministration()));
        // The persons and families both come from this object, so it must be non-null by the time
        // write() runs.
        GedcomVersion genealogyData = data.getGenealogyData();
        list.addAll(persons(genealogyData.getPersons()));
        list.addAll(families(genealogyData.getFamilies()));
        // The END trailer sits at level 0 after the blank line that closes the last family.
        list.add("0 " + GedcomTag.END.name());
        if (log.isDebugEnabled()) {
            log.debug("Lines stored: " + list.size());
        }
        // Only this call touches the file, and any IOException it raises passes through write() to
        // the caller.
        LineWriter.writeLines(file, list);
    }

    /**
     * Writes the HEADER block with the given version and the formatted value of a newly
     * constructed DateTime.
     */
    private static List<String> header(final String version) {

        List<String> list = new ArrayList<>();
        list.add("0 " + GedcomTag.HEADER.name());
        list.add("1 VERSION " + version);
        list.add("1 DATE " + DateFormatter.formatDateTime(new DateTime()));
        // Each section ends with one empty line to separate it from the next section.
        list.add(""); // Empty line
        return list;

    }

    /**
     * The settings section always has a FOLDER line, but a TITLE line only when the title is
     * non-null.
     */
    private static List<String> settings(final Application settings) {

        List<String> list = new ArrayList<>();
        int level = 0;
        list.add(level + " " + GedcomTag.SETTINGS.name());
        level++;
        if ((settings.getTitle() != null)) {
            list.add(level + " TITLE " + settings.getTitle());
        }
        // A relative folder is written as the fixed text <RELATIVE> instead of a path, so the
        // stored folder value is left out in that case.
        if (settings.isRelativeFolder()) {
            list.add(level + " FOLDER " + "<RELATIVE>");
        } else {
            list.add(level + " FOLDER " + FileUtils.toPathString(settings.getFolder()));
        }
        list.add(""); // Empty line
        return list;

    }

    /**
     * A null list drops the whole section, including its tag and blank line. An empty list still
     * writes the NAVIGATION tag followed by a blank line.
     */
    private static List<String> navigation(final List<NavigationItem> items) {
        if (items == null) {
            return Collections.emptyList();
        }
        List<String> list = new ArrayList<>();
        int level = 0;
        list.add(level + " " + GedcomTag.NAVIGATION.name());
        level++;
        for (NavigationItem item : items) {
            list.addAll(navigationItem(item, level));
        }
        list.add(""); // Empty line
        return list;
    }

    /**
     * Recursive: level is an int passed by value, so siblings all start at the same level while
     * children go one deeper. Example: MENU "Family" at level 1 holding a user page "About" gives
     * "1 MENU Family", "2 ITEM About", "3 USER_PAGE" plus the page.
     */
    private static List<String> navigationItem(final NavigationItem item, final int l) {
        int level = l;
        List<String> list = new ArrayList<>();
        // A type with no case here adds no lines at all.
        switch (item.getType()) {
            case MENU -> {
                list.add(level + " " + item.getType() + " " + item.getTitle());
                level++;
                if (item.isShowContentOnPage()) {
                    list.add(level + " SHOW_CONTENT_ON_PAGE");
                }
                for (var subItem: item.getSubItems()) {
                    list.addAll(navigationItem(subItem, level));
                }
            }
            case USER_PAGE, STANDARD_PAGE -> {
                list.add(level + " ITEM " + item.getTitle());
                level++;
                list.add(level + " " + item.getType() + " " + item.getPage());
            }
            case ANCESTOR_TREE,DESCENDANT_TREE,GENEALOGY -> {
                list.add(level + " ITEM " + item.getTitle());
                level++;
                // The person is referred to with the same "I" prefix that recordId uses for
                // persons.
                list.add(level + " " + item.getType() + " I" + item.getPersonId());
            }
        }
        return list;
    }

    /**
     * getSelected() is written through string concatenation, so a null value appears as the text
     * null.
     */
    private static List<String> administration(final Administration data) {

        List<String> list = new ArrayList<>();
        int level = 0;
        list.add(level + " " + GedcomTag.ADMIN.name());
        level++;
        list.add(level + " SELECTED " + data.getSelected());
        list.add(""); // Empty line
        return list;

    }

    /**
     * Each person is a block starting at level 0 with the PERSON tag and its id. All other lines
     * of the block are at level 1 or deeper.
     */
    private static List<String> persons(final List<Person> persons) {

        if (log.isDebugEnabled()) {
            log.debug("Persons " + persons.size());
        }
        // Lines will be stored line by line in a list
        List<String> list = new ArrayList<>();
        for (Person person: persons) {
            int level = 0;
            list.add(level + " " + GedcomTag.PERSON.name() + " " + recordId(person));
            level++;
            list.addAll(personName(person.getName(), level));
            list.add(level + " SEX " + person.getSex().name());
            // Life events are always written in the order birth, baptism, death, burial, whatever
            // order they were added in.
            if (person.getLifeEvent(BirthEvent.class) != null) {
                list.addAll(lifeEvent(person.getLifeEvent(BirthEvent.class), level));
            }
            if (person.getLifeEvent(BaptismEvent.class) != null) {
                list.addAll(lifeEvent(person.getLifeEvent(BaptismEvent.class), level));
            }
            if (person.getLifeEvent(DeathEvent.class) != null) {
                list.addAll(lifeEvent(person.getLifeEvent(DeathEvent.class), level));
            } else if (person.isDeceased()) {
                list.add(level + " DECEASED");
            }
            if (person.getLifeEvent(Burial.class) != null) {
                list.addAll(lifeEvent(person.getLifeEvent(Burial.class), level));
            }
            for (Fact fact: person.getFacts()) {
                list.addAll(fact(fact, level));
            }
            for (Portrait portrait: person.getPortraits()) {
                list.addAll(portrait(portrait, level));
            }
            if (person.isReference()) {
                list.add(level + " REFERENCE");
            }
            List<Association> associations = person.getActiveAssociations();
            if (!associations.isEmpty()) {
                list.addAll(associations(level, associations));
            }
            // Written only when there is more than one partner and the sorting is manual. The
            // families are listed in getPartnerFamilies order; for families 3 and 7 the line
            // becomes "1 ORDERED_FAMILIES F3 F7", and the loop adds the leading space.
            if (person.getPartners().size() > 1 && person.getPartnerFamilySorting() == Sorting.MANUAL) {
                String line = "";
                for (Family family: person.getPartnerFamilies()) {
                    line += " " + recordId(family);
                }
                list.add(level + " ORDERED_FAMILIES" + line);
            }
            // Any other publication type writes no line.
            if (person.getPublicationType() == PublicationType.CONSENT) {
                list.add(level + " PUBLICATION_CONSENT");
            } else if (person.getPublicationType() == PublicationType.EXCLUDE) {
                list.add(level + " PUBLICATION_EXCLUDE");
            }
            // getEnumConstants returns the constants in declaration order, so enabled options
            // always appear in that order, each by its enum name.
            for (Person.Option option : Person.Option.class.getEnumConstants()) {
                if (person.isOptionEnabled(option)) {
                    list.add(level + " " + option.name());
                }
            }
            // Each note type gets at most one note block; noteOfType maps the type to its tag.
            for (NoteType type: NoteType.class.getEnumConstants()) {
                Note note = person.getNote(type);
                if (note != null) {
                    list.addAll(noteOfType(note, level, type));
                }
            }
            // Timestamps are written only when present and their date is valid, so an invalid date
            // is silently left out.
            if (person.getCreationDateTime() != null && person.getCreationDateTime().getDate().isValid()) {
                list.add(level + " CREATED " + DateFormatter.formatDateTime(person.getCreationDateTime()));
            }
            if (person.getChangeDateTime() != null && person.getChangeDateTime().getDate().isValid()) {
                list.add(level + " CHANGED " + DateFormatter.formatDateTime(person.getChangeDateTime()));
            }
            // A blank line closes each person block.
            list.add(""); // Empty line
        }
        return list;

    }

    /**
     * Each family is a block at level 0 with the FAMILY tag and id; spouses and children are
     * written as person ids.
     */
    private static List<String> families(final List<Family> families) {

        if (log.isDebugEnabled()) {
            log.debug("Families " + families.size());
        }
        // Lines will be stored line by line in a list
        List<String> list = new ArrayList<>();
        for (Family family: families) {
            int level = 0;
            list.add(level + " " + GedcomTag.FAMILY.name() + " " + recordId(family));
            level++;
            if (family.getHusband() != null) {
                list.add(level + " HUSBAND " + recordId(family.getHusband()));
            }
            if (family.getWife() != null) {
                list.add(level + " WIFE " + recordId(family.getWife()));
            }
            // Relationship, banns and divorce share lifeEvent, which picks the heading tag from
            // the event's class.
            if (family.getRelationship() != null) {
                list.addAll(lifeEvent(family.getRelationship(), level));
            }
            if (family.getMarriageBanns() != null) {
                list.addAll(lifeEvent(family.getMarriageBanns(), level));
            }
            if (family.getDivorce() != null) {
                list.addAll(lifeEvent(family.getDivorce(), level));
            }
            // CHILD lines keep the list order. ORDERED_CHILDREN only flags that this order was set
            // manually, and only when there are at least two children.
            for (Person child: family.getChildren()) {
                list.add(level + " CHILD " + recordId(child));
            }
            if (family.getChildren().size() > 1 && family.getChildSorting() == Sorting.MANUAL) {
                list.add(level + " ORDERED_CHILDREN");
            }
            // One UNCERTAIN line for each quality link, listing every person id of that link on
            // the same line.
            for (UncertainLink link: family.getQualityLinks()) {
                String line = level + " UNCERTAIN";
                for (Person person: link.getPersons()) {
                    line += " " + recordId(person);
                }
                list.add(line);
            }
            if (family.getNote() != null) {
                list.addAll(note(family.getNote(), level));
            }
            list.add(""); // Empty line
        }
        return list;

    }

    /**
     * Parts that are empty strings are skipped. Each getter must return non-null, because isEmpty
     * is called on it directly.
     */
    private static List<String> personName(final GedcomFormatter name, final int l) {

        List<String> list = new ArrayList<>();
        int level = l;
        list.add(level + " NAME");
        level++;
        if (!name.getGivenName().isEmpty()) {
            list.add(level + " GIVEN " + name.getGivenName());
        }
        if (!name.getPrefix().isEmpty()) {
            list.add(level + " PREFIX " + name.getPrefix());
        }
        if (!name.getSurname().isEmpty()) {
            list.add(level + " SURNAME " + name.getSurname());
        }
        if (!name.getNickname().isEmpty()) {
            list.add(level + " NICKNAME " + name.getNickname());
        }
        if (!name.getPatronymic().isEmpty()) {
            list.add(level + " PATRONYMIC " + name.getPatronymic());
        }
        return list;

    }

    /**
     * The first line's tag depends on the runtime class of the event; Burial and Relationship use
     * the name of their own type enum instead of a fixed tag.
     */
    private static List<String> lifeEvent(final Event event, final int l) {

        List<String> list =new ArrayList<>();
        int level = l;
        if (event instanceof BirthEvent) {
            list.add(level + " BIRTH");
        } else if (event instanceof BaptismEvent) {
            list.add(level + " BAPTISM");
        } else if (event instanceof DeathEvent) {
            list.add(level + " DEATH");
        } else if (event instanceof Burial) {
            list.add(level + " " + ((Burial)event).getType().name());
        } else if (event instanceof Relationship) {
            list.add(level + " " + ((Relationship)event).getType().name());
        } else if (event instanceof MarriageBanns) {
            list.add(level + " BANNS");
        } else if (event instanceof Divorce) {
            list.add(level + " DIVORCE");
        }
        // All detail lines go one level below the heading.
        level++;
        // STILLBORN applies only to birth events and CAUSE only to death events with a non-null
        // cause, so at most one of them is written.
        if (event instanceof BirthEvent &&((BirthEvent)event).isStillborn()) {
            list.add(level + " STILLBORN");
        } else if (event instanceof DeathEvent && ((DeathEvent) event).getCause() != null) {
            list.add(level + " CAUSE " + ((DeathEvent) event).getCause());
        }
        if (event.hasDate()) {
            list.add(level + " DATE " + DateFormatter.formatDate(event.getDate()));
        }
        if (event.hasPlace()) {
            list.add(level + " PLACE " + event.getPlace());
        }
        if (event.hasSource()) {
            list.addAll(source(event.getSource(), level));
        }
        return list;

    }

    /**
     * Writes one line per fact, chosen by its type, followed by an optional period and source.
     */
    private static List<String> fact(final Fact fact, final int l) {

        List<String> list = new ArrayList<>();
        int level = l;
        switch (fact.getType()) {
            // Address facts are written entirely by address(), which opens its own ADDRESS line at
            // this level.
            case ADDRESS -> list.addAll(address(fact.getAddress(), level));
            case MISCELLANEOUS -> {
                list.add(level + " FACT " + fact.getCategory());
                if (fact.getNote() != null) {
                    // The note goes one level deeper so that it nests under the FACT line.
                    list.addAll(note(fact.getNote(), level + 1));
                }
            }
            default -> {
                String data = fact.getData();
                // A null value becomes empty, so the line ends with the type name and a space
                // rather than the text null.
                if (data == null) {
                    data = "";
                }
                list.add(level + " " + fact.getType().name() + " " + data);
            }
        }
        // Period and source are written at level + 1 for every fact type, including addresses,
        // where they become siblings of the STREET, PLACE and COUNTRY lines.
        level++;
        if (fact.hasPeriod()) {
            list.addAll(period(fact.getPeriod(), level));
        }
        if (fact.hasSource()) {
            list.addAll(source(fact.getSource(), level));
        }
        return list;

    }

    /**
     * Street, place and country are each optional and are written only when non-null.
     */
    private static List<String> address(final SourceMaterial address, final int l) {

        List<String> list = new ArrayList<>();
        int level = l;
        list.add(level + " ADDRESS");
        level++;
        if (address.getStreet() != null) {
            list.add(level + " STREET " + address.getStreet());
        }
        if (address.getPlace() != null) {
            list.add(level + " PLACE " + address.getPlace());
        }
        if (address.getCountry() != null) {
            list.add(level + " COUNTRY " + address.getCountry());
        }
        return list;

    }

    /**
     * Example: a RANGE period at level 2 gives "2 PERIOD RANGE", "3 START_DATE …" and "3 END_DATE
     * …". A type with no case writes only the PERIOD line.
     */
    private static List<String> period(final Period period, final int l) {
        List<String> list = new ArrayList<>();
        int level = l;
        list.add(level + " PERIOD " + period.getType());
        level++;
        switch (period.getType()) {
            case DATE -> list.add(level + " DATE " + DateFormatter.formatDate(period.getStartDate()));
            case START -> list.add(level + " START_DATE " + DateFormatter.formatDate(period.getStartDate()));
            case END -> list.add(level + " END_DATE " + DateFormatter.formatDate(period.getEndDate()));
            case RANGE -> {
                list.add(level + " START_DATE " + DateFormatter.formatDate(period.getStartDate()));
                list.add(level + " END_DATE " + DateFormatter.formatDate(period.getEndDate()));
            }
        }
        return list;
    }

    /**
     * Caption lines sit two levels below the FILE line, under a NOTE line that carries a trailing
     * space. No NOTE line is written when there are no caption lines.
     */
    private static List<String> portrait(final Portrait portrait, final int l) {
        List<String> list = new ArrayList<>();
        int level = l;
        list.add(level + " FILE " + portrait.getMaterial());
        level++;
        if ( !portrait.getTitleLines().isEmpty()) {
            list.add(level + " NOTE ");
            level++;
            for (String line: portrait.getTitleLines()) {
                list.add(level + " LINE " + line);
            }
        }
        return list;
    }

    /**
     * The SOURCE line names the type; TEXT and URL add one value line, and MATERIAL delegates the
     * reference details at the deeper level.
     */
    private static List<String> source(final Source source, final int l) {

        List<String> list = new ArrayList<>();
        int level = l;
        list.add(level + " SOURCE " + source.getType().name());
        level++;
        switch (source.getType()) {
            case TEXT -> list.add(level + " TEXT " + source.getData());
            case URL -> list.add(level + " URL " + source.getData());
            case MATERIAL -> list.addAll(sourceReference(source.getSourceMaterial(), level));
        }
        return list;

    }

    /**
     * Writes either the details of the material source or a single FILE line, never both; the
     * material source takes precedence.
     */
    private static List<String> sourceReference(final SourceReference reference, final int l) {

        List<String> list = new ArrayList<>();
        if (reference.getMaterialSource() != null) {
            list.addAll(sourceMaterial(reference.getMaterialSource(), l));
        } else {
            list.add(l + " FILE " + reference.getFile());
        }
        return list;

    }

    /**
     * Every line here uses the caller's level, while address() nests its own parts one level
     * deeper. Media files are written through their string conversion.
     */
    private static List<String> sourceMaterial(final MaterialSource material, final int l) {

        List<String> list = new ArrayList<>();
        if (material.getTitle() != null) {
            list.add(l + " TITLE " + material.getTitle());
        }
        if (material.getAddress() != null) {
            list.addAll(address(material.getAddress(), l));
        }
        for (MediaFile mediaFile: material.getFiles()) {
            list.add(l + " FILE " + mediaFile);
        }
        if (material.getScanPage() != null) {
            list.add(l + " SCAN_PAGE " + material.getScanPage());
        }
        return list;

    }

    /**
     * Level is reset for each association, so every WITNESSED line starts at l, with its EVENT and
     * optional UNCERTAIN lines at l + 1.
     */
    private static List<String> associations(final int l, final List<Association> associations) {

        List<String> list = new ArrayList<>();
        for (Association association: associations) {
            int level = l;
            list.add(level + " WITNESSED " + recordId(association.getPerson()));
            level++;
            list.add(level + " EVENT " + association.getEvent().name());
            if (association.getQuality() == Quality.UNCERTAIN) {
                list.add(level + " UNCERTAIN");
            }
        }
        return list;

    }

    /**
     * A null type makes noteOfType use the plain NOTE tag.
     */
    private static List<String> note(final Note note, final int level) {
        return noteOfType(note, level, null);
    }
    
    /**
     * BIRTH, DEATH and INTERNAL get their own tags, and any other type, including null, falls back
     * to NOTE. A note with no lines writes only its tag.
     */
    private static List<String> noteOfType(final Note note, final int l, final NoteType type) {
        
        List<String> list = new ArrayList<>();
        int level = l;
        String tag;
        if (type == NoteType.BIRTH) {
            tag = "BIRTH_NOTE";
        } else if (type == NoteType.DEATH) {
            tag = "DEATH_NOTE";
        } else if (type == NoteType.INTERNAL) {
            tag = "INTERNAL_NOTE";
        } else {
            tag = "NOTE";
        }
        list.add(level + " " + tag);
        level++;
        for (String line: note.getLines()) {
            list.add(level + " LINE " + line);
        }
        return list;

    }
    
    /**
     * Persons get "I" and families "F" before their id, so person 12 becomes I12. Any other record
     * type yields an empty string, which leaves only the tag and a trailing space on the line.
     */
    private static String recordId(final Record record) {
        
        if (record instanceof Person) {
            return "I" + record.getId();
        }
        if (record instanceof Family) {
            return "F" + record.getId();
        }
        return "";

    }
    
}
