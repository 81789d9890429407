/*
 * Shows a small dialog where the user picks an orientation from every OrientationType constant and
 * a generation count from 3 to 7. The inner panel owns the controls. Accept copies the controls'
 * current values into the dialog's own fields and hides the dialog, and the caller reads them
 * through the two getters afterwards. Nothing clears those fields when the dialog is shown again,
 * so after a cancel they still hold the values of the last accept.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.components.ButtonBar;
import nl.oblano.application.gui.components.ChooserPanelBase;
import nl.oblano.application.gui.components.FontStyleRenderer;
import nl.oblano.application.gui.components.Label;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.OrientationType;
import nl.oblano.text.TextKeys;

/**
 * This class implements a dialog for choosing the orientation and the number of generations of an ancestors view.
 */
public final class AncestorsDialog extends BaseDialog {

  /**
   * Applied as the minimum size, and the dialog is also made non-resizable.
   */
  private static final Dimension DIALOG_SIZE = new Dimension(250, 100);

  private final AncestorsPanel panel;
  /**
   * Null, and the count 0, until accept stores the panel's values.
   */
  private OrientationType selectedOrientation;
  private int generationCount;

  /**
   * Constructor.
   *
   * @param window The main application window.
   */
  public AncestorsDialog(final MainWindow window) {
    super(window);
    setTitleSource(TextKeys.keyOf("Title|Ancestors"));
    setResizable(false);
    setMinimumSize(DIALOG_SIZE);
    this.panel = new AncestorsPanel();
    final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
    add(panel, BorderLayout.CENTER);
    add(buttonBar, BorderLayout.SOUTH);
  }

  public OrientationType getSelectedOrientation() {
    return selectedOrientation;
  }

  /**
   * Returns the int copy made in accept rather than reading the spinner, so the value stays fixed
   * while the dialog is hidden.
   */
  public int getGenerationCount() {
    return generationCount;
  }

  @Override
  protected void accept() {
    this.selectedOrientation = this.panel.getSelectedOrientation();
    // The panel returns an Integer, which is unboxed into the int field here.
    this.generationCount = this.panel.getGenerationCount();
    setVisible(false);
  }

  /**
   * This class represents the main panel of the dialog.
   */
  private static class AncestorsPanel extends ChooserPanelBase {

    private final JComboBox<OrientationType> orientationBox;
    private final JSpinner generationSpinner;

    AncestorsPanel() {
      this.orientationBox = new JComboBox<>(OrientationType.class.getEnumConstants());
      this.orientationBox.setRenderer(new FontStyleRenderer());
      this.generationSpinner = new JSpinner();
      // Starts at 5 and steps by 1 between 3 and 7 inclusive, so the arrows can only produce 3, 4,
      // 5, 6 or 7.
      this.generationSpinner.setModel(new SpinnerNumberModel(5, 3, 7, 1));
      ((JSpinner.NumberEditor)this.generationSpinner.getEditor()).getTextField().setEditable(false);
      // Two columns: each label is followed by its control, and then the row wraps.
      setLayout(new MigLayout("insets 10 0 10 0, gapx 10!, gapy 2, wrap 2"));
      add(new Label(TextKeys.keyOf("Field|Orientation")));
      add(this.orientationBox);
      add(new Label(TextKeys.keyOf("Field|NumberOfGenerations")));
      add(this.generationSpinner);
    }

    public OrientationType getSelectedOrientation() {
      // The cast is needed because JComboBox.getSelectedItem returns Object.
      return (OrientationType)this.orientationBox.getSelectedItem();
    }

    public Integer getGenerationCount() {
      return (Integer)this.generationSpinner.getValue();
    }

  }

}
