package nl.oblano.atm.person.list;

/**
 * This class presents a labeled value. The displayed label consists of
 * a prefix followed by the value.
 */
public final class LabeledValue implements Comparable {

   private final String value;
   private final String label;

   /**
    * Constructs the labeled value.
    *
    * @param value     the value
    * @param label     the prefix for the value
    */
   public LabeledValue(final String value, final String label) {
      this.value = value;
      // The display text is built once. Example: value "12" with label "Nr" shows "Nr 12".
      this.label = label + " " + value;
   }

   /**
    * Returns the value.
    *
    * @return string containing the value
    */
   public String getValue() {
      return value;
   }

   /**
    * Compares labeledValues on their value.
    *
    * @param other labeledValue to be compared with
    * @return a integer indicating the comparison between both
    *         labeledValues; 1 if the other one is null
    */
   public int compareValues(final LabeledValue other) {
      // Ordering uses only the value, so items with different labels but equal values compare as
      // equal. A null other always sorts before this item.
      if (other == null) {
         return 1;
      } else {
         return value.compareTo(other.value);
      }
   }

   /**
    * Returns the label for this value.
    *
    * @return the string to display
    */
   @Override
   public String toString() {
      return label;
   }

   /**
    * Compares labeledValues on their value.
    *
    * @param o labeledValue to be compared with
    * @return a integer indicating the comparison between both
    *         labeledValues
    */
   @Override
   public int compareTo(final Object o) {
      // Comparing with anything other than a LabeledValue throws ClassCastException.
      return compareValues((LabeledValue)o);
   }

}
