package nl.oblano.atm.data.genealogy;

/**
 * Indicates the sex of a person.
 */
public enum Sex {

    /**
     * A man.
     */
    MALE("\u2642"),

    /**
     * A woman.
     */
    FEMALE("\u2640"),

    /**
     * Intersex.
     */
    INTERSEX("\u26A5"),

    /**
     * It is unknown.
     */
    UNKNOWN("?");

    /**
     * Display glyph. UNKNOWN uses a plain question mark.
     */
    private final String symbol;

    Sex(final String s) {
        symbol = s;
    }

    public String getSymbol() {
        return symbol;
    }

}
