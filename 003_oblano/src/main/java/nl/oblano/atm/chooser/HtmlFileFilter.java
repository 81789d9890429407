/*
 * Accepts HTML files by a case-insensitive ".html" suffix. As a Swing chooser filter it also lets
 * directories through so the user can navigate; as a FilenameFilter for directory listings it
 * checks only the name.
 */
package nl.oblano.atm.chooser;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileFilter;

import nl.oblano.text.Messages;

/**
 * File filter for HTML files.
 */

public final class HtmlFileFilter extends FileFilter implements FilenameFilter {

    @Override
    public boolean accept(final File file) {

        return file.isDirectory() || file.getName().toLowerCase().endsWith(".html");

    }


    @Override
    public boolean accept(final File dir, final String name) {

        return name.toLowerCase().endsWith(".html");

    }


    @Override
    public String getDescription() {

        return Messages.translate("File|Filter|Html");

    }

}
