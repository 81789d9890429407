/*
 * Static helpers used while turning parsed GEDCOM nodes into genealogy entities: they repair raw
 * lines, assemble CONC and CONT continuations into text, and store notes on entities. Data without
 * a mapping is kept as note text that starts with a '$GEDCOM$' marker line. It goes on the
 * INTERNAL note of a person or the RELATIONSHIP note of any other entity. Three static fields hold
 * state across calls: the tags already warned about, the tags to ignore, and the shared notes by
 * record id. reset clears the warned tags and the shared notes but not the ignored tags, and
 * setSharedNotes must come before processing any node that refers to a shared note.
 */
package nl.oblano.atm.io.gedcom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.messages.Messages;

@SuppressWarnings("squid:S3012")
public final class GedcomMigrator extends GedcomBase {

    /**
     * Tag names already reported as unsupported, so each tag is warned about only once until
     * reset.
     */
    private static final List<String> unsupportedTags = new ArrayList<>();
    /**
     * Data with these tags is dropped silently. setIgnoredTags replaces the list reference, and
     * reset leaves it in place.
     */
    private static List<String> ignoredTags = new ArrayList<>();
    /**
     * Shared notes keyed by the numeric id of their record. The map is empty until setSharedNotes
     * is called, so lookups find nothing before that.
     */
    private static Map<Integer, Note> sharedNotes = Collections.emptyMap();

    public static void reset() {
        unsupportedTags.clear();
        sharedNotes = Collections.emptyMap();
    }

    public static void setIgnoredTags(final List<String> ignoredTags) {
        GedcomMigrator.ignoredTags = ignoredTags;
    }

    public static void setSharedNotes(final Map<Integer, Note> sharedNotes) {
        GedcomMigrator.sharedNotes = sharedNotes;
    }

    /**
     * Returns the kept lines keyed by their 1-based position in the input, so keys skip the
     * numbers of lines that were too short or merged into an earlier one. A line is kept as it is
     * when it starts with a digit followed by a space, or when nothing has been kept yet. Only one
     * digit is checked, so a two-digit level such as '10 CONT x' takes the repair path.
     */
    public static TreeMap<Integer, String> repairLines(final List<String> lines) {
        final TreeMap<Integer, String> map = new TreeMap<>();
        int no = 1;
        int prevNo = 1;
        for (final String ln: lines) {
            final String l = ln.stripLeading();
            // Lines of zero or one character after stripping are dropped but still counted, so
            // later keys keep matching input positions.
            if (l.length() < 2) {
                no++;
                continue;
            }
            if ((Character.isDigit(l.charAt(0)) && l.charAt(1) == ' ') || map.isEmpty()) {
                map.put(no, l);
                prevNo = no;
            }
            else {
                // Check nature of previous line
                logger.debug("Faulty line (" + no + ") encountered: " + l);
                // contNo is the level to give the faulty text as a new CONT line. The value -1
                // means the text is appended to the previous kept line instead.
                int contNo = -1;
                boolean merge = false;
                try {
                    final GedcomLine prevLine = new GedcomLine(map.get(prevNo), prevNo);
                    logger.debug("Consulting previous line data: " + prevLine);
                    if (prevLine.getTagType() != null) {
                        // Text after a NOTE line or a shared note record becomes a CONT one level
                        // below it. Example: after '1 NOTE Hello' at position 5, the line 'world'
                        // at position 6 is stored as '2 CONT world' under key 6.
                        if (prevLine.getTagType() == GedcomRecordKind.SHARED_NOTE) {
                            contNo = prevLine.getLevel() + 1;
                        } else {
                            logger.debug("What to do after: " + prevLine);
                        }
                    } else if (prevLine.getTag() != null) {
                        if (prevLine.getTag().equals("NOTE")) {
                            contNo = prevLine.getLevel() + 1;
                        } else if (prevLine.getTag().equals("CONC") || prevLine.getTag().equals("CONT")) {
                            contNo = prevLine.getLevel();
                        } else if (prevLine.getTag().equals("EVEN")) {
                            merge = true;
                        } else {
                            logger.debug("What to do after: " + prevLine);
                        }
                    } else {
                        logger.debug("What to do after: " + prevLine);
                    }
                } catch (Exception e) {
                    logger.debug("For shame!", e);
                }
                if (contNo != -1) {
                    map.put(no, contNo + " CONT " + l);
                    prevNo = no;
                } else {
                    final String prevLine;
                    // A space is inserted only after EVEN; in every other case the text joins the
                    // previous line directly. prevNo does not move, so any further faulty lines
                    // also join that same line.
                    if (merge) {
                        prevLine = map.get(prevNo) + " " + l;
                    } else {
                        prevLine = map.get(prevNo) + l;
                    }
                    map.put(prevNo, prevLine);
                }
            }
            no++;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("Corrected line map size: " + map.size());
            logger.debug("Last line has line number " + (no-1));
            if (map.size() > 3) {
                logger.debug(map.get(1));
                logger.debug(map.get(2));
                logger.debug(map.get(3));
            }
        }
        return map;
    }

    /**
     * Uses instanceof, so subclasses of these events get the same category. Anything else lands in
     * INTERNAL.
     */
    public static NoteCategory getEventCategory(final Sourced item) {
        if (item instanceof Birth || item instanceof Baptism) {
            return NoteCategory.BIRTH;
        } else if (item instanceof Death || item instanceof Burial) {
            return NoteCategory.DEATH;
        } else if (item instanceof Relationship || item instanceof MarriageBanns || item instanceof Divorce) {
            return NoteCategory.RELATIONSHIP;
        } else {
            return NoteCategory.INTERNAL;
        }
    }

    /**
     * Compares exact classes, so a subclass of Birth or any other event type gets null, which
     * callers must handle.
     */
    public static String getWitnessText(final LifeEvent event, final String witness) {
        if (event.getClass().equals(Birth.class)) {
            return Messages.getText("Text|Gedcom|WitnessBirth", witness);
        } else if (event.getClass().equals(Baptism.class)) {
            return Messages.getText("Text|Gedcom|WitnessBaptism", witness);
        } else if (event.getClass().equals(Death.class)) {
            return Messages.getText("Text|Gedcom|WitnessDeath", witness);
        } else if (event.getClass().equals(Burial.class)) {
            return Messages.getText("Text|Gedcom|WitnessBurial", witness);
        } else if (event.getClass().equals(Relationship.class)) {
            return Messages.getText("Text|Gedcom|WitnessMarriage", witness);
        } else if (event.getClass().equals(MarriageBanns.class)) {
            return Messages.getText("Text|Gedcom|WitnessMarriageBanns", witness);
        } else {
            return null;
        }
    }

    /**
     * Joins all continuation lines into one string and logs at debug level when there was more
     * than one.
     */
    public static String getSingleLineValue(final GedcomNode node) {
        final List<String> valueLines = getValueLines(node);
        final String value = joinLines(valueLines);
        if (logger.isDebugEnabled() && valueLines.size() > 1) {
            logger.debug("Multi-line result when single-line is expected: " + node + "\nResult: " + value);
        }
        return value;
    }

    /**
     * Returns null for an empty list. Lines are joined with ', ' unless the text so far ends in ,
     * ; . ? or !, in which case a single space is used. Example: [Amsterdam, Noord-Holland] gives
     * 'Amsterdam, Noord-Holland' and [Born., Baptised] gives 'Born. Baptised'. While the result is
     * still empty no separator is added, so leading empty lines vanish.
     */
    public static String joinLines(final List<String> lines) {
        if (lines.isEmpty()) {
            return null;
        }
        if (lines.size() == 1) {
            return lines.get(0);
        }
        String result = "";
        for (final String line: lines) {
            if (!result.isEmpty()) {
                if (result.endsWith(",") || result.endsWith(";") || result.endsWith(".") || result.endsWith("?") || result.endsWith("!")) {
                    result = result + " ";
                } else {
                    result = result + ", ";
                }
            }
            result = result + line;
        }
        return result;
    }

    /**
     * Starts with the node's own payload, then reads the children in order. CONC text goes to
     * appendToLastLine, CONT text goes to addLine, and the first child with any other tag ends the
     * scan. A continuation with no payload counts as an empty string.
     */
    public static List<String> getValueLines(final GedcomNode node) {
        final LineBuffer buffer = new LineBuffer();
        if (node.getLine().getPayload() != null) {
            buffer.appendToLastLine(node.getLine().getPayload());
        }
        for (final GedcomNode child: node.getChildren()) {
            String tag = child.getLine().getTag();
            String value = child.getLine().getPayload();
            if (value == null) {
                value = "";
            }
            if (tag.equals("CONC")) {
                buffer.appendToLastLine(value);
            } else if (tag.equals("CONT")) {
                buffer.addLine(value);
            } else {
                break;
            }
        }
        return buffer.getLines();
    }

    public static void addNotes(final GenealogyEntity entity, final NoteCategory category, final List<String> lines) {
        // An INTERNAL note on a family is spread to each partner instead of being kept on the
        // family.
        if (entity instanceof Family && category == NoteCategory.INTERNAL) {
            for (final Person p: ((Family)entity).getPartners()) {
                addNotes(p, category, lines);
            }
        } else {
            final Note note = entity.getNote(category);
            if (note == null) {
                entity.setNote(category, new Note(lines));
            } else {
                final List<String> noteLines = new ArrayList<>(note.getLines());
                noteLines.add("");
                noteLines.addAll(lines);
                entity.setNote(category, new Note(noteLines));
            }
        }
    }

    public static void addNote(final GenealogyEntity entity, final NoteCategory category, final String line) {
        addNotes(entity, category, Collections.singletonList(line));
    }

    public static void addNoteFromNode(final GenealogyEntity entity, final NoteCategory category, final GedcomNode node) {
        // Could be a shared note
        final Note sharedNote = sharedNotes.get(node.getLine().getId());
        if (sharedNote != null) {
            addNotes(entity, category, sharedNote.getLines());
        } else {
            addNotes(entity, category, getValueLines(node));
        }
    }

    /**
     * NOTE children become notes and FORM children are skipped. Any other child is kept as raw
     * GEDCOM text through addUnsupportedTag.
     */
    public static void addSubNotes(final GenealogyEntity entity, final NoteCategory category, final GedcomNode node) {
        for (final GedcomNode n: node.getChildren()) {
            final GedcomLine l = n.getLine();
            if (l.getTag().equals("NOTE")) {
                addNoteFromNode(entity, category, n);
            } else if (l.getTag().equals("FORM")) {
                // Ignore
            } else {
                addUnsupportedTag(entity, n);
            }
        }
    }

    /**
     * Writes nothing for an empty list. Otherwise a heading naming the fact type goes first,
     * followed by the notes separated by empty lines.
     */
    public static void addFactNotes(final GenealogyEntity entity, final Fact fact, final List<Note> notes) {
        if (notes.isEmpty()) {
            return;
        }
        final List<String> lines = new ArrayList<>();
        lines.add(Messages.getText("Text|Gedcom|NoteForFact", Messages.getText(fact.getType())));
        lines.addAll(flattenNotes(notes));
        addNotes(entity, NoteCategory.INTERNAL, lines);
    }

    /**
     * The separator is added only once lines exist, so an empty first note gives no leading blank
     * line.
     */
    public static List<String> flattenNotes(final List<Note> notes) {
        final List<String> lines = new ArrayList<>();
        for (final Note note: notes) {
            if (!lines.isEmpty()) {
                lines.add("");
            }
            lines.addAll(note.getLines());
        }
        return lines;
    }

    /**
     * Nodes with ignored tags are filtered out, and if none remain nothing is written. A node with
     * children contributes the text of every record from getRecords; a node without children
     * contributes only its own line.
     */
    public static void addFactData(final GenealogyEntity entity, final Fact fact, final List<GedcomNode> data) {
        // Check for relevant data
        final List<GedcomNode> filteredData = new ArrayList<>();
        boolean relevantData = false;
        for (final GedcomNode node: data) {
            if (!ignoredTags.contains(node.getLine().getTag())) {
                relevantData = true;
                filteredData.add(node);
            }
        }
        if (!relevantData) {
            return;
        }
        // Add lines to notes
        final List<String> lines = new ArrayList<>();
        lines.add("$GEDCOM$");
        lines.add(Messages.getText("Text|Gedcom|DataForFact", Messages.getText(fact.getType())));
        for (final GedcomNode d: filteredData) {
            if (d.hasChildren()) {
                for (final GedcomLine l: d.getRecords()) {
                    lines.addAll(getLineText(l));
                }
            } else {
                lines.addAll(getLineText(d.getLine()));
            }
        }
        addNotes(entity, NoteCategory.INTERNAL, lines);
    }

    public static void addUnsupportedTag(final GenealogyEntity entity, final GedcomNode node) {
        final GedcomLine line = node.getLine();

        // Ignored tags are neither warned about nor stored.
        if (ignoredTags.contains(line.getTag())) {
            return;
        }

        if (!unsupportedTags.contains(line.getTag())) {
            logger.warn(Messages.getText("Msg|Gedcom|UnsupportedTag", line));
            unsupportedTags.add(line.getTag());
            // The debug stack trace shows which caller met the tag, and only on the first time
            // that tag is seen.
            if (logger.isDebugEnabled()) {
                logger.debug("Trace for unsupported tag " + line.getTag(), new Exception("TRACE"));
            }
        }

        addMigrationInfo(entity, node, null);
    }

    /**
     * Stores the node's raw GEDCOM text after a '$GEDCOM$' marker and an optional prefix line. A
     * null entity drops the data with only a debug message.
     */
    public static void addMigrationInfo(final GenealogyEntity entity, final GedcomNode node, final String prefix) {
        if (entity == null) {
            if (logger.isDebugEnabled()) {
                logger.debug("Add to migrationInfo failed - current entity is null - " + node);
            }
            return;
        }

        final List<String> lines = new ArrayList<>();
        lines.add("$GEDCOM$");
        if (prefix != null) {
            lines.add(prefix);
        }
        if (node.hasChildren()) {
            for (final GedcomLine line : node.getRecords()) {
                lines.addAll(getLineText(line));
            }
        } else {
            lines.addAll(getLineText(node.getLine()));
        }
        // Non-person entities use RELATIONSHIP instead of INTERNAL, so a Family keeps this text
        // itself instead of passing it on to its partners.
        if (entity instanceof Person) {
            addNotes(entity, NoteCategory.INTERNAL, lines);
        } else {
            addNotes(entity, NoteCategory.RELATIONSHIP, lines);
        }
    }

    public static List<String> getLineText(final GedcomLine line) {
        // A NOTE line with an id refers to a shared note. When that note is known its lines
        // replace the reference; otherwise the line's own text is used.
        if (line.getTag().equals("NOTE") && line.getId() != -1) {
            final Note note = sharedNotes.get(line.getId());
            if (note != null) {
                return note.getLines();
            }
        }
        return Collections.singletonList(line.getText());
    }

    public static void warnUnusedData(final String msg, final GedcomLine line) {
        // Lines without a tag are always reported, and lines with ignored tags never are.
        if (line.getTag() != null && ignoredTags.contains(line.getTag())) {
            return;
        }
        logger.warn(Messages.getText("Msg|Gedcom|UnusedData", msg) + " " + line);
    }

}
