/*
 * Maps each debug group to a fixed set of classes and sets their logging in one pass. The
 * constructor registers every group as an option that is off. Callers switch groups on through the
 * inherited option methods and then call applyLogLevels. That method reads each group's flag and
 * passes DEBUG or INFO to LoggingSetup for every class in the group. Unset groups get INFO rather
 * than being skipped, so one call both enables and resets levels, and it can be repeated after any
 * change of the flags.
 */
package nl.oblano.atm.data.general;

import nl.oblano.application.data.OptionSet;
import nl.oblano.application.undo.EditUndoManager;
import nl.oblano.application.logging.LoggingSetup;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.editor.lifeevent.LifeEventPanel;
import nl.oblano.atm.io.BackupManager;
import nl.oblano.atm.io.FolderManager;
import nl.oblano.atm.io.StyleUpgrader;
import nl.oblano.atm.io.familytree.GedcomGrouper;
import nl.oblano.atm.io.familytree.GedcomWriter;
import nl.oblano.atm.io.familytree.InputParser;
import nl.oblano.atm.io.gedcom.GedcomBase;
import nl.oblano.atm.material.BaseTool;
import nl.oblano.atm.reporting.LoggedReport;
import nl.oblano.atm.filter.DocumentMonitor;
import nl.oblano.atm.filter.FamilyTreeFolders;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.filter.RelationshipFinder;
import nl.oblano.atm.filter.VersionChecker;
import nl.oblano.atm.text.Texts;
import nl.oblano.io.FileLockHandler;
import nl.oblano.io.FileMonitor;

import org.slf4j.event.Level;

/**
 * This class keeps track of which groups for logging are active.
 */
public final class DebugGroups extends OptionSet<DebugGroups.Item> {

  /**
   * This enum describes the groups that contain classes with debug options.
   */
  public enum Item {

    IO,
    GEDCOM,
    EDIT,
    REPORTING,
    MATERIAL,
    MONITORS,
    MISCELLANEOUS

  }

  /**
   * Constructs a group map with all groups set to false.
   */
  public DebugGroups() {
    // Every group starts off, so a fresh instance passed to applyLogLevels puts every listed class
    // at INFO.
    for (Item item : Item.class.getEnumConstants()) {
      addOption(item, false);
    }
  }

  /**
   * Sets the proper log levels for the classes in the groups.
   */
  @SuppressWarnings("EnhancedSwitchMigration")
  public void applyLogLevels() {
    // Each class appears under exactly one group below, so the order in which groups are visited
    // does not change any final level.
    for (Item item : Item.class.getEnumConstants()) {
      Level level;
      if (isSet(item)) {
        level = Level.DEBUG;
      }
      else {
        level = Level.INFO;
      }
      // The switch has one case per constant and no default, so a constant added to Item without a
      // case here changes no log level.
      switch (item) {
        case IO -> {
          LoggingSetup.setClassLogLevel(BackupManager.class, level);
          LoggingSetup.setClassLogLevel(FolderManager.class, level);
          LoggingSetup.setClassLogLevel(StyleUpgrader.class, level);
          LoggingSetup.setClassLogLevel(GedcomGrouper.class, level);
          LoggingSetup.setClassLogLevel(InputParser.class, level);
          LoggingSetup.setClassLogLevel(GedcomWriter.class, level);
          LoggingSetup.setClassLogLevel(FileLockHandler.class, level);
        }
        // GEDCOM and MATERIAL each control a single class; the other groups set several classes to
        // the same level.
        case GEDCOM -> LoggingSetup.setClassLogLevel(GedcomBase.class, level);
        case EDIT -> {
          LoggingSetup.setClassLogLevel(EditUndoManager.class, level);
          LoggingSetup.setClassLogLevel(LifeEventPanel.class, level);
          LoggingSetup.setClassLogLevel(GenealogyUtil.class, level);
        }
        case REPORTING -> {
          LoggingSetup.setClassLogLevel(LoggedReport.class, level);
          LoggingSetup.setClassLogLevel(Texts.class, level);
        }
        case MATERIAL -> LoggingSetup.setClassLogLevel(BaseTool.class, level);
        case MONITORS -> {
          LoggingSetup.setClassLogLevel(DocumentMonitor.class, level);
          LoggingSetup.setClassLogLevel(VersionChecker.class, level);
          LoggingSetup.setClassLogLevel(FileMonitor.class, level);
        }
        case MISCELLANEOUS -> {
          LoggingSetup.setClassLogLevel(MainWindow.class, level);
          LoggingSetup.setClassLogLevel(RelationshipFinder.class, level);
          LoggingSetup.setClassLogLevel(FamilyTreeFolders.class, level);
        }
      }
    }
  }

}
