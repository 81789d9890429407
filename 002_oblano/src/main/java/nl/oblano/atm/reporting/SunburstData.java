/*
 * Produces the markup for the sunburst chart: a div whose CSS class follows the circle style
 * setting, and a script that assigns the nested node data to const data. buildNodes recurses from
 * the person through father and mother down to a generation limit. A missing parent is replaced by
 * a placeholder, so every expanded node has exactly two children. toJson retries with fewer
 * generations until the text fits characterLimitForData. A footnote is appended when the recursion
 * cut off someone who still had parents.
 */
package nl.oblano.atm.reporting;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.DateFormatKind;
import nl.oblano.atm.data.general.PersonLifespan;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.helpers.Formatter;
import nl.oblano.atm.text.Texts;
import nl.oblano.util.TextUtils;

/**
 * Creates the JSON data block for the sunburst chart.
 */
public final class SunburstData {

  /** Limit for the JSON character count. */
  private static final int characterLimitForData = 300000;

  /**
   * Two-line footnote shown below the chart. The lines come from Texts when footnoteNeeded is set.
   */
  private static final String subscriptTemplate = Formatter.NEWLINE + "<br><br>"
      + "{LINE1}<br>{LINE2}";

  private final MainWindow app;
  /**
   * Set inside buildNodes during recursion and read once by toJson after the loop; it is never
   * cleared.
   */
  private boolean footnoteNeeded;

  public SunburstData(final MainWindow app) {
    this.app = app;
  }

  /**
   * Returns the JSON data block for the sunburst chart for the given person.
   *
   * @param person The person.
   */
  public String toJson(final Person person) {
    // Starts at 30 generations and rebuilds the whole data until it fits the limit. Each pass
    // reads the private-people setting again.
    int generationLimit = 30;
    String json;
    while (true) {
      json = buildNodes(person, generationLimit, app.getSettings().getBoolean("Report.General.Show.PrivatePeople"));
      if (json.length() <= characterLimitForData) {
        break;
      } else {
        // Integer division, so the ratio is rounded down. For 1,000,000 characters the ratio is 3,
        // shifts ends at 2 (since 2^2 = 4 ≥ 3), and the limit drops from 30 to 28. For 400,000
        // characters the ratio is 1, shifts is 0, and the limit drops by one.
        final long sizeRatio = json.length() / characterLimitForData;
        int shifts;
        for (shifts = 0; (int)Math.pow(2, shifts) < sizeRatio; shifts++) {
          // count shifts needed
        }
        if (shifts > 0) {
          generationLimit -= shifts;
        } else {
          generationLimit--;
        }
      }
    }

    String css;
    // Only the two known styles map to a class; any other value throws AssertionError.
    switch (app.getSettings().getCircleStyle()) {
      case TOP_BOTTOM:
        css = "sunburst-top-bottom";
        break;
      case LEFT_RIGHT:
        css = "sunburst-left-right";
        break;
      default:
        throw new AssertionError();
    }

    String result = """
        <div id="box" class="sunburst {TYPE}"></div>

        <script>
        const data =
        {DATA}
        </script>""";
    result = result.replace("{TYPE}", css).replace("{DATA}", json);

    if (footnoteNeeded) {
      String footnote = subscriptTemplate.replace("{LINE1}", Texts.format("Text|Circle|Subscript|1"))
          .replace("{LINE2}", Texts.format("Text|Circle|Subscript|2"));
      result = result + footnote;
    }

    return result;
  }

  private String buildNodes(final Person person,
                            final int maxGeneration,
                            final boolean makePrivatePublic) {

    String givenName;
    String surname;
    String lifeSpan;
    // A person who is not public and not made public shows only the private-person text, with an
    // empty surname and life span. Names are quote-escaped only when shown.
    if (makePrivatePublic || person.isPublic()) {
      givenName = Formatter.escapeQuotes(givenNames(person));
      surname = Formatter.escapeQuotes(surnameText(person));
      lifeSpan = lifeSpan(person);
    } else {
      givenName = Texts.format("Text|PrivatePerson");
      surname = "";
      lifeSpan = "";
    }

    String prefix = "";
    // At the last allowed generation, a person who still has a parent is marked with "* " and
    // triggers the footnote.
    if (maxGeneration == 1 && (person.getFather() != null || person.getMother() != null)) {
      prefix = "* ";
      footnoteNeeded = true;
    }

    String details =
        "\"given-name\":\"{GIVEN}\", \"surname\":\"{SURNAME}\", \"life-span\":\"{LIFE_SPAN}\", \"sex\":\"{SEX}\""
            .replace("{GIVEN}", prefix + givenName)
            .replace("{SURNAME}", surname)
            .replace("{LIFE_SPAN}", lifeSpan)
            .replace("{SEX}", sexCode(person));

    final StringBuilder builder = new StringBuilder();
    builder.append("{").append(details);

    // Recursion goes on only while more than one generation remains and at least one parent is
    // known. The placeholders have no parents, so recursion ends at them.
    if (maxGeneration > 1 && (person.getFather() != null || person.getMother() != null)) {

      final Person father = person.getFather() != null ? person.getFather() : unknownFather;
      final Person mother = person.getMother() != null ? person.getMother() : unknownMother;
      final String fatherData = buildNodes(father, maxGeneration - 1, makePrivatePublic);
      final String motherData = buildNodes(mother, maxGeneration - 1, makePrivatePublic);

      // The nodes array always lists the father first and the mother second.
      String standardPart = ", \"nodes\": [\n{FATHER},\n{MOTHER}]\n";

      standardPart = standardPart.replace("{FATHER}", fatherData).replace("{MOTHER}", motherData);
      builder.append(standardPart);

    } else {
      builder.append(Formatter.NEWLINE);
    }

    builder.append("}");

    return builder.toString();

  }

  /*
   * Returns the given names in abbreviated format if given names are too long.
   */
  private static String givenNames(final Person person) {
    return abbreviate(person.getName().getForenames(), 15);
  }

  /**
   * Tries, in order: the full surname if it is at most 15 characters; then, with no prefix, the
   * abbreviated full surname; then the prefix initials plus the surname; then the initials plus
   * the abbreviated surname; and finally the abbreviated surname alone. A prefix of "van der"
   * gives initials "vd".
   */
  private static String surnameText(final Person person) {

    if (person.getName().getFullSurname().length() <= 15) {
      return person.getName().getFullSurname();
    }

    if (person.getName().getSurnamePrefix().isEmpty()) {
      return abbreviate(person.getName().getFullSurname(), 15);
    }

    final String init = initials(person.getName().getSurnamePrefix());

    String result = init + " " + person.getName().getSurname();
    if (result.length() <= 15) {
      return result;
    }

    result = abbreviate(person.getName().getSurname(), 15);
    if (init.length() + 1 + result.length() <= 15) {
      return init + " " + result;
    }

    return result;
  }

  /*
   * Shortens the name to at most maxLength characters: the first word followed by
   * the initials of the other words, each followed by a dot.
   */
  private static String abbreviate(final String name, final int maxLength) {

    if (name.length() <= maxLength) {
      return name;
    }

    // Keeps the first word and adds the initial and a dot for each later word that starts with an
    // uppercase letter, dropping the rest. "Johannes Hendrikus Petrus" becomes "Johannes H.P.",
    // which is 13 characters.
    final String[] nameParts = TextUtils.splitAny(name, " ");
    String abbreviation = "";
    for (int i = 0; i < nameParts.length; i++) {
      if (i == 0) {
        abbreviation = nameParts[i] + " ";
      } else {
        final char character = nameParts[i].charAt(0);
        if (Character.isAlphabetic(character) && Character.isUpperCase(character)) {
          abbreviation += character + ".";
        }
      }
    }
    abbreviation = abbreviation.trim();
    if (abbreviation.length() <= maxLength) {
      return abbreviation;
    }

    // Still too long with a hyphen in it, so the original name is split again on hyphens, keeping
    // the first part and a hyphen followed by initials of the later parts.
    if (abbreviation.contains("-")) {
      final String[] nameParts2 = TextUtils.splitAny(name, "-");
      for (int i = 0; i < nameParts2.length; i++) {
        if (i == 0) {
          abbreviation = nameParts2[i] + "-";
        } else {
          final char character = nameParts2[i].charAt(0);
          if (Character.isAlphabetic(character) && Character.isUpperCase(character)) {
            abbreviation += character + ".";
          }
        }
      }
    }

    // The final cut keeps maxLength minus one characters, which is 14 when maxLength is 15.
    if (abbreviation.length() > maxLength) {
      abbreviation = abbreviation.substring(0, maxLength - 1);
    }

    return abbreviation;
  }

  private static String initials(final String prefix) {
    String name = "";
    // Dots become spaces and quotes are removed before taking each word's first character, so
    // "v.d." gives "vd" and "'t" gives "t".
    for (final String word : TextUtils.splitAny(prefix.replace(".", " "), " ")) {
      final String s = word.replace("\"", "").replace("'", "");
      if (s.length() > 0) {
        name += s.charAt(0);
      }
    }
    return name;
  }

  /**
   * Maps each Sex value to one letter; a value not listed throws AssertionError.
   */
  private static String sexCode(final Person person) {
    String letter;
    switch (person.getSex()) {
      case MALE:
        letter = "M";
        break;
      case FEMALE:
        letter = "F";
        break;
      case INTERSEX:
        letter = "X";
        break;
      case UNKNOWN:
        letter = "U";
        break;
      default:
        throw new AssertionError();
    }
    return letter;
  }

  private static String lifeSpan(final Person person) {
    final PersonLifespan event = PersonLifespan.fromPerson(person, DateFormatKind.REPORT);
    // Gives an empty life span when PersonLifespan finds nothing for the person.
    if (event != null) {
      return event.getPeriod();
    } else {
      return "";
    }
  }

  /**
   * Placeholders used by buildNodes for a missing parent, so the chart always shows two parent
   * slots.
   */
  private static final Person unknownFather;

  private static final Person unknownMother;

  static {
    // Both placeholders share one PersonName with forename "?", are marked deceased, and have no
    // parents, so a chart branch ends at them.
    final PersonName notNamedPerson = new PersonName();
    notNamedPerson.setForenames("?");
    unknownFather = new Person();
    unknownFather.setName(notNamedPerson);
    unknownFather.setSex(Sex.MALE);
    unknownFather.setDeceased(true);
    unknownMother = new Person();
    unknownMother.setSex(Sex.FEMALE);
    unknownMother.setName(notNamedPerson);
    unknownMother.setDeceased(true);
  }

}
