package nl.oblano.application.swing.components;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;

/**
 * Mutually exclusive group of selectable buttons.
 * Also has functions to retrieve the buttons.
 */
public class SelectableGroup extends ButtonGroup {


    /**
     * Returns the buttons in this group.
     *
     * @return list of button
     */
    @SuppressWarnings( "unchecked" )
    public List<? extends AbstractButton> getButtons() {
        // Copy of the buttons in the order they were added; changing it does not affect the group.
        return new ArrayList( buttons );
    }

    /**
     * Null when no button is selected.
     */
    public AbstractButton getSelectedButton() {
        return findButton( getSelection() );
    }

    /**
     * Passing false has no effect, because ButtonGroup only acts on selection.
     */
    public void setButtonSelected( final AbstractButton button, final boolean selected ) {
        setSelected( button.getModel(), selected );
    }

    /**
     * Index follows the order in which buttons were added; out-of-range values are rejected.
     */
    public void setSelectedIndex( final int index ) {
        if( index < 0 || index >= getButtonCount() ) {
            throw new IllegalArgumentException(
                "index " + index + " out of range [0 < " + getButtonCount() + "]" );
        }
        setSelected( buttons.get( index ).getModel(), true );
    }

    /**
     * Empties the list that getButtons, findButton and setSelectedIndex use. Each button is
     * removed as ButtonGroup.remove does it, so the group also drops its selection and every
     * button its link to the group.
     */
    public void clearButtons() {
        for( final AbstractButton button : getButtons() ) {
            remove( button );
        }
    }

    /**
     * Matches by model identity; returns null when no button uses the model.
     */
    private AbstractButton findButton( final ButtonModel model ) {
        for( final AbstractButton button : buttons ) {
            if( button.getModel() == model ) {
                return button;
            }
        }
        return null;
    }

}
