/*
 * Shows a non-resizable color chooser with OK and Cancel buttons and reports the result through
 * getSelectedColor. The result is null until saveData copies the chooser's color. Each new show
 * and each cancel set it back to null, so null means no color was chosen.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.JColorChooser;

import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.messages.Translatable;

/**
 * This class represents a color dialog.
 */

public class ColorDialog extends ButtonDialog{

    private JColorChooser colorChooser;
    private Color selectedColor = null;

    public ColorDialog(final ButtonDialog parent, final Translatable titleSource){
        super(parent);
        initialize(titleSource);
    }

    @Override
    public void setVisible(final boolean visible){
        // Clears the result of an earlier use, so a reused instance never reports a color from a
        // previous showing.
        if(visible){
            selectedColor = null;
        }
        super.setVisible(visible);
    }

    /**
     * Returns the selected color.
     * @return The selected color.
     */

    public Color getSelectedColor(){
        return selectedColor;
    }

    /**
     * Sets the initial color.
     * @param color The initial color.
     */

    public void setColor(final Color color){
        // The chooser exists from the constructor on, so the initial color can be set before the
        // first show.
        colorChooser.setColor(color);
    }

    @Override
    protected void saveData(){
        selectedColor = colorChooser.getColor();
        setVisible(false);
    }

    @Override
    protected void cancel(){
        // Cleared before super.cancel, which sets the cancelled flag and hides the dialog, so a
        // color picked in the chooser is dropped.
        selectedColor = null;
        super.cancel();
    }

    private void initialize(final Translatable titleSource){

        setDialogTitle(titleSource);
        setResizable(false);

        colorChooser = new JColorChooser();
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());

        add(colorChooser, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

}
