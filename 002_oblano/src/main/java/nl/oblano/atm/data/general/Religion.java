package nl.oblano.atm.data.general;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for defining a religion with a name and an abbreviation.
 */
public final class Religion {

    /**
     * There is no equals or hashCode, so instances compare by identity.
     */
    private final String name;
    private final String abbreviation;

    /**
     * Constructor.
     * @param name          the name of the religion
     * @param abbreviation  the abbreviation of the religion
     */
    public Religion( final String name, final String abbreviation ) {
        this.name = name;
        this.abbreviation = abbreviation;
    }

    /**
     * Returns the name of the religion.
     * @return the name of the religion
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the abbreviation of the religion.
     * @return the abbreviation of the religion
     */
    public String getAbbreviation() {
        return abbreviation;
    }

    /**
     * The list is filled once at class load, and getReligions returns this same list. Callers must
     * not modify it, because every later caller would see the change.
     */
    private static final List<Religion> religions = new ArrayList<>();

    static {
        // Names are lower case and listed alphabetically, and each abbreviation is unique. New
        // entries should keep both rules.
        religions.add( new Religion( "doopsgezind", "DG" ) );
        religions.add( new Religion( "evangelisch", "EV" ) );
        religions.add( new Religion( "evangelisch luthers", "EL" ) );
        religions.add( new Religion( "gereformeerd", "G" ) );
        religions.add( new Religion( "hervormd", "H" ) );
        religions.add( new Religion( "joods", "J" ) );
        religions.add( new Religion( "nederduits gereformeerd", "NG" ) );
        religions.add( new Religion( "nederlands hervormd", "NH" ) );
        religions.add( new Religion( "oud-katholiek", "OK" ) );
        religions.add( new Religion( "presbyteriaans", "PB" ) );
        religions.add( new Religion( "remonstrants", "RE" ) );
        religions.add( new Religion( "rooms-katholiek", "RK" ) );
        religions.add( new Religion( "waals gereformeerd", "WG" ) );
    }

    /**
     * Returns the available religions.
     * @return the available religions
     */
    public static List<Religion> getReligions() {
        return religions;
    }

}
