/*
 * Asks for a person to look up, either by name text or by id number, and hands the query to a
 * PersonFinder. The panel's radio buttons decide both the search type and which input supplies the
 * criteria, and accept passes the two together to the finder. The dialog closes only when the
 * finder reports a match. No match shows a message and keeps the dialog open for another try, and
 * an AppException shows its message as a warning.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;

import javax.swing.ButtonGroup;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.data.IdSearchCriteria;
import nl.oblano.application.data.SearchCriteria;
import nl.oblano.application.gui.components.BasePanel;
import nl.oblano.application.gui.components.ButtonBar;
import nl.oblano.application.gui.components.IntegerField;
import nl.oblano.application.gui.components.RadioButton;
import nl.oblano.application.gui.components.SearchPanel;
import nl.oblano.application.gui.components.TitledPanel;
import nl.oblano.application.dialog.ButtonDialog;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.overview.PersonFinder;
import nl.oblano.atm.overview.PersonFinder.PersonSearchType;
import nl.oblano.common.AppException;
import nl.oblano.text.TextKeys;

/**
 * Dialog to find a person.
 */
public final class PersonFindDialog extends ButtonDialog {

  private final PersonFindPanel panel;
  private final PersonFinder finder;

  public PersonFindDialog(final ApplicationWindow window, final PersonFinder finder) {
    super(window);
    this.finder = finder;
    setTitleSource(TextKeys.keyOf("Title|FindPerson"));
    setResizable(true);
    this.panel = new PersonFindPanel(window);
    setOkButtonText(TextKeys.keyOf("Button|Find"));
    final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
    add(this.panel, BorderLayout.CENTER);
    add(buttonBar, BorderLayout.SOUTH);
    pack();
    // The packed size becomes the minimum for this resizable dialog.
    setMinimumSize(this.getSize());
    initialize(CheckKind.PERSON_LIST_SEARCH.getText());
  }

  @Override
  public String getDialogName() {
    return "PersonFindDialog";
  }

  @Override
  protected void onFirstFocus() {
    // Puts the caret in whichever input the selected search type uses.
    this.panel.focusInput();
  }

  @Override
  protected void accept() {
    try {
      final SearchCriteria criteria = this.panel.getSearchCriteria();
      // find returns false when nothing matched. The criteria are read first, so an id that cannot
      // be read never reaches the finder.
      if(!this.finder.find(this.panel.getSearchType(), criteria)) {
        Dialogs.showInformation(this, TextKeys.keyOf("Msg|NoMatchingPersonFound"));
      } else {
        setVisible(false);
      }
    } catch(final AppException e) {
      Dialogs.showWarning(this, e.getMessageItem());
    }
  }

  /**
   * Dialog panel for entering and finding a person.
   */
  private static class PersonFindPanel extends BasePanel {

    private final RadioButton fullNameButton =
        new RadioButton(TextKeys.keyOf("Field|FullName"));
    private final RadioButton surnameButton =
        new RadioButton(TextKeys.keyOf("Field|Surname"));
    private final RadioButton generalButton =
        new RadioButton(TextKeys.keyOf("Field|General"));
    private final RadioButton idButton =
        new RadioButton(TextKeys.keyOf("Field|IdNumber"));

    private final SearchPanel personPicker;
    private final IntegerField idField;

    PersonFindPanel(final ApplicationWindow window) {
      // Only the id button needs a listener, because the controls depend only on whether id or one
      // of the name types is chosen.
      this.idButton.addChangeListener(new SearchTypeListener());
      // All four buttons share one group even though they sit in two boxes, so only one of them
      // can be selected at a time.
      final ButtonGroup group = new ButtonGroup();
      group.add(this.idButton);
      group.add(this.fullNameButton);
      group.add(this.surnameButton);
      group.add(this.generalButton);
      this.personPicker = new SearchPanel(window);
      this.personPicker.setBorder(null);
      this.idField = new IntegerField(7);
      BasePanel namePanel = new BasePanel();
      namePanel.setLayout(new MigLayout("insets 0, gapx 20!"));
      namePanel.add(this.fullNameButton);
      namePanel.add(this.surnameButton);
      namePanel.add(this.generalButton);
      BasePanel searchBox = new TitledPanel(TextKeys.keyOf("Header|SearchFor"));
      searchBox.setLayout(new MigLayout("insets 0, flowy"));
      searchBox.add(namePanel, "growx, pushx");
      searchBox.add(this.personPicker, "growx, pushx");
      BasePanel idBox = new TitledPanel(TextKeys.keyOf("Header|SearchFor"));
      idBox.setLayout(new MigLayout("insets 0, gapx 10!"));
      idBox.add(this.idButton);
      idBox.add(this.idField);
      setLayout(new MigLayout("insets 0, flowy"));
      add(searchBox, "growx, pushx");
      add(idBox, "growx, pushx");
      // Starts on full name. updateControls is called directly because the id listener sees no
      // change in the id button's state here.
      this.fullNameButton.setSelected(true);
      updateControls();
    }

    public void focusInput() {
      if(this.idButton.isSelected()) {
        this.idField.requestFocusInWindow();
      } else {
        this.personPicker.focusInput();
      }
    }

    public PersonSearchType getSearchType() {
      // Id is checked first, then the name types, with general as the fallback.
      if(idButton.isSelected()) {
        return PersonSearchType.ID;
      } else if(this.fullNameButton.isSelected()) {
        return PersonSearchType.FULL_NAME;
      } else if(this.surnameButton.isSelected()) {
        return PersonSearchType.SURNAME;
      } else {
        return PersonSearchType.GENERAL;
      }
    }

    public SearchCriteria getSearchCriteria() throws AppException {
      if(idButton.isSelected()) {
        // getValue can throw an AppException, which accept shows as a warning.
        return new IdSearchCriteria(this.idField.getValue());
      } else {
        return this.personPicker.getFilter();
      }
    }

    private void updateControls() {
      // In id mode the picker is disabled; outside it the id field is only made read-only.
      this.personPicker.setEnabled(!this.idButton.isSelected());
      this.idField.setEditable(this.idButton.isSelected());
    }

    private class SearchTypeListener implements ChangeListener {

      /**
       * ChangeListener also fires on rollover, press and arm, so the last seen state filters those
       * out and updateControls runs only when the id button actually becomes selected or
       * deselected.
       */
      boolean wasIdSelected = false;

      @Override
      public void stateChanged(final ChangeEvent event) {
        if(this.wasIdSelected != idButton.isSelected()) {
          this.wasIdSelected = idButton.isSelected();
          updateControls();
        }
      }

    }

  }

}
