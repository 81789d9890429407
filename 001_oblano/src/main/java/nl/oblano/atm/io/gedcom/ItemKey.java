/*
 * A map key that pairs a genealogy record with a record type. Two keys are equal only when both
 * parts are equal, and the hash combines both parts.
 */
package nl.oblano.atm.io.gedcom;

import nl.oblano.atm.data.genealogy.GenealogyRecord;
import nl.oblano.atm.data.genealogy.RecordType;

public final class ItemKey {

	private final GenealogyRecord item;
	private final RecordType kind;

	private int hash = 0;

	public ItemKey(GenealogyRecord item, RecordType kind) {
		this.item = item;
		this.kind = kind;
	}

	public GenealogyRecord getItem() {
		return item;
	}

	public RecordType getKind() {
		return kind;
	}

	@Override
	public int hashCode() {
		// The hash is cached lazily, with zero meaning not yet computed, so a combined hash of
		// zero is recomputed on every call.
		if (hash == 0) {
			hash = item.hashCode() ^ kind.hashCode();
		}
		return hash;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else if (o instanceof ItemKey key) {
			return item.equals(key.item) && kind.equals(key.kind);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		return item.getDescription() + ", " + kind.getClass().getSimpleName();
	}
}
