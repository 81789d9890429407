package nl.oblano.atm.io.gedcom;

/**
 * This class contains the GEDCOM 7.0 export flags for material files: whether the file names are
 * written as GEDCOM paths and whether the file type is written as a media type.
 */
public final class GedcomExportFlags {

    private final boolean plainFileNames;
    private final boolean plainForms;

    /**
     * @param gedcomPath write file names as GEDCOM paths (spaces encoded)
     * @param fileType   write the FORM value as a media type instead of the file extension
     */
    public GedcomExportFlags(final boolean gedcomPath, final boolean fileType) {
        this.plainFileNames = !gedcomPath;
        this.plainForms = !fileType;
    }

    public boolean isPlainFileNames() {
        return plainFileNames;
    }

    public boolean isPlainForms() {
        return plainForms;
    }

}
