/*
 * Tells the user when the next family tree save is due and offers to stop these warnings.
 * showWarning formats the millisecond time with the user's date style plus a 24-hour clock, puts
 * it in the message, resets the check box and shows the dialog. The only button is OK. On save,
 * the "MonitorDocument" option is turned off if the box is checked, and the dialog is hidden.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.MessageLabel;
import nl.oblano.application.swing.components.ValueCheckBox;
import nl.oblano.atm.MainWindow;
import nl.oblano.messages.Literals;
import nl.oblano.messages.MessageKey;
import nl.oblano.messages.Translatable;

/**
 * Dialog that shows the family tree save warning with a date and time.
 */
public final class SaveWarningDialog extends AtmDialog {

    private final SaveWarningPanel panel;

    public SaveWarningDialog(final MainWindow mainWindow) {

        super(mainWindow);
        // initialization:
        panel = new SaveWarningPanel();
        // Only an OK button is created, so acknowledging the message is the only button action.
        final ButtonPanel buttonBar = new ButtonPanel(getOkButton());
        // layout:
        add(panel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);
        pack();
        setResizable(false);
    }

    public void showWarning(final long nextSave) {
        final String datePattern = getApp().getSettings().getDateFormat().getDateStyle().getJavaFormat();
        // Appends a 24-hour time to the user's date pattern; for example, "dd-MM-yyyy" becomes
        // "dd-MM-yyyy HH:mm:ss".
        final DateFormat dateTimeFormat = new SimpleDateFormat(datePattern + " HH:mm:ss");
        // Passing a long goes through DateFormat.format(Object), which treats a Number as
        // milliseconds since the epoch.
        final String date = dateTimeFormat.format(nextSave);
        panel.setMessage(new MessageKey("Msg|FamilyTreeSaveWarning", date));
        setVisible(true);
    }

    @Override
    protected void onFocusGained() {
        // Moves keyboard focus to the OK button, the dialog's only button, whenever the dialog
        // gains focus.
        getOkButton().requestFocusInWindow();
    }

    @Override
    protected void saveData() {
        if(panel.isDoNotShowAgain()) {
            // The setting is written only when the box is checked; leaving it unchecked does not
            // change the stored option.
            getApp().getSettings().setOptionValue("MonitorDocument", false);
        }
        setVisible(false);
    }

    private static class SaveWarningPanel extends BorderedPanel {

        private final MessageLabel messageArea;
        private final ValueCheckBox doNotShowCheckBox;

        SaveWarningPanel() {
            // initialization
            final Icon warningIcon = UIManager.getIcon("OptionPane.warningIcon");
            final JLabel warningLabel = new JLabel(warningIcon);
            messageArea = new MessageLabel();
            messageArea.setAlignment(SwingConstants.CENTER);
            doNotShowCheckBox = new ValueCheckBox(Literals.literal("Field|DoNotShowThisMessage"));
            // layout
            setLayout(new MigLayout("insets 0, gapy 30!"));
            add(warningLabel, "aligny top");
            add(messageArea, "growx, pushx, wrap");
            add(doNotShowCheckBox, "spanx");
        }

        public void setMessage(final Translatable message) {
            messageArea.setMessage(message);
            // Unchecks the box for every new message, so a choice from an earlier warning does not
            // carry over.
            doNotShowCheckBox.setSelected(false);
        }

        public boolean isDoNotShowAgain() {
            return doNotShowCheckBox.isSelected();
        }

    }
}
