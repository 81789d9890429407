package nl.oblano.atm.editor.field;

import nl.oblano.atm.MainWindow;
import nl.oblano.atm.autocomplete.ServiceType;
import nl.oblano.atm.data.general.FieldType;
import nl.oblano.messages.Literals;

/**
 * Class for a field that contains a surname prefix.
 */
public final class SurnamePrefixField extends NameField {

  /**
   * Constructor.
   * @param app reference to the application
   */
  public SurnamePrefixField(final MainWindow app) {
    // Field type and autocomplete service are both PREFIX; 7 is passed on to NameField as is.
    super(app, FieldType.PREFIX, ServiceType.PREFIX, 7);
    setTooltip(Literals.literal("Tip|SurnamePrefix"));
  }

}
