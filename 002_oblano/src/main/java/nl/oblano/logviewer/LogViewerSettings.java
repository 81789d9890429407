package nl.oblano.logviewer;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.data.KeyedOption;
import nl.oblano.application.logging.LogLevel;
import nl.oblano.logviewer.view.LogField;
import nl.oblano.messages.Literals;
import nl.oblano.util.AppRegistry;

public final class LogViewerSettings extends ApplicationSettings {

    // Constructors ------------------------------------------------------------

    /**
     * Creates a new settings instance.
     *
     * @param mainWindow The main window.
     */
    public LogViewerSettings(final MainWindow mainWindow) {
        super(new File(AppRegistry.getDataDirectory(), "LogViewerProperties.xml"));

        // Column settings
        final List<KeyedOption> columnSettings = new ArrayList<>();
        // Which columns get a visibility option depends on whether the window shows file names.
        // Each key has the form "Column.<id>.Visible".
        for (final LogField column: LogField.getVisibleFields(mainWindow.isRootWindow())) {
            columnSettings.add(
                    new KeyedOption(
                            "Column." + column.getKey() + ".Visible",
                            Literals.literal(column.getTitleKey()),
                            column.isVisible(),
                            column.isEnabled()));
        }
        // This group id must match the one passed to TableColumnsAction in MainWindowActions.
        this.addGroup("Column.Visibility", columnSettings);

        // Message settings
        this.addColor(Literals.literal("Color|ErrorMessage"), "Level.Error.Color", new Color(200, 0, 0));
        this.addColor(Literals.literal("Color|WarningMessage"), "Level.Warning.Color", new Color(255, 155, 0));
        this.addColor(Literals.literal("Color|InformationMessage"), "Level.Information.Color", new Color(0, 0, 0));
        this.addColor(Literals.literal("Color|DebugMessage"), "Level.Debug.Color", new Color(0, 100, 255));
    }

    // Public methods ----------------------------------------------------------

    /**
     * Returns the maximum number of log records that will be shown.
     *
     * @return The maximum number of log records.
     */
    public int getMaxLogRecords() {
        // Defaults to 1000000 when the setting is absent.
        return this.getInt("MaximumLogRecords", 1000000);
    }

    /**
     * Sets the maximum number of log records.
     *
     * @param maxLogRecords The maximum number of log records.
     */
    public void setMaxLogRecords(final int maxLogRecords) {
        // The event is fired only on a real change. MaxRecordsListener in MainWindow uses it to
        // resize the buffer, so setting the same value again does nothing.
        if (this.getMaxLogRecords() != maxLogRecords) {
            this.setInt("MaximumLogRecords", maxLogRecords);
            this.post(new ApplicationSettings.PropertyEvent(this, "MaximumLogRecords"));
        }
    }

    /**
     * Returns the colors for the log levels.
     *
     * @return The colors for the log levels.
     */
    public Map<LogLevel, Color> getLevelColors() {
        final Map<LogLevel, Color> map = new HashMap<>();
        for (final LogLevel level: LogLevel.class.getEnumConstants()) {
            map.put(level, this.getColor("Level." + level.getId() + ".Color"));
        }
        return map;
    }

}
