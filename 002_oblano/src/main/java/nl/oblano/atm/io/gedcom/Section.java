package nl.oblano.atm.io.gedcom;

import java.util.ArrayList;
import java.util.List;

/**
 * A Section is a collection of all records in a GEDCOM section.
 */
public final class Section {

    private final GedcomRecordKind type;
    /**
     * Chunks keep the order in which they were added. getChunks returns this live list.
     */
    private final List<GedcomNode> chunks;

    /**
     * Constructor.
     * @param type Type of the chunks
     */
    public Section(final GedcomRecordKind type) {
        this.type = type;
        this.chunks = new ArrayList<>();
    }

    /**
     * Returns the type for this section.
     * @return The type for this section
     */
    public GedcomRecordKind getType() {
        return type;
    }

    /**
     * Adds a chunk to this section.
     * @param chunk Chunk to add
     */
    public void addChunk(final GedcomNode chunk) {
        chunks.add(chunk);
    }

    /**
     * Returns the list with chunks in this section.
     * @return The list with chunks in this section
     */
    public List<GedcomNode> getChunks() {
        return chunks;
    }

}
