/*
 * Asks the user to pick a character set from the GEDCOM import sets and returns the choice through
 * getCharset. Each time the dialog is shown the previous result is cleared, so a caller reads
 * getCharset after the dialog closes and gets null unless OK was pressed. accept copies the
 * panel's selected Charset and then hides the dialog. The inner panel shows one option button per
 * import set, with UTF-8 preselected.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.nio.charset.Charset;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.swing.components.ButtonBar;
import nl.oblano.application.swing.components.ChooserPanelBase;
import nl.oblano.application.swing.components.MessageLabel;
import nl.oblano.application.swing.components.OptionButton;
import nl.oblano.application.swing.components.OptionGroup;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.GedcomCharacterSet;
import nl.oblano.text.TextKeys;

/**
 * This class implements the character set dialog.
 *
 */

public final class CharacterSetDialog extends BaseDialog {

    private final CharacterSetPanel panel;
    /**
     * Result of the last OK. It is null after each show until accept runs, so a cancelled dialog
     * leaves it null.
     */
    private Charset charset;


    public CharacterSetDialog(final MainWindow owner) {

        super(owner);

        this.setTitleSource(TextKeys.keyOf("Title|CharacterSet"));

        this.setResizable(false);

        this.panel = new CharacterSetPanel();

        final ButtonBar buttonBar = new ButtonBar(this.getOkButton(), this.getCancelButton());
        this.add(this.panel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);
        this.setApplyText(CheckKind.GEDCOM_IMPORT.getKey());
    }


    @Override
    public void setVisible(final boolean visible) {
        if (visible) {
            // Reset before showing so a result from an earlier session cannot be mistaken for the
            // current one.
            this.charset = null;
        }
        super.setVisible(visible);
    }


    public Charset getCharset() {
        return this.charset;
    }


    @Override
    protected void accept() {
        // Read before hiding, so the value is in place by the time setVisible(false) hands control
        // back to the caller.
        this.charset = this.panel.getCharset();
        this.setVisible(false);
    }


    /**
     * This class implements a panel for choosing a character set.
     */
    private static class CharacterSetPanel extends ChooserPanelBase {

        private final OptionGroup<GedcomCharacterSet> charsetList;


        public CharacterSetPanel() {

            final MessageLabel messageLabel = new MessageLabel(TextKeys.keyOf("Text|SpecifyCharacterSet"));
            this.charsetList = new OptionGroup<>(GedcomCharacterSet.getImportSets());
            // UTF-8 is preselected, so pressing OK without any click yields the UTF-8 charset.
            this.charsetList.select(GedcomCharacterSet.UTF_8);

            this.setLayout(new MigLayout("insets 0, gapy 2!, flowy", "[pref]"));

            this.add(messageLabel, "gapbottom 15");

            for (final OptionButton button : this.charsetList.getButtons()) {
                this.add(button);
            }
        }


        private Charset getCharset() {
            // Maps the selected GedcomCharacterSet to its java.nio Charset.
            return this.charsetList.getSelectedValue().getCharset();
        }
    }
}
