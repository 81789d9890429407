/*
 * Converts dates in both directions between the French republican calendar and the Gregorian
 * calendar, in a non-modal window with only a close button. Each side has day, month and year
 * boxes plus a Convert button. Both buttons share one ConvertListener, which tells them apart by
 * action command, reads one side through DateConversionPanel's getter and writes the result to the
 * other side through its setter. LeapDayListener adds or removes the leap complementary day when
 * the republican year changes. DateSyncListener forwards Gregorian year and month changes to the
 * day box, so its day range always fits the chosen month.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.BookmarkBar;
import nl.oblano.application.swing.components.LocalizedButton;
import nl.oblano.application.swing.components.TitledPanel;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.calendar.DateConverter;
import nl.oblano.atm.calendar.GregorianDate;
import nl.oblano.atm.calendar.RepublicanDate;
import nl.oblano.atm.calendar.RomanNumerals;
import nl.oblano.messages.Literals;
import nl.oblano.util.InvalidInputException;

/**
 * Dialog for converting between French republican and Gregorian dates.
 */
public final class DateConversionDialog extends AtmDialog {

    public DateConversionDialog(final MainWindow app) {

        super(app);

        this.setDialogTitle(Literals.literal("Title|DateConversion"));
        // Non-modal, so the user can keep working in the main window while converting dates.
        this.setModal(false);

        final DateConversionPanel converterPanel = new DateConversionPanel();
        // The cancel button doubles as the only button and is relabelled Close, because there is
        // nothing to confirm.
        this.setCancelText(Literals.literal("Button|Close"));
        final BookmarkBar buttonPanel = new BookmarkBar(this.getCancelButton());

        this.add(converterPanel, BorderLayout.CENTER);
        this.add(buttonPanel, BorderLayout.SOUTH);

        this.pack();
        this.setResizable(false);
    }


    private class DateConversionPanel extends TooltipPanel {

        private final JComboBox<Integer> dayBox;
        private final MonthComboBox republicanMonthBox;
        private final JComboBox<String> republicanYearBox;
        private final DayOfMonthComboBox dayOfMonth;
        private final JComboBox<GregorianDate.GregorianMonth> gregorianMonths;
        private final JComboBox<Integer> gregorianYears;

        public DateConversionPanel() {

            super();

            // Holds days 1 to 30, one full republican month.
            this.dayBox = new JComboBox<>();
            for (int i = 1; i < 31; i++) {
                this.dayBox.addItem(i);
            }
            this.republicanMonthBox = new MonthComboBox();
            // A complementary day has no separate day number, so the day box is hidden whenever
            // one is selected in place of a month.
            this.republicanMonthBox.addActionListener(e -> this.dayBox.setVisible(
                    this.republicanMonthBox.getSelectedItem() instanceof RepublicanDate.RepublicanMonth));
            this.republicanYearBox = new JComboBox<>();
            // The listener is registered before the years are added, so adding year I (the first
            // item, which becomes selected) already runs it and drops the leap day from the month
            // box.
            this.republicanYearBox.addActionListener(new LeapDayListener());
            for (int i = 1; i < 15; i++) {
                this.republicanYearBox.addItem(RomanNumerals.toRoman(i));
            }
            final DateSyncListener dateSyncListener = new DateSyncListener();
            this.dayOfMonth = new DayOfMonthComboBox();
            this.gregorianMonths = new JComboBox<>(GregorianDate.GregorianMonth.class.getEnumConstants());
            this.gregorianMonths.addActionListener(dateSyncListener);
            this.gregorianYears = new JComboBox<>();
            // As with the republican years, adding the first year selects it and fires the sync
            // listener, which gives the day box its first range.
            this.gregorianYears.addActionListener(dateSyncListener);
            // Years 1792 to 1806.
            for (int i = 1792; i < 1807; i++) {
                this.gregorianYears.addItem(i);
            }

            // One listener serves both buttons; the action commands set below decide the
            // direction.
            final ConvertListener convertListener = new ConvertListener();

            final LocalizedButton fr2grButton = new LocalizedButton(Literals.literal("Button|Convert"));
            fr2grButton.addActionListener(convertListener);
            fr2grButton.setActionCommand("French Republican to Gregorian");

            final LocalizedButton gr2frButton = new LocalizedButton(Literals.literal("Button|Convert"));
            gr2frButton.addActionListener(convertListener);
            gr2frButton.setActionCommand("Gregorian to French Republican");

            final TitledPanel republicanPanel = new TitledPanel(
                    Literals.literal("Header|FrenchRepublicanCalendar"));
            republicanPanel.setLayout(new MigLayout("insets 5, gapy 20!, wrap 1"));
            republicanPanel.add(this.dayBox, "split 3");
            republicanPanel.add(this.republicanMonthBox);
            republicanPanel.add(this.republicanYearBox);
            republicanPanel.add(fr2grButton, "center");

            final TitledPanel gregorianPanel = new TitledPanel(
                    Literals.literal("Header|GregorianCalendar"));
            gregorianPanel.setLayout(new MigLayout("insets 5, gapy 20!, wrap 1"));
            gregorianPanel.add(this.dayOfMonth, "split 3");
            gregorianPanel.add(this.gregorianMonths);
            gregorianPanel.add(this.gregorianYears);
            gregorianPanel.add(gr2frButton, "center");

            this.setLayout(new BorderLayout(5, 5));
            this.add(republicanPanel, BorderLayout.WEST);
            this.add(gregorianPanel, BorderLayout.EAST);

            final RepublicanDate republicanDate = new RepublicanDate(
                    1, RepublicanDate.RepublicanMonth.VENDEMIAIRE, 1);
            try {
                this.setRepublicanDate(republicanDate);
                this.setGregorianDate(DateConverter.toGregorian(republicanDate));
            } catch (Exception e) {
                // ignore
            }
          }


        /**
         * Builds a republican date from the three boxes. When a complementary day is selected, the
         * month stays SANSCULOTTIDE and its day number replaces the day box value. For example, a
         * complementary day whose number is 2 in year III gives RepublicanDate(3, SANSCULOTTIDE,
         * 2). fromRoman can throw InvalidInputException.
         */
        public RepublicanDate getRepublicanDate() throws InvalidInputException {
            int day = (Integer)this.dayBox.getSelectedItem();
            RepublicanDate.RepublicanMonth month = RepublicanDate.RepublicanMonth.SANSCULOTTIDE;
            final Object selected = this.republicanMonthBox.getSelectedItem();
            if (selected instanceof RepublicanDate.RepublicanMonth) {
                month = (RepublicanDate.RepublicanMonth)selected;
            } else if (selected instanceof RepublicanDate.ComplementaryDay) {
                day = ((RepublicanDate.ComplementaryDay)selected).getNumber();
            }
            final String year = (String)this.republicanYearBox.getSelectedItem();
            return new RepublicanDate(RomanNumerals.fromRoman(year), month, day);
        }


        public void setRepublicanDate(final RepublicanDate date) {
            // The year is set first because that fires LeapDayListener, which adds or removes the
            // leap day before the month box is searched for the date's month or complementary day.
            this.republicanYearBox.setSelectedItem(RomanNumerals.toRoman(date.getYear()));
            Enum monthOrDay = date.getMonth();
            // Complementary days have no month entry of their own, so the matching complementary
            // day constant is selected in the month box.
            if (monthOrDay == RepublicanDate.RepublicanMonth.SANSCULOTTIDE) {
                monthOrDay = date.getComplementaryDay();
            }
            this.republicanMonthBox.setSelectedItem(monthOrDay);
            // The day is set even for a complementary day, but visibility is updated right after
            // to match the selected month or day.
            this.dayBox.setSelectedItem(date.getDay());
            this.dayBox.setVisible(monthOrDay instanceof RepublicanDate.RepublicanMonth);
        }


        /**
         * Reads year, month and day straight from the Gregorian boxes; the day box only offers
         * days valid for the chosen month.
         */
        public GregorianDate getGregorianDate() {
            final int year = (Integer)this.gregorianYears.getSelectedItem();
            final GregorianDate.GregorianMonth month =
                    (GregorianDate.GregorianMonth)this.gregorianMonths.getSelectedItem();
            final int day = (Integer)this.dayOfMonth.getSelectedItem();
            return new GregorianDate(year, month, day);
        }


        public void setGregorianDate(final GregorianDate date) {
            // A copy is handed to the day box because setKeepingDay later changes its calendar in
            // place; sharing would alter the date passed in.
            final Calendar g = (Calendar)date.getCalendar().clone();
            // Selecting year and month fires DateSyncListener, which adjusts the day box's old
            // calendar. setCalendar comes last so the copied date replaces those changes.
            this.gregorianYears.setSelectedItem(date.getYear());
            this.gregorianMonths.setSelectedItem(date.getMonth());
            this.dayOfMonth.setCalendar(g);
        }


        private class ConvertListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent e) {
                try {
                    // Any command other than the republican-to-Gregorian one converts from
                    // Gregorian to republican.
                    if (e.getActionCommand().equals("French Republican to Gregorian")) {
                        setGregorianDate(DateConverter.toGregorian(getRepublicanDate()));
                    } else {
                        setRepublicanDate(DateConverter.toFrench(getGregorianDate()));
                    }
                } catch (Exception ex) {
                    MessageDialogs.showException(DateConversionDialog.this, ex);
                }
            }

        }


        private class LeapDayListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent e) {
                try {
                    final int year = RomanNumerals.fromRoman((String)republicanYearBox.getSelectedItem());
                    // Years III, VII and XI get the leap complementary day JOUR_DE_LA_REVOLUTION;
                    // every other year loses it.
                    republicanMonthBox.setIncludeSpecialDay(year == 3 || year == 7 || year == 11);
                } catch (Exception ex) {
                    MessageDialogs.showException(DateConversionDialog.this, ex);
                }
            }

        }


        private class DateSyncListener implements ActionListener {

            /**
             * Set while an event is being handled, so a nested event from the same listener
             * returns at once.
             */
            private boolean updating;

            private DateSyncListener() {
                this.updating = false;
            }

            @Override
            public void actionPerformed(final ActionEvent e) {
                if (this.updating) {
                    return;
                }
                this.updating = true;

                // A year change can alter February's length, and a month change alters the day
                // range; both keep the selected day where it still fits.
                if (e.getSource() == gregorianYears) {
                    dayOfMonth.setYear((Integer)gregorianYears.getSelectedItem());
                } else if (e.getSource() == gregorianMonths) {
                    dayOfMonth.setMonth((GregorianDate.GregorianMonth)gregorianMonths.getSelectedItem());
                }

                this.updating = false;
            }
        }
    }


    private static class MonthComboBox extends JComboBox<Object> {

        /**
         * Starts true because the constructor adds every complementary day, including the leap
         * day.
         */
        private boolean includeSpecialDay;

        MonthComboBox() {
            super();
            this.includeSpecialDay = true;
            // SANSCULOTTIDE is left out because its days are listed one by one as complementary
            // days after the twelve months.
            for (final RepublicanDate.RepublicanMonth month: RepublicanDate.RepublicanMonth.class.getEnumConstants()) {
                if (month != RepublicanDate.RepublicanMonth.SANSCULOTTIDE) {
                    this.addItem(month);
                }
            }
            final RepublicanDate.ComplementaryDay[] days = RepublicanDate.ComplementaryDay.class.getEnumConstants();
            for (final RepublicanDate.ComplementaryDay day: days) {
                this.addItem(day);
            }
        }


        public void setIncludeSpecialDay(final boolean status) {
            // Returns at once when nothing changes, so repeated calls never add the leap day twice
            // or try to remove it when it is absent.
            if (this.includeSpecialDay == status) {
                return;
            }
            this.includeSpecialDay = status;
            if (this.includeSpecialDay) {
                // The leap day is appended at the end of the list.
                this.addItem(RepublicanDate.ComplementaryDay.JOUR_DE_LA_REVOLUTION);
            } else {
                this.removeItem(RepublicanDate.ComplementaryDay.JOUR_DE_LA_REVOLUTION);
            }
        }

    }


    private static class DayOfMonthComboBox extends JComboBox<Integer> {

        /**
         * Starts at time zero and is later replaced by setCalendar. It is the only source of the
         * year and month used for the day range.
         */
        private Calendar calendar;
        private int minDay;
        private int maxDay;

        DayOfMonthComboBox() {
            super();
            // -1 never matches a real day, so the first updateDays call always fills the list.
            this.minDay = -1;
            this.maxDay = -1;
            this.calendar = Calendar.getInstance();
            this.calendar.setTimeInMillis(0L);
        }


        public void setCalendar(Calendar c) {
            this.calendar = c;
            this.updateDays();
        }


        public void setYear(int year) {
            this.setKeepingDay(Calendar.YEAR, year);
        }


        public void setMonth(GregorianDate.GregorianMonth month) {
            this.setKeepingDay(Calendar.MONTH, month.getIndex());
        }


        /**
         * Rebuilds the item list only when the month's actual day range differs from the last one,
         * then selects the calendar's current day. For example, going from January to March keeps
         * 1..31 and only reselects, while going to February 1793 rebuilds 1..28.
         */
        private void updateDays() {
            final int minDay = this.calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
            final int maxDay = this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (this.minDay != minDay || this.maxDay != maxDay) {
                this.minDay = minDay;
                this.maxDay = maxDay;
                this.removeAllItems();
                for (int i = minDay; i <= maxDay; i++) {
                    this.addItem(i);
                }
            }
            this.setSelectedItem(this.calendar.get(Calendar.DAY_OF_MONTH));
        }


        /**
         * Sets a calendar field; the selected day is kept within the range of the resulting month.
         */
        private void setKeepingDay(final int field, final int value) {
            // The day is read before the calendar changes, because a rebuild of the list would
            // lose the selection.
            final int day = this.selectedDay();
            // Moving to day 1 first keeps a lenient Calendar from rolling over. Without it, 31
            // January set to February would become 3 March.
            this.calendar.set(Calendar.DAY_OF_MONTH, 1);
            this.calendar.set(field, value);
            // Clamps to the new month's length; for example, 31 with February 1793 gives min(31,
            // 28) = 28.
            this.calendar.set(Calendar.DAY_OF_MONTH,
                    Math.min(day, this.calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
            this.updateDays();
        }


        private int selectedDay() {
            // Falls back to the calendar's day while the box is still empty.
            return this.getSelectedItem() instanceof Integer day ? day : this.calendar.get(Calendar.DAY_OF_MONTH);
        }
    }

}
