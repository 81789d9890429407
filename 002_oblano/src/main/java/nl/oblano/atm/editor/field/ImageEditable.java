package nl.oblano.atm.editor.field;

import nl.oblano.messages.Translatable;

/**
 * Interface for components that show an image with a title.
 */
public interface ImageEditable {

    /**
     * Removes the image and the title.
     */
    void clear();

    /**
     * Sets the title of the image.
     *
     * @param title the title, or {@code null} for none
     */
    void setTitle(Translatable title);

}
