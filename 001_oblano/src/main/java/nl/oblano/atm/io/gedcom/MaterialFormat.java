/*
 * The two settings for how material is written in an export: relative or absolute.
 */
package nl.oblano.atm.io.gedcom;

public enum MaterialFormat {
	RELATIVE,
	ABSOLUTE
}
