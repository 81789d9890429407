package nl.oblano.application.undo;

import nl.oblano.event.BaseEvent;

/**
 * Fired by Document2 when its access mode changes, and when a listener is added while the document
 * is not closed.
 */
public class AccessChangeEvent extends BaseEvent{

	private final Document2.AccessMode access;

	public AccessChangeEvent(final Document2 document, final Document2.AccessMode access){
		super(document);
		this.access = access;
	}

	public Document2 getDocument(){
		return (Document2)super.getSource();
	}

	public Document2.AccessMode getAccessMode(){
		return this.access;
	}

	/**
	 * Returns a string representation of this object.
	 * @return a string representation of this object
	 */
	@Override
	public String toString(){
		return getClass().getSimpleName() + " " + this.access;
	}

	@Override
	public Object getSource(){
		return getDocument();
	}

}
