package nl.oblano.atm.editor.family;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.component.BasePanel;
import nl.oblano.application.gui.component.ComboBoxModel;
import nl.oblano.application.gui.component.LabelComponent;
import nl.oblano.application.data.event.DataEvent;
import nl.oblano.application.util.Borders;
import nl.oblano.application.util.event.Listener;
import nl.oblano.atm.Application;
import nl.oblano.atm.ActionLogger;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.GedcomFormatter;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.general.SignType;
import nl.oblano.atm.editor.field.FieldCheckBox;
import nl.oblano.atm.editor.field.GivenNameField;
import nl.oblano.atm.editor.field.NameSuffixField;
import nl.oblano.atm.editor.field.PatronymField;
import nl.oblano.atm.editor.field.PrefixField;
import nl.oblano.atm.editor.field.SurnameField;
import nl.oblano.atm.util.AgeFormatter;
import nl.oblano.atm.util.ColorScheme;
import nl.oblano.text.EmptyText;
import nl.oblano.text.FormatText;
import nl.oblano.text.ObjectText;
import nl.oblano.text.Text;
import nl.oblano.text.Translator;

/**
 * This panel displays and edits the properties of a person.
 */
public final class PersonPanel extends EditorPanel {

    /**
     * Any parent quality other than CERTAIN is shown as the UNCERTAIN quality's text in square
     * brackets.
     */
    private static final Text uncertainFormat = new FormatText("[{0}]", new ObjectText<>(Quality.UNCERTAIN));

    /**
     * Only property changes whose name is in this list cause a redisplay. All other property names
     * are ignored.
     */
    private static final List<String> displayedFields;

    static {
        displayedFields = new ArrayList<>();
        displayedFields.add("Name");
        displayedFields.add("Sex");
        displayedFields.add("Deceased");
        displayedFields.add("PartnerFamilies");
        displayedFields.add("LifeEventList");
        displayedFields.add("Children");
        displayedFields.add("QualityLinkList");
    }

    private final GivenNameField givenNameField;
    private final NameSuffixField nameSuffixField;
    private final SurnameField surnameField;
    private final PrefixField prefixField;
    private final PatronymField patronymField;
    private final ComboBoxModel<Sex> sexSelector;
    private final LabelComponent ageLabel;
    private final FieldCheckBox fatherField;
    private final LabelComponent fatherQualityLabel;
    private final FieldCheckBox motherField;
    private final LabelComponent motherQualityLabel;
    private final ColorScheme colorScheme;

    public PersonPanel(final Application app) {
        super(app);
        colorScheme = app.getServices().getColorScheme();
        setBorder(Borders.panelBorder());
        givenNameField = new GivenNameField(app);
        nameSuffixField = new NameSuffixField(app);
        surnameField = new SurnameField(app);
        prefixField = new PrefixField(app);
        patronymField = new PatronymField(app);
        // The selector offers every Sex constant. It starts at UNKNOWN so an empty panel shows no
        // real sex.
        sexSelector = new ComboBoxModel<>(Sex.class.getEnumConstants());
        sexSelector.setSelected(Sex.UNKNOWN);
        ageLabel = new LabelComponent(EmptyText.INSTANCE);
        fatherField = new FieldCheckBox(app, Sex.MALE);
        fatherQualityLabel = new LabelComponent(EmptyText.INSTANCE);
        motherField = new FieldCheckBox(app, Sex.FEMALE);
        motherQualityLabel = new LabelComponent(EmptyText.INSTANCE);
        final BasePanel sexPanel = new BasePanel(new MigLayout("insets 0, gapx 15!"));
        // The selector's items are placed directly as components. applyEdit recognises a sex edit
        // by finding the edited component among these same items.
        sexSelector.getItems().forEach(sexPanel::add);
        setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!", "[pref][pref]"));
        add(new LabelComponent(Translator.get("Field|Surname")));
        add(surnameField, "split 2, growx, pushx");
        add(prefixField);
        add(patronymField, "growx, pushx, wrap");
        add(new LabelComponent(Translator.get("Field|GivenName")));
        add(givenNameField, "growx, pushx");
        add(nameSuffixField, "growx, pushx, wrap");
        add(new LabelComponent(Translator.get("Field|Sex")));
        add(sexPanel);
        add(new LabelComponent(Translator.get("Field|Age")), "split 2, gapafter 4");
        add(ageLabel, "wrap");
        add(new LabelComponent(Translator.get("Field|Father")));
        add(fatherField, "growx, pushx");
        add(fatherQualityLabel, "wrap");
        add(new LabelComponent(Translator.get("Field|Mother")));
        add(motherField, "growx, pushx");
        add(motherQualityLabel, "wrap");
        // handleEvent must cope with each of these types. Events of any other type do not reach
        // this panel.
        final List<Class<?>> listenerTypes = new ArrayList<>();
        listenerTypes.add(Listener.class);
        listenerTypes.add(PropertyChangeEvent.class);
        listenerTypes.add(DataEvent.class);
        registerListeners(listenerTypes);
    }

    @Override
    public void handleEvent(final EventObject event) {
        // A property change refreshes the whole person only for the names in displayedFields.
        if(event instanceof PropertyChangeEvent) {
            if(displayedFields.contains(((PropertyChangeEvent)event).getPropertyName())) {
                showPerson(getPerson(), getFamily(), ChangeType.REFRESH);
            }
        } else if(event instanceof DataEvent) {
            // A data event leaves the field values alone and only recolours the name fields.
            if(getPerson() != null) {
                applyColors(getPerson());
            }
        } else {
            // Other events go to the base class first, which may change the shown person. The
            // colours are then taken from whoever is current.
            super.handleEvent(event);
            if(getPerson() != null) {
                applyColors(getPerson());
            }
        }
    }

    @Override
    protected void reset() {
        super.reset();
        sexSelector.setSelected(Sex.UNKNOWN);
        ageLabel.setText(EmptyText.INSTANCE);
        fatherQualityLabel.setText(EmptyText.INSTANCE);
        motherQualityLabel.setText(EmptyText.INSTANCE);
    }

    @Override
    protected void showPerson(final Person person, final Family family, final ChangeType changeType) {
        // While isUpdating() is true, the fields keep their current contents. This stops an edit
        // that is being applied from being overwritten.
        if(isUpdating()) {
            return;
        }
        // Reset first so nothing from the previous person lingers. For example, a parent quality
        // label stays empty when the new person has no such parent.
        reset();
        // With no person the panel is disabled and left in its reset state.
        setEnabled(person != null);
        if(person == null) {
            return;
        }
        givenNameField.setValue(person.getName().getGivenName());
        nameSuffixField.setValue(person.getName().getSuffix());
        surnameField.setValue(person.getName().getSurname());
        prefixField.setValue(person.getName().getPrefix());
        patronymField.setValue(person.getName().getPatronym());
        sexSelector.setSelected(person.getSex());
        ageLabel.setText(AgeFormatter.format(person, SignType.PLAIN_SIGN));
        // A parent field and its quality label are only filled when that parent exists.
        if(person.getFather() != null) {
            fatherField.setPerson(person.getFather());
            fatherQualityLabel.setText(qualityLabel(person.getParentQuality(person.getFather())));
        }
        if(person.getMother() != null) {
            motherField.setPerson(person.getMother());
            motherQualityLabel.setText(qualityLabel(person.getParentQuality(person.getMother())));
        }
        applyColors(person);
    }

    @Override
    protected void applyEdit(final Person person, final Family family, final Component component) {
        // The parent check boxes are never edited through this panel. They return before any
        // action is started.
        if(component == fatherField || component == motherField) {
            return;
        }
        final ActionLogger logger = getDataModel();
        // A change in any one of the five name fields replaces the whole name, built from all five
        // current values.
        if(component == givenNameField || component == nameSuffixField || component == surnameField
            || component == prefixField || component == patronymField) {
            logger.startAction("Edit|Name", person);
            person.setName(buildName());
        } else if(sexSelector.getItems().contains(component)) {
            logger.startAction("Edit|Sex", person);
            person.setSex(sexSelector.getSelected());
        } else {
            // An unrecognised component returns before finishAction. Every finishAction therefore
            // matches a startAction above.
            return;
        }
        logger.finishAction();
    }

    /**
     * Builds a new name object from the current contents of all five name fields.
     */
    private GedcomFormatter buildName() {
        final GedcomFormatter name = new GedcomFormatter();
        name.setGivenName(givenNameField.getValue());
        name.setSuffix(nameSuffixField.getValue());
        name.setPrefix(prefixField.getValue());
        name.setSurname(surnameField.getValue());
        name.setPatronym(patronymField.getValue());
        return name;
    }

    /**
     * The colour comes from the scheme for this person. Only the name fields are recoloured.
     */
    private void applyColors(final Person person) {
        final Color color = colorScheme.getColor(person);
        givenNameField.setForeground(color);
        nameSuffixField.setForeground(color);
        prefixField.setForeground(color);
        surnameField.setForeground(color);
        patronymField.setForeground(color);
    }

    /**
     * Null or CERTAIN gives an empty label. Every other quality gives the bracketed uncertain
     * text.
     */
    private static Text qualityLabel(final Quality quality) {
        if(quality == null || quality == Quality.CERTAIN) {
            return EmptyText.INSTANCE;
        } else {
            return uncertainFormat;
        }
    }

}
