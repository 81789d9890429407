package nl.oblano.atm.io.gedcom;

import nl.oblano.atm.io.Marker2;

/**
 * This class adds no members to Marker2.
 */
public class GedcomHandler extends Marker2 {

}
