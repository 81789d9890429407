package nl.oblano.application.dialog;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.UIManager;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextItem;

/**
 * This class represents a question dialog with three buttons: Yes, No and Cancel.
 */

public final class ConfirmDialog extends ChoiceDialog{

    public enum DialogType{QUESTION, WARNING}

    /**
     * The Yes, No and Cancel positions are relied on by isYes, isNo and isCancelled, which compare
     * by reference.
     */
    private static final List<TextItem> options = new ArrayList<TextItem>();

    static{
        options.add(new KeyedMessage("Button|Yes"));
        options.add(new KeyedMessage("Button|No"));
        options.add(new KeyedMessage("Button|Cancel"));
    }

    public ConfirmDialog(final ApplicationWindow mainFrame, final TextItem message, final DialogType type){
        super(mainFrame, message, options, options.get(0), getIconFor(type));
    }

    /**
     * Checks the solution.
     * @return True if the solution is "Yes".
     */

    public boolean isYes(){
        return getChoice() == options.get(0);
    }

    /**
     * Indicates whether the solution is "No".
     * @return The value indicating whether the solution is "No".
     */

    public boolean isNo(){
        // The index 1 item is No.
        return getChoice() == options.get(1);
    }

    @Override
    public boolean isCancelled(){
        // The dialog counts as cancelled through the Cancel option or through Escape or closing
        // the window, which set the inherited flag.
        return getChoice() == options.get(2) || super.isCancelled();
    }

    private static Icon getIconFor(final DialogType type){
        // Any type other than WARNING, including null, gets the question icon.
        if(type == DialogType.WARNING){
            return UIManager.getIcon("OptionPane.warningIcon");
        }else{
            return UIManager.getIcon("OptionPane.questionIcon");
        }
    }

}
