package nl.oblano.atm.data.general;

import nl.oblano.application.data.OptionSet;

/**
 * This class contains the options used for the data check tool.
 */
public final class DataCheckOptions extends OptionSet<DataCheckOptions.Item> {

  /**
   * This enumeration type contains the items of possible errors.
   */
  public enum Item {

    LOOP_ERROR,
    NAME,
    SEX,
    AGE,
    EVENTS,
    FACTS,
    WITNESSES,
    NO_CONNECTION,
    DUPLICATE_PERSONS,
    DUPLICATE_MATERIAL,
    PLACE_NAMES,
    EXCLUDED_PERSONS

  }

  /**
   * Constructs the object and sets the default values.
   */
  public DataCheckOptions() {
    // Every check starts off, including any item added later.
    Item[] groups = Item.class.getEnumConstants();
    for (Item group : groups) {
      addOption(group, false);
    }
  }

}
