/*
 * Asks the user to pick a RouteType from one radio option per enum constant. Showing the dialog
 * resets the stored choice to null, so after a cancel the getter returns null. Accept either warns
 * and stays open when nothing is chosen, or keeps the choice and hides the dialog.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.components.ButtonBar;
import nl.oblano.application.gui.components.ChooserPanelBase;
import nl.oblano.application.gui.components.OptionButton;
import nl.oblano.application.gui.components.OptionGroup;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.MainWindow;
import nl.oblano.atm.data.general.CheckKind;
import nl.oblano.atm.data.general.RouteType;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.text.TextKeys;

/**
 * Dialog for selecting a type of route.
 */
public final class RouteTypeDialog extends BaseDialog {

  private final RouteTypePanel panel;
  private RouteType selectedType;


  /**
   * Constructor.
   *
   * @param window The main application window.
   */
  public RouteTypeDialog(final MainWindow window) {
    super(window);
    setTitleSource(TextKeys.keyOf("Title|RouteType"));
    setResizable(false);
    this.panel = new RouteTypePanel();
    final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
    add(panel, BorderLayout.CENTER);
    add(buttonBar, BorderLayout.SOUTH);
    initialize(CheckKind.MAINTENANCE_KINSHIP.getText());
  }

  @Override
  public void setVisible(final boolean visible) {
    if(visible) {
      // Reset on show so that a cancel yields null from getSelectedType.
      selectedType = null;
    }
    super.setVisible(visible);
  }

  /**
   * Returns the selected route type.
   *
   * @return The selected route type or <code>null</code> if no route type is selected.
   */
  public RouteType getSelectedType() {
    return selectedType;
  }

  @Override
  protected void accept() {
    this.selectedType = panel.getSelectedType();
    // A null from the panel means no option was chosen, and the warning leaves the dialog open for
    // another try.
    if(this.selectedType == null) {
      Dialogs.showWarning(this, EventTexts.NOTHING_SELECTED);
    } else {
      setVisible(false);
    }
  }

  /**
   * This class represents the main panel of the dialog.
   */
  private static class RouteTypePanel extends ChooserPanelBase {

    private final OptionGroup<RouteType> typeSelector;

    RouteTypePanel() {
      // getEnumConstants returns the constants in declaration order, so the buttons appear in that
      // order.
      this.typeSelector = new OptionGroup<>(RouteType.class.getEnumConstants());
      setLayout(new MigLayout("insets 5, gapy 0!, flowy"));
      for(final OptionButton button: this.typeSelector.getButtons()) {
        add(button);
      }
    }

    public RouteType getSelectedType() {
      return this.typeSelector.getSelected();
    }

  }

}
