/*
 * Lists known programs that write GEDCOM, identified from the header's SOUR value, each with flags
 * for GEDCOM 5.5 or 5.5.1 and for 7.0. fromSoftwareName checks the constants in declaration order
 * and returns the first one that matches, falling back to UNKNOWN, so a name listed earlier wins
 * any prefix overlap.
 */
package nl.oblano.atm.io.gedcom;

public enum GedcomSoftware {

    /**
     * Each constant carries the name matched against SOUR, then the 5.5 flag, then the 7.0 flag.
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
    GENS_DATA_PRO("GensDataPro", true, true),
    GRAMPS("Gramps", true, false),
    HAZA_21("Haza-21", true, false),
    HUMOGEN("HuMo-genealogy", true, true),
    LEGACY("Legacy", true, false),
    MY_HERITAGE("MYHERITAGE", true, false),
    MY_FAMILY_TREE("MyFamilyTree", true, false),
    OEDIPUS_II("OEDIPUS_II", true, false),
    PAF("PAF", true, false),
    PRO_GEN("PRO-GEN", true, false),
    REUNION("Reunion", true, false),
    SYNIUM_FAMILY_TREE("SyniumFamilyTree", true, false),
    TMG("TMG", true, false),

    UNKNOWN("???", false, false);


    private final String name;
    private final boolean supportsGedcom55;
    private final boolean supportsGedcom70;

    GedcomSoftware(final String name, final boolean gedcom55, final boolean gedcom70) {
        this.name = name;
        this.supportsGedcom55 = gedcom55;
        this.supportsGedcom70 = gedcom70;
    }

    public String getName() {
        return name;
    }

    /**
     * '5.5' and '5.5.1' use the 5.5 flag, and '7.0' or any '7.0.' version uses the 7.0 flag. Any
     * other version, such as '5.6', gives false.
     */
    public boolean supportsVersion(final String version) {
        if (version.equals("5.5") || version.equals("5.5.1")) {
            return supportsGedcom55;
        } else if (version.equals("7.0") || version.startsWith("7.0.")) {
            return supportsGedcom70;
        } else {
            return false;
        }
    }

    /**
     * Returns the supported genealogy software type by name.
     *
     * @param softwareName the required software type name
     * @return the supported genealogy software type or UNKNOWN
     */
    public static GedcomSoftware fromSoftwareName(final String softwareName) {
        if (softwareName == null) {
            return UNKNOWN;
        }
        for (final GedcomSoftware elm : GedcomSoftware.class.getEnumConstants()) {
            if (elm.matchesName(softwareName)) {
                return elm;
            }
        }
        return UNKNOWN;
    }

    /**
     * Matches case-insensitively in three ways: exact equality, prefix (so 'Legacy8' matches
     * Legacy), or equality after removing spaces (so 'Gens Data Pro' matches GensDataPro).
     */
    private boolean matchesName(final String softwareName) {
        if (softwareName.equalsIgnoreCase(name)) {
            return true;
        }
        if (softwareName.toLowerCase().startsWith(name.toLowerCase())) {
            return true;
        }
        if (softwareName.replace(" ", "").equalsIgnoreCase(name)) {
            return true;
        }
        return false;
    }

}
