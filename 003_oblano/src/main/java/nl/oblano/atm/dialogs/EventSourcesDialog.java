/*
 * Collects the criteria for a life-event source check as an EventSourceSet: the life event types,
 * an optional place, the source types and the material data options. Each time the dialog is
 * shown, the place list is rebuilt from the current genealogy and the dialog is repacked. On
 * accept, the panel commits its three option panels and bundles the option objects with the chosen
 * place. The result is kept only when at least one event type and one source type are selected;
 * otherwise a warning names the missing section and the dialog stays open. getSources returns null
 * until such an accept succeeds in the current showing.
 */
package nl.oblano.atm.dialogs;

import static nl.oblano.application.util.DialogUtil.showWarning;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.components.ButtonBar;
import nl.oblano.application.gui.components.ChooserPanelBase;
import nl.oblano.application.gui.components.OptionsPanel;
import nl.oblano.application.gui.components.TitledPanel;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.EventSourceSet;
import nl.oblano.atm.data.general.LifeEventOptions;
import nl.oblano.atm.data.general.MaterialDataOptions;
import nl.oblano.atm.data.general.SourceOptions;
import nl.oblano.atm.kinship.AssociationSorter;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextItem;
import nl.oblano.text.TextKeys;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * Dialog for specifying sources for life events.
 */
public final class EventSourcesDialog extends BaseDialog {

    private final EventSourcesPanel sourcesPanel;

    private EventSourceSet selectedSources;


    public EventSourcesDialog(final MainWindow mainWindow) {
        super(mainWindow);
        setTitleSource(TextKeys.keyOf("Title|EventSources"));
        setResizable(false);

        sourcesPanel = new EventSourcesPanel();
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());

        add(sourcesPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        initialize(CheckKind.MAINTENANCE_EVENT_SOURCES.getText());
    }

    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            selectedSources = null;
            // The places are reloaded on every showing so that they match the genealogy at that
            // moment, and pack() lets the dialog fit a combo box whose width may have changed.
            sourcesPanel.setPlaces(AssociationSorter.getPlaceNames(getAtmWindow().getGenealogy()));
            pack();
        }
        super.setVisible(visible);
    }

    public EventSourceSet getSources() {
        return selectedSources;
    }

    @Override
    protected void accept() {
        selectedSources = sourcesPanel.getSources();
        // Event types are checked first, so when both event types and source types are empty, only
        // the event warning is shown.
        if (selectedSources.getLifeEventOptions().getSelectedEventTypes().isEmpty()) {
            // The rejected set is discarded so that getSources does not return criteria the user
            // was warned about.
            selectedSources = null;
            showWarning(
                this,
                new KeyedMessage("Msg|NotSpecified", TextKeys.keyOf("Header|Event")));
        }
        else if (selectedSources.getSourceOptions().getSelectedSourceTypes().isEmpty()) {
            selectedSources = null;
            showWarning(
                this,
                new KeyedMessage("Msg|NotSpecified", TextKeys.keyOf("Header|SourceType")));
        }
        else {
            setVisible(false);
        }
    }


    private static class EventSourcesPanel extends ChooserPanelBase {

        /**
         * This label is a TextItem, not a String, which lets getSources tell the all-places entry
         * apart from a real place name.
         */
        private static final TextItem allPlacesLabel = TextKeys.keyOf("Text|AllPlaces");

        private final OptionsPanel eventPanel;
        private final JComboBox<Object> placeComboBox;
        private final OptionsPanel sourceTypePanel;
        private final OptionsPanel materialPanel;

        /**
         * The option panels are built from the items of these three objects, and getSources hands
         * these same objects on after committing the panels.
         */
        private final LifeEventOptions lifeEventOptions = new LifeEventOptions();
        private final SourceOptions sourceOptions = new SourceOptions();
        private final MaterialDataOptions materialDataOptions = new MaterialDataOptions();

        EventSourcesPanel() {

            // The border is removed because this panel sits inside the titled event section, which
            // provides its own header.
            eventPanel = new OptionsPanel(null, lifeEventOptions.getItems(), OptionsPanel.Orientation.VERTICAL, 2);
            eventPanel.setBorder(null);
            placeComboBox = new JComboBox<>();
            placeComboBox.setMaximumRowCount(15);
            // The SwingX decorator lets the user type in the combo box and completes the text
            // against the listed places.
            AutoCompleteDecorator.decorate(placeComboBox);
            final TitledPanel eventSection = new TitledPanel(TextKeys.keyOf("Header|Event"));
            eventSection.setLayout(new MigLayout("insets 0, gapy 2, flowy"));
            eventSection.add(eventPanel);
            eventSection.add(placeComboBox, "grow, push");

            sourceTypePanel = new OptionsPanel(TextKeys.keyOf("Header|SourceType"), sourceOptions.getItems());
            materialPanel = new OptionsPanel(TextKeys.keyOf("Header|MaterialData"), materialDataOptions.getItems());

            setLayout(new MigLayout("insets 0, gapx 10"));
            add(eventSection);
            add(sourceTypePanel, "grow, push");
            add(materialPanel, "grow, push");
        }

        public void setPlaces(final List<String> places) {
            // The current selection is captured before the items are cleared, so it can be
            // restored after the rebuild.
            final Object selectedItem = placeComboBox.getSelectedItem();
            placeComboBox.removeAllItems();
            // The all-places entry always comes first, so it is selected by default whenever the
            // previous choice is not restored.
            placeComboBox.addItem(allPlacesLabel);
            for(final String place: places) {
                placeComboBox.addItem(place);
            }
            // The previous pick is restored only if it was a real place and still exists. For
            // example, a place that is no longer in the genealogy leaves the selection on the
            // all-places entry.
            if(selectedItem instanceof String && places.contains(selectedItem)) {
                placeComboBox.setSelectedItem(selectedItem);
            }
        }

        public EventSourceSet getSources() {

            String place = null;
            // Only a String counts as a place; the all-places label leaves place null, which means
            // no place restriction.
            if(placeComboBox.getSelectedItem() instanceof String selectedPlace) {
                place = selectedPlace;
            }

            // Committing before the option objects are read makes the returned set reflect what is
            // currently shown in the panels.
            eventPanel.commit();
            sourceTypePanel.commit();
            materialPanel.commit();

            final EventSourceSet sources = new EventSourceSet();
            sources.setLifeEventOptions(lifeEventOptions);
            sources.setPlace(place);
            sources.setSourceOptions(sourceOptions);
            sources.setMaterialDataOptions(materialDataOptions);

            return sources;
        }

    }

}
