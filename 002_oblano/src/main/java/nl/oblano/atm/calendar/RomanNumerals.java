/*
 * Converts between integers and Roman numerals. toRoman builds the numeral one decimal digit at a
 * time from per-place symbol tables. fromRoman sums symbol values from right to left, subtracting
 * any symbol smaller than the one to its right.
 */
package nl.oblano.atm.calendar;

import nl.oblano.messages.MessageKey;
import nl.oblano.util.InvalidInputException;

/**
 * Converter utility to convert roman numerals.
 */
public final class RomanNumerals {

    private static final String[] ones = new String[]
            {"I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX"};
    private static final String[] tens = new String[]
            {"X", "XX", "XXX", "XL", "L", "LX", "LXX", "LXXX", "XC"};
    private static final String[] hundreds = new String[]
            {"C", "CC", "CCC", "CD", "D", "DC", "DCC", "DCCC", "CM"};
    private static final String[] thousands = new String[]
            {"M", "MM", "MMM"};
    /**
     * Indexed first by decimal place (0 for ones, 3 for thousands) and then by digit minus one.
     */
    private static final String[][] digitSymbols = new String[][]
            {ones, tens, hundreds, thousands};


    public static int fromRoman(final String roman) throws InvalidInputException {
        // Uppercasing lets lowercase input such as "xiv" parse; empty input yields 0.
        String r = roman.toUpperCase();
        int arabic = 0;
        int past = 0;
        for (int i = r.length() - 1; i >= 0; i--) {
            int v = symbolValue(r.charAt(i));
            if (v == -1) {
                throw new InvalidInputException(new MessageKey("Msg|NoRomanNumber", roman));
            }
            if (past > v) {
                arabic -= v;
            } else {
                arabic += v;
            }
            past = v;
        }
        return arabic;
    }


    public static String toRoman(final int c) {

        // The thousands table stops at MMM, so values outside 1 to 3999 return "?" instead of a
        // numeral.
        if (c < 1 || c > 3999) {
            return "?";
        }

        String roman = "";
        int c0 = c;
        // Symbols are prepended from ones upward: for 14, digit 4 gives "IV", then digit 1 gives
        // "X" + "IV" = "XIV".
        for (int i = 0; i < 4; i++) {
            int digit = c0 % 10;
            if (digit > 0) {
                roman = digitSymbols[i][digit - 1] + roman;
            }
            c0 = (c0 - digit) / 10;
        }
        return roman;
    }


    private static int symbolValue(final char c) {
        switch (c) {
            case 'I':
                return 1;
            case 'V':
                return 5;
            case 'X':
                return 10;
            case 'L':
                return 50;
            case 'C':
                return 100;
            case 'D':
                return 500;
            case 'M':
                return 1000;
            default:
                // -1 marks a character that is not a Roman symbol; fromRoman turns it into an
                // InvalidInputException.
                return -1;
        }
    }

}
