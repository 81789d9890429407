/*
 * Gives subclasses one shared SLF4J logger, named after this base class.
 */
package nl.oblano.atm.material;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTool {

    protected static final Logger logger = LoggerFactory.getLogger(BaseTool.class);

}
