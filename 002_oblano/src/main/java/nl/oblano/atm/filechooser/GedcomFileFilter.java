package nl.oblano.atm.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import nl.oblano.messages.Messages;

/**
 * Class with filter for GEDCOM (.ged) files.
 */
public final class GedcomFileFilter extends FileFilter {

    @Override
    public boolean accept(final File file) {
        // Matching ignores case, so ".GED" is accepted too.
        return file.isDirectory() || file.getName().toLowerCase().endsWith(".ged");
    }

    @Override
    public String getDescription() {
        return Messages.getText("File|Filter|Gedcom");
    }

}
