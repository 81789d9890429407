/*
 * Edits a scan page made of a title, an ordered list of file names from a single folder, and free
 * text. setScanPage loads an existing page into the panel. Accept builds a new ScanPage from the
 * panel and stores it for getScanPage, which is null after a cancel because showing the dialog
 * clears it. The file list can be reordered with up and down buttons, and a single selected file
 * can be opened. The button states are recomputed after every selection change or reorder, and the
 * main window's log menu is disabled while the dialog is visible.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.components.ArrowButton;
import nl.oblano.application.gui.components.BasePanel;
import nl.oblano.application.gui.components.ButtonBar;
import nl.oblano.application.gui.components.ChooserPanelBase;
import nl.oblano.application.gui.components.Label;
import nl.oblano.application.gui.components.TextAreaField;
import nl.oblano.application.gui.components.TextField;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.application.gui.ScrollPaneHelper;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.ScanPage;
import nl.oblano.atm.gui.images.Icons;
import nl.oblano.atm.kinship.ExportFolders;
import nl.oblano.common.ListUtils;
import nl.oblano.text.TextKeys;

/**
 * Dialog for specifying scan pages.
 */
public final class ScanPageDialog extends BaseDialog {

  /**
   * Minimum size of this resizable dialog.
   */
  private static final Dimension DIALOG_SIZE = new Dimension(500, 450);

  private final ScanPagePanel panel;
  private ScanPage scanPage;

  public ScanPageDialog(final MainWindow window) {
    super(window);
    setTitleSource(TextKeys.keyOf("Title|ScanPage"));
    setResizable(true);
    setMinimumSize(DIALOG_SIZE);
    this.panel = new ScanPagePanel(window);
    final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
    add(this.panel, BorderLayout.CENTER);
    add(buttonBar, BorderLayout.SOUTH);
    initialize(CheckKind.SCAN_PAGE.getText());
  }

  @Override
  public String getDialogName() {
    return "ScanPageCreateDialog";
  }

  @Override
  public void setVisible(final boolean visible) {
    if(visible) {
      this.scanPage = null;
    }
    // The flag is the inverse of visible, so the log menu is disabled on show and enabled again on
    // hide.
    getAtmWindow().setLogMenuEnabled(!visible);
    super.setVisible(visible);
  }

  public ScanPage getScanPage() {
    return scanPage;
  }

  /**
   * Loads the page into the panel only; getScanPage keeps returning null until the next accept.
   */
  public void setScanPage(final ScanPage scanPage) {
    this.panel.setScanPage(scanPage);
  }

  @Override
  protected void accept() {
    this.scanPage = this.panel.buildScanPage();
    setVisible(false);
  }

  /**
   * Panel for configuring the scan page details.
   */
  private static class ScanPagePanel extends ChooserPanelBase {

    private final TextField titleField;
    private final JList<String> fileList;
    private final ArrowButton showButton;
    private final ArrowButton moveUpButton;
    private final ArrowButton moveDownButton;
    private final TextAreaField textArea;

    /**
     * Only the names are kept, and full paths are rebuilt from directory, which all listed files
     * share.
     */
    private final List<String> fileNames;
    private File directory;

    ScanPagePanel(final MainWindow window) {
      this.fileNames = new ArrayList<>();
      this.titleField = new TextField(window, 60);
      this.fileList = new JList<>();
      this.fileList.addListSelectionListener(new FileSelectionListener());
      // Several rows may be selected, but the buttons act only when exactly one row is.
      this.fileList.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
      final ButtonListener buttonListener = new ButtonListener();
      this.showButton = new ArrowButton(Icons.SHOW_ICON);
      this.showButton.addActionListener(buttonListener);
      this.showButton.setTip(TextKeys.keyOf("Tip|Show"));
      this.moveUpButton = new ArrowButton(Icons.MOVE_UP_ICON);
      this.moveUpButton.addActionListener(buttonListener);
      this.moveUpButton.setTip(TextKeys.keyOf("Tip|MoveUp"));
      this.moveDownButton = new ArrowButton(Icons.MOVE_DOWN_ICON);
      this.moveDownButton.addActionListener(buttonListener);
      this.moveDownButton.setTip(TextKeys.keyOf("Tip|MoveDown"));
      this.textArea = new TextAreaField(window);
      final BasePanel buttonPanel =
          new BasePanel(new MigLayout("insets 0, gapy 2!, flowy", "[grow]"));
      buttonPanel.add(this.showButton);
      buttonPanel.add(this.moveUpButton, "gaptop 30");
      buttonPanel.add(this.moveDownButton);
      setLayout(new MigLayout("insets 0 10 0 0, gapx 10!, gapy 2!"));
      add(new Label(TextKeys.keyOf("Field|Title")), "wrap");
      add(this.titleField, "growx, pushx, wrap");
      add(new Label(TextKeys.keyOf("Field|Files")), "gaptop 15, wrap");
      add(ScrollPaneHelper.createScrollPane(this.fileList, new Dimension(400, 200)), "split 2, grow, push");
      add(buttonPanel, "wrap, growy");
      add(new Label(TextKeys.keyOf("Field|Text")), "gaptop 15, wrap");
      add(ScrollPaneHelper.createScrollPane(this.textArea, new Dimension(600, 400)), "grow, push");
      // Run once so that all three buttons start disabled on the empty list.
      updateButtons();
    }

    public ScanPage buildScanPage() {
      final ScanPage scanPage = new ScanPage();
      // The title is trimmed before it is stored.
      scanPage.setTitle(this.titleField.getText().trim());
      for(final String fileName: this.fileNames) {
        // directory is null until setScanPage runs, and a File with a null parent uses the bare
        // name.
        scanPage.addFile(new File(this.directory, fileName));
      }
      final List<String> lines = new ArrayList<>();
      // Each piece that ListUtils.split returns from the text is trimmed before it is stored.
      for(final String line: ListUtils.split(this.textArea.getText())) {
        lines.add(line.trim());
      }
      scanPage.setTextLines(lines);
      return scanPage;
    }

    public void setScanPage(final ScanPage scanPage) {
      // Expects at least one file. The folder is taken from the first file's parent, and only the
      // name of every file is kept, to be resolved against that folder later.
      this.directory = scanPage.getFiles().get(0).getParentFile();
      this.fileNames.clear();
      for(final File file: scanPage.getFiles()) {
        this.fileNames.add(file.getName());
      }
      this.titleField.setText(scanPage.getTitle());
      this.textArea.setText(scanPage.getText());
      // With no name to reselect, no row is selected after loading.
      refreshFileList((String)null);
    }

    private void refreshFileList(final String selectedName) {
      // setListData replaces the model, which clears the selection. A given name is then selected
      // again and scrolled into view; if two entries share that name, the first match is selected.
      fileList.setListData(this.fileNames.toArray(new String[]{}));
      if(selectedName != null) {
        this.fileList.setSelectedValue(selectedName, true);
      }
      updateButtons();
    }

    private void updateButtons() {
      final int length = this.fileList.getSelectedIndices().length;
      final int selectedIndex = this.fileList.getSelectedIndex();
      final int size = this.fileList.getModel().getSize();
      // Example with three files: index 0 enables show and down only, index 2 enables show and up
      // only, and two selected rows or none disable all three buttons.
      this.showButton.setEnabled(length == 1);
      this.moveUpButton.setEnabled(length == 1 && selectedIndex > 0);
      this.moveDownButton.setEnabled(length == 1 && selectedIndex > -1 && selectedIndex < size - 1);
    }

    private void showSelectedFile() {
      // The opener dialogs need a BaseDialog owner; if the panel is placed in anything else, the
      // click does nothing.
      if(getTopLevelAncestor() instanceof BaseDialog) {
        final BaseDialog dialog = (BaseDialog)getTopLevelAncestor();
        final File file = new File(this.directory, this.fileList.getSelectedValue());
        if(file.exists()) {
          try {
            // Image files go to the file chooser opened at that file, and other files are handed
            // to openFile.
            if(ExportFolders.isImageFile(file, true)) {
              Dialogs.openFileChooser(dialog, file);
            } else {
              Dialogs.openFile(file);
            }
          } catch(final Exception e) {
            // Any failure while opening the file is shown to the user instead of being propagated.
            Dialogs.showException(dialog, e);
          }
        } else {
          Dialogs.showWarning(dialog, TextKeys.keyOf("Msg|ImageFileNotFound"));
        }
      }
    }

    private void moveSelectedUp() {
      final int selectedIndex = this.fileList.getSelectedIndex();
      // Example: with [a, b, c] and b selected, b is removed from index 1 and inserted at 0,
      // giving [b, a, c], and then reselected by name. The up button is disabled on row 0, so
      // index minus 1 is never negative.
      String fileName = this.fileNames.remove(selectedIndex);
      this.fileNames.add(selectedIndex - 1, fileName);
      refreshFileList(fileName);
    }

    private void moveSelectedDown() {
      final int selectedIndex = this.fileList.getSelectedIndex();
      // Mirror of moveSelectedUp. The down button is disabled on the last row, so index plus 1
      // stays within the shortened list after the removal.
      String fileName = this.fileNames.remove(selectedIndex);
      this.fileNames.add(selectedIndex + 1, fileName);
      refreshFileList(fileName);
    }

    private class FileSelectionListener implements ListSelectionListener {

      @Override
      public void valueChanged(final ListSelectionEvent event) {
        updateButtons();
      }

    }

    private class ButtonListener implements ActionListener {

      @Override
      public void actionPerformed(final ActionEvent event) {
        // One listener serves all three buttons and chooses the action by the event source.
        if(event.getSource() == showButton) {
          showSelectedFile();
        } else if(event.getSource() == moveUpButton) {
          moveSelectedUp();
        } else if(event.getSource() == moveDownButton) {
          moveSelectedDown();
        }
      }

    }

  }

}
