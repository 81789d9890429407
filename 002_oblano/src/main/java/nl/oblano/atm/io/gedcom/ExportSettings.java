package nl.oblano.atm.io.gedcom;

import java.io.File;
import java.nio.charset.Charset;

/**
 * This class gathers information about the export to GEDCOM.
 */
public final class ExportSettings {

    private final GedcomVersion database;
    private final Charset charset;
    private final GedcomExportFlags context;
    private final GedcomSubmitter model;
    private final GedcomExportOptions exportOptions;
    private final boolean includeMedia;
    private final PatronymicFormat patronymicFormat;
    private final PortraitMaterialFormat portraitFormat;
    private final SourceMaterialFormat sourceFormat;
    private final String description;
    private final File file;

    /**
     * All values are stored as given, with no null checks. The export options object is kept by
     * reference, so later changes to it show through.
     */
    public ExportSettings(final GedcomVersion database, final Charset charset, final GedcomExportFlags context,
                          final GedcomSubmitter model, final GedcomExportOptions exportOptions,
                          final boolean includeMedia, final PatronymicFormat patronymicFormat,
                          final PortraitMaterialFormat portraitFormat, final SourceMaterialFormat sourceFormat,
                          final String description, final File file) {
        this.database = database;
        this.charset = charset;
        this.context = context;
        this.model = model;
        this.exportOptions = exportOptions;
        this.includeMedia = includeMedia;
        this.patronymicFormat = patronymicFormat;
        this.portraitFormat = portraitFormat;
        this.sourceFormat = sourceFormat;
        this.description = description;
        this.file = file;
    }

    /**
     * Returns the GedcomVersion passed as the first constructor argument.
     */
    public GedcomVersion getVersion() {
        return database;
    }

    public Charset getCharset() {
        return charset;
    }

    /**
     * Returns the GedcomExportFlags given to the constructor.
     */
    public GedcomExportFlags getFormat() {
        return context;
    }

    /**
     * Returns the GedcomSubmitter given to the constructor.
     */
    public GedcomSubmitter getSubmitter() {
        return model;
    }

    public GedcomExportOptions getOptions() {
        return exportOptions;
    }

    public boolean isDetailedNames() {
        return includeMedia;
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
        return description;
    }

    public File getFile() {
        return file;
    }

}
