package nl.oblano.application.widgets;

import javax.swing.JCheckBox;

import nl.oblano.application.data.ApplicationSettings;
import nl.oblano.application.data.KeyedOption;
import nl.oblano.application.swing.components.ValueCheckBox;

/**
 * This class provides a check box for one option of the application settings.
 * The check box shows the option's label; load and save copy the value between the settings and
 * the check box.
 */
public class SettingCheckBox {

  private final ApplicationSettings settings;
  private final String key;
  private final ValueCheckBox checkBox;

  /**
   * Constructs a check box for an option.
   *
   * @param settings the settings holding the option
   * @param key      the key of the option; it must be a known option
   */
  public SettingCheckBox(final ApplicationSettings settings, final String key) {
    this.settings = settings;
    this.key = key;
    final KeyedOption option = settings.getOption(key);
    checkBox = new ValueCheckBox(option.getLabel(), option.getValue());
  }

  /**
   * Returns the check box to be added to a panel.
   *
   * @return the check box
   */
  public JCheckBox getCheckBox() {
    return checkBox;
  }

  /**
   * Shows the value of the option in the check box.
   */
  public void load() {
    checkBox.setSelected(settings.getOptionValue(key));
  }

  /**
   * Stores the tick of the check box as the value of the option.
   */
  public void save() {
    settings.setOptionValue(key, checkBox.isSelected());
  }

}
