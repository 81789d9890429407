/*
 * Lets the user choose a color, layout and title image for reports, then installs that choice. On
 * each show the color list is rebuilt from the built-in ColorFlavor values plus the installed
 * color versions reported by the folder manager, and then the stored style data is selected.
 * saveData installs the chosen flavors, opens the home page file if it exists, and hides the
 * dialog. Any exception along the way is shown and the dialog stays open. The inner panel holds
 * the three combo boxes and converts between them and a ReportFlavors value.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.EnumComboBoxRenderer;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.reporting.ColorChoice;
import nl.oblano.atm.reporting.ColorFlavor;
import nl.oblano.atm.reporting.ImageFlavor;
import nl.oblano.atm.reporting.LayoutFlavor;
import nl.oblano.atm.reporting.ReportFlavors;
import nl.oblano.messages.Literals;

/**
 * Dialog for choosing a reporting style.
 */
public final class ReportingStyleDialog extends AtmDialog {

    private final StylePanel stylePanel;

    public ReportingStyleDialog(final MainWindow mainWindow) {

        super(mainWindow);
        setDialogTitle(Literals.literal("Title|InstallStyle"));
        // initialization:
        stylePanel = new StylePanel();
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        // layout:
        add(stylePanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        pack();
        setResizable(false);
        // button text:
        setOkText(ActionType.REPORTING_STYLE.getLabel());
    }

    @Override
    public void setVisible(final boolean b) {
        if(b) {
            // Colors must be loaded before setOptions runs, because a non-editable JComboBox only
            // selects an item that is already in its list.
            stylePanel.setColorItems(getApp().getFileHandler().getFolderManager().listInstalledColorFlavors());
            stylePanel.setOptions(getApp().getFileHandler().getFolderManager().loadStyleData());
        }
        super.setVisible(b);
    }

    @Override
    protected void saveData() {

        final ReportFlavors reportFlavors = stylePanel.getOptions();

        try {

            // If installing throws, the catch below shows the error, the home page is not opened
            // and the dialog stays open.
            getApp().getFileHandler().getFolderManager().installStyleData(reportFlavors);
            final File file = getApp().getFileHandler().getFolders().getHomePageFile();
            // The home page is opened only if it exists on disk. The dialog closes only after
            // the settings have been stored.
            if(file.exists()) {
                MessageDialogs.openFile(file);
            }
            setVisible(false);

        } catch(final Exception e) {
            // This catch also handles a failure to open the home page after a successful install;
            // in that case the style is already stored but the dialog remains visible.
            MessageDialogs.showException(this, e);
        }

    }

    private static class StylePanel extends BorderedPanel {

        /**
         * Holds ColorChoice wrappers for both built-in flavors and installed versions, whereas the
         * layout and image combos hold their enum values directly.
         */
        private final JComboBox<ColorChoice> colorCombo;
        private final JComboBox<LayoutFlavor> layoutCombo;
        private final JComboBox<ImageFlavor> imageCombo;

        StylePanel() {

            // initialization:
            colorCombo = new JComboBox<>();
            layoutCombo = new JComboBox<>(LayoutFlavor.values());
            layoutCombo.setRenderer(new EnumComboBoxRenderer());
            imageCombo = new JComboBox<>(ImageFlavor.values());
            imageCombo.setRenderer(new EnumComboBoxRenderer());
            // layout:
            setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2", "[pref][grow]"));
            add(new ValueLabel(Literals.literal("Field|Color")));
            add(colorCombo, "growx");
            add(new ValueLabel(Literals.literal("Field|Layout")));
            add(layoutCombo, "growx");
            add(new ValueLabel(Literals.literal("Field|TitleImage")));
            add(imageCombo, "growx");
            // data:
            setColorItems(Collections.emptyList());
        }

        public void setColorItems(final List<String> colorVersions) {

            // Clears the list first so that repeated shows do not add the same entries twice.
            colorCombo.removeAllItems();

            // Built-in flavors come first and installed versions after them; for example, with two
            // installed versions the list is all ColorFlavor entries followed by those two.
            for(final ColorFlavor colorFlavor: ColorFlavor.values()) {
                colorCombo.addItem(new ColorChoice(colorFlavor));
            }

            for(final String version: colorVersions) {
                colorCombo.addItem(new ColorChoice(version));
            }

        }

        public ReportFlavors getOptions() {

            // getSelectedItem returns Object, so each value is cast back to the type its combo was
            // filled with.
            final ColorChoice colorChoice = (ColorChoice)colorCombo.getSelectedItem();
            final LayoutFlavor layoutFlavor = (LayoutFlavor)layoutCombo.getSelectedItem();
            final ImageFlavor imageFlavor = (ImageFlavor)imageCombo.getSelectedItem();

            return new ReportFlavors(colorChoice, layoutFlavor, imageFlavor);
        }

        public void setOptions(final ReportFlavors reportFlavors) {
            // Defaults are selected first, then each non-null stored value overrides its default;
            // a stored value the combo does not contain leaves the default selected.
            colorCombo.setSelectedItem(ColorChoice.getDefault());
            layoutCombo.setSelectedItem(LayoutFlavor.getDefault());
            imageCombo.setSelectedItem(ImageFlavor.getDefault());
            if(reportFlavors.getColorFlavor() != null) {
                colorCombo.setSelectedItem(reportFlavors.getColorFlavor());
            }
            if(reportFlavors.getLayoutFlavor() != null) {
                layoutCombo.setSelectedItem(reportFlavors.getLayoutFlavor());
            }
            if(reportFlavors.getImageFlavor() != null) {
                imageCombo.setSelectedItem(reportFlavors.getImageFlavor());
            }
        }

    }

}
