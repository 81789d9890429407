/*
 * Holds one autocompleter per ServiceType and switches them all on or off together. The
 * constructor builds the handlers and registers for settings and application events and for field
 * value updates. Closing a document clears and disables every handler, and a change of the
 * "Autocomplete" setting reloads or clears them. ValuesTask events replace one field's values, but
 * only while autocomplete is on and no reload is running.
 */
package nl.oblano.atm.autocomplete;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.application.data.ApplicationSettings.PropertyEvent;
import nl.oblano.application.undo.ApplicationEvent;
import nl.oblano.application.undo.Document;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.event.ValuesTask;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.event.EventListener;

/**
 * Service for autocomplete functionality.
 *
 */
public final class AutocompleteService implements EventListener {

    private final MainWindow app;
    /**
     * The constructor adds a handler for every ServiceType value, so getService finds one for each
     * declared type.
     */
    private final Map<ServiceType, AbstractAutocomplete> handlers;
    /**
     * True only while enableAll reloads the handlers, so that ValuesTask events arriving then are
     * ignored.
     */
    private boolean updating;


    public AutocompleteService(final MainWindow app) {

        this.app = app;

        handlers = new HashMap<>();

        // The third argument sets case sensitivity; here only PREFIX and CAUSE_OF_DEATH are
        // created case insensitive.
        handlers.put(ServiceType.GIVEN_NAME, new FieldAutocomplete(app, FieldType.GIVEN_NAME, true));
        handlers.put(ServiceType.NICKNAME, new FieldAutocomplete(app, FieldType.NICKNAME, true));
        handlers.put(ServiceType.PREFIX, new FieldAutocomplete(app, FieldType.PREFIX, false));
        handlers.put(ServiceType.SURNAME, new FieldAutocomplete(app, FieldType.SURNAME, true));
        handlers.put(ServiceType.PATRONYMIC, new FieldAutocomplete(app, FieldType.PATRONYMIC, true));
        handlers.put(ServiceType.CAUSE_OF_DEATH, new FieldAutocomplete(app, FieldType.CAUSE_OF_DEATH, false));
        handlers.put(ServiceType.STREET, new FieldAutocomplete(app, FieldType.STREET, true));
        handlers.put(ServiceType.PLACE, new FieldAutocomplete(app, FieldType.PLACE, true));
        handlers.put(ServiceType.COUNTRY, new FieldAutocomplete(app, FieldType.COUNTRY, true));
        handlers.put(ServiceType.SOURCE, new FieldAutocomplete(app, FieldType.SOURCE, true));
        handlers.put(ServiceType.FACT, new FactAutocomplete(app));

        final List<Class<? extends EventObject>> events = new ArrayList<>();
        events.add(PropertyEvent.class);
        events.add(ApplicationEvent.class);
        app.getEventBus().registerForTypes(this, events);
        // The field value source delivers ValuesTask events to handleEvent.
        app.getFileHandler().getFieldValues().register(this);

    }

    @Override
    public void handleEvent(final EventObject object) {
        if (object instanceof ApplicationEvent applicationEvent) {
            // Only the CLOSED state matters; other lifecycle states leave the handlers as they
            // are.
            if (applicationEvent.getState() == Document.LifecycleState.CLOSED) {
                disableAll();
            }
        } else if (object instanceof PropertyEvent propertyEvent) {
            if (propertyEvent.getPropertyName().equals("Autocomplete")) {
                refresh();
            }
        } else if (object instanceof ValuesTask valuesTask) {
            if (!updating && isAutocompleteEnabled()) {
                setValuesForField(valuesTask.getFieldType(), valuesTask.getValues());
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public boolean isAutocompleteEnabled() {
        // Both a locked family tree and the "Autocomplete" option are needed; if either is false,
        // refresh disables everything.
        return app.isFamilyTreeLocked() && app.getSettings().getOptionValue("Autocomplete");
    }

    public AbstractAutocomplete getService(final ServiceType serviceType) {
        return handlers.get(serviceType);
    }

    public void refresh() {
        if (isAutocompleteEnabled()) {
            enableAll();
        } else {
            disableAll();
        }
    }

    /**
     * Each handler reloads its values before it is enabled, so it never completes from an empty or
     * stale list.
     */
    private void enableAll() {
        updating = true;
        for (final AbstractAutocomplete autocomplete : handlers.values()) {
            autocomplete.reload();
            autocomplete.setEnabled(true);
        }
        updating = false;
    }

    /**
     * Clears the values and disables the handler, so complete returns null until the next
     * enableAll.
     */
    private void disableAll() {
        for (final AbstractAutocomplete autocomplete : handlers.values()) {
            autocomplete.clear();
            autocomplete.setEnabled(false);
        }
    }

    public void updateForPerson(final Person person) {
        updateForPersons(Collections.singletonList(person));
    }

    /**
     * Does nothing while autocomplete is off; otherwise appends each handler's values for the
     * given persons.
     */
    public void updateForPersons(final List<Person> persons) {
        if (isAutocompleteEnabled()) {
            for (final AbstractAutocomplete autocomplete : handlers.values()) {
                autocomplete.addValuesFor(persons);
            }
        }
    }

    private void setValuesForField(final FieldType fieldType, final List<String> values) {
        // FACT has no case here, so values for fact or other field types leave all handlers
        // unchanged.
        final ServiceType serviceType = switch (fieldType) {
            case GIVEN_NAME -> ServiceType.GIVEN_NAME;
            case NICKNAME -> ServiceType.NICKNAME;
            case PREFIX -> ServiceType.PREFIX;
            case SURNAME -> ServiceType.SURNAME;
            case PATRONYMIC -> ServiceType.PATRONYMIC;
            case CAUSE_OF_DEATH -> ServiceType.CAUSE_OF_DEATH;
            case STREET -> ServiceType.STREET;
            case PLACE -> ServiceType.PLACE;
            case COUNTRY -> ServiceType.COUNTRY;
            case SOURCE -> ServiceType.SOURCE;
            default -> null;
        };
        if (serviceType != null) {
            handlers.get(serviceType).setValues(values);
        }
    }

}
