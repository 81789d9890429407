/*
 * Gathers the options for a text search: which parts to search in, from a checklist, and a filter
 * from the scope panel. saveData asks the panel for a TextSearch. The panel throws AppException
 * when nothing is checked; that error is shown and the dialog stays open. Otherwise the result is
 * stored and the dialog hides. The result is never reset on show, so after a cancel getOptions
 * still returns the last successful search, or null if there has been none.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.ItemList;
import nl.oblano.application.widgets.TextFilterPanel;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.TextFindOptions;
import nl.oblano.atm.data.general.TextSearch;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.Literals;
import nl.oblano.util.AppException;

/**
 * Dialog for finding text in the document.
 */
public class TextFindDialog extends AtmDialog {

    private final TextFindPanel searchPanel;
    private TextSearch options;

    public TextFindDialog(final MainWindow mainWindow) {
        super(mainWindow);
        setDialogTitle(Literals.literal("Title|FindText"));
        setResizable(true);
        // initialization:
        searchPanel = new TextFindPanel(mainWindow);
        // Temporary OK text that is in place while pack and the minimum size are computed; it is
        // replaced by the action label at the end.
        setOkText(Literals.literal("Button|Find"));
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        // layout:
        add(searchPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        pack();
        // Fixes the minimum size to the packed size, so the resizable dialog cannot shrink below
        // its initial layout.
        setMinimumSize(getSize());
        // button text:
        setOkText(ActionType.MAINTENANCE_FIND_TEXT.getLabel());
    }

    @Override
    public String getStorageKey() {
        return "TextFindDialog";
    }

    /**
     * Returns the options for finding text.
     *
     * @return the options
     */
    public TextSearch getOptions() {
        return options;
    }

    @Override
    protected void saveData() {
        try {
            // Assigned only when createOptions returns normally; after an exception the previous
            // options remain.
            options = searchPanel.createOptions();
            setVisible(false);
        } catch(final Exception e) {
            MessageDialogs.showException(this, e);
        }
    }

    private static class TextFindPanel extends TooltipPanel {

        private final ItemList searchInBox;
        private final TextFilterPanel scopePanel;
        private final TextFindOptions findOptions;

        TextFindPanel(final MainWindow mainWindow) {

            // initialization:
            findOptions = new TextFindOptions();
            searchInBox = new ItemList(Literals.literal("Header|SearchIn"),
                                       findOptions.getOptions(),
                                       ItemList.Orientation.VERTICAL,
                                       2);
            scopePanel = new TextFilterPanel(mainWindow);
            // layout:
            setLayout(new MigLayout("insets 0, flowy"));
            add(searchInBox, "growx, pushx");
            add(scopePanel, "growx, pushx");
        }

        public TextSearch createOptions() throws AppException {

            // Copies the check box states into findOptions before they are tested; without this
            // the check would see stale values.
            searchInBox.applySelection();
            if(findOptions.getEnabledValues().isEmpty()) {
                throw new AppException(Labels.nothingSelected);
            }

            // The filter is read from the scope panel at this moment and combined with the find
            // options.
            return new TextSearch(findOptions, scopePanel.getFilter());
        }

    }

}
