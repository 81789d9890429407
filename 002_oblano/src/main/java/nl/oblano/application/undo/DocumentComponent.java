package nl.oblano.application.undo;

import nl.oblano.application.MainWindow;
import nl.oblano.event.EventListener;

/**
 * A component that is bound to a document.
 *
 * @param <T> the type of the document
 */

public abstract class DocumentComponent<T extends Document> extends MainWindow {

	private T document;


	public T getDocument() {
		return document;
	}

	public void setDocument(final T document) {
		// Returning early for the same document keeps listeners from being registered twice.
		if (this.document == document) {
			return;
		}
		if (this.document != null) {
			// The old document is detached in both directions: it stops feeding the dispatcher,
			// and if it listens itself, it stops receiving events from it.
			this.document.unregister(getEventBus());
			if (this.document instanceof EventListener) {
				getEventBus().unregister((EventListener)this.document);
			}
		}
		this.document = document;
		if (this.document != null) {
			// Document.register replays the current state, so the dispatcher is up to date at
			// once.
			this.document.register(getEventBus());
			if (this.document instanceof EventListener) {
				getEventBus().register((EventListener)this.document);
			}
		}
	}

}
