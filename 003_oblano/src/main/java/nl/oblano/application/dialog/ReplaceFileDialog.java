package nl.oblano.application.dialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.UIManager;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextItem;

/**
 * This class represents a dialog to confirm whether an existing file should be replaced.
 */

public final class ReplaceFileDialog extends ChoiceDialog{

    /**
     * The options list is shared by all instances. isYes depends on the identity of the first
     * item.
     */
    private static final List<TextItem> options = new ArrayList<TextItem>();

    static{
        options.add(new KeyedMessage("Button|Yes"));
        options.add(new KeyedMessage("Button|No"));
    }

    public ReplaceFileDialog(final ApplicationWindow mainFrame, final File file){
        // The file is passed as an argument of the keyed message so that it can appear in the
        // question text.
        super(mainFrame, new KeyedMessage("Question|ReplaceExistingFile", file), options, options.get(0),
              getIcon());
    }

    /**
     * Sets the file to replace.
     * @param file The file to replace.
     */

    public void setFile(final File file){
        // Rebuilding the message lets one dialog instance be reused for several files.
        setMessage(new KeyedMessage("Question|ReplaceExistingFile", file));
    }

    /**
     * Checks the solution.
     * @return True if the solution is "Yes".
     */

    public boolean isYes(){
        // The comparison is by reference against the shared Yes item.
        return getChoice() == options.get(0);
    }

    private static Icon getIcon(){
        return UIManager.getIcon("OptionPane.warningIcon");
    }

}
