/*
 * Shows and edits a person's death (deceased flag, cause, date, place, source) and burial (type,
 * date, place, source) in two stacked forms, the burial form inside a panel built around the
 * burial type choice. In applyEdit the deceased box sets the person's flag directly. Death and
 * burial components are recognised by list membership, and the whole Death or Burial is rebuilt
 * from the fields between logAction and commit on the ActionLogger. updateFields reloads the
 * fields for PERSON and REFRESH changes, then recomputes the conflict marks. handleEvent triggers
 * it for listed property changes and the DateStyle key.
 */
package nl.oblano.atm.editor.family;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.common.event.Listener;
import nl.oblano.application.data.event.DataEvent;
import nl.oblano.application.gui.component.ComboBoxModel;
import nl.oblano.application.gui.component.FormPanel;
import nl.oblano.application.gui.component.LabelComponent;
import nl.oblano.application.gui.component.TitledPanel;
import nl.oblano.atm.ActionLogger;
import nl.oblano.atm.Application;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Date;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Event;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.NoteType;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.event.RelationshipEvent;
import nl.oblano.atm.ui.field.CauseEditor;
import nl.oblano.atm.ui.field.CheckBoxField;
import nl.oblano.atm.ui.field.PlaceEditor;
import nl.oblano.atm.ui.field.PropertyEditor;
import nl.oblano.atm.ui.field.SourceEditor;
import nl.oblano.atm.validation.DateValidator;
import nl.oblano.atm.validation.EventComparator;
import nl.oblano.atm.validation.EventComparator.Position;
import nl.oblano.text.Translator;

/**
 * This editor panel shows and edits data about death and burial.
 */

@SuppressWarnings("FieldCanBeLocal")
public final class DeathPanel extends EditorPanel {

    /**
     * Property names from the shown person or family that trigger a REFRESH; the static block adds
     * "Deceased" and "LifeEventList".
     */
    private static final List<String> REFRESH_PROPERTIES = new ArrayList<>();

    /**
     * Not in deathComponents; applyEdit handles it in its own branch, which only sets the person's
     * deceased flag.
     */
    private final CheckBoxField deceasedBox;
    private final CauseEditor causeField;
    private final PropertyEditor deathDateField;
    private final PlaceEditor deathPlaceField;
    private final SourceEditor deathSourceField;

    /**
     * Choice model over every Burial.Type constant; its choice components are added to
     * burialComponents, so any of them counts as a burial type edit.
     */
    private final ComboBoxModel<Burial.Type> burialTypeField;
    private final PropertyEditor burialDateField;
    private final PlaceEditor burialPlaceField;
    private final SourceEditor burialSourceField;

    /**
     * Membership lists that let applyEdit route a changed component to the death or burial
     * rebuild; only the listed instances are matched, which for place and source are the fields
     * returned by getField.
     */
    private final List<Component> deathComponents = new ArrayList<>();
    private final List<Component> burialComponents = new ArrayList<>();

    static {
        REFRESH_PROPERTIES.add("Deceased");
        REFRESH_PROPERTIES.add("LifeEventList");
    }

    /**
     * Creates this panel.
     *
     * @param application Parent document.
     */

    public DeathPanel(final Application application) {
        super(application);

        this.deceasedBox = new CheckBoxField();
        this.causeField = new CauseEditor(application);
        this.deathDateField = new PropertyEditor(application);
        this.deathPlaceField = new PlaceEditor(application);
        this.deathSourceField = new SourceEditor(application, EventType.DEATH);

        // getEnumConstants yields the constants in declaration order, giving one choice per burial
        // type.
        this.burialTypeField = new ComboBoxModel<>(Burial.Type.class.getEnumConstants());
        this.burialDateField = new PropertyEditor(application);
        this.burialPlaceField = new PlaceEditor(application);
        this.burialSourceField = new SourceEditor(application, EventType.BURIAL);

        this.deathComponents.add(this.causeField);
        this.deathComponents.add(this.deathDateField);
        this.deathComponents.add(this.deathPlaceField.getField());
        this.deathComponents.add(this.deathSourceField.getField());

        this.burialComponents.addAll(this.burialTypeField.getChoiceComponents());
        this.burialComponents.add(this.burialDateField);
        this.burialComponents.add(this.burialPlaceField.getField());
        this.burialComponents.add(this.burialSourceField.getField());

        // Five columns: label, value, second label, growing field and trailing button, with gaps
        // fixed at 10 and 2. The first row holds the deceased box and the growing cause field, and
        // the date row adds the place. The source row spans three columns, with the edit and
        // delete buttons sharing the last cell.
        final FormPanel deathForm = new FormPanel(new MigLayout("insets 0, gapx 10!, gapy 2!",
                "[pref][][][grow][]"));
        deathForm.add(new LabelComponent(Translator.translate("Field|Deceased")));
        deathForm.add(this.deceasedBox);
        deathForm.add(new LabelComponent(Translator.translate("Field|Cause")));
        deathForm.add(this.causeField, "growx, pushx, wrap");
        deathForm.add(new LabelComponent(Translator.translate("Field|Date")));
        deathForm.add(this.deathDateField);
        deathForm.add(new LabelComponent(Translator.translate("Field|Place")));
        deathForm.add(this.deathPlaceField.getField(), "growx, pushx");
        deathForm.add(this.deathPlaceField.getButton(), "wrap");
        deathForm.add(new LabelComponent(Translator.translate("Field|Source")));
        deathForm.add(this.deathSourceField.getField(), "spanx 3, growx, pushx");
        deathForm.add(this.deathSourceField.getEditButton(), "split2, gapafter 5");
        deathForm.add(this.deathSourceField.getDeleteButton());

        // Same column layout as the death form, without the deceased and cause row.
        final FormPanel burialForm = new FormPanel(new MigLayout("insets 0, gapx 10!, gapy 2!",
                "[pref][][][grow][]"));
        burialForm.add(new LabelComponent(Translator.translate("Field|Date")));
        burialForm.add(this.burialDateField);
        burialForm.add(new LabelComponent(Translator.translate("Field|Place")));
        burialForm.add(this.burialPlaceField.getField(), "growx, pushx");
        burialForm.add(this.burialPlaceField.getButton(), "wrap");
        burialForm.add(new LabelComponent(Translator.translate("Field|Source")));
        burialForm.add(this.burialSourceField.getField(), "spanx 3, growx, pushx");
        burialForm.add(this.burialSourceField.getEditButton(), "split2, gapafter 5");
        burialForm.add(this.burialSourceField.getDeleteButton());

        setLayout(new MigLayout("insets 0, gapy 5, flowy"));
        add(new TitledPanel(Translator.translate("Header|Death"), deathForm), "grow, push");
        // The burial panel is built around burialTypeField rather than a translated title, unlike
        // the death panel.
        add(new SelectableTitledPanel(this.burialTypeField, burialForm), "grow, push");

        // Clears the fields and selects BURIAL before any listener can call updateFields.
        reset();

        // Event classes to subscribe to; only PropertyChangeEvent and DataEvent have branches in
        // handleEvent, and the others go to the superclass.
        final List<Class<?>> list = new ArrayList<>();
        list.add(Listener.class);
        list.add(RelationshipEvent.class);
        list.add(PropertyChangeEvent.class);
        list.add(DataEvent.class);
        registerListeners(list);
    }


    //////////////////////
    // Listener messages
    //////////////////////

    /**
     * Handles events.
     *
     * @param eventObject Event to be handled.
     */

    @Override
    public void handleEvent(final EventObject eventObject) {
        if(eventObject instanceof PropertyChangeEvent) {
            final PropertyChangeEvent event = (PropertyChangeEvent) eventObject;
            // The source is matched by identity against the person and family currently shown, and
            // the property name must be listed.
            if ((event.getSource() == getPerson() || event.getSource() == getFamily()) &&
                    REFRESH_PROPERTIES.contains(event.getPropertyName())) {
                updateFields(getPerson(), getFamily(), ChangeType.REFRESH);
            }
        }
        else if(eventObject instanceof DataEvent) {
            final DataEvent event = (DataEvent) eventObject;
            // Only the "DateStyle" key reloads the fields; other data events are ignored here.
            if (event.getKey().equals("DateStyle")) {
                updateFields(getPerson(), getFamily(), ChangeType.REFRESH);
            }
        }
        else {
            super.handleEvent(eventObject);
        }
    }


    //////////////////
    // Helper methods
    //////////////////

    /**
     * Resets the components on this pane.
     */

    @Override
    protected void reset() {
        // After the superclass reset, both source editors are cleared and the burial type returns
        // to BURIAL, the value createBurial treats as not filled in.
        super.reset();
        this.deathSourceField.clear();
        this.burialSourceField.clear();
        this.burialTypeField.setSelectedChoice(Burial.Type.BURIAL);
    }

    /**
     * Updates the fields with genealogical data of the selected person.
     *
     * @param person     Selected person.
     * @param family     Parent family if any.
     * @param changeType Type of change.
     */

    @Override
    protected void updateFields(final Person person, final Family family, final ChangeType changeType) {
        // While updating, the call returns without touching fields or marks.
        if (isUpdating()) {
            return;
        }

        // Show person's data
        if (changeType == ChangeType.PERSON || changeType == ChangeType.REFRESH) {
            // Reset first, so that a missing death or burial leaves its fields cleared instead of
            // showing the previous person's data.
            reset();

            // With no person the panel is disabled and left cleared.
            setEnabled(person != null);
            if (person == null) {
                return;
            }

            // Show death data
            this.deceasedBox.setSelected(person.isDeceased());
            // The box is editable only when nothing else records a death: no stillborn birth, no
            // Death, no Burial and no DEATH note. For a person with a Death event it is disabled
            // and just shows isDeceased.
            this.deceasedBox.setEnabled((person.getBirth() == null || !person.getBirth().isStillborn()) &&
                    person.getDeath() == null && person.getBurial() == null &&
                    person.getNote(NoteType.DEATH) == null);

            if (person.getDeath() != null) {
                this.causeField.setCause(person.getDeath().getCause());
                this.deathDateField.setDate(person.getDeath().getDate());
                this.deathPlaceField.setPlace(person.getDeath().getPlace());
                this.deathSourceField.setSource(person.getDeath().getSource());
            }

            // Show burial data
            if (person.getBurial() != null) {
                // A stored burial's type replaces the BURIAL default set by reset.
                this.burialTypeField.setSelectedChoice(person.getBurial().getType());
                this.burialDateField.setDate(person.getBurial().getDate());
                this.burialPlaceField.setPlace(person.getBurial().getPlace());
                this.burialSourceField.setSource(person.getBurial().getSource());
            }
        }

        // Mark conflicting dates
        if (person.getDeath() != null) {
            // The death date is marked when hasDateConflict holds, when a stillborn birth is
            // placed before the death, when the death is placed before the person's start event,
            // when the burial is placed before the death, or when DateValidator reports a conflict
            // for the person.
            boolean conflict = hasDateConflict(family, person.getDeath());
            conflict |= (person.getBirth() != null && person.getBirth().isStillborn() &&
                    EventComparator.isPositioned(person.getBirth(), Position.BEFORE, person.getDeath()));
            conflict |= EventComparator.isPositioned(person.getDeath(), Position.BEFORE, person.getStartEvent());
            conflict |= EventComparator.isPositioned(person.getBurial(), Position.BEFORE, person.getDeath());
            conflict |= DateValidator.hasConflict(person);
            // Only called when a Death exists; without one, the death date's mark is not set here.
            this.deathDateField.setConflict(conflict);
        }
        if (person.getBurial() != null) {
            boolean conflict = hasDateConflict(family, person.getBurial());
            conflict |= EventComparator.isPositioned(person.getBurial(), Position.BEFORE, person.getStartEvent());
            // Burial before death is tested for both fields, so a burial in 1900 with a death in
            // 1901 marks both the death date and the burial date.
            conflict |= EventComparator.isPositioned(person.getBurial(), Position.BEFORE, person.getDeath());
            // hasConflict takes the whole person, so when it holds it marks both date fields.
            conflict |= DateValidator.hasConflict(person);
            this.burialDateField.setConflict(conflict);
        }
    }

    /**
     * Changes some data of the specified person.
     *
     * @param person    Person to be changed.
     * @param family    Parent family if any.
     * @param component Changed component.
     */

    @Override
    protected void applyEdit(final Person person, final Family family, final Component component) {
        // Each change is logged with logAction, keyed by the field that changed, before the person
        // is modified, and committed afterwards.
        final ActionLogger actionLogger = getDataModel();

        // Determine whether this is death or burial
        if (component == this.deceasedBox) {
            actionLogger.logAction("Edit|Deceased", person);
            person.setDeceased(this.deceasedBox.isSelected());
        }
        else if(this.deathComponents.contains(component)) {
            // Death
            if (component == this.causeField) {
                actionLogger.logAction("Edit|Death|Cause", person);
            }
            else if (component == this.deathDateField) {
                actionLogger.logAction("Edit|Death|Date", person);
            }
            else if (component == this.deathPlaceField.getField()) {
                actionLogger.logAction("Edit|Death|Place", person);
            }
            else {
                // The remaining death component, the source field, is logged as a source edit.
                actionLogger.logAction("Edit|Death|Source", person);
            }
            // The whole Death is rebuilt from all death fields; createDeath may return null when
            // they are all empty.
            person.setLifeEvent(Death.class, createDeath(person.getDeath()));
        }
        else if (this.burialComponents.contains(component)) {
            // Any of the type choice components counts as a type edit.
            if (this.burialTypeField.getChoiceComponents().contains(component)) {
                actionLogger.logAction("Edit|Burial|Type", person);
            }
            else if (component == this.burialDateField) {
                actionLogger.logAction("Edit|Burial|Date", person);
            }
            else if (component == this.burialPlaceField.getField()) {
                actionLogger.logAction("Edit|Burial|Place", person);
            }
            else {
                actionLogger.logAction("Edit|Burial|Source", person);
            }
            // The burial is rebuilt from type, date, place and source together, whichever one
            // changed.
            person.setLifeEvent(Burial.class, createBurial(person.getBurial()));
        }
        else {
            // Unknown components return before any logAction, so commit is only reached after a
            // logged change.
            return;
        }
        actionLogger.commit();
    }

    /**
     * Creates a Death instance.
     *
     * @param death Death instance that can be used to create a new instance.
     *
     * @return Created instance, can be null.
     */

    private Death createDeath(final Death death) {
        final String cause = this.causeField.getCause();
        final Date date = this.deathDateField.getDate();
        final String place = this.deathPlaceField.getPlace();
        final Source source = this.deathSourceField.getSource();
        // Null when there is no stored death and cause, date, place and source are all null.
        if (death == null && cause == null && date == null && place == null && source == null) {
            return null;
        }
        final Death newDeath;
        if (death == null) {
            newDeath = new Death();
        }
        else {
            // Copies the stored death, then overwrites cause, date, place and source on the copy.
            newDeath = new Death(death);
        }
        newDeath.setCause(cause);
        newDeath.setDate(date);
        newDeath.setPlace(place);
        newDeath.setSource(source);
        // An emptied copy is dropped, so clearing every field of an existing death passes null to
        // setLifeEvent.
        if(newDeath.isEmpty()) {
            return null;
        }
        return newDeath;
    }

    /**
     * Creates a Burial instance.
     *
     * @param burial Burial instance that can be used to create a new instance.
     *
     * @return Created instance, can be null.
     */

    private Burial createBurial(final Burial burial) {
        final Burial.Type type = this.burialTypeField.getSelectedChoice();
        final Date date = this.burialDateField.getDate();
        final String place = this.burialPlaceField.getPlace();
        final Source source = this.burialSourceField.getSource();
        // BURIAL counts as unset here, matching the reset default. With no stored burial, choosing
        // any other type alone is enough to go on and build a Burial, while BURIAL with every
        // other field empty returns null.
        if (burial == null && type == Burial.Type.BURIAL && date == null && place == null && source == null) {
            return null;
        }
        final Burial newBurial;
        if (burial == null) {
            newBurial = new Burial();
        }
        else {
            newBurial = new Burial(burial);
        }
        // The selected type is always written, so a copy of a stored burial takes the current
        // choice.
        newBurial.setType(type);
        newBurial.setDate(date);
        newBurial.setPlace(place);
        newBurial.setSource(source);
        // Whether a burial that holds only a type is kept depends on isEmpty.
        if(newBurial.isEmpty()) {
            return null;
        }
        return newBurial;
    }

    /**
     * Determines whether the date of an event is out of range of the family.
     *
     * @param family Family.
     * @param event  Event.
     *
     * @return True if out of range, false otherwise.
     */

    private static boolean hasDateConflict(final Family family, final Event event) {
        // Returns false without a family; otherwise true when EventComparator places the family's
        // start event, or its divorce, AFTER the given event.
        boolean conflict = false;
        if (family != null) {
            conflict |= EventComparator.isPositioned(family.getStartEvent(), Position.AFTER, event);
            conflict |= EventComparator.isPositioned(family.getDivorce(), Position.AFTER, event);
        }
        return conflict;
    }

}
