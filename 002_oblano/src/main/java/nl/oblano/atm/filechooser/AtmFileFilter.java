package nl.oblano.atm.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import nl.oblano.messages.Messages;

/**
 * Class with filter for family tree (.atm) files.
 */
public final class AtmFileFilter extends FileFilter {

    @Override
    public boolean accept(final File file) {
        // Matching ignores case, so ".ATM" is accepted too.
        return file.isDirectory() || file.getName().toLowerCase().endsWith(".atm");
    }

    @Override
    public String getDescription() {
        return Messages.getText("File|Filter|Atm");
    }

}
