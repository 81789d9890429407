/*
 * Informs the user that static scan pages have been replaced, with a checkbox to suppress the
 * message. The dialog has only an OK button, which takes focus when the dialog gains it. saveData
 * writes false to the setting Show.Info.StatisScanPages when the box is ticked and then hides the
 * dialog, leaving the setting untouched otherwise.
 */
package nl.oblano.atm.dialog;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.widgets.BorderedPanel;
import nl.oblano.application.swing.components.ButtonPanel;
import nl.oblano.application.widgets.MessageLabel;
import nl.oblano.application.swing.components.ValueCheckBox;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.ActionType;
import nl.oblano.messages.Literals;

/**
 * This class representing a dialog with information about the scan pages
 * when using static scan pages.
 */
public final class ScanPagesDialog extends AtmDialog{

  private final ScanPagesInfoPanel infoPanel;

  /**
   * Creates a new scan pages dialog.
   * @param mainWindow    the application's main window
   */
  public ScanPagesDialog(final MainWindow mainWindow){

    super(mainWindow);

    this.infoPanel = new ScanPagesInfoPanel();
    final ButtonPanel buttonBar = new ButtonPanel(this.getOkButton());

    this.add(this.infoPanel, BorderLayout.CENTER);
    this.add(buttonBar, BorderLayout.SOUTH);

    this.pack();
    this.setResizable(false);

    this.setManualItem(ActionType.SCAN_PAGE.getManualItem());
  }

  @Override
  protected void onFocusGained(){
    this.getOkButton().requestFocusInWindow();
  }

  @Override
  protected void saveData(){
    if(this.infoPanel.isDoNotShowAgain()){
      // Nothing is written when the box is clear, so an earlier false setting is never switched
      // back on here.
      this.getApp().getSettings().setBoolean("Show.Info.StatisScanPages", false);
    }
    this.setVisible(false);
  }

  private static class ScanPagesInfoPanel extends BorderedPanel{

    private final MessageLabel messageLabel;
    private final ValueCheckBox doNotShowCheckBox;

    ScanPagesInfoPanel(){

      // The standard option-pane information icon gives the panel the look of a JOptionPane
      // message.
      final JLabel iconLabel = new JLabel(UIManager.getIcon("OptionPane.informationIcon"));
      this.messageLabel = new MessageLabel(Literals.literal("Info|StaticScanPagesReplaced"));
      this.messageLabel.setMessageType(0);
      this.doNotShowCheckBox = new ValueCheckBox(Literals.literal("Field|DoNotShowThisMessage"));

      this.setLayout(new MigLayout("insets 0, gapy 25!"));
      this.add(iconLabel, "aligny top");
      this.add(this.messageLabel, "growx, pushx, wrap");
      this.add(this.doNotShowCheckBox, "spanx");
    }

    public boolean isDoNotShowAgain(){
      return this.doNotShowCheckBox.isSelected();
    }

  }

}
