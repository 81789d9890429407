/*
 * Lets the user pick one ColorFlavor constant or a trailing "None" choice from a column of radio
 * buttons. The dialog hosts a BaseFlavorPanel, which builds one button per enum constant plus the
 * None button and preselects the first one. getFlavor reads the panel's current selection and
 * returns the chosen constant, or null when None is selected.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;

import javax.swing.AbstractButton;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.LabelledRadioButton;
import nl.oblano.application.widgets.MessageLabel;
import nl.oblano.application.swing.components.SelectableGroup;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.atm.reporting.ColorFlavor;
import nl.oblano.messages.EnumLabel;
import nl.oblano.messages.Literals;

public final class ColorFlavorDialog extends AtmDialog {

    /**
     * Holds the radio buttons; getFlavor reads its selection whenever it is called.
     */
    private final BaseFlavorPanel panel;

    public ColorFlavorDialog(final MainWindow mainWindow) {

        super(mainWindow);
        this.setDialogTitle(Literals.literal("Title|BaseFlavor"));

        this.panel = new BaseFlavorPanel();

        final ButtonPanel buttonBar = new ButtonPanel(this.getOkButton(), this.getCancelButton());

        this.add(this.panel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);

        this.pack();
        this.setResizable(false);

        this.setManualItem(ActionType.REPORTING_STYLE_COLORS.getManualItem());

    }

    /**
     * Returns null when the user left "None" selected, so callers must handle a missing flavor.
     */
    public ColorFlavor getFlavor() {
        return this.panel.getSelectedFlavor();
    }

    /**
     * Wraps each flavor in an EnumLabel so the selected button can be mapped back to its constant.
     */
    private static class BaseFlavorPanel extends BorderedPanel {

        private final SelectableGroup flavorGroup;

        BaseFlavorPanel() {

            final MessageLabel infoLabel = new MessageLabel(Literals.literal("Text|SelectBaseFlavor"));

            this.flavorGroup = new SelectableGroup();

            // Buttons follow enum declaration order, so index 0 is the first constant and None
            // ends up at an index equal to the number of constants.
            for (final ColorFlavor flavor : ColorFlavor.class.getEnumConstants()) {
                this.flavorGroup.add(new LabelledRadioButton(new EnumLabel(flavor)));
            }

            // This button carries a plain literal rather than an EnumLabel, which is how
            // getSelectedFlavor tells None apart from a real flavor.
            this.flavorGroup.add(new LabelledRadioButton(Literals.literal("Text|None")));
            // Preselects the first flavor, or None if the enum declares no constants, so a
            // selection always exists when getSelectedFlavor casts it.
            this.flavorGroup.setSelectedIndex(0);

            // flowy stacks the label and every button in a single vertical column.
            this.setLayout(new MigLayout("insets 0, gapy 2!, flowy"));

            this.add(infoLabel, "gapbottom 20");
            for (final AbstractButton button : this.flavorGroup.getButtons()) {
                this.add(button);
            }

        }

        public ColorFlavor getSelectedFlavor() {
            // The cast assumes every button in the group is an LabelledRadioButton and that one is
            // selected.
            final LabelledRadioButton button = (LabelledRadioButton)this.flavorGroup.getSelectedButton();
            // Only flavor buttons hold an EnumLabel; any other value means None was chosen.
            if (button.getValue() instanceof EnumLabel) {
                return (ColorFlavor)((EnumLabel)button.getValue()).getValue();
            } else {
                return null;
            }
        }

    }

}
