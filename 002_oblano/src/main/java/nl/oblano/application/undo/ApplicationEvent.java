package nl.oblano.application.undo;

import nl.oblano.event.BaseEvent;

/**
 * This event indicates the lifecycle state (opened or closed) of a document.
 */
public class ApplicationEvent extends BaseEvent {
	/**
	 * Fired on every lifecycle change and once per added listener. Unlike the access and modified
	 * events, it is also sent while CLOSED.
	 */
	private final Document.LifecycleState state;

	public ApplicationEvent(final Document document, final Document.LifecycleState state) {
		super(document);
		this.state = state;
	}

	public Document getDocument() {
		return (Document)super.getSource();
	}

	public Document.LifecycleState getState() {
		return state;
	}

	/**
	 * Returns a string representation of this object.
	 *
	 * @return a string representation of this object
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + " " + state;
	}

	@Override
	public Object getSource() {
		return getDocument();
	}

}
