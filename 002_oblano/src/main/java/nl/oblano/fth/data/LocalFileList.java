/*
 * Pairs a list of local files with the TransferType of that transfer; the list is kept as given,
 * not copied.
 */
package nl.oblano.fth.data;

import java.io.File;
import java.util.List;

/**
 * Local list of files.
 */
public final class LocalFileList extends FileList {

    private final List<File> list;

    public LocalFileList(final List<File> list, final TransferType type) {
        super(type);
        this.list = list;
    }

    public List<File> getList() {
        return list;
    }

}
