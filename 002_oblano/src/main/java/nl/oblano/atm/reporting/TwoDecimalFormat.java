/*
 * Formats numbers with exactly two fraction digits and Locales.US symbols, so 3.5 becomes "3.50".
 */
package nl.oblano.atm.reporting;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import nl.oblano.util.Locales;

public final class TwoDecimalFormat extends DecimalFormat {

    TwoDecimalFormat() {
        setDecimalFormatSymbols(new DecimalFormatSymbols(Locales.US));
        setMinimumFractionDigits(2);
        setMaximumFractionDigits(2);
    }

}
