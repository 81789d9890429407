/*
 * Completes values for one fact type at a time. setFactType switches the type, makes only HONOUR
 * case sensitive and reloads the values from the file handler's field values store. Religion names
 * are collected once at construction and, for RELIGION, appended to the loaded values, which are
 * then sorted with the accent collator.
 */
package nl.oblano.atm.autocomplete;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.Religion;
import nl.oblano.messages.AccentCollator;

/**
 * Autocomplete functionality for fact fields.
 *
 */
public final class FactAutocomplete extends AbstractAutocomplete {

    /**
     * Shared immutable empty list, returned by loadValuesFor when no fact type is set.
     */
    private static final List<String> emptyList = Collections.emptyList();

    private final MainWindow app;
    private Fact.Type factType;
    private final List<String> extraValues;


    public FactAutocomplete(final MainWindow app) {
        // Starts without a fact type, so both load methods return empty results until setFactType
        // is called.
        this(app, null);
    }

    public FactAutocomplete(final MainWindow app, final Fact.Type factType) {
        super(false);
        this.app = app;
        this.factType = factType;
        extraValues = new ArrayList<>();
        for (final Religion religion : Religion.getReligions()) {
            extraValues.add(religion.getName());
        }
    }

    public void setFactType(final Fact.Type factType) {
        this.factType = factType;
        setCaseSensitive(factType == Fact.Type.HONOUR);
        setValues(loadValues());
    }

    @Override
    public String toString() {
        return "Service-" + factType;
    }

    @Override
    protected List<String> loadValues() {
        // A fresh mutable list is returned because it becomes the handler's values list, which
        // addValue and addValuesFor change.
        if (factType == null) {
            return new ArrayList<>();
        }
        final List<String> values = app.getFileHandler().getFieldValues().getFactValues(factType);
        if (factType == Fact.Type.RELIGION) {
            values.addAll(extraValues);
            values.sort(AccentCollator.getInstance());
        }
        return values;
    }

    @Override
    protected List<String> loadValuesFor(final List<Person> persons) {
        if (factType == null) {
            // The shared empty list is safe to return here because addValuesFor only copies its
            // contents.
            return emptyList;
        }
        final List<String> values = app.getFileHandler().getFieldValues().getFactValuesIn(factType, persons);
        if (factType == Fact.Type.RELIGION) {
            values.addAll(extraValues);
            values.sort(AccentCollator.getInstance());
        }
        return values;
    }

}
