package nl.oblano.atm.editor.field;

import nl.oblano.atm.MainWindow;

/**
 * This class represents the date field panel component.
 */
public final class DateFieldPanel extends DateField {

    /**
     * Constructor.
     *
     * @param app the main application
     */
    public DateFieldPanel(final MainWindow app) {
        // Uses a DateFieldPopup as popup handler instead of the AutocompleteField used by
        // DateField(app).
        super(app, new DateFieldPopup(app));
    }

}
