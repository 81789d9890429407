package nl.oblano.atm.data.general;

import nl.oblano.application.data.OptionSet;

/**
 * This class contains the options for finding text: the parts of the family tree to search in.
 */
public final class TextFindOptions extends OptionSet<TextFindOptions.Item> {

  /**
   * This enumeration type describes the parts of the family tree to search in.
   */
  public enum Item {

    PERSON_NOTES,
    BIRTH_NOTES,
    DEATH_NOTES,
    RELATIONSHIP_NOTES,
    INTERNAL_NOTES,

    FACTS,

    SOURCES_TEXT_URL,
    SOURCES_SCAN_DATA,

    PORTRAITS

  }

  /**
   * Constructs the options with every part selected.
   */
  public TextFindOptions() {
    for (final Item item : Item.values()) {
      addOption(item, true);
    }
  }

}
