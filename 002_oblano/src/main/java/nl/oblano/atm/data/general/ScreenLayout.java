package nl.oblano.atm.data.general;

/**
 * The screen layout of the main window chosen in the settings. AUTO leaves the choice between the
 * large and the small layout to the screen size.
 */
public enum ScreenLayout {

  AUTO,
  LARGE,
  SMALL

}
