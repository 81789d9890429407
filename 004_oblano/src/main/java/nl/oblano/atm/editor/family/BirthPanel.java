/*
 * Shows and edits a person's birth (stillborn flag, date, place, source) and baptism (date, place,
 * source) in two titled forms stacked vertically. The constructor records which components belong
 * to each event, and applyEdit uses that to pick the event to rebuild. It opens a document edit,
 * replaces the whole Birth or Baptism with one built from the current field values, and ends the
 * edit. refresh reloads the fields for PERSON and REFRESH changes and then recomputes the date
 * conflict warnings. handleEvent calls it with REFRESH when a listed property of the shown person
 * or family changes, or when the DateStyle setting changes.
 */
package nl.oblano.atm.editor.family;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ui.SelectionHistory.SelectionEvent;
import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.widgets.TitledPanel;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.event.RelativeSelectedEvent;
import nl.oblano.atm.editor.field.DateField;
import nl.oblano.atm.editor.field.DateFieldPanel;
import nl.oblano.atm.editor.field.DeselectableItem;
import nl.oblano.atm.editor.field.PlaceEditor;
import nl.oblano.atm.editor.field.SourceEventGroup;
import nl.oblano.atm.editor.field.TipComponent;
import nl.oblano.atm.editor.lifeevent.LifeEventPanel;
import nl.oblano.atm.helpers.AgeFormatter;
import nl.oblano.atm.filter.DateComparison;
import nl.oblano.atm.filter.DateComparison.DateSide;
import nl.oblano.messages.Literals;

/**
 * This editor panel shows and edits data about birth, baptism.
 */

@SuppressWarnings("FieldCanBeLocal")
public final class BirthPanel extends LifeEventPanel {

    /**
     * Property names that make a PropertyChangeEvent from the shown person or family trigger a
     * refresh; the static block fills it with "LifeEventList" only.
     */
    private static final List<String> REFRESH_PROPERTIES = new ArrayList<>();

    /**
     * Listed in birthComponents, so its edits take the birth branch of applyEdit and are stored
     * through createBirth.
     */
    private final DeselectableItem stillbornBox;

    private final DateField birthDateField;
    private final PlaceEditor birthPlaceField;
    private final SourceEventGroup birthSourceField;

    private final DateField baptismDateField;
    private final PlaceEditor baptismPlaceField;
    private final SourceEventGroup baptismSourceField;

    /**
     * Membership lists that applyEdit uses to tell a birth edit from a baptism edit; they hold the
     * same instances that are placed in the forms. For place and source only the place field and
     * the reference field are listed, so a change reported by any other component returns from
     * applyEdit without opening an edit.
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

    public BirthPanel(final MainWindow application) {
        super(application);

        this.stillbornBox = new DeselectableItem();

        // The birth date uses a DateFieldPanel held in a DateField-typed field; refresh and the
        // create methods only call DateField methods on it.
        this.birthDateField = new DateFieldPanel(application);
        this.birthPlaceField = new PlaceEditor(application);
        this.birthSourceField = new SourceEventGroup(application, EventType.BIRTH);

        this.baptismDateField = new DateField(application);
        this.baptismPlaceField = new PlaceEditor(application);
        this.baptismSourceField = new SourceEventGroup(application, EventType.BAPTISM);

        this.birthComponents.add(this.stillbornBox);
        this.birthComponents.add(this.birthDateField);
        this.birthComponents.add(this.birthPlaceField.getPlaceField());
        this.birthComponents.add(this.birthSourceField.getReferenceField());

        this.baptismComponents.add(this.baptismDateField);
        this.baptismComponents.add(this.baptismPlaceField.getPlaceField());
        this.baptismComponents.add(this.baptismSourceField.getReferenceField());

        // Five columns: label, date, place label, a growing place field and a trailing button,
        // with gaps fixed at 10 horizontally and 2 vertically. The stillborn row wraps after its
        // box and the date row holds date and place. The source row spans the reference field over
        // columns two to four, and the enter and view fields share the last cell.
        final TooltipPanel birthForm = new TooltipPanel(new MigLayout("insets 0, gapx 10!, gapy 2!",
                "[pref][][][grow][]"));
        birthForm.add(new TipComponent(Literals.literal("Field|Stillborn")));
        birthForm.add(stillbornBox, "wrap");
        birthForm.add(new TipComponent(Literals.literal("Field|Date")));
        birthForm.add(this.birthDateField);
        birthForm.add(new ValueLabel(Literals.literal("Field|Place")));
        birthForm.add(this.birthPlaceField.getPlaceField(), "growx, pushx");
        birthForm.add(this.birthPlaceField.getPlaceButton(), "wrap");
        birthForm.add(new TipComponent(Literals.literal("Field|Source")));
        birthForm.add(this.birthSourceField.getReferenceField(), "spanx 3, growx, pushx");
        birthForm.add(this.birthSourceField.getEnterField(), "split2, gapafter 5");
        birthForm.add(this.birthSourceField.getViewField());

        // Same column layout as the birth form, without the stillborn row.
        final TooltipPanel baptismForm = new TooltipPanel(new MigLayout("insets 0, gapx 10!, gapy 2!",
                "[pref][][][grow][]"));
        baptismForm.add(new TipComponent(Literals.literal("Field|Date")));
        baptismForm.add(this.baptismDateField);
        baptismForm.add(new ValueLabel(Literals.literal("Field|Place")));
        baptismForm.add(this.baptismPlaceField.getPlaceField(), "growx, pushx");
        baptismForm.add(this.baptismPlaceField.getPlaceButton(), "wrap");
        baptismForm.add(new TipComponent(Literals.literal("Field|Source")));
        baptismForm.add(this.baptismSourceField.getReferenceField(), "spanx 3, growx, pushx");
        baptismForm.add(this.baptismSourceField.getEnterField(), "split2, gapafter 5");
        baptismForm.add(this.baptismSourceField.getViewField());

        // flowy stacks the birth and baptism panels top to bottom, each allowed to grow and take
        // extra space.
        setLayout(new MigLayout("insets 0, gapy 5, flowy"));
        add(new TitledPanel(Literals.literal("Header|Birth"), birthForm), "grow, push");
        add(new TitledPanel(Literals.literal("Header|Baptism"), baptismForm), "grow, push");

        // Clears the fields once before listeners are registered, so the panel starts empty until
        // the first refresh.
        reset();

        final List<Class<? extends EventObject>> list = new ArrayList<>();
        list.add(SelectionEvent.class);
        list.add(RelativeSelectedEvent.class);
        list.add(PropertyChangeEvent.class);
        list.add(ApplicationSettings.PropertyEvent.class);
        // PropertyChangeEvent and ApplicationSettings.PropertyEvent are handled here. All other registered types go to the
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
        // Only changes fired by the person or family currently shown, and only with a listed
        // property name, cause a refresh; events from other objects are ignored.
        if(eventObject instanceof PropertyChangeEvent) {
            final PropertyChangeEvent event = (PropertyChangeEvent) eventObject;
            if ((event.getSource() == getPerson() || event.getSource() == getFamily()) &&
                    REFRESH_PROPERTIES.contains(event.getPropertyName())) {
                // REFRESH reloads every field from the current person and family and then
                // recomputes the warnings.
                refresh(getPerson(), getFamily(), UpdateType.REFRESH);
            }
        }
        else if(eventObject instanceof ApplicationSettings.PropertyEvent) {
            final ApplicationSettings.PropertyEvent event = (ApplicationSettings.PropertyEvent) eventObject;
            // Only the "DateStyle" setting triggers a reload of the fields; other setting changes
            // are ignored.
            if (event.getPropertyName().equals("DateStyle")) {
                refresh(getPerson(), getFamily(), UpdateType.REFRESH);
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
        // The superclass reset runs first, then both source groups are cleared so no source from a
        // previous person stays linked.
        super.reset();
        this.birthSourceField.clearSource();
        this.baptismSourceField.clearSource();
    }

    /**
     * Updates the fields with genealogical data of the selected person.
     *
     * @param person     Selected person.
     * @param family     Parent family if any.
     * @param changeType Type of change.
     */

    @Override
    protected void refresh(final Person person, final Family family, final UpdateType changeType) {
        // While suspended, neither the fields nor the warnings are touched.
        if (isSuspended()) {
            return;
        }

        // Show person's data
        if (changeType == UpdateType.PERSON || changeType == UpdateType.REFRESH) {
            // Reset before loading, so that a part with no data below (no birth, no baptism) keeps
            // its cleared state rather than the previous person's values.
            reset();

            // With no person the panel is disabled and left cleared.
            setEnabled(person != null);
            if (person == null) {
                return;
            }

            // Show birth and baptism data
            if (person.getBirth() != null &&
                    (changeType == UpdateType.PERSON || changeType == UpdateType.REFRESH)) {
                this.stillbornBox.setSelected(person.getBirth().isStillborn());
                this.birthDateField.setDate(person.getBirth().getDate());
                this.birthPlaceField.setPlace(person.getBirth().getPlace());
                this.birthSourceField.linkSource(person.getBirth().getSource());
            }
            if (person.getBaptism() != null &&
                    (changeType == UpdateType.PERSON || changeType == UpdateType.REFRESH)) {
                this.baptismDateField.setDate(person.getBaptism().getDate());
                this.baptismPlaceField.setPlace(person.getBaptism().getPlace());
                this.baptismSourceField.linkSource(person.getBaptism().getSource());
            }
        }

        // Mark conflicting dates
        if (person == null) {
            return;
        }
        if (person.getBirth() != null) {
            // The conflict marks are recomputed for every change type, not only PERSON and
            // REFRESH. A birth conflicts when it falls outside the family range, when the end
            // event or baptism comes before it, or when the person would be over 110 years old.
            boolean conflict = hasDateConflict(family, person.getBirth());
            // A stillborn birth is also marked when the birth is reported BEFORE the death, for
            // example a stillborn birth on 1 May with a death on 3 May.
            conflict |= (person.getBirth().isStillborn() &&
                    DateComparison.isOnSide(person.getBirth(), DateSide.BEFORE, person.getDeath()));
            conflict |= DateComparison.isOnSide(person.getEndEvent(), DateSide.BEFORE, person.getBirth());
            conflict |= DateComparison.isOnSide(person.getBaptism(), DateSide.BEFORE, person.getBirth());
            conflict |= AgeFormatter.isOver110(person);
            // Only called when a birth exists; with no birth, this field's warning is not set
            // here.
            this.birthDateField.setWarning(conflict);
        }
        if (person.getBaptism() != null) {
            boolean conflict = hasDateConflict(family, person.getBaptism());
            // Any baptism is marked when the birth is stillborn, whatever its date.
            conflict |= (person.getBirth() != null && person.getBirth().isStillborn());
            conflict |= DateComparison.isOnSide(person.getEndEvent(), DateSide.BEFORE, person.getBaptism());
            // This is the same baptism-before-birth test used for the birth field, so such a pair
            // marks both fields: a baptism in 1850 with a birth in 1851 warns on both dates.
            conflict |= DateComparison.isOnSide(person.getBaptism(), DateSide.BEFORE, person.getBirth());
            // isOver110 looks at the person, not at this event, so when it holds both date fields
            // are marked.
            conflict |= AgeFormatter.isOver110(person);
            this.baptismDateField.setWarning(conflict);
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
        // Every change is recorded between beginEdit, named with a key for the field that changed,
        // and endEdit; the key depends only on which component reported the change.
        final FamilyTreeDocument document = getDocument();

        // Determine whether this is a birth, or baptism
        if (this.birthComponents.contains(component)) {
            // Birth
            if (component == this.stillbornBox) {
                document.beginEdit("Edit|Stillborn", person);
            }
            else if (component == this.birthDateField) {
                document.beginEdit("Edit|Birth|Date", person);
            }
            else if (component == this.birthPlaceField.getPlaceField()) {
                document.beginEdit("Edit|Birth|Place", person);
            }
            else {
                // The remaining birth component, the source reference field, is recorded as a
                // source edit.
                document.beginEdit("Edit|Birth|Source", person);
            }
            // The whole Birth is rebuilt from all birth fields, not only the changed one;
            // createBirth may return null when nothing is filled in.
            person.setLifeEvent(Birth.class, createBirth(person.getBirth()));
        }
        else if (this.baptismComponents.contains(component)) {
            // Baptism
            if (component == this.baptismDateField) {
                document.beginEdit("Edit|Baptism|Date", person);
            }
            else if (component == this.baptismPlaceField.getPlaceField()) {
                document.beginEdit("Edit|Baptism|Place", person);
            }
            else {
                // The remaining baptism component, the source reference field, falls here.
                document.beginEdit("Edit|Baptism|Source", person);
            }
            person.setLifeEvent(Baptism.class, createBaptism(person.getBaptism()));
        }
        else {
            // Components in neither list return before beginEdit, so no unmatched endEdit is
            // issued.
            return;
        }
        // Reached only after one of the two branches opened an edit, keeping beginEdit and endEdit
        // paired.
        document.endEdit();
    }

    /**
     * Creates a Birth instance.
     *
     * @param birth Birth instance that can be used to create a new instance.
     *
     * @return Created instance, can be null.
     */

    private Birth createBirth(final Birth birth) {
        // Reads all four birth fields, so the result reflects the whole form and not just the
        // changed field.
        final boolean stillborn = this.stillbornBox.isSelected();
        final QualifiedDate date = this.birthDateField.getDate();
        final String place = this.birthPlaceField.getPlace();
        final Source source = this.birthSourceField.getSource();
        // With no stored birth and nothing entered, returns null without creating an object: for
        // example, a person without a birth on whom an edit leaves every birth field empty and the
        // box unticked.
        if (birth == null && !stillborn && date == null && place == null && source == null) {
            return null;
        }
        final Birth newBirth;
        if (birth == null) {
            newBirth = new Birth();
        }
        else {
            // A copy of the stored birth is built rather than changing it in place; the four field
            // values then overwrite the copy.
            newBirth = new Birth(birth);
        }
        newBirth.setStillborn(stillborn);
        newBirth.setDate(date);
        newBirth.setPlace(place);
        newBirth.setSource(source);
        // A copy that ends up empty is dropped too, so clearing the last filled field of an
        // existing birth passes null to setLifeEvent.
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
        final QualifiedDate date = this.baptismDateField.getDate();
        final String place = this.baptismPlaceField.getPlace();
        final Source source = this.baptismSourceField.getSource();
        // Same rule as createBirth without the stillborn flag: no stored baptism and all three
        // fields null gives null.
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
        // Clearing every field of an existing baptism also yields null once isEmpty reports the
        // copy empty.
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

    private static boolean hasDateConflict(final Family family, final LifeEvent event) {
        // Returns false when there is no family; otherwise true when DateComparison places the
        // family's start event, or its divorce, on the BEFORE side of the event.
        boolean conflict = false;
        if (family != null) {
            conflict |= DateComparison.isOnSide(family.getStartEvent(), DateSide.BEFORE, event);
            conflict |= DateComparison.isOnSide(family.getDivorce(), DateSide.BEFORE, event);
        }
        return conflict;
    }

}
