/*
 * Collects a search specification of life events, an optional place, source types and material
 * data, and returns it as an EventSourceOptions. Each time the dialog is shown, setVisible clears
 * the previous result and reloads the place names from the current genealogy data. On OK, saveData
 * asks the panel to build the options and checks that at least one event and one source type are
 * enabled. If a check fails, a warning names the missing part, the result is reset and the dialog
 * stays open. Callers read getSources after the dialog hides; null means no accepted selection.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

import nl.oblano.application.swing.components.BookmarkBar;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.ItemList;
import nl.oblano.application.swing.components.TitledPanel;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.general.LifeEventOptions;
import nl.oblano.atm.data.general.MaterialDataOptions;
import nl.oblano.atm.data.general.EventSourceOptions;
import nl.oblano.atm.data.general.SourceOptions;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Literals;

/**
 * Dialog for selecting life event sources.
 */
public final class EventSourcesDialog extends AtmDialog {

    private final EventSourcesPanel sourcesPanel;
    /**
     * Null while the dialog is shown, after Cancel, and after a failed check; set only by a
     * successful OK.
     */
    private EventSourceOptions sources;

    public EventSourcesDialog(final MainWindow app) {

        super(app);
        this.setDialogTitle(Literals.literal("Title|EventSources"));

        this.sourcesPanel = new EventSourcesPanel();
        final BookmarkBar bookmarkBar = new BookmarkBar(this.getOkButton(), this.getCancelButton());
        this.add(sourcesPanel, BorderLayout.CENTER);
        this.add(bookmarkBar, BorderLayout.SOUTH);

        this.pack();
        this.setResizable(false);

        this.setManualItem(ActionType.MAINTENANCE_EVENT_SOURCES.getManualItem());
    }

    @Override
    public void setVisible(final boolean status) {

        if (status) {
            // Clears the last result so a Cancel on this showing cannot return the outcome of an
            // earlier one.
            this.sources = null;
            this.sourcesPanel.setPlaces(GenealogyUtil.getLifeEventNames(this.getApp().getGenealogyData()));

            // Pack needed here because the list of places is reloaded each
            // time the dialog is made visible
            this.pack();
        }

        super.setVisible(status);
    }


    public EventSourceOptions getSources() {
        return this.sources;
    }


    @Override
    protected void saveData() {

        // A new options object is built on each OK, but it shares the panel's option instances.
        this.sources = this.sourcesPanel.getSources();

        // Events are checked before source types, so with both empty only the event warning
        // appears. Material data is not checked and may be empty.
        if (this.sources.getLifeEventOptions().getEnabledValues().isEmpty()) {
            this.sources = null;
            MessageDialogs.showWarning(this,
                    new MessageKey("Msg|NotSpecified", Literals.literal("Header|Event")));
        } else if (this.sources.getSourceOptions().getEnabledValues().isEmpty()) {
            this.sources = null;
            MessageDialogs.showWarning(this,
                    new MessageKey("Msg|NotSpecified", Literals.literal("Header|SourceType")));
        } else {
            this.setVisible(false);
        }
    }


    private static class EventSourcesPanel extends TooltipPanel {

        /**
         * A Translatable rather than a String. Selecting it therefore fails the String checks and
         * yields a null label, meaning all places.
         */
        private static final Translatable allPlacesText = Literals.literal("Text|AllPlaces");

        private final ItemList eventBox;
        private final JComboBox<Object> placeCombo;
        private final ItemList sourceTypes;
        private final ItemList materialData;

        private final LifeEventOptions lifeEventOptions;
        private final SourceOptions sourceOptions;
        private final MaterialDataOptions materialDataOptions;

        EventSourcesPanel() {

            this.lifeEventOptions = new LifeEventOptions();
            this.sourceOptions = new SourceOptions();
            this.materialDataOptions = new MaterialDataOptions();

            // The event list has no title of its own; the surrounding titled panel supplies the
            // Event header.
            this.eventBox = new ItemList(null, this.lifeEventOptions.getOptions(),
                    ItemList.Orientation.VERTICAL, 2);
            this.eventBox.setBorder(null);
            this.placeCombo = new JComboBox<>();
            // Shows up to 15 places before scrolling.
            this.placeCombo.setMaximumRowCount(15);
            AutoCompleteDecorator.decorate(this.placeCombo);
            final TitledPanel placePanel = new TitledPanel(Literals.literal("Header|Event"));
            placePanel.setLayout(new MigLayout("insets 0, gapy 2, flowy"));
            placePanel.add(this.eventBox);
            placePanel.add(this.placeCombo, "grow, push");
            this.sourceTypes = new ItemList(
                    Literals.literal("Header|SourceType"), this.sourceOptions.getOptions());
            this.materialData = new ItemList(
                    Literals.literal("Header|MaterialData"), this.materialDataOptions.getOptions());

            this.setLayout(new MigLayout("insets 0, gapx 10"));
            this.add(placePanel);
            this.add(this.sourceTypes, "grow, push");
            this.add(this.materialData, "grow, push");
        }


        /**
         * Rebuilds the list with the all-places entry first, then each place name. The earlier
         * selection is restored only if it was a place name that is still in the new list.
         * Otherwise the first added item, all places, stays selected. For example, with Leiden
         * selected and a reload without Leiden, the box falls back to all places.
         */
        public void setPlaces(final List<String> places) {
            final Object selection = this.placeCombo.getSelectedItem();
            this.placeCombo.removeAllItems();
            this.placeCombo.addItem(allPlacesText);
            for (final String place : places) {
                this.placeCombo.addItem(place);
            }
            if (selection instanceof String && places.contains(selection)) {
                this.placeCombo.setSelectedItem(selection);
            }
        }


        public EventSourceOptions getSources() {
            // Stays null unless a place name is selected, so the all-places entry gives a null
            // description.
            String label = null;
            if (this.placeCombo.getSelectedItem() instanceof String) {
                label = (String) this.placeCombo.getSelectedItem();
            }
            // The three lists apply their selection into the option objects before those objects
            // go into the result.
            this.eventBox.applySelection();
            this.sourceTypes.applySelection();
            this.materialData.applySelection();
            // The result refers to the panel's own option objects, so a later selection change on
            // a later showing alters the objects that earlier results hold.
            final EventSourceOptions sources = new EventSourceOptions();
            sources.setLifeEventOptions(this.lifeEventOptions);
            sources.setDescription(label);
            sources.setSourceOptions(this.sourceOptions);
            sources.setMaterialDataOptions(this.materialDataOptions);
            return sources;
        }
    }

}
