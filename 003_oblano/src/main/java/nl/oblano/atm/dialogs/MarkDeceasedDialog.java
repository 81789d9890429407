/*
 * Edits the rule for treating persons as deceased, which consists of a minimum number of years
 * since birth and a number of descendant generations. Showing the dialog loads the current
 * DeceasedCondition from the main window's options into two spinners. accept builds a new
 * condition from the spinner values, writes it back into those options and hides the dialog.
 * Nothing is returned to the caller; the shared options object carries the result.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.components.ButtonBar;
import nl.oblano.application.gui.components.ChooserPanelBase;
import nl.oblano.application.gui.components.HeaderLabel;
import nl.oblano.application.gui.components.Label;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.DeceasedCondition;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.text.TextKeys;

/**
 * Dialog for specifying the conditions for marking persons as deceased.
 */
public final class MarkDeceasedDialog extends BaseDialog {

    private final DeceasedPanel deceasedPanel;


    public MarkDeceasedDialog(final MainWindow mainWindow) {
        super(mainWindow);
        setTitleSource(TextKeys.keyOf("Title|MarkAsDeceased"));
        setResizable(false);

        deceasedPanel = new DeceasedPanel(mainWindow);
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());

        add(deceasedPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        initialize(CheckKind.MAINTENANCE_MARK_DECEASED.getText());
    }

    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            // The spinners are reloaded on each showing, so edits from a showing that was not
            // accepted are discarded.
            deceasedPanel.setCondition(getAtmWindow().getOptions().getDeceasedCondition());
        }
        super.setVisible(visible);
    }

    @Override
    protected void accept() {
        // No validation is done here because the spinner models and their read-only text fields
        // limit the values to their ranges.
        getAtmWindow().getOptions().setDeceasedCondition(deceasedPanel.getCondition());
        setVisible(false);
    }


    private static class DeceasedPanel extends ChooserPanelBase {

        private final JSpinner yearsSinceBirthSpinner = new JSpinner();
        private final JSpinner generationsSpinner;

        DeceasedPanel(final MainWindow mainWindow) {
            // The value starts at 110, the range is 100 to 125 and the step is 5, so the up arrow
            // moves 110 to 115, 120 and 125 and then stops.
            yearsSinceBirthSpinner.setModel(new SpinnerNumberModel(110, 100, 125, 5));
            ((JSpinner.NumberEditor)yearsSinceBirthSpinner.getEditor()).getTextField().setEditable(false);
            // The generations value starts at 4 and moves by 1 between 4 and 6, and its text field
            // is read-only like the years field.
            generationsSpinner = new JSpinner();
            generationsSpinner.setModel(new SpinnerNumberModel(4, 4, 6, 1));
            ((JSpinner.NumberEditor)generationsSpinner.getEditor()).getTextField().setEditable(false);

            // wrap 2 puts each spinner and its label on one row below the header, which spans both
            // columns.
            setLayout(new MigLayout("insets 0, gapx 10!, gapy 2!, wrap 2"));

            add(
                new HeaderLabel(TextKeys.keyOf("Header|ConsiderDeceased")),
                "spanx, wrap, gapbottom 10");
            add(yearsSinceBirthSpinner);
            add(new Label(TextKeys.keyOf("Field|DeceasedCondition|YearsSinceBirth")));
            add(generationsSpinner, "growx");
            add(new Label(TextKeys.keyOf("Field|DeceasedCondition|DescendantGenerations")));
        }

        public DeceasedCondition getCondition() {

            // Both models were built with int arguments, so their values are Integer and the casts
            // unbox directly.
            final int yearsSinceBirth = (Integer)yearsSinceBirthSpinner.getValue();
            final int generations = (Integer)generationsSpinner.getValue();

            return new DeceasedCondition(yearsSinceBirth, generations);
        }

        public void setCondition(final DeceasedCondition condition) {
            yearsSinceBirthSpinner.setValue(condition.getYearsSinceBirth());
            generationsSpinner.setValue(condition.getGenerations());
        }

    }

}
