package nl.oblano.atm.data.general;

import nl.oblano.application.data.OptionSet;

/**
 * This class contains the data of source material to show in a source overview.
 */
public final class MaterialDataOptions extends OptionSet<MaterialDataOptions.Item> {

  /**
   * This enumeration type describes the data of source material.
   */
  public enum Item {

    NUMBER_OF_IMAGES,
    BLACK_WHITE,
    CONTAINS_TEXT

  }

  /**
   * Constructs the options with every item not selected.
   */
  public MaterialDataOptions() {
    for (final Item item : Item.values()) {
      addOption(item, false);
    }
  }

}
