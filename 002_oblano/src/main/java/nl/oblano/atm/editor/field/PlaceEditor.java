package nl.oblano.atm.editor.field;

import nl.oblano.atm.MainWindow;

/**
 * This class represents a place editor.
 */
public final class PlaceEditor {

    private final PlaceField placeField;
    private final GoogleMapsButton placeButton;

    /**
     * Constructor.
     *
     * @param app the main application
     */
    public PlaceEditor(final MainWindow app) {
        placeField = new PlaceField(app);
        // The button listens to this field's document and focus, so it must be built from the same
        // field.
        placeButton = new GoogleMapsButton(app, placeField);
    }

    /**
     * Returns the place field.
     *
     * @return the place field
     */
    public PlaceField getPlaceField() {
        return placeField;
    }

    /**
     * Returns the place button.
     *
     * @return the place button
     */
    public GoogleMapsButton getPlaceButton() {
        return placeButton;
    }

    /**
     * Returns the place.
     *
     * @return the place
     */
    public String getPlace() {
        // Returns null for a blank place, not an empty string.
        return placeField.getNormalizedValue();
    }

    /**
     * Sets the place.
     *
     * @param place the place to set
     */
    public void setPlace(final String place) {
        // setValue also sets the baseline, so a place set here does not count as changed.
        placeField.setValue(place);
    }

}
