/*
 * Names two page kinds: a home page and a user page.
 */
package nl.oblano.atm.reporting;

public enum PageKind { HOME_PAGE, USER_PAGE }
