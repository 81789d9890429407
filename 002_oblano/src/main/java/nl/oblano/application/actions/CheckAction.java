package nl.oblano.application.actions;

import javax.swing.Action;

public abstract class CheckAction extends AppAction {

    /**
     * Returns whether the selectable object this action belongs to is selected.
     *
     * @return if <code>true</code> the associated selectable object is selected
     */
    protected boolean isSelected() {
        return (Boolean) getValue(Action.SELECTED_KEY);
    }

    /**
     * Defines whether the selectable object this action belongs to is selected.
     *
     * @param selected if <code>true</code> the associated selectable object is selected
     */
    protected void setSelected(final boolean selected) {
        putValue(Action.SELECTED_KEY, selected);
    }

}
