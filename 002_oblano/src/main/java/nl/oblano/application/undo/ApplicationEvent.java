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
	private final Document2.LifecycleState state;

	public ApplicationEvent(final Document2 document, final Document2.LifecycleState state) {
		super(document);
		this.state = state;
	}

	public Document2 getDocument() {
		return (Document2)super.getSource();
	}

	public Document2.LifecycleState getState() {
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
