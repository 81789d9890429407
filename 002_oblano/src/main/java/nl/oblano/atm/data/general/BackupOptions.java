package nl.oblano.atm.data.general;

import nl.oblano.application.data.OptionSet;

/**
 * This class contains options for making a backup.
 */
public final class BackupOptions extends OptionSet<BackupOptions.Item> {

  /**
   * This enumeration type describes the items to include in a backup.
   */
  public enum Item {

    FAMILY_TREE_FILE,

    MATERIAL,

    HOME_PAGE,

    USER_PAGES,

    STYLE,
    THEMES,
    TEMPLATES,

    INBOX,
    UNUSED

  }

  /**
   * Constructs the object and sets the default values.
   */
  public BackupOptions() {
    // INBOX and UNUSED start off and every other item starts on, so a newly added item is included
    // by default.
    for (Item item : Item.class.getEnumConstants()) {
      if (item == Item.INBOX || item == Item.UNUSED) {
        addOption(item, false);
      }
      else {
        addOption(item, true);
      }
    }
  }

}
