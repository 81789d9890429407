/*
 * Offers a fixed choice of three relationship types (marriage, partnership and plain relationship)
 * through the shared enum dialog, under a relationship-type title.
 */
package nl.oblano.atm.dialog;

import nl.oblano.application.dialog.EnumDialog;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.messages.Literals;

public final class RelationshipTypeChooser extends EnumDialog<Relationship.Type> {

    /**
     * The choices and their display order come from this array, not from all constants of the
     * type.
     */
    private static final Relationship.Type[] TYPES = {Relationship.Type.MARRIAGE, Relationship.Type.PARTNERSHIP,
            Relationship.Type.RELATIONSHIP};


    public RelationshipTypeChooser(final MainWindow mainWindow) {
        super(mainWindow, TYPES, Literals.literal("Title|Relationship|Type"));
    }

}
