package nl.oblano.atm.gedcom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Event;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MarriageLicense;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteType;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Record;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.text.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains static, stateful methods for importing GEDCOM data.
 */
public final class GedcomMigrator {

    /** The logger. */
    private static final Logger LOG = LoggerFactory.getLogger(GedcomMigrator.class);

    /** A list with unsupported tags that have already been reported. */
    private static final List<String> unsupportedTags = new ArrayList<>();

    /** The list of supported tags. */
    private static List<String> supportedTags = new ArrayList<>();

    /** The map with shared notes. */
    private static Map<Integer, Note> notesById = Collections.emptyMap();


    /**
     * Resets the state of the importer.
     */
    public static void clearState() {
        // supportedTags is left as set. Clearing makes each import warn again per tag and stops
        // NOTE pointers from resolving to another file's notes.
        unsupportedTags.clear();
        notesById = Collections.emptyMap();
    }

    public static void setSupportedTags(final List<String> tags) {
        // The list is kept by reference. Tags in it get neither a warning nor migration info.
        GedcomMigrator.supportedTags = tags;
    }

    public static void setNotesById(final Map<Integer, Note> notesById) {
        // The map is kept by reference and keyed by GedcomLine.getNoteId(). addNoteRecord,
        // addFactNote and getRawLines resolve NOTE pointers through it.
        GedcomMigrator.notesById = notesById;
    }

    /**
     * Returns a map with corrected lines. Lines that are too short are skipped.
     * Lines without level are turned into CONT lines or appended to the previous line.
     * @param lines A list with GEDCOM lines
     * @return A map with corrected lines.
     */
    public static TreeMap<Integer, String> correctLineMap(final List<String> lines) {
        // Keys are 1-based input line numbers. Skipped or merged lines leave gaps, and TreeMap
        // keeps the entries in file order.
        final TreeMap<Integer, String> map = new TreeMap<>();
        int lineNr = 1;
        int previousLineNr = 1;
        for ( final String nextLine : lines ) {
            final String nextLineTrimmed = nextLine.stripLeading();
            // Lines shorter than two characters are dropped but still counted, so later keys keep
            // their input line numbers.
            if ( nextLineTrimmed.length() < 2 ) {
                lineNr++;
                continue;
            }
            // A line is well formed when it is a single digit followed by a space, e.g. "1 NAME".
            // A level such as "10" fails this test and is treated as a continuation. The first
            // kept line is always accepted, so a previous line exists for every later one.
            if ( (Character.isDigit(nextLineTrimmed.charAt(0)) && nextLineTrimmed.charAt(1) == ' ') || map.isEmpty() ) {
                // Usual situation: add a new line
                map.put(lineNr, nextLineTrimmed);
                previousLineNr = lineNr;
            } else {
                // Faulty line encountered (error in the GEDCOM file): append the line to the previous one
                LOG.debug("Faulty line (" + lineNr + ") encountered: " + nextLineTrimmed);
                // -1 means no CONT level was chosen; the line is then glued onto the previous
                // entry.
                int levelForContLine = -1;
                boolean appendWithSpace = false;
                try {
                    // The previous entry is re-parsed to decide how to attach this line. A parse
                    // failure is caught below and leads to plain concatenation.
                    final GedcomLine startLine = new GedcomLine(map.get(previousLineNr), previousLineNr);
                    LOG.debug("Consulting previous line data: " + startLine);
                    if ( startLine.getRecordType() != null ) {
                        if ( startLine.getRecordType() == GedcomRecordType.SHARED_NOTE ) {
                            // Assume nextLineTrimmed is part of a multi-line note
                            levelForContLine = startLine.getLevel() + 1;
                        } else {
                            LOG.debug("What to do after: " + startLine);
                        }
                    } else if ( startLine.getTag() != null ) {
                        if ( startLine.getTag().equals("NOTE") ) {
                            // Assume nextLineTrimmed is part of a multi-line note
                            levelForContLine = startLine.getLevel() + 1;
                        } else if ( startLine.getTag().equals("CONC") || startLine.getTag().equals("CONT") ) {
                            // Assume it belongs to the previous line at the same level
                            levelForContLine = startLine.getLevel();
                        } else if ( startLine.getTag().equals("EVEN") ) {
                            // Assume nextLineTrimmed continued the previous line after a space
                            appendWithSpace = true;
                        } else {
                            LOG.debug("What to do after: " + startLine);
                        }
                    } else {
                        LOG.debug("What to do after: " + startLine);
                    }
                } catch ( Exception e ) {
                    LOG.debug("For shame!", e);
                }
                if ( levelForContLine != -1 ) {
                    // After "1 NOTE Some", a stray "more text" becomes "2 CONT more text" under
                    // its own line number. It then becomes the previous line, so further stray
                    // lines get the same level via the CONT rule.
                    map.put(lineNr, levelForContLine + " CONT " + nextLineTrimmed);
                    previousLineNr = lineNr;
                } else {
                    final String contLine;
                    if ( appendWithSpace ) {
                        // After EVEN a space is inserted; otherwise text is joined directly, e.g.
                        // "2 PLAC Ams" + "terdam". Only the previous key is updated, and this line
                        // number gets no entry.
                        contLine = map.get(previousLineNr) + " " + nextLineTrimmed;
                    } else {
                        contLine = map.get(previousLineNr) + nextLineTrimmed;
                    }
                    map.put(previousLineNr, contLine);
                }
            }
            lineNr++;
        }
        if ( LOG.isDebugEnabled() ) {
            LOG.debug("Corrected line map size: " + map.size());
            LOG.debug("Last line has line number " + (lineNr - 1));
            if ( map.size() > 3 ) {
                LOG.debug(map.get(1));
                LOG.debug(map.get(2));
                LOG.debug(map.get(3));
            }
        }
        return map;
    }

    /**
     * Detects the software that created the GEDCOM file.
     * @param lines A list with GEDCOM lines.
     * @return The associated GedcomSoftware or UNKNOWN if it cannot be determined.
     */
    public static GedcomSoftware detectSoftware(final List<String> lines) {
        // The software stored in GedcomLine is reset to UNKNOWN. The detected value is only
        // returned, not stored there.
        GedcomLine.setSoftware(GedcomSoftware.UNKNOWN);
        int lineNr = 1;
        for ( final String line : lines ) {
            // Only a line starting exactly with "1 SOUR ", with no leading whitespace, counts, and
            // the first such line wins.
            if ( line.startsWith("1 SOUR ") ) {
                final GedcomLine gedcomLine = new GedcomLine(line, lineNr);
                return GedcomSoftware.fromName(gedcomLine.getValue());
            }
            // The comparison happens before the increment, so lines 1 to 51 are checked for SOUR.
            if ( lineNr++ > 50 ) {
                break;
            }
        }
        return GedcomSoftware.UNKNOWN;
    }

    /**
     * Classifies an event.
     * @param event The event.
     * @return The associated note type.
     */
    public static NoteType classifyEvent(final Event event) {
        // instanceof also matches subclasses. Any other event gets INTERNAL.
        if ( event instanceof Birth || event instanceof Baptism ) {
            return NoteType.BIRTH;
        } else if ( event instanceof Death || event instanceof Burial ) {
            return NoteType.DEATH;
        } else if ( event instanceof Relationship ||
                event instanceof MarriageLicense || event instanceof Divorce ) {
            return NoteType.RELATIONSHIP;
        }
        return NoteType.INTERNAL;
    }

    /**
     * Returns the witness label for a life event, based on the type of the life event.
     * @param lifeEvent The life event.
     * @param witnessName The name of the witness.
     * @return The label.
     */
    public static String witnessLabel(final LifeEvent lifeEvent, final String witnessName) {
        // Exact class comparison, unlike classifyEvent, so subclasses and Divorce give null.
        if ( lifeEvent.getClass().equals(Birth.class) ) {
            return Messages.translate("Text|Gedcom|WitnessBirth", witnessName);
        } else if ( lifeEvent.getClass().equals(Baptism.class) ) {
            return Messages.translate("Text|Gedcom|WitnessBaptism", witnessName);
        } else if ( lifeEvent.getClass().equals(Death.class) ) {
            return Messages.translate("Text|Gedcom|WitnessDeath", witnessName);
        } else if ( lifeEvent.getClass().equals(Burial.class) ) {
            return Messages.translate("Text|Gedcom|WitnessBurial", witnessName);
        } else if ( lifeEvent.getClass().equals(Relationship.class) ) {
            return Messages.translate("Text|Gedcom|WitnessMarriage", witnessName);
        } else if ( lifeEvent.getClass().equals(MarriageLicense.class) ) {
            return Messages.translate("Text|Gedcom|WitnessMarriageLicense", witnessName);
        }
        return null;
    }

    /**
     * Returns the text of a GEDCOM record, including the text of any subordinate CONC records.
     * @param record The GEDCOM record.
     * @return The text.
     */
    public static String continuedText(final GedcomRecord record) {
        String text = record.getLine().getValue();
        for ( final GedcomRecord sub : record.getChildren() ) {
            final GedcomLine line = sub.getLine();
            // Only CONC children are joined, with no separator. CONT and other children are
            // ignored here.
            if ( line.getTag().equals("CONC") ) {
                text += line.getValue();
            }
        }
        return text;
    }

    /**
     * Returns the lines of text from a GEDCOM record and its subordinate records.
     * @param record The GEDCOM record.
     * @return A list of lines.
     */
    public static List<String> textLines(final GedcomRecord record) {
        final GedcomTextBuilder textBuilder = new GedcomTextBuilder();
        // A null value of the record itself adds nothing, while a null child value becomes an
        // empty string.
        if ( record.getLine().getValue() != null ) {
            textBuilder.append(record.getLine().getValue());
        }
        for ( final GedcomRecord sub : record.getChildren() ) {
            final String tag = sub.getLine().getTag();
            String data = sub.getLine().getValue();
            if ( data == null ) {
                data = "";
            }
            try {
                if ( tag.equals("CONC") ) {
                    textBuilder.append(data);
                } else if ( tag.equals("CONT") ) {
                    textBuilder.appendLine(data);
                } else if ( !tag.equals("CHAN") && !tag.equals("_DESCRIPTION") && !tag.equals("SOUR") ) {
                    warnUnusedData(Messages.translate("Tag|Text"), sub.getLine());
                }
            } catch ( Exception e ) {
                // A failing child is logged with its line number, and the remaining children are
                // still processed.
                LOG.error(Messages.translate("Msg|ErrorHandlingLine", sub.getLine().getLineNumber()), e);
            }
        }
        return textBuilder.build();
    }

    /**
     * Adds a single line note to a record, merging it with an existing note of the same type.
     * @param record The record.
     * @param type The note type.
     * @param note The note line.
     */
    public static void addNote(final Record record, final NoteType type, final String note) {
        addNotes(record, type, Collections.singletonList(note));
    }

    /**
     * Adds a multiline note to a record, merging it with an existing note of the same type.
     * @param record The record.
     * @param type The note type.
     * @param note The note lines.
     */
    public static void addNotes(final Record record, final NoteType type, final List<String> note) {
        // An internal note on a family goes to each partner instead of the family. Each partner
        // receives the same lines.
        if ( record instanceof Family && type == NoteType.INTERNAL ) {
            for ( final Person partner : ((Family) record).getPartners() ) {
                addNotes(partner, type, note);
            }
            return;
        }
        final Note current = record.getNote(type);
        if ( current == null ) {
            record.setNote(type, new Note(note));
        } else {
            // The old lines are copied, and one empty line separates them from the new ones: ["a"]
            // + ["b"] gives ["a", "", "b"]. A new Note replaces the old one.
            final List<String> lines = new ArrayList<>(current.getLines());
            lines.add("");
            lines.addAll(note);
            record.setNote(type, new Note(lines));
        }
    }

    /**
     * Adds a note record to a record. The note is added to the existing note of the same type.
     * @param target The record to which the note is added.
     * @param noteType The note type.
     * @param recordNote The note record to be added.
     */
    public static void addNoteRecord(final Record target,
                                     final NoteType noteType,
                                     final GedcomRecord recordNote) {
        // When no shared note exists under the id, the record's own text and its CONC/CONT
        // children are used instead.
        final Note note = notesById.get(recordNote.getLine().getNoteId());
        if ( note != null ) {
            addNotes(target, noteType, note.getLines());
        } else {
            addNotes(target, noteType, textLines(recordNote));
        }
    }

    /**
     * Adds a note to a fact. For miscellaneous facts the note is merged with the note of the fact,
     * otherwise it is added to the internal note of the record.
     * @param target The record to which the fact belongs.
     * @param factNote The fact.
     * @param recordNote The note record to be added.
     */
    public static void addFactNote(final Record target,
                                   final Fact factNote,
                                   final GedcomRecord recordNote) {
        final Note note;
        // -1 marks an inline note. A pointer to an id missing from notesById returns without
        // adding anything, unlike addNoteRecord.
        if ( recordNote.getLine().getNoteId() != -1 ) {
            note = notesById.get(recordNote.getLine().getNoteId());
        } else {
            note = new Note(textLines(recordNote));
        }
        if ( note == null ) {
            return;
        }
        if ( factNote.getType() == Fact.Type.MISCELLANEOUS ) {
            if ( factNote.getNote() == null ) {
                factNote.setNote(note);
            } else {
                final List<String> lines = new ArrayList<>(factNote.getNote().getLines());
                lines.add("");
                lines.addAll(note.getLines());
                factNote.setNote(new Note(lines));
            }
        } else {
            // For other fact types, the note goes to the record's internal note behind a header
            // naming the fact type and its data. Null data becomes an empty string.
            String line = factNote.getData();
            if ( line == null ) {
                line = "";
            }
            final List<String> lines = new ArrayList<>();
            lines.add(Messages.translate("Text|NoteForFact", Messages.translateEnum(factNote.getType()), line));
            lines.addAll(note.getLines());
            addNotes(target, NoteType.INTERNAL, lines);
        }
    }

    /**
     * Adds the subordinate NOTE records of a record to the target.
     * FORM records are ignored, other tags are handled as unsupported tags.
     * @param target The record to which the notes are added.
     * @param noteType The note type.
     * @param recordNote The GEDCOM record.
     */
    public static void importNotes(final Record target,
                                   final NoteType noteType,
                                   final GedcomRecord recordNote) {
        for ( final GedcomRecord sub : recordNote.getChildren() ) {
            final GedcomLine line = sub.getLine();
            // FORM children are dropped without a trace; every other tag goes through
            // handleUnsupportedTag.
            if ( line.getTag().equals("NOTE") ) {
                addNoteRecord(target, noteType, sub);
            } else if ( line.getTag().equals("FORM") ) {
                // Ignored
            } else {
                // Unknown tag
                handleUnsupportedTag(target, sub);
            }
        }
    }

    /**
     * Handles unsupported tags.
     * Logs a warning once per tag and adds the record as migration information.
     * @param target The record to which the tag is added.
     * @param record The unsupported record.
     */
    public static void handleUnsupportedTag(final Record target, final GedcomRecord record) {
        final GedcomLine line = record.getLine();
        // Listed tags are ignored entirely: no warning and no migration info.
        for ( final String tag : supportedTags ) {
            if ( line.getTag().equals(tag) ) {
                return;
            }
        }
        // The warning appears once per tag until clearState, but migration info is added for every
        // occurrence.
        if ( !unsupportedTags.contains(line.getTag()) ) {
            LOG.warn(Messages.translate("Msg|Gedcom|UnsupportedTag", line));
            unsupportedTags.add(line.getTag());
            if ( LOG.isDebugEnabled() ) {
                LOG.debug("Trace for unsupported tag " + line.getTag(), new Exception("TRACE"));
            }
        }
        addMigrationInfo(target, record, null);
    }

    /**
     * Adds migration information to the entity as notes.
     * @param target The entity.
     * @param record The unused GEDCOM record.
     * @param message The message to add.
     */
    public static void addMigrationInfo(
            final Record target, final GedcomRecord record, final String message) {
        final GedcomLine line = record.getLine();
        // Without a target, the record is lost and only logged at debug level.
        if ( target == null ) {
            if ( LOG.isDebugEnabled() ) {
                LOG.debug("Add to migrationInfo failed - current entity is null - " + record);
            }
            return;
        }
        final List<String> lines = new ArrayList<>();
        // The block always starts with the "$GEDCOM$" marker, then the optional message, then the
        // raw lines.
        lines.add("$GEDCOM$");
        if ( message != null ) {
            lines.add(message);
        }
        // When the record holds several lines, all of them are kept; otherwise only its own line
        // is kept.
        if ( record.hasLines() ) {
            for ( final GedcomLine l : record.getLines() ) {
                lines.addAll(getRawLines(l));
            }
        } else {
            lines.addAll(getRawLines(line));
        }
        // Persons get INTERNAL and every other record gets RELATIONSHIP, so a family's migration
        // info stays on the family rather than going to the partners.
        if ( target instanceof Person ) {
            addNotes(target, NoteType.INTERNAL, lines);
        } else {
            addNotes(target, NoteType.RELATIONSHIP, lines);
        }
    }

    /**
     * Returns the raw lines of a GEDCOM line, including any NOTE data.
     * @param line The GEDCOM line.
     * @return A list of raw lines.
     */
    public static List<String> getRawLines(final GedcomLine line) {
        // A NOTE pointer to a known shared note is replaced by that note's lines rather than the
        // pointer line.
        if ( line.getTag().equals("NOTE") && line.getNoteId() != -1 ) {
            final Note note = notesById.get(line.getNoteId());
            if ( note != null ) {
                return note.getLines();
            }
        }
        return Collections.singletonList(line.getRawText());
    }

    /**
     * Logs a warning to the application log for the specified line.
     * Performs a check to see whether the line was handled.
     * @param section The section it is in.
     * @param line The GEDCOM line.
     */
    public static void warnUnusedData(final String section, final GedcomLine line) {
        // A line without a tag is always warned about.
        if ( line.getTag() != null ) {
            for ( final String tag : supportedTags ) {
                if ( line.getTag().equals(tag) ) {
                    return;
                }
            }
        }
        LOG.warn(Messages.translate("Msg|Gedcom|UnusedData", section) + " " + line);
    }

}
