package nl.oblano.application.undo;

import nl.oblano.event.BaseEvent;

/**
 * Fired by Document when its access mode changes, and when a listener is added while the document
 * is not closed.
 */
public class AccessChangeEvent extends BaseEvent{

	private final Document.AccessMode access;

	public AccessChangeEvent(final Document document, final Document.AccessMode access){
		super(document);
		this.access = access;
	}

	public Document getDocument(){
		return (Document)super.getSource();
	}

	public Document.AccessMode getAccessMode(){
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
