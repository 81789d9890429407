/*
 * Reads a family id, looks it up among the families of the loaded genealogy data and shows a
 * partner of that family in the main window. saveData gets the id from the nested panel, scans the
 * families in order and picks what to show from the partners present. After a successful jump the
 * dialog hides itself; when the id cannot be parsed or nothing matches, it shows a message and
 * stays open so the id can be corrected.
 */
package nl.oblano.atm.actions;

import java.awt.BorderLayout;
import java.awt.Dimension;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.IntegerField;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.LinkData;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.dialog.AtmDialog;
import nl.oblano.messages.Literals;
import nl.oblano.messages.PlainText;
import nl.oblano.util.AppException;

/**
 * Dialog for going to a family.
 */

public final class GoToFamilyDialog extends AtmDialog {

    private static final Dimension DEFAULT_SIZE = new Dimension(250, 100);

    private final IdInputPanel idPanel;

    public GoToFamilyDialog(final MainWindow app) {

        super(app);

        setDialogTitle(new PlainText("Go to family"));
        setModal(false);

        this.idPanel = new IdInputPanel();

        setCancelText(Literals.literal("Button|Close"));
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());

        add(this.idPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        pack();

        // pack() sizes the dialog to its content first; the minimum then keeps it at least 250 by
        // 100 even if the packed size is smaller.
        setMinimumSize(DEFAULT_SIZE);
        setResizable(false);

    }

    @Override
    protected void onFocusGained() {

        // Puts keyboard focus in the id field so an id can be typed straight away.
        this.idPanel.focusField();

    }

    @Override
    protected void saveData() {

        final Integer id;

        try {
            // An unparsable entry raises AppException; the error is shown and the method returns
            // with the dialog still open.
            id = this.idPanel.getId();
        } catch(final AppException exception) {
            MessageDialogs.showException(this, exception);
            return;
        }

        boolean found = false;

        for(final Family family : getApp().getGenealogyData().getFamilies()) {

            if(family.getId() == id.intValue()) {

                // With two partners the husband is shown together with the family as link data.
                // Otherwise whichever single partner exists is shown on its own, and a family with
                // neither partner counts as not found.
                if(family.getPartners().size() == 2) {

                    getApp().showPersonWithDetails(family.getHusband(), new LinkData(family));
                    found = true;

                } else if(family.getHusband() != null) {

                    getApp().showPerson(family.getHusband());
                    found = true;

                } else if(family.getWife() != null) {

                    getApp().showPerson(family.getWife());
                    found = true;

                }

                // The scan stops at the first family with this id, even when that family had no
                // partner to show.
                break;

            }

        }

        if(!found) {
            MessageDialogs.showInformation(this, new PlainText("Not found"));
        } else {
            setVisible(false);
        }

    }

    private static class IdInputPanel extends BorderedPanel {

        private final IntegerField idField;

        IdInputPanel() {

            super();

            this.idField = new IntegerField(7);

            // Insets are top 10, left 0, bottom 10 and right 0, with a fixed horizontal gap of 10
            // between label and field.
            setLayout(new MigLayout("insets 10 0 10 0, gapx 10!"));

            add(new ValueLabel(Literals.literal("Field|IdNumber")));
            add(this.idField);

        }

        public void focusField() {

            this.idField.requestFocusInWindow();

        }

        public Integer getId() throws AppException {

            return this.idField.getValue();

        }

    }

}
