package nl.oblano.atm.editor.lifeevent;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ui.SelectionHistory.SelectionEvent;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.widgets.TitledPanel;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.editor.field.PersonLabel;
import nl.oblano.atm.editor.field.TipComponent;
import nl.oblano.atm.event.RelativeSelectedEvent;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.FormattedMessage;
import nl.oblano.messages.Literals;
import nl.oblano.messages.Translatable;

/**
 * This panel shows the parents of a person. A parent is changed with the family actions, not
 * here; clicking a parent goes to that parent.
 */
public final class ParentsPanel extends LifeEventPanel {

    /**
     * Names of properties on the shown person that cause a reload. Change events for other
     * properties are ignored.
     */
    private static final List<String> REFRESH_PROPERTIES = new ArrayList<>();

    static {
        REFRESH_PROPERTIES.add("Name");
        REFRESH_PROPERTIES.add("PartnerFamilies");
        REFRESH_PROPERTIES.add("Children");
        REFRESH_PROPERTIES.add("QualityLinkList");
    }

    private final PersonLabel fatherField;
    private final ValueLabel fatherQualityLabel = new ValueLabel();
    private final PersonLabel motherField;
    private final ValueLabel motherQualityLabel = new ValueLabel();

    public ParentsPanel(final MainWindow application) {

        super(application);

        this.fatherField = new PersonLabel(application, Sex.MALE);
        this.motherField = new PersonLabel(application, Sex.FEMALE);

        final TooltipPanel parentsPanel = new TooltipPanel(new MigLayout(
                "insets 0, gapx 10!, gapy 2!",
                "[pref][grow][pref]"));
        parentsPanel.add(new TipComponent(Literals.literal("Field|Father")));
        parentsPanel.add(this.fatherField, "growx, pushx");
        parentsPanel.add(this.fatherQualityLabel, "wrap");
        parentsPanel.add(new TipComponent(Literals.literal("Field|Mother")));
        parentsPanel.add(this.motherField, "growx, pushx");
        parentsPanel.add(this.motherQualityLabel, "wrap");

        add(new TitledPanel(Literals.literal("Header|Parents"), parentsPanel));

        final List<Class<? extends EventObject>> events = new ArrayList<>();
        events.add(SelectionEvent.class);
        events.add(RelativeSelectedEvent.class);
        events.add(PropertyChangeEvent.class);
        registerListeners(events);

    }

    @Override
    public void handleEvent(final EventObject event) {
        // Changes of the parents themselves, or of their families, also change what is shown.
        if (event instanceof PropertyChangeEvent evt) {
            final Person person = getPerson();
            if (person != null && REFRESH_PROPERTIES.contains(evt.getPropertyName())
                    && (evt.getSource() == person || evt.getSource() == person.getParentFamily()
                    || evt.getSource() == person.getFather() || evt.getSource() == person.getMother())) {
                refresh(person, getFamily(), UpdateType.REFRESH);
            }
        } else {
            super.handleEvent(event);
        }
    }

    @Override
    protected void reset() {
        super.reset();
        this.fatherQualityLabel.setTextValue(null);
        this.motherQualityLabel.setTextValue(null);
    }

    @Override
    protected void refresh(final Person person, final Family family, final UpdateType updateType) {

        if (isSuspended()) {
            return;
        }

        // A FAMILY update leaves the fields as they are, because the parents belong to the person.
        if (updateType == UpdateType.PERSON || updateType == UpdateType.REFRESH) {
            reset();
            setEnabled(person != null);
            if (person == null) {
                return;
            }
            // A parent field and its quality label are only filled when that parent exists.
            if (person.getFather() != null) {
                this.fatherField.setPerson(person.getFather());
                this.fatherQualityLabel.setTextValue(qualityLabel(person.getParentQuality(person.getFather())));
            }
            if (person.getMother() != null) {
                this.motherField.setPerson(person.getMother());
                this.motherQualityLabel.setTextValue(qualityLabel(person.getParentQuality(person.getMother())));
            }
        }
    }

    @Override
    protected void applyEdit(final Person person, final Family family, final Component field) {
        // The parents are not edited in this panel.
    }

    /**
     * Null or CERTAIN gives an empty label; every other quality is shown in square brackets.
     */
    private static Translatable qualityLabel(final Quality quality) {
        if (quality == null || quality == Quality.CERTAIN) {
            return null;
        } else {
            return new FormattedMessage("[{0}]", new EnumLabel<>(quality));
        }
    }

}
