package nl.oblano.atm.io.gedcom;

import java.util.List;

import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.util.Equality;

/**
 * This class implements a media path with an attached note. The note may contain multiple lines.
 */
public final class TitledMaterial extends MediaPath {

    private final List<String> lines;
    private final String note;

    /**
     * Constructor.
     * @param mediaPath Media path
     * @param lines Lines
     */
    public TitledMaterial(final MediaPath mediaPath, final List<String> lines) {
        super(mediaPath);
        this.lines = lines;
        // The joined note is computed once here so that comparisons and equality work on one
        // string. An empty list gives a null note, which makes this object compare like a plain
        // media path.
        this.note = joinLines(lines);
    }

    /**
     * Joins the lines.
     * @param lines Lines
     * @return Joined lines, or {@code null} if there are no lines
     */
    private static String joinLines(final List<String> lines) {
        if (lines.isEmpty()) {
            return null;
        }
        return String.join("\n", lines);
    }

    /**
     * Returns the lines of the note.
     * @return The lines of the note
     */
    public List<String> getTitles() {
        return this.lines;
    }

    /**
     * Compares this object with another media path and returns a negative value, 0 or a positive value.
     * @param mediaPath Media path to compare with
     * @return 0 if the object to be compared is equal to this object, otherwise a negative or positive value
     */
    @Override
    public int compareByPath(final MediaPath mediaPath) {
        int result = getPath().compareTo(mediaPath.getPath());
        if (result != 0) {
            return result;
        }
        // A plain media path counts as having no note. With equal paths, a note sorts after no
        // note, and notes are compared as joined text.
        String note2 = mediaPath instanceof TitledMaterial m ? m.note : null;
        if (note == null && note2 == null) {
            return 0;
        }
        if (note != null && note2 != null) {
            return note.compareTo(note2);
        } else if (note != null) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Any media path can be equal to this one. A plain path is equal only when the paths match
        // and this note is null.
        if (obj instanceof MediaPath m) {
            String note2 = obj instanceof TitledMaterial n ? n.note : null;
            return getPath().equals(m.getPath()) && Equality.equal(note, note2);
        }
        return false;
    }

    @Override
    public String toString() {
        return super.toString() + " - " + lines;
    }

    @Override
    public int compareTo(final Object obj) {
        // Throws ClassCastException when the argument is not a media path.
        return compareByPath((MediaPath)obj);
    }

}
