package nl.oblano.application.gui.widgets;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import nl.oblano.messages.Translatable;

/**
 * Field that shows the description of a font, with a button to edit it. The
 * edit listeners receive the events of the button with this field as source.
 */
public class FontField extends JPanel {

    private final JTextField textField;
    private final JButton editButton;
    private Translatable description;

    public FontField() {
        super(new BorderLayout(5, 0));
        textField = new JTextField(20);
        textField.setEditable(false);
        editButton = new JButton("...");
        add(textField, BorderLayout.CENTER);
        add(editButton, BorderLayout.EAST);
    }

    /**
     * Adds a listener that is called when the user asks to edit the font.
     *
     * @param listener the listener
     */
    public void addEditListener(final ActionListener listener) {
        editButton.addActionListener(e -> listener.actionPerformed(
                new ActionEvent(FontField.this, e.getID(), e.getActionCommand())));
    }

    /**
     * Sets the description of the font shown in the field.
     *
     * @param description the description
     */
    public void setFontDescription(final Translatable description) {
        this.description = description;
        textField.setText(description == null ? "" : description.toString());
    }

    @Override
    public void updateUI() {
        super.updateUI();
        // The text follows the current language.
        if (textField != null && description != null) {
            textField.setText(description.toString());
        }
    }

}
