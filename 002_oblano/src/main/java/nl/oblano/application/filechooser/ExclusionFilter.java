/*
 * File source that accepts every file except the folders added through addExcluded and anything
 * inside them. Paths are compared case-insensitively when Platform.isWindows() is true.
 */
package nl.oblano.application.filechooser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.util.Platform;

public class ExclusionFilter implements FileSource {

    private final boolean caseInsensitive;
    private File root;
    private final List<File> excludedFolders;

    public ExclusionFilter(final File root) {
        super();
        this.root = root;
        excludedFolders = new ArrayList<>();
        caseInsensitive = Platform.isWindows();
    }

    public void addExcluded(final File folder) {
        // Duplicates, judged by File.equals, are kept out of the list.
        if(!excludedFolders.contains(folder)) {
            excludedFolders.add(folder);
        }
    }

    @Override
    public boolean accepts(final File file) {
        for(final File excludedFolder: excludedFolders) {
            if(file.equals(excludedFolder)) {
                return false;
            }
            if(caseInsensitive) {
                // The separator appended to the folder path makes this a whole-name match. With
                // /data/tmp excluded, /data/tmp/a.txt is rejected, while /data/tmpfiles is still
                // accepted.
                if(file.getPath().toLowerCase()
                        .startsWith(excludedFolder.getPath().toLowerCase() + File.separator)) {
                    return false;
                }
            } else {
                if(file.getPath().startsWith(excludedFolder.getPath() + File.separator)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public File getRoot() {
        return root;
    }

}
