/*
 * Enumerates field delimiters, each holding the literal separator string that getDelimiter
 * returns.
 */
package nl.oblano.atm.data.general;

@SuppressWarnings("unused")
public enum DelimiterType {

  COMMA(","),
  SEMICOLON(";"),
  TAB("\t");

  private String delimiter;

  DelimiterType(final String delimiter) {
    this.delimiter = delimiter;
  }

  public String getDelimiter() {
    return delimiter;
  }

}
