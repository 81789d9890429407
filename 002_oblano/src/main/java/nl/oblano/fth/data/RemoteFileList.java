/*
 * Pairs a list of remote files with the TransferType of that transfer; the list is kept as given,
 * not copied.
 */
package nl.oblano.fth.data;

import java.util.List;

/**
 * Remote list of files.
 */
public final class RemoteFileList extends FileList {

    private final List<RemoteFile> list;

    public RemoteFileList(final List<RemoteFile> list, final TransferType type) {
        super(type);
        this.list = list;
    }

    public List<RemoteFile> getList() {
        return this.list;
    }

}
