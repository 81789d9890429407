/*
 * Lets the user set the order of a person's partner families. showPartnersOf sets a title naming
 * the person and loads the SortingPanel with the automatic order and the order currently in use,
 * then packs. saveData turns the panel's manual order back into a list of families and hides the
 * dialog. setVisible(true) resets that result to an empty list and turns off editing in the main
 * window until the dialog is hidden. The dialog can be resized, and getStorageKey returns a fixed
 * key for it.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.UnknownPartner;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.ui.ButtonIcons;
import nl.oblano.atm.editor.family.SortingPanel;
import nl.oblano.atm.relatives.RelativeData;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Translatable;

public final class PartnerOrderDialog extends AtmDialog {

    private final PartnerOrderPanel panel;
    private List<Family> partnerFamilies;

    public PartnerOrderDialog(final MainWindow mainWindow) {
        super(mainWindow);

        setResizable(true);

        panel = new PartnerOrderPanel();

        final ButtonPanel buttonBar =
                new ButtonPanel(getOkButton(), getCancelButton());

        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public String getStorageKey() {
        // A fixed key that differs from the one PersonConnectDialog returns.
        return "PartnerOrderDialog";
    }

    @Override
    public void setVisible(final boolean b) {
        if (b) {
            // An empty list rather than null, so a caller can iterate the result even when nothing
            // was saved.
            partnerFamilies = Collections.emptyList();
        }
        getApp().setEditingEnabled(!b);
        super.setVisible(b);
    }

    @Override
    public void pack() {
        // With the minimum set before pack, the packed size is at least dialogSize; it then
        // becomes the minimum, so the user cannot shrink the dialog below its content.
        setMinimumSize(ButtonIcons.dialogSize);
        super.pack();
        setMinimumSize(getSize());
    }

    public void showPartnersOf(final Person partner) {
        setDialogTitle(new MessageKey("Title|OrderOfPartnersOf", partner));
        panel.loadPartners(partner);
        pack();
    }

    public List<Family> getPartnerFamilies() {
        return partnerFamilies;
    }

    @Override
    protected void onFocusGained() {
        // Moves focus into the panel's sorting box whenever the dialog gains focus.
        panel.saveOrder();
    }

    @Override
    protected void saveData() {
        partnerFamilies = panel.getPartnerFamilies();
        setVisible(false);
    }


    private static class PartnerOrderPanel extends TooltipPanel {

        private static final Translatable partnersText =
                Literals.literal("Text|Partners");

        private final SortingPanel partnerList;

        PartnerOrderPanel() {
            partnerList = new SortingPanel();

            add(partnerList);
        }

        public void loadPartners(final Person person) {
            // The person's current sorting mode decides below whether the shown order is the
            // automatic one or the manual one.
            final Sorting sorting = person.getPartnerFamilySorting();
            final List<RelativeData> defaultList = new ArrayList<>();
            // One entry per family in automatic order; a family with no known partner gets an
            // UnknownPartner, so it can still be placed in the order.
            for (final Family family : person.getPartnerFamilies(Sorting.AUTO)) {
                final Person partner = family.getPartnerOf(person);
                if (partner != null) {
                    defaultList.add(
                            new RelativeData(partner, family));
                } else {
                    defaultList.add(
                            new RelativeData(new UnknownPartner(person, family), family));
                }
            }
            final List<RelativeData> orderedList;
            // Automatic mode shows a copy of the default list. Otherwise entries are rebuilt in
            // the manual family order, matched by family identity, with break so each family is
            // taken once. For example, automatic A, B, C with manual C, A, B gives C, A, B. A
            // manual family with no entry is left out.
            if (sorting == Sorting.AUTO) {
                orderedList = new ArrayList<>(defaultList);
            } else {
                orderedList = new ArrayList<>();
                for (final Family family : person.getPartnerFamilies(Sorting.MANUAL)) {
                    for (final RelativeData entry : defaultList) {
                        if (entry.getFamily() == family) {
                            orderedList.add(entry);
                            break;
                        }
                    }
                }
            }
            // Both lists are passed, so the panel has the automatic order as well as the current
            // one.
            partnerList.load(partnersText, sorting, defaultList, orderedList);
        }

        public List<Family> getPartnerFamilies() {
            final List<Family> families = new ArrayList<>();
            // Families come back in the panel's manual order, one per entry.
            for (final RelativeData entry : partnerList.getManualOrder()) {
                families.add(entry.getFamily());
            }
            return families;
        }

        public void saveOrder() {
            partnerList.focusSortingBox();
        }

    }

}
