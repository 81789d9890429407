package nl.oblano.atm.data.general;

/**
 * What a text field does with its text when it gets the focus: nothing, or select it all.
 */
public enum FocusType {

  DEFAULT,
  SELECT

}
