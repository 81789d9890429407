/*
 * Collects an orientation and a number of generations for an ancestors view. The nested panel
 * offers every OrientationType constant in a combo box and a spinner limited to 3 to 7. saveData
 * copies both choices into this dialog's fields and hides it, so callers read getOrientation and
 * getGenerations after it closes. Before saveData has run, orientation is null and generations is
 * 0.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.EnumComboBoxRenderer;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.OrientationType;
import nl.oblano.messages.Literals;

public final class AncestorsDialog extends AtmDialog {

    /**
     * Applied after pack, so the dialog is never smaller than 250 by 100 even if its packed size
     * is smaller.
     */
    private static final Dimension size = new Dimension(250, 100);

    private final AncestorsOptionsPanel optionsPanel;

    private OrientationType orientation;
    /**
     * Stays 0 until saveData copies the spinner value here.
     */
    private int generations;

    public AncestorsDialog(final MainWindow mainWindow) {
        super(mainWindow);

        setDialogTitle(Literals.literal("Title|Ancestors"));

        optionsPanel = new AncestorsOptionsPanel();

        final ButtonPanel buttonBar =
                new ButtonPanel(getOkButton(), getCancelButton());

        add(optionsPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        pack();
        setMinimumSize(size);
        setResizable(false);
    }

    public OrientationType getOrientation() {
        return orientation;
    }

    public int getGenerations() {
        return generations;
    }

    @Override
    protected void saveData() {
        orientation = optionsPanel.getOrientation();
        // The Integer from the panel is unboxed here; the spinner model was built from int
        // arguments, so its values are Integers within 3 to 7.
        generations = optionsPanel.getGenerations();
        // The dialog is hidden, not disposed, so the same instance and its last values can be
        // shown again.
        setVisible(false);
    }


    private static class AncestorsOptionsPanel extends BorderedPanel {

        private final JComboBox<OrientationType> orientationBox;
        private final JSpinner generationsSpinner;

        AncestorsOptionsPanel() {
            // The constants come in declaration order, and the combo box starts with the first one
            // selected.
            orientationBox = new JComboBox<>(OrientationType.class.getEnumConstants());
            orientationBox.setRenderer(new EnumComboBoxRenderer());

            generationsSpinner = new JSpinner();
            // The spinner starts at 5, can go no lower than 3 or higher than 7, and steps by 1.
            generationsSpinner.setModel(new SpinnerNumberModel(5, 3, 7, 1));
            ((JSpinner.NumberEditor)generationsSpinner.getEditor()).getTextField().setEditable(false);

            // Two columns with wrap 2 put each label and its control on one row.
            setLayout(new MigLayout("insets 10 0 10 0, gapx 10!, gapy 2, wrap 2"));

            add(new ValueLabel(Literals.literal("Field|Orientation")));
            add(orientationBox);

            add(new ValueLabel(Literals.literal("Field|NumberOfGenerations")));
            add(generationsSpinner);
        }

        public OrientationType getOrientation() {
            return (OrientationType)orientationBox.getSelectedItem();
        }

        public Integer getGenerations() {
            // The cast holds because the model only holds the Integers it was built with.
            return (Integer)generationsSpinner.getValue();
        }

    }
}
