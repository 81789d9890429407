/*
 * Collects the settings for a contact form of a chosen ContactFormData.Type and returns them as a
 * ContactFormData object. Each time the dialog is shown, it clears the previous result and resets
 * the panel's fields to their default texts. saveData asks the panel to build the data. A
 * validation failure shows a warning and keeps the dialog open, while success stores the result
 * and hides the dialog. The form-type combo box enables the language box only for FORMSPREE and
 * the reCAPTCHA field only for GETFORM, matching the fields that buildData reads for each type.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.data.AppSettings;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.ConverterRenderer;
import nl.oblano.application.widgets.EnumComboBoxRenderer;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.swing.components.LocaleNameFormatter;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.AtmConstants;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.reporting.ContactFormData;
import nl.oblano.atm.text.Texts;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.util.AppException;

public final class ContactFormDialog extends AtmDialog {

    private final ContactFormPanel panel;

    /**
     * Null until saveData succeeds after the dialog was last shown.
     */
    private ContactFormData formData;

    public ContactFormDialog(final MainWindow mainWindow) {

        super(mainWindow);
        this.setDialogTitle(Literals.literal("Title|ContactForm"));

        this.panel = new ContactFormPanel(mainWindow);

        final ButtonPanel buttonBar = new ButtonPanel(this.getOkButton(), this.getCancelButton());

        this.add(this.panel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);

        this.pack();
        this.setResizable(false);

        this.setManualItem(ActionType.REPORTING_USER_PAGE_CONTACT.getManualItem());

    }

    @Override
    public void setVisible(final boolean visible) {
        // Clearing before showing prevents a reopened dialog from handing back the result of an
        // earlier use.
        if (visible) {
            this.formData = null;
            this.panel.reset();
        }
        super.setVisible(visible);
    }

    /**
     * Returns null unless saveData completed successfully since the dialog was last made visible.
     */
    public ContactFormData getFormData() {
        return this.formData;
    }

    @Override
    protected void saveData() {

        // On an AppException the warning is shown and the method returns early, so the dialog
        // stays open and formData keeps its earlier value.
        try {
            this.formData = this.panel.buildData();
        } catch (final AppException ex) {
            MessageDialogs.showWarning(this, ex.getError());
            return;
        }

        // The dialog is hidden only after buildData has succeeded.
        this.setVisible(false);

    }

    /**
     * Holds the form's input controls; buildData turns their trimmed contents into a
     * ContactFormData.
     */
    private static class ContactFormPanel extends BorderedPanel {

        private final PopupTextField titleField;

        private final JComboBox<ContactFormData.Type> typeBox;

        private final PopupTextField actionField;

        private final PopupTextField subjectField;

        private final PopupTextField nameField;

        private final PopupTextField emailField;

        private final PopupTextField messageField;

        private final PopupTextField sendTextField;

        private final PopupTextField warningField;

        private final JComboBox<Locale> languageBox;

        private final PopupTextField recaptchaField;

        private final MainWindow application;

        ContactFormPanel(final MainWindow mainWindow) {

            this.application = mainWindow;

            this.titleField = new PopupTextField(mainWindow, 25);
            // Lists every form type in declaration order. The listener keeps the language and
            // reCAPTCHA controls enabled only for the types that use them.
            this.typeBox = new JComboBox<>(ContactFormData.Type.class.getEnumConstants());
            this.typeBox.setRenderer(new EnumComboBoxRenderer());
            this.typeBox.addActionListener(new TypeChangeListener());

            this.actionField = new PopupTextField(mainWindow, 25);
            this.subjectField = new PopupTextField(mainWindow, 25);
            this.nameField = new PopupTextField(mainWindow, 25);
            this.emailField = new PopupTextField(mainWindow, 25);
            this.messageField = new PopupTextField(mainWindow, 25);
            this.sendTextField = new PopupTextField(mainWindow, 25);
            this.warningField = new PopupTextField(mainWindow, 25);
            // The language choices come from AtmConstants.locales and are rendered through
            // LocaleNameFormatter.
            this.languageBox = new JComboBox<>(AtmConstants.locales);
            this.languageBox.setRenderer(new ConverterRenderer<>(new LocaleNameFormatter()));
            this.recaptchaField = new PopupTextField(mainWindow, 25);

            // wrap2 places each label and its control side by side on one row.
            this.setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap2", "[pref][pref]"));

            this.add(new ValueLabel(Literals.literal("Field|Title")));
            this.add(this.titleField);
            this.add(new ValueLabel(Literals.literal("Field|FormType")));
            this.add(this.typeBox, "growx, pushx");
            this.add(new ValueLabel(Literals.literal("Field|Action")));
            this.add(this.actionField);
            this.add(new ValueLabel(Literals.literal("Field|Subject")));
            this.add(this.subjectField);
            this.add(new ValueLabel(Literals.literal("Field|NameLabel")));
            this.add(this.nameField);
            this.add(new ValueLabel(Literals.literal("Field|EmailLabel")));
            this.add(this.emailField);
            this.add(new ValueLabel(Literals.literal("Field|MessageLabel")));
            this.add(this.messageField);
            this.add(new ValueLabel(Literals.literal("Field|SendText")));
            this.add(this.sendTextField);
            this.add(new ValueLabel(Literals.literal("Field|WarningText")));
            this.add(this.warningField);
            this.add(new ValueLabel(Literals.literal("Field|Language")));
            this.add(this.languageBox, "growx, pushx");
            this.add(new ValueLabel(Literals.literal("Field|RecaptchaCode")));
            this.add(this.recaptchaField);

            // Resetting here gives the fields their defaults and makes the enabled state match the
            // initial type before the first display.
            this.reset();

        }

        /**
         * Restores every text field and the language box but leaves the form type as last chosen.
         * For that reason it ends by recomputing the enabled state.
         */
        public void reset() {
            this.titleField.setText(Texts.format("Form|Default|Title"));
            // The action and reCAPTCHA fields have no default, so the user must type an action
            // before buildData will accept the form.
            this.actionField.setText(null);
            this.subjectField.setText(Texts.format("Form|Default|Subject"));
            this.nameField.setText(Texts.format("Form|Default|NameLabel"));
            this.emailField.setText(Texts.format("Form|Default|EmailLabel"));
            this.messageField.setText(Texts.format("Form|Default|MessageLabel"));
            this.sendTextField.setText(Texts.format("Form|Default|SendText"));
            this.warningField.setText(Texts.format("Form|Default|WarningText"));
            // Preselects the application's locale. If that locale is not in the list, the
            // non-editable combo box keeps its current selection.
            this.languageBox.setSelectedItem(AppSettings.getInstance().getLocale());
            this.recaptchaField.setText(null);
            this.updateEnabledState();
        }

        /**
         * Trims every text and checks the required fields in a fixed order. The first empty field
         * throws an AppException naming that field, so the user sees one missing field at a time.
         * The language and reCAPTCHA values are never required.
         */
        public ContactFormData buildData() throws AppException {

            // The cast holds because the combo box was built only from ContactFormData.Type
            // constants.
            final ContactFormData.Type type = (ContactFormData.Type)this.typeBox.getSelectedItem();
            final String title = this.titleField.getText().trim();
            final String action = this.actionField.getText().trim();
            final String subject = this.subjectField.getText().trim();
            final String name = this.nameField.getText().trim();
            final String email = this.emailField.getText().trim();
            final String message = this.messageField.getText().trim();
            final String sendText = this.sendTextField.getText().trim();
            final String warning = this.warningField.getText().trim();

            if (title.isEmpty()) {
                throw new AppException(new MessageKey("Msg|NotSpecified", Literals.literal("Field|Title")));
            }

            if (action.isEmpty()) {
                throw new AppException(new MessageKey("Msg|NotSpecified", Literals.literal("Field|Action")));
            }

            if (subject.isEmpty()) {
                throw new AppException(new MessageKey("Msg|NotSpecified", Literals.literal("Field|Subject")));
            }

            if (name.isEmpty()) {
                throw new AppException(new MessageKey("Msg|NotSpecified", Literals.literal("Field|NameLabel")));
            }

            if (email.isEmpty()) {
                throw new AppException(new MessageKey("Msg|NotSpecified", Literals.literal("Field|EmailLabel")));
            }

            if (message.isEmpty()) {
                throw new AppException(new MessageKey("Msg|NotSpecified", Literals.literal("Field|MessageLabel")));
            }

            if (sendText.isEmpty()) {
                throw new AppException(new MessageKey("Msg|NotSpecified", Literals.literal("Field|SendText")));
            }

            if (warning.isEmpty()) {
                throw new AppException(new MessageKey("Msg|NotSpecified", Literals.literal("Field|WarningText")));
            }

            // Type, action and subject go through the constructor; the remaining texts are set
            // afterwards.
            final ContactFormData formData = new ContactFormData(type, action, subject);

            formData.setTitle(title);
            formData.setName(name);
            formData.setEmail(email);
            formData.setMessage(message);
            formData.setSendText(sendText);
            formData.setWarning(warning);

            // The language is copied only for FORMSPREE forms. For other types the selected
            // language is ignored even if it was changed earlier.
            if (type == ContactFormData.Type.FORMSPREE) {
                formData.setLocale((Locale)this.languageBox.getSelectedItem());
            }

            // The reCAPTCHA code is set only for GETFORM, and only when it is not blank. For
            // example, "  " trims to empty and is skipped.
            if (type == ContactFormData.Type.GETFORM) {
                if (!this.recaptchaField.getText().trim().isEmpty()) {
                    formData.setRecaptchaCode(this.recaptchaField.getText().trim());
                }
            }

            return formData;

        }

        /**
         * Enables exactly the controls that buildData reads for the selected type and disables
         * those it ignores.
         */
        private void updateEnabledState() {
            final ContactFormData.Type type = (ContactFormData.Type)this.typeBox.getSelectedItem();
            this.languageBox.setEnabled(type == ContactFormData.Type.FORMSPREE);
            this.recaptchaField.setEnabled(type == ContactFormData.Type.GETFORM);
        }

        /**
         * Runs on every selection change in the type box so the enabled state follows the chosen
         * form type.
         */
        private class TypeChangeListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent e) {
                ContactFormPanel.this.updateEnabledState();
            }

        }

    }

}
