/*
 * Shows a non-modal dialog that turns a millisecond timestamp typed by the user into two formatted
 * date-times, one in UTC and one in the JVM default time zone. Each time the dialog is shown, the
 * input field is refilled with the current time in milliseconds. Pressing Convert parses that
 * field and writes both results into read-only fields. The two shared static formatters use the
 * same pattern and differ only in the time zone set on them when the class loads.
 */
package nl.oblano.atm.action;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.JLabel;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.ui.widget.ActionButton;
import nl.oblano.application.ui.widget.BasePanel;
import nl.oblano.application.ui.widget.ButtonBar;
import nl.oblano.application.ui.widget.ChooserPanelBase;
import nl.oblano.application.ui.widget.TextField;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.dialogs.BaseDialog;
import nl.oblano.text.RawText;
import nl.oblano.text.TextKeys;

/**
 * Dialog to test date and time functions.
 */
public final class DateTimeTestPanel extends BaseDialog {

  /**
   * Both formatters are static and shared by every instance of the dialog; their zones are fixed
   * once in the static block below.
   */
  private static final DateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
  private static final DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

  static {
    // Prints the formatter's zone before it is set explicitly, so the console shows what a new
    // SimpleDateFormat picked up by itself.
    System.out.println("DateFormat time zone " + localFormat.getTimeZone().getDisplayName());
    utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    localFormat.setTimeZone(TimeZone.getDefault());
    System.out.println("UTC time zone " + TimeZone.getTimeZone("UTC").getDisplayName());
    System.out.println("Default time zone " + TimeZone.getDefault().getDisplayName());
  }

  private final ConverterPanel converter;

  /**
   * Defines the dialog.
   * @param owner the owner of the dialog
   */
  public DateTimeTestPanel(final MainWindow owner) {

    super(owner);

    // Dialog settings
    setTitleSource(new RawText("Date test"));
    setResizable(false);
    setModal(false);

    // Define panels
    converter = new ConverterPanel();

    // Define buttons
    setCancelText(TextKeys.keyOf("Button|Close"));
    final ButtonBar buttonBar = new ButtonBar(getOwnerWindow());

    // Assemble panels
    add(converter, BorderLayout.CENTER);
    add(buttonBar, BorderLayout.SOUTH);
  }

  /**
   * Shows the dialog.
   * @param visible {@code true} for showing the dialog;<br>{@code false} for hiding the dialog
   */
  @Override
  public void setVisible(final boolean visible) {
    if (visible) {
      // Because the refresh runs only on show and not on hide, reopening the dialog replaces
      // whatever the user typed with the current time.
      converter.refresh();
    }
    super.setVisible(visible);
  }

  private class ConverterPanel extends BasePanel {

    private final TextField utcInput;
    private final ActionButton convertButton;
    private final TextField utcOutput;
    private final TextField localOutput;

    /**
     * Constructs the panel.
     */
    public ConverterPanel() {

      // Panels
      utcInput = new TextField(15);
      convertButton = new ActionButton(TextKeys.keyOf("Button|Convert"));
      convertButton.addActionListener(new ConvertListener());
      utcOutput = new TextField(15);
      utcOutput.setEditable(false);
      localOutput = new TextField(15);
      localOutput.setEditable(false);

      // Subpanels
      final ChooserPanelBase topPanel = new ChooserPanelBase();
      // One column, so the input field sits above the Convert button; the bottom panel uses two
      // columns to pair each label with its output field.
      topPanel.setLayout(new MigLayout("insets 5, gapy 10!, wrap 1"));
      topPanel.add(utcInput);
      topPanel.add(convertButton);
      final ChooserPanelBase bottomPanel = new ChooserPanelBase();
      bottomPanel.setLayout(new MigLayout("insets 5, gapx 10!, gapy 10!, wrap 2"));
      bottomPanel.add(new JLabel("UTC time"));
      bottomPanel.add(utcOutput);
      bottomPanel.add(new JLabel("Local time"));
      bottomPanel.add(localOutput);

      // Assemble panels
      setLayout(new BorderLayout(5, 5));
      add(topPanel, BorderLayout.WEST);
      add(bottomPanel, BorderLayout.EAST);
    }

    public void refresh() {
      utcInput.setText(String.valueOf(System.currentTimeMillis()));
    }

    private class ConvertListener implements ActionListener {

      @Override
      public void actionPerformed(ActionEvent e) {
        try {
          // The input is read as milliseconds since the epoch; for example 0 gives 1970-01-01
          // 00:00:00 in the UTC field and the same instant shifted by the local offset in the
          // other field.
          final long utcLong = Long.valueOf(utcInput.getInputText());
          final Date date = new Date(utcLong);
          utcOutput.setText(utcFormat.format(date));
          localOutput.setText(localFormat.format(date));
        } catch (Exception ex) {
          // A non-numeric or empty input makes Long.valueOf throw, and the exception's message is
          // shown as a warning while both output fields keep their previous text.
          Dialogs.showWarning(DateTimeTestPanel.this, new RawText(ex.getMessage()));
        }
      }

    }

  }

}
