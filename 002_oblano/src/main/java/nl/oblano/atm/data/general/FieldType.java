package nl.oblano.atm.data.general;

/**
 * This type defines the data fields whose values can be listed, completed and maintained over
 * the whole family tree.
 */
public enum FieldType {

  GIVEN_NAME,
  NICKNAME,
  PREFIX,
  SURNAME,
  PATRONYMIC,
  CAUSE_OF_DEATH,
  STREET,
  PLACE,
  COUNTRY,
  RELIGION,
  EDUCATION,
  OCCUPATION,
  FUNCTION,
  HONOUR,
  TITLE,
  PROPERTY,
  ADDRESS,
  CATEGORY,
  SOURCE,
  MATERIAL;

  /**
   * Returns the field types that have a field maintenance action.
   *
   * @return the field types that can be maintained
   */
  public static FieldType[] getMaintenanceTypes() {
    return values();
  }

}
