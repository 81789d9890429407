package nl.oblano.atm.editor.field;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.autocomplete.AbstractAutocomplete;
import nl.oblano.atm.autocomplete.FactAutocomplete;
import nl.oblano.atm.autocomplete.ServiceType;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.data.genealogy.Fact;

/**
 * This class represents the fact field component.
 */
public final class FactField extends AbstractEntryField {

    /**
     * Constructor.
     *
     * @param app the main application
     */
    public FactField(final MainWindow app) {
        super(
                new AutocompleteField(app, ActionType.DATA_ENTRY),
                app.getFileHandler().getAutocompleteServices().getService(ServiceType.FACT),
                25);
    }

    /**
     * Returns the fact model.
     *
     * @return the fact model
     */
    public FactAutocomplete getFactModel() {
        // The cast assumes the FACT service yields a FactAutocomplete; any other model type throws
        // ClassCastException.
        return (FactAutocomplete)super.getModel();
    }

    /**
     * Sets the type of facts in the autocomplete function.
     *
     * @param type the fact type
     */
    public void setFactType(final Fact.Type type) {
        // With no model, getFactModel returns null and this call throws NullPointerException.
        getFactModel().setFactType(type);
    }

    /**
     * Routing through getFactModel makes every model access pass the same cast.
     */
    @Override
    public AbstractAutocomplete getModel() {
        return getFactModel();
    }

}
