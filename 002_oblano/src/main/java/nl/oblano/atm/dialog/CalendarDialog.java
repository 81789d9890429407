/*
 * Shows a non-modal year calendar with twelve month grids, where the user types a year and presses
 * Show or Enter to redraw all months. YearPanel holds the input and forwards a valid year to
 * CalendarPanel, which updates its title and passes the year to each MonthPanel and on to its
 * MonthDaysPanel. Each MonthDaysPanel keeps its own Calendar for its fixed month, writes short
 * weekday names in its top row and lays out the days below, starting the week on Sunday for the US
 * locale and on Monday otherwise. Month and weekday names come from the application locale.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.data.AppSettings;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.swing.components.LocalizedButton;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.swing.components.IntegerField;
import nl.oblano.atm.MainWindow;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Translatable;
import nl.oblano.util.AppException;

/**
 * This class represents a dialog for showing a calendar.
 */
public final class CalendarDialog extends AtmDialog{

  private final YearPanel calendarPanel;

  /**
   * Creates a new calendar dialog.
   * @param mainWindow    the application's main window
   */
  public CalendarDialog(MainWindow mainWindow){

    super(mainWindow);
    this.setDialogTitle(Literals.literal("Title|Calendar"));
    // Non-modal, so the main window stays usable while the calendar is open.
    this.setModal(false);

    this.calendarPanel = new YearPanel(this);
    this.setCancelText(Literals.literal("Button|Close"));
    final ButtonPanel buttonBar = new ButtonPanel(this.getCancelButton());

    this.add(this.calendarPanel, BorderLayout.CENTER);
    this.add(buttonBar, BorderLayout.SOUTH);

    this.pack();
    this.setResizable(false);
  }

  @Override
  protected void onFocusGained(){
    this.calendarPanel.focusInput();
  }

  private class YearPanel extends TooltipPanel{

    private final IntegerField yearField;
    private final CalendarPanel calendarPanel;
    final CalendarDialog dialog;

    public YearPanel(final CalendarDialog calendarDialog){

      super();
      this.dialog = CalendarDialog.this;

      this.yearField = new IntegerField(4);
      final LocalizedButton showButton = new LocalizedButton(Literals.literal("Button|Show"));
      showButton.addActionListener(new ShowYearListener());
      this.calendarPanel = new CalendarPanel();

      this.setLayout(new MigLayout("insets 0, gapy 20!"));
      this.add(new ValueLabel(Literals.literal("Field|Year")), "split 3, alignx center, gapafter 10");
      this.add(this.yearField, "gapafter 30");
      this.add(showButton, "wrap");
      this.add(this.calendarPanel);

      // Making Show the default button lets Enter in the year field redraw the calendar.
      calendarDialog.getRootPane().setDefaultButton(showButton);
      // The field starts with the year the calendar panel already shows, which is the current year
      // in the application locale.
      this.yearField.setValue(this.calendarPanel.getYear());
    }

    public void focusInput(){
      this.yearField.requestFocusInWindow();
    }

    private class ShowYearListener implements ActionListener{

      final YearPanel panel;

      private ShowYearListener(){
        super();
        this.panel = YearPanel.this;
      }

      @Override
      public void actionPerformed(final ActionEvent e){
        try{
          final int year = this.panel.yearField.getValue();
          // Only years above zero are drawn; zero or a negative value shows a warning and leaves
          // the current calendar as it is.
          if(year > 0){
            this.panel.calendarPanel.setYear(year);
          }
          else{
            MessageDialogs.showWarning(this.panel.dialog, Literals.literal("Msg|InvalidYear"));
          }
          // Selecting the text again lets the user type the next year straight over the old one.
          if(this.panel.yearField.isSelectAllOnFocus()){
            this.panel.yearField.selectAll();
          }
        }
        catch(AppException ex){
          // An AppException from the try block is reported on the calendar dialog instead of
          // propagating out of the listener.
          MessageDialogs.showException(this.panel.dialog, ex);
        }
      }

    }

  }

  private static class CalendarPanel extends TooltipPanel{

    private static final Color headerColor = new Color(205, 222, 242);
    private final ValueLabel titleLabel;
    private final MonthPanel[] monthPanels;
    private int year;

    public CalendarPanel(){
      super();
      // One panel per month, indexed 0 to 11 like Calendar.MONTH; the layout wraps after four
      // panels, giving three rows under the title.
      this.monthPanels = new MonthPanel[12];
      this.setBackground(headerColor);
      this.setBorder(new LineBorder(Color.BLACK));
      this.setLayout(new MigLayout("insets 10, gapx 2!, gapy 2!, wrap 4"));
      this.titleLabel = new ValueLabel();
      this.titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
      this.add(this.titleLabel, "alignx center, gapbottom 10, span, wrap");
      for(int i = 0; i < 12; i++){
        this.monthPanels[i] = new MonthPanel(i);
        this.add(this.monthPanels[i]);
      }
      // Starts on the current year as seen by a calendar in the application locale.
      this.setYear(Calendar.getInstance(AppSettings.getInstance().getLocale()).get(Calendar.YEAR));
    }

    public int getYear(){
      return this.year;
    }

    public void setYear(final int year){
      this.year = year;
      this.titleLabel.setTextValue(new MessageKey("Title|CalendarForYear", String.valueOf(year)));
      for(int i = 0; i < 12; i++){
        this.monthPanels[i].setYear(year);
      }
    }

  }

  private static class MonthPanel extends BorderedPanel{

    private final MonthDaysPanel days;

    public MonthPanel(final int month){
      super();
      final ValueLabel nameLabel = new ValueLabel(new MonthNameLabel(month));
      nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
      this.days = new MonthDaysPanel(month);
      this.add(nameLabel, BorderLayout.NORTH);
      this.add(this.days, BorderLayout.CENTER);
    }

    public void setYear(final int year){
      this.days.setYear(year);
    }

    private static class MonthNameLabel implements Translatable{

      private static final String[] DUTCH_MONTH_NAMES = {
          "Louwmaand",
          "Sprokkelmaand",
          "Lentemaand",
          "Grasmaand",
          "Bloeimaand",
          "Zomermaand",
          "Hooimaand",
          "Oogstmaand",
          "Herfstmaand",
          "Wijnmaand",
          "Slachtmaand",
          "Wintermaand"
      };

      private final int month;

      public MonthNameLabel(final int month){
        super();
        this.month = month;
      }

      @Override
      public String toString(){
        // getMonths is indexed like Calendar.MONTH, so month 0 is January; only the first letter
        // is upper-cased, because some locales give month names in lower case.
        String monthName = new DateFormatSymbols(AppSettings.getInstance().getLocale()).getMonths()[this.month];
        monthName = Character.toUpperCase(monthName.charAt(0)) + monthName.substring(1);
        // For Dutch, the traditional month name from the table at the same index is appended after
        // a dash.
        if(AppSettings.getInstance().getLocale().getISO3Language().equals("nld")){
          monthName += " - " + DUTCH_MONTH_NAMES[this.month];
        }
        return monthName;
      }

    }

  }

  private static class MonthDaysPanel extends TooltipPanel{

    private static final Color weekdayColor = new Color(0, 0, 164);

    private final JLabel[] dayLabels;
    private final int month;
    private int year;
    private Calendar calendar;

    public MonthDaysPanel(final int month){

      super();

      this.month = month;

      // Seven by seven grid: row 0 holds the weekday headers and rows 1 to 6 the days, which is
      // enough for a 31-day month starting on the last weekday (6 blanks plus 31 days fill 37 of
      // the 42 day cells).
      this.setLayout(new GridLayout(7, 7, 5, 5));
      this.dayLabels = new JLabel[49];

      for(int y = 0; y < 7; y++){
        for(int x = 0; x < 7; x++){
          final int p = x + 7*y;
          if(y == 0){
            this.dayLabels[p] = new JLabel();
            this.dayLabels[p].setForeground(weekdayColor);
          }
          else{
            // Day cells hold placeholder text only until updateDays sets or hides them.
            this.dayLabels[p] = new JLabel("x");
          }
          this.dayLabels[p].setHorizontalAlignment(SwingConstants.CENTER);
          this.add(this.dayLabels[p]);
        }
      }

      this.setBorder(Borders.getEmptyBorder());
      // At this point year is still 0; the real year arrives later through setYear from
      // CalendarPanel.
      this.updateCalendar();
    }

    @Override
    public void updateUI(){

      // The superclass constructor already calls updateUI before dayLabels is assigned, hence the
      // null check; on later look-and-feel changes the calendar is rebuilt, so locale and first
      // weekday are read again.
      super.updateUI();

      if(this.dayLabels != null){
        this.updateCalendar();
      }
    }

    @Override
    public void setFont(final Font font){
      // Swing can call setFont while the superclass is still being constructed, before the array
      // exists; afterwards the font is applied to all 49 labels.
      if(this.dayLabels != null){
        for(int i = 0; i < 49; i++){
          this.dayLabels[i].setFont(font);
        }
      }
    }

    public void setYear(final int year){
      this.year = year;
      // Only the year changes; the month set in updateCalendar and the first day of the week are
      // kept.
      this.calendar.set(Calendar.YEAR, year);
      this.updateDays();
    }

    private void updateCalendar(){
      this.calendar = Calendar.getInstance(AppSettings.getInstance().getLocale());
      this.calendar.set(Calendar.MONTH, this.month);
      this.calendar.set(Calendar.YEAR, this.year);
      // Weeks start on Sunday only for exactly Locale.US; every other locale, including other
      // English ones, starts on Monday.
      if(AppSettings.getInstance().getLocale().equals(Locale.US)){
        this.calendar.setFirstDayOfWeek(Calendar.SUNDAY);
      }
      else{
        this.calendar.setFirstDayOfWeek(Calendar.MONDAY);
      }
      this.updateWeekdays();
      this.updateDays();
    }

    private void updateWeekdays(){

      int j;
      String[] weekdaysName = new DateFormatSymbols(AppSettings.getInstance().getLocale()).getShortWeekdays();
      // getShortWeekdays is indexed by the Calendar day constants 1 to 7; the loop walks seven of
      // them from the first day of the week, wrapping from 7 (Saturday) back to 1 (Sunday). With
      // Monday first, j runs 2, 3, 4, 5, 6, 7, 1.
      j = this.calendar.getFirstDayOfWeek();

      for(int i = 0; i < 7; i++){
        this.dayLabels[i].setText(weekdaysName[j]);
        if(j < 7){
          j++;
        }
        else{
          j -= 6;
        }
      }
    }

    private void updateDays(){

      int weekday;

      // Find out which weekday the first day of the month has and put the
      // days labels in the right place.
      // The result of the "get" operation is the standardized weekday, and not the
      // real one. We have to normalize the value.
      weekday = this.calendar.getFirstDayOfWeek();
      final Calendar temp = (Calendar)this.calendar.clone();
      temp.set(Calendar.DAY_OF_MONTH, 1);
      // offset counts the blank cells before day 1. Example: with Monday (2) first and the 1st on
      // a Wednesday (4), offset is 2, so cells 7 and 8 are hidden and day 1 lands in cell 9.
      int offset = temp.get(Calendar.DAY_OF_WEEK) - weekday;
      if(offset < 0){
        offset += 7;
      }
      int j;
      for(j = 0; j < offset; j++){
        this.dayLabels[j + 7].setVisible(false);
        this.dayLabels[j + 7].setText("");
      }

      // Add days of the month.
      temp.add(Calendar.MONTH, 1);
      final Date end = temp.getTime();
      temp.add(Calendar.MONTH, -1);
      int i;
      Date day = temp.getTime();
      for(i = 0; day.before(end); i++){
        this.dayLabels[j + i + 7].setText(Integer.toString(i + 1));
        this.dayLabels[j + i + 7].setVisible(true);
        temp.add(Calendar.DAY_OF_MONTH, 1);
        day = temp.getTime();
      }
      // Every cell after the last day, up to index 48, is hidden and cleared so days from a longer
      // month don't linger.
      for(j = i + j + 7; j < 49; j++){
        this.dayLabels[j].setVisible(false);
        this.dayLabels[j].setText("");
      }
    }

  }

}
