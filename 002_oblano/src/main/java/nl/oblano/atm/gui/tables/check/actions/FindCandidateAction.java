/*
 * Looks up which person or family the single selected unused material file could belong to, and
 * opens that entity's details. The path prefix picks the lookup. Paths starting with "Pictures" go
 * to the portrait manager, and paths starting with "Sources-" go to the material path index. Any
 * other path yields no candidate. A Person is shown with portrait or source details matching the
 * prefix, a Family is shown through its husband, and otherwise an information message appears.
 * reload enables the action only when exactly one row is selected, that row has a NullPerson, and
 * its state is the unused-file label.
 */
package nl.oblano.atm.gui.tables.check.actions;

import java.awt.event.ActionEvent;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.LinkData;
import nl.oblano.atm.data.general.NullPerson;
import nl.oblano.atm.facts.model.ColumnKey;
import nl.oblano.atm.facts.model.PersonRow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.Reloadable;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.Literals;

/**
 * This action looks up the owner of the selected unused material by its path and shows it.
 */

public final class FindCandidateAction extends ParentAwareAction implements Reloadable {

    private final MainWindow controller;
    private final RecordTable<PersonRow> list;
    @SuppressWarnings("FieldCanBeLocal")
    private final int materialIndex;
    @SuppressWarnings("FieldCanBeLocal")
    private final int stateIndex;

    /**
     * Constructor.
     *
     * @param controller The main controller
     * @param list       The list in which the entries are
     */
    public FindCandidateAction(final MainWindow controller, final RecordTable<PersonRow> list) {
        super(list);
        this.controller = controller;
        this.list = list;
        // Column with the material path whose prefix selects the lookup.
        materialIndex = list.getConfig().getColumnIndex(ColumnKey.MATERIAL);
        // Column compared against Labels.fileUnused to enable the action.
        stateIndex = list.getConfig().getColumnIndex(ColumnKey.STATE);
        setName(Literals.literal("Action|FindCandidate"));
    }

    @Override
    public void actionPerformed(final ActionEvent event) {
        // Relies on reload having enabled the action only for a single selected row.
        String path = list.getSelectedItem().getValue(materialIndex).toString();
        GenealogyEntity candidate = null;
        if (path.startsWith("Pictures")) {
            candidate = controller.getFileHandler().getPortraitManager().findPersonByPath(path);
        } else if (path.startsWith("Sources-")) {
            candidate = controller.getFileHandler().getMaterialPaths().findOwnerByPath(path);
        }
        // instanceof is false for a null candidate, so a failed lookup falls through to the
        // information message.
        if (candidate instanceof Person) {
            if (path.startsWith("Pictures")) {
                // The detail tab matches the lookup that found the person: portrait for "Pictures"
                // paths, source for "Sources-" paths.
                controller.showPersonWithDetails((Person) candidate, LinkData.PORTRAIT);
            } else {
                controller.showPersonWithDetails((Person) candidate, LinkData.SOURCE);
            }
        } else if (candidate instanceof Family) {
            // A family has no detail view of its own here, so the husband is shown, with a
            // LinkData wrapping the family.
            controller.showPersonWithDetails(((Family) candidate).getHusband(), new LinkData((Family) candidate));
        } else {
            MessageDialogs.showInformation(getOwnerFrame(), Literals.literal("Msg|NoCandidateFound"));
        }
    }

    @Override
    public void reload() {
        if (list.getSelectedItems().size() == 1) {
            PersonRow personRow = list.getSelectedItem();
            // The state is compared by reference with the Labels.fileUnused instance.
            setEnabled(personRow.getPerson() instanceof NullPerson && personRow.getValue(stateIndex) == Labels.fileUnused);
        } else {
            setEnabled(false);
        }
    }

}
