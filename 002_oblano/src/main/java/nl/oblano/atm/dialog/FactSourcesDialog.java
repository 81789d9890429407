/*
 * Asks the user which source types and material data to use, and returns them as a
 * FactSourceOptions. Each showing clears the previous result. OK with no source type enabled shows
 * a warning and keeps the dialog open. Otherwise the result is kept for getSource, which returns
 * null after a cancel or before any confirmation.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.ItemList;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.FactSourceOptions;
import nl.oblano.atm.data.general.MaterialDataOptions;
import nl.oblano.atm.data.general.SourceOptions;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

public final class FactSourcesDialog extends AtmDialog {

    private final SourcePanel sourcePanel;

    private FactSourceOptions selectedSource;

    public FactSourcesDialog(final MainWindow mainWindow) {
        super(mainWindow);
        setDialogTitle(Literals.literal("Title|FactSources"));
        sourcePanel = new SourcePanel();
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        add(sourcePanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        pack();
        setResizable(false);
        setManualItem(ActionType.MAINTENANCE_FACT_SOURCES.getManualItem());
    }

    @Override
    public void setVisible(final boolean visible) {
        // Clearing the result on show means a cancelled showing leaves getSource null instead of
        // returning an earlier choice.
        if(visible) selectedSource = null;
        super.setVisible(visible);
    }

    public FactSourceOptions getSource() {
        return selectedSource;
    }

    @Override
    protected void saveData() {
        selectedSource = sourcePanel.getOptions();
        // Only the source type list must have something enabled. The material data selection may
        // be empty.
        if(selectedSource.getSourceOptions().getEnabledValues().isEmpty()) {
            // Clearing the result here means a cancel after this warning also leaves getSource
            // null.
            selectedSource = null;
            MessageDialogs.showWarning(
                    this,
                    new MessageKey("Msg|NotSpecified", Literals.literal("Header|SourceType")));
        } else {
            setVisible(false);
        }
    }


    // Private classes

    private static class SourcePanel extends BorderedPanel {

        private final ItemList sourceTypeField;
        private final ItemList materialDataField;
        /**
         * getOptions wraps these same two objects in every FactSourceOptions it builds, so results
         * from separate confirmations share them.
         */
        private final SourceOptions sourceOptions;
        private final MaterialDataOptions materialOptions;

        SourcePanel() {
            sourceOptions = new SourceOptions();
            materialOptions = new MaterialDataOptions();
            sourceTypeField = new ItemList(Literals.literal("Header|SourceType"), sourceOptions.getOptions());
            materialDataField = new ItemList(Literals.literal("Header|MaterialData"), materialOptions.getOptions());
            setLayout(new MigLayout("insets 0, gapx 10"));
            add(sourceTypeField);
            add(materialDataField, "growy, pushy");
        }

        public FactSourceOptions getOptions() {
            // Both lists run applySelection before the options objects are wrapped and returned.
            sourceTypeField.applySelection();
            materialDataField.applySelection();
            final FactSourceOptions options = new FactSourceOptions();
            options.setSourceOptions(sourceOptions);
            options.setMaterialDataOptions(materialOptions);
            return options;
        }
    }

}
