/*
 * File source that accepts only its root folder and anything inside it, with paths compared
 * case-insensitively when Platform.isWindows() is true. The roots list holds just the root given
 * to the constructor.
 */
package nl.oblano.application.filechooser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import nl.oblano.util.Platform;

public class InclusionFilter implements FileSource {

    private final boolean caseInsensitive;
    private File root;
    private final List<File> roots;

    public InclusionFilter(final File root) {
        super();
        this.root = root;
        roots = new ArrayList<>();
        roots.add(root);
        caseInsensitive = Platform.isWindows();
    }

    @Override
    public boolean accepts(final File file) {
        for(final File allowedRoot: roots) {
            // The root itself counts as inside.
            if(file.equals(allowedRoot)) {
                return true;
            }
            if(caseInsensitive) {
                // The appended separator keeps sibling names out: with root /srv/app, /srv/app/log
                // is accepted and /srv/apps is not.
                if(file.getPath().toLowerCase()
                        .startsWith(allowedRoot.getPath().toLowerCase() + File.separator)) {
                    return true;
                }
            } else {
                if(file.getPath().startsWith(allowedRoot.getPath() + File.separator)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public File getRoot() {
        return root;
    }
}
