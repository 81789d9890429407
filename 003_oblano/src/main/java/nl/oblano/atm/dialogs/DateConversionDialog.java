/*
 * A non-modal tool that converts a date between the French Republican and Gregorian calendars in
 * either direction. Each side has day, month and year boxes and a Convert button. ConvertListener
 * uses the button's action command to read one side, convert it with CalendarConverter and write
 * the result into the other side. Listeners keep the choices consistent. The Republican year adds
 * or removes the revolution day, an extra day hides the day box, and a Gregorian month or year
 * change rebuilds the day list. The panels start at year 1, Vendémiaire, day 1 and its Gregorian
 * equivalent.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.calendar.CalendarConverter;
import nl.oblano.atm.calendar.GregorianDate;
import nl.oblano.atm.calendar.RepublicanDate;
import nl.oblano.atm.calendar.RepublicanYearFormat;
import nl.oblano.application.swing.components.ActionButton;
import nl.oblano.application.swing.components.BasePanel;
import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.swing.components.TitledPanel;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.errors.AppException;
import nl.oblano.text.TextKeys;

/**
 * This class implements the French Republican Calendar dialog.
 */

public final class DateConversionDialog extends BaseDialog {

    public DateConversionDialog(final MainWindow application) {

        super(application);

        setTitleSource(TextKeys.keyOf("Title|DateConversion"));

        setResizable(false);

        // Non-modal, so the main window stays usable while the converter is open.
        setModal(false);

        final CalendarPanel calendarPanel = new CalendarPanel();

        // The cancel button, relabelled Close, is the only button, since the dialog returns
        // nothing.
        setCancelText(TextKeys.keyOf("Button|Close"));

        final ButtonBar buttonBar = new ButtonBar(
            getCancelButton());

        add(calendarPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }


    /**
     * This class implements the calendar panel.
     */

    private class CalendarPanel extends BasePanel {

        private final JComboBox<Integer> republicanDayBox;
        private final MonthComboBox republicanMonthBox;
        private final JComboBox<String> republicanYearBox;

        private final DayComboBox gregorianDayBox;
        private final JComboBox<GregorianDate.GregorianMonth> gregorianMonthBox;
        private final JComboBox<Integer> gregorianYearBox;


        public CalendarPanel() {

            // Setup components

            this.republicanDayBox = new JComboBox<>();
            // Always holds 1 to 30; unlike the Gregorian day box, it is not rebuilt per month.
            for (int i = 0; i < 30; i++) {
                this.republicanDayBox.addItem(i + 1);
            }

            this.republicanMonthBox = new MonthComboBox();
            // An extra day needs no day number, so the day box shows only for a regular month.
            this.republicanMonthBox.addActionListener(e -> this.republicanDayBox.setVisible(
                this.republicanMonthBox.getSelectedItem() instanceof RepublicanDate.RepublicanMonth));

            this.republicanYearBox = new JComboBox<>();
            // Registered before the years are added, so the year selected first already passes
            // through it and sets the revolution day for that year.
            this.republicanYearBox.addActionListener(new MonthChangeListener());
            for (int i = 0; i < 15; i++) {
                this.republicanYearBox.addItem(RepublicanYearFormat.format(i + 1));
            }

            // One listener serves the Gregorian month and year boxes and tells them apart by event
            // source.
            final CalendarSyncListener syncListener = new CalendarSyncListener();

            this.gregorianDayBox = new DayComboBox();

            this.gregorianMonthBox =
                new JComboBox<>(GregorianDate.GregorianMonth.class.getEnumConstants());
            this.gregorianMonthBox.addActionListener(syncListener);

            this.gregorianYearBox = new JComboBox<>();
            this.gregorianYearBox.addActionListener(syncListener);
            // Gregorian years 1792 to 1807 inclusive.
            for (int i = 1792; i < 1808; i++) {
                this.gregorianYearBox.addItem(i);
            }

            final ConvertListener convertListener = new ConvertListener();
            final ActionButton toGregorianButton =
                new ActionButton(TextKeys.keyOf("Button|Convert"));
            // Both buttons share one listener. The action command strings set here must match the
            // string tested in ConvertListener, or the conversion runs toward the Republican
            // calendar.
            toGregorianButton.addActionListener(convertListener);
            toGregorianButton.setActionCommand("French Republican to Gregorian");
            final ActionButton toRepublicanButton =
                new ActionButton(TextKeys.keyOf("Button|Convert"));
            toRepublicanButton.addActionListener(convertListener);
            toRepublicanButton.setActionCommand("Gregorian to French Republican");

            // Layout components

            final TitledPanel republicanPanel = new TitledPanel(
                TextKeys.keyOf("Header|FrenchRepublicanCalendar"));
            // wrap 1 with split 3 puts the three boxes on one row and the button centred on the
            // next.
            republicanPanel.setLayout(new MigLayout("insets 5, gapy 20!, wrap 1"));
            republicanPanel.add(this.republicanDayBox, "split 3");
            republicanPanel.add(this.republicanMonthBox);
            republicanPanel.add(this.republicanYearBox);
            republicanPanel.add(toGregorianButton, "center");

            final TitledPanel gregorianPanel = new TitledPanel(
                TextKeys.keyOf("Header|GregorianCalendar"));
            gregorianPanel.setLayout(new MigLayout("insets 5, gapy 20!, wrap 1"));
            gregorianPanel.add(this.gregorianDayBox, "split 3");
            gregorianPanel.add(this.gregorianMonthBox);
            gregorianPanel.add(this.gregorianYearBox);
            gregorianPanel.add(toRepublicanButton, "center");

            setLayout(new BorderLayout(5, 5));

            add(republicanPanel, BorderLayout.WEST);
            add(gregorianPanel, BorderLayout.EAST);

            // Set initial date

            final RepublicanDate republicanDate = new RepublicanDate(1, RepublicanDate.RepublicanMonth.VENDEMIAIRE, 1);
            // A failure while setting the start date is ignored, leaving the boxes at their first
            // items.
            try {
                setRepublicanDate(republicanDate);
                setGregorianDate(CalendarConverter.toGregorian(republicanDate));
            } catch (Exception e) {
                // ignore
            }
        }

        public RepublicanDate getRepublicanDate() throws AppException {
            final int day;
            final RepublicanDate.RepublicanMonth month;
            // Used only for a regular month; for an extra day both month and day come from the
            // month box.
            int sysDay = (Integer)this.republicanDayBox.getSelectedItem();
            RepublicanDate.RepublicanMonth sysMonth = RepublicanDate.RepublicanMonth.SANSCULOTTIDE;
            final Object selected = this.republicanMonthBox.getSelectedItem();
            // A regular month keeps the day box's value. An extra day whose getNumber() is 3 gives
            // SANSCULOTTIDE with day 3, whatever the day box shows.
            if (selected instanceof RepublicanDate.RepublicanMonth republicanMonth) {
                sysMonth = republicanMonth;
            } else if (selected instanceof RepublicanDate.ExtraDay extraDay) {
                sysDay = extraDay.getNumber();
            }
            day = sysDay;
            month = sysMonth;
            final String yearString = (String)this.republicanYearBox.getSelectedItem();
            // The year box holds formatted strings, so the year is parsed back to a number.
            final int year = RepublicanYearFormat.parse(yearString);
            return new RepublicanDate(year, month, day);
        }

        public void setRepublicanDate(final RepublicanDate republicanDate) {

            // The year is set first so its listener has already added or removed the revolution
            // day before the month box selection is made; otherwise that extra day might be
            // missing from the list.
            this.republicanYearBox.setSelectedItem(RepublicanYearFormat.format(republicanDate.getYear()));

            Enum<?> month = republicanDate.getMonth();
            // A SANSCULOTTIDE date is shown by selecting its extra day, since that month is not in
            // the month box.
            if (month == RepublicanDate.RepublicanMonth.SANSCULOTTIDE) {
                month = republicanDate.getExtraDay();
            }
            this.republicanMonthBox.setSelectedItem(month);

            this.republicanDayBox.setSelectedItem(republicanDate.getDay());
            this.republicanDayBox.setVisible(month instanceof RepublicanDate.RepublicanMonth);
        }

        public GregorianDate getGregorianDate() {
            final int year = (Integer)this.gregorianYearBox.getSelectedItem();
            final GregorianDate.GregorianMonth month =
                (GregorianDate.GregorianMonth)this.gregorianMonthBox.getSelectedItem();
            final int day = (Integer)this.gregorianDayBox.getSelectedItem();
            return new GregorianDate(year, month, day);
        }

        public void setGregorianDate(final GregorianDate gregorianDate) {
            // The copy keeps later edits made by the day box off the calendar held by
            // gregorianDate.
            final Calendar calendar = (Calendar)gregorianDate.getCalendar().clone();
            // Setting year and month fires the sync listener, and setCalendar then replaces the
            // day box's calendar with the full date.
            this.gregorianYearBox.setSelectedItem(gregorianDate.getYear());
            this.gregorianMonthBox.setSelectedItem(gregorianDate.getMonth());
            this.gregorianDayBox.setCalendar(calendar);
        }


        /**
         * This class implements the conversion action listener.
         */

        private class ConvertListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent e) {
                try {
                    // Any exception from reading, parsing or converting is reported, and the other
                    // side is left unchanged.
                    if (e.getActionCommand().equals("French Republican to Gregorian")) {
                        setGregorianDate(CalendarConverter.toGregorian(getRepublicanDate()));
                    } else {
                        setRepublicanDate(CalendarConverter.toRepublican(getGregorianDate()));
                    }
                } catch(Exception ex) {
                    Dialogs.showException(DateConversionDialog.this, ex);
                }
            }
        }


        /**
         * This class implements the action listener for the republican year box.
         */

        private class MonthChangeListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent e) {
                try {
                    final String yearString =
                        (String)republicanYearBox.getSelectedItem();
                    final int year = RepublicanYearFormat.parse(yearString);
                    // Years 3, 7 and 11 keep the revolution day; for year 4, for example, it is
                    // removed from the month box.
                    republicanMonthBox.setRevolutionDayEnabled(
                        year == 3 || year == 7 || year == 11);
                } catch (Exception ex) {
                    Dialogs.showException(DateConversionDialog.this, ex);
                }
            }
        }


        /**
         * This class implements the action listener for the calendar panel.
         */

        private class CalendarSyncListener implements ActionListener {

            /**
             * Set while an event is handled, so an event raised during that handling is ignored.
             */
            private boolean updating;

            @Override
            public void actionPerformed(final ActionEvent e) {
                if (this.updating) {
                    return;
                }
                this.updating = true;
                if (e.getSource() == gregorianYearBox) {
                    gregorianDayBox.setYear(
                        (Integer)gregorianYearBox.getSelectedItem());
                } else if (e.getSource() == gregorianMonthBox) {
                    gregorianDayBox.setMonth(
                        (GregorianDate.GregorianMonth)gregorianMonthBox.getSelectedItem());
                }
                this.updating = false;
            }
        }
    }


    /**
     * This class implements the custom combo box that displays the different month and extra day options.
     */

    private static class MonthComboBox extends JComboBox<Object> {

        /**
         * Starts true because the constructor adds every extra day, including the revolution day.
         */
        private boolean revolutionDayEnabled;


        MonthComboBox() {

            this.revolutionDayEnabled = true;

            // SANSCULOTTIDE is left out because its days appear as separate extra-day items
            // instead.
            for (final RepublicanDate.RepublicanMonth republicanMonth:
                RepublicanDate.RepublicanMonth.class.getEnumConstants()) {
                if (republicanMonth != RepublicanDate.RepublicanMonth.SANSCULOTTIDE) {
                    addItem(republicanMonth);
                }
            }

            for (final RepublicanDate.ExtraDay extraDay:
                RepublicanDate.ExtraDay.class.getEnumConstants()) {
                addItem(extraDay);
            }
        }

        public void setRevolutionDayEnabled(final boolean flag) {
            // The early return keeps the revolution day from being added twice or removed when
            // absent.
            if (this.revolutionDayEnabled == flag) {
                return;
            }
            this.revolutionDayEnabled = flag;
            if (this.revolutionDayEnabled) {
                // addItem appends, so a re-enabled revolution day goes to the end of the list,
                // after the other extra days.
                addItem(RepublicanDate.ExtraDay.JOUR_DE_LA_REVOLUTION);
            } else {
                removeItem(RepublicanDate.ExtraDay.JOUR_DE_LA_REVOLUTION);
            }
        }

    }


    /**
     * This class implements the day combo box for the set of days belonging to a certain month and year.
     */

    private static class DayComboBox extends JComboBox<Integer> {

        /**
         * Begins at epoch time zero; setCalendar supplies the shown date.
         */
        private Calendar calendar;

        /**
         * Starting at -1 makes the first updateDays always fill the list.
         */
        private int minDay = -1;
        private int maxDay = -1;


        DayComboBox() {
            super();
            this.calendar = Calendar.getInstance();
            this.calendar.setTimeInMillis(0);
        }

        /**
         * The given calendar is kept and changed by later setYear and setMonth calls.
         */
        public void setCalendar(final Calendar calendar) {
            this.calendar = calendar;
            updateDays();
        }

        /**
         * Sets the year
         * @param year the year
         */
        public void setYear(final int year) {
            setKeepingDay(Calendar.YEAR, year);
        }

        public void setMonth(final GregorianDate.GregorianMonth month) {
            setKeepingDay(Calendar.MONTH, month.getCalendarMonth());
        }

        /**
         * Sets a calendar field; the selected day is kept within the range of the resulting month.
         */
        private void setKeepingDay(final int field, final int value) {
            // The day is taken first and the calendar is moved to day 1, so changing the field
            // cannot spill into the next month. For example, 31 January 1793 switched to February
            // becomes day min(31, 28) = 28 instead of rolling into March.
            final int day = selectedDay();
            this.calendar.set(Calendar.DAY_OF_MONTH, 1);
            this.calendar.set(field, value);
            this.calendar.set(Calendar.DAY_OF_MONTH,
                Math.min(day, this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            updateDays();
        }

        private void updateDays() {
            final int newMinDay = this.calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
            final int newMaxDay = this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // The list is rebuilt only when the month length changes. Going from January to March
            // keeps the same 1 to 31 items.
            if (this.minDay != newMinDay || this.maxDay != newMaxDay) {
                this.minDay = newMinDay;
                this.maxDay = newMaxDay;
                removeAllItems();
                for (int i = newMinDay; i <= newMaxDay; i++) {
                    addItem(i);
                }
            }
            // Selecting after any rebuild restores the calendar's day, which the rebuild would
            // otherwise lose.
            setSelectedItem(this.calendar.get(Calendar.DAY_OF_MONTH));
        }

        private int selectedDay() {
            // Falls back to the calendar's day when nothing is selected, such as before the list
            // is first filled.
            return getSelectedItem() instanceof Integer day
                ? day : this.calendar.get(Calendar.DAY_OF_MONTH);
        }
    }

}
