package nl.oblano.atm.gui.main;

import java.awt.BorderLayout;
import java.awt.Color;

import nl.oblano.application.swing.components.TooltipPanel;

import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.editor.field.PersonInfoPanel;
import nl.oblano.messages.Translatable;

/**
 * Content panel of the main window: shows the selected person's ID and dates, the number of
 * persons in the family tree and messages about the tree.
 */
public final class MainPanel extends TooltipPanel {

    private final PersonInfoPanel infoPanel = new PersonInfoPanel();

    /**
     * Creates the panel.
     */
    public MainPanel() {
        super(new BorderLayout());
        add(infoPanel, BorderLayout.CENTER);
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

}
