/*
 * Sets the NO_DATA_CHECK option on the persons of the selected check-table rows, all within one
 * document edit. A row is acted on only while its person is still in the genealogy data and not
 * yet excluded. reload() enables the action only when the family tree is locked and at least one
 * such row is selected.
 */
package nl.oblano.atm.gui.tables.check.actions;

import static nl.oblano.messages.Literals.literal;

import java.awt.event.ActionEvent;

import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.messages.EnumLabel;

/**
 * This class contains the menu item action for excluding persons from the
 * data check.
 *
 */
public final class ExcludeFromDataCheckAction extends ParentAwareAction implements Reloadable {

    private final MainWindow application;
    private final RecordTable<PersonRow> table;


    public ExcludeFromDataCheckAction(final MainWindow application, final RecordTable<PersonRow> table) {
        super(table);
        this.application = application;
        this.table = table;

        setName(literal("Action|ExcludeFromDataCheck"));

        // Stays disabled until reload() finds an applicable selected row.
        setEnabled(false);
    }


    @Override
    public void actionPerformed(final ActionEvent e) {
        final FamilyTreeDocument document = application.getDocument();
        // One edit wraps all option changes, labelled with the option's EnumLabel and "*". It is
        // opened even when no selected row applies, and in that case nothing is changed between
        // beginEdit and endEdit.
        document.beginEdit("Edit|Option", new EnumLabel(Person.Option.NO_DATA_CHECK), "*");
        for (final PersonRow row: table.getSelectedItems()) {
            if (isApplicable(row)) {
                row.getPerson().setOptionEnabled(Person.Option.NO_DATA_CHECK, true);
            }
        }
        document.endEdit();
    }


    @Override
    public void reload() {
        // Disabled whenever the family tree is not locked. Otherwise it is enabled as soon as one
        // selected row applies.
        if (!application.isFamilyTreeLocked()) {
            setEnabled(false);
        } else {
            boolean b = false;
            for (final PersonRow row: table.getSelectedItems()) {
                if (isApplicable(row)) {
                    b = true;
                    break;
                }
            }
            setEnabled(b);
        }
    }


    /**
     * A row applies only if its person is in getGenealogyData and is not yet excluded, so running
     * the action again changes nothing.
     */
    private boolean isApplicable(final PersonRow row) {
        if (!application.getGenealogyData().containsPerson(row.getPerson())) {
            return false;
        }
        return !row.getPerson().isOptionEnabled(Person.Option.NO_DATA_CHECK);
    }

}
