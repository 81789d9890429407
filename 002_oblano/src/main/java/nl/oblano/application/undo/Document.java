package nl.oblano.application.undo;

import java.io.File;

import javax.swing.undo.UndoableEdit;

import nl.oblano.event.EventListener;
import nl.oblano.event.EventSource;
import nl.oblano.io.FileUtils;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Messages;

/**
 * Holds the file, lifecycle, access mode and modified state of a document and fires an event when
 * one of them changes. Edits reach the undo manager only while the document is writable.
 */
public abstract class Document extends EventSource {

	private final EditUndoManager undoManager;
	private File file;

	private LifecycleState state = LifecycleState.CLOSED;
	private AccessMode accessMode = AccessMode.READ_WRITE;
	private ModifiedState modified = ModifiedState.CLEAN;
	private boolean locked;

	public enum LifecycleState {

		OPENED,
		CLOSED

	}

	public enum AccessMode {

		READ_WRITE,
		READ_ONLY

	}

	public enum ModifiedState {

		CLEAN,
		DIRTY

	}


	public Document() {
		undoManager = new EditUndoManager();
		// The undo history keeps at most 25 edits; UndoManager drops the oldest one beyond that.
		undoManager.setLimit(25);
	}

	@Override
	public synchronized void register(final EventListener listener) {
		super.register(listener);
		// Replays the current state so a new listener starts in sync. Access and modified events
		// are replayed only while the document is not closed.
		post(new ApplicationEvent(this, state));
		if (state != LifecycleState.CLOSED) {
			post(new AccessChangeEvent(this, accessMode));
			post(new ModifiedChangeEvent(this, modified));
		}
	}

	public File getFile() {
		return file;
	}

	public void setFile(final File file) {
		this.file = file;
		post(new DocumentFileEvent(this, file));
	}

	public boolean isModified() {
		return modified == ModifiedState.DIRTY;
	}

	public void setModified(final boolean modified) {
		if (modified) {
			applyModifiedState(ModifiedState.DIRTY);
		}
		else {
			applyModifiedState(ModifiedState.CLEAN);
		}
	}

	public void setState(final LifecycleState state) {
		if (this.state != state) {
			this.state = state;
			post(new ApplicationEvent(this, state));
			// Closing resets the lock, access mode and modified flag. The CLOSED event has already
			// been fired before these resets run. The edits are discarded after the access mode is
			// reset, since discardEdits does nothing while the document is read-only.
			if (state == LifecycleState.CLOSED) {
				setLocked(false);
				setAccessMode(AccessMode.READ_WRITE);
				discardEdits();
				applyModifiedState(ModifiedState.CLEAN);
			}
		}
	}

	public void setAccessMode(final AccessMode mode) {
		if (!accessMode.equals(mode)) {
			accessMode = mode;
			post(new AccessChangeEvent(this, accessMode));
		}
	}

	private void applyModifiedState(final ModifiedState modifiedState) {
		// Fires only on an actual change, so repeated calls with the same value stay silent.
		if (!modified.equals(modifiedState)) {
			modified = modifiedState;
			post(new ModifiedChangeEvent(this, modified));
		}
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(final boolean locked) {
		// Unlike the other state setters, changing the lock fires no event.
		this.locked = locked;
	}

	public boolean isOpened() {
		return state == LifecycleState.OPENED;
	}

	public boolean isWritable() {
		return accessMode == AccessMode.READ_WRITE;
	}

	/**
	 * Gets the undo manager of this document.
	 *
	 * @return the undo manager of this document
	 */
	public EditUndoManager getUndoManager() {
		return undoManager;
	}

	/**
	 * Begins a compound edit.
	 * If this document is read-only, the compound edit is ignored.
	 *
	 * @param key     the message key for the edit name
	 * @param objects any objects that can be replaced in the description
	 */
	public void beginEdit(final String key, final Object... objects) {
		if (isWritable()) {
			undoManager.beginEdit(new MessageKey(key, objects));
		}
	}

	public void endEdit() {
		if (isWritable()) {
			undoManager.endEdit();
		}
	}

	/**
	 * Undoes the last edit of the undo manager.
	 */
	public void undo() {
		undoManager.undo();
	}

	/**
	 * Adds the specified edit to the undo manager and marks this document as modified.
	 * If this document is read-only nothing happens.
	 *
	 * @param edit the edit to be added
	 */
	public void addEdit(final UndoableEdit edit) {
		if (isWritable()) {
			undoManager.addEdit(edit);
			// Every accepted edit marks the document dirty. Undoing through the manager does not
			// make it clean again.
			applyModifiedState(ModifiedState.DIRTY);
		}
	}

	public void cancelEdit() {
		if (isWritable()) {
			undoManager.cancelEdit();
		}
	}

	/**
	 * Discards all edits in the undo manager, if this document is writable.
	 */
	public void discardEdits() {
		if (isWritable()) {
			undoManager.discardAllEdits();
		}
	}

	/**
	 * Returns the normalized path of the associated document file,
	 * or an "untitled" text if there is no file.
	 *
	 * @return the name of the associated document file
	 */
	@Override
	public String toString() {
		if (file != null) {
			return FileUtils.normalizedPath(file);
		}
		else {
			return Messages.getText("Text|Untitled");
		}
	}

}
