package nl.oblano.application.swing.components;

import java.util.EventObject;

import javax.swing.JMenu;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.actions.RadioAction;
import nl.oblano.event.EventListener;

/**
 * Menu showing the item actions of a RadioAction. The items are replaced whenever the action
 * reports a new list of items.
 */
public class RadioMenuItem extends JMenu implements EventListener {

    public RadioMenuItem(final RadioAction action) {
        super(action);
        // The action passes its current items straight away, if it has any.
        action.addListener(this);
    }

    @Override
    public void handleEvent(final EventObject event) {
        if(event instanceof RadioAction.ItemsEvent itemsEvent) {
            removeAll();
            for(final AppAction item: itemsEvent.getItems()) {
                add(new ActionMenuItem(item));
            }
        }
    }

    /**
     * Overridden method; setToolTipText has no effect,
     * so the menu shows no tooltip.
     *
     * @param text the tooltip text
     */
    @Override
    public void setToolTipText(final String text) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()+" ["+getText()+"]";
    }

}
