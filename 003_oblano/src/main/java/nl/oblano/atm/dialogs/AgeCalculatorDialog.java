/*
 * Computes an estimated birth date for a person by subtracting an entered age in years, months and
 * days from the date of a chosen reference event. setPerson fills the panel with one radio button
 * per partner family that has a dated relationship or marriage license, plus one for a dated death
 * or burial, and keeps the matching dates in a parallel list. Showing the dialog clears the
 * previous result and zeroes the age fields, but it keeps the reference choices. OK runs
 * calculateBirthDate on the selected reference, and getResult returns that value. setPerson
 * therefore has to be called before showing, so that the choices belong to the right person.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.component.BasePanel;
import nl.oblano.application.swing.component.ButtonBar;
import nl.oblano.application.swing.component.ChooserPanelBase;
import nl.oblano.application.swing.component.IntegerField;
import nl.oblano.application.swing.component.Label;
import nl.oblano.application.swing.component.RadioButton;
import nl.oblano.application.swing.component.RadioGroup;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.DateInfo;
import nl.oblano.atm.data.genealogy.DateValue;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MarriageLicense;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.gui.util.DialogSizes;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextKeys;

/**
 * Dialog to calculate a birth date from the age given in another document.
 */
public final class AgeCalculatorDialog extends BaseDialog {

    /**
     * Owns the age fields and the reference choices; the dialog only forwards calls to it.
     */
    private final AgeCalculatorPanel panel;

    /**
     * Only accept assigns this, and every showing resets it, so getResult never returns a value
     * left over from an earlier use.
     */
    private DateInfo result;

    /**
     * Constructor.
     * @param window the parent window
     */
    public AgeCalculatorDialog(final MainWindow window) {
        super(window);
        this.setTitleSource(TextKeys.keyOf("Title|CalculateBirthDate"));
        this.setResizable(false);
        this.panel = new AgeCalculatorPanel();
        final ButtonBar buttonBar = new ButtonBar(this.getOkButton(), this.getCancelButton());
        this.add(this.panel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);
        this.initialize(CheckKind.DATE.getKey());
    }

    @Override
    public void setVisible(final boolean visible) {
        if(visible) {
            // Cleared first so that cancelling this showing leaves getResult at null.
            this.result = null;
            // Zeroes only the age fields; the reference radio buttons built by setPerson stay as
            // they are.
            this.panel.reset();
        }
        super.setVisible(visible);
    }

    @Override
    public void pack() {
        // The standard minimum applies during packing, and the packed size then becomes the
        // minimum, so the dialog never gets smaller than its content.
        this.setMinimumSize(DialogSizes.MINIMUM_SIZE);
        super.pack();
        this.setMinimumSize(this.getSize());
    }

    /**
     * Sets the person whose birth date is unknown.
     * @param person the unknown person
     */
    public void setPerson(final Person person) {
        this.panel.setPerson(person);
        // Repacked because the number of reference radio buttons may have changed.
        this.pack();
    }

    /**
     * @return the result or {@code null} when not yet known
     */
    public DateInfo getResult() {
        return this.result;
    }

    @Override
    protected void onFirstFocus() {
        this.panel.focusYearsField();
    }

    @Override
    protected void accept() {
        // Can be null when the person has no dated reference event; the dialog closes in either
        // case.
        this.result = this.panel.calculateBirthDate();
        this.setVisible(false);
    }

    private static class AgeCalculatorPanel extends ChooserPanelBase {

        private final BasePanel agesContainer;

        private final IntegerField yearsField;
        private final IntegerField monthsField;
        private final IntegerField daysField;

        /**
         * Parallel to results: the button at index i stands for the date at index i, and setPerson
         * always adds to both lists together.
         */
        private final List<RadioButton> ageLabels;
        private final List<DateInfo> results;
        private final RadioGroup focusGroup;

        /**
         * Constructor.
         */
        AgeCalculatorPanel() {
            super();
            this.results = new ArrayList<>();
            this.ageLabels = new ArrayList<>();
            this.focusGroup = new RadioGroup();
            // flowy stacks the reference radio buttons vertically with a fixed 2 pixel gap.
            this.agesContainer = new BasePanel(new MigLayout("insets 0, flowy, gapy 2!", "[pref]"));

            this.yearsField = new IntegerField(2);
            this.monthsField = new IntegerField(2);
            this.daysField = new IntegerField(2);

            // Two columns, each number field followed by its label; agesContainer spans the whole
            // first row.
            this.setLayout(new MigLayout("insets 0 10 0 0, gapx 5!, gapy 20!", "[label][pref]"));
            this.add(this.agesContainer, "spanx, wrap");
            this.add(this.yearsField);
            this.add(new Label(TextKeys.keyOf("Text|NumberOfYears")));
            this.add(this.monthsField);
            this.add(new Label(TextKeys.keyOf("Text|NumberOfMonths")));
            this.add(this.daysField);
            this.add(new Label(TextKeys.keyOf("Text|NumberOfDays")));
        }

        /**
         * Resets the fields.
         */
        public void reset() {
            this.yearsField.setValue(0);
            this.monthsField.setValue(0);
            this.daysField.setValue(0);
        }

        /**
         * Sets the person whose birth date is unknown.
         * @param person the unknown person
         */
        public void setPerson(final Person person) {
            // All three are cleared so that calling this again for another person replaces the
            // choices instead of adding to them.
            this.results.clear();
            this.ageLabels.clear();
            this.focusGroup.clear();

            for(final Family family: person.getPartnerFamilies()) {
                // Prefers the relationship date and falls back to the marriage license when the
                // relationship is missing or undated; a family with neither date dated gets no
                // choice.
                LifeEvent lifeEvent = family.getLifeEvent(Relationship.class);
                if(lifeEvent == null || lifeEvent.getDate() == null) {
                    lifeEvent = family.getLifeEvent(MarriageLicense.class);
                }
                if(lifeEvent != null && lifeEvent.getDate() != null) {
                    this.ageLabels.add(new RadioButton(new KeyedMessage("Field|AgeAtRelationshipWith",
                                                                        family.getPartnerOf(person))));
                    this.results.add(lifeEvent.getDate());
                }
            }

            // Same fallback for the person: death date first, burial date when death is missing or
            // undated.
            LifeEvent lifeEvent = person.getLifeEvent(Death.class);
            if(lifeEvent == null || lifeEvent.getDate() == null) {
                lifeEvent = person.getLifeEvent(Burial.class);
            }
            if(lifeEvent != null && lifeEvent.getDate() != null) {
                this.ageLabels.add(new RadioButton(TextKeys.keyOf("Field|AgeAtDeath")));
                this.results.add(lifeEvent.getDate());
            }

            // Removes the buttons of any earlier person before adding the new ones.
            this.agesContainer.removeAll();
            for(final RadioButton b: this.ageLabels) {
                this.agesContainer.add(b);
                this.focusGroup.add(b);
            }
            if(!this.ageLabels.isEmpty()) {
                // Preselects the last choice: death or burial when present, otherwise the last
                // dated partner family.
                this.focusGroup.select(this.ageLabels.size() - 1);
            }
        }

        /**
         * Calculates the birth date, based on the input fields.
         * @return the calculated date, or {@code null} when no reference date is selected
         */
        public DateInfo calculateBirthDate() {
            final RadioButton selected = (RadioButton)this.focusGroup.getSelected();
            final int index = this.ageLabels.indexOf(selected);
            // indexOf gives -1 when nothing is selected, for example when the person had no dated
            // events.
            if(index < 0) {
                return null;
            }
            final DateInfo result = this.results.get(index);
            final int years = this.yearsField.getValue();
            final int months = this.monthsField.getValue();
            final int days = this.daysField.getValue();
            final GregorianCalendar calendar = result.getDateValue().getCalendar();
            // Years, then months, then days are subtracted. The order matters at month ends: from
            // 31 March 2000 with 1 month, the month step gives 29 February 2000, because
            // Calendar.add clamps the day to the month's length.
            calendar.add(Calendar.YEAR, -1 * years);
            calendar.add(Calendar.MONTH, -1 * months);
            calendar.add(Calendar.DAY_OF_MONTH, -1 * days);
            final int y = calendar.get(Calendar.YEAR);
            // -1 is passed for parts not derived from the input. Precision follows the smallest
            // non-zero unit: 40 years, 0 months and 0 days from a death in 1850 give year 1810
            // with month and day -1.
            int d = -1;
            int m = -1;
            if(days != 0) {
                d = calendar.get(Calendar.DAY_OF_MONTH);
                m = calendar.get(Calendar.MONTH);
            } else if(months != 0) {
                m = calendar.get(Calendar.MONTH);
            }
            final DateInfo.Accuracy accuracy;
            // EXACT only when the reference is exact to the day and a day count was entered; every
            // other case gives ABOUT.
            if(result.getAccuracy() == DateInfo.Accuracy.EXACT && result.getDateValue().hasDay()) {
                if(days != 0) {
                    accuracy = DateInfo.Accuracy.EXACT;
                } else {
                    accuracy = DateInfo.Accuracy.ABOUT;
                }
            } else {
                accuracy = DateInfo.Accuracy.ABOUT;
            }
            // GregorianCalendar counts YEAR within the era, so a date before year 1 comes out as a
            // positive year with the BC flag set.
            final boolean bc = calendar.get(Calendar.ERA) == GregorianCalendar.BC;
            return new DateInfo(new DateValue(y, m, d, bc), accuracy);
        }

        /**
         * Sets the focus on the years field.
         */
        public void focusYearsField() {
            this.yearsField.requestFocusInWindow();
        }

    }

}
