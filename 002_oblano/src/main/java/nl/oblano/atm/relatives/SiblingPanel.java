/*
 * Lists the current person's siblings with the relation columns and a person popup menu, in a
 * table whose selection posts no events. The table reloads on each listed person property that can
 * change who the siblings are or how they are shown.
 */
package nl.oblano.atm.relatives;

import java.beans.PropertyChangeEvent;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.ui.age.PersonPopupListener;
import nl.oblano.messages.MessageKey;

/**
 * This class displays a list with siblings.
 */
public final class SiblingPanel extends PersonListPanel {


    public SiblingPanel(final MainWindow app) {
        super(
                app, new MessageKey("Header|Siblings"), RelationRole.SIBLING,
                RelativeColumn.relationColumns());
        addTableMouseListener(new PersonPopupListener(app, getTable()));
        // Selecting a sibling does not publish a RelativeSelectedEvent.
        getTable().setIgnoreSelection(true);
    }

    @Override
    protected void handlePropertyChange(final PropertyChangeEvent event) {
        // The base class reloads again on "Name" and "Deceased" after this returns, so those two
        // changes refresh the table twice.
        if(event.getPropertyName().equals("Name") ||
                event.getPropertyName().equals("Sex") ||
                event.getPropertyName().equals("Deceased") ||
                event.getPropertyName().equals("PartnerFamilies") ||
                event.getPropertyName().equals("LifeEventList") ||
                event.getPropertyName().equals("Children") ||
                event.getPropertyName().equals("QualityLinkList")) {
            refreshTable();
        }
    }
}
