/*
 * Collects Gedcom export choices in a resizable dialog and turns them into an ExportSettings
 * object. The inner ExportOptionsPanel holds every input, and its RefreshListener reruns
 * updateFields whenever the version or a material format changes, enabling or disabling the fields
 * that depend on them. Pressing Export runs saveData, which asks the panel's buildSettings to
 * validate and assemble the settings. On success the dialog hides; an AppException shows a warning
 * and keeps it open. Each showing clears the previous result and file, so a caller reads
 * getExportSettings after the dialog closes and gets null on cancel.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.ui.ButtonIcons;
import nl.oblano.atm.filechooser.GedcomExportChooser;
import nl.oblano.atm.io.gedcom.ExportSettings;
import nl.oblano.atm.io.gedcom.GedcomCharacterSet;
import nl.oblano.atm.io.gedcom.GedcomExportFlags;
import nl.oblano.atm.io.gedcom.GedcomExportOptions;
import nl.oblano.atm.io.gedcom.GedcomSubmitter;
import nl.oblano.atm.io.gedcom.GedcomVersion;
import nl.oblano.atm.io.gedcom.PatronymicFormat;
import nl.oblano.atm.io.gedcom.PortraitMaterialFormat;
import nl.oblano.atm.io.gedcom.SourceMaterialFormat;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.Converter;
import nl.oblano.application.swing.components.ConverterRenderer;
import nl.oblano.application.widgets.EnumComboBoxRenderer;
import nl.oblano.application.widgets.FilePathTextField;
import nl.oblano.application.widgets.ItemList;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.widgets.LightToolButton;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.application.swing.components.TitledPanel;
import nl.oblano.application.swing.components.ValueCheckBox;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.PlainText;
import nl.oblano.util.AppException;
import nl.oblano.util.Platform;

/**
 * Dialog for selecting the action settings for the export
 * to a Gedcom file. The settings are mapped to the ExportSettings class.
 *
 */

public final class GedcomExportDialog extends AtmDialog {

  /**
   * One panel instance is kept across showings, so apart from the file its inputs keep their last
   * values between exports.
   */
  private final ExportOptionsPanel optionsPanel;
  /**
   * Result of the last successful Export press; reset to null whenever the dialog is shown.
   */
  private ExportSettings exportSettings;

  public GedcomExportDialog(final MainWindow mainWindow) {
    super(mainWindow);
    setDialogTitle(Literals.literal("Title|ExportToGedcomFile"));
    setResizable(true);
    this.optionsPanel = new ExportOptionsPanel(mainWindow);
    setOkText(Literals.literal("Button|Export"));
    final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
    add(this.optionsPanel, BorderLayout.CENTER);
    add(buttonBar, BorderLayout.SOUTH);
    pack();
    // The packed size becomes the minimum, so resizing can only enlarge the dialog.
    setMinimumSize(getSize());
    setManualItem(ActionType.GEDCOM_EXPORT.getManualItem());
  }

  @Override
  public String getStorageKey() {
    return "GedcomExportDialog";
  }

  @Override
  public void setVisible(final boolean visible) {
    // Clearing on show makes a cancelled dialog leave getExportSettings returning null and forces
    // a fresh file choice, which buildSettings requires.
    if (visible) {
      this.exportSettings = null;
      this.optionsPanel.setFile(null);
    }
    super.setVisible(visible);
  }

  /**
   * Non-null only if Export succeeded since the dialog was last shown.
   */
  public ExportSettings getExportSettings() {
    return this.exportSettings;
  }

  @Override
  protected void saveData() {
    try {
      // buildSettings throws AppException for a missing file or a missing or malformed website
      // URL, handled by the catch below.
      this.exportSettings = this.optionsPanel.buildSettings();
      // The base path is only non-null when a material format needs a URL, so the stored website
      // URL is only overwritten in that case.
      if (this.exportSettings.getBasePath() != null) {
        getApp().getSettings().setWebsiteUrl(this.exportSettings.getBasePath());
      }
      if (!this.exportSettings.isDetailedNames() &&
              Platform.isWindows() && Platform.getUserName().equals("pietk")) {
        String message = "Beste Piet,\n\nWil je misschien toch een vinkje zetten bij\n'" +
                Literals.literal("Field|SpecifyNameComponents").toString() + "'?";
        if (MessageDialogs.confirm(this, new PlainText(message))) {
          return;
        }
      }
      // Reached only after the settings were built; the catch path leaves the dialog open so the
      // user can correct the input.
      setVisible(false);
    }
    catch (final AppException exception) {
      MessageDialogs.showWarning(this, exception.getError());
    }
  }


  /**
   * Holds all export inputs and converts them to ExportSettings; which fields are enabled or
   * editable follows from the selected version and material formats through updateFields.
   */
  private static class ExportOptionsPanel extends BorderedPanel {

    private final JComboBox<GedcomVersion> versionBox;
    private final JComboBox<GedcomCharacterSet> characterSetBox;
    private final ValueCheckBox gedcomPathField;
    private final ValueCheckBox fileTypeField;
    private final FilePathTextField fileField;
    private final PopupTextField nameField;
    private final PopupTextField emailField;
    private final ItemList dataOptions;
    private final ValueCheckBox specifyNameComponents;
    private final JComboBox<PatronymicFormat> patronymicFormatBox;
    private final JComboBox<PortraitMaterialFormat> portraitFormatBox;
    private final JComboBox<SourceMaterialFormat> sourceFormatBox;
    private final PopupTextField websiteField;

    private final MainWindow app;
    /**
     * The same object is given to the data ItemList and later passed into ExportSettings.
     */
    private final GedcomExportOptions exportOptions;

    /**
     * Last non-empty normalized website URL, seeded from the application settings and used to
     * refill the website field when it becomes editable.
     */
    private String lastWebsiteUrl;

    public ExportOptionsPanel(final MainWindow mainWindow) {
      super();

      this.app = mainWindow;
      this.lastWebsiteUrl = mainWindow.getSettings().getWebsiteUrl();
      this.exportOptions = new GedcomExportOptions();
      final RefreshListener refreshListener = new RefreshListener();

      // Version
      this.versionBox = new JComboBox<>(GedcomVersion.getSupportedVersions());
      this.versionBox.setRenderer(new ConverterRenderer<>(new VersionRenderer()));
      // The default is selected before the listener is added, so updateFields does not run while
      // fields created further down are still null; the material-format boxes follow the same
      // order.
      this.versionBox.setSelectedItem(GedcomVersion.VERSION_7_0);
      this.versionBox.addActionListener(refreshListener);

      // Charset
      this.characterSetBox = new JComboBox<>(GedcomCharacterSet.getExportSets());
      this.characterSetBox.setRenderer(new EnumComboBoxRenderer());
      // UTF-8 is the default here and is also forced by updateFields whenever the version is not
      // 5.5.1.
      this.characterSetBox.setSelectedItem(GedcomCharacterSet.UTF_8);

      // Style
      this.gedcomPathField = new ValueCheckBox(Literals.literal("Field|GedcomPath"));
      this.fileTypeField = new ValueCheckBox(Literals.literal("Field|GedcomFileType"));
      final TooltipPanel stylePanel = new TitledPanel(Literals.literal("Header|GedcomStyle"));
      stylePanel.setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2", "[pref][grow]"));
      stylePanel.add(new ValueLabel(Literals.literal("Field|Version")));
      stylePanel.add(this.versionBox, "grow");
      stylePanel.add(new ValueLabel(Literals.literal("Field|CharacterSet")));
      stylePanel.add(this.characterSetBox, "grow");
      stylePanel.add(this.gedcomPathField, "spanx 2");
      stylePanel.add(this.fileTypeField, "spanx 2");

      // User
      this.nameField = new PopupTextField(mainWindow, 10);
      this.emailField = new PopupTextField(mainWindow, 10);
      final TooltipPanel userPanel = new TitledPanel(Literals.literal("Header|User"));
      userPanel.setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2", "[pref][pref]"));
      userPanel.add(new ValueLabel(Literals.literal("Field|Name")));
      userPanel.add(this.nameField, "growx, pushx");
      userPanel.add(new ValueLabel(Literals.literal("Field|Email")));
      userPanel.add(this.emailField, "growx, pushx");

      // Options
      this.dataOptions = new ItemList(
              Literals.literal("Header|Data"), this.exportOptions.getOptions(), ItemList.Orientation.VERTICAL, 2);
      this.specifyNameComponents = new ValueCheckBox(Literals.literal("Field|SpecifyNameComponents"));
      this.patronymicFormatBox
              = new JComboBox<>(PatronymicFormat.class.getEnumConstants());
      this.patronymicFormatBox.setRenderer(new EnumComboBoxRenderer());
      this.patronymicFormatBox.setSelectedItem(PatronymicFormat.SEPARATE);
      this.portraitFormatBox
              = new JComboBox<>(PortraitMaterialFormat.class.getEnumConstants());
      this.portraitFormatBox.setRenderer(new EnumComboBoxRenderer());
      this.portraitFormatBox.setSelectedItem(PortraitMaterialFormat.RELATIVE);
      this.portraitFormatBox.addActionListener(refreshListener);
      this.sourceFormatBox
              = new JComboBox<>(SourceMaterialFormat.class.getEnumConstants());
      this.sourceFormatBox.setRenderer(new EnumComboBoxRenderer());
      this.sourceFormatBox.setSelectedItem(SourceMaterialFormat.RELATIVE);
      this.sourceFormatBox.addActionListener(refreshListener);
      this.websiteField = new PopupTextField(mainWindow, 20);
      final TooltipPanel dataPanel = new TitledPanel(Literals.literal("Header|DataFormat"));
      dataPanel.setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2", "[pref][grow]"));
      dataPanel.add(this.specifyNameComponents, "spanx, wrap");
      dataPanel.add(new ValueLabel(Literals.literal("Field|PatronymicFormat")));
      dataPanel.add(this.patronymicFormatBox, "grow");
      dataPanel.add(new ValueLabel(Literals.literal("Field|Portraits")));
      dataPanel.add(this.portraitFormatBox, "grow");
      dataPanel.add(new ValueLabel(Literals.literal("Field|SourcesWithMaterial")));
      dataPanel.add(this.sourceFormatBox, "grow");
      dataPanel.add(new ValueLabel(Literals.literal("Field|WebsiteUrl")));
      dataPanel.add(this.websiteField, "grow");

      // File
      this.fileField = new FilePathTextField(20);
      final LightToolButton fileButton = new LightToolButton(ButtonIcons.fileChooserIcon);
      // The listener builds its file chooser lazily on the first click.
      fileButton.addActionListener(new FileChooserListener(mainWindow));

      // General layout
      setLayout(new MigLayout("insets 0, gapx 10!, gapy 10!", "[pref][grow]"));
      add(stylePanel, "grow");
      add(userPanel, "grow, pushx, wrap");
      add(this.dataOptions, "grow");
      add(dataPanel, "grow, pushx, wrap");
      add(new ValueLabel(Literals.literal("Field|File")), "spanx, split 3, gapafter 10");
      add(this.fileField, "growx, pushx");
      add(fileButton);

      // The user fields start from the submitter saved by the previous export's buildSubmitter.
      setSubmitter(mainWindow.getSettings().getSubmitter());
      // Runs once after all components exist, to apply the initial enabled states and website
      // field contents.
      updateFields();

    }

    /**
     * Validates in order: the website URL when either material format is not RELATIVE, then the
     * file; the first failure throws AppException with its message. The submitter is built and
     * saved only after both checks pass.
     */
    public ExportSettings buildSettings() throws AppException {
      // Runs before the options object is handed to ExportSettings below.
      this.dataOptions.applySelection();
      final PortraitMaterialFormat portraitMaterial
              = (PortraitMaterialFormat) this.portraitFormatBox.getSelectedItem();
      final SourceMaterialFormat sourceMaterial
              = (SourceMaterialFormat) this.sourceFormatBox.getSelectedItem();
      if (portraitMaterial != PortraitMaterialFormat.RELATIVE ||
              sourceMaterial != SourceMaterialFormat.RELATIVE) {
        // normalizeUrl returns null for a blank field, which is reported as an unspecified website
        // URL.
        final String url = normalizeUrl();
        if (url == null) {
          throw new AppException(new MessageKey(
                  "Msg|NotSpecified", Literals.literal("Field|WebsiteUrl")));
        }
        final String lcUrl = url.toLowerCase();
        // The lowercased URL must start with one of the first two entries of
        // AtmConstants.urlPrefixes; a field holding "abc" becomes "abc/", matches neither and
        // raises Msg|InvalidUrl.
        if (!lcUrl.startsWith(AtmConstants.urlPrefixes[0]) &&
                !lcUrl.startsWith(AtmConstants.urlPrefixes[1])) {
          throw new AppException(Literals.literal("Msg|InvalidUrl"));
        }
      }
      if (this.fileField.getFile() == null) {
        throw new AppException(new MessageKey(
                "Msg|NotSpecified", Literals.literal("Field|File")));
      }
      final GedcomExportFlags exportFlags = new GedcomExportFlags(
              this.gedcomPathField.isSelected(), this.fileTypeField.isSelected());
      return new ExportSettings(
              (GedcomVersion) this.versionBox.getSelectedItem(),
              ((GedcomCharacterSet) this.characterSetBox.getSelectedItem()).getCharset(),
              exportFlags, buildSubmitter(), this.exportOptions,
              this.specifyNameComponents.isSelected(),
              (PatronymicFormat) this.patronymicFormatBox.getSelectedItem(),
              portraitMaterial, sourceMaterial, normalizeUrl(), this.fileField.getFile());
    }

    /**
     * A blank trimmed name or email becomes null, and those nulls are saved to the application
     * settings before the name falls back to "Unknown", so the placeholder goes into the export
     * but is never stored.
     */
    private GedcomSubmitter buildSubmitter() {
      String submitterName = this.nameField.getTrimmedText();
      if (submitterName.isEmpty()) {
        submitterName = null;
      }
      String submitterEmail = this.emailField.getTrimmedText();
      if (submitterEmail.isEmpty()) {
        submitterEmail = null;
      }
      this.app.getSettings().setSubmitter(new GedcomSubmitter(submitterName, submitterEmail));
      if (submitterName == null) {
        submitterName = "Unknown";
      }
      return new GedcomSubmitter(submitterName, submitterEmail);
    }

    private void setSubmitter(final GedcomSubmitter submitter) {
      this.nameField.setText(submitter.getName());
      this.emailField.setText(submitter.getEmail());
    }

    /**
     * Trims the website text, maps blank to null and appends a trailing slash when missing, so
     * "abc/def" becomes "abc/def/" while "abc/" stays unchanged. A non-null result also becomes
     * lastWebsiteUrl for later refills.
     */
    private String normalizeUrl() {
      String websiteUrl = this.websiteField.getTrimmedText();
      if (websiteUrl.isEmpty()) {
        websiteUrl = null;
      } else if (!websiteUrl.endsWith("/")) {
        websiteUrl = websiteUrl + "/";
      }
      if (websiteUrl != null) {
        this.lastWebsiteUrl = websiteUrl;
      }
      return websiteUrl;
    }

    private void setFile(final File file) {
      this.fileField.setFile(file);
    }

    /**
     * The character set is selectable only for 5.5.1 and reset to UTF-8 otherwise; the path and
     * file type flags are enabled only for 7.0; the website URL is editable only when at least one
     * material format is not RELATIVE.
     */
    private void updateFields() {
      this.characterSetBox.setEnabled(
              this.versionBox.getSelectedItem() == GedcomVersion.VERSION_5_5_1);
      if (!this.characterSetBox.isEnabled()) {
        this.characterSetBox.setSelectedItem(GedcomCharacterSet.UTF_8);
      }
      this.gedcomPathField.setEnabled(
              this.versionBox.getSelectedItem() == GedcomVersion.VERSION_7_0);
      this.fileTypeField.setEnabled(
              this.versionBox.getSelectedItem() == GedcomVersion.VERSION_7_0);
      final PortraitMaterialFormat portraitFormat
              = (PortraitMaterialFormat) this.portraitFormatBox.getSelectedItem();
      final SourceMaterialFormat sourceFormat
              = (SourceMaterialFormat) this.sourceFormatBox.getSelectedItem();
      this.websiteField.setEditable(portraitFormat != PortraitMaterialFormat.RELATIVE ||
              sourceFormat != SourceMaterialFormat.RELATIVE);
      // An empty editable field is refilled with the last URL. Otherwise it is emptied, so a hidden
      // value never reaches normalizeUrl.
      if (this.websiteField.isEditable()) {
        if (this.websiteField.getTrimmedText().isEmpty()) {
          this.websiteField.setText(this.lastWebsiteUrl);
        }
      } else {
        this.websiteField.setText(null);
      }
    }


    /**
     * Shows each version in the version box by its version number.
     */
    public final class VersionRenderer implements Converter<GedcomVersion> {

      @Override
      public String convert(final GedcomVersion version) {
        return version.getVersionNumber();
      }

    }


    /**
     * Attached to the version box and both material-format boxes, so every selection change there
     * rechecks the dependent fields.
     */
    private class RefreshListener implements ActionListener {

      @Override
      public void actionPerformed(final ActionEvent event) {
        updateFields();
      }

    }


    private class FileChooserListener implements ActionListener {

      private final MainWindow application;
      /**
       * Created on first use and reused for later clicks.
       */
      private GedcomExportChooser fileChooser;

      FileChooserListener(final MainWindow application) {
        this.application = application;
      }

      @Override
      public void actionPerformed(final ActionEvent event) {
        if (this.fileChooser == null) {
          this.fileChooser = new GedcomExportChooser(this.application);
        }
        final File file = this.fileChooser.showDialog();
        // A null result from showDialog leaves the current file unchanged.
        if (file != null) {
          setFile(file);
        }
      }

    }

  }

}
