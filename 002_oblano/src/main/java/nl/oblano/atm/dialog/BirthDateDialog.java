/*
 * Estimates a person's birth date by subtracting an age, entered as years, months and days, from
 * the date of one chosen life event. showFor clears the previous result, rebuilds the event
 * options from the person and zeroes the age fields before showing the dialog. On OK, saveData
 * asks the inner panel to compute the date and hides the dialog only when that succeeds, so
 * getResult is read afterwards. The options are one relationship (or banns) date per partner
 * family plus one death (or burial) date, kept in two lists that share their indexes.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.swing.components.LabelledRadioButton;
import nl.oblano.application.swing.components.IntegerField;
import nl.oblano.application.swing.components.SelectableGroup;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.HistoricalDate;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.util.AppException;

/**
 * This class represents a dialog for calculating a birth date.
 */
public final class BirthDateDialog extends AtmDialog{

  private final BirthDateInputPanel inputPanel;

  /**
   * Stays null until saveData computes a date, and each showFor clears it again, so a dialog
   * closed without a successful calculation leaves it null.
   */
  private QualifiedDate result;

  /**
   * Creates a new birth date dialog.
   * @param mainWindow    the application's main window
   */
  public BirthDateDialog(MainWindow mainWindow){

    super(mainWindow);
    this.setDialogTitle(Literals.literal("Title|CalculateBirthDate"));

    this.inputPanel = new BirthDateInputPanel();
    final ButtonPanel buttonBar = new ButtonPanel(this.getOkButton(), this.getCancelButton());

    this.add(this.inputPanel, BorderLayout.CENTER);
    this.add(buttonBar, BorderLayout.SOUTH);

    this.pack();
    this.setResizable(false);

    this.setManualItem(ActionType.DATE.getManualItem());
  }

  /**
   * Clearing the result first keeps a value for an earlier person from being returned; the dialog
   * is packed again because the number of option buttons changes from person to person.
   */
  public void showFor(final Person person){
    this.result = null;
    this.inputPanel.update(person);
    this.inputPanel.reset();
    this.pack();
    this.setVisible(true);
  }

  /**
   * Returns the calculated birth date.
   * @return the calculated birth date
   */
  public QualifiedDate getResult(){
    return this.result;
  }

  @Override
  protected void onFocusGained(){
    this.inputPanel.focusInput();
  }

  @Override
  protected void saveData(){
    try{
      // On an AppException the dialog stays open and result keeps its cleared value, so the user
      // can correct the input and press OK again.
      this.result = this.inputPanel.calculateBirthDate();
      this.setVisible(false);
    }
    catch(AppException e){
      MessageDialogs.showException(this, e);
    }
  }

  private static class BirthDateInputPanel extends BorderedPanel{

    private final TooltipPanel agePanel;
    private final IntegerField yearsField;
    private final IntegerField monthsField;
    private final IntegerField daysField;
    /**
     * ageFields and eventDates are parallel lists: the button at index i stands for the date at
     * index i, and calculateBirthDate relies on that.
     */
    private final List<LabelledRadioButton> ageFields;
    private final SelectableGroup ageGroup;
    private final List<QualifiedDate> eventDates;

    BirthDateInputPanel(){

      this.eventDates = new ArrayList<>();
      this.ageFields = new ArrayList<>();
      this.ageGroup = new SelectableGroup();
      this.agePanel = new TooltipPanel(new MigLayout("insets 0, flowy, gapy 2!", "[pref]"));
      this.yearsField = new IntegerField(2);
      this.monthsField = new IntegerField(2);
      this.daysField = new IntegerField(2);

      this.setLayout(new MigLayout("insets 0 10 0 0, gapx 5!, gapy 20!", "[pref][pref]"));
      this.add(this.agePanel, "spanx, wrap");
      this.add(this.yearsField);
      this.add(new ValueLabel(Literals.literal("Text|NumberOfYears")));
      this.add(this.monthsField);
      this.add(new ValueLabel(Literals.literal("Text|NumberOfMonths")));
      this.add(this.daysField);
      this.add(new ValueLabel(Literals.literal("Text|NumberOfDays")));
    }

    public void reset(){
      this.yearsField.setValue(0);
      this.monthsField.setValue(0);
      this.daysField.setValue(0);
    }

    public void update(final Person person){

      // All four collections are emptied first so options from the previously shown person don't
      // remain in the group or the lists.
      this.eventDates.clear();
      this.ageFields.clear();
      this.ageGroup.clearSelection();
      this.ageGroup.clearButtons();

      for(final Family family: person.getPartnerFamilies()){
        // A relationship event without a date is treated like a missing one and the marriage banns
        // date is tried instead; a family with neither dated event adds no option.
        LifeEvent lifeEvent = family.getLifeEvent(Relationship.class);
        if(lifeEvent == null || lifeEvent.getDate() == null){
          lifeEvent = family.getLifeEvent(MarriageBanns.class);
        }
        if(lifeEvent != null && lifeEvent.getDate() != null){
          this.ageFields.add(
              new LabelledRadioButton(
                  new MessageKey(
                      "Field|AgeAtRelationshipWith", family.getPartnerOf(person)
                  )
              )
          );
          this.eventDates.add(lifeEvent.getDate());
        }
      }

      // A missing or undated Death falls back to Burial; at most one death option is added.
      LifeEvent lifeEvent = person.getLifeEvent(Death.class);
      if(lifeEvent == null || lifeEvent.getDate() == null){
        lifeEvent = person.getLifeEvent(Burial.class);
      }
      if(lifeEvent != null && lifeEvent.getDate() != null){
        this.ageFields.add(new LabelledRadioButton(Literals.literal("Field|AgeAtDeath")));
        this.eventDates.add(lifeEvent.getDate());
      }

      this.agePanel.removeAll();
      for(final LabelledRadioButton rb: this.ageFields){
        this.agePanel.add(rb);
        this.ageGroup.add(rb);
      }
      // The last option is selected by default, which is the death option when one was added,
      // otherwise the last qualifying partner family.
      if(!this.ageFields.isEmpty()){
        this.ageGroup.setSelectedIndex(this.ageFields.size() - 1);
      }
    }

    /**
     * Returns null when update added no option, so that no button is selected.
     */
    public QualifiedDate calculateBirthDate() throws AppException{

      // Calculate the birth date.
      final LabelledRadioButton ageField = (LabelledRadioButton)this.ageGroup.getSelectedButton();
      final int index = this.ageFields.indexOf(ageField);
      // indexOf gives -1 when no button is selected, for instance when the person has no dated
      // events at all.
      if(index < 0){
        return null;
      }
      final QualifiedDate eventDate = this.eventDates.get(index);
      final int years = this.yearsField.getValue();
      final int months = this.monthsField.getValue();
      final int days = this.daysField.getValue();
      final GregorianCalendar calendar = eventDate.getDate().getCalendar();
      // Subtraction runs years, then months, then days, each step letting the calendar roll over.
      // Example: an event on 15 March 1850 with an age of 30 years and 2 months gives 15 March
      // 1820, then 15 January 1820.
      calendar.add(Calendar.YEAR, -1*years);
      calendar.add(Calendar.MONTH, -1*months);
      calendar.add(Calendar.DAY_OF_MONTH, -1*days);

      // Get the year, month and day parts from the new calendar.
      final int y = calendar.get(Calendar.YEAR);
      // The precision follows the smallest unit entered: day and month are read only when days is
      // non-zero, the month alone when only months is non-zero, otherwise both stay -1 and only
      // the year is passed on. In the example above days is 0, so the result carries year 1820 and
      // the Calendar.MONTH value for January.
      int d = -1;
      int m = -1;
      if(days != 0){
        d = calendar.get(Calendar.DAY_OF_MONTH);
        m = calendar.get(Calendar.MONTH);
      }
      else if(months != 0){
        m = calendar.get(Calendar.MONTH);
      }

      // Set the qualifier.
      final QualifiedDate.Qualifier q;
      // The result is EXACT only when the event date is exact and complete and a day count was
      // entered; every other case, such as an age in whole years, yields ABOUT.
      if(eventDate.getQualifier() == QualifiedDate.Qualifier.EXACT && eventDate.getDate().isComplete()){
        if(days != 0){
          q = QualifiedDate.Qualifier.EXACT;
        }
        else{
          q = QualifiedDate.Qualifier.ABOUT;
        }
      }
      else{
        q = QualifiedDate.Qualifier.ABOUT;
      }

      // Is it a birth date BC?
      final boolean b = calendar.get(Calendar.ERA) == GregorianCalendar.BC;

      return new QualifiedDate(new HistoricalDate(y, m, d, b), q);
    }

    public void focusInput(){
      this.yearsField.requestFocusInWindow();
    }

  }

}
