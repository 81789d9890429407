package nl.oblano.application.undo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import nl.oblano.event.EventListener;
import nl.oblano.event.EventSource;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.PlainText;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Groups edits added between beginEdit and endEdit into one named compound edit. Edits produced
 * while undoing, redoing or cancelling are dropped, and listeners are notified of changes.
 */
public class EditUndoManager extends UndoManager {

	private static final Logger LOG = LoggerFactory.getLogger(EditUndoManager.class);

	private final EventSource listeners = new EventSource();


	private final String name;

	private NamedCompoundEdit currentEdit;
	private boolean ignoreEdits;

	/**
	 * Numbers the managers for their names, such as EUndoManager-0 and EUndoManager-1.
	 */
	private static int instanceCount = 0;


	public EditUndoManager() {
		name = "EUndoManager-" + instanceCount++;
	}

	public synchronized void beginEdit(final Translatable editName) {
		if (LOG.isDebugEnabled()) {
			LOG.debug(this + " begin edit " + editName);
		}
		// Nesting is not supported: an open compound edit is closed and committed before a new one
		// starts.
		if (currentEdit != null) {
			endEdit();
		}
		currentEdit = new NamedCompoundEdit(editName);
	}

	public synchronized void endEdit() {
		if (LOG.isDebugEnabled()) {
			LOG.debug(this + " end edit");
		}
		if (currentEdit == null) {
			// An endEdit without a matching beginEdit is logged with a stack trace and otherwise
			// ignored.
			LOG.error(null, new Exception("Trace for incorrect end edit"));
		}
		else {
			// An empty compound edit is dropped, so a begin/end pair without changes leaves no
			// undo entry and fires no event.
			if (currentEdit.hasEdits()) {
				currentEdit.end();
				super.addEdit(currentEdit);
				listeners.post(new EditEvent(this, EditEvent.EditEventType.END_EDIT, currentEdit));
			}
			currentEdit = null;
		}
	}

	@Override
	public synchronized boolean addEdit(final UndoableEdit edit) {
		// Edits triggered by undo, redo or cancel are discarded and reported as not added.
		if (ignoreEdits) {
			return false;
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug(this + " add edit " + edit);
		}
		if (currentEdit == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug(this + " add edit SINGLE");
			}
			super.addEdit(edit);
			listeners.post(new EditEvent(this, EditEvent.EditEventType.ADD_EDIT, edit));
		}
		else {
			// Inside a compound edit no per-edit event is fired; a single END_EDIT follows at
			// endEdit.
			currentEdit.addEdit(edit);
		}
		return true;
	}

	/**
	 * Cancels the current compound edit and undoes the edits it contains.
	 */
	public synchronized void cancelEdit() {
		if (LOG.isDebugEnabled()) {
			LOG.debug(this + " cancel edit");
		}
		if (currentEdit != null) {
			if (currentEdit.hasEdits()) {
				currentEdit.end();
				// The contained edits are undone without being recorded. Nothing enters the
				// history and no event is fired.
				ignoreEdits = true;
				try {
					currentEdit.undo();
				}
				finally {
					ignoreEdits = false;
				}
			}
			currentEdit = null;
		}
	}

	@Override
	public synchronized void discardAllEdits() {
		if (LOG.isDebugEnabled()) {
			LOG.debug(this + " discard all edits");
		}
		super.discardAllEdits();
		currentEdit = null;
		listeners.post(new EditEvent(this, EditEvent.EditEventType.CLEAN));
	}

	@Override
	public synchronized void undo() {
		// Captured before undoing, because afterwards editToBeUndone points at the previous edit.
		final UndoableEdit edit = editToBeUndone();
		ignoreEdits = true;
		try {
			super.undo();
		}
		finally {
			ignoreEdits = false;
		}
		listeners.post(new EditEvent(this, EditEvent.EditEventType.UNDO_EDIT, edit));
	}

	@Override
	public synchronized void redo() {
		final UndoableEdit edit = editToBeRedone();
		ignoreEdits = true;
		try {
			super.redo();
		}
		finally {
			ignoreEdits = false;
		}
		listeners.post(new EditEvent(this, EditEvent.EditEventType.REDO_EDIT, edit));
	}

	/**
	 * Returns as a localized text object the presentation name for
	 * the next edit item that would be undone, or a plain text with
	 * the default undo presentation name otherwise.
	 *
	 * @return a name describing the next undo action
	 */
	public synchronized Translatable getUndoName() {
		// Only compound edits carry a Translatable; single edits fall back to the Swing
		// presentation name.
		if (canUndo() && (editToBeUndone() instanceof NamedCompoundEdit)) {
			final NamedCompoundEdit edit = (NamedCompoundEdit)editToBeUndone();
			return edit.getName();
		}
		else {
			return new PlainText(super.getUndoPresentationName());
		}
	}

	/**
	 * Returns as a localized text object the presentation name for
	 * the next edit item that would be redone, or a plain text with
	 * the default redo presentation name otherwise.
	 *
	 * @return a name describing the next redo action
	 */
	public synchronized Translatable getRedoName() {
		if (canRedo() && (editToBeRedone() instanceof NamedCompoundEdit)) {
			final NamedCompoundEdit edit = (NamedCompoundEdit)editToBeRedone();
			return edit.getName();
		}
		else {
			return new PlainText(super.getRedoPresentationName());
		}
	}

	/**
	 * Indicates if the undo manager is executing an undo or redo.
	 *
	 * @return true if undoing or redoing, false otherwise
	 */
	public synchronized boolean isUndoing() {
		return ignoreEdits;
	}

	/**
	 * Returns a copy of the edits in reverse order, so the most
	 * recently added edit is at the head of the list.
	 *
	 * @return list of edits
	 */
	public List<UndoableEdit> getEditList() {
		// A copy, so reversing it leaves the history itself unchanged.
		final List<UndoableEdit> result = new ArrayList<>(edits);
		Collections.reverse(result);
		return result;
	}

	public void addListener(final EventListener listener) {
		listeners.register(listener);
	}

	public void removeListener(final EventListener listener) {
		listeners.unregister(listener);
	}

	@Override
	public String toString() {
		return name;
	}


	/**
	 * This event notifies listeners that edits occurred.
	 * For CLEAN events the edit object is null.
	 */
	public static class EditEvent extends EventObject {

		public enum EditEventType {

			ADD_EDIT,
			END_EDIT,
			UNDO_EDIT,
			REDO_EDIT,
			CLEAN

		}

		private final EditEventType type;
		private UndoableEdit edit;

		EditEvent(final UndoManager manager, final EditEventType type) {
			super(manager);
			this.type = type;
		}

		EditEvent(final UndoManager manager, final EditEventType type, final
		UndoableEdit edit) {
			super(manager);
			this.type = type;
			this.edit = edit;
		}

		public EditEventType getType() {
			return type;
		}

		/**
		 * Gets the edit or null depending on the event type.
		 *
		 * @return the edit or null
		 */
		public UndoableEdit getEdit() {
			return edit;
		}

		@Override
		public String toString() {
			return "EUndoManager.Event " + type;
		}

	}

}
