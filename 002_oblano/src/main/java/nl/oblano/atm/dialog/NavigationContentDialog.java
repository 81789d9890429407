/*
 * Shows a list of items supplied by the caller and returns the one the user picks, either by
 * confirming or by double-clicking. The caller fills the list through setItems, and each showing
 * clears the previous choice. saveData takes the list's current selection and hides the dialog;
 * with nothing selected it shows a warning and stays open.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JList;

import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.text.Labels;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.KeyboardShortcuts;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ButtonPanel;

/**
 * Class NavigationContentDialog. Dialog for selecting a navigation content item.
 */

public final class NavigationContentDialog extends AtmDialog {

    private final ContentListPanel listPanel;

    /**
     * Null until a save with a selected row succeeds during the current showing.
     */
    private Object selectedItem;

    public NavigationContentDialog(final AtmDialog parent) {
        super(parent);

        setResizable(true);

        listPanel = new ContentListPanel();

        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        add(listPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        setManualItem(ActionType.REPORTING_NAVIGATION.getManualItem());
    }

    @Override
    public String getStorageKey() {
        return "NavigationContentDialog";
    }

    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            selectedItem = null;
        }
        super.setVisible(visible);
    }

    public Object getSelectedItem() {
        return selectedItem;
    }

    /**
     * Replaces the whole list content; the caller calls it before showing so the right entries
     * appear.
     */
    public void setItems(final List<?> items) {
        listPanel.setItems(items);
    }

    @Override
    protected void saveData() {
        // The field is assigned before the null check, so a failed attempt leaves getSelectedItem
        // returning null rather than an older choice.
        selectedItem = listPanel.getSelectedValue();
        if (selectedItem == null) {
            MessageDialogs.showWarning(this, Labels.nothingSelected);
            return;
        }
        setVisible(false);
    }

    private class ContentListPanel extends TooltipPanel {

        private final JList<Object> list;

        public ContentListPanel() {
            list = new JList<>();
            list.addMouseListener(new ListClickAdapter());
            add(Borders.wrapInScrollPane(list));
        }

        public void setItems(final List<?> items) {
            // The list receives an array built from the passed list, so later changes to that list
            // do not show until setItems is called again.
            list.setListData(items.toArray(new Object[]{}));
        }

        public Object getSelectedValue() {
            return list.getSelectedValue();
        }

    }

    /**
     * Pressed, released and clicked events all go through one check, so whichever of them
     * KeyboardShortcuts.isDoubleClick accepts triggers saveData.
     */
    private class ListClickAdapter extends MouseAdapter {

        @Override
        public void mouseClicked(final MouseEvent event) {
            handleClick(event);
        }

        @Override
        public void mousePressed(final MouseEvent event) {
            handleClick(event);
        }

        @Override
        public void mouseReleased(final MouseEvent event) {
            handleClick(event);
        }

        private void handleClick(final MouseEvent event) {
            if (KeyboardShortcuts.isDoubleClick(event)) {
                // Double-clicking runs the same path as confirming, so a double-click with no
                // selected row shows the same warning and keeps the dialog open.
                saveData();
            }
        }

    }

}
