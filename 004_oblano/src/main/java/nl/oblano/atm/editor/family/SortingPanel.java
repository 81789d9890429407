/*
 * Panel for choosing a Sorting and, under MANUAL, reordering the list with up and down buttons. It
 * keeps two lists: the automatic order and the manual order. Changing the sorting swaps which list
 * is shown. Moves edit the shown list in place, and its rows are copied into manualItems when the
 * user switches back to AUTO. load fills both lists; getManualOrder returns a copy of the shown
 * rows only under MANUAL, otherwise an empty list.
 */
package nl.oblano.atm.editor.family;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.widgets.EnumButtonGroup;
import nl.oblano.application.widgets.EnumRadioButton;
import nl.oblano.application.widgets.LightToolButton;
import nl.oblano.application.widgets.TitledPanel;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.editor.list.sorting.SortableList;
import nl.oblano.atm.relatives.RelativeData;
import nl.oblano.atm.ui.ButtonIcons;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Translatable;

/**
 * Class for creating a panel for choosing the sorting of a list.
 */
public final class SortingPanel extends TooltipPanel {

    private final EnumButtonGroup<Sorting> sortingBox;
    private final TitledPanel listPanel;
    private final SortableList sortableList;
    private final LightToolButton moveUpButton;
    private final LightToolButton moveDownButton;

    /**
     * Own copies of the lists passed to load, so later changes to the caller's lists do not affect
     * the panel.
     */
    private final List<RelativeData> autoItems = new ArrayList<>();
    private final List<RelativeData> manualItems = new ArrayList<>();
    /**
     * The sorting whose order is currently shown in the list.
     */
    private Sorting shownSorting;

    public SortingPanel() {
        super();

        final ValueLabel sortingLabel =
                new ValueLabel(Literals.literal("Field|Sorting"));
        sortingBox = new EnumButtonGroup<>(Sorting.class.getEnumConstants());
        for (final EnumRadioButton<Sorting> comboItem : sortingBox.getButtons()) {
            // Each radio button gets its own handler; all of them act on this panel.
            comboItem.addActionListener(new SortingHandler(this));
        }

        sortableList = new SortableList();
        sortableList.getSelectionModel().addListSelectionListener(new SelectionHandler(this));
        final JScrollPane sortableListPanel = Borders.wrapInScrollPane(sortableList, new Dimension(300, 150));
        sortableListPanel.setBorder(Borders.getInsetBorder());
        listPanel = new TitledPanel(sortableListPanel);

        final MoveHandler moveHandler = new MoveHandler(this);

        moveUpButton = new LightToolButton(ButtonIcons.arrowUpIcon);
        moveUpButton.setActionCommand("Up");
        moveUpButton.addActionListener(moveHandler);
        moveUpButton.setLocalizedToolTipText(Literals.literal("Tip|MoveUp"));

        moveDownButton = new LightToolButton(ButtonIcons.arrowDownIcon);
        moveDownButton.setActionCommand("Down");
        moveDownButton.addActionListener(moveHandler);
        moveDownButton.setLocalizedToolTipText(Literals.literal("Tip|MoveDown"));

        final TooltipPanel sortPanel =
                new TooltipPanel(new MigLayout("insets 0, gapx 15!"));
        sortPanel.add(sortingLabel);
        for (final EnumRadioButton<Sorting> item : sortingBox.getButtons()) {
            sortPanel.add(item);
        }

        final TooltipPanel moveButtonsPanel = new TooltipPanel(
                new MigLayout("insets 0, gapy 8, flowy"));
        moveButtonsPanel.add(moveUpButton);
        moveButtonsPanel.add(moveDownButton);

        setLayout(new MigLayout("insets 0, gapx 15, gapy 0"));
        add(sortPanel, "gapbottom 20, wrap");
        add(listPanel, "grow, push");
        add(moveButtonsPanel, "aligny top");

        // The list starts empty, so no row is selected and both move buttons start disabled.
        updateButtons();
    }

    public void focusSortingBox() {
        if (!sortingBox.getButtons().isEmpty()) {
            // Focuses the first button of the group, if there is one.
            sortingBox.getButtons().get(0).requestFocusInWindow();
        }
    }

    public void load(final Translatable title, final Sorting sorting, final List<RelativeData> autoItems,
                     final List<RelativeData> manualItems) {
        listPanel.setTitle(title);
        sortingBox.selectValue(sorting);
        this.autoItems.clear();
        this.autoItems.addAll(autoItems);
        this.manualItems.clear();
        this.manualItems.addAll(manualItems);
        refreshList();
    }

    public List<RelativeData> getManualOrder() {
        if (sortingBox.getSelectedValue() == Sorting.MANUAL) {
            // A copy, so the caller cannot change the shown list. Under AUTO the result is an
            // empty list.
            return new ArrayList<>(sortableList.getItems());
        }
        return Collections.emptyList();
    }

    // Private methods

    private void refreshList() {
        // The selected item is remembered before the swap and selected again by value afterwards.
        final RelativeData selectedKey = sortableList.getSelectedItem();
        if (sortingBox.getSelectedValue() == Sorting.MANUAL) {
            sortableList.setItems(manualItems);
        }
        else {
            sortableList.setItems(autoItems);
        }
        // Records which list is on screen; SortingHandler compares it with the new selection to
        // decide whether to save the manual rows.
        shownSorting = sortingBox.getSelectedValue();
        if (selectedKey != null) {
            sortableList.select(selectedKey);
        }
        updateButtons();
    }

    /**
     * Needs a selected row that is not already at the edge in the given direction, which
     * updateButtons ensures. Any command other than "Up" moves down. For example, row 2 with "Up"
     * is removed and reinserted at index 1.
     */
    private void moveItem(final String direction) {
        final int selectedRow = sortableList.getSelectedRow();
        final RelativeData item = sortableList.getItems().get(selectedRow);
        int targetRow;
        if (direction.equals("Up")) {
            targetRow = selectedRow - 1;
        }
        else {
            targetRow = selectedRow + 1;
        }
        sortableList.getItems().remove(item);
        sortableList.getItems().add(targetRow, item);
        sortableList.repaint();
        // The moved item is selected again, so the selection listener updates the buttons for its
        // new position.
        sortableList.select(item);
    }

    private void updateButtons() {
        final int selectedRow = sortableList.getSelectedRow();
        // For example, with four rows under MANUAL: row 0 disables only Up, row 3 disables only
        // Down. Under AUTO, or with no selection, both buttons are off.
        final boolean enabled =
                sortingBox.getSelectedValue() == Sorting.MANUAL && selectedRow != -1;
        moveUpButton.setEnabled(enabled && selectedRow != 0);
        moveDownButton.setEnabled(enabled &&
                selectedRow != sortableList.getItems().size() - 1);
    }

    // Classes

    /**
     * Listener for updating the buttons on changes in the selection of the list.
     */
    private class SelectionHandler implements ListSelectionListener {

        final SortingPanel owner;

        private SelectionHandler(final SortingPanel owner) {
            this.owner = owner;
        }

        @Override
        public void valueChanged(final ListSelectionEvent event) {
            // Intermediate events during a drag selection are skipped; only the final selection
            // updates the buttons.
            if (event.getValueIsAdjusting()) {
                return;
            }
            owner.updateButtons();
        }

    }

    /**
     * Listener for changing order of items in list.
     */
    private class MoveHandler implements ActionListener {

        final SortingPanel owner;

        private MoveHandler(final SortingPanel owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            owner.moveItem(event.getActionCommand());
        }

    }

    /**
     * Listener for changing the sorting method.
     */
    private class SortingHandler implements ActionListener {

        final SortingPanel owner;

        private SortingHandler(final SortingPanel owner) {
            this.owner = owner;
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            // When the box reports AUTO while the manual order is shown, its rows are copied into
            // manualItems before refreshList swaps in the automatic order. That keeps the manual
            // reordering for a later switch back.
            if (owner.sortingBox.getSelectedValue() == Sorting.AUTO && owner.shownSorting == Sorting.MANUAL) {
                // Copy current manual items to manual list.
                owner.manualItems.clear();
                owner.manualItems.addAll(owner.sortableList.getItems());
            }
            // The list is reloaded on every action, including a repeated click on the already
            // selected button.
            owner.refreshList();
        }

    }

}
