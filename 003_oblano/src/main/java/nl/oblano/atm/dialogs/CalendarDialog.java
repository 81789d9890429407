/*
 * A non-modal dialog that shows a twelve-month calendar for a year the user types, starting at the
 * current year. YearPanel holds the year field and the Show button. Its listener passes a positive
 * year to CalendarYearPanel, which updates its title and passes the year to each of its twelve
 * MonthCells. Each MonthCell is a month-name label above a MonthGrid. MonthGrid keeps a
 * locale-based Calendar and a 7 by 7 grid of labels: a row of weekday abbreviations beginning at
 * the chosen first weekday, then six rows of day numbers, with the leading and trailing cells
 * hidden. The dialog has only a Close button.
 */
package nl.oblano.atm.dialogs;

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

import nl.oblano.application.data.Settings;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.application.swing.component.ActionButton;
import nl.oblano.application.swing.component.BasePanel;
import nl.oblano.application.swing.component.ButtonBar;
import nl.oblano.application.swing.component.ChooserPanelBase;
import nl.oblano.application.swing.component.IntegerField;
import nl.oblano.application.swing.component.Label;
import nl.oblano.atm.MainWindow;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;

/**
 * Dialog that shows a calendar for a specified year.
 */
public final class CalendarDialog extends BaseDialog {

    private final YearPanel calendarPanel;

    /**
     * Constructor.
     * @param window the parent window
     */
    public CalendarDialog(final MainWindow window) {
        super(window);
        this.setTitleSource(TextKeys.keyOf("Title|Calendar"));
        this.setResizable(false);
        // Non-modal, so the calendar can stay open while the main window keeps receiving input.
        this.setModal(false);
        this.calendarPanel = new YearPanel(this);
        this.setCancelText(TextKeys.keyOf("Button|Close"));
        final ButtonBar buttonBar = new ButtonBar(this.getCancelButton());
        this.add(this.calendarPanel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    protected void onFirstFocus() {
        this.calendarPanel.focusYearField();
    }

    private static class CalendarYearPanel extends BasePanel {

        private static final Color BACKGROUND_COLOR = new Color(205, 222, 242);

        private final Label titleLabel;
        private final MonthCell[] monthCells;

        private int year;

        /**
         * Constructor.
         */
        public CalendarYearPanel() {
            super();
            // One cell per month index, 0 for January through 11 for December.
            this.monthCells = new MonthCell[12];
            this.setBackground(BACKGROUND_COLOR);
            this.setBorder(new LineBorder(Color.BLACK));
            // wrap 4 lays the months out as three rows of four; the title label spans all four
            // columns.
            this.setLayout(new MigLayout("insets 10, gapx 2!, gapy 2!, wrap 4"));
            this.titleLabel = new Label();
            this.titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
            this.add(this.titleLabel, "alignx center, gapbottom 10, span, wrap");
            for(int i = 0; i < 12; i++) {
                this.monthCells[i] = new MonthCell(i);
                this.add(this.monthCells[i]);
            }
            // Starts at the current year, taken from a calendar in the configured locale.
            this.setYear(Calendar.getInstance(Settings.getInstance().getLocale()).get(Calendar.YEAR));
        }

        /**
         * @return the year
         */
        public int getYear() {
            return this.year;
        }

        /**
         * Sets the year.
         * @param year the year
         */
        public void setYear(final int year) {
            this.year = year;
            this.titleLabel.setText(new KeyedMessage("Title|CalendarForYear", String.valueOf(year)));
            for(int i = 0; i < 12; i++) {
                this.monthCells[i].setYear(year);
            }
        }

    }

    private static class MonthLabel implements TextItem {

        /**
         * Indexed by month 0 to 11; appended to the month name only when the locale's language is
         * Dutch.
         */
        private static final String[] MONTH_NICKNAMES = {
                "Louwmaand", "Sprokkelmaand", "Lentemaand", "Grasmaand", "Bloeimaand", "Zomermaand",
                "Hooimaand", "Oogstmaand", "Herfstmaand", "Wijnmaand", "Slachtmaand", "Wintermaand"
        };

        private final int month;

        /**
         * Constructor.
         * @param month the month (January = 0 .. December = 11)
         */
        public MonthLabel(final int month) {
            super();
            this.month = month;
        }

        @Override
        public String toString() {
            // Read from the current locale on every call rather than cached.
            String name = (new DateFormatSymbols(Settings.getInstance().getLocale())).getMonths()[this.month];
            // Uppercases the first letter because some locales return month names in lowercase.
            name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            if(Settings.getInstance().getLocale().getISO3Language().equals("nld")) {
                name += " - " + MONTH_NICKNAMES[this.month];
            }
            return name;
        }

    }

    private static class MonthCell extends ChooserPanelBase {

        private final MonthGrid monthGrid;

        /**
         * Constructor.
         * @param month the month
         * @see MonthLabel#MonthLabel(int)
         */
        public MonthCell(final int month) {
            super();
            final Label label = new Label(new MonthLabel(month));
            label.setHorizontalAlignment(SwingConstants.CENTER);
            this.monthGrid = new MonthGrid(month);
            this.add(label, BorderLayout.NORTH);
            this.add(this.monthGrid, BorderLayout.CENTER);
        }

        /**
         * Sets the year.
         * @param year the year
         */
        public void setYear(final int year) {
            this.monthGrid.setYear(year);
        }

    }

    /**
     * Panel with a year field and the calendar of that year.
     */
    private class YearPanel extends BasePanel {

        private final IntegerField yearField;
        private final CalendarYearPanel calendarView;

        /**
         * Constructor.
         * @param dialog the dialog in which the panel is placed
         */
        public YearPanel(final CalendarDialog dialog) {
            super();
            this.yearField = new IntegerField(4);
            final ActionButton showButton = new ActionButton(TextKeys.keyOf("Button|Show"));
            showButton.addActionListener(new YearFieldListener());
            this.calendarView = new CalendarYearPanel();
            this.setLayout(new MigLayout("insets 0, gapy 20!"));
            this.add(new Label(TextKeys.keyOf("Field|Year")), "split 3, alignx center, gapafter 10");
            this.add(this.yearField, "gapafter 30");
            this.add(showButton, "wrap");
            this.add(this.calendarView);
            // Makes Enter in the dialog trigger Show.
            dialog.getRootPane().setDefaultButton(showButton);
            // The field starts with the year the view already shows.
            this.yearField.setValue(this.calendarView.getYear());
        }

        /**
         * Sets the focus on the year field.
         */
        public void focusYearField() {
            this.yearField.requestFocusInWindow();
        }

        /**
         * Shows the calendar for the entered year when the show button is pressed.
         */
        private class YearFieldListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent event) {
                final int year = YearPanel.this.yearField.getValue();
                // Zero and negative values leave the calendar unchanged and show a warning
                // instead.
                if(year > 0) {
                    YearPanel.this.calendarView.setYear(year);
                } else {
                    Dialogs.showWarning(CalendarDialog.this, TextKeys.keyOf("Msg|InvalidYear"));
                }
                // Invalid text is selected so the user can simply type over it.
                if(YearPanel.this.yearField.hasInvalidValue()) {
                    YearPanel.this.yearField.selectAll();
                }
            }

        }

    }

    /**
     * Panel that represents a calendar month.
     */
    private static class MonthGrid extends BasePanel {

        private static final Color HEADER_COLOR = new Color(0, 0, 164);

        /**
         * 49 labels in row-major order, index = column + row × 7. Row 0 holds the weekday headers
         * and indices 7 to 48 hold the dates. Six date rows are enough: 31 days after a 6-cell
         * offset fill 37 of 42 cells.
         */
        private final JLabel[] dayLabels;

        private final int month;
        /**
         * Stays 0 until setYear is first called.
         */
        private int year;

        private Calendar calendar;

        /**
         * Constructor.
         * @param month January = 0 .. December = 11
         */
        public MonthGrid(final int month) {
            super();
            this.month = month;
            // Seven rows of seven with 5 pixel gaps, matching the dayLabels layout.
            this.setLayout(new GridLayout(7, 7, 5, 5));
            this.dayLabels = new JLabel[7 * 7];
            for(int i = 0; i < 7; i++) {
                for(int j = 0; j < 7; j++) {
                    final int index = j + i * 7;
                    if(i == 0) {
                        this.dayLabels[index] = new JLabel();
                        this.dayLabels[index].setForeground(HEADER_COLOR);
                    } else {
                        // The placeholder text is overwritten by updateDays.
                        this.dayLabels[index] = new JLabel("x");
                    }
                    this.dayLabels[index].setHorizontalAlignment(SwingConstants.CENTER);
                    this.add(this.dayLabels[index]);
                }
            }
            this.setBorder(ScrollPaneHelper.getEmptyBorder());
            this.initCalendar();
        }

        @Override
        public void updateUI() {
            super.updateUI();
            // The null check skips the rebuild if this runs before the constructor has created the
            // labels. Later calls rebuild the calendar, which reloads the locale-dependent weekday
            // names.
            if(this.dayLabels != null) {
                this.initCalendar();
            }
        }

        @Override
        public void setFont(final Font font) {
            // Applies the font to the day labels only, and skips this if the labels do not exist
            // yet.
            if(this.dayLabels != null) {
                for(int i = 0; i < 7 * 7; i++) {
                    this.dayLabels[i].setFont(font);
                }
            }
        }

        /**
         * Sets the year.
         * @param year the year
         */
        public void setYear(final int year) {
            this.year = year;
            this.calendar.set(Calendar.YEAR, year);
            this.updateDays();
        }

        private void initCalendar() {
            this.calendar = Calendar.getInstance(Settings.getInstance().getLocale());
            this.calendar.set(Calendar.MONTH, this.month);
            this.calendar.set(Calendar.YEAR, this.year);
            // Weeks start on Sunday only for the US locale and on Monday for every other locale.
            if(Settings.getInstance().getLocale().equals(Locale.US)) {
                this.calendar.setFirstDayOfWeek(Calendar.SUNDAY);
            } else {
                this.calendar.setFirstDayOfWeek(Calendar.MONDAY);
            }
            this.updateWeekdays();
            this.updateDays();
        }

        private void updateWeekdays() {
            final String[] shortDaysOfWeek = (new DateFormatSymbols(Settings.getInstance().getLocale())).getShortWeekdays();
            // day runs through the Calendar constants SUNDAY = 1 to SATURDAY = 7 and wraps from 7
            // back to 1, which match the indices of getShortWeekdays. A Monday start visits 2, 3,
            // 4, 5, 6, 7, 1.
            for(int i = 0, day = this.calendar.getFirstDayOfWeek(); i < 7; i++, day = day < 7 ? day + 1 : day - 6) {
                this.dayLabels[i].setText(shortDaysOfWeek[day]);
            }
        }

        private void updateDays() {
            final Calendar c = (Calendar)this.calendar.clone();
            final int firstDayOfWeek = c.getFirstDayOfWeek();
            c.set(Calendar.DATE, 1);
            int p = 0;
            // Number of blank cells before the 1st, wrapped into 0 to 6. With a Monday start (2)
            // and the 1st on a Sunday (1): 1 - 2 = -1, plus 7 gives 6 blanks.
            int x = c.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek;
            if(x < 0) {
                x += 7;
            }
            while(p < x) {
                this.dayLabels[p + 7].setVisible(false);
                this.dayLabels[p + 7].setText("");
                p++;
            }
            x = 0;
            // The limit is the 1st of the next month, so the loop takes the month length (28 to
            // 31, leap years included) from the calendar.
            c.add(Calendar.MONTH, 1);
            final Date limit = c.getTime();
            c.add(Calendar.MONTH, -1);
            Date date = c.getTime();
            while(date.before(limit)) {
                this.dayLabels[p + x + 7].setText(Integer.toString(x + 1));
                this.dayLabels[p + x + 7].setVisible(true);
                x++;
                c.add(Calendar.DATE, 1);
                date = c.getTime();
            }
            // p now points just past the last day; every cell from there to index 48 is hidden.
            p += x;
            x = p + 7;
            while(x < 49) {
                this.dayLabels[x].setVisible(false);
                this.dayLabels[x].setText("");
                x++;
            }
        }

    }

}
