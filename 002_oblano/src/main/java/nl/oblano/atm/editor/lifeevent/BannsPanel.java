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
import nl.oblano.atm.data.genealogy.GenericLifeEvent;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.general.EventType;
import nl.oblano.atm.editor.field.DateField;
import nl.oblano.atm.editor.field.PlaceEditor;
import nl.oblano.atm.editor.field.SourceEventGroup;
import nl.oblano.atm.editor.field.TipComponent;
import nl.oblano.atm.event.RelativeSelectedEvent;
import nl.oblano.messages.Literals;

/**
 * This panel shows and edits the marriage banns of a family.
 */
public final class BannsPanel extends LifeEventPanel {

    /**
     * Names of properties on the shown person or family that cause a reload. Change events for
     * other properties are ignored.
     */
    private static final List<String> REFRESH_PROPERTIES = new ArrayList<>();

    static {
        REFRESH_PROPERTIES.add("LifeEventList");
    }

    private final DateField dateField;
    private final PlaceEditor placeField;
    private final SourceEventGroup sourceField;

    public BannsPanel(final MainWindow application) {

        super(application);

        this.dateField = new DateField(application);
        this.placeField = new PlaceEditor(application);
        this.sourceField = new SourceEventGroup(application, EventType.MARRIAGE_BANNS);

        final TooltipPanel eventPanel = new TooltipPanel(new MigLayout(
                "insets 0, gapx 10!, gapy 2!",
                "[pref][][][grow][]"));
        eventPanel.add(new TipComponent(Literals.literal("Field|Date")));
        eventPanel.add(this.dateField);
        eventPanel.add(new TipComponent(Literals.literal("Field|Place")));
        eventPanel.add(this.placeField.getPlaceField(), "growx, pushx");
        eventPanel.add(this.placeField.getPlaceButton(), "wrap");
        eventPanel.add(new TipComponent(Literals.literal("Field|Source")));
        eventPanel.add(this.sourceField.getReferenceField(), "spanx 3, growx, pushx");
        eventPanel.add(this.sourceField.getEnterField(), "split2, gapafter 5");
        eventPanel.add(this.sourceField.getViewField());

        add(new TitledPanel(Literals.literal("Header|Banns"), eventPanel));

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

        // Every update type reloads all fields, because the data lives on the selected family.
        reset();
        setEnabled(person != null && family != null && family.getRelationship() != null);
        if (person == null || family == null || family.getRelationship() == null || family.getMarriageBanns() == null) {
            return;
        }
        this.dateField.setDate(family.getMarriageBanns().getDate());
        this.placeField.setPlace(family.getMarriageBanns().getDescription());
        this.sourceField.linkSource(family.getMarriageBanns().getSource());
    }

    @Override
    protected void applyEdit(final Person person, final Family family, final Component field) {
        // Edit events can still arrive with no partner family selected. There is then nothing to
        // write to.
        if (family == null) {
            return;
        }
        final FamilyTreeDocument document = getMainFrame();
        if (field == this.dateField) {
            document.beginEdit("Edit|Banns|Date", family);
        } else if (field == this.placeField.getPlaceField()) {
            document.beginEdit("Edit|Banns|Place", family);
        } else { // sourceField
            document.beginEdit("Edit|Banns|Source", family);
        }
        family.setLifeEvent(GenericLifeEvent.class, buildBanns());
        document.endEdit();
    }

    private GenericLifeEvent buildBanns() {
        final QualifiedDate date = this.dateField.getDate();
        final String place = this.placeField.getPlace();
        final Source source = this.sourceField.getSource();
        // When every field is empty, no Banns is stored and an existing one is removed.
        if (date == null && place == null && source == null) {
            return null;
        }
        final GenericLifeEvent banns = new GenericLifeEvent();
        banns.setDate(date);
        banns.setDescription(place);
        banns.setSource(source);
        return banns;
    }

}
