package nl.oblano.atm.gedcom;

/**
 * This enum holds the list of applications that can create GEDCOM files.
 * Association with versions is only done in a few cases.
 */
public enum GedcomSoftware {

    /**
     * The name is matched against the SOUR value of the header. The two flags tell support for
     * 5.5/5.5.1 and for 7.0.
     */
    ATM("AncestorTreeManager", true, true),
    AHNENFORSCHER("Ahnenforscher", true, false),
    ALDFAER("ALDFAER", true, true),
    ANCESTRIS("ANCESTRIS", true, false),
    ANCESTRY("Ancestry.com Family Trees", true, false),
    FAMILY_HISTORIAN("FAMILY_HISTORIAN", true, false),
    FTM("FTM", true, false),
    GENEAAL("Geneaal", true, false),
    GENE_WEB("GeneWeb", true, false),
    GENI("Geni.com", true, false),
    GENS_DATA_PRO("GensDataPro", true, false),
    GRAMPS("Gramps", true, false),
    HAZA_21("Haza-21", true, false),
    LEGACY("Legacy", true, false),
    MY_HERITAGE("MYHERITAGE", true, false),
    MY_FAMILY_TREE("MyFamilyTree", true, false),
    OEDIPUS_II("OEDIPUS_II", true, false),
    PAF("PAF", true, false),
    PRO_GEN("PRO-GEN", true, false),
    REUNION("Reunion", true, false),
    SYNIUM_FAMILY_TREE("SyniumFamilyTree", true, false),
    TMG("TMG", true, false),

    /**
     * UNKNOWN also takes part in matching, so a SOUR value of "???" maps here as well. It supports
     * no version.
     */
    UNKNOWN("???", false, false);


    private final String name;

    private final boolean supportsVersion55;

    private final boolean supportsVersion70;


    GedcomSoftware(final String name, final boolean supportsVersion55, final boolean supportsVersion70) {
        this.name = name;
        this.supportsVersion55 = supportsVersion55;
        this.supportsVersion70 = supportsVersion70;
    }

    public String getName() {
        return name;
    }

    public boolean supportsVersion(final String version) {
        // 5.5 and 5.5.1 share one flag. Any other string, e.g. "7.0.1", gives false, and a null
        // version throws a NullPointerException.
        if ( version.equals("5.5") || version.equals("5.5.1") ) {
            return supportsVersion55;
        } else if ( version.equals("7.0") ) {
            return supportsVersion70;
        }
        return false;
    }

    public static GedcomSoftware fromName(final String name) {
        if ( name == null ) {
            return GedcomSoftware.UNKNOWN;
        }

        // Constants are tried in declaration order and the first match wins. Because of the prefix
        // rule, an earlier shorter name can claim a longer one.
        for ( final GedcomSoftware g : GedcomSoftware.class.getEnumConstants() ) {
            if ( g.matchesName(name) ) {
                return g;
            }
        }
        return GedcomSoftware.UNKNOWN;
    }

    /**
     * Compares the name that was read from the GEDCOM file with the name of the software.
     * @param nameFromFile The name that was read from the GEDCOM file.
     * @return true if the names match.
     */
    private boolean matchesName(final String nameFromFile) {

        // Check exact match
        if ( nameFromFile.equalsIgnoreCase(name) ) {
            return true;
        }

        // Check if the name from the file starts with the name of the software
        if ( nameFromFile.toLowerCase().startsWith(name.toLowerCase()) ) {
            return true;
        }

        // Check if the name from the file without spaces matches the name of the software
        //noinspection RedundantIfStatement
        if ( nameFromFile.replace(" ", "").equalsIgnoreCase(name) ) {
            return true;
        }

        return false;
    }

}
