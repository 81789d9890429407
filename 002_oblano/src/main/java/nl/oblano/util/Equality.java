package nl.oblano.util;

import java.util.Arrays;

/**
 * Tests if two objects are equal.
 *
 */
public class Equality {

    /**
     * Tests to see if two objects are equal. Handles nulls.
     * @param val1 the first object
     * @param val2 the second object
     * @return boolean true if object 1 is equal to object 2; false otherwise
     */
    public static boolean equal(final Object val1, final Object val2) {
        // Two nulls are equal; one null and one value are not.
        if (val1 == null || val2 == null) {
            return val1 == null && val2 == null;    // not equal when one is null and the other not
        }

        // Identity shortcut, which also covers the same array instance.
        if (val1 == val2) {
            return true;
        }

        // Arrays compare element by element with equals, one level deep; two String[]{"a"} are
        // equal.
        if (val1 instanceof Object[] && val2 instanceof Object[]) {
            return Arrays.equals((Object[])val1, (Object[])val2);
        }
        if (val1.getClass().isArray() && val2.getClass().isArray()) {
            return Arrays.deepEquals(new Object[] {val1}, new Object[] {val2});
        }

        return val1.equals(val2);
    }

    /**
     * Tests to see if two char arrays are equal. Handles nulls.
     * @param c1 the first char array
     * @param c2 the second char array
     * @return boolean
     */
    public static boolean equalChars(final char[] c1, final char[] c2) {
        // Same null rule as equal: both null counts as equal.
        if (c1 == null || c2 == null) {
            return c1 == null && c2 == null;
        }
        if (c1.length != c2.length) {
            return false;
        }
        for (int i = 0; i < c1.length; i++) {
            if (c1[i] != c2[i]) {
                return false;
            }
        }
        return true;
    }
}
