/*
 * Holds a note entry's key and text lines, and caches the lines joined with newlines so that
 * ordering and equality work on one string. Both compare the key first and then the joined text.
 * Any entry that is not a GedcomNote counts as having null text.
 */
package nl.oblano.atm.io.gedcom;

import java.util.List;

import nl.oblano.atm.data.genealogy.GenealogyEntry;
import nl.oblano.util.ValueUtil;

public final class GedcomNote extends GenealogyEntry {

	private final List<String> lines;
	private final String text;

	public GedcomNote(GenealogyEntry genEntry, List<String> lines) {
		super(genEntry);
		this.lines = lines;
		// Computed once here, so later changes to the same list object do not update the cached
		// text.
		text = joinLines(lines);
	}

	/**
	 * An empty list gives null, so a note with no lines equals a non-note entry with the same key.
	 * For example, ["a","b"] joins to "a\nb".
	 */
	private static String joinLines(List<String> lines) {
		if (lines.isEmpty()) {
			return null;
		} else {
			return String.join("\n", lines);
		}
	}

	public List<String> getLines() {
		return lines;
	}

	@Override
	public int compareEntries(GenealogyEntry genEntry1) {
		final int c = getKey().compareTo(genEntry1.getKey());
		if (c != 0) {
			return c;
		}
		String text1 = null;
		if (genEntry1 instanceof GedcomNote note1) {
			text1 = note1.text;
		}
		// Null text sorts first, so under the same key a note with lines compares greater than one
		// without lines.
		if (text == null && text1 == null) {
			return 0;
		} else if (text != null && text1 != null) {
			return text.compareTo(text1);
		} else if (text != null) {
			return 1;
		} else {
			return -1;
		}
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof GenealogyEntry genEntry) {
			if (!getKey().equals(genEntry.getKey())) {
				return false;
			}
			String text1 = null;
			if (genEntry instanceof GedcomNote note1) {
				text1 = note1.text;
			}
			return ValueUtil.areEqual(text, text1);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return super.toString() + " - " + lines;
	}

	@Override
	public int compareTo(Object o) {
		return compareEntries((GenealogyEntry)o);
	}
}
