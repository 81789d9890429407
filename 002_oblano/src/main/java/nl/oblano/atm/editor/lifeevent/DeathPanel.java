/*
 * Edits a person's death: the deceased flag, the cause, the date, the place and the source, shown
 * in one titled panel. refresh copies the person's Death into the fields and decides whether the
 * deceased box may be changed by hand. applyEdit either writes the flag directly or rebuilds a
 * whole Death from the four fields, each inside one undoable document edit. Date conflicts with
 * the partner family, the birth, the burial and the age limit drive the warning on the date field.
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
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.widgets.TitledPanel;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.editor.field.CauseOfDeathField;
import nl.oblano.atm.editor.field.DateField;
import nl.oblano.atm.editor.field.DeselectableItem;
import nl.oblano.atm.editor.field.TipComponent;
import nl.oblano.atm.editor.field.PlaceEditor;
import nl.oblano.atm.editor.field.SourceEventGroup;
import nl.oblano.atm.event.RelativeSelectedEvent;
import nl.oblano.atm.helpers.AgeFormatter;
import nl.oblano.atm.filter.DateComparison;
import nl.oblano.messages.Literals;

public final class DeathPanel extends LifeEventPanel {

    /**
     * Properties of the current person or family that force a REFRESH; Deceased is listed because
     * the box's selection is read from isDeceased().
     */
    private static final List<String> REFRESH_PROPERTIES = new ArrayList<>();

    static {
        REFRESH_PROPERTIES.add("Deceased");
        REFRESH_PROPERTIES.add("LifeEventList");
    }

    /**
     * Shows person.isDeceased(). Its change is stored on its own by applyEdit, without building a
     * Death.
     */
    private final DeselectableItem deceasedBox = new DeselectableItem();
    private final CauseOfDeathField causeField;
    private final DateField dateField;
    private final PlaceEditor placeField;
    private final SourceEventGroup sourceField;

    public DeathPanel(final MainWindow application) {

        super(application);

        this.causeField = new CauseOfDeathField(application);
        this.dateField = new DateField(application);
        this.placeField = new PlaceEditor(application);
        this.sourceField = new SourceEventGroup(application, EventType.DEATH);

        // Three rows of five columns: deceased box with cause, then date with place and place
        // button, then the source reference spanning three columns with enter and view sharing the
        // last cell.
        final TooltipPanel deathPanel = new TooltipPanel(new MigLayout(
                "insets 0, gapx 10!, gapy 2!",
                "[pref][][][grow][]"));
        deathPanel.add(new TipComponent(Literals.literal("Field|Deceased")));
        deathPanel.add(this.deceasedBox);
        deathPanel.add(new ValueLabel(Literals.literal("Field|Cause")));
        deathPanel.add(this.causeField, "growx, pushx, wrap");
        deathPanel.add(new TipComponent(Literals.literal("Field|Date")));
        deathPanel.add(this.dateField);
        deathPanel.add(new ValueLabel(Literals.literal("Field|Place")));
        deathPanel.add(this.placeField.getPlaceField(), "growx, pushx");
        deathPanel.add(this.placeField.getPlaceButton(), "wrap");
        deathPanel.add(new TipComponent(Literals.literal("Field|Source")));
        deathPanel.add(this.sourceField.getReferenceField(), "spanx 3, growx, pushx");
        deathPanel.add(this.sourceField.getEnterField(), "split2, gapafter 5");
        deathPanel.add(this.sourceField.getViewField());

        add(new TitledPanel(Literals.literal("Header|Death"), deathPanel));

        // Listeners are registered only after the whole component tree is built, because
        // registerListeners attaches focus tracking to the components present at that moment.
        final List<Class<? extends EventObject>> events = new ArrayList<>();
        events.add(SelectionEvent.class);
        events.add(RelativeSelectedEvent.class);
        events.add(PropertyChangeEvent.class);
        events.add(ApplicationSettings.PropertyEvent.class);
        registerListeners(events);

    }

    @Override
    public void handleEvent(final EventObject event) {
        // Deceased or LifeEventList changes on the current person or family trigger a full
        // REFRESH; other sources are ignored.
        if (event instanceof PropertyChangeEvent evt) {
            if ((evt.getSource() == getPerson() || evt.getSource() == getFamily())
                    && REFRESH_PROPERTIES.contains(evt.getPropertyName())) {
                refresh(getPerson(), getFamily(), UpdateType.REFRESH);
            }
        } else if (event instanceof ApplicationSettings.PropertyEvent) {
            // A DateStyle setting change rereads the panel so the date field is filled again under
            // the new setting.
            if (((ApplicationSettings.PropertyEvent)event).getPropertyName().equals("DateStyle")) {
                refresh(getPerson(), getFamily(), UpdateType.REFRESH);
            }
        } else {
            super.handleEvent(event);
        }
    }

    @Override
    protected void reset() {
        super.reset();
        // Beyond the base reset only the source link is cleared; the deceased box gets its
        // selection and enabled state again on every reread.
        this.sourceField.clearSource();
    }

    @Override
    protected void refresh(final Person person, final Family family, final UpdateType updateType) {

        // Calls made while suspended are dropped; setSuspended(false) replays one REFRESH.
        if (isSuspended()) {
            return;
        }

        // A FAMILY update leaves the fields as shown and only reruns the conflict checks, since
        // the death belongs to the person.
        if (updateType == UpdateType.PERSON || updateType == UpdateType.REFRESH) {
            reset();
            setEnabled(person != null);
            // With no person the fields stay cleared and the panel disabled.
            if (person == null) {
                return;
            }
            this.deceasedBox.setSelected(person.isDeceased());
            // The flag can only be changed by hand when nothing else implies the death. That means
            // no stillbirth, no death event, no burial and no death note. Once any of these
            // exists, the box keeps its stored value and stays disabled.
            this.deceasedBox.setEnabled(
                    (person.getBirth() == null || !person.getBirth().isStillborn())
                            && person.getDeath() == null
                            && person.getBurial() == null
                            && person.getNote(NoteCategory.DEATH) == null);
            // Without a Death the four fields keep the values cleared by reset, while the deceased
            // box still shows the stored flag.
            if (person.getDeath() != null) {
                this.causeField.setText(person.getDeath().getText());
                this.dateField.setDate(person.getDeath().getDate());
                this.placeField.setPlace(person.getDeath().getPlace());
                this.sourceField.linkSource(person.getDeath().getSource());
            }
        }

        if (person != null && person.getDeath() != null) {
            // Every check is evaluated even after one has hit, and any hit lights the warning.
            boolean conflict = false;
            conflict = conflict | checkFamilyConflicts(family, person.getDeath());
            // A stillborn person's death after the birth is a conflict, as the birth panel marks
            // it too.
            conflict = conflict | (person.getBirth() != null && person.getBirth().isStillborn() && DateComparison.isOnSide(
                    person.getBirth(), DateComparison.DateSide.BEFORE, person.getDeath()));
            conflict = conflict | DateComparison.isOnSide(
                    person.getDeath(), DateComparison.DateSide.BEFORE, person.getStartEvent());
            conflict = conflict | DateComparison.isOnSide(
                    person.getBurial(), DateComparison.DateSide.BEFORE, person.getDeath());
            conflict = conflict | AgeFormatter.isOver110(person);
            this.dateField.setWarning(conflict);
        }
    }

    @Override
    protected void applyEdit(final Person person, final Family family, final Component field) {
        final FamilyTreeDocument document = getDocument();
        // The flag is a plain person property: it is set straight from the box, and no Death is
        // built or replaced, so the stored cause, date, place and source stay as they are.
        if (field == this.deceasedBox) {
            document.beginEdit("Edit|Deceased", person);
            person.setDeceased(this.deceasedBox.isSelected());
        } else {
            // The undo label follows the committing field; anything else falls through to the
            // source label.
            if (field == this.causeField) {
                document.beginEdit("Edit|Death|Cause", person);
            } else if (field == this.dateField) {
                document.beginEdit("Edit|Death|Date", person);
            } else if (field == this.placeField.getPlaceField()) {
                document.beginEdit("Edit|Death|Place", person);
            } else { // sourceField
                document.beginEdit("Edit|Death|Source", person);
            }
            // Replaces the whole Death with a freshly built one, or null when buildDeath finds
            // every value empty.
            person.setLifeEvent(Death.class, buildDeath());
        }
        document.endEdit();
    }

    private Death buildDeath() {
        // The cause is read in normalized form; together with date, place and source it decides
        // whether a Death is kept at all.
        final String cause = this.causeField.getNormalizedValue();
        final QualifiedDate date = this.dateField.getDate();
        final String place = this.placeField.getPlace();
        final Source source = this.sourceField.getSource();
        // Example: clearing the only filled field, say the place, leaves all four values null, and
        // applyEdit then passes null to setLifeEvent.
        if (cause == null && date == null && place == null && source == null) {
            return null;
        }
        final Death death = new Death();
        death.setText(cause);
        death.setDate(date);
        death.setPlace(place);
        death.setSource(source);
        return death;
    }

    /**
     * Flags the event when isOnSide finds the family's start event or its divorce on the AFTER
     * side of it; a null family gives false.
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
