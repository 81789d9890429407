package nl.oblano.atm.data.general;

/**
 * How a click on a relative's name selects that person: with a single or a double click.
 */
public enum SelectionStyle {

  SINGLE_CLICK,
  DOUBLE_CLICK

}
