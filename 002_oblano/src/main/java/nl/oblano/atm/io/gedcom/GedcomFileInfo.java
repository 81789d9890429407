/*
 * Pairs the software that produced a GEDCOM file with its GEDCOM version. Both are fixed at
 * construction, and toString joins them into one readable line.
 */
package nl.oblano.atm.io.gedcom;

public class GedcomFileInfo {

    private final GedcomSoftware source;
    private final GedcomVersion version;

    public GedcomFileInfo(final GedcomSoftware source, final GedcomVersion version) {
        this.source = source;
        this.version = version;
    }

    public GedcomSoftware getSource() {
        return source;
    }

    public GedcomVersion getVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "Source: " + source + ", version: " + version;
    }

}
