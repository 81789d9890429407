package nl.oblano.atm.reporting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base class for reports with logging functionality.
 */

public abstract class LoggedReport {

    /**
     * One shared logger for every subclass, named after this base class rather than the subclass.
     */
    protected final static Logger logger = LoggerFactory.getLogger(LoggedReport.class);

}
