package nl.oblano.atm.editor.family;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.common.event.Listener;
import nl.oblano.application.data.event.DataEvent;
import nl.oblano.application.gui.component.FormPanel;
import nl.oblano.application.gui.component.LabelComponent;
import nl.oblano.application.gui.component.TitledPanel;
import nl.oblano.atm.ActionLogger;
import nl.oblano.atm.Application;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Date;
import nl.oblano.atm.data.genealogy.Event;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.event.RelationshipEvent;
import nl.oblano.atm.ui.field.BirthDateEditor;
import nl.oblano.atm.ui.field.CheckBoxField;
import nl.oblano.atm.ui.field.PlaceEditor;
import nl.oblano.atm.ui.field.PropertyEditor;
import nl.oblano.atm.ui.field.SourceEditor;
import nl.oblano.atm.validation.DateValidator;
import nl.oblano.atm.validation.EventComparator;
import nl.oblano.atm.validation.EventComparator.Position;
import nl.oblano.text.Translator;

/**
 * This editor panel shows and edits data about birth, baptism.
 */

@SuppressWarnings("FieldCanBeLocal")
public final class BirthPanel extends EditorPanel {

    /**
     * Only changes to these property names on the shown person or family cause a refresh.
     */
    private static final List<String> REFRESH_PROPERTIES = new ArrayList<>();

    private final CheckBoxField stillbornBox;

    private final PropertyEditor birthDateField;
    private final PlaceEditor birthPlaceField;
    private final SourceEditor birthSourceField;

    private final PropertyEditor baptismDateField;
    private final PlaceEditor baptismPlaceField;
    private final SourceEditor baptismSourceField;

    /**
     * These lists decide in applyEdit whether an edited component belongs to the birth or the
     * baptism. The stillborn box counts as birth.
     */
    private final List<Component> birthComponents = new ArrayList<>();
    private final List<Component> baptismComponents = new ArrayList<>();

    static {
        REFRESH_PROPERTIES.add("LifeEventList");
    }

    /**
     * Creates this panel.
     *
     * @param application Parent document.
     */

    public BirthPanel(final Application application) {
        super(application);

        this.stillbornBox = new CheckBoxField();

        this.birthDateField = new BirthDateEditor(application);
        this.birthPlaceField = new PlaceEditor(application);
        this.birthSourceField = new SourceEditor(application, EventType.BIRTH);

        this.baptismDateField = new PropertyEditor(application);
        this.baptismPlaceField = new PlaceEditor(application);
        this.baptismSourceField = new SourceEditor(application, EventType.BAPTISM);

        this.birthComponents.add(this.stillbornBox);
        this.birthComponents.add(this.birthDateField);
        // Place and source editors are listed by their field component, because applyEdit compares
        // the edited component with getField().
        this.birthComponents.add(this.birthPlaceField.getField());
        this.birthComponents.add(this.birthSourceField.getField());

        this.baptismComponents.add(this.baptismDateField);
        this.baptismComponents.add(this.baptismPlaceField.getField());
        this.baptismComponents.add(this.baptismSourceField.getField());

        final FormPanel birthForm = new FormPanel(new MigLayout("insets 0, gapx 10!, gapy 2!",
                "[pref][][][grow][]"));
        birthForm.add(new LabelComponent(Translator.translate("Field|Stillborn")));
        birthForm.add(stillbornBox, "wrap");
        birthForm.add(new LabelComponent(Translator.translate("Field|Date")));
        birthForm.add(this.birthDateField);
        birthForm.add(new LabelComponent(Translator.translate("Field|Place")));
        birthForm.add(this.birthPlaceField.getField(), "growx, pushx");
        birthForm.add(this.birthPlaceField.getButton(), "wrap");
        birthForm.add(new LabelComponent(Translator.translate("Field|Source")));
        birthForm.add(this.birthSourceField.getField(), "spanx 3, growx, pushx");
        birthForm.add(this.birthSourceField.getEditButton(), "split2, gapafter 5");
        birthForm.add(this.birthSourceField.getDeleteButton());

        final FormPanel baptismForm = new FormPanel(new MigLayout("insets 0, gapx 10!, gapy 2!",
                "[pref][][][grow][]"));
        baptismForm.add(new LabelComponent(Translator.translate("Field|Date")));
        baptismForm.add(this.baptismDateField);
        baptismForm.add(new LabelComponent(Translator.translate("Field|Place")));
        baptismForm.add(this.baptismPlaceField.getField(), "growx, pushx");
        baptismForm.add(this.baptismPlaceField.getButton(), "wrap");
        baptismForm.add(new LabelComponent(Translator.translate("Field|Source")));
        baptismForm.add(this.baptismSourceField.getField(), "spanx 3, growx, pushx");
        baptismForm.add(this.baptismSourceField.getEditButton(), "split2, gapafter 5");
        baptismForm.add(this.baptismSourceField.getDeleteButton());

        setLayout(new MigLayout("insets 0, gapy 5, flowy"));
        add(new TitledPanel(Translator.translate("Header|Birth"), birthForm), "grow, push");
        add(new TitledPanel(Translator.translate("Header|Baptism"), baptismForm), "grow, push");

        // The fields start cleared before any listener is registered.
        reset();

        final List<Class<?>> list = new ArrayList<>();
        list.add(Listener.class);
        list.add(RelationshipEvent.class);
        list.add(PropertyChangeEvent.class);
        list.add(DataEvent.class);
        // PropertyChangeEvent and DataEvent are handled here. All other registered types go to the
        // superclass in handleEvent.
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
            // Events from objects other than the current person or family are ignored, as are
            // unlisted properties.
            if ((event.getSource() == getPerson() || event.getSource() == getFamily()) &&
                    REFRESH_PROPERTIES.contains(event.getPropertyName())) {
                updateFields(getPerson(), getFamily(), ChangeType.REFRESH);
            }
        }
        else if(eventObject instanceof DataEvent) {
            final DataEvent event = (DataEvent) eventObject;
            // A change of the date style redraws the fields so dates appear in the new style.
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
        // The source editors are cleared on top of the base reset.
        super.reset();
        this.birthSourceField.clear();
        this.baptismSourceField.clear();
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
        // Calls made while an update is in progress are ignored.
        if (isUpdating()) {
            return;
        }

        // Show person's data
        if (changeType == ChangeType.PERSON || changeType == ChangeType.REFRESH) {
            // Clearing first keeps the previous person's values from staying visible when the new
            // person has no birth or baptism.
            reset();

            // With no person the panel is disabled and stays empty.
            setEnabled(person != null);
            if (person == null) {
                return;
            }

            // Show birth and baptism data
            if (person.getBirth() != null &&
                    (changeType == ChangeType.PERSON || changeType == ChangeType.REFRESH)) {
                this.stillbornBox.setSelected(person.getBirth().isStillborn());
                this.birthDateField.setDate(person.getBirth().getDate());
                this.birthPlaceField.setPlace(person.getBirth().getPlace());
                this.birthSourceField.setSource(person.getBirth().getSource());
            }
            if (person.getBaptism() != null &&
                    (changeType == ChangeType.PERSON || changeType == ChangeType.REFRESH)) {
                this.baptismDateField.setDate(person.getBaptism().getDate());
                this.baptismPlaceField.setPlace(person.getBaptism().getPlace());
                this.baptismSourceField.setSource(person.getBaptism().getSource());
            }
        }

        // Mark conflicting dates
        if (person.getBirth() != null) {
            // The conflict marks are recomputed for every change type, not only PERSON and
            // REFRESH. A birth conflicts when it falls outside the family range, when the end
            // event or baptism comes before it, or when DateValidator reports a conflict for the
            // person.
            boolean conflict = hasDateConflict(family, person.getBirth());
            // A stillborn person's birth positioned before the death also counts as a conflict.
            conflict |= (person.getBirth().isStillborn() &&
                    EventComparator.isPositioned(person.getBirth(), Position.BEFORE, person.getDeath()));
            conflict |= EventComparator.isPositioned(person.getEndEvent(), Position.BEFORE, person.getBirth());
            conflict |= EventComparator.isPositioned(person.getBaptism(), Position.BEFORE, person.getBirth());
            conflict |= DateValidator.hasConflict(person);
            this.birthDateField.setConflict(conflict);
        }
        if (person.getBaptism() != null) {
            boolean conflict = hasDateConflict(family, person.getBaptism());
            // Any baptism of a stillborn person is a conflict, whatever its date.
            conflict |= (person.getBirth() != null && person.getBirth().isStillborn());
            conflict |= EventComparator.isPositioned(person.getEndEvent(), Position.BEFORE, person.getBaptism());
            // This check is the same one as for the birth date, so a baptism before birth marks
            // both fields.
            conflict |= EventComparator.isPositioned(person.getBaptism(), Position.BEFORE, person.getBirth());
            conflict |= DateValidator.hasConflict(person);
            this.baptismDateField.setConflict(conflict);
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
        // Each edit is logged under its own action name, and one commit at the end closes it.
        final ActionLogger actionLogger = getDataModel();

        // Determine whether this is a birth, or baptism
        if (this.birthComponents.contains(component)) {
            // Birth
            if (component == this.stillbornBox) {
                actionLogger.logAction("Edit|Stillborn", person);
            }
            else if (component == this.birthDateField) {
                actionLogger.logAction("Edit|Birth|Date", person);
            }
            else if (component == this.birthPlaceField.getField()) {
                actionLogger.logAction("Edit|Birth|Place", person);
            }
            else {
                // The only birth component left at this point is the source field.
                actionLogger.logAction("Edit|Birth|Source", person);
            }
            // The whole birth is rebuilt from all four fields, not only the edited one. A null
            // result is passed on as is.
            person.setLifeEvent(Birth.class, createBirth(person.getBirth()));
        }
        else if (this.baptismComponents.contains(component)) {
            // Baptism
            if (component == this.baptismDateField) {
                actionLogger.logAction("Edit|Baptism|Date", person);
            }
            else if (component == this.baptismPlaceField.getField()) {
                actionLogger.logAction("Edit|Baptism|Place", person);
            }
            else {
                actionLogger.logAction("Edit|Baptism|Source", person);
            }
            person.setLifeEvent(Baptism.class, createBaptism(person.getBaptism()));
        }
        else {
            // A component in neither list logs nothing and commits nothing.
            return;
        }
        actionLogger.commit();
    }

    /**
     * Creates a Birth instance.
     *
     * @param birth Birth instance that can be used to create a new instance.
     *
     * @return Created instance, can be null.
     */

    private Birth createBirth(final Birth birth) {
        final boolean stillborn = this.stillbornBox.isSelected();
        final Date date = this.birthDateField.getDate();
        final String place = this.birthPlaceField.getPlace();
        final Source source = this.birthSourceField.getSource();
        // With no existing birth and every field blank, nothing is created.
        if (birth == null && !stillborn && date == null && place == null && source == null) {
            return null;
        }
        final Birth newBirth;
        if (birth == null) {
            newBirth = new Birth();
        }
        else {
            // The new birth starts from a copy of the existing one. The four shown fields then
            // overwrite their values.
            newBirth = new Birth(birth);
        }
        newBirth.setStillborn(stillborn);
        newBirth.setDate(date);
        newBirth.setPlace(place);
        newBirth.setSource(source);
        // A birth that ends up empty becomes null instead of being kept as an empty object.
        if(newBirth.isEmpty()) {
            return null;
        }
        return newBirth;
    }

    /**
     * Creates a Baptism instance.
     *
     * @param baptism Baptism instance that can be used to create a new instance.
     *
     * @return Created instance, can be null.
     */

    private Baptism createBaptism(final Baptism baptism) {
        final Date date = this.baptismDateField.getDate();
        final String place = this.baptismPlaceField.getPlace();
        final Source source = this.baptismSourceField.getSource();
        // With no existing baptism and every field blank, nothing is created.
        if (baptism == null && date == null && place == null && source == null) {
            return null;
        }
        final Baptism newBaptism;
        if (baptism == null) {
            newBaptism = new Baptism();
        }
        else {
            newBaptism = new Baptism(baptism);
        }
        newBaptism.setDate(date);
        newBaptism.setPlace(place);
        newBaptism.setSource(source);
        // A baptism that ends up empty becomes null.
        if(newBaptism.isEmpty()) {
            return null;
        }
        return newBaptism;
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
        // The event conflicts when the family's start event or divorce is positioned before it.
        // With no family there is never a conflict. DeathPanel uses AFTER here instead.
        boolean conflict = false;
        if (family != null) {
            conflict |= EventComparator.isPositioned(family.getStartEvent(), Position.BEFORE, event);
            conflict |= EventComparator.isPositioned(family.getDivorce(), Position.BEFORE, event);
        }
        return conflict;
    }

}
