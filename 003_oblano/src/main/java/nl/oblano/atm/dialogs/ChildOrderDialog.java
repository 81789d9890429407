/*
 * Lets the user reorder the children of each partner family of a person that has more than one
 * child, and hands back the chosen order per family. showForPerson sets the title and rebuilds the
 * panel for that person. setVisible(true) starts an empty result map. accept replaces that map
 * with the orders read from the panels and then hides the dialog. getChildOrder looks one family
 * up in that map. With several such families the lists appear as tabs named after the partner, and
 * with one the list is shown directly. The main window's log menu is disabled while the dialog is
 * visible.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.gui.panels.ChildListPanel;
import nl.oblano.atm.gui.lists.items.ChildEntry;
import nl.oblano.atm.gui.layout.DialogSizes;
import nl.oblano.application.swing.components.BasePanel;
import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.swing.components.TabbedPane;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;

/**
 * This class implements the dialog to set the order of children for the different families of a person.
 */

public final class ChildOrderDialog extends BaseDialog {

    private final ChildOrderPanel panel;

    /**
     * Replaced by an empty map each time the dialog is shown and filled by accept(), so it only
     * holds orders from the current showing.
     */
    private Map<Family, List<Person>> childOrders;


    public ChildOrderDialog(final MainWindow application) {

        super(application);

        setResizable(true);

        this.panel = new ChildOrderPanel();

        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());

        add(this.panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public String getDialogName() {
        return "ChildOrderDialog";
    }

    public void showForPerson(final Person person) {
        // The person is passed into the keyed title message, so the title names whose children are
        // being ordered.
        setTitleSource(new KeyedMessage("Title|OrderOfChildrenOf", person));
        this.panel.loadPerson(person);
        // Packing after loading sizes the dialog to the panels just built for this person.
        pack();
    }

    /**
     * Gives null for a family that had no list, meaning it has fewer than two children, and for
     * every family after a cancel, because the map set when showing stays empty.
     */
    public List<Person> getChildOrder(final Family family) {
        return this.childOrders.get(family);
    }

    @Override
    public void setVisible(final boolean flag) {
        if (flag) {
            this.childOrders = new HashMap<>();
        }
        // Hiding through accept also passes through here, so the log menu is enabled again however
        // the dialog closes.
        getAtmWindow().setLogMenuEnabled(!flag);
        super.setVisible(flag);
    }

    @Override
    public void pack() {
        // The fixed size is used as a floor for pack, and the packed size then becomes the new
        // minimum. The resizable dialog can grow but not shrink below what pack chose.
        setMinimumSize(DialogSizes.CHILD_ORDER);
        super.pack();
        setMinimumSize(getSize());
    }

    @Override
    protected void onFirstFocus() {
        // Only the first family's list is refreshed.
        this.panel.refresh();
    }

    @Override
    protected void accept() {
        this.childOrders = this.panel.getChildOrders();
        setVisible(false);
    }

    private static class ChildOrderPanel extends BasePanel {

        /**
         * One title key shared by every child list panel.
         */
        private static final TextItem title = TextKeys.keyOf("Text|Children");

        /**
         * Holds only families with more than one child. Lookups go by key, so the unordered
         * HashMap iteration does not affect the result.
         */
        private final Map<Family, ChildListPanel> familyPanels;

        /**
         * The first qualifying family in getPartnerFamilies order; it is shown alone when it is
         * the only one.
         */
        private ChildListPanel firstPanel;


        ChildOrderPanel() {
            this.familyPanels = new HashMap<>();
        }

        public void loadPerson(final Person person) {

            // Reset

            this.firstPanel = null;
            // Clearing first keeps panels of a previously loaded person out of the tabs and the
            // result.
            this.familyPanels.clear();

            // Gather family panels

            for (final Family family: person.getPartnerFamilies()) {
                // A family with zero or one child has no order to choose, so it gets no panel and
                // no entry in the result.
                if (family.getChildren().size() > 1) {
                    final Sorting childSorting = family.getChildSorting();
                    final ChildListPanel childPanel = new ChildListPanel();
                    // The panel gets the children in automatic order and in the family's current
                    // sorting, together with that sorting.
                    childPanel.initialize(
                        title,
                        childSorting,
                        toEntries(family.getChildren(Sorting.AUTO)),
                        toEntries(family.getChildren(childSorting)));
                    if (this.firstPanel == null) {
                        this.firstPanel = childPanel;
                    }
                    this.familyPanels.put(family, childPanel);
                }
            }

            // Update display

            removeAll();
            // For example, families with 3 and 2 children give two tabs, while families with 4 and
            // 1 children give one bare panel.
            if (this.familyPanels.size() > 1) {
                final TabbedPane tabs = new TabbedPane();
                // Looping over the partner families again, rather than the map, puts the tabs in
                // getPartnerFamilies order.
                for (final Family family: person.getPartnerFamilies()) {
                    // "?" stands in for the partner name when the family has no partner of this
                    // person.
                    String partnerName = "?";
                    final Person partnerOf = family.getPartnerOf(person);
                    if (partnerOf != null) {
                        partnerName = partnerOf.toString();
                    }
                    if (this.familyPanels.containsKey(family)) {
                        tabs.addTab(
                            new KeyedMessage("Header|FamilyWith", partnerName),
                            this.familyPanels.get(family));
                    }
                }
                add(tabs);
            } else {
                add(this.firstPanel);
            }
        }

        public Map<Family, List<Person>> getChildOrders() {
            final Map<Family, List<Person>> orders = new HashMap<>();
            // Builds a fresh map from the panels' current entries, so it reflects the user's
            // reordering at the moment of accept.
            for (final Family family: this.familyPanels.keySet()) {
                orders.put(family, toPersons(this.familyPanels.get(family).getEntries()));
            }
            return orders;
        }

        public void refresh() {
            if (this.firstPanel != null) {
                this.firstPanel.refresh();
            }
        }

        private static List<ChildEntry> toEntries(final List<Person> list) {
            final List<ChildEntry> entries = new ArrayList<>();
            for (final Person person: list) {
                // Each child is paired with its own parent family for the list entry.
                entries.add(new ChildEntry(person, person.getParentFamily()));
            }
            return entries;
        }

        private static List<Person> toPersons(final List<ChildEntry> list) {
            final List<Person> persons = new ArrayList<>();
            for (final ChildEntry entry: list) {
                persons.add(entry.getPerson());
            }
            return persons;
        }
    }

}
