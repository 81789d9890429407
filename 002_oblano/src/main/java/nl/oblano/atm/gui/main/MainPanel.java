package nl.oblano.atm.gui.main;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;

import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.editor.field.PersonInfoPanel;
import nl.oblano.messages.Translatable;

/**
 * Content panel of the main window: shows the selected person's ID and dates, the number of
 * persons in the family tree and messages about the tree. Warnings, such as a newer program
 * version, appear beside them as buttons of their actions.
 */
public final class MainPanel extends TooltipPanel {

    private static final Color highlightColor = new Color(255, 230, 128);

    private final PersonInfoPanel infoPanel = new PersonInfoPanel();
    private final JPanel warningPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));

    /**
     * Creates the panel.
     */
    public MainPanel() {
        super(new BorderLayout());
        add(infoPanel, BorderLayout.CENTER);
        add(warningPanel, BorderLayout.EAST);
    }

    /**
     * Shows the given person; null clears the person fields.
     */
    public void setPerson(final Person person) {
        infoPanel.setPerson(person);
    }

    /**
     * Returns the person shown by the panel, the source of the property changes that refresh it.
     */
    public Person getPersonPanel() {
        return infoPanel.getPerson();
    }

    /**
     * Shows the person's fields again.
     */
    public void refreshPanel() {
        infoPanel.updateDisplay();
    }

    public void setPersonCount(final int count) {
        infoPanel.setCount(count);
    }

    public void showMessage(final Translatable message, final Color background) {
        infoPanel.showMessage(message, background);
    }

    /**
     * Shows a message without highlight; null clears it.
     */
    public void setMessage(final Translatable message) {
        infoPanel.showMessageText(message);
    }

    /**
     * Adds a button for the action of a warning.
     */
    public void addWarning(final Action action) {
        warningPanel.add(new JButton(action));
        revalidate();
    }

    public void removeWarnings() {
        warningPanel.removeAll();
        revalidate();
        repaint();
    }

    /**
     * Gives the warning button of the action the highlight color.
     */
    public void highlightWarning(final Action action) {
        for (final Component component : warningPanel.getComponents()) {
            if (component instanceof JButton button && button.getAction() == action) {
                button.setBackground(highlightColor);
            }
        }
    }

}
