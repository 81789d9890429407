/*
 * Lists the GEDCOM versions the reader recognises. Only 7.0 fixes a charset (UTF-8), which
 * GedcomLoader.detectCharset uses when the header has no CHAR line.
 */
package nl.oblano.atm.io.gedcom;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public enum GedcomVersion {

    VERSION_5_5("5.5", null),
    VERSION_5_5_1("5.5.1", null),
    VERSION_7_0("7.0", StandardCharsets.UTF_8);


    private final String versionNumber;
    private final Charset charset;

    GedcomVersion(final String versionNumber, final Charset charset) {
        this.versionNumber = versionNumber;
        this.charset = charset;
    }

    public String getVersionNumber() {
        return versionNumber;
    }

    public Charset getCharset() {
        return charset;
    }

    /**
     * Matches '5.5' and '5.5.1' exactly. '7.0' or any '7.0.' version such as '7.0.14' maps to
     * VERSION_7_0, and anything else gives null.
     */
    public static GedcomVersion fromVersionNumber(final String versionNumber) {
        if (versionNumber.equals(VERSION_5_5.getVersionNumber())) {
            return VERSION_5_5;
        }
        if (versionNumber.equals(VERSION_5_5_1.getVersionNumber())) {
            return VERSION_5_5_1;
        }
        if (versionNumber.equals(VERSION_7_0.getVersionNumber()) || versionNumber.startsWith("7.0.")) {
            return VERSION_7_0;
        }
        return null;
    }

    /**
     * Builds a new array on each call and leaves out 5.5, although fromVersionNumber still
     * recognises it.
     */
    public static GedcomVersion[] getSupportedVersions() {
        return new GedcomVersion[]{
                VERSION_5_5_1,
                VERSION_7_0
        };
    }

}
