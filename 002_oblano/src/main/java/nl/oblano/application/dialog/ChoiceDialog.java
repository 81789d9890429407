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
public final class ChoiceDialog extends MessageDialog {

    public enum IconType {
        QUESTION, WARNING
    }

    /**
     * Index 0 is Yes, 1 is No and 2 is Cancel. isYes and isCancelled rely on these positions and
     * compare by identity.
     */
    private final static List<Translatable> options;

    static {
        options = new ArrayList<>();
        options.add(Literals.literal("Button|Yes"));
        options.add(Literals.literal("Button|No"));
        options.add(Literals.literal("Button|Cancel"));
    }

    /**
     * Constructor.
     * @param owner     owner of this dialog
     * @param message   message to show
     * @param iconType  the type of icon to show
     */
    public ChoiceDialog(final Window owner, final Translatable message, final IconType iconType) {
        super(owner, message, options, options.get(0), getIconForType(iconType));
    }

    /**
     * Method that returns true when the choice is yes.
     * @return true if the choice is yes
     */
    public boolean isYes() {
        return getSelectedOption() == options.get(0);
    }

    @Override
    public boolean isCancelled() {
        // Choosing Cancel counts as cancelled, and so do ESCAPE and the window close button
        // through the base class.
        return getSelectedOption() == options.get(2) || super.isCancelled();
    }

    /**
     * Any type other than WARNING, including null, gets the question icon.
     */
    private static Icon getIconForType(final IconType iconType) {
        if (iconType == IconType.WARNING) {
            return UIManager.getIcon("OptionPane.warningIcon");
        } else {
            return UIManager.getIcon("OptionPane.questionIcon");
        }
    }

}
