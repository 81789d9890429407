/*
 * A file chooser filter that accepts every file and directory and takes its description from the
 * localised File|Filter|All message.
 */
package nl.oblano.application.filechooser;

import java.io.File;

import javax.swing.filechooser.FileFilter;

import nl.oblano.messages.Messages;

public final class AllFilesFilter extends FileFilter {

    @Override
    public boolean accept(final File file) {
        return true;
    }

    @Override
    public String getDescription() {
        return Messages.getText("File|Filter|All", new Object[0]);
    }

}
