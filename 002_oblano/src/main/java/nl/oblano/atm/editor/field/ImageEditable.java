package nl.oblano.atm.editor.field;

import nl.oblano.messages.Translatable;

/**
 * Interface for components that show an image with a title. Like the other editor fields, it is
 * reset when its panel is (PanelManager.refresh): the image and the title are removed.
 */
public interface ImageEditable extends Resettable {

    @Override
    default void reset() {
        clear();
    }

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
