/*
 * Edits the filter of the person list in a non-modal dialog. Each time the dialog is shown, the
 * list's current filter is loaded into five inputs: three text criteria for surname, birth place
 * and death place, and two year ranges for birth and death. Each input pairs a check box with its
 * editor, and an unchecked input contributes null to the filter. On OK the inputs are assembled
 * into a new ItemFilter and set on the person list. If an input cannot be turned into a value, its
 * AppException is shown and the dialog stays open.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.data.TextFilter;
import nl.oblano.application.gui.components.BasePanel;
import nl.oblano.application.gui.components.ButtonBar;
import nl.oblano.application.gui.components.CheckBox;
import nl.oblano.application.gui.components.ChooserPanelBase;
import nl.oblano.application.gui.components.IntegerField;
import nl.oblano.application.gui.components.SearchPanel;
import nl.oblano.application.dialog.ButtonDialog;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.YearRange;
import nl.oblano.atm.gui.editor.EditorContext;
import nl.oblano.atm.overview.ItemFilter;
import nl.oblano.common.AppException;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;

/**
 * Dialog for specifying filter for filtering persons in the person list.
 */
public class PersonFilterDialog extends ButtonDialog {

  private final PersonFilterPanel filterPanel;

  public PersonFilterDialog(final EditorContext context) {
    super(context);
    setTitleSource(TextKeys.keyOf("Title|Filter"));
    // Non-modal, so the person list can still be used while the dialog is open.
    setModal(false);
    filterPanel = new PersonFilterPanel(context);
    final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
    add(filterPanel, BorderLayout.CENTER);
    add(buttonBar, BorderLayout.SOUTH);
    pack();
    // Packing first gives the preferred size, which then becomes the smallest size the user can
    // shrink the dialog to.
    setMinimumSize(getSize());
    initialize(CheckKind.PERSON_LIST_FILTER.getText());
  }

  /**
   * Obtains the context by casting the window that the base class's updateTitle returns.
   */
  public EditorContext getContext() {
    return (EditorContext)super.updateTitle();
  }

  @Override
  public void setVisible(final boolean visible) {
    if(visible) {
      // Reloading on every show discards edits left from a cancelled session and picks up any
      // change made to the list's filter in the meantime.
      filterPanel.applyFilter(getContext().getPersonList().getFilter());
    }
    super.setVisible(visible);
  }

  @Override
  protected void accept() {
    try {
      // buildFilter throws before the list is touched, so a bad entry leaves the current filter
      // unchanged.
      final ItemFilter filter = filterPanel.buildFilter();
      getContext().getPersonList().setFilter(filter);
      setVisible(false);
    } catch(final AppException e) {
      Dialogs.showException(this, e);
    }
  }

  @Override
  public ApplicationWindow updateTitle() {
    return getContext();
  }

  private class PersonFilterPanel extends ChooserPanelBase {

    private final TextFilterInput surnameInput;
    private final TextFilterInput birthPlaceInput;
    private final TextFilterInput deathPlaceInput;
    private final YearFilterInput birthYearInput;
    private final YearFilterInput deathYearInput;


    PersonFilterPanel(final EditorContext context) {
      this.surnameInput = new TextFilterInput(context, TextKeys.keyOf("Field|Surname"));
      this.birthPlaceInput = new TextFilterInput(context, TextKeys.keyOf("Field|BirthPlace"));
      this.deathPlaceInput = new TextFilterInput(context, TextKeys.keyOf("Field|DeathPlace"));
      this.birthYearInput = new YearFilterInput(TextKeys.keyOf("Field|BirthYear"));
      this.deathYearInput = new YearFilterInput(TextKeys.keyOf("Field|DeathYear"));
      // Column one holds the check boxes and column two the editors, which grow to fill the width;
      // each row ends with wrap.
      setLayout(new MigLayout("insets 0, gapx 15!, gapy 8!", "[label][grow]"));
      add(surnameInput.getCheckBox(), "aligny top");
      add(surnameInput.getTextField(), "growx, wrap");
      add(birthPlaceInput.getCheckBox(), "aligny top");
      add(birthPlaceInput.getTextField(), "growx, wrap");
      add(deathPlaceInput.getCheckBox(), "aligny top");
      add(deathPlaceInput.getTextField(), "growx, wrap");
      add(birthYearInput.getCheckBox(), "aligny top");
      add(birthYearInput.getRangeEditor(), "growx, wrap");
      add(deathYearInput.getCheckBox(), "aligny top");
      add(deathYearInput.getRangeEditor(), "growx, wrap");
    }

    /**
     * Every criterion is read, and unchecked ones come back as null. A year range whose from is
     * greater than its to throws from here.
     */
    private ItemFilter buildFilter() throws AppException {
      final ItemFilter filter = new ItemFilter();
      filter.setSurname(surnameInput.getFilter());
      filter.setBirthPlace(birthPlaceInput.getFilter());
      filter.setDeathPlace(deathPlaceInput.getFilter());
      filter.setBirthYear(birthYearInput.getFilter());
      filter.setDeathYear(deathYearInput.getFilter());
      return filter;
    }

    /**
     * A null criterion unchecks its input and disables that input's editor.
     */
    private void applyFilter(final ItemFilter filter) {
      this.surnameInput.setFilter(filter.getSurname());
      this.birthPlaceInput.setFilter(filter.getBirthPlace());
      this.deathPlaceInput.setFilter(filter.getDeathPlace());
      this.birthYearInput.setFilter(filter.getBirthYear());
      this.deathYearInput.setFilter(filter.getDeathYear());
    }

  }

  /**
   * Pairs a check box with a search field. The field is enabled exactly when the box is checked:
   * at construction both start off, and every toggle or setFilter brings them back in step.
   */
  private static class TextFilterInput {

    private final CheckBox enabledCheckBox;
    private final SearchPanel textField;

    public TextFilterInput(final EditorContext context, final TextItem label) {
      this.enabledCheckBox = new CheckBox(label);
      this.enabledCheckBox.addActionListener(new ToggleListener());
      this.textField = new SearchPanel(context);
      this.textField.setEnabled(false);
    }

    public CheckBox getCheckBox() {
      return enabledCheckBox;
    }

    public SearchPanel getTextField() {
      return textField;
    }

    /**
     * Returns null when unchecked, so text left in the disabled field is ignored.
     */
    public TextFilter getFilter() throws AppException {
      if(this.enabledCheckBox.isSelected()) {
        return this.textField.getFilter();
      } else {
        return null;
      }
    }

    public void setFilter(final TextFilter filter) {
      this.enabledCheckBox.setSelected(filter != null);
      this.textField.setFilter(filter);
      // Enabling follows the check box that was just set, so the field and the box always agree.
      this.textField.setEnabled(this.enabledCheckBox.isSelected());
    }

    private class ToggleListener implements ActionListener {

      @Override
      public void actionPerformed(final ActionEvent event) {
        TextFilterInput.this.textField.setEnabled(TextFilterInput.this.enabledCheckBox.isSelected());
      }
    }

  }

  /**
   * Same pattern as TextFilterInput, with a from-to year editor in place of the search field.
   */
  private static class YearFilterInput {

    private final CheckBox enabledCheckBox;
    private final YearRangeEditor rangeEditor;

    public YearFilterInput(final TextItem label) {
      this.enabledCheckBox = new CheckBox(label);
      this.enabledCheckBox.addActionListener(new ToggleListener());
      this.rangeEditor = new YearRangeEditor();
      this.rangeEditor.setEnabled(false);
    }

    public CheckBox getCheckBox() {
      return enabledCheckBox;
    }

    public YearRangeEditor getRangeEditor() {
      return rangeEditor;
    }

    /**
     * Checked but with both year fields empty also gives null, so on the next show the box comes
     * back unchecked.
     */
    public YearRange getFilter() throws AppException {
      if(this.enabledCheckBox.isSelected()) {
        return this.rangeEditor.getRange();
      } else {
        return null;
      }
    }

    public void setFilter(final YearRange range) {
      this.enabledCheckBox.setSelected(range != null);
      this.rangeEditor.setRange(range);
      this.rangeEditor.setEnabled(this.enabledCheckBox.isSelected());
    }

    private class ToggleListener implements ActionListener {

      @Override
      public void actionPerformed(final ActionEvent event) {
        YearFilterInput.this.rangeEditor.setEnabled(YearFilterInput.this.enabledCheckBox.isSelected());
      }
    }

  }

  /**
   * Two optional integer fields separated by a dash, so either bound of the range may be left
   * open.
   */
  private static class YearRangeEditor extends BasePanel {

    private final IntegerField fromField;
    private final IntegerField toField;

    YearRangeEditor() {
      this.fromField = new IntegerField(8);
      // Empty text is allowed so that a bound can be left out.
      this.fromField.setEmptyAllowed(true);
      this.toField = new IntegerField(8);
      this.toField.setEmptyAllowed(true);
      setLayout(new MigLayout("insets 0, gapx 10!", "[pref][label][pref]"));
      add(fromField);
      add(new JLabel("-"));
      add(toField);
    }

    /**
     * Switches only the two fields; super is not called, so the panel's own enabled flag is left
     * as it was.
     */
    @Override
    public void setEnabled(final boolean b) {
      this.fromField.setEnabled(b);
      this.toField.setEnabled(b);
    }

    /**
     * Builds the range from the non-empty fields. Example: from 1900 with to empty gives
     * YearRange(1900, null); both empty gives null; from 1900 with to 1850 throws an AppException
     * carrying both numbers.
     */
    public YearRange getRange() throws AppException {
      Integer from = null;
      Integer to = null;
      if(!this.fromField.getText().isEmpty()) {
        from = fromField.getValue();
      }
      if(!this.toField.getText().isEmpty()) {
        to = toField.getValue();
      }
      if(from == null && to == null) {
        return null;
      }
      if(from != null && to != null && from.compareTo(to) > 0) {
        throw new AppException(new KeyedMessage("Msg|InvalidInterval", from, to));
      }
      return new YearRange(from, to);
    }

    public void setRange(final YearRange range) {
      if(range == null) {
        // The cast selects the setValue overload that takes a Number.
        this.fromField.setValue((Number)null);
        this.toField.setValue((Number)null);
      } else {
        this.fromField.setValue(range.getFrom());
        this.toField.setValue(range.getTo());
      }
    }

  }

}
