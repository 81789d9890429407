/*
 * Kinds of pedigree link, each tied to a fixed integer code from 0 to 4 that getCode returns and
 * fromCode maps back.
 */
package nl.oblano.atm.io.gedcom;

public enum PedigreeType {

    NONE(0),
    BIRTH(1),
    ADOPTED(2),
    FOSTER(3),
    OTHER(4);

    private final int code;


    PedigreeType(final int code)
    {
        this.code = code;
    }


    public int getCode()
    {
        return code;
    }


    /**
     * Any code outside 0 to 4, such as 7, gives null, so callers must check the result.
     */
    public static PedigreeType fromCode(final int code)
    {
        if (code == 0)
        {
            return NONE;
        }
        else if (code == 1)
        {
            return BIRTH;
        }
        else if (code == 2)
        {
            return ADOPTED;
        }
        else if (code == 3)
        {
            return FOSTER;
        }
        else if (code == 4)
        {
            return OTHER;
        }
        else
        {
            return null;
        }
    }

}
