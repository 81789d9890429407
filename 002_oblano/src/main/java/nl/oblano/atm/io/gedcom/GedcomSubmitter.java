package nl.oblano.atm.io.gedcom;

/**
 * This class contains the name and email address of the submitter of a GEDCOM file (SUBM record).
 */
public final class GedcomSubmitter {

    private final String name;
    private final String email;

    /**
     * Both values may be null.
     */
    public GedcomSubmitter(final String name, final String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

}
