package nl.oblano.atm.data.general;

import nl.oblano.application.data.OptionSet;

/**
 * This class contains the kinds of sources to include in a source overview.
 */
public final class SourceOptions extends OptionSet<SourceOptions.Item> {

  /**
   * This enumeration type describes the kinds of sources; NONE stands for events and facts without source.
   */
  public enum Item {

    TEXT,
    URL,
    MATERIAL,
    NONE

  }

  /**
   * Constructs the options with every item selected.
   */
  public SourceOptions() {
    for (final Item item : Item.values()) {
      addOption(item, true);
    }
  }

}
