package nl.oblano.atm.relatives;

import java.beans.PropertyChangeEvent;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.RelationRole;
import nl.oblano.atm.ui.age.PersonPopupListener;
import nl.oblano.messages.MessageKey;

/**
 * This class defines the tab with witnesses at which the person owned by this
 * panel appears as a witness.
 */
public final class AssociationTab extends PersonListPanel {

    public AssociationTab(final MainWindow mainWindow) {
        super(mainWindow, new MessageKey("Header|WitnessAt"), RelationRole.ASSOCIATION, RelativeColumn.associationColumns());
        addTableMouseListener(new PersonPopupListener(mainWindow, getTable()));
        // Selection events are suppressed once here and never re-enabled in this class, so
        // selecting a witness row does not notify selection listeners.
        getTable().setIgnoreSelection(true);
    }

    /**
     * This tab ignores every property change, so its rows change only when the table is refilled
     * elsewhere.
     */
    @Override
    protected void handlePropertyChange(final PropertyChangeEvent event) {
    }

}
