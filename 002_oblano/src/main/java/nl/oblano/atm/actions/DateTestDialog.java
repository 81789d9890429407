/*
 * Shows a small non-modal dialog that converts a number of epoch milliseconds into two readable
 * timestamps, one in UTC and one in the JVM's default time zone. The outer dialog holds one
 * ConvertPanel and a close button. Each time the dialog is shown, the panel prefills the input
 * with the current clock. The Convert button's listener parses the input and writes both outputs
 * using two shared static formats. Those formats get their time zones once, in the static
 * initializer when the class loads.
 */
package nl.oblano.atm.actions;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ui.MessageDialogs;
import nl.oblano.application.swing.components.LocalizedButton;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.PopupTextField;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialog.AtmDialog;
import nl.oblano.messages.Literals;
import nl.oblano.messages.PlainText;

public final class DateTestDialog extends AtmDialog {

    /**
     * Both formats use the same pattern and differ only in the time zone that the static
     * initializer assigns. Because they are static, every dialog instance shares these two
     * objects.
     */
    private static final DateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final ConvertPanel convertPanel;


    /**
     * Builds a non-modal dialog whose only button is the cancel button, relabelled Close. pack
     * sizes the dialog to its panels before resizing is turned off.
     */
    public DateTestDialog(final MainWindow window) {

        super(window);

        setDialogTitle(new PlainText("Date test"));
        setModal(false);

        this.convertPanel = new ConvertPanel();

        setCancelText(Literals.literal("Button|Close"));

        ButtonPanel buttonBar = new ButtonPanel(getCancelButton());

        add(convertPanel, BorderLayout.CENTER);
        add(buttonBar, BorderLayout.SOUTH);

        pack();
        setResizable(false);
    }


    @Override
    public void setVisible(final boolean visible) {
        // Refreshing only on show puts the current clock into the input field each time the dialog
        // opens. The output fields keep the last conversion until Convert is pressed again.
        if(visible) {
            convertPanel.refresh();
        }
        super.setVisible(visible);
    }


    //////////////////////////////////////////////////////////////////////////////////////////
    // Panels

    private class ConvertPanel extends TooltipPanel {

        private final PopupTextField millisField;
        private final LocalizedButton convertButton;
        private final PopupTextField localField;
        private final PopupTextField utcField;

        public ConvertPanel() {

            this.millisField = new PopupTextField(15);
            this.convertButton = new LocalizedButton(Literals.literal("Button|Convert"));
            convertButton.addActionListener(new ConvertListener());

            this.utcField = new PopupTextField(15);
            utcField.setEditable(false);

            this.localField= new PopupTextField(15);
            localField.setEditable(false);

            BorderedPanel leftPanel = new BorderedPanel();
            // One column places the input field above the Convert button. The right panel uses two
            // columns so each label is followed by its field.
            leftPanel.setLayout(new MigLayout("insets 5, gapy 10!, wrap 1"));
            leftPanel.add(millisField);
            leftPanel.add(convertButton);

            BorderedPanel rightPanel = new BorderedPanel();
            rightPanel.setLayout(new MigLayout("insets 5, gapx 10!, gapy 10!, wrap 2"));
            rightPanel.add(new JLabel("UTC time"));
            rightPanel.add(utcField);
            rightPanel.add(new JLabel("Local time"));
            rightPanel.add(localField);

            setLayout(new BorderLayout(5, 5));
            add(leftPanel, BorderLayout.WEST);
            add(rightPanel, BorderLayout.EAST);
        }

        public void refresh() {
            millisField.setText(String.valueOf(System.currentTimeMillis()));
        }

        private class ConvertListener implements ActionListener {

            @Override
            public void actionPerformed(final ActionEvent e) {
                try {
                    // The text is read as epoch milliseconds. For example, 0 gives 1970-01-01
                    // 00:00:00 in the UTC field, and the local field shows the same instant
                    // shifted by the default zone's offset. Empty or non-numeric text makes
                    // Long.valueOf throw before either field is written, and the catch shows the
                    // exception message as a warning.
                    long time = Long.valueOf(millisField.getTrimmedText());
                    Date date = new Date(time);
                    utcField.setText(utcFormat.format(date));
                    localField.setText(localFormat.format(date));
                } catch(Exception ex) {
                    MessageDialogs.showWarning(DateTestDialog.this, new PlainText(ex.getMessage()));
                }
            }

        }

    }

    static {
        // Runs once at class load, after both formats have been constructed. This first print
        // shows the zone a new SimpleDateFormat starts with, before the two formats are set to UTC
        // and to the JVM default zone.
        System.out.println("DateFormat time zone "+localFormat.getTimeZone().getDisplayName());
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        localFormat.setTimeZone(TimeZone.getDefault());
        System.out.println("UTC time zone "+TimeZone.getTimeZone("UTC").getDisplayName());
        System.out.println("Default time zone "+TimeZone.getDefault().getDisplayName());
    }

}
