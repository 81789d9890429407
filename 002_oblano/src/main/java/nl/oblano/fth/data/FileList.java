/*
 * Serializable base for transferred file lists that records only the TransferType of the transfer;
 * subclasses add the actual local or remote list.
 */
package nl.oblano.fth.data;

import java.io.Serializable;

/**
 * Abstract file list class.
 */
public abstract class FileList implements Serializable {

    private final TransferType type;

    public FileList(final TransferType type) {
        this.type = type;
    }

    public TransferType getTransferType() {
        return type;
    }

}
