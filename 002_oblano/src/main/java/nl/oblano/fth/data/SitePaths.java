/*
 * Pairs a site's local directory with its remote base path; CompareData hands these to LocalEntry
 * and RemoteEntry as the bases that relative paths are cut from.
 */
package nl.oblano.fth.data;

import java.io.File;

/**
 * Site paths.
 */
public final class SitePaths {

    private final File localDir;
    private final String remotePath;


    public SitePaths(final File localDir, final String remotePath) {
        this.localDir = localDir;
        this.remotePath = remotePath;
    }

    public File getLocalDir() {
        return this.localDir;
    }

    public String getRemotePath() {
        return this.remotePath;
    }

}
