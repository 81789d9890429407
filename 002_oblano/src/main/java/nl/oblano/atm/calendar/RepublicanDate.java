/*
 * Holds a French Republican date as year, month and day, where month number 12 stands for the
 * complementary days at the end of the year. For that month, the constructor derives the named
 * complementary day from the day number, and toString then prints that name instead of day and
 * month. toString always renders the year in Roman numerals through RomanNumerals. monthFromNumber
 * maps the zero-based month numbers computed by DateConverter back to constants.
 */
package nl.oblano.atm.calendar;

/**
 * Class for representing a French Revolutionary Calendar (fr: Calendrier républicain) date.
 */
public final class RepublicanDate {

    /**
     * The 12 months and the 5 or 6 complementary days
     * of the French Revolutionary Calendar.
     */
    public enum RepublicanMonth {
        VENDEMIAIRE(0, "Vendémiaire"),
        BRUMAIRE(1, "Brumaire"),
        FRIMAIRE(2, "Frimaire"),
        NIVOSE(3, "Nivôse"),
        PLUVIOSE(4, "Pluviôse"),
        VENTOSE(5, "Ventôse"),
        GERMINAL(6, "Germinal"),
        FLORIAL(7, "Florial"),
        PRAIRIAL(8, "Prairial"),
        MESSIDOR(9, "Messidor"),
        THERMIDOR(10, "Thermidor"),
        FRUCTIDOR(11, "Fructidor"),
        /**
         * Covers the days after Fructidor; its label is empty because those days are printed by
         * their ComplementaryDay name.
         */
        SANSCULOTTIDE(12, "");

        private final int number;
        private final String label;

        RepublicanMonth(final int number, final String label) {
            this.number = number;
            this.label = label;
        }

        public int getNumber() {
            return number;
        }

        @Override
        public String toString() {
            return label;
        }

    }


    /**
     * The complementary days of the French Republican Calendar.
     */
    public enum ComplementaryDay {

        /**
         * Numbers start at 1 so they match the day value of a date in the complementary period.
         */
        JOUR_DE_LA_VERTU(1, "Jour de la vertu"),
        JOUR_DU_GENIE(2, "Jour du génie"),
        JOUR_DU_TRAVAIL(3, "Jour du travail"),
        JOUR_DE_L_OPINION(4, "Jour de l'opinion"),
        JOUR_DES_RECOMPENSES(5, "Jour des récompenses"),
        JOUR_DE_LA_REVOLUTION(6, "Jour de la révolution");

        private final int number;
        private final String label;

        ComplementaryDay(final int number, final String label) {
            this.number = number;
            this.label = label;
        }

        public int getNumber() {
            return number;
        }

        @Override
        public String toString() {
            return label;
        }

    }


    private final int year;
    private final RepublicanMonth month;
    private final int day;
    /**
     * Non-null only when the month is SANSCULOTTIDE and the day is 1 to 6.
     */
    private final ComplementaryDay complementaryDay;


    public RepublicanDate(final int year, final RepublicanMonth month, final int day) {
        this.year = year;
        this.month = month;
        this.day = day;

        if (month == RepublicanMonth.SANSCULOTTIDE) {
            // A day outside 1 to 6 matches no constant and leaves this null.
            complementaryDay = complementaryDayFromNumber(day);
        } else {
            complementaryDay = null;
        }
    }


    public int getYear() {
        return year;
    }


    public RepublicanMonth getMonth() {
        return month;
    }


    public ComplementaryDay getComplementaryDay() {
        return complementaryDay;
    }

    public int getDay() {
        return day;
    }

    /**
     * Returns the day of the year. The year starts on 1 vendémiaire
     * and can be 365 or 366 days long. So the last day of the year has
     * value 365 or 366.
     *
     * @return the day of the year
     */
    public int getDayOfYear() {
        // For example, 12 Nivôse gives 3 * 30 + 12 = 102, and the sixth complementary day gives 12
        // * 30 + 6 = 366.
        return month.getNumber() * 30 + day;
    }


    @Override
    public String toString() {
        if (complementaryDay != null) {
            // Prints, for example, "Jour du génie II", with no day number or month.
            return complementaryDay + " " + RomanNumerals.toRoman(year);
        }
        // Prints, for example, "12 Nivôse I".
        return day + " " + month + " " + RomanNumerals.toRoman(year);
    }


    /**
     * Returns null for numbers outside 0 to 12.
     */
    public static RepublicanMonth monthFromNumber(final int number) {
        for (RepublicanMonth m: RepublicanMonth.class.getEnumConstants()) {
            if (m.getNumber() == number) {
                return m;
            }
        }
        return null;
    }

    private static ComplementaryDay complementaryDayFromNumber(final int number) {
        for (ComplementaryDay cd: ComplementaryDay.class.getEnumConstants()) {
            if (cd.getNumber() == number) {
                return cd;
            }
        }
        return null;
    }

}
