/*
 * Folds one character to an unaccented capital: plain A–Z come back unchanged, the listed accented
 * capitals and Ç come back as their base letter, and any other character yields an empty string.
 */
package nl.oblano.atm.helpers;

public final class AccentFolder {

  private static final String[] aVariants = new String[] { "À", "Á", "Â", "Ã", "Ä", "Å", "Æ" };
  private static final String[] eVariants = new String[] { "È", "É", "Ê", "Ë" };
  private static final String[] iVariants = new String[] { "Ì", "Í", "Î", "Ï" };
  private static final String[] oVariants = new String[] { "Ò", "Ó", "Ô", "Õ", "Ö", "Ø" };
  private static final String[] uVariants = new String[] { "Ù", "Ú", "Û", "Ü" };
  private static final String[] cVariants = new String[] { "Ç" };

  public static String foldAccent( final char c ) {

    // Only ASCII capitals pass through here; lowercase letters, digits, spaces and accented
    // lowercase letters match no table below and end as an empty string.
    if( c >= 'A' && c <= 'Z' ) {
      return "" + c;
    }

    final String s = "" + c;

    // The char was turned into a one-character String so each table can be scanned with equals in
    // turn; Æ folds to the single letter A.
    for( String i: aVariants ) {
      if( s.equals( i ) ) {
        return "A";
      }
    }

    for( String i: eVariants ) {
      if( s.equals( i ) ) {
        return "E";
      }
    }

    for( String i: iVariants ) {
      if( s.equals( i ) ) {
        return "I";
      }
    }

    for( String i: oVariants ) {
      if( s.equals( i ) ) {
        return "O";
      }
    }

    for( String i: uVariants ) {
      if( s.equals( i ) ) {
        return "U";
      }
    }

    for( String i: cVariants ) {
      if( s.equals( i ) ) {
        return "C";
      }
    }

    return "";
  }

}
