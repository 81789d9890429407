/*
 * Shows a list of arbitrary items supplied by the caller through setItems and lets the user pick
 * one. Showing the dialog clears the previous pick. accept takes the list's selected value, warns
 * if there is none, and otherwise hides the dialog so the caller can read getSelectedItem. A
 * double-click on the list also calls accept, so it follows the same path.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JList;

import nl.oblano.application.swing.components.BasePanel;
import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.HelpUtils;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.text.EventTexts;

/**
 * This class implements the navigation content dialog.
 */

public final class NavigationContentDialog extends BaseDialog {


    private final NavigationContentList contentList;
    /**
     * Null from each showing until an accept finds a selection; a failed accept also leaves it
     * null.
     */
    private Object selectedItem;


    public NavigationContentDialog(final MainWindow application) {

        super(application);

        setResizable(true);

        this.contentList = new NavigationContentList();
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());

        add(this.contentList, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        initialize(CheckKind.NAVIGATION.getKey());

    }

    @Override
    public String getDialogName() {
        return "NavigationContentDialog";
    }

    @Override
    public void setVisible(final boolean visible) {
        if(visible) {
            // Reset so a cancelled showing does not return the item picked in an earlier one.
            this.selectedItem = null;
        }
        super.setVisible(visible);
    }


    public Object getSelectedItem() {
        return this.selectedItem;
    }


    /**
     * The list must not be null, since its toArray call would throw a NullPointerException; the
     * items are shown in list order.
     */
    public void setItems(final List<?> items) {
        this.contentList.setItems(items);
    }


    @Override
    protected void accept() {

        // Assigned before the check, so a failed accept stores null rather than keeping an older
        // value.
        this.selectedItem = this.contentList.getSelected();

        if(this.selectedItem == null) {
            Dialogs.showWarning(this, EventTexts.NOTHING_SELECTED);
        } else {
            setVisible(false);
        }

    }


    /**
     * An inner, non-static class, so the mouse listener it installs can reach the dialog's accept.
     */
    private class NavigationContentList extends BasePanel {


        private final JList<Object> list;


        NavigationContentList() {
            this.list = new JList<>();
            this.list.addMouseListener(new ContentMouseListener());
            add(ScrollPaneHelper.createScrollPane(this.list));
        }

        public void setItems(List<?> items) {
            // setListData installs a new model built from the array, replacing all earlier
            // entries.
            this.list.setListData(items.toArray(new Object[0]));
        }

        public Object getSelected() {
            // JList returns the value at the lowest selected index, or null when nothing is
            // selected.
            return list.getSelectedValue();
        }

    }

    /**
     * Clicked, pressed and released events all go to the same check; accept runs for whichever of
     * them HelpUtils.isDoubleClick treats as a double-click.
     */
    private class ContentMouseListener extends MouseAdapter {

        @Override
        public void mouseClicked(final MouseEvent event) {
            handleMouse(event);
        }

        @Override
        public void mousePressed(final MouseEvent event) {
            handleMouse(event);
        }

        @Override
        public void mouseReleased(final MouseEvent event) {
            handleMouse(event);
        }

        private void handleMouse(final MouseEvent event) {
            if (HelpUtils.isDoubleClick(event)) {
                accept();
            }
        }

    }

}
