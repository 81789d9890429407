/*
 * Two kinds of user page: standard and contact.
 */
package nl.oblano.atm.reporting;

public enum UserPageType {

    STANDARD,
    CONTACT
    ;

}
