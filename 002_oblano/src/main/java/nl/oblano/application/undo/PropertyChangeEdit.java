/*
 * Undoes and redoes a recorded PropertyChangeEvent by calling a method on the event source through
 * reflection. Names ending in "List" or "State" are replayed through an update method that takes
 * the from and to values. Other names go through a setter that takes only the target value. Any
 * failure is logged and rethrown as CannotUndoException or CannotRedoException.
 */
package nl.oblano.application.undo;

import java.beans.PropertyChangeEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertyChangeEdit extends AbstractUndoableEdit {

	private static final Logger LOG = LoggerFactory.getLogger(PropertyChangeEdit.class);

	private final PropertyChangeEvent event;

	public PropertyChangeEdit(final PropertyChangeEvent event) {
		super();
		this.event = event;
	}

	@Override
	public void undo() {
		try {
			// For example, undoing "ItemList" calls updateItemList(new, old), while undoing
			// "Width" calls setWidth(old). The name is appended exactly as written, so its case
			// must match the method name.
			if (event.getPropertyName().endsWith("List") || event.getPropertyName().endsWith("State")) {
				invokeUpdater(event.getSource(), event.getPropertyName(), event.getNewValue(),
						event.getOldValue());
			}
			else {
				invokeSetter(event.getSource(), event.getPropertyName(), event.getOldValue());
			}
		} catch (Exception e) {
			// The invoked method's own exception arrives wrapped, so the cause is logged instead
			// of the wrapper.
			if (e instanceof InvocationTargetException) {
				LOG.error(null, ((InvocationTargetException)e).getTargetException());
			}
			else {
				LOG.error(null, e);
			}
			throw new CannotUndoException();
		}
	}

	@Override
	public void redo() {
		try {
			if (event.getPropertyName().endsWith("List") || event.getPropertyName().endsWith("State")) {
				// Redo passes old then new, the reverse of undo.
				invokeUpdater(event.getSource(), event.getPropertyName(), event.getOldValue(),
						event.getNewValue());
			}
			else {
				invokeSetter(event.getSource(), event.getPropertyName(), event.getNewValue());
			}
		} catch (final Exception e) {
			if (e instanceof InvocationTargetException) {
				LOG.error(null, ((InvocationTargetException)e).getTargetException());
			}
			else {
				LOG.error(null, e);
			}
			throw new CannotRedoException();
		}
	}

	@Override
	public boolean canUndo() {
		// This replaces the base class's done/undone tracking, so the edit always reports itself
		// undoable.
		return true;
	}

	@Override
	public boolean canRedo() {
		return true;
	}

	@Override
	public String toString() {
		return describe(event);
	}

	private static String describe(final PropertyChangeEvent event) {
		Object oldValue = event.getOldValue();
		if ((oldValue != null) && oldValue.getClass().isArray()) {
			oldValue = arrayToString(oldValue);
		}
		Object newValue = event.getNewValue();
		if ((newValue != null) && newValue.getClass().isArray()) {
			newValue = arrayToString(newValue);
		}
		return event.getSource().getClass().getName() + "\n   property " + event.getPropertyName()
				+ "\n   old value " + oldValue + "\n   new value " + newValue;
	}

	private static String arrayToString(final Object array) {
		// Wrapping the value in Object[] lets deepToString format any array type, including
		// primitive arrays. The outer brackets are then stripped, so int[]{1,2} gives "[[1, 2]]"
		// and then "[1, 2]".
		final String text = Arrays.deepToString(new Object[] {array});
		return text.substring(1, text.length() - 1);
	}

	private static void invokeSetter(final Object target, final String name, final Object value)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		final Method method = findMethod(target, "set" + name);
		// This permits calling private or protected methods, since the search uses
		// getDeclaredMethods.
		method.setAccessible(true);
		method.invoke(target, value);
	}

	private static void invokeUpdater(final Object target, final String name, final Object oldValue, final Object newValue)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		final Method method = findMethod(target, "update" + name);
		method.setAccessible(true);
		method.invoke(target, oldValue, newValue);
	}

	private static Method findMethod(final Object target, final String name) throws NoSuchMethodException {
		// The search walks up from the runtime class and returns the first method with this name,
		// whatever its parameters.
		for (Class cls = target.getClass(); cls != null; cls = cls.getSuperclass()) {
			for (final Method method: cls.getDeclaredMethods()) {
				if (method.getName().equals(name)) {
					return method;
				}
			}
		}
		throw new NoSuchMethodException((target.getClass()) + "." + name + "(...)");
	}

}
