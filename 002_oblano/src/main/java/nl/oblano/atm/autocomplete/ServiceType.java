/*
 * Keys of the autocomplete service's handlers: ten field types plus FACT.
 */
package nl.oblano.atm.autocomplete;

/**
 * Kinds of autocomplete services.
 *
 */
public enum ServiceType {
    GIVEN_NAME,
    NICKNAME,
    PREFIX,
    SURNAME,
    PATRONYMIC,
    CAUSE_OF_DEATH,
    STREET,
    PLACE,
    COUNTRY, SOURCE, FACT
}
