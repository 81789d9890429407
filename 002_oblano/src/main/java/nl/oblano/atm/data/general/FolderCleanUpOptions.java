package nl.oblano.atm.data.general;

import nl.oblano.application.data.OptionSet;

/**
 * This class contains the options for cleaning up the folders of a family tree: the folders to
 * clean up.
 */
public final class FolderCleanUpOptions extends OptionSet<FolderCleanUpOptions.Item> {

  /**
   * This enumeration type describes the folders that can be cleaned up.
   */
  public enum Item {

    PICTURE_DIRECTORY,
    SOURCE_DIRECTORIES,
    INBOX_DIRECTORY,
    UNUSED_DIRECTORY

  }

  /**
   * Constructs the options with every folder selected.
   */
  public FolderCleanUpOptions() {
    for (final Item item : Item.values()) {
      addOption(item, true);
    }
  }

}
