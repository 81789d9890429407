package nl.oblano.atm.io.gedcom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is a base class for classes that process GEDCOM data. It contains
 * fields or constants that are needed in these classes.
 */
public abstract class GedcomBase {

    // Reference to logger.
    protected static final Logger logger = LoggerFactory.getLogger(GedcomBase.class);

}
