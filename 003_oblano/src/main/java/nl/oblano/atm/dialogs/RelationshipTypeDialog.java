/*
 * Asks the user to pick one relationship type from radio options for marriage, partnership and
 * relationship. Showing the dialog clears the previous choice, so after a cancel the getter
 * returns null. Accept reads the chosen type from the panel. With nothing chosen it warns and
 * stays open; otherwise it hides the dialog so the caller can read the choice.
 */
package nl.oblano.atm.dialogs;

import java.awt.BorderLayout;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.ApplicationWindow;
import nl.oblano.application.gui.components.ButtonBar;
import nl.oblano.application.gui.components.ChooserPanelBase;
import nl.oblano.application.gui.components.OptionButton;
import nl.oblano.application.gui.components.OptionGroup;
import nl.oblano.application.dialog.ButtonDialog;
import nl.oblano.application.gui.Dialogs;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.text.TextKeys;

/**
 * This class implements a dialog for choosing the type of a relationship.
 */
public final class RelationshipTypeDialog extends ButtonDialog {

  private final RelationshipTypePanel panel;
  private Relationship.Type selectedType;


  /**
   * Constructor.
   *
   * @param window The main application window.
   */
  public RelationshipTypeDialog(final ApplicationWindow window) {
    super(window);
    setTitleSource(TextKeys.keyOf("Title|RelationshipType"));
    setResizable(false);
    this.panel = new RelationshipTypePanel();
    final ButtonBar buttonBar = new ButtonBar(getOkButton(), getCancelButton());
    add(panel, BorderLayout.CENTER);
    add(buttonBar, BorderLayout.SOUTH);
  }

  @Override
  public void setVisible(final boolean visible) {
    if(visible) {
      // Cleared on every show so that a result from an earlier use cannot carry over into this
      // one.
      selectedType = null;
    }
    super.setVisible(visible);
  }

  /**
   * Returns the selected relationship type.
   *
   * @return The selected relationship type or <code>null</code> if no relationship type is selected.
   */
  public Relationship.Type getSelectedType() {
    return selectedType;
  }

  @Override
  protected void accept() {
    this.selectedType = panel.getSelectedType();
    // The panel returns null when no option is chosen; the field then stays null and the dialog
    // remains visible.
    if(this.selectedType == null) {
      Dialogs.showWarning(this, EventTexts.NOTHING_SELECTED);
    } else {
      setVisible(false);
    }
  }

  /**
   * This class represents the main panel of the dialog.
   */
  private static class RelationshipTypePanel extends ChooserPanelBase {

    private final OptionGroup<Relationship.Type> typeSelector;

    RelationshipTypePanel() {
      // Only these three types are offered, and the buttons appear in this order.
      final Relationship.Type[] types =
          new Relationship.Type[]{
              Relationship.Type.MARRIAGE,
              Relationship.Type.PARTNERSHIP,
              Relationship.Type.RELATIONSHIP};
      this.typeSelector = new OptionGroup<>(types);
      // flowy stacks the buttons vertically, and gapy 0! leaves no gap between them.
      setLayout(new MigLayout("insets 5, gapy 0!, flowy"));
      for(final OptionButton button: this.typeSelector.getButtons()) {
        add(button);
      }
    }

    public Relationship.Type getSelectedType() {
      return this.typeSelector.getSelected();
    }

  }

}
