/*
 * Implements ProgressListener by turning each progress, status, detail and done callback into a
 * debug message from one static logger; it keeps no state of its own.
 */
package nl.oblano.fth.remote;

import nl.oblano.util.ProgressListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs the steps of an upload or download at debug level (debug group TRANSFER).
 */
public final class TransferListener implements ProgressListener {

    private static final Logger logger = LoggerFactory.getLogger(TransferListener.class);

    @Override
    public void onProgress(final int current, final int total) {
        if(logger.isDebugEnabled()) {
            // Only the total is logged here, and the current count is ignored.
            logger.debug("Transfer of " + total + " items");
        }
    }

    @Override
    public void onStatus(final int status, final Object parameter) {
        if(logger.isDebugEnabled()) {
            // The status is logged one higher, so status 0 appears as "Transfer 1".
            logger.debug("Transfer " + (status + 1) + ": " + parameter);
        }
    }

    @Override
    public void onDetail(final int detail, final Object parameter) {
        if(logger.isDebugEnabled()) {
            logger.debug("Transferred " + detail + ": " + parameter);
        }
    }

    @Override
    public void onDone() {
        // The other callbacks test isDebugEnabled first so they skip building a message; this
        // constant message needs no such test.
        logger.debug("Transfer done");
    }

}
