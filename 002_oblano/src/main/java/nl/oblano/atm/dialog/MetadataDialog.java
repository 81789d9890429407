/*
 * Shows the rows of a TableConfig in a resizable table with a toolbar above it and a record count
 * below it. Column settings are stored under the config's title: they are applied to the columns
 * when the panel is built, and copied back from the table and saved whenever the dialog is hidden.
 * Rows are loaded on every show and cleared on every hide. The panel also listens on the selection
 * manager for three event types, which trigger either a repaint or a reload of the rows.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.SortOrder;

import nl.oblano.application.actions.AppAction;
import nl.oblano.application.actions.ClearSelectionAction;
import nl.oblano.application.actions.InvertSelectionAction;
import nl.oblano.application.actions.SelectAllAction;
import nl.oblano.application.data.AppSettings;
import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.table.ColumnSettings;
import nl.oblano.application.table.RecordCountLabel;
import nl.oblano.application.widgets.ActionToolBar;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.ui.Borders;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.facts.model.RecordTable;
import nl.oblano.atm.facts.model.TableConfig;
import nl.oblano.atm.facts.model.ValueColumn;
import nl.oblano.atm.gui.tables.check.actions.ExportAction;
import nl.oblano.event.EventListener;
import nl.oblano.messages.Literals;

/**
 * Dialog that shows the records of a table configuration.
 */

public final class MetadataDialog extends AtmDialog {

    /**
     * Used as the minimum size, so the resizable window cannot be made smaller than 400 x 400.
     */
    private static final Dimension PREFERRED_SIZE = new Dimension(400, 400);

    private final MetadataPanel panel;
    private final TableConfig<?> config;

    /**
     * The title is the config's dialog title and the modality its grouping. Both are read again
     * through refreshTitle and refreshModal.
     */
    public MetadataDialog(final MainWindow mainWindow, final TableConfig<?> config) {
        super(mainWindow);
        this.config = config;
        setDialogTitle(config.getDialogTitle());
        setModal(config.isGrouped());
        setResizable(true);
        setMinimumSize(PREFERRED_SIZE);
        panel = new MetadataPanel(this, config);
        setCancelText(Literals.literal("Button|Close"));
        final ButtonPanel buttonBar = new ButtonPanel(getCancelButton());
        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    /**
     * Uses the same title that keys the stored column settings, so each config gets its own stored
     * entry.
     */
    @Override
    public String getStorageKey() {
        return config.getTitle();
    }

    @Override
    public void setVisible(final boolean state) {
        if (state) {
            // Refresh reads the title, columns and rows again, so config changes made while the
            // dialog was hidden show up.
            panel.refresh();
        } else {
            // Rows are cleared before the settings are saved; saveSettings reads only column
            // settings, not rows.
            panel.prepareHide();
            panel.saveSettings();
        }
        super.setVisible(state);
    }

    public void refreshTitle() {
        setDialogTitle(config.getDialogTitle());
    }

    public void refreshModal() {
        setModal(config.isGrouped());
    }

    /**
     * Links a TableConfig to its RecordTable. It keeps the config's columns and the table's column
     * settings in line, and reacts to settings and property events sent through the main window's
     * selection manager.
     */
    private static class MetadataPanel extends TooltipPanel implements EventListener {

        private final RecordTable<?> table;
        private final MetadataDialog dialog;
        private final MainWindow mainWindow;
        private final TableConfig config;

        public MetadataPanel(final MetadataDialog dialog, final TableConfig config) {
            this.dialog = dialog;
            this.mainWindow = dialog.getApp();
            this.config = config;
            // Stored settings for this title are matched to the config's columns by key before the
            // table is built, so the table starts with the saved layout.
            applySettings(config.getColumns(), mainWindow.getSettings().getTableColumns(config.getTitle()));
            for (final ValueColumn column: (List<ValueColumn>) config.getColumns()) {
                // Only hidden columns that still have a sort order other than UNSORTED get their
                // settings reset; visible columns keep the sort they had.
                if (!column.isVisible() && column.getSettings().getSortOrder() != SortOrder.UNSORTED) {
                    column.getSettings().reset();
                }
            }
            table = new RecordTable<>(mainWindow, config);
            // The scroll pane's size hint is 600 x 400, larger than the dialog's 400 x 400
            // minimum.
            final JScrollPane scrollPane = Borders.wrapInScrollPane(table, new Dimension(600, 400));
            scrollPane.setBorder(Borders.getInsetBorder());
            final MetadataToolBar toolBar = new MetadataToolBar(mainWindow, this, table, config);
            final RecordCountLabel statusBar = new RecordCountLabel(table);
            setLayout(new BorderLayout(0, 0));
            add(toolBar, BorderLayout.NORTH);
            add(scrollPane, BorderLayout.CENTER);
            add(statusBar, BorderLayout.SOUTH);
            // These three classes are the event types passed to handleEvent; the raw List matches
            // the call that registers them.
            final List classes = new ArrayList<>();
            classes.add(ApplicationSettings.PropertyEvent.class);
            classes.add(PropertyChangeEvent.class);
            classes.add(AppSettings.PropertyEvent.class);
            mainWindow.getSelectionManager()
                    .registerForTypes(this, classes);
        }

        @Override
        public void handleEvent(final EventObject event) {
            if (event instanceof PropertyChangeEvent) {
                final PropertyChangeEvent pcEvent = (PropertyChangeEvent) event;
                // A change of the reference person only changes how cells are drawn, so a repaint
                // is enough and the rows are not reloaded.
                if (pcEvent.getPropertyName().equals("ReferencePerson")) {
                    table.repaint();
                }
            } else if (event instanceof ApplicationSettings.PropertyEvent) {
                final ApplicationSettings.PropertyEvent pEvent = (ApplicationSettings.PropertyEvent) event;
                // Date style and any property whose name starts with "Color." affect only how
                // cells are drawn, so again only a repaint follows.
                if (pEvent.getPropertyName().equals("DateStyle") || pEvent.getPropertyName().startsWith("Color.")) {
                    table.repaint();
                }
            } else if (event instanceof AppSettings.PropertyEvent) {
                final AppSettings.PropertyEvent pEvent = (AppSettings.PropertyEvent) event;
                // A locale change reloads the rows, but only for checkable configs.
                if (pEvent.getProperty() == AppSettings.PropertyKey.LOCALE && config.isCheckable()) {
                    reload();
                }
            }
        }

        public void refresh() {
            dialog.refreshTitle();
            table.setColumns(config.getColumns());
            table.setItems(config.getRows());
        }

        public void reload() {
            // Keeps the dialog non-modal while the refresher runs, then sets modality again from
            // config.isGrouped, which the refresh may have changed.
            dialog.setModal(false);
            config.getRefresher().refresh();
            dialog.refreshModal();
            table.setItems(config.getRows());
        }

        public void saveSettings() {
            // With no columns there is nothing to store, and the stored entry for this title is
            // left as it was.
            if (config.getColumns().isEmpty()) {
                return;
            }
            // Copies the table's current settings back onto the config's columns first, so the
            // columns and the saved settings match.
            applySettings(config.getColumns(), table.getColumnSettings());
            mainWindow.getSettings().setTableColumns(config.getTitle(), table.getColumnSettings());
        }

        public void prepareHide() {
            // Clears the config's rows and makes the table drop its data while the dialog is
            // hidden; refresh loads them again on the next show.
            config.clearRows();
            table.refreshData();
        }

        private static void applySettings(
                final List<ValueColumn> columns, final List<ColumnSettings> columnSettings) {
            // Each column takes the first settings entry whose id equals its key. A column with no
            // match keeps its current settings, and entries that match no column are ignored.
            // Example: with columns A and B and saved settings for B and C, only B changes.
            for (final ValueColumn column: columns) {
                for (final ColumnSettings settings: columnSettings) {
                    if (column.getKey().equals(settings.getId())) {
                        column.setSettings(settings);
                        break;
                    }
                }
            }
        }

    }

    private static class MetadataToolBar extends ActionToolBar {

        MetadataToolBar(final MainWindow mainWindow, final MetadataPanel dialog,
                        final RecordTable table, final TableConfig<?> config) {
            // Select all, clear and invert are added only when column selection is not allowed; a
            // separator follows them.
            if (!config.isColumnSelectionAllowed()) {
                addAction(new SelectAllAction(mainWindow, table));
                addAction(new ClearSelectionAction(mainWindow, table));
                addAction(new InvertSelectionAction(mainWindow, table));
                addSeparator();
            }
            addAction(new ExportAction(mainWindow, table));
            // The settings button appears only when the config has a refresher, which reload needs
            // when the button is used.
            if (config.getRefresher() != null) {
                addSeparator();
                addAction(new OpenSettingsAction(mainWindow, dialog));
            }
            // Each optional group adds its own separator in front, so a separator never starts the
            // toolbar.
            if (config.getHelpTopic() != null) {
                addSeparator();
                addAction(mainWindow.getViewModel().actionFor(config.getHelpTopic(), true));
            }
        }

    }

    /**
     * Opens the fact editor settings, then runs the panel's reload, which refreshes and reloads
     * the rows.
     */
    private static class OpenSettingsAction extends AppAction {

        private final MainWindow mainWindow;
        private final MetadataPanel panel;

        OpenSettingsAction(final MainWindow mainWindow, final MetadataPanel panel) {
            super();
            this.mainWindow = mainWindow;
            this.panel = panel;
        }

        @Override
        public void actionPerformed(final ActionEvent event) {
            mainWindow.getNavigator().openSettings();
            panel.reload();
        }

    }

}
