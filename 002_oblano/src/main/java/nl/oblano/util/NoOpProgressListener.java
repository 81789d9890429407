package nl.oblano.util;

/**
 * A ProgressListener that does nothing.
 *
 */
public class NoOpProgressListener implements ProgressListener {

    /**
     * Lets code report progress without null checks when nobody listens.
     */
    @Override
    public void onProgress(int current, int total) {
        // no operation
    }

    @Override
    public void onStatus(int status, Object parameter) {
        // no operation
    }

    @Override
    public void onDetail(int detail, Object parameter) {
        // no operation
    }

    @Override
    public void onDone() {
        // no operation
    }

}
