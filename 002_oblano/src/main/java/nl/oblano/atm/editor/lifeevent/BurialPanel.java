/*
 * Edits the burial of the person selected in the shared person list through a type selector, a
 * date field, a place editor and a source group, all in one titled panel. The base class supplies
 * selection changes and focus-driven commits. refresh fills the fields from person.getBurial() and
 * recomputes the date warning. applyEdit rebuilds a whole Burial from the current field values
 * inside one undoable document edit, so a change to any field replaces the stored burial rather
 * than patching one property.
 */
package nl.oblano.atm.editor.lifeevent;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.ui.SelectionHistory.SelectionEvent;
import nl.oblano.application.widgets.EnumButtonGroup;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.editor.field.DateField;
import nl.oblano.atm.editor.field.TipComponent;
import nl.oblano.atm.editor.field.PlaceEditor;
import nl.oblano.atm.editor.field.SourceEventGroup;
import nl.oblano.atm.event.RelativeSelectedEvent;
import nl.oblano.atm.helpers.AgeFormatter;
import nl.oblano.atm.filter.DateComparison;
import nl.oblano.messages.Literals;

public final class BurialPanel extends LifeEventPanel {

    /**
     * Property names on the current person or family whose change makes handleEvent reload the
     * panel; changes to any other property are ignored.
     */
    private static final List<String> REFRESH_PROPERTIES = new ArrayList<>();

    static {
        REFRESH_PROPERTIES.add("Deceased");
        REFRESH_PROPERTIES.add("LifeEventList");
    }

    private final DateField dateField;
    private final PlaceEditor placeField;
    private final SourceEventGroup sourceField;
    /**
     * Offers every Burial.Type constant as a button; reset returns it to BURIAL, which buildBurial
     * treats as the empty default.
     */
    private final EnumButtonGroup<Burial.Type> typeSelector = new EnumButtonGroup<>(Burial.Type.class.getEnumConstants());

    public BurialPanel(final MainWindow application) {

        super(application);

        this.dateField = new DateField(application);
        this.placeField = new PlaceEditor(application);
        this.sourceField = new SourceEventGroup(application, EventType.BURIAL);

        // Five columns: the first row holds date, place and place button. In the second row the
        // source reference spans three columns and the enter and view controls share the last
        // cell.
        final TooltipPanel burialPanel = new TooltipPanel(new MigLayout(
                "insets 0, gapx 10!, gapy 2!",
                "[pref][][][grow][]"));
        burialPanel.add(new TipComponent(Literals.literal("Field|Date")));
        burialPanel.add(this.dateField);
        burialPanel.add(new ValueLabel(Literals.literal("Field|Place")));
        burialPanel.add(this.placeField.getPlaceField(), "growx, pushx");
        burialPanel.add(this.placeField.getPlaceButton(), "wrap");
        burialPanel.add(new TipComponent(Literals.literal("Field|Source")));
        burialPanel.add(this.sourceField.getReferenceField(), "spanx 3, growx, pushx");
        burialPanel.add(this.sourceField.getEnterField(), "split2, gapafter 5");
        burialPanel.add(this.sourceField.getViewField());

        add(new TitledPanel(this.typeSelector, burialPanel));

        // The type and source are reset before registerListeners runs, because registerListeners
        // disables the panel and attaches focus tracking only to the components added above.
        reset();
        final List<Class<? extends EventObject>> events = new ArrayList<>();
        events.add(SelectionEvent.class);
        events.add(RelativeSelectedEvent.class);
        events.add(PropertyChangeEvent.class);
        events.add(ApplicationSettings.PropertyEvent.class);
        registerListeners(events);

    }

    @Override
    public void handleEvent(final EventObject event) {
        // A change to Deceased or LifeEventList on the current person or family forces a full
        // REFRESH; events from other objects pass without action.
        if (event instanceof PropertyChangeEvent evt) {
            if ((evt.getSource() == getPerson() || evt.getSource() == getFamily())
                    && REFRESH_PROPERTIES.contains(evt.getPropertyName())) {
                refresh(getPerson(), getFamily(), UpdateType.REFRESH);
            }
        } else if (event instanceof ApplicationSettings.PropertyEvent) {
            // A change of the DateStyle setting also forces a REFRESH, so the date field is filled
            // again from the stored burial.
            if (((ApplicationSettings.PropertyEvent)event).getPropertyName().equals("DateStyle")) {
                refresh(getPerson(), getFamily(), UpdateType.REFRESH);
            }
        } else {
            super.handleEvent(event);
        }
    }

    @Override
    protected void reset() {
        // After the base reset, the type goes back to BURIAL and the source link is dropped.
        super.reset();
        this.typeSelector.selectValue(Burial.Type.BURIAL);
        this.sourceField.clearSource();
    }

    @Override
    protected void refresh(final Person person, final Family family, final UpdateType updateType) {

        // While suspended, refresh does nothing; setSuspended(false) calls it again with REFRESH
        // to catch up.
        if (isSuspended()) {
            return;
        }

        // Only a person change or a REFRESH rereads the fields. A FAMILY update keeps the shown
        // values and only reruns the conflict checks below, since the burial belongs to the
        // person.
        if (updateType == UpdateType.PERSON || updateType == UpdateType.REFRESH) {
            reset();
            setEnabled(person != null);
            // With no person the panel is disabled. With a person but no burial it stays enabled
            // with cleared fields, so a first value can be entered.
            if (person == null || person.getBurial() == null) {
                return;
            }
            this.typeSelector.selectValue(person.getBurial().getType());
            this.dateField.setDate(person.getBurial().getDate());
            this.placeField.setPlace(person.getBurial().getPlace());
            this.sourceField.linkSource(person.getBurial().getSource());
        }

        // The non-short-circuit | runs every check, and any single hit turns the warning on; for
        // example, a burial that isOnSide places BEFORE the death is flagged even when both family
        // checks pass.
        if (person != null && person.getBurial() != null) {
            boolean conflict = false;
            conflict = conflict | checkFamilyConflicts(family, person.getBurial());
            conflict = conflict | DateComparison.isOnSide(
                    person.getBurial(), DateComparison.DateSide.BEFORE, person.getStartEvent());
            conflict = conflict | DateComparison.isOnSide(
                    person.getBurial(), DateComparison.DateSide.BEFORE, person.getDeath());
            conflict = conflict | AgeFormatter.isOver110(person);
            this.dateField.setWarning(conflict);
        }
    }

    @Override
    protected void applyEdit(final Person person, final Family family, final Component field) {
        final FamilyTreeDocument document = getDocument();
        // The undo label follows the field that committed; any other component, the source
        // controls included, is recorded as a source edit.
        if (this.typeSelector.getButtons().contains(field)) {
            document.beginEdit("Edit|Burial|Type", person);
        } else if (field == this.dateField) {
            document.beginEdit("Edit|Burial|Date", person);
        } else if (field == this.placeField.getPlaceField()) {
            document.beginEdit("Edit|Burial|Place", person);
        } else { // sourceField
            document.beginEdit("Edit|Burial|Source", person);
        }
        // Passes null when buildBurial found nothing worth keeping.
        person.setLifeEvent(Burial.class, buildBurial());
        document.endEdit();
    }

    private Burial buildBurial() {
        final Burial.Type type = this.typeSelector.getSelectedValue();
        final QualifiedDate date = this.dateField.getDate();
        final String place = this.placeField.getPlace();
        final Source source = this.sourceField.getSource();
        // A burial counts as empty only when date, place and source are unset and the type is
        // still the default BURIAL; choosing any other type alone keeps a record with no date,
        // place or source.
        if (type == Burial.Type.BURIAL && date == null && place == null && source == null) {
            return null;
        }
        final Burial burial = new Burial();
        burial.setType(type);
        burial.setDate(date);
        burial.setPlace(place);
        burial.setSource(source);
        return burial;
    }

    /**
     * Flags the event when isOnSide finds the family's start event or its divorce on the AFTER
     * side of it; with no family selected there is nothing to compare and the result is false.
     */
    private static boolean checkFamilyConflicts(final Family family, final LifeEvent event) {
        boolean conflict = false;
        if (family != null) {
            conflict = conflict | DateComparison.isOnSide(
                    family.getStartEvent(), DateComparison.DateSide.AFTER, event);
            conflict = conflict | DateComparison.isOnSide(
                    family.getDivorce(), DateComparison.DateSide.AFTER, event);
        }
        return conflict;
    }

}
