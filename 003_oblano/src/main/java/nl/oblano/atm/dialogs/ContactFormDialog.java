/*
 * Collects the settings for a contact form and returns them as a ContactFormData once every
 * required text field is filled. Each showing clears the previous result and refills the panel
 * with default texts from TextManager and the language from the application options. accept asks
 * the panel to build the data; on a missing field it shows the warning and keeps the dialog open.
 * The type box decides which optional fields apply. The language is enabled and copied only for
 * FORMSPREE, and the reCAPTCHA code only for GETFORM. getFormData stays null after a cancel.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.JComboBox;

import net.miginfocom.swing.MigLayout;

import nl.oblano.atm.FileTypes;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.ContactFormData;
import nl.oblano.atm.text.TextManager;
import nl.oblano.application.swing.components.ChooserPanelBase;
import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.swing.components.ConvertingRenderer;
import nl.oblano.application.swing.components.FontStyleRenderer;
import nl.oblano.application.swing.components.Label;
import nl.oblano.application.swing.components.LocaleRenderer;
import nl.oblano.application.swing.components.TextField;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.errors.AppException;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextKeys;

/**
 * This class implements the dialog that is used to create a contact form.
 */

public final class ContactFormDialog extends BaseDialog {

    private final ContactFormPanel panel;

    /**
     * Null from every show until accept() builds valid data, so it stays null after a cancel.
     */
    private ContactFormData formData;


    public ContactFormDialog(final MainWindow application) {

        super(application);

        setTitleSource(TextKeys.keyOf("Title|ContactForm"));

        setResizable(false);

        this.panel = new ContactFormPanel(application);

        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());

        add(this.panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        // Ties the dialog to the page given by CheckKind.USER_PAGE_CONTACT.
        setPage(CheckKind.USER_PAGE_CONTACT.getPage());
    }

    @Override
    public void setVisible(final boolean flag) {
        if (flag) {
            // Clearing before showing makes a cancel report null instead of data from an earlier
            // accepted showing.
            this.formData = null;
            // Edits from an earlier showing are discarded, but the form type selection is not
            // reset here.
            this.panel.resetFields();
        }
        super.setVisible(flag);
    }

    /**
     * Returns the contact form data.
     * Returns null if the contact form dialog was canceled.
     * @return the contact form data
     */
    public ContactFormData getFormData() {
        return this.formData;
    }

    @Override
    protected void accept() {
        try {
            // On an AppException formData keeps its null. The early return leaves the dialog open
            // so the user can fill the named field.
            this.formData = this.panel.buildFormData();
        } catch (AppException e) {
            Dialogs.showWarning(this, e.getText());
            return;
        }
        setVisible(false);
    }


    /**
     * This class implements the contact form UI panel.
     */

    private static class ContactFormPanel extends ChooserPanelBase {

        private final TextField titleField;
        /**
         * Its selection controls which optional fields are enabled and which are copied into the
         * result.
         */
        private final JComboBox<ContactFormData.Type> typeBox;
        private final TextField actionField;
        private final TextField subjectField;
        private final TextField nameField;
        private final TextField emailField;
        private final TextField messageField;
        private final TextField sendTextField;
        private final TextField warningField;
        /**
         * Only used for the FORMSPREE type.
         */
        private final JComboBox<Locale> languageBox;
        /**
         * Only used for the GETFORM type, and optional there.
         */
        private final TextField recaptchaField;

        /**
         * Read in resetFields for the default language from the options.
         */
        private final MainWindow application;


        ContactFormPanel(final MainWindow application) {

            this.application = application;

            // Setup components

            this.titleField = new TextField(application, 25);
            // Lists every ContactFormData.Type constant in declaration order.
            this.typeBox = new JComboBox<>(ContactFormData.Type.class.getEnumConstants());
            this.typeBox.setRenderer(new FontStyleRenderer());
            // Keeps the language and reCAPTCHA fields' enabled state in step with the chosen type.
            this.typeBox.addActionListener(new TypeChangeListener());
            this.actionField = new TextField(application, 25);
            this.subjectField = new TextField(application, 25);
            this.nameField = new TextField(application, 25);
            this.emailField = new TextField(application, 25);
            this.messageField = new TextField(application, 25);
            this.sendTextField = new TextField(application, 25);
            this.warningField = new TextField(application, 25);
            this.languageBox = new JComboBox<>(FileTypes.LANGUAGES);
            this.languageBox.setRenderer(new ConvertingRenderer<>(new LocaleRenderer()));
            this.recaptchaField = new TextField(application, 25);

            // Layout components

            setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap2", "[label][pref]"));

            add(new Label(TextKeys.keyOf("Field|Title")));
            add(this.titleField);

            add(new Label(TextKeys.keyOf("Field|FormType")));
            add(this.typeBox, "growx, pushx");

            add(new Label(TextKeys.keyOf("Field|Action")));
            add(this.actionField);

            add(new Label(TextKeys.keyOf("Field|Subject")));
            add(this.subjectField);

            add(new Label(TextKeys.keyOf("Field|NameLabel")));
            add(this.nameField);

            add(new Label(TextKeys.keyOf("Field|EmailLabel")));
            add(this.emailField);

            add(new Label(TextKeys.keyOf("Field|MessageLabel")));
            add(this.messageField);

            add(new Label(TextKeys.keyOf("Field|SendText")));
            add(this.sendTextField);

            add(new Label(TextKeys.keyOf("Field|WarningText")));
            add(this.warningField);

            add(new Label(TextKeys.keyOf("Field|Language")));
            add(this.languageBox, "growx, pushx");

            add(new Label(TextKeys.keyOf("Field|RecaptchaCode")));
            add(this.recaptchaField);

            // Set initial values

            resetFields();
        }

        /**
         * Action and reCAPTCHA code are cleared instead of given a default, so the required action
         * must be entered on every showing.
         */
        public void resetFields() {
            this.titleField.setText(TextManager.format("Form|Default|Title"));
            this.actionField.setText(null);
            this.subjectField.setText(TextManager.format("Form|Default|Subject"));
            this.nameField.setText(TextManager.format("Form|Default|NameLabel"));
            this.emailField.setText(TextManager.format("Form|Default|EmailLabel"));
            this.messageField.setText(TextManager.format("Form|Default|MessageLabel"));
            this.sendTextField.setText(TextManager.format("Form|Default|SendText"));
            this.warningField.setText(TextManager.format("Form|Default|WarningText"));
            this.languageBox.setSelectedItem(this.application.getOptions().getLanguage());
            this.recaptchaField.setText(null);
            // Needed because the type box keeps its earlier selection, and the enabled fields must
            // match it.
            updateEnabledFields();
        }

        public ContactFormData buildFormData() throws AppException {

            // Every text is trimmed, so a field holding only spaces counts as empty and fails the
            // checks below.
            final ContactFormData.Type type = (ContactFormData.Type)this.typeBox.getSelectedItem();
            final String title = this.titleField.getText().trim();
            final String action = this.actionField.getText().trim();
            final String subject = this.subjectField.getText().trim();
            final String name = this.nameField.getText().trim();
            final String email = this.emailField.getText().trim();
            final String message = this.messageField.getText().trim();
            final String sendText = this.sendTextField.getText().trim();
            final String warning = this.warningField.getText().trim();

            // The checks run in screen order and only the first empty field is reported. With both
            // title and action empty, the message names only the title. Language and reCAPTCHA
            // code are not checked.
            if (title.isEmpty()) {
                throw new AppException(new KeyedMessage(
                    "Msg|NotSpecified", TextKeys.keyOf("Field|Title")));
            } else if (action.isEmpty()) {
                throw new AppException(new KeyedMessage(
                    "Msg|NotSpecified", TextKeys.keyOf("Field|Action")));
            } else if (subject.isEmpty()) {
                throw new AppException(new KeyedMessage(
                    "Msg|NotSpecified", TextKeys.keyOf("Field|Subject")));
            } else if (name.isEmpty()) {
                throw new AppException(new KeyedMessage(
                    "Msg|NotSpecified", TextKeys.keyOf("Field|NameLabel")));
            } else if (email.isEmpty()) {
                throw new AppException(new KeyedMessage(
                    "Msg|NotSpecified", TextKeys.keyOf("Field|EmailLabel")));
            } else if (message.isEmpty()) {
                throw new AppException(new KeyedMessage(
                    "Msg|NotSpecified", TextKeys.keyOf("Field|MessageLabel")));
            } else if (sendText.isEmpty()) {
                throw new AppException(new KeyedMessage(
                    "Msg|NotSpecified", TextKeys.keyOf("Field|SendText")));
            } else if (warning.isEmpty()) {
                throw new AppException(new KeyedMessage(
                    "Msg|NotSpecified", TextKeys.keyOf("Field|WarningText")));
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

            // The language box keeps a selection for other types, but it is copied only for
            // FORMSPREE.
            if (type == ContactFormData.Type.FORMSPREE) {
                formData.setLanguage((Locale)this.languageBox.getSelectedItem());
            }

            if (type == ContactFormData.Type.GETFORM) {
                // A blank code is left unset instead of being stored as an empty string.
                if (!this.recaptchaField.getText().trim().isEmpty()) {
                    formData.setRecaptchaCode(this.recaptchaField.getText().trim());
                }
            }

            return formData;
        }

        /**
         * Disabling leaves the values in place, but buildFormData ignores them for the other
         * types.
         */
        private void updateEnabledFields() {
            final ContactFormData.Type type = (ContactFormData.Type)this.typeBox.getSelectedItem();
            this.languageBox.setEnabled(type == ContactFormData.Type.FORMSPREE);
            this.recaptchaField.setEnabled(type == ContactFormData.Type.GETFORM);
        }


        /**
         * This class implements the action listener for the contact form type box.
         */

        private class TypeChangeListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent e) {
                updateEnabledFields();
            }
        }
    }
}
