package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.SortOrder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import nl.oblano.application.action.FilterClearAction;
import nl.oblano.application.action.FindAction;
import nl.oblano.application.action.RefreshAction;
import nl.oblano.application.action.RefreshActionBase;
import nl.oblano.application.data.colors.ColorChangedEvent;
import nl.oblano.application.data.settings.SettingsChangeEvent;
import nl.oblano.application.data.settings.SettingsKey;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.application.swing.components.BasePanel;
import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.swing.components.ToolBar;
import nl.oblano.application.table.ColumnSetting;
import nl.oblano.application.swing.table.TableToolBar;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.actions.ActionId;
import nl.oblano.atm.table.column.EntityTable;
import nl.oblano.atm.table.column.IndexColumn;
import nl.oblano.atm.table.column.TableDefinition;
import nl.oblano.atm.gui.actions.ExportAction;
import nl.oblano.events.ColorListener;
import nl.oblano.text.TextKeys;

/**
 * This dialog can be used to show lists with entity types.
 */
public final class ReferenceListDialog extends BaseDialog {

    private static final Dimension PANEL_SIZE = new Dimension(400, 400);


    private final ReferenceListPanel listPanel;

    private final String dialogName;


    /**
     * Creates the dialog.
     *
     * @param mainWindow the main window
     * @param definition the table definition
     */
    public ReferenceListDialog(final MainWindow mainWindow, final TableDefinition<?> definition) {
        super(mainWindow);
        setTitleSource(definition.getDialogTitle());
        // The dialog is modal only for definitions that report isPrintable.
        setModal(definition.isPrintable());
        setResizable(true);
        setMinimumSize(PANEL_SIZE);
        // The definition title serves both as the dialog identifier and as the key for the stored
        // column settings.
        this.dialogName = definition.getTitle();
        this.listPanel = new ReferenceListPanel(this, definition);
        setCancelText(TextKeys.keyOf("Button|Close"));
        final ButtonBar buttonBar = new ButtonBar(getCancelButton());
        add(this.listPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    /**
     * Gets the identifier for the dialog.
     *
     * @return the identifier for the dialog
     */
    @Override
    public String getDialogName() {
        return this.dialogName;
    }

    /**
     * Sets the visibility of the dialog. Before hiding the dialog, the rows are removed by the {@code
     * prepareHide()} method and the settings are saved by the {@code saveSettings()} method.
     *
     * @param visible the visibility status of the dialog
     */
    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            // Showing reloads columns and rows from the definition. Hiding first drops the rows
            // and then stores the column settings.
            this.listPanel.refresh();
        } else {
            this.listPanel.prepareHide();
            this.listPanel.saveSettings();
        }
        super.setVisible(visible);
    }


    /**
     * This panel shows the reference list.
     */
    private static class ReferenceListPanel extends BasePanel implements ColorListener {

        private final EntityTable<?> table;
        private final ReferenceListDialog dialog;
        private final MainWindow mainWindow;
        private final TableDefinition definition;

        /**
         * Creates the panel.
         *
         * @param dialog     the reference dialog
         * @param definition the table definition to show in this panel
         */
        @SuppressWarnings("unchecked")
        public ReferenceListPanel(final ReferenceListDialog dialog, final TableDefinition definition) {
            super(new BorderLayout(0, 0));
            this.dialog = dialog;
            this.mainWindow = dialog.getAtmWindow();
            this.definition = definition;
            // Stored column settings are applied to the definition before the table is built, so
            // the table starts with them.
            applySettings(definition.getColumns(), this.mainWindow.getOptions().getColumnSettings(definition.getTitle()));
            // A hidden column must not keep a sort order, so any such sort is cleared.
            for (final IndexColumn column : (List<IndexColumn>)definition.getColumns()) {
                if (!column.isVisible() && column.getSorter().getSortOrder() != SortOrder.UNSORTED) {
                    column.getSorter().clearSort();
                }
            }
            this.table = new EntityTable<>(this.mainWindow, definition);
            final JScrollPane pane = ScrollPaneHelper.createScrollPane(this.table, new Dimension(600, 400));
            pane.setBorder(ScrollPaneHelper.getSunkenBorder());

            final ReferenceListToolBar toolBar = new ReferenceListToolBar(this.mainWindow, this, this.table, definition);
            final TableToolBar tableToolBar = new TableToolBar(this.table);
            add(toolBar, BorderLayout.NORTH);
            add(pane, BorderLayout.CENTER);
            add(tableToolBar, BorderLayout.SOUTH);

            final List<Class<?>> eventTypes = new ArrayList<>();
            eventTypes.add(ColorChangedEvent.class);
            eventTypes.add(PropertyChangeEvent.class);
            eventTypes.add(SettingsChangeEvent.class);
            // The panel stays registered for colour, property and settings events. Only the cases
            // in handleEvent act on them.
            this.mainWindow.getEventManager().addListener(this, eventTypes);
        }

        @Override
        public void handleEvent(final EventObject event) {
            if (event instanceof PropertyChangeEvent) {
                final PropertyChangeEvent pce = (PropertyChangeEvent)event;
                // Only a change of the reference person needs a repaint; the rows stay as they
                // are.
                if (pce.getPropertyName().equals("ReferencePerson")) {
                    this.table.repaint();
                }
            } else if (event instanceof ColorChangedEvent) {
                final ColorChangedEvent cce = (ColorChangedEvent)event;
                // Colour changes named DateStyle, or starting with "Color.", need a repaint.
                if (cce.getName().equals("DateStyle") || cce.getName().startsWith("Color.")) {
                    this.table.repaint();
                }
            } else if (event instanceof SettingsChangeEvent) {
                final SettingsChangeEvent sce = (SettingsChangeEvent)event;
                // A locale change rebuilds the rows, but only for editable definitions.
                if (sce.getKey() == SettingsKey.LOCALE && definition.isEditable()) {
                    reload();
                }
            }
        }

        /**
         * Refreshes the panel by updating the title and rows. Used when a dialog is called again.
         */
        public void refresh() {
            // Called on every show, because prepareHide clears the rows whenever the dialog is
            // hidden.
            dialog.setTitleSource(this.definition.getDialogTitle());
            this.table.setColumns(this.definition.getColumns());
            this.table.setRows(this.definition.getRows());
        }

        /**
         * Reloads the panel by building the rows again.
         */
        public void reload() {
            // A modal dialog is made non-modal for the rebuild and modal again afterwards. Either
            // way the modality ends as it started, and the table then gets the rebuilt rows.
            if (dialog.isModal()) {
                dialog.setModal(false);
                definition.getGrouping().rebuild();
                dialog.setModal(true);
            } else {
                definition.getGrouping().rebuild();
            }
            this.table.setRows(this.definition.getRows());
        }

        /**
         * Saves the table settings as application options.
         */
        public void saveSettings() {
            // Nothing is stored for a definition without columns, so any stored settings for that
            // title are kept.
            if (this.definition.getColumns().isEmpty()) {
                return;
            }
            // The current table settings are also written back into the definition's columns, so
            // the next refresh uses them.
            applySettings(this.definition.getColumns(), this.table.getColumnSettings());
            this.mainWindow.getOptions().setColumnSettings(this.definition.getTitle(), this.table.getColumnSettings());
        }

        /**
         * Removes the rows. This method should be called before the dialog is made invisible.
         */
        public void prepareHide() {
            // Rows are cleared in the definition and released by the table, so neither holds them
            // while the dialog is hidden.
            this.definition.clearRows();
            this.table.releaseRows();
        }

        /**
         * Settings are matched to columns by name, and the first match wins. A column without a
         * match keeps its state, and a setting without a column is ignored.
         */
        private static void applySettings(final List<IndexColumn> columns, final List<ColumnSetting> settings) {
            for (final IndexColumn column: columns) {
                for (final ColumnSetting setting: settings) {
                    if (column.getName().equals(setting.getName())) {
                        column.applySetting(setting);
                        break;
                    }
                }
            }
        }

    }


    /**
     * This is the toolbar of the dialog.
     */
    private static class ReferenceListToolBar extends ToolBar {

        /**
         * Creates the toolbar.
         *
         * @param mainWindow the main window
         * @param listPanel  the panel with the reference table
         * @param table      the reference table
         * @param definition the table definition
         */
        ReferenceListToolBar(
                final MainWindow mainWindow, final ReferenceListPanel listPanel,
                final EntityTable table, final TableDefinition<?> definition) {
            super();
            this.setBorder(new CompoundBorder(ScrollPaneHelper.getRaisedBorder(), new EmptyBorder(3, 0, 3, 0)));
            // Find, filter-clear and refresh are offered only when column selection is not
            // allowed.
            if (!definition.isColumnSelectionAllowed()) {
                add(new FindAction(mainWindow, table));
                add(new FilterClearAction(mainWindow, table));
                add(new RefreshAction(mainWindow, table));
                addSeparator();
            }
            add(new ExportAction(mainWindow, table));
            // The show-reference action exists only for definitions with a grouping, which is what
            // reload rebuilds.
            if (definition.getGrouping() != null) {
                addSeparator();
                add(new ShowReferenceAction(mainWindow, listPanel));
            }
            if (definition.getOptions() != null) {
                addSeparator();
                // The options action is looked up by the id built from the definition's options
                // value.
                add(mainWindow.getActionManager().getAction(ActionId.of(definition.getOptions())));
            }
        }

    }


    /**
     * This action updates the details panel and reloads the table in the reference list panel.
     */
    private static class ShowReferenceAction extends RefreshActionBase {

        private final MainWindow mainWindow;
        private final ReferenceListPanel panel;

        /**
         * Creates the action.
         *
         * @param mainWindow the main window
         * @param panel      the panel with the reference table
         */
        ShowReferenceAction(final MainWindow mainWindow, final ReferenceListPanel panel) {
            super(mainWindow);
            this.mainWindow = mainWindow;
            this.panel = panel;
        }

        /**
         * Updates the details panel and reloads the table in the panel.
         *
         * @param e the event object
         */
        @Override
        public void actionPerformed(final ActionEvent e) {
            // The details panel is updated before the table rows are rebuilt.
            this.mainWindow.getDetailsPanel().update();
            this.panel.reload();
        }

    }

}
