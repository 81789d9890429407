/*
 * Wraps a version string; getVersion reports "1.5" while none is set or after setting null.
 */
package nl.oblano.atm.data.genealogy;

public final class GedcomVersion {

    private String version;


    public String getVersion() {
        if (version == null) {
            return "1.5";
        } else {
            return version;
        }
    }


    public void setVersion(String version) {
        this.version = version;
    }

}
