package nl.oblano.atm.io.gedcom;

/**
 * This class is a base class for the classes that keep the vendor tags per software package.
 */
public abstract class GedcomTags extends GedcomBase {

}
