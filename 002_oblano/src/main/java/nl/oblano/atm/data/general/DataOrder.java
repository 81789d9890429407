package nl.oblano.atm.data.general;

/**
 * This data structure describes the order in which the date and place data have to be presented.
 */
public enum DataOrder {

  DATE_PLACE,
  PLACE_DATE;

  /**
   * Null until setActiveOrder is called; reading it earlier returns null.
   */
  private static DataOrder activeOrder;

  /**
   * Returns the active data order.
   *
   * @return the active data order
   */
  public static DataOrder getActiveOrder() {
    return activeOrder;
  }

  /**
   * Sets the active data order.
   *
   * @param order the data order to set
   */
  public static void setActiveOrder(final DataOrder order) {
    activeOrder = order;
  }

}
