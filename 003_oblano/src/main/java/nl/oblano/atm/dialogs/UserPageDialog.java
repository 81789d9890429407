/*
 * Offers one choice among all UserPageType constants, shown as a vertical list of option buttons.
 * Each showing clears the stored result but not the selection in the group. OK with nothing
 * selected shows a warning and keeps the dialog open; otherwise the choice is stored for
 * getUserPageType and the dialog closes.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.swing.component.ButtonBar;
import nl.oblano.application.swing.component.ChooserPanelBase;
import nl.oblano.application.swing.component.OptionButton;
import nl.oblano.application.swing.component.OptionGroup;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.UserPageType;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.text.TextKeys;

/**
 * Dialog to make a choice of a user page type.
 */
public final class UserPageDialog extends BaseDialog {

    private final UserPageTypePanel panel;
    /**
     * Null until OK is pressed with a selection during the current showing.
     */
    private UserPageType pageType;

    /**
     * Constructor.
     * @param window the parent window
     */
    public UserPageDialog(final MainWindow window) {
        super(window);
        this.setTitleSource(TextKeys.keyOf("Title|UserPageType"));
        this.setResizable(false);
        this.panel = new UserPageTypePanel();
        final ButtonBar buttonBar = new ButtonBar(this.getOkButton(), this.getCancelButton());
        this.add(this.panel, BorderLayout.CENTER);
        this.add(buttonBar, BorderLayout.SOUTH);
        this.initialize(CheckKind.USER_PAGE.getKey());
    }

    @Override
    public void setVisible(final boolean visible) {
        if(visible) {
            // Only the stored result is cleared; the group keeps its last selection between
            // showings.
            this.pageType = null;
        }
        super.setVisible(visible);
    }

    /**
     * @return the selected user page type or {@code null} when nothing is selected
     */
    public UserPageType getUserPageType() {
        return this.pageType;
    }

    @Override
    protected void accept() {
        this.pageType = this.panel.getSelectedType();
        if(this.pageType == null) {
            Dialogs.showWarning(this, EventTexts.NOTHING_SELECTED);
        } else {
            this.setVisible(false);
        }
    }

    private static class UserPageTypePanel extends ChooserPanelBase {

        private final OptionGroup<UserPageType> group;

        UserPageTypePanel() {
            super();
            // getEnumConstants returns the constants in declaration order, so the buttons appear
            // in that order.
            this.group = new OptionGroup<>(UserPageType.class.getEnumConstants());
            this.setLayout(new MigLayout("insets 5, gapy 0!, flowy"));
            for(final OptionButton option: this.group.getButtons()) {
                this.add(option);
            }
        }

        public UserPageType getSelectedType() {
            return this.group.getSelected();
        }

    }

}
