package nl.oblano.atm.data.general;

import nl.oblano.application.data.OptionSet;

/**
 * This class contains the person options to list in the overview of person options.
 */
public final class OptionTypes extends OptionSet<OptionTypes.Item> {

  /**
   * This enumeration type describes the person options.
   */
  public enum Item {

    PROBAND,
    PUBLICATION,
    STORY,
    RESEARCH,
    NO_DATA_CHECK

  }

  /**
   * Constructs the options with every item selected.
   */
  public OptionTypes() {
    for (final Item item : Item.values()) {
      addOption(item, true);
    }
  }

}
