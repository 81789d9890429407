package nl.oblano.messages;

import java.text.ParseException;
import java.text.RuleBasedCollator;

/**
 * This class is a collator in which accented letters are handled in a satisfactory way.
 * <p>Note that the <code>compare(String lhs, String rhs)</code> method is overridden
 * to handle <code>null</code> arguments.</p>
 */

public final class AccentCollator extends RuleBasedCollator {

    /**
     * The holder class is initialised on the first call, and the JVM runs its static block only
     * once. If the rules fail to parse, this returns null.
     */
    public static AccentCollator getInstance() {
        return CollatorHolder.INSTANCE;
    }

    /**
     * This class supports the lazy generation of an actual collator instance.
     */
    private static class CollatorHolder {

        private static AccentCollator INSTANCE;

        static {
            // A parse failure leaves INSTANCE null instead of failing class loading.
            try {
                INSTANCE = new AccentCollator();
            } catch(final Exception ignored) {
                // Ignore
            }
        }

    }

    private AccentCollator() throws ParseException {
        super("< A , \u00C0 , \u00C1 , \u00C2 , \u00C3 , \u00C4 , \u00C5 , \u00C6 " +
                "< B " +
                "< C , \u00C7 " +
                "< D " +
                "< E , \u00C8 , \u00C9 , \u00CA , \u00CB " +
                "< F " +
                "< G " +
                "< H " +
                "< I , \u00CC , \u00CD , \u00CE , \u00CF " +
                "< J " +
                "< K " +
                "< L " +
                "< M " +
                "< N " +
                "< O , \u00D2 , \u00D3 , \u00D4 , \u00D5 , \u00D6 , \u00D8 " +
                "< P " +
                "< Q " +
                "< R " +
                "< S " +
                "< T " +
                "< U , \u00D9 , \u00DA , \u00DB , \u00DC " +
                "< V " +
                "< W " +
                "< X " +
                "< Y " +
                "< Z " +
                "< a , \u00E0 , \u00E1 , \u00E2 , \u00E3 , \u00E4 , \u00E5 , \u00E6 " +
                "< b " +
                "< c , \u00E7 " +
                "< d " +
                "< e , \u00E8 , \u00E9 , \u00EA , \u00EB " +
                "< f " +
                "< g " +
                "< h " +
                "< i , \u00EC , \u00ED , \u00EE , \u00EF " +
                "< j " +
                "< k " +
                "< l " +
                "< m " +
                "< n " +
                "< o , \u00F2 , \u00F3 , \u00F4 , \u00F5 , \u00F6 , \u00F8 " +
                "< p " +
                "< q " +
                "< r " +
                "< s , \u00DF " +
                "< t " +
                "< u , \u00F9 , \u00FA , \u00FB , \u00FC " +
                "< v " +
                "< w " +
                "< x " +
                "< y " +
                "< z");
    }

    /**
     * This implementation of the method <code>compare</code> accepts null values.
     *
     * @param lhs source <code>String</code>.
     * @param rhs <code>String</code> to compare to source.
     *
     * @return Positive integer if source > target;
     * 0 if source = target; negative integer if source < target.
     */
    @Override
    public int compare(final String lhs, final String rhs) {
        // Null sorts before any non-null string, and two nulls are equal. For example,
        // compare(null, "a") is -1 and compare("a", null) is 1.
        if(lhs == null || rhs == null) {
            return lhs == null ? rhs == null ? 0 : -1 : 1;
        }
        return super.compare(lhs, rhs);
    }

}
