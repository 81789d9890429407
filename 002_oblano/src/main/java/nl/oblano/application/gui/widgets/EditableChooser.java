package nl.oblano.application.gui.widgets;

/**
 * A chooser component whose value can also be typed in an editor. The value
 * typed is applied before the default button of a dialog is clicked.
 */
public interface EditableChooser {

    /**
     * Returns whether the value can be typed in the editor.
     *
     * @return true if the chooser is editable
     */
    boolean isEditable();

    /**
     * Applies the value typed in the editor as the chosen value.
     */
    void applyEditorValue();

}
