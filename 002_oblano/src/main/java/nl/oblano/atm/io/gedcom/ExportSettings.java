/*
 * Holds every choice made for one GEDCOM export in final fields: the GEDCOM version, charset,
 * export flags, submitter, option set, name detail, patronymic style, portrait and source material
 * link styles, base path and output file. All eleven values are passed to the constructor at once,
 * and each getter hands back its field unchanged, so a settings object is built complete and only
 * read afterwards.
 */
package nl.oblano.atm.io.gedcom;

import java.io.File;
import java.nio.charset.Charset;

/**
 * This class gathers information about the export to GEDCOM.
 */
public final class ExportSettings {

    private final GedcomVersion version;
    private final Charset charset;
    private final GedcomExportFlags format;
    private final GedcomSubmitter submitter;
    private final GedcomExportOptions exportOptions;
    private final boolean detailedNames;
    private final PatronymicFormat patronymicFormat;
    private final PortraitMaterialFormat portraitFormat;
    private final SourceMaterialFormat sourceFormat;
    private final String basePath;
    private final File file;

    /**
     * Values are stored without checks, so a null argument is kept as null and only shows up when
     * its getter's result is used.
     */
    public ExportSettings(final GedcomVersion version, final Charset charset, final GedcomExportFlags format,
                          final GedcomSubmitter submitter, final GedcomExportOptions exportOptions,
                          final boolean detailedNames, final PatronymicFormat patronymicFormat,
                          final PortraitMaterialFormat portraitFormat, final SourceMaterialFormat sourceFormat,
                          final String basePath, final File file) {
        this.version = version;
        this.charset = charset;
        this.format = format;
        this.submitter = submitter;
        this.exportOptions = exportOptions;
        this.detailedNames = detailedNames;
        this.patronymicFormat = patronymicFormat;
        this.portraitFormat = portraitFormat;
        this.sourceFormat = sourceFormat;
        this.basePath = basePath;
        this.file = file;
    }

    public GedcomVersion getVersion() {
        return version;
    }

    public Charset getCharset() {
        return charset;
    }

    public GedcomExportFlags getFormat() {
        return format;
    }

    public GedcomSubmitter getSubmitter() {
        return submitter;
    }

    /**
     * Returns the same GedcomExportOptions instance given to the constructor. Options switched on
     * or off through it later are therefore seen by every user of this settings object.
     */
    public GedcomExportOptions getOptions() {
        return exportOptions;
    }

    public boolean isDetailedNames() {
        return detailedNames;
    }

    public PatronymicFormat getPatronymicFormat() {
        return patronymicFormat;
    }

    public PortraitMaterialFormat getPortraitMaterialFormat() {
        return portraitFormat;
    }

    public SourceMaterialFormat getSourceMaterialFormat() {
        return sourceFormat;
    }

    public String getBasePath() {
        return basePath;
    }

    public File getFile() {
        return file;
    }

}
