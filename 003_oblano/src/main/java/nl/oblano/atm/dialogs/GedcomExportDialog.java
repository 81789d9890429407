/*
 * Dialog collecting what a GEDCOM export needs: submitter name and email, data options, patronymic
 * and material formats, website URL, GEDCOM version, character set and target file. On OK the
 * panel packs its fields into an ExportSettings. accept then checks the URL when the material
 * format is absolute, requires a file, remembers the URL and hides the dialog. The caller reads
 * the result through getExportData, which is null after a cancel or a failed check. Inside the
 * panel, updateFormats keeps the character set and the URL field in line with the chosen version
 * and material format.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ui.component.ActionButton;
import nl.oblano.application.ui.component.ArrowButton;
import nl.oblano.application.ui.component.BasePanel;
import nl.oblano.application.ui.component.ButtonBar;
import nl.oblano.application.ui.component.ChooserPanelBase;
import nl.oblano.application.ui.component.FileField;
import nl.oblano.application.ui.component.FontStyleRenderer;
import nl.oblano.application.ui.component.Formatter;
import nl.oblano.application.ui.component.FormattingRenderer;
import nl.oblano.application.ui.component.Label;
import nl.oblano.application.ui.component.OptionsPanel;
import nl.oblano.application.ui.component.TextField;
import nl.oblano.application.ui.component.TitledPanel;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.FileTypes;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.chooser.GedcomExportChooser;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.ExportSettings;
import nl.oblano.atm.data.general.GedcomCharacterSet;
import nl.oblano.atm.data.general.GedcomExportOptions;
import nl.oblano.atm.data.general.GedcomVersion;
import nl.oblano.atm.data.general.MaterialFormat;
import nl.oblano.atm.data.general.PatronymicFormat;
import nl.oblano.atm.data.general.Submitter;
import nl.oblano.atm.view.layout.DialogSizes;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextKeys;

public final class GedcomExportDialog extends BaseDialog {

    // =================================================================================================================
    // Instance variables
    // =================================================================================================================

    private final GedcomExportPanel panel;

    /**
     * Cleared on every showing and set only when accept passes all checks.
     */
    private ExportSettings exportData;

    // =================================================================================================================
    // Constructor
    // =================================================================================================================

    public GedcomExportDialog(final MainWindow application) {
        super(application);

        setTitleSource(TextKeys.keyOf("Title|ExportToGedcomFile"));
        setResizable(true);

        panel = new GedcomExportPanel(application);

        initialize(TextKeys.keyOf("Button|Export"));
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());

        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        // The packed size becomes the minimum, so the dialog can grow but not shrink below its
        // laid-out size.
        pack();
        setMinimumSize(getSize());

        initialize(CheckKind.GEDCOM_EXPORT.getKey());
    }

    // =================================================================================================================
    // Public methods
    // =================================================================================================================

    @Override
    public String getDialogName() {
        return "GedcomExportDialog";
    }

    @Override
    public void setVisible(final boolean show) {
        // Each showing drops the previous result and file, so every export needs a file chosen in
        // this showing; the other fields keep their values.
        if (show) {
            exportData = null;
            panel.setFile((File) null);
        }
        super.setVisible(show);
    }

    public ExportSettings getExportData() {
        return exportData;
    }

    // =================================================================================================================
    // Protected methods
    // =================================================================================================================

    @Override
    protected void accept() {
        // createExportData has side effects that happen even when a check below fails: the author
        // is written to the application options, and a non-empty URL becomes the panel's lastUrl.
        // Each failed check shows a warning, sets exportData back to null and returns, leaving the
        // dialog open.
        exportData = panel.createExportData();
        if (exportData.getMaterialFormat().isAbsolute()) {
            if (exportData.getUrl() == null) {
                Dialogs.showWarning(this, new KeyedMessage(
                        "Msg|NotSpecified", TextKeys.keyOf("Field|WebsiteUrl")));
                exportData = null;
                return;
            } else {
                // Lowercased so the prefix test ignores case; the URL must start with the first or
                // second entry of FileTypes.URL_PREFIXES.
                final String url = exportData.getUrl().toLowerCase();
                if (!url.startsWith(FileTypes.URL_PREFIXES[0]) &&
                        !url.startsWith(FileTypes.URL_PREFIXES[1])) {
                    Dialogs.showWarning(this, TextKeys.keyOf("Msg|InvalidUrl"));
                    exportData = null;
                    return;
                }
            }
        }
        // The file is checked after the URL, so when both are wrong the URL warning comes first.
        if (exportData.getFile() == null) {
            Dialogs.showWarning(this, new KeyedMessage(
                    "Msg|NotSpecified", TextKeys.keyOf("Field|File")));
            exportData = null;
            return;
        }
        // Reached only when all checks pass; a non-absolute material format leaves the URL null,
        // so nothing is stored in that case.
        if (exportData.getUrl() != null) {
            getAtmWindow().getOptions().setLastUrl(exportData.getUrl());
        }
        setVisible(false);
    }

    // =================================================================================================================
    // Private classes
    // =================================================================================================================

    /**
     * Panel for GEDCOM export.
     */
    private static class GedcomExportPanel extends ChooserPanelBase {

        // =============================================================================================================
        // Instance variables
        // =============================================================================================================

        private final TextField nameField;
        private final TextField emailField;
        private final OptionsPanel optionsPanel;
        private final JComboBox<PatronymicFormat> patronymicBox;
        private final JComboBox<MaterialFormat> materialBox;
        private final TextField urlField;
        private final JComboBox<GedcomVersion> versionBox;
        private final JComboBox<GedcomCharacterSet> charsetBox;
        private final FileField fileField;

        private final MainWindow app;
        private final GedcomExportOptions options;

        /**
         * Most recent URL: taken from the options at start and updated by each non-empty
         * getWebsiteUrl call. It is put back into the URL field when the material format becomes
         * absolute.
         */
        private String lastUrl;

        // =============================================================================================================
        // Constructor
        // =============================================================================================================

        public GedcomExportPanel(final MainWindow application) {
            this.app = application;

            lastUrl = application.getOptions().getLastUrl();

            options = new GedcomExportOptions();

            final FormatChangeListener formatChangeListener = new FormatChangeListener();

            // User data

            final BasePanel userPanel = new TitledPanel(TextKeys.keyOf("Header|User"));
            // Two columns, label then field, wrapping after each pair.
            userPanel.setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2",
                    "[label][pref]"));
            nameField = new TextField(application, 10);
            emailField = new TextField(application, 10);
            userPanel.add(new Label(TextKeys.keyOf("Field|Name")));
            userPanel.add(nameField, "growx, pushx");
            userPanel.add(new Label(TextKeys.keyOf("Field|Email")));
            userPanel.add(emailField, "growx, pushx");

            // Data

            optionsPanel = new OptionsPanel(null, options.getItems(),
                    OptionsPanel.Orientation.VERTICAL, 2);
            optionsPanel.setBorder(null);

            // Defaults: separate patronymics, relative scan-page material format, GEDCOM 7.0 and
            // UTF-8.
            patronymicBox = new JComboBox<>(PatronymicFormat.class.getEnumConstants());
            patronymicBox.setRenderer(new FontStyleRenderer());
            patronymicBox.setSelectedItem(PatronymicFormat.SEPARATE);

            materialBox = new JComboBox<>(MaterialFormat.class.getEnumConstants());
            materialBox.setRenderer(new FontStyleRenderer());
            materialBox.setSelectedItem(MaterialFormat.RELATIVE_SCAN_PAGE);
            // The material and version boxes share one listener, and both rerun updateFormats.
            materialBox.addActionListener(formatChangeListener);

            urlField = new TextField(application, 20);

            final BasePanel dataPanel = new TitledPanel(TextKeys.keyOf("Header|Data"));
            dataPanel.setLayout(new MigLayout("insets 0, gapx 10!, gapy 10!, wrap 2",
                    "[label][grow]"));
            dataPanel.add(optionsPanel, "spanx");
            dataPanel.add(new Label(TextKeys.keyOf("Field|PatronymicFormat")));
            dataPanel.add(patronymicBox, "grow");
            dataPanel.add(new Label(TextKeys.keyOf("Field|MaterialFormat")));
            dataPanel.add(materialBox, "grow");
            dataPanel.add(new Label(TextKeys.keyOf("Field|WebsiteUrl")));
            dataPanel.add(urlField, "grow");

            // Format

            versionBox = new JComboBox<>(GedcomVersion.getExportVersions());
            versionBox.setRenderer(new FormattingRenderer<>(new GedcomVersionRenderer()));
            versionBox.setSelectedItem(GedcomVersion.VERSION_7_0);
            versionBox.addActionListener(formatChangeListener);

            charsetBox = new JComboBox<>(GedcomCharacterSet.getExportSets());
            charsetBox.setRenderer(new FontStyleRenderer());
            charsetBox.setSelectedItem(GedcomCharacterSet.UTF_8);

            final BasePanel formatPanel = new TitledPanel(TextKeys.keyOf("Header|Format"));
            formatPanel.setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2",
                    "[label][grow]"));
            formatPanel.add(new Label(TextKeys.keyOf("Field|GedcomVersion")));
            formatPanel.add(versionBox, "grow");
            formatPanel.add(new Label(TextKeys.keyOf("Field|CharacterSet")));
            formatPanel.add(charsetBox, "grow");

            // File box

            fileField = new FileField(20);
            final ActionButton arrowButton = new ArrowButton(DialogSizes.BROWSE_BUTTON);
            arrowButton.addActionListener(new ExportFileListener(application));

            // Main panel

            setLayout(new MigLayout("insets 0, gapx 10!, gapy 10!, wrap 1",
                    "[grow]"));
            add(userPanel, "grow");
            add(dataPanel, "grow");
            add(formatPanel, "grow, gapbottom 20");
            add(new Label(TextKeys.keyOf("Field|File")), "spanx, split 3, gapafter 10");
            add(fileField, "growx, pushx");
            add(arrowButton);

            // The fields start from the author saved in the options.
            setAuthor(application.getOptions().getAuthor());

            // Applies the format rules to the defaults; with version 7.0 selected, the character
            // set box starts disabled at UTF-8.
            updateFormats();
        }

        // -------------------------------------------------------------------------------------------------------------
        // Public methods
        // -------------------------------------------------------------------------------------------------------------

        public ExportSettings createExportData() {
            // The options panel is saved first, so the options object passed along holds the
            // states now shown. The selected character set is turned into its Charset here.
            optionsPanel.save();

            return new ExportSettings(
                    collectAuthor(), options,
                    (PatronymicFormat) patronymicBox.getSelectedItem(),
                    (MaterialFormat) materialBox.getSelectedItem(),
                    getWebsiteUrl(),
                    (GedcomVersion) versionBox.getSelectedItem(),
                    ((GedcomCharacterSet) charsetBox.getSelectedItem()).getCharset(),
                    fileField.getFile());
        }

        // -------------------------------------------------------------------------------------------------------------
        // Private methods
        // -------------------------------------------------------------------------------------------------------------

        private Submitter collectAuthor() {
            // Empty fields become null. The stored author keeps a null name, while the exported
            // submitter gets "Unknown" instead. Example: with both fields empty, the options
            // receive (null, null) and the export gets ("Unknown", null).
            String name = nameField.getValue();
            if (name.isEmpty()) {
                name = null;
            }
            String email = emailField.getValue();
            if (email.isEmpty()) {
                email = null;
            }
            app.getOptions().setAuthor(new Submitter(name, email));
            if (name == null) {
                name = "Unknown";
            }
            return new Submitter(name, email);
        }

        private void setAuthor(final Submitter author) {
            nameField.setText(author.getName());
            emailField.setText(author.getEmail());
        }

        private String getWebsiteUrl() {
            // Empty text gives null. Otherwise a missing trailing slash is added, so "abc" becomes
            // "abc/" while "abc/" stays. Any non-null result is also remembered as lastUrl.
            String value = urlField.getValue();
            if (value.isEmpty()) {
                value = null;
            } else if (!value.endsWith("/")) {
                value = value + "/";
            }
            if (value != null) {
                lastUrl = value;
            }
            return value;
        }

        private void setFile(final File file) {
            fileField.setFile(file);
        }

        private void updateFormats() {

            // Only version 5.5.1 allows choosing a character set; every other version forces
            // UTF-8.
            charsetBox.setEnabled(versionBox.getSelectedItem() == GedcomVersion.VERSION_5_5_1);
            if (!charsetBox.isEnabled()) {
                charsetBox.setSelectedItem(GedcomCharacterSet.UTF_8);
            }

            final MaterialFormat format = (MaterialFormat) materialBox.getSelectedItem();
            // Editability before the change tells whether the previous format was absolute. So
            // lastUrl is restored only on a switch from non-absolute to absolute, and text typed
            // under one absolute format survives a change to another absolute format.
            final boolean wasAbsolute = urlField.isEditable();
            urlField.setEditable(format.isAbsolute());
            if (format.isAbsolute()) {
                if (!wasAbsolute) {
                    urlField.setText(lastUrl);
                }
            } else {
                // Non-absolute formats clear the field, so getWebsiteUrl returns null and accept
                // skips the URL check.
                urlField.setText(null);
            }

        }

        // =============================================================================================================
        // Private classes
        // =============================================================================================================

        /**
         * Class for formatting GEDCOM version.
         */
        public final class GedcomVersionRenderer implements Formatter<GedcomVersion> {

            @Override
            public String format(final GedcomVersion version) {
                // Shows the version's label in the combo box.
                return version.getLabel();
            }

        }

        /**
         * Listener for changing the format.
         */
        private class FormatChangeListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Reruns updateFormats on every change of version or material format.
                updateFormats();
            }
        }

        /**
         * Listener for choosing the export file.
         */
        private class ExportFileListener implements ActionListener {

            private final MainWindow app;

            /**
             * Created on first use and reused afterwards.
             */
            private GedcomExportChooser chooser;

            ExportFileListener(final MainWindow mainWindow) {
                this.app = mainWindow;
            }

            @Override
            public void actionPerformed(final ActionEvent e) {
                if (chooser == null) {
                    chooser = new GedcomExportChooser(app);
                }
                final File file = chooser.chooseGedcomExport();
                // A null result, as from a cancelled chooser, leaves the file field unchanged.
                if (file != null) {
                    GedcomExportPanel.this.setFile(file);
                }
            }
        }

    }

}
