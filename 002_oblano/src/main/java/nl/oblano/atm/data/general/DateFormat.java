package nl.oblano.atm.data.general;

import java.text.DateFormatSymbols;
import java.util.Locale;

import nl.oblano.atm.data.genealogy.HistoricalDate;

/**
 * This type defines the formats in which dates are written. The short formats use numbers
 * separated by dashes in the order of their date style; the long formats spell the month name.
 * Unknown parts of a date are left out.
 */
public enum DateFormat {

  SHORT_DMY(DateStyle.DAY_MONTH_YEAR, false),
  SHORT_MDY(DateStyle.MONTH_DAY_YEAR, false),
  SHORT_YMD(DateStyle.YEAR_MONTH_DAY, false),
  LONG_DMY(DateStyle.DAY_MONTH_YEAR, true),
  LONG_MDY(DateStyle.MONTH_DAY_YEAR, true),
  LONG_YMD(DateStyle.YEAR_MONTH_DAY, true);

  private static DateFormat programFormat = SHORT_DMY;
  private static DateFormat reportFormat = SHORT_DMY;

  /**
   * Returns the date format used in the program.
   *
   * @return the date format used in the program
   */
  public static DateFormat getProgramFormat() {
    return programFormat;
  }

  /**
   * Sets the date format used in the program.
   *
   * @param format the date format to set
   */
  public static void setProgramFormat(final DateFormat format) {
    programFormat = format;
  }

  /**
   * Returns the date format used in reports.
   *
   * @return the date format used in reports
   */
  public static DateFormat getReportFormat() {
    return reportFormat;
  }

  /**
   * Sets the date format used in reports.
   *
   * @param format the date format to set
   */
  public static void setReportFormat(final DateFormat format) {
    reportFormat = format;
  }

  private final DateStyle dateStyle;
  private final boolean longFormat;

  DateFormat(final DateStyle dateStyle, final boolean longFormat) {
    this.dateStyle = dateStyle;
    this.longFormat = longFormat;
  }

  /**
   * Returns the date style (order of day, month and year) of this format.
   *
   * @return the date style of this format
   */
  public DateStyle getDateStyle() {
    return dateStyle;
  }

  /**
   * Formats the given date without era. A date without year gives an empty text; an unknown
   * month leaves out month and day, and an unknown day leaves out the day.
   *
   * @param date   the date
   * @param locale the locale of the month names of the long formats (null for the default locale)
   * @return the formatted date
   */
  public String format(final HistoricalDate date, final Locale locale) {
    if (!date.hasYear()) {
      return "";
    }
    final String year = String.valueOf(date.getYear());
    String month = null;
    String day = null;
    if (date.getMonth() >= 0 && date.getMonth() <= 11) {
      if (longFormat) {
        month = DateFormatSymbols.getInstance(locale == null ? Locale.getDefault() : locale)
                .getMonths()[date.getMonth()];
      } else {
        month = String.format("%02d", date.getMonth() + 1);
      }
      if (date.getDay() > 0) {
        day = longFormat ? String.valueOf(date.getDay()) : String.format("%02d", date.getDay());
      }
    }
    final String separator = longFormat ? " " : "-";
    final StringBuilder text = new StringBuilder();
    switch (dateStyle) {
      case DAY_MONTH_YEAR -> {
        if (day != null) {
          text.append(day).append(separator);
        }
        if (month != null) {
          text.append(month).append(separator);
        }
        text.append(year);
      }
      case MONTH_DAY_YEAR -> {
        if (month != null) {
          text.append(month).append(separator);
        }
        if (day != null) {
          text.append(day).append(longFormat ? ", " : separator);
        }
        text.append(year);
      }
      default -> {
        text.append(year);
        if (month != null) {
          text.append(separator).append(month);
        }
        if (day != null) {
          text.append(separator).append(day);
        }
      }
    }
    return text.toString();
  }

}
