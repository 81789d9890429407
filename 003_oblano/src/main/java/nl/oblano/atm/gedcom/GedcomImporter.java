/*
 * Abstract base for GEDCOM importers that turns parsed GEDCOM records into genealogy model
 * objects. importFile resets the per-import state, reads and corrects the lines, detects the
 * producing software and registers the ignored tags, then returns the corrected line map for a
 * subclass to parse. The helpers convert records into dates, publication types, parent types,
 * material, sources and notes, and attach them to persons and families held in database. The
 * sources, notes and mediaObjects maps are looked up by GEDCOM reference ID. ownerSources and
 * materialReferences collect results that are handled later, and handleMaterialReferences flushes
 * the collected material through storeEventMaterial.
 */
package nl.oblano.atm.gedcom;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import nl.oblano.atm.data.general.GedcomVersion;
import nl.oblano.atm.data.genealogy.Event;
import nl.oblano.atm.data.genealogy.DateTime;
import nl.oblano.atm.data.genealogy.DateValue;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Genealogy2;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteType;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.PublicationType;
import nl.oblano.atm.data.genealogy.QualityLink;
import nl.oblano.atm.data.genealogy.Record;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceDetails;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.genealogy.Time;
import nl.oblano.atm.kinship.AssociationSorter;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.exception.AppException;
import nl.oblano.text.Messages;
import nl.oblano.zip.Uris;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class GedcomImporter {

	protected static final Logger logger = LoggerFactory.getLogger(GedcomImporter.class);

	protected static GedcomVersion dataVersion;

	/**
	 * Holds the detected producing software, set in importFile and falling back to UNKNOWN when
	 * detection throws.
	 */
	protected GedcomSoftware gedcomVersion;
	protected Genealogy2 database;
	/**
	 * Record that getPublicationType and readMaterial attach notes and unsupported tags to;
	 * importFile resets it to null, so a subclass must set it before calling those methods.
	 */
	protected Record currentOwner;

	/**
	 * Keyed by GEDCOM reference ID; importFile sets these to empty immutable maps, so lookups
	 * return null until a subclass assigns the maps built by readNotes or readMediaObjects.
	 */
	protected Map<Integer, Source> sources;
	protected Map<Integer, Note> notes;
	protected Map<Integer, MediaGroup> mediaObjects;

	/**
	 * Filled by addSource with URL or material sources only, grouped per owner record.
	 */
	protected Map<Record, List<Source>> ownerSources;
	/**
	 * Material found by storeMaterialReference, grouped per owner and event until
	 * handleMaterialReferences stores each group in one pass.
	 */
	private Map<MaterialKey, List<MaterialReference>> materialReferences;


	/**
	 * Must run before any other method here, because it creates the database and the maps they
	 * use. The returned map is the corrected line map from GedcomMigrator, not the raw lines.
	 */
	protected TreeMap<Integer, String> importFile(final File f) throws AppException {

		database = new Genealogy2();
		currentOwner = null;
		// Immutable empty maps: a subclass has to replace these fields rather than put entries
		// into them.
		sources = Collections.emptyMap();
		notes = Collections.emptyMap();
		mediaObjects = Collections.emptyMap();

		ownerSources = new HashMap<>();
		materialReferences = new HashMap<>();

		// Read the file
		final List<String> lines = GedcomLoader.readLines(f);

		// Correct the GEDCOM lines, if needed
		final TreeMap<Integer, String> gedcomLineMap = GedcomMigrator.correctLineMap(lines);

		// Clears GedcomMigrator's static state after the line correction and before software
		// detection and tag setup for this import.
		GedcomMigrator.clearState();

		// Detect the GEDCOM software
		try {
			// Any exception during detection falls back to UNKNOWN, so an unrecognised header
			// never stops the import.
			gedcomVersion = GedcomMigrator.detectSoftware(lines);
		} catch (final Exception ex) {
			gedcomVersion = GedcomSoftware.UNKNOWN;
		}
		// Static setter, so the detected software applies to every GedcomLine from here on, not
		// just to this importer.
		GedcomLine.setSoftware(gedcomVersion);

		// Set the supported tags
		GedcomMigrator.setSupportedTags(getIgnoredTags(gedcomVersion));

		return gedcomLineMap;

	}

	/**
	 * Returns the tags to skip for the detected software; importFile passes them to
	 * GedcomMigrator.setSupportedTags.
	 */
	protected abstract List<String> getIgnoredTags(GedcomSoftware gedcomVersion);

	/**
	 * Logs one warning per distinct data type, naming the line of its first occurrence. For
	 * example, records with types A, A, B give two warnings: A with the first record's line and B
	 * with the third's.
	 */
	protected static void warnUnsupportedDataTypes(final GedcomRecordGroup group) {
		final List<String> unsupportedDataValues = new ArrayList<>();
		for (final GedcomRecord gedcomRecord: group.getRecords()) {
			final String value = gedcomRecord.getLine().getDataType();
			if (!unsupportedDataValues.contains(value)) {
				logger.warn(Messages.translate("Msg|Gedcom|UnsupportedDataTypes", value, gedcomRecord.getLine().getLineNumber()));
				unsupportedDataValues.add(value);
			}
		}
	}

	/**
	 * Maps a fixed set of event tags to translated category names; every other tag returns null,
	 * so callers can tell that no category applies.
	 */
	protected static String getCategoryName(final String tag) {
		return switch (tag) {
			case "ADOP" -> Messages.translate("Text|Category|Adoption");
			case "CENS" -> Messages.translate("Text|Category|Census");
			case "EMIG" -> Messages.translate("Text|Category|Emigration");
			case "FCOM" -> Messages.translate("Text|Category|FirstCommunion");
			case "GRAD" -> Messages.translate("Text|Category|Graduation");
			case "IMMI" -> Messages.translate("Text|Category|Immigration");
			case "NATI" -> Messages.translate("Text|Category|Nationality");
			case "NATU" -> Messages.translate("Text|Category|Naturalization");
			case "PROB" -> Messages.translate("Text|Category|Probate");
			case "RETI" -> Messages.translate("Text|Category|Retirement");
			case "WILL" -> Messages.translate("Text|Category|Will");
			default -> null;
		};
	}

	/**
	 * Any _HIDDEN child makes the result INTERNAL, wherever it appears among the children.
	 */
	protected static NoteType getVisibility(final GedcomRecord gedcomRecord) {
		for (final GedcomRecord c: gedcomRecord.getChildren()) {
			if (c.getLine().getTag().equals("_HIDDEN")) {
				return NoteType.INTERNAL;
			}
		}
		// Default
		return NoteType.PERSON;
	}

	/**
	 * Only the first PEDI or _PEDI child decides the result. Its uppercased value is first matched
	 * as a ParentType constant name, then by prefix. For example, "adopted" matches ADOPTED
	 * directly, "ADOPTION" falls through to the prefix test and also gives ADOPTED, and "step"
	 * gives OTHER. Without such a child the result is NONE.
	 */
	protected static ParentType getParentType(final GedcomRecord gedcomRecord) {

		for (final GedcomRecord child: gedcomRecord.getChildren()) {

			final GedcomLine gedcomLine = child.getLine();

			if (gedcomLine.getTag().equals("PEDI") || gedcomLine.getTag().equals("_PEDI")) {

				final String value = gedcomLine.getValue().toUpperCase();

				ParentType parentType = null;
				try {
					// valueOf throws for any value that is not a constant name; the exception is
					// swallowed so that the prefix rules below apply.
					parentType = Enum.valueOf(ParentType.class, value);
				} catch (final Exception ignore) {
				}

				if (parentType == null) {
					if (value.startsWith("ADOP")) {
						parentType = ParentType.ADOPTED;
					} else if (value.startsWith("FOSTER")) {
						parentType = ParentType.FOSTER;
					} else {
						parentType = ParentType.OTHER;
					}
				}

				return parentType;

			}

		}

		return ParentType.NONE;

	}

	/**
	 * Returns a DateTime only when a DATE child yields a valid date, otherwise null. The time
	 * defaults to midnight. An exception on one child is logged and the remaining children are
	 * still read.
	 */
	protected static DateTime parseDate(final GedcomRecord eventGedcomRecord) {

		DateValue dateValue = null;
		Time time = new Time(0, 0, 0);

		for (final GedcomRecord c: eventGedcomRecord.getChildren()) {

			final GedcomLine cGedcomLine = c.getLine();

			try {

				// Date value
				if (cGedcomLine.getTag().equals("DATE")) {
					// The null check makes the first DATE child with a value win; later DATE
					// values are ignored.
					if (dateValue == null && cGedcomLine.getValue() != null) {
						dateValue = GedcomValueParser.parseDate(cGedcomLine.getValue());
					}
					
					for (final GedcomRecord dGedcomRecord: c.getChildren()) {
						final GedcomLine dGedcomLine = dGedcomRecord.getLine();
						if (dGedcomLine.getTag().equals("TIME")) {
							// TIME is read under every DATE child, including ones whose date was
							// skipped, so the last TIME found wins.
							time = GedcomValueParser.parseTime(dGedcomLine.getValue());
						}
					}
					
				}

			} catch (final Exception ex) {
				logger.error(Messages.translate("Msg|ErrorHandlingLine", cGedcomLine.getLineNumber()), ex);
			}

		}

		if (dateValue != null && dateValue.isValid()) {
			return new DateTime(dateValue, time);
		}

		return null;

	}

	/**
	 * Splits the record's own value on single spaces: the first three tokens form the date and an
	 * optional fourth token the time. For example, "12 MAR 1901 14:30" gives date "12 MAR 1901"
	 * and time "14:30", while "MAR 1901" gives null. Unlike parseDate, exceptions are not caught
	 * here and the date is not checked with isValid.
	 */
	protected static DateTime parseDateValue(final GedcomRecord eventGedcomRecord) {

		Time time = new Time(0, 0, 0);

		final String[] eventParts = eventGedcomRecord.getLine().getValue().split(" ");
		if (eventParts.length > 2) {
			
			final DateValue dateValue = GedcomValueParser.parseDate(eventParts[0] + " " + eventParts[1] + " " + eventParts[2]);
			if (eventParts.length > 3) {
				time = GedcomValueParser.parseTime(eventParts[3]);
			}
			
			return new DateTime(dateValue, time);
			
		}

		return null;

	}

	/**
	 * An objection outranks consent: with both _PUBLISH and _OBJECTION present the result is
	 * EXCLUDE. Referenced NOTE or SNOTE texts are copied as internal notes onto currentOwner as a
	 * side effect. An exception on one child is logged and the loop continues.
	 */
	protected PublicationType getPublicationType(final GedcomRecord gedcomRecord) {

		boolean consentToPublish = false;
		boolean objectionAgainstPublication = false;

		for (final GedcomRecord c: gedcomRecord.getChildren()) {

			final GedcomLine gedcomLine = c.getLine();

			try {

				// Publish
				if (gedcomLine.getTag().equals("_PUBLISH")) {
					consentToPublish = true;
				}

				// Objection
				else if (gedcomLine.getTag().equals("_OBJECTION")) {
					objectionAgainstPublication = true;
				}
				// Note
				else if (gedcomLine.getTag().equals("NOTE") || gedcomLine.getTag().equals("SNOTE")) {
					// Looks up the shared notes map, so readNotes results must already be assigned
					// to notes.
					final Note note = notes.get(gedcomLine.getReferenceId());
					GedcomMigrator.addNote(currentOwner, NoteType.INTERNAL, note.getText());
				}

			} catch (final Exception ex) {
				logger.error(Messages.translate("Msg|ErrorHandlingLine", gedcomLine.getLineNumber()), ex);
			}

		}

		if (objectionAgainstPublication) {
			return PublicationType.EXCLUDE;
		} else if (consentToPublish) {
			return PublicationType.CONSENT;
		} else {
			return PublicationType.STANDARD;
		}

	}

	/**
	 * Only CONT children are appended, joined with ", " rather than line breaks. For example,
	 * "Main St" with a CONT child "Springfield" becomes "Main St, Springfield" before cleanText is
	 * applied.
	 */
	protected static String getConcatenatedText(final GedcomRecord levelRecord) {

		String value = levelRecord.getLine().getValue();

		for (final GedcomRecord subLevelRecord: levelRecord.getChildren()) {
			final GedcomLine gedcomLine = subLevelRecord.getLine();
			try {
				if (gedcomLine.getTag().equals("CONT")) {
					value += ", " + gedcomLine.getValue();
				}
			} catch (final Exception ex) {
				logger.error(Messages.translate("Msg|ErrorHandlingLine", gedcomLine.getLineNumber()), ex);
			}
		}

		return AssociationSorter.cleanText(value);

	}

	/**
	 * Links the referenced person as a partner of the family even when the person's own partner
	 * family IDs do not list it; that mismatch only produces a warning naming the husband or wife
	 * side. Every quality child adds one link between husband and wife, and other children go to
	 * handleUnsupportedTag.
	 */
	protected void connectPartner(final Family family, final GedcomRecord gedcomRecord) {

		final String t = gedcomRecord.getLine().getTag();
		final Person p = database.getPerson(gedcomRecord.getLine().getReferenceId());
		if (!p.getPartnerFamilyIds().contains(family.getId())) {
			if (t.equals("HUSB")) {
				logger.warn(Messages.translate("Msg|Gedcom|HusbandInconsistency", EventTexts.describeEntity(p), family.getIdName()));
			} else {// WIFE
				logger.warn(Messages.translate("Msg|Gedcom|WifeInconsistency", EventTexts.describeEntity(p), family.getIdName()));
			}
		}

		p.addPartnerFamily(family);

		for (final GedcomRecord c: gedcomRecord.getChildren()) {

			final GedcomLine gedcomLine = c.getLine();

			// _QUALITY must match exactly, but any tag starting with _QUAY counts.
			if (gedcomLine.getTag().equals("_QUALITY") || gedcomLine.getTag().startsWith("_QUAY")) {
				family.loadQualityLink(new QualityLink(family.getHusband(), family.getWife()));
			} else {
				GedcomMigrator.handleUnsupportedTag(family, c);
			}

		}

	}

	/**
	 * Resolves a child that is already attached to a parent family. The child's parent family IDs
	 * map a family ID to a parent type code, the same code addParentTypeFact decodes. When this
	 * family is listed and the connected one is not, the child leaves the connected family and
	 * joins this one. In the reverse case the child stays put and only gets parent-type notes.
	 * When both or neither are listed, the codes are compared as described below.
	 */
	protected void connectChild(final Family family, final GedcomRecord gedcomRecord) {

		final Person childPerson = database.getPerson(gedcomRecord.getLine().getReferenceId());

		// DEBUG CODE START >>>
		if (logger.isDebugEnabled() && childPerson.getParentFamilyIds().size() != 1) {
			logger.debug("Problem connecting child - parent family IDs: " + childPerson.getParentFamilyIds());
		}
		// >>> DEBUG CODE END

		if ((childPerson.getParentFamilyIds().containsKey(family.getId())
			|| childPerson.getParentFamilyIds().isEmpty())
			&& childPerson.getParentFamily() != null) {
			
			boolean keepFamily = false;
			final Family connectedFamily = childPerson.getParentFamily();

			if (childPerson.getParentFamilyIds().containsKey(family.getId())
				&& !childPerson.getParentFamilyIds().containsKey(connectedFamily.getId())) {
				// Here keepFamily true means the child is moved to this family; it is false when
				// the existing connection is kept.
				keepFamily = true;
			} else if (!childPerson.getParentFamilyIds().containsKey(family.getId())
				&& childPerson.getParentFamilyIds().containsKey(connectedFamily.getId())) {
				keepFamily = false;
			} else {
				
				// When no IDs are listed, both lookups return null and Objects.equals treats them
				// as equal.
				final Integer gedcomId = childPerson.getParentFamilyIds().get(family.getId());
				final Integer connectedGedcomId = childPerson.getParentFamilyIds().get(connectedFamily.getId());

				if (Objects.equals(gedcomId, connectedGedcomId)) {
					// With equal codes, the new family wins only if it has more partners and
					// shares a partner with the connected family. For example, a connected family
					// holding only the mother loses to a new family holding both mother and
					// father.
					if (connectedFamily.getPartners().size() < family.getPartners().size()
						&& (family.getPartners().contains(connectedFamily.getHusband())
						|| family.getPartners().contains(connectedFamily.getWife()))) {
						keepFamily = true;
					} else {
						keepFamily = false;
					}
				} else {
					// With different codes, the lower code wins for the new family.
					keepFamily = gedcomId < connectedGedcomId;
				}

			}

			if (keepFamily) {
				connectedFamily.removeQualityLinks(childPerson);
				connectedFamily.removeChild(childPerson);
				logger.warn(Messages.translate("Msg|Gedcom|ChildNotConnectedToFamily",
					EventTexts.describeEntity(childPerson), connectedFamily));
			} else {
				// The rejected family still records the parentage as notes, but the child is not
				// loaded into it.
				addParentTypeFact(childPerson, family);
				logger.warn(Messages.translate("Msg|Gedcom|ChildNotConnectedToFamily",
					EventTexts.describeEntity(childPerson), family));
				return; // Do not add to family
			}

		}

		// Reached both when there was no conflict and when the child was moved here; quality links
		// below refer to this family's husband or wife.
		family.loadChild(childPerson);

		for (final GedcomRecord c: gedcomRecord.getChildren()) {

			final GedcomLine gedcomLine = c.getLine();

			if (gedcomLine.getTag().equals("_QUALITY_HUSBAND") || gedcomLine.getTag().equals("_QUAYHUSB")) {
				family.loadQualityLink(new QualityLink(family.getHusband(), childPerson));
			} else if (gedcomLine.getTag().equals("_QUALITY_WIFE") || gedcomLine.getTag().equals("_QUAYWIFE")) {
				family.loadQualityLink(new QualityLink(family.getWife(), childPerson));
			} else {
				GedcomMigrator.handleUnsupportedTag(family, c);
			}

		}

		// Runs after loadChild and the quality links, adding notes only for non-birth parentage.
		addParentTypeFact(childPerson, family);

	}

	/**
	 * Adds one person note per partner for adoptive, foster or other non-birth parentage. NONE and
	 * BIRTH add nothing. Nothing is added when the child's parent family IDs do not contain the
	 * family's ID.
	 */
	private static void addParentTypeFact(final Person child, final Family family) {

		final Integer gedcomId = child.getParentFamilyIds().get(family.getId());
		if (gedcomId == null) {
			return;
		}

		// The switch covers every ParentType constant, so no default branch is needed. Each
		// partner is passed to the translation as its argument.
		final String eventTypeLabel = switch (ParentType.fromCode(gedcomId)) {
			case NONE, BIRTH -> null;
			case ADOPTED -> "Text|Gedcom|AdoptiveParent";
			case FOSTER -> "Text|Gedcom|FosterParent";
			case OTHER -> "Text|Gedcom|NotBiologicalParent";
		};

		if (eventTypeLabel == null) {
			return;
		}

		final List<String> notes = new ArrayList<>();
		for (final Person partner: family.getPartners()) {
			notes.add(Messages.translate(eventTypeLabel, partner));
		}

		GedcomMigrator.addNotes(child, NoteType.PERSON, notes);

	}

	/**
	 * A TreeMap keeps the groups ordered by ID, and a later record with the same ID replaces an
	 * earlier one.
	 */
	protected Map<Integer, MediaGroup> readMediaObjects(final GedcomRecordGroup group) {

		final Map<Integer, MediaGroup> mediaObjects = new TreeMap<>();

		for (final GedcomRecord gedcomRecord: group.getRecords()) {
			final MediaGroup mediaGroup = readMediaObject(gedcomRecord);
			if (mediaGroup != null) {
				mediaObjects.put(mediaGroup.getId(), mediaGroup);
			} else if (gedcomRecord.hasContent()) {
				logger.error(Messages.translate("Msg|Gedcom|FailedToConstruct|Material", gedcomRecord.describe()));
			}
		}

		return mediaObjects;

	}

	/**
	 * Adds one Material per FILE child. The FILE is wrapped in TitledMaterial when a TITL sits
	 * under it, and the last TITL wins. FORM, CREA and CHAN are skipped, and an exception on one
	 * child is logged without dropping the group.
	 */
	private static MediaGroup readMediaObject(final GedcomRecord mediaGedcomRecord) {

		final MediaGroup mediaGroup = new MediaGroup(mediaGedcomRecord.getLine().getReferenceId());

		for (final GedcomRecord cGedcomRecord: mediaGedcomRecord.getChildren()) {

			final GedcomLine gedcomLine = cGedcomRecord.getLine();

			try {

				if (gedcomLine.getTag().equals("FILE")) {

					Material material = toFileMaterial(gedcomLine.getValue());
					List<String> title = null;

					for (final GedcomRecord fileLevelObject: cGedcomRecord.getChildren()) {
						final GedcomLine fileLevelGedcomLine = fileLevelObject.getLine();
						if (fileLevelGedcomLine.getTag().equals("FORM")) {
							// Nothing to do
						} else if (fileLevelGedcomLine.getTag().equals("TITL")) {
							title = GedcomMigrator.textLines(fileLevelObject);
						}
					}

					if (material != null) {
						if (title != null) {
							material = new TitledMaterial(material, title);
						}
						mediaGroup.addMaterial(material);
					}

				} else if (gedcomLine.getTag().equals("CREA") || gedcomLine.getTag().equals("CHAN")) {
					// Not supported
				}

			} catch (final Exception ex) {
				logger.error(Messages.translate("Msg|ErrorHandlingLine", gedcomLine.getLineNumber()), ex);
			}

		}

		return mediaGroup;

	}

	/**
	 * Reads a single material from a reference record: the last FILE child wins and a TITL wraps
	 * it. _PARTNER is skipped here because getPartnerId reads it. Any other tag is reported
	 * against currentOwner. Returns null when there is no FILE.
	 */
	protected Material readMaterial(final GedcomRecord gedcomRecord) {

		Material material = null;
		List<String> title = null;

		for (final GedcomRecord cGedcomRecord: gedcomRecord.getChildren()) {

			final GedcomLine gedcomLine = cGedcomRecord.getLine();

			try {

				if (gedcomLine.getTag().equals("FILE")) {

					material = toFileMaterial(gedcomLine.getValue());

				} else if (gedcomLine.getTag().equals("FORM")) {
					// Not supported

				} else if (gedcomLine.getTag().equals("TITL")) {
					title = GedcomMigrator.textLines(cGedcomRecord);
				} else if (gedcomLine.getTag().equals("_PARTNER")) {
					// Ignored
				} else {
					GedcomMigrator.handleUnsupportedTag(currentOwner, cGedcomRecord);
				}

			} catch (final Exception ex) {
				logger.error(Messages.translate("Msg|ErrorHandlingLine", gedcomLine.getLineNumber()), ex);
			}

		}

		if (material == null) {
			return null;
		}

		if (title != null) {
			material = new TitledMaterial(material, title);
		}

		return material;

	}

	protected static Material toFileMaterial(final String nakedData) {
		String pathString = nakedData;
		if (dataVersion == GedcomVersion.VERSION_7_0) {
			if (pathString.startsWith("file://")) {
				pathString = pathString.substring("file://".length());
			}
			pathString = Uris.decode(pathString);
		}
		return GedcomValueParser.parseMaterial(pathString);
	}

	/**
	 * Stores each material of the group separately through storeMaterial.
	 */
	protected static void addMaterials(final Record owner, final MediaGroup mediaGroup) {
		for (final Material material: mediaGroup.getMaterials()) {
			storeMaterial(owner, material);
		}
	}

	protected void addMaterial(final Record owner, final GedcomRecord gedcomRecord) {
		final Material material = readMaterial(gedcomRecord);
		if (material != null) {
			storeMaterial(owner, material);
		}
	}

	/**
	 * Routes material by its classification. Images become portraits, documents and URLs become
	 * MISCELLANEOUS facts with a Material category, and miscellaneous material is only warned
	 * about and dropped. A family owner gives the same Portrait or Fact instance to each of its
	 * partners; owners that are neither Person nor Family get nothing.
	 */
	protected static void storeMaterial(final Record owner, final Material material) {

		if (logger.isDebugEnabled()) {
			logger.debug("handleMaterialForOwner for: " + owner + " -> " + material);
		}

		final MaterialClassifier type = MaterialClassifier.classify(material);

		if (type == MaterialClassifier.IMAGE) {

			final Portrait portrait;
			if (material instanceof final TitledMaterial m) {
				// The title is passed to Portrait separately, and the material is rebuilt as a
				// plain Material from the titled one.
				portrait = new Portrait(new Material(m), m.getTitle());
			} else {
				portrait = new Portrait(material);
			}
			if (owner instanceof final Person p) {
				p.addPortrait(portrait);
			} else if (owner instanceof final Family f) {
				for (final Person p: f.getPartners()) {
					p.addPortrait(portrait);
				}
			}

		} else if (type == MaterialClassifier.DOCUMENT || type == MaterialClassifier.UNSUPPORTED_DOCUMENT) {

			final Fact fact = new Fact(Fact.Type.MISCELLANEOUS);
			fact.setCategory(Messages.translate("Text|Category|Material"));
			fact.setSource(new Source(new SourceMaterial(material)));
			if (owner instanceof final Person p) {
				p.addFact(fact);
			} else if (owner instanceof final Family f) {
				for (final Person p: f.getPartners()) {
					p.addFact(fact);
				}
			}

		} else if (type == MaterialClassifier.URL) {

			final Fact fact = new Fact(Fact.Type.MISCELLANEOUS);
			fact.setCategory(Messages.translate("Text|Category|Material"));
			fact.setSource(new Source(Source.SourceType.URL, material.getLocation()));
			if (owner instanceof final Person p) {
				p.addFact(fact);
			} else if (owner instanceof final Family f) {
				for (final Person p: f.getPartners()) {
					p.addFact(fact);
				}
			}

		} else if (type == MaterialClassifier.MISCELLANEOUS) {
			logger.warn(Messages.translate("Msg|Gedcom|UnsupportedMaterialDisconnected",
				EventTexts.describeEntity(owner), material.getLocation()));
		}

	}

	/**
	 * Removes miscellaneous and URL entries from the caller's list, so the list is changed.
	 * Remaining files become one source: a single file is used directly, and several files are
	 * wrapped in SourceDetails. URLs are handled afterwards, so a source set by the file step
	 * blocks a URL from becoming the event source.
	 */
	protected void storeEventMaterial(final Record owner, final Event event, final List<Material> materials) {

		if (logger.isDebugEnabled()) {
			logger.debug("handleEventMaterial for: " + owner + " - " + event + " -> " + materials);
		}

		final List<Material> urls = new ArrayList<>();

		// Iterates over an array copy so that entries can be removed from the list inside the
		// loop.
		for (final Material material: materials.toArray(new Material[0])) {

			final MaterialClassifier type = MaterialClassifier.classify(material);

			if (type == MaterialClassifier.MISCELLANEOUS) {
				materials.remove(material);
				logger.warn(Messages.translate("Msg|Gedcom|UnsupportedMaterialDisconnected",
					EventTexts.describeEntity(owner), material));
			} else if (type == MaterialClassifier.URL) {
				urls.add(material);
				materials.remove(material);
			}

		}

		if (!materials.isEmpty()) {

			final Source newReferenceData;
			if (materials.size() == 1) {
				newReferenceData = new Source(new SourceMaterial(materials.get(0)));
			} else {
				newReferenceData = new Source(new SourceMaterial(new SourceDetails(materials)));
			}

			final Source oldReference = event.getSource();
			// A new material source replaces a missing or material-less event source. The
			// displaced text source is passed to addSource, which turns it into a note; otherwise
			// the new source goes to the owner.
			if (oldReference == null || !oldReference.hasMaterial()) {
				event.setSource(newReferenceData);
				if (oldReference != null) {
					addSource(owner, oldReference, GedcomMigrator.classifyEvent(event));
				}
			} else {
				addSource(owner, newReferenceData, GedcomMigrator.classifyEvent(event));
			}

		}

		if (urls.isEmpty()) {
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("URL list: " + urls);
		}

		// A URL becomes the event source only when it is the sole URL and the event has no source
		// or a TEXT source. For example, two URLs on an event that is not a Fact give two
		// MISCELLANEOUS facts with a Source category. On a Fact they go to addSource instead.
		final boolean storeAsSource = (!event.hasSource() || event.getSource().getType() == Source.SourceType.TEXT)
			&& urls.size() == 1;
		final boolean storeAsFact = !storeAsSource && !(event instanceof Fact);

		if (logger.isDebugEnabled()) {
			logger.debug("storeAsSource: " + storeAsSource + " - storeAsFact: " + storeAsFact);
		}

		for (final Material url: urls) {
			final Source source = new Source(Source.SourceType.URL, url.getLocation());
			if (storeAsSource) {
				event.setSource(source);
			} else if (storeAsFact) {
				final Fact fact = new Fact(Fact.Type.MISCELLANEOUS);
				fact.setCategory(Messages.translate("Text|Category|Source"));
				fact.setSource(source);
				if (owner instanceof final Person p) {
					p.addFact(fact);
				} else if (owner instanceof final Family f) {
					for (final Person p: f.getPartners()) {
						p.addFact(fact);
					}
				}
			} else {
				addSource(owner, source, GedcomMigrator.classifyEvent(event));
			}
		}

	}

	/**
	 * Defers material until handleMaterialReferences, so that all material for one owner and event
	 * is stored together. The material is read now, and the person is the owner itself or, for a
	 * family, the partner named by _PARTNER.
	 */
	protected void storeMaterialReference(final Record owner, final Event event, final GedcomRecord gedcomRecord) {

		if (logger.isDebugEnabled()) {
			logger.debug("storeAldfaerMaterialReference for: " + owner + " - " + event + " -> " + gedcomRecord);
		}

		final MaterialKey key = new MaterialKey(owner, event);

		List<MaterialReference> materialReferencesForKey = materialReferences.get(key);
		if (materialReferencesForKey == null) {
			materialReferencesForKey = new ArrayList<>();
			materialReferences.put(key, materialReferencesForKey);
		}

		// The material is connected to the owner person, or else to the partner named in the record
		Person p;
		if (owner instanceof final Person p2) {
			p = p2;
		} else {
			p = database.getPerson(getPartnerId(gedcomRecord));
		}

		materialReferencesForKey.add(new MaterialReference(readMaterial(gedcomRecord), p));

	}

	/**
	 * Returns the first _PARTNER reference ID, or -1 when there is none.
	 */
	private static int getPartnerId(final GedcomRecord gedcomRecord) {
		for (final GedcomRecord c: gedcomRecord.getChildren()) {
			final GedcomLine gedcomLine = c.getLine();
			if (gedcomLine.getTag().equals("_PARTNER")) {
				return gedcomLine.getReferenceId();
			}
		}
		return -1;
	}

	/**
	 * Call once all references are stored. Each owner and event pair goes through
	 * storeEventMaterial exactly once, so the single-URL rule counts all URLs gathered for that
	 * event.
	 */
	protected void handleMaterialReferences() {

		if (materialReferences.isEmpty()) {
			return;
		}

		if (logger.isDebugEnabled()) {
			logger.debug("handleAldfaerMaterialReferences");
		}

		for (final MaterialKey key: materialReferences.keySet()) {
			final List<MaterialReference> list = materialReferences.get(key);
			final List<Material> materials = new ArrayList<>();
			for (final MaterialReference materialReference: list) {
				materials.add(materialReference.getMaterial());
				materialReference.getPartner();
			}
			storeEventMaterial(key.getOwner(), key.getEvent(), materials);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("handleAldfaerMaterialReferences finished");
		}

	}

	/**
	 * Text sources on persons become internal notes, and on any other owner relationship notes;
	 * URL and material sources are collected regardless.
	 */
	protected void storeSource(final Record owner, final Source source) {
		if (owner instanceof Person) {
			addSource(owner, source, NoteType.INTERNAL);
		} else {
			addSource(owner, source, NoteType.RELATIONSHIP);
		}
	}

	/**
	 * A null source is ignored. URL or material sources are kept in ownerSources. Anything else
	 * becomes a note reading the translated "Source" label followed by the content.
	 */
	protected void addSource(final Record owner, final Source source, final NoteType denotedAt) {

		if (source == null) {
			return;
		}

		if (source.getType() == Source.SourceType.URL || source.hasMaterial()) {
			List<Source> list = ownerSources.get(owner);
			if (list == null) {
				list = new ArrayList<>();
				ownerSources.put(owner, list);
			}
			list.add(source);
		} else {
			GedcomMigrator.addNote(owner, denotedAt, Messages.translate("Field|Source") + ": " + source.getContent());
		}

	}

	/**
	 * Merges two sources or returns null when they cannot be merged. TEXT plus TEXT joins with ",
	 * ", so "Parish book" and "p. 12" give "Parish book, p. 12". Text next to a URL is dropped in
	 * favour of the URL. Text next to material is appended into the material's details when there
	 * is room. URL or MATERIAL paired with URL or MATERIAL gives null.
	 */
	protected static Source mergeSources(final Source first, final Source second) {

		if (first.getType() == Source.SourceType.TEXT) {

			switch (second.getType()) {
				case TEXT -> {
					return new Source(Source.SourceType.TEXT, first.getData() + ", " + second.getData());
				}
				case URL -> {
					return second;
				}
				case MATERIAL -> {
					final SourceMaterial mergedMaterial = appendText(second.getSourceMaterial(), first.getData());
					if (mergedMaterial != null) {
						return new Source(mergedMaterial);
					} else {
						return second;
					}
				}
			}

		} else if (first.getType() == Source.SourceType.URL) {

			return switch (second.getType()) {
				case TEXT -> first;
				case URL, MATERIAL -> null;
			};

		} else if (first.getType() == Source.SourceType.MATERIAL) {

			switch (second.getType()) {
				case TEXT -> {
					final SourceMaterial mergedMaterial = appendText(first.getSourceMaterial(), second.getData());
					if (mergedMaterial != null) {
						return new Source(mergedMaterial);
					} else {
						return first;
					}
				}
				case URL, MATERIAL -> {
					return null;
				}
			}

		}

		return null;

	}

	/**
	 * Uses the material details, or else the general details, and puts the text into the first
	 * empty slot: text first, then note. It returns null when neither details object exists or
	 * both slots are taken. The result keeps the material only when the material details were
	 * used.
	 */
	protected static SourceMaterial appendText(final SourceMaterial sourceMaterial, final String text) {

		SourceDetails details = sourceMaterial.getMaterialDetails();
		if (details == null) {
			details = sourceMaterial.getDetails();
		}

		if (details != null) {
			// The text is written into a new SourceDetails built from the one found, not into that
			// object itself.
			details = new SourceDetails(details);
			if (details.getText() == null) {
				details.setText(text);
			} else if (details.getNote() == null) {
				details.setNote(new Note(text));
			} else {
				details = null;
			}
		}

		if (details != null) {
			// Create a new SourceMaterial instance
			if (sourceMaterial.getMaterialDetails() != null) {
				return new SourceMaterial(sourceMaterial.getMaterial(), details);
			} else {
				return new SourceMaterial(details);
			}
		}

		return null;

	}

	/**
	 * Only the first SOUR child counts; the result is null when there is none or its reference ID
	 * is not in sources.
	 */
	protected Source getSource(final GedcomRecord gedcomRecord) {

		for (final GedcomRecord c: gedcomRecord.getChildren()) {

			final GedcomLine gedcomLine = c.getLine();

			if (gedcomLine.getTag().equals("SOUR")) {
				return sources.get(gedcomLine.getReferenceId());
			}

		}

		return null;

	}

	/**
	 * Records whose text is empty are left out, with an error logged only if the record has
	 * content.
	 */
	protected Map<Integer, Note> readNotes(final GedcomRecordGroup group) {

		final Map<Integer, Note> notes = new TreeMap<>();

		for (final GedcomRecord gedcomRecord: group.getRecords()) {
			final Note note = readNote(gedcomRecord);
			if (note != null) {
				notes.put(note.getId(), note);
			} else if (gedcomRecord.hasContent()) {
				logger.error(Messages.translate("Msg|Gedcom|FailedToConstruct|Note", gedcomRecord.describe()));
			}
		}

		return notes;

	}

	/**
	 * Returns null when the record yields no text lines, so empty notes never enter the map.
	 */
	private static Note readNote(final GedcomRecord noteRecord) {

		final Note note = new Note(noteRecord.getLine().getReferenceId(), GedcomMigrator.textLines(noteRecord));
		if (note.getLines().isEmpty()) {
			return null;
		}

		return note;

	}

	/**
	 * Prefers a shared note with the record's reference ID; otherwise the record's own text lines
	 * form a new inline note.
	 */
	protected Note getNote(final GedcomRecord gedcomRecord) {

		final Note note = notes.get(gedcomRecord.getLine().getReferenceId());
		if (note != null) {
			return note;
		} else {
			return new Note(GedcomMigrator.textLines(gedcomRecord));
		}

	}

}
