/*
 * Asks the user to choose an import file type from all ImportType constants and returns it through
 * getImportType. Each time the dialog is shown, both the stored result and the option selection
 * are cleared, so the user must pick a type explicitly. While nothing is selected, accept shows a
 * warning and keeps the dialog open; otherwise it stores the choice and hides the dialog. A null
 * result after the dialog closes therefore means it was cancelled.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.swing.components.ChooserPanelBase;
import nl.oblano.application.swing.components.Label;
import nl.oblano.application.swing.components.OptionButton;
import nl.oblano.application.swing.components.OptionGroup;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.ImportType;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.text.TextKeys;

/**
 * This class implements the import options dialog.
 *
 */

public final class ImportOptionsDialog extends BaseDialog {

    private final ImportTypePanel panel;
    /**
     * Null after each show, and it stays null while accept rejects an empty selection.
     */
    private ImportType importType;


    public ImportOptionsDialog(final MainWindow owner) {

        super(owner);

        this.setTitleSource(TextKeys.keyOf("Title|ImportOptions"));

        this.setResizable(false);

        this.panel = new ImportTypePanel();

        final ButtonBar buttonBar = new ButtonBar(this.getOkButton(), this.getCancelButton());
        this.add(this.panel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);
        this.setApplyText(CheckKind.GEDCOM_IMPORT.getKey());
    }


    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            this.importType = null;
            // No default is preselected; the option group is cleared every time the dialog is
            // shown.
            this.panel.clearSelection();
        }
        super.setVisible(visible);
    }


    public ImportType getImportType() {
        return this.importType;
    }


    @Override
    protected void accept() {
        // Stored even when null, so getImportType stays null until a real choice closes the
        // dialog.
        this.importType = this.panel.getSelectedType();
        if (this.importType == null) {
            Dialogs.showWarning(this, EventTexts.NOTHING_SELECTED);
        }
        else {
            this.setVisible(false);
        }
    }


    /**
     * This class implements a panel for choosing an import file type.
     */
    private static class ImportTypePanel extends ChooserPanelBase {

        private final OptionGroup<ImportType> typeList;


        ImportTypePanel() {

            this.setLayout(new MigLayout("insets 0, gapy 2!, flowy"));

            this.add(new Label(TextKeys.keyOf("Msg|FileOpenOptions")), "gapbottom 15");

            // Creates one option button per enum constant, in the order the constants are
            // declared.
            this.typeList = new OptionGroup<>(ImportType.class.getEnumConstants());
            for (final OptionButton button : this.typeList.getButtons()) {
                this.add(button);
            }
        }


        public void clearSelection() {
            this.typeList.clearSelection();
        }


        /**
         * Returns the selected import type.
         */
        public ImportType getSelectedType() {
            return this.typeList.getSelectedValue();
        }

    }
}
