/*
 * Lists the witnesses for either a personal event or a relationship, depending on the role given.
 * For PERSONAL_EVENT_WITNESS the base class lists them for the current person. For any other role
 * the panel tracks the family of the last partner selected elsewhere, received as a
 * RelativeSelectedEvent, and lists that family's witnesses. It drops the family once it is no
 * longer among the current person's partner families.
 */
package nl.oblano.atm.relatives;

import java.beans.PropertyChangeEvent;
import java.util.EventObject;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.event.RelativeSelectedEvent;
import nl.oblano.messages.Literals;

/**
 * This class displays a list with witnesses.
 */
public final class WitnessPanel extends PersonListPanel {

    /**
     * A separate copy of the role, because the base class keeps its own field private.
     */
    private final RelationRole type;

    private Family family;


    public WitnessPanel(final MainWindow app, final RelationRole type) {
        super(app, Literals.literal("Header|Witnesses"), type, RelativeColumn.associationColumns());
        this.type = type;
        addTableMouseListener(new WitnessPopupListener(app, getTable(), type));
    }

    @Override
    public void handleEvent(final EventObject object) {
        if(object instanceof RelativeSelectedEvent) {
            RelativeSelectedEvent selectionEvent = (RelativeSelectedEvent)object;
            // Only selections from a partner table change the family; RelativeSelectedEvents for
            // other roles are dropped and never reach the base class.
            if(selectionEvent.getRelationType() == RelationRole.PARTNER) {
                if(selectionEvent.getRelative() != null) {
                    family = selectionEvent.getRelative().getFamily();
                } else {
                    family = null;
                }
                refreshTable();
            }
        } else {
            super.handleEvent(object);
        }
    }

    @Override
    protected void handlePropertyChange(final PropertyChangeEvent event) {
        if(event.getPropertyName().equals("PassiveAssociationList")) {
            refreshTable();
        } else if (event.getPropertyName().equals("LifeEventList")) {
            // A life event change only repaints; the witness rows stay as they are.
            getTable().repaint();
        }
    }

    @Override
    protected void refreshTable() {
        if(type == RelationRole.PERSONAL_EVENT_WITNESS) {
            super.refreshTable();
        } else {
            Person person = getPerson();
            // Example: after moving to another person, the previous partner family is not among
            // the new person's partner families, so family becomes null and the table is cleared.
            if(person != null && family != null && !person.getPartnerFamilies().contains(family)) {
                family = null;
            }
            if(family == null) {
                getTable().clearItems();
            } else {
                getTable().setItems(RelativeData.forFamily(family, type));
            }
        }
    }
}
