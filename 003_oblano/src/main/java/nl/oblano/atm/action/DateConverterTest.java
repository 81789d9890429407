/*
 * Checks the date converter by converting Gregorian dates to Republican dates and back, printing
 * each input, expected value, result and round-trip check to standard output, with "ERROR" after
 * any mismatch. actionPerformed first runs a fixed table of known date pairs, including two dates
 * outside the supported range. It then derives the first day of each Republican year from 1 to 14
 * and checks it together with the Gregorian days just before and after it. Nothing is asserted or
 * thrown; a reader judges the outcome from the printed lines.
 */
package nl.oblano.atm.action;

import static nl.oblano.atm.calendar.GregorianDate.Month.APRIL;
import static nl.oblano.atm.calendar.GregorianDate.Month.DECEMBER;
import static nl.oblano.atm.calendar.GregorianDate.Month.FEBRUARY;
import static nl.oblano.atm.calendar.GregorianDate.Month.JANUARY;
import static nl.oblano.atm.calendar.GregorianDate.Month.JULY;
import static nl.oblano.atm.calendar.GregorianDate.Month.NOVEMBER;
import static nl.oblano.atm.calendar.GregorianDate.Month.OCTOBER;
import static nl.oblano.atm.calendar.GregorianDate.Month.SEPTEMBER;
import static nl.oblano.atm.calendar.RepublicanDate.RepublicanMonth.BRUMAIRE;
import static nl.oblano.atm.calendar.RepublicanDate.RepublicanMonth.FRUCTIDOR;
import static nl.oblano.atm.calendar.RepublicanDate.RepublicanMonth.GERMINAL;
import static nl.oblano.atm.calendar.RepublicanDate.RepublicanMonth.MESSIDOR;
import static nl.oblano.atm.calendar.RepublicanDate.RepublicanMonth.NIVOSE;
import static nl.oblano.atm.calendar.RepublicanDate.RepublicanMonth.PLUVIOSE;
import static nl.oblano.atm.calendar.RepublicanDate.RepublicanMonth.SANSCULOTTIDE;
import static nl.oblano.atm.calendar.RepublicanDate.RepublicanMonth.THERMIDOR;
import static nl.oblano.atm.calendar.RepublicanDate.RepublicanMonth.VENDEMIAIRE;

import java.awt.event.ActionEvent;

import nl.oblano.application.action.BaseAction;
import nl.oblano.atm.calendar.CalendarConverter;
import nl.oblano.atm.calendar.GregorianDate;
import nl.oblano.atm.calendar.RepublicanDate;
import nl.oblano.exception.AppException;
import nl.oblano.text.RawText;

/**
 * Test for the date converter.
 */
public final class DateConverterTest extends BaseAction {

	public DateConverterTest() {
		setName( new RawText( "Test date converter" ) );
	}

	/**
	 * Runs this action.
	 * @param e the action event
	 */
	@Override
	public void actionPerformed( final ActionEvent e ) {
		// Each entry pairs a Gregorian date with its expected Republican date, chosen around month
		// and year boundaries. For example, 16 September 1793 is Fructidor 30 of year 1, and the
		// next day is the first complementary day, SANSCULOTTIDE 1. The SANSCULOTTIDE 6 entries
		// for years 3, 7 and 11 cover years that have a sixth complementary day.
		DateConversion[] dateConversions = {
				new DateConversion( new GregorianDate( 1792, SEPTEMBER, 22 ), new RepublicanDate( 1, VENDEMIAIRE, 1 ) ),
				new DateConversion( new GregorianDate( 1792, SEPTEMBER, 25 ), new RepublicanDate( 1, VENDEMIAIRE, 4 ) ),
				new DateConversion( new GregorianDate( 1792, OCTOBER, 25 ), new RepublicanDate( 1, BRUMAIRE, 4 ) ),
				new DateConversion( new GregorianDate( 1793, SEPTEMBER, 12 ), new RepublicanDate( 1, FRUCTIDOR, 26 ) ),
				new DateConversion( new GregorianDate( 1793, SEPTEMBER, 15 ), new RepublicanDate( 1, FRUCTIDOR, 29 ) ),
				new DateConversion( new GregorianDate( 1793, SEPTEMBER, 16 ), new RepublicanDate( 1, FRUCTIDOR, 30 ) ),
				new DateConversion( new GregorianDate( 1793, SEPTEMBER, 17 ), new RepublicanDate( 1, SANSCULOTTIDE, 1 ) ),
				new DateConversion( new GregorianDate( 1793, SEPTEMBER, 18 ), new RepublicanDate( 1, SANSCULOTTIDE, 2 ) ),
				new DateConversion( new GregorianDate( 1793, SEPTEMBER, 19 ), new RepublicanDate( 1, SANSCULOTTIDE, 3 ) ),
				new DateConversion( new GregorianDate( 1793, SEPTEMBER, 20 ), new RepublicanDate( 1, SANSCULOTTIDE, 4 ) ),
				new DateConversion( new GregorianDate( 1793, SEPTEMBER, 21 ), new RepublicanDate( 1, SANSCULOTTIDE, 5 ) ),
				new DateConversion( new GregorianDate( 1793, SEPTEMBER, 22 ), new RepublicanDate( 2, VENDEMIAIRE, 1 ) ),
				new DateConversion( new GregorianDate( 1793, SEPTEMBER, 23 ), new RepublicanDate( 2, VENDEMIAIRE, 2 ) ),
				new DateConversion( new GregorianDate( 1794, NOVEMBER, 12 ), new RepublicanDate( 3, BRUMAIRE, 22 ) ),
				new DateConversion( new GregorianDate( 1795, SEPTEMBER, 21 ), new RepublicanDate( 3, SANSCULOTTIDE, 5 ) ),
				new DateConversion( new GregorianDate( 1795, SEPTEMBER, 22 ), new RepublicanDate( 3, SANSCULOTTIDE, 6 ) ),
				new DateConversion( new GregorianDate( 1796, OCTOBER, 6 ), new RepublicanDate( 5, VENDEMIAIRE, 15 ) ), 
				new DateConversion( new GregorianDate( 1797, JANUARY, 31 ), new RepublicanDate( 5, PLUVIOSE, 12 ) ),
				new DateConversion( new GregorianDate( 1797, FEBRUARY, 1 ), new RepublicanDate( 5, PLUVIOSE, 13 ) ),
				new DateConversion( new GregorianDate( 1797, FEBRUARY, 12 ), new RepublicanDate( 5, PLUVIOSE, 24 ) ),
				new DateConversion( new GregorianDate( 1797, APRIL, 12 ), new RepublicanDate( 5, GERMINAL, 23 ) ),
				new DateConversion( new GregorianDate( 1797, JULY, 12 ), new RepublicanDate( 5, MESSIDOR, 24 ) ),
				new DateConversion( new GregorianDate( 1797, JULY, 18 ), new RepublicanDate( 5, MESSIDOR, 30 ) ),
				new DateConversion( new GregorianDate( 1797, JULY, 19 ), new RepublicanDate( 5, THERMIDOR, 1 ) ),
				new DateConversion( new GregorianDate( 1799, SEPTEMBER, 22 ), new RepublicanDate( 7, SANSCULOTTIDE, 6 ) ),
				new DateConversion( new GregorianDate( 1803, SEPTEMBER, 22 ), new RepublicanDate( 11, SANSCULOTTIDE, 5 ) ),
				new DateConversion( new GregorianDate( 1803, SEPTEMBER, 23 ), new RepublicanDate( 11, SANSCULOTTIDE, 6 ) ),
				new DateConversion( new GregorianDate( 1805, DECEMBER, 31 ), new RepublicanDate( 14, NIVOSE, 10 ) ),
				// Out of range
				new DateConversion( new GregorianDate( 1792, SEPTEMBER, 21 ), "-> just outside range" ),
				new DateConversion( new GregorianDate( 1806, JANUARY, 1 ), "-> just outside range" )
		};
		// check the dates listed above
		for( DateConversion dateConversion : dateConversions ) {
			// Each check prints its own block and handles its own AppException, so a failing entry
			// does not stop the remaining entries.
			dateConversion.runCheck();
		}
		/* Check the first day of each republican year and the days just before and after it. */
		for( int year = 1; year < 15; year++ ) {
			// A separator marks each Republican year, so the three checks for one year appear
			// grouped.
			System.out.println("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
			try {
				// Converting Vendemiaire 1 back to Gregorian gives the year's first day without
				// hard-coding it. The two-argument constructors then take a year and a day-of-year
				// number, so gd1 and gd2 are the days just before and after it.
				GregorianDate gd = CalendarConverter.toGregorian( new RepublicanDate( year, VENDEMIAIRE, 1 ) );
				GregorianDate gd1 = new GregorianDate( gd.getYear(), gd.getDayOfYear() -1);
				GregorianDate gd2 = new GregorianDate( gd.getYear(), gd.getDayOfYear() + 1 );
				// These checks pass no expected value, so they only test that converting there and
				// back returns the same Gregorian date.
				new DateConversion( gd ).runCheck();
				new DateConversion( gd1 ).runCheck();
				new DateConversion( gd2 ).runCheck();
			}
			catch( AppException ae ) {
				System.out.println( ae.getMessage() );
			}
		}
	}

	/**
	 * One test case: a Gregorian input and, optionally, the expected Republican result as text.
	 */
	private static class DateConversion {

		private final GregorianDate gd;
		/**
		 * Holds the expected result as text; null means only the round trip is checked.
		 */
		private final String expected;

		DateConversion( final GregorianDate gd, final String expected ) {
			this.gd = gd;
			this.expected = expected;
		}

		/**
		 * The expected date is stored as its toString text because runCheck compares results as
		 * strings.
		 */
		DateConversion( final GregorianDate gd, final RepublicanDate rd ) {
			this.gd = gd;
			this.expected = rd.toString();
		}

		/**
		 * Used for derived dates whose Republican value is not known in advance.
		 */
		DateConversion( final GregorianDate gd ) {
			this.gd = gd;
			this.expected = null;
		}

		/**
		 * Converts gd to Republican, then converts that result back to Gregorian. The result is
		 * flagged when its text differs from expected, and the check line is flagged when the
		 * round trip does not give back the input date.
		 */
		void runCheck() {
			try {
				System.out.println( "---------------------------------------------" );
				System.out.println( "Input    " + gd );
				if( expected != null ){
					System.out.println( "Expected " + expected );
				}
				RepublicanDate rd = CalendarConverter.toRepublican( gd );
				GregorianDate resultGd = CalendarConverter.toGregorian( rd );
				String resultError = "";
				// When expected is null, equals returns false, so this always marks an error; the
				// null test below clears it again.
				if( !rd.toString().equals( expected ) ) {
					resultError = "     -> ERROR";
				}
				String checkError = "";
				if( !resultGd.toString().equals( gd.toString() ) ) {
					checkError = "     -> ERROR";
				}
				if( expected == null ) {
					resultError = "";
				}
				// The Result and Check lines are printed only when both conversions succeed.
				System.out.println( "Result   " + rd + resultError );
				System.out.println( "Check    " + resultGd + checkError );
			}
			catch( AppException ae ) {
				System.out.println( ae.getMessage() );
			}
		}
	}

}
