/*
 * Asks which source types and which material data a fact report should cover. SourcesPanel shows
 * one option section for each of the two option sets. On OK, accept collects them into a
 * FactReportOptions and refuses a selection with no source type. The caller reads the result
 * through getSources after the dialog hides. A null result means the dialog was cancelled or never
 * accepted.
 */
package nl.oblano.atm.dialogs;

import static nl.oblano.text.TextKeys.keyOf;

import java.awt.BorderLayout;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.view.components.ButtonBar;
import nl.oblano.application.view.components.ChooserPanelBase;
import nl.oblano.application.view.components.OptionSection;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.FactReportOptions;
import nl.oblano.atm.data.general.MaterialDataOptions;
import nl.oblano.atm.data.general.SourceOptions;
import nl.oblano.text.KeyedMessage;

public final class FactSourcesDialog extends BaseDialog
{

    private final SourcesPanel sourcesPanel;

    private FactReportOptions sources;


    public FactSourcesDialog(final MainWindow mainWindow)
    {
        super(mainWindow);
        setTitleSource(keyOf("Title|FactSources"));
        setResizable(false);
        this.sourcesPanel = new SourcesPanel();
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
        add(sourcesPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        setPlacement(CheckKind.MAINTENANCE_FACT_SOURCES.getKey());
    }


    @Override
    public void setVisible(final boolean visible)
    {
        // Resets the result on each showing, so cancelling a later use does not return an earlier
        // result.
        if(visible) {
            this.sources = null;
        }
        super.setVisible(visible);
    }

    public FactReportOptions getSources()
    {
        return this.sources;
    }


    @Override
    protected void accept()
    {
        // When no source type is selected, the result is set back to null and the dialog stays
        // open with a warning.
        this.sources = this.sourcesPanel.collectSources();
        if(this.sources.getSourceOptions().getSelected().isEmpty()) {
            this.sources = null;
            Dialogs.showWarning(this, new KeyedMessage("Msg|NotSpecified", keyOf("Header|SourceType")));
        }
        else {
            setVisible(false);
        }
    }


    private static class SourcesPanel extends ChooserPanelBase
    {

        private final OptionSection sourceTypeSection;
        private final OptionSection materialDataSection;
        /**
         * One option object per section, created with the panel and handed to every
         * FactReportOptions that collectSources builds.
         */
        private final SourceOptions sourceOptions;
        private final MaterialDataOptions materialDataOptions;


        SourcesPanel()
        {
            this.sourceOptions = new SourceOptions();
            this.materialDataOptions = new MaterialDataOptions();
            this.sourceTypeSection = new OptionSection(keyOf("Header|SourceType"), this.sourceOptions.getOptions());
            this.materialDataSection = new OptionSection(keyOf("Header|MaterialData"),
                                                                      this.materialDataOptions.getOptions());
            setLayout(new MigLayout("insets 0, gapx 10",
                                    "",
                                    ""));
            add(this.sourceTypeSection);
            add(this.materialDataSection, "growy, pushy");
        }


        public FactReportOptions collectSources()
        {
            // Both sections apply their selection before the option objects are attached to the
            // new FactReportOptions.
            this.sourceTypeSection.applySelection();
            this.materialDataSection.applySelection();
            final FactReportOptions sources = new FactReportOptions();
            sources.setSourceOptions(this.sourceOptions);
            sources.setMaterialDataOptions(this.materialDataOptions);
            return sources;
        }
    }
}
