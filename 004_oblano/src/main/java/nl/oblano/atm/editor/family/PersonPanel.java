/*
 * Shows the selected person's name parts, sex, age and parents in a form, and writes edits to the
 * name or sex back into that person. The constructor builds the fields and registers for
 * selection, property-change and settings events, which handleEvent routes either to a full
 * refresh or to recolouring. refresh clears the form through reset and then fills it from the
 * person unless the panel is suspended. applyEdit turns the component that changed into one edit
 * on the document, bracketed by beginEdit and endEdit. The name fields take their text colour from
 * the file handler's highlighter, and it is reapplied after each refresh and after settings and
 * other events.
 */
package nl.oblano.atm.editor.family;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.EnumButtonGroup;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.SelectionHistory.SelectionEvent;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.FamilyTreeDocument;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.data.general.DateSigns;
import nl.oblano.atm.editor.field.PersonLabel;
import nl.oblano.atm.editor.field.GivenNameField;
import nl.oblano.atm.editor.field.NicknameField;
import nl.oblano.atm.editor.field.PatronymicField;
import nl.oblano.atm.editor.field.SurnamePrefixField;
import nl.oblano.atm.editor.field.SurnameField;
import nl.oblano.atm.editor.field.TipComponent;
import nl.oblano.atm.editor.lifeevent.LifeEventPanel;
import nl.oblano.atm.helpers.AgeFormatter;
import nl.oblano.atm.filter.AncestorColorHighlighter;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.FormattedMessage;
import nl.oblano.messages.Translatable;
import nl.oblano.messages.Literals;

/**
 * This panel displays and edits the properties of a person.
 */
public final class PersonPanel extends LifeEventPanel {

    /**
     * Shown next to a parent whose link quality is set and is not CERTAIN; the "[{0}]" pattern
     * wraps the enum label for UNCERTAIN in square brackets.
     */
    private static final Translatable uncertainFormat = new FormattedMessage("[{0}]", new EnumLabel<>(Quality.UNCERTAIN));

    /**
     * Property names whose change triggers a full refresh in handleEvent; a property change with
     * any other name is ignored by this panel.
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
    private final NicknameField nicknameField;
    private final SurnameField surnameField;
    private final SurnamePrefixField prefixField;
    private final PatronymicField patronymField;
    private final EnumButtonGroup<Sex> sexSelector;
    private final ValueLabel ageLabel;
    private final PersonLabel fatherField;
    private final ValueLabel fatherQualityLabel;
    private final PersonLabel motherField;
    private final ValueLabel motherQualityLabel;
    /**
     * Taken from the file handler; its colour for the current person is applied to all five name
     * fields by applyColors.
     */
    private final AncestorColorHighlighter colorScheme;

    public PersonPanel(final MainWindow app) {
        super(app);
        colorScheme = app.getFileHandler().getHighlighter();
        setBorder(Borders.getFramedBorder());
        givenNameField = new GivenNameField(app);
        nicknameField = new NicknameField(app);
        surnameField = new SurnameField(app);
        prefixField = new SurnamePrefixField(app);
        patronymField = new PatronymicField(app);
        // One button per Sex constant, starting on UNKNOWN, which is the same value reset
        // restores.
        sexSelector = new EnumButtonGroup<>(Sex.class.getEnumConstants());
        sexSelector.selectValue(Sex.UNKNOWN);
        ageLabel = new ValueLabel();
        fatherField = new PersonLabel(app, Sex.MALE);
        fatherQualityLabel = new ValueLabel();
        motherField = new PersonLabel(app, Sex.FEMALE);
        motherQualityLabel = new ValueLabel();
        // The sex buttons share their own zero-inset panel so the whole group occupies a single
        // cell of the outer grid.
        final TooltipPanel sexPanel = new TooltipPanel(new MigLayout("insets 0, gapx 15!"));
        sexSelector.getButtons().forEach(sexPanel::add);
        // Each row starts with a tip label, "split 2" puts two components into one cell, and
        // "wrap" ends the row.
        setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!", "[pref][pref]"));
        add(new TipComponent(Literals.literal("Field|Surname")));
        add(surnameField, "split 2, growx, pushx");
        add(prefixField);
        add(patronymField, "growx, pushx, wrap");
        add(new TipComponent(Literals.literal("Field|GivenName")));
        add(givenNameField, "growx, pushx");
        add(nicknameField, "growx, pushx, wrap");
        add(new TipComponent(Literals.literal("Field|Sex")));
        add(sexPanel);
        // The age tip and age value share one cell beside the sex buttons, with a gap of 4 between
        // them.
        add(new TipComponent(Literals.literal("Field|Age")), "split 2, gapafter 4");
        add(ageLabel, "wrap");
        add(new TipComponent(Literals.literal("Field|Father")));
        add(fatherField, "growx, pushx");
        add(fatherQualityLabel, "wrap");
        add(new TipComponent(Literals.literal("Field|Mother")));
        add(motherField, "growx, pushx");
        add(motherQualityLabel, "wrap");
        // These event types are passed to registerListeners so they are delivered to handleEvent.
        final List<Class<? extends EventObject>> listenerTypes = new ArrayList<>();
        listenerTypes.add(SelectionEvent.class);
        listenerTypes.add(PropertyChangeEvent.class);
        listenerTypes.add(ApplicationSettings.PropertyEvent.class);
        registerListeners(listenerTypes);
    }

    @Override
    public void handleEvent(final EventObject event) {
        // A property change refreshes only for names in displayedFields: "Sex" reloads the whole
        // form, while an unlisted name does nothing. A settings event only recolours the name
        // fields. Any other event goes to the superclass first, and colours are then reapplied for
        // whichever person is current afterwards.
        if(event instanceof PropertyChangeEvent) {
            if(displayedFields.contains(((PropertyChangeEvent)event).getPropertyName())) {
                // Person and family are read again, so the refresh shows the model's new values.
                refresh(getPerson(), getFamily(), UpdateType.REFRESH);
            }
        } else if(event instanceof ApplicationSettings.PropertyEvent) {
            if(getPerson() != null) {
                applyColors(getPerson());
            }
        } else {
            super.handleEvent(event);
            if(getPerson() != null) {
                applyColors(getPerson());
            }
        }
    }

    @Override
    protected void reset() {
        // After the superclass reset, this clears the age and both parent quality labels and puts
        // the sex group back on UNKNOWN, so nothing from the previous person remains in them.
        super.reset();
        sexSelector.selectValue(Sex.UNKNOWN);
        ageLabel.setTextValue(null);
        fatherQualityLabel.setTextValue(null);
        motherQualityLabel.setTextValue(null);
    }

    @Override
    protected void refresh(final Person person, final Family family, final UpdateType changeType) {
        // While isSuspended() is true, the fields keep their current contents. This stops an edit
        // that is being applied from being overwritten.
        if(isSuspended()) {
            return;
        }
        // reset runs before the null check, so a null person leaves an empty, disabled form rather
        // than the previous person's data.
        reset();
        setEnabled(person != null);
        if(person == null) {
            return;
        }
        givenNameField.setValue(person.getName().getForenames());
        nicknameField.setValue(person.getName().getCallName());
        surnameField.setValue(person.getName().getSurname());
        prefixField.setValue(person.getName().getSurnamePrefix());
        patronymField.setValue(person.getName().getPatronymic());
        sexSelector.selectValue(person.getSex());
        ageLabel.setTextValue(AgeFormatter.ageText(person, DateSigns.PLAIN_SIGN));
        // When a parent is missing, its field and quality label stay as reset left them.
        if(person.getFather() != null) {
            fatherField.setPerson(person.getFather());
            // The quality label is empty for a CERTAIN or null quality and shows the bracketed
            // text otherwise.
            fatherQualityLabel.setTextValue(qualityLabel(person.getParentQuality(person.getFather())));
        }
        if(person.getMother() != null) {
            motherField.setPerson(person.getMother());
            motherQualityLabel.setTextValue(qualityLabel(person.getParentQuality(person.getMother())));
        }
        // Colours are applied last, once every field holds the new person's values.
        applyColors(person);
    }

    @Override
    protected void applyEdit(final Person person, final Family family, final Component component) {
        // Changes reported by the parent labels never produce an edit here.
        if(component == fatherField || component == motherField) {
            return;
        }
        final FamilyTreeDocument document = getDocument();
        // A change in any one of the five name fields rebuilds the whole name from all five, so
        // each name edit replaces the full PersonName.
        if(component == givenNameField || component == nicknameField || component == surnameField
            || component == prefixField || component == patronymField) {
            document.beginEdit("Edit|Name", person);
            person.setName(buildName());
        } else if(sexSelector.getButtons().contains(component)) {
            document.beginEdit("Edit|Sex", person);
            person.setSex(sexSelector.getSelectedValue());
        } else {
            // An unrecognised component returns before endEdit. Every endEdit therefore
            // matches a beginEdit above.
            return;
        }
        document.endEdit();
    }

    /**
     * Builds a fresh PersonName from the normalized value of every name field, whichever one
     * changed.
     */
    private PersonName buildName() {
        final PersonName name = new PersonName();
        name.setForenames(givenNameField.getNormalizedValue());
        name.setCallName(nicknameField.getNormalizedValue());
        name.setSurnamePrefix(prefixField.getNormalizedValue());
        name.setSurname(surnameField.getNormalizedValue());
        name.setPatronymic(patronymField.getNormalizedValue());
        return name;
    }

    private void applyColors(final Person person) {
        final Color color = colorScheme.getHighlightColor(person);
        givenNameField.setForeground(color);
        nicknameField.setForeground(color);
        prefixField.setForeground(color);
        surnameField.setForeground(color);
        patronymField.setForeground(color);
    }

    /**
     * For example, CERTAIN or null gives null, which leaves the label empty, while UNCERTAIN or
     * any other non-certain value gives uncertainFormat.
     */
    private static Translatable qualityLabel(final Quality quality) {
        if(quality == null || quality == Quality.CERTAIN) {
            return null;
        } else {
            return uncertainFormat;
        }
    }

}
