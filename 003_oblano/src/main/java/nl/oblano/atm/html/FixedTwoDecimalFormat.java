package nl.oblano.atm.html;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import nl.oblano.util.Locales;

/**
 * Class for a DecimalFormat instance that uses exactly two fraction digits.
 */
public final class FixedTwoDecimalFormat extends DecimalFormat {

    FixedTwoDecimalFormat() {

    super();

        // Symbols come from the number locale, so the decimal separator follows that setting. With
        // exactly two fraction digits, 1.5 prints as "1.50" or "1,50".
        setDecimalFormatSymbols(new DecimalFormatSymbols(Locales.getNumberLocale()));
        setMinimumFractionDigits(2);
        setMaximumFractionDigits(2);
    }

}
