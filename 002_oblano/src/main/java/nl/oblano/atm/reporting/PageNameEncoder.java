package nl.oblano.atm.reporting;

import java.util.Collection;

import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.calendar.RomanNumerals;
import nl.oblano.util.InvalidInputException;

/**
 * This class is used to create page names. A page name consists of an upper
 * case prefix followed by a suffix that is a number written with the
 * characters of AtmConstants.ALPHABET.
 */

public final class PageNameEncoder {

  /**
   * decode and encode both depend on the order of this alphabet; reordering it changes the number
   * behind every existing name.
   */
  private static final String[] alphabet = AtmConstants.ALPHABET;

  /**
   * Returns the name that follows the upper case prefix of the given name.
   *
   * @param source the current page name
   * @return the next name based on the upper case prefix of the current name
   * @throws InvalidInputException if the prefix cannot be converted
   */
  public static String nextPageName(final String source)
          throws InvalidInputException {

    // Only the upper-case prefix of source is used; whatever follows it is ignored.
    final String prefix = getUpperCasePrefix(source);
    return RomanNumerals.toRoman(
            RomanNumerals.fromRoman(prefix) + 1);
  }

  /**
   * Returns the maximum suffix assigned to the given prefix.
   *
   * @param prefix prefix of the pages
   * @param names all names of the pages
   * @return the maximum suffix assigned to the given prefix
   */
  public static int getMaxSuffix(final String prefix, final Collection<String> names) {

    // Names whose full upper-case prefix differs from prefix are skipped, e.g. "AB..." when prefix
    // is "A". With no match the result is 0. A suffix with a character outside the alphabet
    // decodes to -1 and never raises the maximum.
    int maxNumber = 0;

    for (final String name : names) {
      if (getUpperCasePrefix(name).equals(prefix)) {
        final int nr = decode(name.substring(prefix.length()));
        if (maxNumber < nr) {
          maxNumber = nr;
        }
      }
    }

    return maxNumber;
  }

  /**
   * Converts a number expressed in the alphabet AtmConstants.ALPHABET to a decimal number.
   *
   * @param number the number written in the characters of the alphabet
   * @return the decimal number, or -1 if a character is not in the alphabet
   */
  public static int decode(final String number) {

    // Digits run from 1 to the alphabet size N, with no zero digit, and are read right to left.
    // The first letter is 1, the last is N, and the first letter twice is N + 1. An empty string
    // gives 0.
    int nr = -1;
    int result = 0;

    for (int i = 0; i < number.length(); i++) {
      nr = -1;
      final String letter = String.valueOf(number.charAt(number.length() - 1 - i));
      for (int j = 0; j < alphabet.length; j++) {
        if (letter.equals(alphabet[j])) {
          nr = j + 1;
          break;
        }
      }
      if (nr == -1) {
        result = -1;
        break;
      }
      else {
        result += (int) Math.pow(alphabet.length, i) * nr;
      }
    }

    return result;
  }

  /**
   * Converts the given decimal number to a number using all characters
   * published in AtmConstants.ALPHABET.
   *
   * @param decimal a decimal number
   * @return the given decimal number converted to a number using all
   * characters published in AtmConstants.ALPHABET
   */
  public static String encode(final int decimal) {

    int rest;
    String result = "";
    int x = decimal;

    // This is the inverse of decode: a remainder of 0 is written as the last letter, worth N.
    // Example: N gives the last letter alone, and N + 1 gives the first letter twice. Zero or
    // negative input gives an empty string.
    while (x > 0) {
      rest = x % alphabet.length;
      if (rest == 0) {
        rest = alphabet.length;
      }
      int index = rest;
      if (index > alphabet.length) {
        index = index / alphabet.length;
      }
      final String letter = alphabet[index - 1];
      result = letter + result;
      x = (x - rest) / alphabet.length;
    }

    return result;
  }

  /*
   * Returns the prefix of a string containing upper case letters.
   */
  private static String getUpperCasePrefix(final String name) {

    String prefix = "";

    // The prefix stops at the first character that is not upper case, so a name starting with any
    // other character has an empty prefix.
    for (int i = 0; i < name.length(); i++) {
      final char ch = name.charAt(i);
      if (Character.isUpperCase(ch)) {
        prefix = prefix + ch;
      }
      else {
        break;
      }
    }

    return prefix;
  }

}
