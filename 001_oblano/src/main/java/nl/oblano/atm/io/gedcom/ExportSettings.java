/*
 * Bundles the inputs of a GEDCOM export into one immutable value: the database, charset, record
 * filter, reporter, options, a sources flag, patronymic and material formats, a title and the
 * target file. The constructor stores each argument as given, and each getter returns the stored
 * reference unchanged, so readers share one fixed set of settings.
 */
package nl.oblano.atm.io.gedcom;

import java.io.File;
import java.nio.charset.Charset;

public final class ExportSettings {

	private final GenealogyDatabase data;
	private final Charset charset;
	private final RecordFilter filter;
	private final ExportReporter reporter;
	private final GedcomExportOptions options;
	private final boolean withSources;
	private final PatronymicFormat patronymicFormat;
	private final MaterialFormat materialFormat;
	private final String title;
	private final File file;

	public ExportSettings(
			GenealogyDatabase data,
			Charset charset,
			RecordFilter filter,
			ExportReporter reporter,
			GedcomExportOptions options,
			boolean withSources,
			PatronymicFormat patronymicFormat,
			MaterialFormat materialFormat,
			String title,
			File file) {
		// All fields are final and are assigned only here, with no null checks, so a null argument
		// is kept and only shows up when a getter's result is used.
		this.data = data;
		this.charset = charset;
		this.filter = filter;
		this.reporter = reporter;
		this.options = options;
		this.withSources = withSources;
		this.patronymicFormat = patronymicFormat;
		this.materialFormat = materialFormat;
		this.title = title;
		this.file = file;
	}


	public GenealogyDatabase getData() {
		return data;
	}

	public Charset getCharset() {
		return charset;
	}

	public RecordFilter getFilter() {
		return filter;
	}

	public ExportReporter getReporter() {
		return reporter;
	}

	public GedcomExportOptions getOptions() {
		return options;
	}

	public boolean isWithSources() {
		return withSources;
	}

	public PatronymicFormat getPatronymicFormat() {
		return patronymicFormat;
	}

	public MaterialFormat getMaterialFormat() {
		return materialFormat;
	}

	public File getFile() {
		return file;
	}

	public String getTitle() {
		return title;
	}
}
