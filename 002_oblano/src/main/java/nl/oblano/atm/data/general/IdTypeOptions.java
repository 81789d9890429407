package nl.oblano.atm.data.general;

import nl.oblano.application.data.OptionSet;

/**
 * This class contains the kinds of ids to renumber.
 */
public final class IdTypeOptions extends OptionSet<IdTypeOptions.Item> {

  /**
   * This enumeration type describes the kinds of ids.
   */
  public enum Item {

    PERSON_IDS,
    FAMILY_IDS

  }

  /**
   * Constructs the options with every item selected.
   */
  public IdTypeOptions() {
    for (final Item item : Item.values()) {
      addOption(item, true);
    }
  }

}
