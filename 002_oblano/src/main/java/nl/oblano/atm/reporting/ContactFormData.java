package nl.oblano.atm.reporting;

import java.util.Locale;

/**
 * Class for collecting contact form information.
 */
public final class ContactFormData {

    /**
     * The types of contact forms we choose from.
     */
    public enum Type {
        FORMSPREE,
        GETFORM;
    }

    /**
     * The type of the contact form.
     */
    private final Type type;

    /**
     * The endpoint url.
     */
    private final String endpoint;

    /**
     * The ID of the form.
     */
    private final String formId;

    /**
     * The name of the visitor.
     */
    private String name;

    /**
     * The e-mail address of the visitor.
     */
    private String email;

    /**
     * The phone number of the visitor.
     */
    private String phone;

    /**
     * The subject of the message.
     */
    private String subject;

    /**
     * The message text.
     */
    private String message;

    /**
     * The name of the website.
     */
    private String website;

    /**
     * The redirect url.
     */
    private String redirectUrl;

    /**
     * The locale of the visitor.
     */
    private Locale locale;

    /**
     * The title of the contact page.
     */
    private String title;

    /**
     * The text of the send button.
     */
    private String sendText;

    /**
     * The warning shown for a field that is not filled in.
     */
    private String warning;

    /**
     * The reCAPTCHA site key (GETFORM only), or null.
     */
    private String recaptchaCode;

    /**
     * Type, endpoint and form ID are fixed here; all visitor fields, including the locale, stay
     * null until their setter is called.
     */
    public ContactFormData(final Type type, final String endpoint, final String formId) {
        this.type = type;
        this.endpoint = endpoint;
        this.formId = formId;
    }

    public Type getType() {
        return type;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getFormId() {
        return formId;
    }

    /**
     * The setters store values as given, with no validation or trimming, so null and empty strings
     * are kept.
     */
    public void setName(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(final String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(final String website) {
        this.website = website;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(final String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(final Locale locale) {
        this.locale = locale;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getSendText() {
        return sendText;
    }

    public void setSendText(final String sendText) {
        this.sendText = sendText;
    }

    public String getWarning() {
        return warning;
    }

    public void setWarning(final String warning) {
        this.warning = warning;
    }

    public String getRecaptchaCode() {
        return recaptchaCode;
    }

    public void setRecaptchaCode(final String recaptchaCode) {
        this.recaptchaCode = recaptchaCode;
    }
}
