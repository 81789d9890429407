package nl.oblano.application.widgets;

import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.data.Option;
import nl.oblano.application.swing.components.TooltipPanel;
import nl.oblano.application.swing.components.ValueCheckBox;
import nl.oblano.messages.Translatable;

/**
 * This class provides a panel with a check box for each option of a list.
 * The check boxes show the options' values; applySelection writes the ticks back into the
 * options.
 */
public class ItemList
    extends TooltipPanel {

  private final List<? extends Option> items;
  private final List<ValueCheckBox> checkBoxes;
  private final Translatable title;

  /**
   * Constructs a list of check boxes, one below the other.
   *
   * @param items the options
   */
  public ItemList(final List<? extends Option> items) {
    this(null, items);
  }

  /**
   * Constructs a titled list of check boxes, one below the other.
   *
   * @param title the title, or null for none
   * @param items the options
   */
  public ItemList(final Translatable title, final List<? extends Option> items) {
    this(title, items, Orientation.VERTICAL, 1);
  }

  /**
   * Constructs a titled list of check boxes in the given number of columns.
   *
   * @param title       the title, or null for none
   * @param items       the options
   * @param orientation VERTICAL fills the columns one after the other, HORIZONTAL fills the
   *                    rows
   * @param columns     the number of columns
   */
  public ItemList(final Translatable title,
                  final List<? extends Option> items,
                  final Orientation orientation,
                  final int columns) {
    super();
    this.title = title;
    this.items = items;
    this.checkBoxes = new ArrayList<>();
    if ( orientation == Orientation.VERTICAL ) {
      // Example: 5 items in 2 columns give 3 rows, the first column holding items 1 to 3.
      final int rows = Math.max(1, (items.size() + columns - 1) / columns);
      setLayout(new MigLayout("insets 0, flowy, wrap " + rows));
    } else {
      setLayout(new MigLayout("insets 0, wrap " + columns));
    }
    for ( final Option item : items ) {
      final ValueCheckBox checkBox = new ValueCheckBox(item.getLabel(), item.getValue());
      checkBox.setEnabled(item.isEnabled());
      checkBoxes.add(checkBox);
      add(checkBox);
    }
    updateTitle();
  }

  /**
   * Shows the title again in the current language after a look and feel change.
   */
  @Override
  public void updateUI() {
    super.updateUI();
    // Runs inside the panel constructor too, before the fields are set.
    if ( checkBoxes != null ) {
      updateTitle();
    }
  }

  /**
   * Writes the ticks of the enabled check boxes into the options.
   */
  public void applySelection() {
    for ( int i = 0; i < items.size(); i++ ) {
      if ( checkBoxes.get(i).isEnabled() ) {
        items.get(i).setValue(checkBoxes.get(i).isSelected());
      }
    }
  }

  /**
   * Indicates whether a tick differs from the value of its option.
   *
   * @return true if the list has been edited since the options were last shown or applied
   */
  public boolean isModified() {
    for ( int i = 0; i < items.size(); i++ ) {
      if ( checkBoxes.get(i).isSelected() != items.get(i).getValue() ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Shows the current values and availability of the options again.
   */
  public void refresh() {
    for ( int i = 0; i < items.size(); i++ ) {
      checkBoxes.get(i).setSelected(items.get(i).getValue());
      checkBoxes.get(i).setEnabled(items.get(i).isEnabled());
    }
  }

  private void updateTitle() {
    if ( title != null ) {
      setBorder(BorderFactory.createTitledBorder(null, title.toString(),
          TitledBorder.LEADING, TitledBorder.TOP));
    }
  }

  /**
   * The order in which the check boxes fill the columns.
   */
  public enum Orientation {
    HORIZONTAL,
    VERTICAL
  }

}
