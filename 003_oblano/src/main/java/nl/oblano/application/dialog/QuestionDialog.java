package nl.oblano.application.dialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.UIManager;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextItem;

/**
 * This class represents a question dialog with a Yes and a No button.
 */

public final class QuestionDialog extends ChoiceDialog{

    /**
     * The options list is shared by all instances. isYes compares by reference, so the dialog must
     * be built with these same item objects.
     */
    private static final List<TextItem> options = new ArrayList<TextItem>();

    static{
        options.add(new KeyedMessage("Button|Yes"));
        options.add(new KeyedMessage("Button|No"));
    }

    public QuestionDialog(final ApplicationWindow mainFrame, final TextItem message){
        super(mainFrame, message, options, options.get(0), getIcon());
    }

    public QuestionDialog(final AppDialog parent, final TextItem message){
        super(parent, message, options, options.get(0), getIcon());
    }

    /**
     * Checks the solution.
     * @return True if the solution is "Yes".
     */

    public boolean isYes(){
        // Only the exact Yes item from options matches. Any other result, including a dialog
        // closed without a choice, gives false.
        return getChoice() == options.get(0);
    }

    private static Icon getIcon(){
        return UIManager.getIcon("OptionPane.questionIcon");
    }

}
