/*
 * Turns on the "no data check" option for the selected persons. All the changes from one
 * invocation are grouped in a single edit session. A row counts only when its person belongs to
 * the current family tree and does not have the option yet. updateTooltip uses the same test, so
 * the action is enabled only when editing is allowed and at least one selected row would change.
 */
package nl.oblano.atm.gui.actions;

import java.awt.event.ActionEvent;

import nl.oblano.atm.EditSession;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.table.column.ContextAction;
import nl.oblano.atm.table.column.EntityTable;
import nl.oblano.atm.table.column.PersonRow;
import nl.oblano.application.action.BaseAction;
import nl.oblano.text.EnumLabel;
import nl.oblano.text.TextKeys;

public final class ExcludeFromDataCheckAction extends BaseAction implements ContextAction {

    private final MainWindow application;
    private final EntityTable<PersonRow> table;

    public ExcludeFromDataCheckAction(final MainWindow application, final EntityTable<PersonRow> table) {
        this.application = application;
        this.table = table;
        setActionCommand(TextKeys.keyOf("Action|ExcludeFromDataCheck"));
        setEnabled(false);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final EditSession editSession = application.getEditSession();
        // The option's label is passed to the session description along with the other arguments
        // shown; every person changed in the loop below belongs to this one session.
        editSession.begin("Edit|Option", new EnumLabel(Person.Option.NO_DATA_CHECK), "*");
        for (PersonRow row : table.getSelectedItems()) {
            if (isEligible(row)) {
                row.getPerson().setOptionEnabled(Person.Option.NO_DATA_CHECK, true);
            }
        }
        editSession.end();
    }

    @Override
    public void updateTooltip() {
        if (!application.isEditingAllowed()) {
            setEnabled(false);
        }
        else {
            boolean enable = false;
            for (PersonRow row : table.getSelectedItems()) {
                if (isEligible(row)) {
                    enable = true;
                    break;
                }
            }
            setEnabled(enable);
        }
    }

    /**
     * The same test drives both enabling and the actual change, so the enabled state matches what
     * actionPerformed will modify.
     */
    private boolean isEligible(final PersonRow row) {
        if (!application.getFamilyTree().containsPerson(row.getPerson())) {
            return false;
        }
        return !row.getPerson().isOptionEnabled(Person.Option.NO_DATA_CHECK);
    }

}
