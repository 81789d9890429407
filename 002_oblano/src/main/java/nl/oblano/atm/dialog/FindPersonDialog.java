/*
 * Searches the person list either by text, in one of three name modes, or by ID number, and hands
 * the request to a PersonSearcher. Four radio buttons in one group pick the mode, and a change
 * listener on the ID button switches which input is active. On OK, saveData reads the mode and its
 * matching filter from the panel and calls search. The dialog hides only when search reports a
 * match; otherwise it stays open with a notice, so the user can refine the query. Whenever the
 * dialog gains focus, the cursor moves to the input for the current mode.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.MainWindow;
import nl.oblano.application.data.Filter;
import nl.oblano.application.data.IntegerFilter;
import nl.oblano.application.dialog.AppDialog;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.IntegerField;
import nl.oblano.application.swing.components.LabelledRadioButton;
import nl.oblano.application.widgets.TextFilterPanel;
import nl.oblano.application.swing.components.TitledPanel;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.person.list.PersonSearcher;
import nl.oblano.messages.Literals;
import nl.oblano.util.AppException;

/**
 * Dialog for finding a person.
 */
public final class FindPersonDialog extends AppDialog {
    
    private final FindPersonPanel panel;
    /**
     * Receives every search request. Its boolean result decides whether the dialog closes.
     */
    private final PersonSearcher finder;
    
    
    public FindPersonDialog(final MainWindow parent, final PersonSearcher finder) {
        
        super(parent);
        
        this.finder = finder;
        
        setDialogTitle(Literals.literal("Title|FindPerson"));
        this.setResizable(true);
        
        panel = new FindPersonPanel(parent);
        setOkText(Literals.literal("Button|Find"));
        
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        
        this.add(panel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);
        this.pack();
        
        // The packed size becomes the minimum, so the resizable dialog cannot shrink below its
        // layout.
        setMinimumSize(this.getSize());
        setOkText(ActionType.PERSON_LIST_SEARCH.getLabel());
        
    }
    
    
    @Override
    public String getStorageKey() {
        return "PersonFindDialog";
    }
    
    
    /**
     * Runs on every focus gain, so switching back to the dialog puts the cursor in the active
     * input again.
     */
    @Override
    protected void onFocusGained() {
        panel.searchFromFocus();
    }
    
    
    @Override
    protected void saveData() {
        
        try {
            final Filter<?> filter = panel.getSearchData();
            // false means no match: an information message is shown and the dialog stays open for
            // another try. true hides the dialog.
            if(!finder.search(panel.getSearchType(), filter)) {
                MessageDialogs.showInformation(this, Literals.literal("Msg|NoMatchingPersonFound"));
            } else {
                this.setVisible(false);
            }
        } catch(AppException e) {
            MessageDialogs.showWarning(this, e.getError());
        }
        
    }
    
    
    private static class FindPersonPanel extends TooltipPanel {
        
        private final LabelledRadioButton fullNameButton;
        private final LabelledRadioButton surnameButton;
        private final LabelledRadioButton generalButton;
        private final LabelledRadioButton idButton;
        private final TextFilterPanel textFilterPanel;
        private final IntegerField idField;
        
        
        FindPersonPanel(final MainWindow parent) {
            
            fullNameButton = new LabelledRadioButton(Literals.literal("Field|FullName"));
            surnameButton = new LabelledRadioButton(Literals.literal("Field|Surname"));
            generalButton = new LabelledRadioButton(Literals.literal("Field|General"));
            idButton = new LabelledRadioButton(Literals.literal("Field|IdNumber"));
            // One listener is enough. All four buttons share a ButtonGroup, so any switch into or
            // out of ID mode changes the ID button's selection.
            idButton.addChangeListener(new SearchModeListener());
            ButtonGroup modeGroup = new ButtonGroup();
            modeGroup.add(fullNameButton);
            modeGroup.add(surnameButton);
            modeGroup.add(generalButton);
            modeGroup.add(idButton);
            
            textFilterPanel = new TextFilterPanel(parent);
            textFilterPanel.setBorder(null);
            // The ID field is 7 columns wide.
            idField = new IntegerField(7);
            
            final TooltipPanel namePanel = new TooltipPanel();
            namePanel.setLayout(new MigLayout("insets 0, gapx 20!"));
            namePanel.add(fullNameButton);
            namePanel.add(surnameButton);
            namePanel.add(generalButton);
            
            final TitledPanel searchPanel = new TitledPanel(Literals.literal("Header|SearchFor"));
            searchPanel.setLayout(new MigLayout("insets 0, flowy"));
            searchPanel.add(namePanel, "growx, pushx");
            searchPanel.add(textFilterPanel, "growx, pushx");
            
            final TitledPanel idPanel = new TitledPanel(Literals.literal("Header|SearchFor"));
            idPanel.setLayout(new MigLayout("insets 0, gapx 10!"));
            idPanel.add(idButton);
            idPanel.add(idField);
            
            setLayout(new MigLayout("insets 0, flowy"));
            add(searchPanel, "growx, pushx");
            add(idPanel, "growx, pushx");
            
            // Selecting full name does not change the ID button, so the listener does not fire.
            // The initial enabled states are therefore set explicitly.
            fullNameButton.setSelected(true);
            updateEnabledState();
            
        }
        
        
        /**
         * The ID field takes focus in ID mode. In every other mode the text panel's field takes
         * focus.
         */
        public void searchFromFocus() {
            if(idButton.isSelected()) {
                idField.requestFocusInWindow();
            } else {
                textFilterPanel.focusTextField();
            }
        }
        
        
        /**
         * ID is checked first. GENERAL is the fallback when neither full name nor surname is
         * selected, which covers the general button.
         */
        public PersonSearcher.SearchType getSearchType() {
            if(idButton.isSelected()) {
                return PersonSearcher.SearchType.ID;
            } else if(fullNameButton.isSelected()) {
                return PersonSearcher.SearchType.FULL_NAME;
            } else if(surnameButton.isSelected()) {
                return PersonSearcher.SearchType.SURNAME;
            } else {
                return PersonSearcher.SearchType.GENERAL;
            }
        }
        
        
        /**
         * In ID mode the field's integer is wrapped in an IntegerFilter. In every other mode the
         * text panel's filter is used. Any AppException goes to saveData.
         */
        public Filter<?> getSearchData() throws AppException {
            if(idButton.isSelected()) {
                return new IntegerFilter(idField.getValue());
            } else {
                return textFilterPanel.getFilter();
            }
        }
        
        
        /**
         * The two inputs are mutually exclusive: the text panel is disabled in ID mode, and the ID
         * field is made non-editable outside it.
         */
        private void updateEnabledState() {
            textFilterPanel.setEnabled(!idButton.isSelected());
            idField.setEditable(idButton.isSelected());
        }
        
        
        /**
         * A ButtonModel fires ChangeEvents for pressing, arming and rollover as well as selection.
         * wasIdSelected remembers the last seen selection, so updateEnabledState runs only on a
         * real mode change. It starts false to match the initial full-name selection.
         */
        private class SearchModeListener implements ChangeListener {
            
            boolean wasIdSelected = false;
            
            
            @Override
            public void stateChanged(final ChangeEvent e) {
                if(wasIdSelected != idButton.isSelected()) {
                    wasIdSelected = idButton.isSelected();
                    updateEnabledState();
                }
            }
            
        }
        
    }
    
}
