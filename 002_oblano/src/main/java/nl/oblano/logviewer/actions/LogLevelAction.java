/*
 * A check action for one log level. Toggling it adds or removes that level from the level list of
 * the table's current filter. It then installs a new LogLevelFilter holding the updated list.
 */
package nl.oblano.logviewer.actions;

import java.awt.event.ActionEvent;
import java.util.List;

import nl.oblano.application.actions.CheckAction;
import nl.oblano.application.logging.LogLevel;
import nl.oblano.logviewer.MainWindow;
import nl.oblano.logviewer.view.LogLevelFilter;
import nl.oblano.messages.EnumLabel;

/**
 * A toggle action to filter on a specific log level.
 */
public class LogLevelAction extends CheckAction {

    private final MainWindow logViewer;
    private final LogLevel level;

    public LogLevelAction(final MainWindow logViewer, final LogLevel level) {
        this.logViewer = logViewer;
        this.level = level;
        setName(new EnumLabel(level));
        // The name from getActionName serves as the command, the shortcut key, and the key under
        // which the menu bar and tool bar fetch this action.
        setActionCommand(getActionName(level));
        setAccelerators(null, logViewer.getSettings().getShortcut(getActionName(level)));
        // Each level's action starts out checked.
        setSelected(true);
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        // The list from the current filter is changed in place and then handed to a fresh filter,
        // which replaces the old one on the table.
        List<LogLevel> levels = logViewer.getRecordTable().getTable().getLevelFilter().getLevels();
        if (isSelected()) {
            levels.add(level);
        } else {
            levels.remove(level);
        }
        LogLevelFilter filter = new LogLevelFilter();
        filter.setLevels(levels);
        logViewer.getRecordTable().getTable().setLevelFilter(filter);
    }

    public static String getActionName(final LogLevel level) {
        // For example, a level whose id is 3 yields "LogLevel-3-Action".
        return "LogLevel-" + level.getId() + "-Action";
    }

}
