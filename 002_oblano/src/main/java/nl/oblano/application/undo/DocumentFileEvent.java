package nl.oblano.application.undo;

import java.io.File;
import java.util.EventObject;

/**
 * Fired on every setFile call, even when the file is unchanged or null. It extends EventObject
 * directly, unlike the other document events.
 */
public final class DocumentFileEvent extends EventObject {

	private final File file;

	public DocumentFileEvent(final Document document, final File file) {
		super(document);
		this.file = file;
	}

	public Document getDocument() {
		return (Document)super.getSource();
	}

	/**
	 * Returns a string representation of this event.
	 *
	 * @return a string representation of this event
	 */
	@Override
	public String toString() {
		return "Document file: " + file;
	}

	@Override
	public Object getSource() {
		return getDocument();
	}

}
