package nl.oblano.atm.reporting;

/**
 * Enumeration for the available template variables.
 */

public enum TemplateTag {

    LANGUAGE,
    HEADER_SMALL_SCREEN,
    HEADER_LARGE_SCREEN,
    FOOTER,
    TITLE,
    CONTENT,
    SLIDES,
    FORM,
    FILE_NAME;

    /**
     * Example: CONTENT.tag() returns "{CONTENT}", the placeholder form.
     */
    public String tag() {
        return '{' + name() + '}';
    }

}
