package nl.oblano.atm.io.gedcom;

import nl.oblano.atm.io.FileFormat;

/**
 * This class adds no members to FileFormat.
 */
public class GedcomHandler extends FileFormat {

}
