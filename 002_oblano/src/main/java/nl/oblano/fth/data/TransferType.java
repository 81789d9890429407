package nl.oblano.fth.data;

/**
 * Transfer type.
 */
public enum TransferType {
    /**
     * Every FileList carries one of these values.
     */
    MOVE, COPY, DND
}
