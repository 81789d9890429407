package nl.oblano.atm.editor.lifeevent;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ui.SelectionHistory.SelectionEvent;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.EnumButtonGroup;
import nl.oblano.application.widgets.EnumRadioButton;
import nl.oblano.application.widgets.TitledPanel;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.editor.field.GivenNameField;
import nl.oblano.atm.editor.field.NicknameField;
import nl.oblano.atm.editor.field.PatronymicField;
import nl.oblano.atm.editor.field.SurnameField;
import nl.oblano.atm.editor.field.SurnamePrefixField;
import nl.oblano.atm.editor.field.TipComponent;
import nl.oblano.atm.event.RelativeSelectedEvent;
import nl.oblano.messages.Literals;

/**
 * This panel shows and edits the name and the sex of a person.
 */
public final class PersonPanel extends LifeEventPanel {

    /**
     * Names of properties on the shown person that cause a reload. Change events for other
     * properties are ignored.
     */
    private static final List<String> REFRESH_PROPERTIES = new ArrayList<>();

    static {
        REFRESH_PROPERTIES.add("Name");
        REFRESH_PROPERTIES.add("Sex");
    }

    private final SurnameField surnameField;
    private final SurnamePrefixField prefixField;
    private final GivenNameField givenNameField;
    private final NicknameField callNameField;
    private final PatronymicField suffixField;
    private final EnumButtonGroup<Sex> sexSelector = new EnumButtonGroup<>(Sex.class.getEnumConstants());

    public PersonPanel(final MainWindow application) {

        super(application);

        this.surnameField = new SurnameField(application);
        this.prefixField = new SurnamePrefixField(application);
        this.givenNameField = new GivenNameField(application);
        this.callNameField = new NicknameField(application);
        this.suffixField = new PatronymicField(application);

        final TooltipPanel sexPanel = new TooltipPanel(new MigLayout("insets 0, gapx 15!"));
        for (final EnumRadioButton<Sex> button: this.sexSelector.getButtons()) {
            sexPanel.add(button);
        }

        final TooltipPanel personPanel = new TooltipPanel(new MigLayout(
                "insets 0, gapx 10!, gapy 2!",
                "[pref][grow][pref][grow]"));
        personPanel.add(new TipComponent(Literals.literal("Field|Surname")));
        personPanel.add(this.surnameField, "growx, pushx");
        personPanel.add(new TipComponent(Literals.literal("Field|Prefix")));
        personPanel.add(this.prefixField, "growx, pushx, wrap");
        personPanel.add(new TipComponent(Literals.literal("Field|GivenName")));
        personPanel.add(this.givenNameField, "growx, pushx");
        personPanel.add(new TipComponent(Literals.literal("Field|Nickname")));
        personPanel.add(this.callNameField, "growx, pushx, wrap");
        personPanel.add(new TipComponent(Literals.literal("Field|Patronymic")));
        personPanel.add(this.suffixField, "growx, pushx");
        personPanel.add(new TipComponent(Literals.literal("Field|Sex")));
        personPanel.add(sexPanel, "wrap");

        add(new TitledPanel(Literals.literal("Header|Person"), personPanel));

        reset();
        final List<Class<? extends EventObject>> events = new ArrayList<>();
        events.add(SelectionEvent.class);
        events.add(RelativeSelectedEvent.class);
        events.add(PropertyChangeEvent.class);
        registerListeners(events);

    }

    @Override
    public void handleEvent(final EventObject event) {
        if (event instanceof PropertyChangeEvent evt) {
            if (evt.getSource() == getPerson() && REFRESH_PROPERTIES.contains(evt.getPropertyName())) {
                refresh(getPerson(), getFamily(), UpdateType.REFRESH);
            }
        } else {
            super.handleEvent(event);
        }
    }

    @Override
    protected void reset() {
        super.reset();
        // UNKNOWN is shown while no person is selected.
        this.sexSelector.selectValue(Sex.UNKNOWN);
    }

    @Override
    protected void refresh(final Person person, final Family family, final UpdateType updateType) {

        if (isSuspended()) {
            return;
        }

        // A FAMILY update leaves the fields as they are, because name and sex belong to the person.
        if (updateType == UpdateType.PERSON || updateType == UpdateType.REFRESH) {
            reset();
            setEnabled(person != null);
            if (person == null) {
                return;
            }
            final PersonName name = person.getName();
            this.surnameField.setValue(name.getSurname());
            this.prefixField.setValue(name.getSurnamePrefix());
            this.givenNameField.setValue(name.getForenames());
            this.callNameField.setValue(name.getCallName());
            this.suffixField.setValue(name.getSuffix());
            this.sexSelector.selectValue(person.getSex());
        }
    }

    @Override
    protected void applyEdit(final Person person, final Family family, final Component field) {
        final FamilyTreeDocument document = getMainFrame();
        // A change in any of the name fields replaces the whole name, built from all fields.
        if (this.sexSelector.getButtons().contains(field)) {
            document.beginEdit("Edit|Sex", person);
            person.setSex(this.sexSelector.getSelectedValue());
        } else {
            document.beginEdit("Edit|Name", person);
            person.setName(buildName());
        }
        document.endEdit();
    }

    private PersonName buildName() {
        final PersonName name = new PersonName(this.givenNameField.getNormalizedValue(),
                this.prefixField.getNormalizedValue(), this.surnameField.getNormalizedValue());
        name.setCallName(this.callNameField.getNormalizedValue());
        name.setSuffix(this.suffixField.getNormalizedValue());
        return name;
    }

}
