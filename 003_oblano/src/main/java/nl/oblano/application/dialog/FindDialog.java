/*
 * Lets the user build a text search filter in a SearchPanel and hands it to the caller through
 * getFilter once the dialog closes. Both constructors build the panel and button bar through
 * setMainFrame. accept reads the filter and closes only when the panel produces one without error;
 * cancel clears it, so getFilter is null after cancelling or after an error.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.data.TextFilter;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.ui.component.ButtonBar;
import nl.oblano.application.ui.component.SearchPanel;
import nl.oblano.text.TextKeys;
import nl.oblano.util.AppException;

/**
 * This class implements a dialog for specifying a search filter.
 */
public class FindDialog extends ButtonDialog {

    private SearchPanel searchPanel;
    private TextFilter filter;


    /**
     * Constructor.
     *
     * @param window the parent frame
     */
    public FindDialog(final ApplicationWindow window) {
        super(window);
        setMainFrame(window);
    }

    /**
     * Constructor.
     *
     * @param parentDialog the parent dialog
     */
    public FindDialog(final ButtonDialog parentDialog) {
        super(parentDialog);
        // The parent dialog's updateTitle result is the window the search panel is built for.
        setMainFrame(parentDialog.updateTitle());
    }

    @Override
    public String getDialogName() {
        return "FindDialog";
    }

    /**
     * Returns the filter.
     *
     * @return the filter
     */
    public TextFilter getFilter() {
        return filter;
    }

    @Override
    protected void onFirstFocus() {
        searchPanel.focus();
    }

    @Override
    protected void accept() {
        filter = null;
        try {
            filter = searchPanel.getFilter();
        } catch (final AppException e) {
            // An invalid filter keeps the dialog open with filter still null, so the user can
            // correct the input.
            Dialogs.showWarning(this, e.getMessageItem());
            return;
        }
        setVisible(false);
    }

    @Override
    protected void cancel() {
        filter = null;
        setVisible(false);
    }

    private void setMainFrame(final ApplicationWindow frame) {
        setTitleSource(TextKeys.get("Title|Find"));
        setResizable(true);
        searchPanel = new SearchPanel(frame);
        initialize(TextKeys.get("Button|Find"));
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
        add(searchPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        // Packing first and then fixing the minimum to that size lets the resizable dialog grow
        // but never shrink below its laid-out size.
        pack();
        setMinimumSize(getSize());
    }

}
