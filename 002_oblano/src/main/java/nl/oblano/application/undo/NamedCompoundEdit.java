/*
 * Holds a group of edits under a translatable name, which serves as its presentation name for undo
 * and redo. The group can be undone or redone only when every edit inside allows it, and hasEdits
 * lets callers skip an empty group.
 */
package nl.oblano.application.undo;

import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

import nl.oblano.messages.Translatable;
import nl.oblano.messages.PlainText;

public class NamedCompoundEdit extends CompoundEdit {

	private static final Translatable defaultName = new PlainText("?");

	private final Translatable name;


	public NamedCompoundEdit(final Translatable name) {
		super();
		this.name = name;
	}

	@Override
	public boolean canUndo() {
		// CompoundEdit.canUndo is false while the edit is still in progress, so a group that has
		// not been ended is never undoable.
		if (super.canUndo()) {
			for (final UndoableEdit edit: edits) {
				if (!edit.canUndo()) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public boolean canRedo() {
		if (super.canRedo()) {
			for (final UndoableEdit edit: edits) {
				if (!edit.canRedo()) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Checks if this compound edit contains undoable edits.
	 *
	 * @return true if this compound edit contains undoable edits, false otherwise
	 */
	public boolean hasEdits() {
		return !edits.isEmpty();
	}

	@Override
	public String getPresentationName() {
		return getName().toString();
	}

	@Override
	public String getUndoPresentationName() {
		return getPresentationName();
	}

	@Override
	public String getRedoPresentationName() {
		return getPresentationName();
	}

	public Translatable getName() {
		// A null name falls back to the plain "?" text, so getPresentationName never dereferences
		// null.
		if (name != null) {
			return name;
		}
		else {
			return defaultName;
		}
	}

}
