package nl.oblano.atm.filechooser;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

import nl.oblano.messages.Messages;

/**
 * Class with filter for html files.
 */
public final class HtmlFileFilter extends FileFilter implements FilenameFilter {

    @Override
    public boolean accept(final File file) {
        // Matching ignores case, so ".HTML" is accepted too. Directories are accepted so the user
        // can move into subfolders.
        return file.isDirectory() || file.getName().toLowerCase().endsWith(".html");
    }

    @Override
    public boolean accept(final File dir, final String s) {
        return s.toLowerCase().endsWith(".html");
    }

    @Override
    public String getDescription() {
        return Messages.getText("File|Filter|Html");
    }

}
