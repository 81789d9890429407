package nl.oblano.application.undo;

import nl.oblano.event.BaseEvent;

/**
 * Carries the new modified state. Fired only on an actual change, or when a listener is added to a
 * document that is not closed.
 */
public class ModifiedChangeEvent extends BaseEvent {

	private final Document.ModifiedState modified;

	public ModifiedChangeEvent(final Document document, final Document.ModifiedState modified) {
		super(document);
		this.modified = modified;
	}

	public Document getDocument() {
		return (Document)super.getSource();
	}

	public Document.ModifiedState getModified() {
		return modified;
	}

	/**
	 * Returns a string representation of this object.
	 *
	 * @return a string representation of this object
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + modified;
	}

	@Override
	public Object getSource() {
		return getDocument();
	}

}
