package nl.oblano.application.dialog;

import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.UIManager;

import nl.oblano.messages.Literals;
import nl.oblano.messages.Translatable;

/**
 * Shows a dialog for asking the user which option to choose.
 */
public final class QuestionDialog extends MessageDialog {

    /**
     * Shared by all instances. isYes compares by identity with element 0, so that element must
     * stay Yes and be the object passed as the default.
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
     * @param message   message to show
     */
    public QuestionDialog(final Window owner, final Translatable message) {
        super(owner, message, options, options.get(0), getQuestionIcon());
    }

    /**
     * Method that returns true when the choice is yes.
     * @return true if the choice is yes
     */
    public boolean isYes() {
        // True only when the chosen object is the very Yes object from this list.
        return getSelectedOption() == options.get(0);
    }

    private static Icon getQuestionIcon() {
        return UIManager.getIcon("OptionPane.questionIcon");
    }

}
