/*
 * Lets the user pick fact types through one checkbox per Fact.Type. On OK the checked types are
 * collected in enum order. An empty selection shows a warning and keeps the dialog open; otherwise
 * the dialog hides. The checkboxes and the stored result are not reset between showings.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.ValueCheckBox;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.text.FactTypeText;
import nl.oblano.atm.text.Labels;
import nl.oblano.messages.Literals;

public final class FactTypesDialog extends AtmDialog {

    private final FactTypesPanel factTypePanel;

    /**
     * Stored even when empty, so after a rejected OK and then a cancel, getSelectedTypes returns
     * an empty list instead of null.
     */
    private List<Fact.Type> selectedTypes;

    public FactTypesDialog(final MainWindow mainWindow) {
        super(mainWindow);
        setDialogTitle(Literals.literal("Title|Facts"));
        factTypePanel = new FactTypesPanel();
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());
        add(factTypePanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        pack();
        setResizable(false);
    }

    /**
     * Returns the selected fact types, or null when none have been confirmed yet.
     *
     * @return the selected types or null
     */
    public List<Fact.Type> getSelectedTypes() {
        return selectedTypes;
    }

    @Override
    protected void saveData() {
        selectedTypes = factTypePanel.getSelectedTypes();
        if(selectedTypes.isEmpty()) {
            MessageDialogs.showWarning(this, Labels.nothingSelected);
        } else {
            setVisible(false);
        }
    }


    // Private classes

    private static class FactTypesPanel extends BorderedPanel {

        /**
         * Holds the checkboxes in enum constant order, which is also the order of the returned
         * list.
         */
        private final List<ValueCheckBox> checkBoxes;

        FactTypesPanel() {
            setLayout(new MigLayout("insets 0, gapx 20!, gapy 0, flowy"));
            checkBoxes = new ArrayList<>();
            for(final Fact.Type factType: Fact.Type.class.getEnumConstants()) {
                final ValueCheckBox checkBox = new ValueCheckBox(new FactTypeText(factType));
                checkBoxes.add(checkBox);
                add(checkBox);
            }
        }

        public List<Fact.Type> getSelectedTypes() {
            final List<Fact.Type> types = new ArrayList<>();
            for(final ValueCheckBox checkBox: checkBoxes) {
                if(checkBox.isSelected()) {
                    // Each checkbox was created with a FactTypeText, so this cast matches the
                    // value stored at construction.
                    types.add(((FactTypeText)checkBox.getValue()).getType());
                }
            }
            return types;
        }
    }
}
