package nl.oblano.application.dialog;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.UIManager;

import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Translatable;

/**
 * Shows a dialog for asking the user whether an existing file may be replaced.
 */
public final class ReplaceFileDialog extends MessageDialog {

    /**
     * Shared by all instances. isYes compares by identity with element 0, which must stay Yes.
     */
    private final static List<Translatable> options;

    static {
        options = new ArrayList<>();
        options.add(Literals.literal("Button|Yes"));
        options.add(Literals.literal("Button|No"));
    }

    /**
     * Constructor.
     * @param owner     owner
     * @param file      file to ask about
     */
    public ReplaceFileDialog(final Window owner, final File file) {
        // The file is a parameter of the message key. Yes is the default choice, and the warning
        // icon marks the replace as risky.
        super(owner, new MessageKey("Question|ReplaceExistingFile", file), options, options.get(0), getWarningIcon());
    }

    /**
     * Sets the file to ask about.
     * @param file   the file to ask about
     */
    public void setFile(final File file) {
        // Lets one dialog be reused for another file. Only the message changes.
        setMessage(new MessageKey("Question|ReplaceExistingFile", file));
    }

    /**
     * Method that returns true when the choice is yes.
     * @return true if the choice is yes
     */
    public boolean isYes() {
        // True only when the chosen object is the very Yes object from this list.
        return getSelectedOption() == options.get(0);
    }

    private static Icon getWarningIcon() {
        return UIManager.getIcon("OptionPane.warningIcon");
    }

}
