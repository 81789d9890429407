/*
 * Holds the input for one contact form. The type, url and formId are fixed when the object is
 * constructed, while the subject, personal details, message and locale are set afterwards and stay
 * null until then.
 */
package nl.oblano.atm.data.general;

import java.util.Locale;

/**
 * Data for a contact form.
 */

public final class ContactFormData {

    /**
     * Type, url and formId are final, with getters a(), b() and c() and no setters.
     */
    private final Type type;
    private final String url;
    private final String formId;

    /**
     * Each of these fields has a one-letter getter and setter pair, for example a(String) with d()
     * for the subject and b(String) with e() for the name.
     */
    private String subject;
    private String name;
    private String email;
    private String phone;
    private String message;
    private String company;
    private String address;

    /**
     * Set through the a(Locale) overload, which is separate from a(String), the subject setter.
     */
    private Locale locale;


    public ContactFormData(final Type type, final String url, final String formId) {
        this.type = type;
        this.url = url;
        this.formId = formId;
    }


    public Type a() {
        return type;
    }

    public String b() {
        return url;
    }

    public String c() {
        return formId;
    }

    public void a(final String subject) {
        this.subject = subject;
    }

    public String d() {
        return subject;
    }

    public String e() {
        return name;
    }

    public void b(final String name) {
        this.name = name;
    }

    public String f() {
        return email;
    }

    public void c(final String email) {
        this.email = email;
    }

    public String g() {
        return phone;
    }

    public void d(final String phone) {
        this.phone = phone;
    }

    public String h() {
        return message;
    }

    public void e(final String message) {
        this.message = message;
    }

    public String i() {
        return company;
    }

    public void f(final String company) {
        this.company = company;
    }

    public String j() {
        return address;
    }

    public void g(final String address) {
        this.address = address;
    }

    public Locale k() {
        return locale;
    }

    public void a(final Locale locale) {
        this.locale = locale;
    }


    //////////////////////////////////////////////////////////////////////////
    // Sub classes
    //////////////////////////////////////////////////////////////////////////

    public enum Type {FORMSPREE, GETFORM}


}
