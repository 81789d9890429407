/*
 * Collects a name, an email address and a comment through an inner panel of three fields, under a
 * send title and a Send button. Each show clears the stored values; saveData checks the fields in
 * the order name, email, comment, warns about the first empty one and stays open, and only when
 * all three are filled copies them and hides the dialog. The getters therefore return either null
 * for all three or a full set confirmed since the last show.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.MainWindow;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.swing.components.ValueLabel;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.application.swing.components.ActionTextArea;
import nl.oblano.application.ui.Borders;
import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;

/**
 * Dialog to get information from the user.
 *
 */
public class InfoDialog extends AppDialog {

    /**
     * Used as the minimum size, so the resizable dialog never gets smaller than 400 by 300.
     */
    private static final Dimension DEFAULT_SIZE = new Dimension(400, 300);

    private final InfoPanel infoPanel;

    private String name;
    private String email;
    private String comment;


    /**
     * Creates new info dialog.
     * @param owner the owner
     */
    public InfoDialog(final MainWindow owner) {

        super(owner);

        setDialogTitle(Literals.literal("Title|SendFile"));

        setResizable(true);

        setMinimumSize(DEFAULT_SIZE);

        infoPanel = new InfoPanel(owner);

        setOkText(Literals.literal("Button|Send"));

        final ButtonPanel buttonBar = new ButtonPanel(getOkButton(), getCancelButton());

        add(infoPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

    }


    @Override
    public String getStorageKey() {
        return "InfoDialog";
    }


    @Override
    public void setVisible(final boolean visible) {
        // Values are reset only on show, not on hide, so callers can still read them after the
        // dialog has closed.
        if(visible) {
            name = null;
            email = null;
            comment = null;
        }
        super.setVisible(visible);
    }


    /**
     * Overrides Component.getName, so it returns the entered name, null until confirmed, rather
     * than a component name set with setName.
     */
    @Override
    public String getName() {
        return name;
    }


    public String getEmail() {
        return email;
    }


    public String getComment() {
        return comment;
    }


    @Override
    protected void onFocusGained() {
        infoPanel.focusName();
    }


    @Override
    protected void saveData() {

        // Only isEmpty is tested, so a field holding just spaces passes; each failed check returns
        // before anything is stored.
        if(infoPanel.getName().isEmpty()) {
            // The warning is parented to the main application window rather than to this dialog.
            MessageDialogs.showWarning(
                    getApplication(),
                    new MessageKey("Msg|NotSpecified", Literals.literal("Field|Name")));
            return;
        }

        if(infoPanel.getEmail().isEmpty()) {
            MessageDialogs.showWarning(
                    getApplication(),
                    new MessageKey("Msg|NotSpecified", Literals.literal("Field|Email")));
            return;
        }

        if(infoPanel.getComment().isEmpty()) {
            MessageDialogs.showWarning(
                    getApplication(),
                    new MessageKey("Msg|NotSpecified", Literals.literal("Field|Comment")));
            return;
        }

        // All three are copied together after every check passed, so the getters never expose a
        // partly filled set.
        name = infoPanel.getName();
        email = infoPanel.getEmail();
        comment = infoPanel.getComment();

        setVisible(false);

    }


    /**
     * Panel with fields to get the information.
     */
    private static class InfoPanel extends BorderedPanel {

        private final PopupTextField nameField;
        private final PopupTextField emailField;
        private final ActionTextArea commentField;


        /**
         * Creates new info panel.
         * @param owner the owner
         */
        InfoPanel(final MainWindow owner) {

            nameField = new PopupTextField(owner, 30);
            emailField = new PopupTextField(owner, 30);
            commentField = new ActionTextArea(owner);

            // Two columns with wrap 2: each label sits in the first column and its field in the
            // second, one pair per row.
            setLayout(new MigLayout("insets 0, gapx 10!, gapy 10!, wrap 2", "[pref][pref]"));
            add(new ValueLabel(Literals.literal("Field|Name")));
            add(nameField, "growx, pushx");
            add(new ValueLabel(Literals.literal("Field|Email")));
            add(emailField, "growx, pushx");
            add(new ValueLabel(Literals.literal("Field|Comment")), "aligny top");
            // The comment area is wrapped in a scroll pane given a 400 by 200 dimension; grow and
            // push let it take the extra space when the dialog is enlarged.
            add(Borders.wrapInScrollPane(commentField, new Dimension(400, 200)), "aligny top, grow, push");

        }


        /**
         * Requests focus for the name field.
         */
        public void focusName() {
            nameField.requestFocusInWindow();
        }


        /**
         * Also overrides Component.getName, returning the current text of the name field.
         */
        @Override
        public String getName() {
            return nameField.getText();
        }


        public String getEmail() {
            return emailField.getText();
        }


        public String getComment() {
            return commentField.getText();
        }

    }

}
