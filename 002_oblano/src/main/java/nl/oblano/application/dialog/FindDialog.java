/*
 * Shows a text filter panel with Find and Cancel buttons and keeps the resulting TextFilter for
 * the caller. saveData asks the panel to build the filter and hides the dialog only when that
 * succeeds, while cancel clears it and hides. After the dialog is hidden, getFilter returns null
 * unless the last confirm produced a filter.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;

import nl.oblano.application.MainWindow;
import nl.oblano.application.data.TextFilter;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.TextFilterPanel;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.messages.Literals;
import nl.oblano.util.AppException;

public class FindDialog extends AppDialog {

    private TextFilterPanel searchPanel;
    private TextFilter filter;

    public FindDialog(final MainWindow owner) {
        super(owner);
        initComponents(owner);
    }

    /**
     * A nested dialog reaches the main window through its owner, so the filter panel gets the same
     * MainWindow as with the other constructor.
     */
    public FindDialog(final AppDialog owner) {
        super(owner);
        initComponents(owner.getApplication());
    }

    private void initComponents(final MainWindow appWindow) {

        setDialogTitle(Literals.literal("Title|Find"));

        setResizable(true);

        searchPanel = new TextFilterPanel(appWindow);

        setOkText(Literals.literal("Button|Find"));

        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());

        add(searchPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        // Packing first makes the preferred layout size the minimum, so the resizable dialog can
        // grow but never shrink below its content.
        pack();

        setMinimumSize(getSize());

    }

    @Override
    public String getStorageKey() {
        return "FindDialog";
    }


    public TextFilter getFilter() {
        return filter;
    }


    @Override
    protected void onFocusGained() {
        searchPanel.focusTextField();
    }


    @Override
    protected void saveData() {

        // Cleared before parsing so a failed attempt leaves null instead of the filter from an
        // earlier search.
        filter = null;

        try {
            filter = searchPanel.getFilter();
        } catch(AppException e) {
            MessageDialogs.showWarning(this, e.getError());
            // Returning without hiding keeps the dialog open so the user can correct the input
            // shown in the warning.
            return;
        }

        setVisible(false);

    }


    @Override
    protected void cancel() {
        filter = null;
        setVisible(false);
    }

}
