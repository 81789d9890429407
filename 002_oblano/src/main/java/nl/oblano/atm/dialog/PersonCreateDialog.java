/*
 * Collects the data for a new person: name parts, sex, a research flag, and date/place pairs for
 * birth, baptism, death and burial, plus stillborn and deceased boxes. Showing the dialog clears
 * the previous result, reloads the fields through PanelManager and disables editing in the main
 * window until the dialog is hidden again. On OK, createPerson checks the name first, builds only
 * the life events that have data, then asks the genealogy data for a new Person and fills it in.
 * The result stays in person for callers to read with getPerson. Cancelling or failing leaves it
 * null. Callers can prefill given name, surname, prefix and sex through the forwarding setters.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.EnumButtonGroup;
import nl.oblano.application.widgets.EnumRadioButton;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.swing.components.ValueCheckBox;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Sex;
import nl.oblano.atm.editor.field.DateField;
import nl.oblano.atm.editor.field.GivenNameField;
import nl.oblano.atm.editor.field.NicknameField;
import nl.oblano.atm.editor.field.PlaceField;
import nl.oblano.atm.editor.field.SurnamePrefixField;
import nl.oblano.atm.editor.field.PatronymicField;
import nl.oblano.atm.editor.field.SurnameField;
import nl.oblano.atm.ui.PanelManager;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Literals;
import nl.oblano.messages.PlainText;
import nl.oblano.util.AppException;

public final class PersonCreateDialog extends AtmDialog {

    /**
     * Created once in the constructor and reused each time the dialog is shown.
     */
    private final PersonCreatePanel panel;
    /**
     * Null until OK succeeds in the current showing. It is reset to null each time the dialog is
     * shown.
     */
    private Person person;


    public PersonCreateDialog(final MainWindow parent) {
        super(parent);
        setDialogTitle(Literals.literal("Title|Person"));
        this.setResizable(true);
        panel = new PersonCreatePanel(parent);
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        add(panel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);
        this.pack();
        setMinimumSize(this.getSize());
    }


    @Override
    public String getStorageKey() {
        return "PersonCreateDialog";
    }


    @Override
    public void setVisible(final boolean visible) {
        if(visible) {
            person = null;
            PanelManager.reload(panel);
        }
        // Every call toggles main-window editing, including the setVisible(false) in saveData, so
        // editing comes back whenever the dialog closes.
        getApp().setEditingEnabled(!visible);
        super.setVisible(visible);
    }


    /**
     * Prefill setters forward to the panel, for example to seed the name from text the user has
     * already typed elsewhere.
     */
    public void setGivenName(final String givenName) {
        panel.setGivenName(givenName);
    }


    public void setSurname(final String surname) {
        panel.setSurname(surname);
    }


    public void setPrefix(final String prefix) {
        panel.setPrefix(prefix);
    }


    public void setSex(final Sex sex) {
        panel.setSex(sex);
    }


    /**
     * Null after a cancel, or when OK has not yet succeeded in this showing.
     */
    public Person getPerson() {
        return person;
    }


    /**
     * Runs on every focus gain, so the cursor returns to surname or given name as
     * requestInitialFocus decides.
     */
    @Override
    protected void onFocusGained() {
        panel.requestInitialFocus();
    }


    /**
     * The order matters. If createPerson throws, nothing is stored and the dialog stays open with
     * a warning. The fields are stored before reset runs, because reset clears them through
     * PanelManager.
     */
    @Override
    protected void saveData() {
        try {
            person = panel.createPerson();
            PanelManager.initialize(panel);
            panel.reset();
            this.setVisible(false);
        } catch(AppException e) {
            // Only the exception's message text is shown, wrapped as plain text.
            MessageDialogs.showWarning(this, new PlainText(e.getMessage()));
        }
    }


    /**
     * Puts the boxes and sex back to their defaults before the base class closes the dialog.
     * person stays null.
     */
    @Override
    protected void cancel() {
        panel.reset();
        super.cancel();
    }


    /**
     * Holds all input fields and turns their values into a Person. app provides the genealogy data
     * in which the person is created.
     */
    private static class PersonCreatePanel extends BorderedPanel {

        private final EnumButtonGroup<Sex> sexBox;
        private final GivenNameField givenNameField;
        private final NicknameField callNameField;
        private final SurnameField surnameField;
        private final SurnamePrefixField prefixField;
        private final PatronymicField patronymicField;
        private final ValueCheckBox researchBox;
        private final DateField birthDateField;
        private final PlaceField birthPlaceField;
        private final ValueCheckBox stillbornBox;
        private final DateField baptismDateField;
        private final PlaceField baptismPlaceField;
        private final DateField deathDateField;
        private final PlaceField deathPlaceField;
        private final ValueCheckBox deceasedBox;
        private final DateField burialDateField;
        private final PlaceField burialPlaceField;
        private final MainWindow app;


        public PersonCreatePanel(final MainWindow app) {

            this.app = app;

            givenNameField = new GivenNameField(app);
            callNameField = new NicknameField(app);
            surnameField = new SurnameField(app);
            prefixField = new SurnamePrefixField(app);
            patronymicField = new PatronymicField(app);
            researchBox = new ValueCheckBox(new EnumLabel(Person.Option.RESEARCH));

            // Offers every Sex constant, with UNKNOWN preselected to match what reset restores.
            sexBox = new EnumButtonGroup<>(Sex.class.getEnumConstants());
            sexBox.selectValue(Sex.UNKNOWN);

            birthDateField = new DateField(app);
            birthDateField.setFocusTracking(true);
            birthPlaceField = new PlaceField(app);
            birthPlaceField.setTooltip(Literals.literal("Field|Place"));
            stillbornBox = new ValueCheckBox(Literals.literal("Field|Stillborn"));

            baptismDateField = new DateField(app);
            baptismDateField.setFocusTracking(true);
            baptismPlaceField = new PlaceField(app);
            baptismPlaceField.setTooltip(Literals.literal("Field|Place"));

            deathDateField = new DateField(app);
            deathDateField.setFocusTracking(true);
            deathPlaceField = new PlaceField(app);
            deathPlaceField.setTooltip(Literals.literal("Field|Place"));
            deceasedBox = new ValueCheckBox(Literals.literal("Field|Deceased"));

            burialDateField = new DateField(app);
            burialDateField.setFocusTracking(true);
            burialPlaceField = new PlaceField(app);
            burialPlaceField.setTooltip(Literals.literal("Field|Place"));


            // The sex radio buttons sit side by side in one cell, 15 apart.
            final TooltipPanel sexPanel = new TooltipPanel(new MigLayout("insets 0, gapx 15!"));
            for(final EnumRadioButton button : sexBox.getButtons()) {
                sexPanel.add(button);
            }

            // Layout
            setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!", "[pref][grow][grow][pref]"));
            add(new ValueLabel(Literals.literal("Field|Surname")));
            // Surname and prefix share one cell, so the patronymic lands in the third column.
            add(surnameField, "split 2, growx, pushx");
            add(prefixField);
            add(patronymicField, "growx");
            add(researchBox, "wrap");
            add(new ValueLabel(Literals.literal("Field|GivenName")));
            add(givenNameField, "growx, pushx");
            add(callNameField, "growx, wrap");
            add(new ValueLabel(Literals.literal("Field|Sex")));
            add(sexPanel, "growx, wrap");
            add(new ValueLabel(Literals.literal("Field|Born")));
            // The date spans the two growing columns and splits into three parts: date, "In" label
            // and place. The row's checkbox therefore lands in the fourth column.
            add(birthDateField, "spanx 2, split 3");
            add(new ValueLabel(Literals.literal("Field|In")));
            add(birthPlaceField, "growx, pushx");
            add(stillbornBox, "wrap");
            add(new ValueLabel(Literals.literal("Field|Baptized")));
            add(baptismDateField, "spanx 2, split 3");
            add(new ValueLabel(Literals.literal("Field|In")));
            add(baptismPlaceField, "growx, pushx, wrap");
            add(new ValueLabel(Literals.literal("Field|Died")));
            add(deathDateField, "spanx 2, split 3");
            add(new ValueLabel(Literals.literal("Field|In")));
            add(deathPlaceField, "growx, pushx");
            add(deceasedBox, "wrap");
            add(new ValueLabel(Literals.literal("Field|Buried")));
            add(burialDateField, "spanx 2, split 3");
            add(new ValueLabel(Literals.literal("Field|In")));
            add(burialPlaceField, "growx, pushx");

        }


        /**
         * Puts the research, stillborn and deceased boxes and the sex group back to their
         * constructor defaults before the PanelManager refresh.
         */
        public void reset() {
            researchBox.setSelected(false);
            sexBox.selectValue(Sex.UNKNOWN);
            stillbornBox.setSelected(false);
            deceasedBox.setSelected(false);
            PanelManager.refresh(this);
        }


        public void setGivenName(final String givenName) {
            givenNameField.setValue(givenName);
        }


        public void setSurname(final String surname) {
            surnameField.setValue(surname);
        }


        public void setPrefix(final String prefix) {
            prefixField.setValue(prefix);
        }


        public void setSex(final Sex sex) {
            sexBox.selectValue(sex);
        }


        public void requestInitialFocus() {
            // A prefilled surname moves focus straight to the given name. An empty surname, whose
            // normalized value is null, gets focus itself.
            if(surnameField.getNormalizedValue() == null) {
                surnameField.requestFocusInWindow();
            } else {
                givenNameField.requestFocusInWindow();
            }

        }


        /**
         * The name is checked first, so a missing name throws before the genealogy data creates a
         * person. Events without data come back null and are skipped.
         */
        public Person createPerson() throws AppException {
            final PersonName personName = this.createName();
            final Sex sex = getSex();
            // The events are built before the person exists, so none of the event builders depends
            // on it.
            final LifeEvent[] events = {createBirth(), createBaptism(), createDeath(), createBurial()};
            final Person person = this.app.getGenealogyData().createPerson();
            person.setOptionEnabled(Person.Option.RESEARCH, this.researchBox.isSelected());
            person.setName(personName);
            person.setSex(sex);
            for(final LifeEvent event : events) {
                if(event != null) {
                    // Each event is stored under its own class as key, so the person gets at most
                    // one event of each kind.
                    person.setLifeEvent(event.getClass(), event);
                }
            }
            // The deceased flag is only ever turned on here. An unchecked box leaves the new
            // person's default as it is.
            if(deceasedBox.isSelected()) {
                person.setDeceased(true);
            }
            return person;
        }


        /**
         * Needs at least one of given name, call name, surname or patronymic. A prefix on its own is
         * rejected with a no-name message.
         */
        private PersonName createName() throws AppException {
            final String givenName = givenNameField.getNormalizedValue();
            final String callName = callNameField.getNormalizedValue();
            final String prefix = prefixField.getNormalizedValue();
            final String surname = surnameField.getNormalizedValue();
            final String patronymic = patronymicField.getNormalizedValue();
            // For example, a prefix of "van" with every other name field empty fails this check.
            if(givenName == null && callName == null && surname == null && patronymic == null) {
                throw new AppException(Literals.literal("CheckInfo|NoNameSpecified"));
            }
            final PersonName personName = new PersonName();
            // Empty fields reach PersonName as null values, not empty strings, because
            // getNormalizedValue is used.
            personName.setForenames(givenName);
            personName.setCallName(callName);
            personName.setSurnamePrefix(prefix);
            personName.setSurname(surname);
            personName.setPatronymic(patronymic);
            return personName;
        }


        /**
         * UNKNOWN unless the user or setSex picked another value.
         */
        private Sex getSex() {
            return this.sexBox.getSelectedValue();
        }


        /**
         * A birth is also created when only the stillborn box is checked, even with no date or
         * place. The box value is passed to setStillborn.
         */
        private Birth createBirth() {
            final QualifiedDate date = this.birthDateField.getDate();
            final String place = this.birthPlaceField.getNormalizedValue();
            if(date != null || place != null || this.stillbornBox.isSelected()) {
                final Birth birth = new Birth();
                birth.setDate(date);
                birth.setPlace(place);
                birth.setStillborn(this.stillbornBox.isSelected());
                return birth;
            } else {
                return null;
            }
        }


        /**
         * Built only when a date or place is given. For example, the place "Leiden" alone gives a
         * baptism with a null date.
         */
        private Baptism createBaptism() {
            final QualifiedDate date = this.baptismDateField.getDate();
            final String place = this.baptismPlaceField.getNormalizedValue();
            if(date != null || place != null) {
                final Baptism baptism = new Baptism();
                baptism.setDate(date);
                baptism.setPlace(place);
                return baptism;
            } else {
                return null;
            }
        }


        /**
         * The deceased box never creates a Death. Without a date or place this returns null, and
         * the box only sets the deceased flag in createPerson.
         */
        private Death createDeath() {
            final QualifiedDate date = this.deathDateField.getDate();
            final String place = this.deathPlaceField.getNormalizedValue();
            if(date != null || place != null) {
                final Death death = new Death();
                death.setDate(date);
                death.setPlace(place);
                return death;
            } else {
                return null;
            }
        }


        /**
         * Same rule as baptism: a burial exists only when a date or place is given.
         */
        private Burial createBurial() {
            final QualifiedDate date = this.burialDateField.getDate();
            final String place = this.burialPlaceField.getNormalizedValue();
            if(date != null || place != null) {
                final Burial burial = new Burial();
                burial.setDate(date);
                burial.setPlace(place);
                return burial;
            } else {
                return null;
            }
        }

    }

}
