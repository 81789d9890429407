package nl.oblano.application.actions;

import java.io.File;

import nl.oblano.io.FileUtils;
import nl.oblano.messages.PlainText;

public class RecentFileAction extends ValueAction<File> {


    /**
     * Creates a new instance.
     *
     * @param action the action
     * @param file   the file for the value
     */
    public RecentFileAction(final AppAction action, final File file) {
        super(action, file, new PlainText(FileUtils.normalizedPath(file)));
    }

}
