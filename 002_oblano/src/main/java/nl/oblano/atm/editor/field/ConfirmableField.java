package nl.oblano.atm.editor.field;

/**
 * Interface for fields whose input must be confirmed as valid before it is applied.
 */
public interface ConfirmableField {

    /**
     * Returns whether the input of the field is valid.
     *
     * @return {@code true} if the input is valid
     */
    boolean isInputValid();

}
