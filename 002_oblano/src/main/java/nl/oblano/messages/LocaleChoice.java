/*
 * Selects the bundle BundleEntry reads: ENGLISH the default bundle, CURRENT the localized one.
 */
package nl.oblano.messages;

public enum LocaleChoice {

    ENGLISH,
    CURRENT

}
