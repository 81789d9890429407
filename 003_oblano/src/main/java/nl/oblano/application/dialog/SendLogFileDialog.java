/*
 * Collects a name, email address and comment for sending the log file with a bug report. Each show
 * clears the stored values. OK checks the three fields in that order, warns about the first empty
 * one and keeps the dialog open. Only when all are filled does it copy them into the values read
 * by getName, getEmail and getComment and close the dialog. After cancelling, all three getters
 * return null.
 */
package nl.oblano.application.dialog;

import java.awt.BorderLayout;
import java.awt.Dimension;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.application.ui.component.ButtonBar;
import nl.oblano.application.ui.component.ChooserPanelBase;
import nl.oblano.application.ui.component.Label;
import nl.oblano.application.ui.component.TextAreaField;
import nl.oblano.application.ui.component.TextField;
import nl.oblano.text.KeyedMessage;
import nl.oblano.text.TextKeys;

/**
 * This class implements a dialog for specifying email, name and comments
 * to send the log file for a bug report.
 */
public class SendLogFileDialog extends ButtonDialog {

    private final LogFileForm form;
    /**
     * Null until a successful accept, and reset to null on every show.
     */
    private String name;
    private String email;
    private String comment;

    /**
     * Constructor.
     *
     * @param window the parent frame
     */
    public SendLogFileDialog(final ApplicationWindow window) {
        super(window);
        setTitleSource(TextKeys.get("Title|SendLogFile"));
        setResizable(true);
        setMinimumSize(new Dimension(400, 300));
        form = new LogFileForm(window);
        initialize(TextKeys.get("Button|Send"));
        final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
        add(form, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
    }

    @Override
    public String getDialogName() {
        return "InfoDialog";
    }

    @Override
    public void setVisible(final boolean b) {
        if (b) {
            name = null;
            email = null;
            comment = null;
        }
        super.setVisible(b);
    }

    /**
     * Returns the specified name.
     *
     * @return the name
     */
    @Override
    public String getName() {
        // This overrides Component.getName, so on this dialog it yields the entered name, or null,
        // instead of a component name.
        return name;
    }

    /**
     * Returns the specified email address.
     *
     * @return the email address
     */
    public String getEmail() {
        return email;
    }

    /**
     * Returns the entered comment.
     *
     * @return the comment
     */
    public String getComment() {
        return comment;
    }

    @Override
    protected void onFirstFocus() {
        form.focusName();
    }

    @Override
    protected void accept() {
        // The checks stop at the first empty field, so each attempt shows at most one warning;
        // once all pass, the values are read again from the form.
        if (form.getName().isEmpty()) {
            Dialogs.showWarning(updateTitle(),
                    new KeyedMessage("Msg|NotSpecified", TextKeys.get("Field|Name")));
        } else if (form.getEmail().isEmpty()) {
            Dialogs.showWarning(updateTitle(),
                    new KeyedMessage("Msg|NotSpecified", TextKeys.get("Field|Email")));
        } else if (form.getComment().isEmpty()) {
            Dialogs.showWarning(updateTitle(),
                    new KeyedMessage("Msg|NotSpecified", TextKeys.get("Field|Comment")));
        } else {
            name = form.getName();
            email = form.getEmail();
            comment = form.getComment();
            setVisible(false);
        }
    }

    private static class LogFileForm extends ChooserPanelBase {

        private final TextField nameField;
        private final TextField emailField;
        private final TextAreaField commentArea;

        LogFileForm(final ApplicationWindow frame) {
            nameField = new TextField(frame, 30);
            emailField = new TextField(frame, 30);
            commentArea = new TextAreaField(frame);
            // wrap 2 puts each label and its input on one row. The comment row grows in both
            // directions, so extra window space goes to the text area.
            setLayout(new MigLayout("insets 0, gapx 10!, gapy 10!, wrap 2",
                    "[label][pref]"));
            add(new Label(TextKeys.get("Field|Name")));
            add(nameField, "growx, pushx");
            add(new Label(TextKeys.get("Field|Email")));
            add(emailField, "growx, pushx");
            add(new Label(TextKeys.get("Field|Comment")),
                    "aligny top");
            // The scroll pane is passed a 400 by 200 size so the comment area opens with room to
            // type.
            add(ScrollPaneHelper.createScrollPane(commentArea,
                    new Dimension(400, 200)),
                    "aligny top, grow, push");
        }

        public void focusName() {
            nameField.requestFocusInWindow();
        }

        @Override
        public String getName() {
            // Also overrides Component.getName and returns the name field's text, which accept
            // checks with isEmpty.
            return nameField.getText();
        }

        public String getEmail() {
            return emailField.getText();
        }

        public String getComment() {
            return commentArea.getText();
        }

    }

}
