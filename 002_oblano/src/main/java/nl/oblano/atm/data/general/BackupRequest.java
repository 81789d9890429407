package nl.oblano.atm.data.general;

import java.io.File;

/**
 * This class contains what to back up and the folder the backup is written to.
 */
public final class BackupRequest {

    private final BackupOptions options;
    private final File target;

    public BackupRequest(final BackupOptions options, final File target) {
        this.options = options;
        this.target = target;
    }

    public BackupOptions getOptions() {
        return options;
    }

    public File getTarget() {
        return target;
    }

}
