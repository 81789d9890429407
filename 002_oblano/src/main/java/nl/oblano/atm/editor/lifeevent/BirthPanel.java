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
import nl.oblano.application.widgets.TitledPanel;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Confirmation;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.editor.field.DateField;
import nl.oblano.atm.editor.field.DeselectableItem;
import nl.oblano.atm.editor.field.PlaceEditor;
import nl.oblano.atm.editor.field.SourceEventGroup;
import nl.oblano.atm.editor.field.TipComponent;
import nl.oblano.atm.event.RelativeSelectedEvent;
import nl.oblano.messages.Literals;

/**
 * This panel shows and edits the birth of a person.
 */
public final class BirthPanel extends LifeEventPanel {

    /**
     * Names of properties on the shown person or family that cause a reload. Change events for
     * other properties are ignored.
     */
    private static final List<String> REFRESH_PROPERTIES = new ArrayList<>();

    static {
        REFRESH_PROPERTIES.add("LifeEventList");
    }

    private final DeselectableItem stillbornBox = new DeselectableItem();
    private final DateField dateField;
    private final PlaceEditor placeField;
    private final SourceEventGroup sourceField;

    public BirthPanel(final MainWindow application) {

        super(application);

        this.dateField = new DateField(application);
        this.placeField = new PlaceEditor(application);
        this.sourceField = new SourceEventGroup(application, EventType.BIRTH);

        final TooltipPanel eventPanel = new TooltipPanel(new MigLayout(
                "insets 0, gapx 10!, gapy 2!",
                "[pref][][][grow][]"));
        eventPanel.add(new TipComponent(Literals.literal("Field|Stillborn")));
        eventPanel.add(this.stillbornBox, "wrap");
        eventPanel.add(new TipComponent(Literals.literal("Field|Date")));
        eventPanel.add(this.dateField);
        eventPanel.add(new TipComponent(Literals.literal("Field|Place")));
        eventPanel.add(this.placeField.getPlaceField(), "growx, pushx");
        eventPanel.add(this.placeField.getPlaceButton(), "wrap");
        eventPanel.add(new TipComponent(Literals.literal("Field|Source")));
        eventPanel.add(this.sourceField.getReferenceField(), "spanx 3, growx, pushx");
        eventPanel.add(this.sourceField.getEnterField(), "split2, gapafter 5");
        eventPanel.add(this.sourceField.getViewField());

        add(new TitledPanel(Literals.literal("Header|Birth"), eventPanel));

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
        if (event instanceof PropertyChangeEvent evt) {
            if ((evt.getSource() == getPerson() || evt.getSource() == getFamily())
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

        if (isSuspended()) {
            return;
        }

        // A FAMILY update leaves the fields as they are, because the birth belongs to the person.
        if (updateType == UpdateType.PERSON || updateType == UpdateType.REFRESH) {
            reset();
            setEnabled(person != null);
            if (person == null || person.getBirth() == null) {
                return;
            }
            this.stillbornBox.setSelected(person.getBirth().isConfirmed());
            this.dateField.setDate(person.getBirth().getDate());
            this.placeField.setPlace(person.getBirth().getDescription());
            this.sourceField.linkSource(person.getBirth().getSource());
        }
    }

    @Override
    protected void applyEdit(final Person person, final Family family, final Component field) {
        final FamilyTreeDocument document = getMainFrame();
        if (field == this.dateField) {
            document.beginEdit("Edit|Birth|Date", person);
        } else if (field == this.placeField.getPlaceField()) {
            document.beginEdit("Edit|Birth|Place", person);
        } else if (field == this.stillbornBox) {
            document.beginEdit("Edit|Birth|Stillborn", person);
        } else { // sourceField
            document.beginEdit("Edit|Birth|Source", person);
        }
        person.setLifeEvent(Confirmation.class, buildBirth());
        document.endEdit();
    }

    private Confirmation buildBirth() {
        final boolean stillborn = this.stillbornBox.isSelected();
        final QualifiedDate date = this.dateField.getDate();
        final String place = this.placeField.getPlace();
        final Source source = this.sourceField.getSource();
        // When every field is empty, no Birth is stored and an existing one is removed.
        if (!stillborn && date == null && place == null && source == null) {
            return null;
        }
        final Confirmation birth = new Confirmation();
        birth.setConfirmed(stillborn);
        birth.setDate(date);
        birth.setDescription(place);
        birth.setSource(source);
        return birth;
    }

}
