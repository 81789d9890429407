/*
 * Edits the divorce of the family in which the selected person is a partner, through date, place
 * and source fields. The family comes from the base class's partner selection. refresh clears and
 * reloads the fields on every update type, and applyEdit writes a rebuilt Divorce into the family
 * inside one undoable edit. Conflicts between the divorce and the partners' lives, or the family's
 * start event, turn on the date warning.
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
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.editor.field.DateField;
import nl.oblano.atm.editor.field.PlaceEditor;
import nl.oblano.atm.editor.field.SourceEventGroup;
import nl.oblano.atm.event.RelativeSelectedEvent;
import nl.oblano.atm.filter.DateComparison;
import nl.oblano.messages.Literals;

public final class DivorcePanel extends LifeEventPanel {

    /**
     * Only a LifeEventList change on the current family or person triggers a REFRESH here.
     */
    private static final List<String> REFRESH_PROPERTIES = new ArrayList<>();

    static {
        REFRESH_PROPERTIES.add("LifeEventList");
    }

    private final DateField dateField;
    private final PlaceEditor placeField;
    private final SourceEventGroup sourceField;
    private final MainWindow application;

    public DivorcePanel(final MainWindow application) {

        super(application);
        this.application = application;

        this.dateField = new DateField(application);
        this.placeField = new PlaceEditor(application);
        this.sourceField = new SourceEventGroup(application, EventType.DIVORCE);

        final TooltipPanel divorcePanel = new TooltipPanel(new MigLayout(
                "insets 0, gapx 10!, gapy 2!",
                "[pref][][][grow][]"));
        divorcePanel.add(new ValueLabel(Literals.literal("Field|Date")));
        divorcePanel.add(this.dateField);
        divorcePanel.add(new ValueLabel(Literals.literal("Field|Place")));
        divorcePanel.add(this.placeField.getPlaceField(), "growx, pushx");
        divorcePanel.add(this.placeField.getPlaceButton(), "wrap");
        divorcePanel.add(new ValueLabel(Literals.literal("Field|Source")));
        divorcePanel.add(this.sourceField.getReferenceField(), "spanx 3, growx, pushx");
        divorcePanel.add(this.sourceField.getEnterField(), "split2, gapafter 5");
        divorcePanel.add(this.sourceField.getViewField());

        add(new TitledPanel(Literals.literal("Header|Divorce"), divorcePanel));

        final List<Class<? extends EventObject>> events = new ArrayList<>();
        events.add(SelectionEvent.class);
        events.add(RelativeSelectedEvent.class);
        events.add(PropertyChangeEvent.class);
        events.add(ApplicationSettings.PropertyEvent.class);
        registerListeners(events);

    }

    @Override
    public void handleEvent(final EventObject event) {
        // A matching property change on the current family or person rereads the panel; a
        // DateStyle setting change does the same further down.
        if (event instanceof PropertyChangeEvent evt) {
            if ((evt.getSource() == getFamily() || evt.getSource() == getPerson())
                    && REFRESH_PROPERTIES.contains(evt.getPropertyName())) {
                refresh(getPerson(), getFamily(), UpdateType.REFRESH);
            }
        } else if (event instanceof ApplicationSettings.PropertyEvent) {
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
        this.sourceField.clearSource();
    }

    @Override
    protected void refresh(final Person person, final Family family, final UpdateType updateType) {

        // While suspended nothing is redrawn; setSuspended(false) replays a REFRESH.
        if (isSuspended()) {
            return;
        }

        // Every update type, FAMILY included, clears and rereads here, because the divorce belongs
        // to the family that a FAMILY update replaces.
        reset();
        // Editing needs a person and a family with a relationship; without a selected partner
        // family the panel stays disabled.
        setEnabled(person != null && family != null && family.getRelationship() != null);

        // An editable family with no divorce yet returns with cleared fields and no conflict
        // check, ready for a first entry.
        if (person == null || family == null || family.getRelationship() == null || family.getDivorce() == null) {
            return;
        }

        this.dateField.setDate(family.getDivorce().getDate());
        this.placeField.setPlace(family.getDivorce().getPlace());
        this.sourceField.linkSource(family.getDivorce().getSource());

        boolean conflict = false;
        // Example: a partner for whom isStillborn() is true flags the divorce whatever its date.
        conflict = conflict | checkPartners(family, family.getDivorce());
        // The divorce is also flagged when isOnSide places it on the BEFORE side of the family's
        // start event.
        conflict = conflict | DateComparison.isOnSide(
                family.getDivorce(), DateComparison.DateSide.BEFORE, family.getStartEvent());
        this.dateField.setWarning(conflict);

    }

    @Override
    protected void applyEdit(final Person person, final Family family, final Component field) {
        // With no family there is nothing to store a divorce on, so the edit is dropped.
        if (family == null) {
            return;
        }
        final FamilyTreeDocument document = getDocument();
        // Unlike the person panels, the edit is recorded against the family, with a label chosen
        // by the committing field.
        if (field == this.dateField) {
            document.beginEdit("Edit|Divorce|Date", family);
        } else if (field == this.placeField.getPlaceField()) {
            document.beginEdit("Edit|Divorce|Place", family);
        } else { // sourceField
            document.beginEdit("Edit|Divorce|Source", family);
        }
        // Replaces the whole Divorce, or passes null when all three fields are empty.
        family.setLifeEvent(Divorce.class, buildDivorce());
        document.endEdit();
    }

    private Divorce buildDivorce() {
        final QualifiedDate date = this.dateField.getDate();
        final String place = this.placeField.getPlace();
        final Source source = this.sourceField.getSource();
        // There is no type to keep, so a divorce with date, place and source all unset is not
        // stored.
        if (date == null && place == null && source == null) {
            return null;
        }
        final Divorce divorce = new Divorce();
        divorce.setDate(date);
        divorce.setPlace(place);
        divorce.setSource(source);
        return divorce;
    }

    private static boolean checkPartners(final Family family, final LifeEvent event) {
        boolean conflict = false;
        // Every partner is checked, and one hit is enough: being stillborn, having a start event
        // AFTER the divorce, or having an end event BEFORE it. A family with no partners gives
        // false.
        for (final Person partner: family.getPartners()) {
            conflict = conflict | partner.isStillborn();
            conflict = conflict | DateComparison.isOnSide(
                    partner.getStartEvent(), DateComparison.DateSide.AFTER, event);
            conflict = conflict | DateComparison.isOnSide(
                    partner.getEndEvent(), DateComparison.DateSide.BEFORE, event);
        }
        return conflict;
    }

}
