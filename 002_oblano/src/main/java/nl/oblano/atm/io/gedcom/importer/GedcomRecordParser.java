/*
 * Turns parsed GEDCOM record trees into Person and Family objects, with the inherited `program`
 * value deciding how vendor-specific tags are read. readPerson and readFamily walk the direct
 * children of one record node and dispatch on each child's tag. Event sub-records go through
 * readHeader, which builds the matching LifeEvent, and witness or associate lines go through
 * parseAssociation and parseActiveAssociation. The shared `currentOwner` field is set to the
 * record being built when reading starts and cleared when it ends, so readHeader and the
 * association helpers attach their notes, sources and leftover data to that record and belong
 * inside that window. Tags that map to nothing are kept through GedcomMigrator.addUnsupportedTag,
 * and an exception on one child line is logged with its line number while the loop moves on to the
 * next child.
 */
package nl.oblano.atm.io.gedcom.importer;

import java.util.ArrayList;
import java.util.List;

import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.PublicationType;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.io.gedcom.GedcomConverter;
import nl.oblano.atm.io.gedcom.GedcomFileInfo;
import nl.oblano.atm.io.gedcom.GedcomImporter;
import nl.oblano.atm.io.gedcom.GedcomNode;
import nl.oblano.atm.io.gedcom.GedcomSoftware;
import nl.oblano.atm.io.gedcom.GedcomLine;
import nl.oblano.atm.io.gedcom.MaterialGroup;
import nl.oblano.atm.io.gedcom.sources.VendorTags;
import nl.oblano.atm.io.gedcom.GedcomMigrator;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.messages.Messages;

/**
 * Importer that supplies the record-level readers for individuals and families on top of the
 * shared GedcomImporter machinery (factTags, inquiryTags, source, material and date helpers,
 * logger, program).
 */
public final class GedcomRecordParser extends GedcomImporter {

    /**
     * Passes the file description straight to the base importer; no extra state is kept here.
     */
    public GedcomRecordParser(final GedcomFileInfo format) {
        super(format);
    }

    /**
     * The accepted vendor tags come from the VendorTags table for the given program, so adding a
     * tag there is separate from handling it in the readers below.
     */
    @Override
    public List<String> getSupportedTags(final GedcomSoftware program) {
        return VendorTags.tagsFor(program);
    }

    /**
     * Builds a Person from one individual record by handling each child line in file order, so
     * first-or-last-wins rules below depend on that order; the person is returned even when some
     * lines failed.
     */
    @Override
    protected Person readPerson(final GedcomNode node) {

        final Person person = new Person(node.getLine().getId());
        // Must be set before any child is handled, because readHeader and the AKA/ALIA branches
        // write through currentOwner rather than through the local person.
        currentOwner = person;

        // Process the node
        for (final GedcomNode childNode: node.getChildren()) {

            final GedcomLine line = childNode.getLine();

            // Each child gets its own try block, so one malformed line only loses that line and
            // the rest of the record is still read.
            try {

                // These identifier tags are dropped outright, not even stored as unsupported data.
                if (line.getTag().equals("RIN") || line.getTag().equals("RFN") || line.getTag().equals("REFN")) {

                    // Ignored

                } else if (line.getTag().equals("NAME")) {

                    // Example: NAME "Jan /Jansen/" followed by NAME "Johannes /Jansen/" keeps the
                    // first as the name and turns the second into an alias note; if the first name
                    // was empty, the second one replaces it instead.
                    final PersonName personName = readPersonName(childNode);
                    if (person.getName() == null || person.getName().isEmpty()) {
                        person.setName(personName);
                    } else {
                        // Person already has a name
                        if (!personName.isEmpty()) {
                            GedcomMigrator.addNote(person, NoteCategory.PERSON, Messages.getText("Text|Gedcom|Alias", personName.getFullName()));
                        }
                    }

                } else if (line.getTag().equals("_PATR")) {

                    final PersonName personName = person.getName();
                    // Depends on order: a _PATR line before any NAME finds no name and becomes a
                    // note, and so does one arriving when the name already holds a patronymic;
                    // only a name with an empty patronymic takes the payload.
                    if (personName == null || !personName.getPatronymic().isEmpty()) {
                        GedcomMigrator.addNote(person, NoteCategory.PERSON,
                                Messages.getText("Text|Gedcom|Patronymic", line.getPayload()));
                    } else {
                        personName.setPatronymic(line.getPayload());
                    }

                } else if (line.getTag().equals("AKA")) {

                    // Slashes are the GEDCOM surname delimiters, so "Jan /Jansen/" is stored in
                    // the alias note as "Jan Jansen"; ALIA below keeps its payload unchanged.
                    GedcomMigrator.addNote(currentOwner, NoteCategory.PERSON, Messages.getText(
                            "Text|Gedcom|Alias", line.getPayload().replace("/", "")));

                } else if (line.getTag().equals("ALIA")) {

                    GedcomMigrator.addNote(currentOwner, NoteCategory.PERSON, Messages.getText("Text|Gedcom|Alias", line.getPayload()));

                } else if (line.getTag().equals("SEX")) {

                    person.setSex(GedcomConverter.parseSex(line.getPayload()));

                } else if (    line.getTag().equals("BIRT") ||
                        line.getTag().equals("CHR") ||
                        line.getTag().equals("BAPM") ||
                        line.getTag().equals("DEAT") ||
                        line.getTag().equals("BURI") ||
                        line.getTag().equals("CREM")) {

                    // All six tags are ones readHeader maps to an event class: BIRT to Birth, CHR
                    // and BAPM to Baptism, DEAT to Death, BURI and CREM to Burial.
                    person.loadLifeEvent(readHeader(childNode));

                } else if (factTags.contains(line.getTag())) {

                    // Any tag in the inherited factTags set is read as a generic fact; this test
                    // comes before the vendor-specific branches below.
                    person.loadFact(readFact(childNode));

                } else if (line.getTag().equals("CAUS") && program == GedcomSoftware.REUNION) {

                    // Reunion exports descriptions
                    final String text = GedcomMigrator.getSingleLineValue(childNode);
                    // Reuses an existing Death event, and creates and loads one only when
                    // none is present yet.
                    Death death = person.getLifeEvent(Death.class);
                    // A DEAT line earlier in the record already created the event, so the cause
                    // text is put on it; when CAUS comes first, the new Death loaded here is the
                    // one a later DEAT line meets. For other programs a person-level CAUS reaches
                    // no branch and ends as unsupported data.
                    if (death != null) {
                        death.setText(text);
                    } else {
                        death = new Death();
                        death.setText(text);
                        person.loadLifeEvent(death);
                    }

                } else if (line.getTag().equals("_CREATED") || line.getTag().equals("_NEW") ||
                        line.getTag().equals("_NEW") || line.getTag().equals("_CRE")) {

                    // Several vendor tags carry the creation moment; each is read with
                    // readDateTime, and the last one in the record wins.
                    person.setCreationDateTime(readDateTime(childNode));

                } else if (line.getTag().equals("CHAN")) {

                    // CHAN and _UPD both set the change moment, CHAN through readDateTime and _UPD
                    // through parseDateTime; whichever appears last in the record wins.
                    person.setChangeDateTime(readDateTime(childNode));

                } else if (line.getTag().equals("_UPD")) {

                    person.setChangeDateTime(parseDateTime(childNode));

                } else if (line.getTag().equals("OBJE")) {

                    // An id of -1 means the OBJE line carries no pointer, so its material is
                    // inline; otherwise the pointer names a separate material record whose
                    // materials are all attached.
                    if (line.getId() == -1) {
                        addMaterialFromNode(person, childNode);
                    } else {
                        addMaterialGroupMaterials(person, getMaterialGroup(line.getId()));
                    }

                } else if (line.getTag().equals("_REFERENCE")) {

                    person.setReference(true);

                } else if (line.getTag().equals("FAMC")) {

                    // The pedigree found under FAMC is reduced to its code and kept with the
                    // family id; the families themselves are linked later from these ids.
                    person.loadParentFamilyId(line.getId(), readPedigree(childNode).getCode());

                } else if (line.getTag().equals("FAMS")) {

                    person.loadPartnerFamilyId(line.getId());

                } else if (line.getTag().equals("_WITNESSED")) {

                    // A witness line on the person itself is read the same way as an ATM or
                    // Aldfaer ASSO line, giving an association that starts from this person.
                    person.loadActiveAssociation(parseActiveAssociation(person, childNode));

                } else if (line.getTag().equals("ASSO") || line.getTag().equals("_ASSO")) {

                    // The meaning of ASSO differs per exporting program: ATM and Aldfaer give
                    // active associations, Synium and Reunion give passive ones via their own
                    // readers (null means the line could not be mapped and is kept as
                    // unsupported), GeneWeb lines are dropped, and any other program keeps the raw
                    // line.
                    if (program == GedcomSoftware.ATM || program == GedcomSoftware.ALDFAER) {

                        person.loadActiveAssociation(parseActiveAssociation(person, childNode));

                    } else if (program == GedcomSoftware.SYNIUM_FAMILY_TREE) {

                        final Association association = readRegistrationAssociation(person, childNode);
                        if (association != null) {
                            person.loadPassiveAssociation(association);
                        } else {
                            GedcomMigrator.addUnsupportedTag(person, childNode);
                        }

                    } else if (program == GedcomSoftware.REUNION) {

                        final Association association = readBaptismAssociation(person, childNode);
                        if (association != null) {
                            person.loadPassiveAssociation(association);
                        } else {
                            GedcomMigrator.addUnsupportedTag(person, childNode);
                        }

                    } else if (program == GedcomSoftware.GENE_WEB) {

                        // Ignored

                    } else {

                        GedcomMigrator.addUnsupportedTag(person, childNode);

                    }

                } else if (line.getTag().equals("NOTE")) {

                    // The visibility read from the node decides the category of the note itself
                    // and of every note derived from its sources.
                    final NoteCategory noteType = readNoteVisibility(childNode);
                    GedcomMigrator.addNoteFromNode(person, noteType, childNode);

                    // Look for sources
                    for (final Source source: readNodeSources(person, childNode)) {
                        // Only non-material sources are turned into text: their data becomes an
                        // extra note in the same category, while material sources are just logged.
                        if (source.getType() == Source.DataType.MATERIAL) {
                            // ToDo: Extract material from note
                            logger.debug("FIXME material in source in note " + line);
                        } else {
                            GedcomMigrator.addNote(person, noteType, source.getData());
                        }
                    }

                } else if (line.getTag().equals("HIST") && program == GedcomSoftware.REUNION) {

                    // For Reunion, history text is internal research material, so it goes to an
                    // internal note and the person is flagged for research; HIST from other
                    // programs falls through to unsupported data.
                    GedcomMigrator.addNoteFromNode(person, NoteCategory.INTERNAL, childNode);
                    person.setOptionEnabled(Person.Option.RESEARCH, true);

                } else if (line.getTag().equals("_NOPARTNER")) {

                    GedcomMigrator.addNote(person, NoteCategory.PERSON, Messages.getText("Text|Gedcom|NoPartner"));

                } else if (line.getTag().equals("_NOCHILD")) {

                    GedcomMigrator.addNote(person, NoteCategory.PERSON, Messages.getText("Text|Gedcom|NoChildren"));

                } else if (line.getTag().equals("NCHI")) {

                    // Only the exact payload "0" gives the no-children note; "3" gives a
                    // NumberOfChildren note with "3", and so would "00".
                    if (line.getPayload().equals("0")) {
                        GedcomMigrator.addNote(person, NoteCategory.PERSON, Messages.getText("Text|Gedcom|NoChildren"));
                    } else {
                        GedcomMigrator.addNote(person, NoteCategory.PERSON, Messages.getText("Text|Gedcom|NumberOfChildren",
                                line.getPayload()));
                    }

                } else if (line.getTag().equals("_COMM")) {

                    GedcomMigrator.addNoteFromNode(person, NoteCategory.PERSON, childNode);

                } else if ((line.getTag().equals("_ORDERED_FAMILIES") || line.getTag().equals("_SORTPARTNER"))) {

                    // Either tag only marks the partner order as manual; the order itself comes
                    // from the sequence of FAMS lines.
                    person.setPartnerFamilySorting(Sorting.MANUAL);

                } else if (line.getTag().equals("_SORTCHILD")) {

                    person.setChildSorting(Sorting.MANUAL);

                } else if (line.getTag().equals("_PUBLICATION_CONSENT")) {

                    // The publication tags all write the same property, so the last one in the
                    // record decides the result.
                    person.setPublicationType(PublicationType.CONSENT);

                } else if (line.getTag().equals("_PUBLICATION_EXCLUDE")) {

                    person.setPublicationType(PublicationType.EXCLUDE);

                } else if (line.getTag().equals("_PRIVACY")) {

                    person.setPublicationType(readPublicationType(childNode));

                } else if (line.getTag().equals("_UNHID")) {

                    // _UNHID and _HID act only when the payload equals the converter's yes value;
                    // any other payload leaves the person unchanged and is not stored as
                    // unsupported data.
                    if (line.getPayload().equals(GedcomConverter.yesValue())) {
                        person.setPublicationType(PublicationType.CONSENT);
                    }

                } else if (line.getTag().equals("_HID")) {

                    if (line.getPayload().equals(GedcomConverter.yesValue())) {
                        person.setPublicationType(PublicationType.EXCLUDE);
                    }

                } else if (line.getTag().equals("_PROBAND_ANCESTOR_TREE")) {

                    person.setOptionEnabled(Person.Option.PROBAND_ANCESTOR_TREE, true);

                } else if (line.getTag().equals("_PROBAND_DESCENDANT_TREE")) {

                    person.setOptionEnabled(Person.Option.PROBAND_DESCENDANT_TREE, true);

                } else if (line.getTag().equals("_PROBAND_GENEALOGY")) {

                    person.setOptionEnabled(Person.Option.PROBAND_GENEALOGY, true);

                } else if (line.getTag().equals("_STORY")) {

                    person.setOptionEnabled(Person.Option.STORY, true);

                } else if (line.getTag().equals("_RESEARCH")) {

                    person.setOptionEnabled(Person.Option.RESEARCH, true);

                } else if (inquiryTags.contains(line.getTag())) {

                    // Every tag in the inherited inquiryTags set flags the person for research.
                    // The four fixed tags add a matching internal note; any other tag ending in
                    // "CAT" with a non-empty payload adds a general research note holding that
                    // payload; the rest only set the flag.
                    person.setOptionEnabled(Person.Option.RESEARCH, true);
                    if (line.getTag().equals("_INQUBIRT")) {
                        GedcomMigrator.addNote(person, NoteCategory.INTERNAL, Messages.getText("Text|Gedcom|Research|Birth"));
                    } else if (line.getTag().equals("_INQUDEAT")) {
                        GedcomMigrator.addNote(person, NoteCategory.INTERNAL, Messages.getText("Text|Gedcom|Research|Death"));
                    } else if (line.getTag().equals("_INQURELA")) {
                        GedcomMigrator.addNote(person, NoteCategory.INTERNAL, Messages.getText("Text|Gedcom|Research|Relationship"));
                    } else if (line.getTag().equals("_INQUCHIL")) {
                        GedcomMigrator.addNote(person, NoteCategory.INTERNAL, Messages.getText("Text|Gedcom|Research|Children"));
                    } else if (!line.getTag().endsWith("CAT") || line.getPayload() == null || line.getPayload().isEmpty()) {

                    } else {
                        GedcomMigrator.addNote(person, NoteCategory.INTERNAL, Messages.getText("Text|Gedcom|Research",
                                line.getPayload()));
                    }

                } else if (line.getTag().equals("_NO_DATA_CHECK") || line.getTag().equals("_NOCHECK")) {

                    person.setOptionEnabled(Person.Option.NO_DATA_CHECK, true);

                } else if (line.getTag().equals("SOUR")) {

                    addSourceFromNode(person, childNode);

                } else {

                    // Unknown tags keep the whole child subtree on the person, so no data is
                    // silently lost.
                    GedcomMigrator.addUnsupportedTag(person, childNode);

                }

            } catch (final Exception e) {
                // The log names the line that failed; the partially built person is still
                // returned.
                logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }

        }

        // Cleared so that later helper calls cannot attach data to this person by mistake.
        currentOwner = null;

        return person;

    }

    /**
     * Builds a Family from one family record. Partners, children and direct events are handled
     * during the loop, while EVEN/RESI facts and OBJE materials are only collected and processed
     * afterwards, once every partner is known. A record judged redundant is undone and gives null;
     * otherwise small consistency corrections run before the family is returned.
     */
    @Override
    protected Family readFamily(final GedcomNode node) {

        final Family family = new Family(node.getLine().getId());
        currentOwner = family;

        // Created lazily, so null means the record had no such children.
        List<GedcomNode> factList = null;
        List<GedcomNode> materialList = null;

        // Process the node
        for (final GedcomNode childNode: node.getChildren()) {

            final GedcomLine line = childNode.getLine();

            try {

                // Family change and creation stamps are not kept, unlike on persons.
                if (line.getTag().equals("RIN") || line.getTag().equals("RFN") || line.getTag().equals("CREA")
                        || line.getTag().equals("_NEW") || line.getTag().equals("CHAN") ||
                        line.getTag().equals("_UPD")) {

                    // Ignored

                } else if (line.getTag().equals("HUSB") || line.getTag().equals("WIFE")) {

                    // Partners may appear anywhere in the record; the deferred fact handling below
                    // relies on all of them being connected first.
                    connectPartner(family, childNode);

                } else if (line.getTag().equals("MARR") || line.getTag().equals("_LIV") ||
                        line.getTag().equals("MRCI") || line.getTag().equals("MRRE")) {

                    // The cast holds because readHeader maps these four tags to Relationship. A
                    // Relationship whose TYPE line parsed to NONE is not loaded, although notes
                    // that readHeader already added to the family stay.
                    final Relationship relationship = (Relationship)readHeader(childNode);
                    if (relationship != null && relationship.getType() != Relationship.Type.NONE) {
                        family.loadLifeEvent(relationship);
                    }

                } else if (line.getTag().equals("MARL") || line.getTag().equals("MARB") || line.getTag().equals("DIV")) {

                    // MARL and MARB become MarriageBanns, DIV becomes Divorce.
                    family.loadLifeEvent(readHeader(childNode));

                } else if (line.getTag().equals("SEP") || line.getTag().equals("_SEP")) {

                    // Skipped when an event of this kind is already present
                    if (family.getLifeEvent(Divorce.class) == null) {
                        // readHeader also maps separations to Divorce, so a SEP after a DIV is
                        // skipped entirely, including its date, notes and sources.
                        family.loadLifeEvent(readHeader(childNode));
                    }

                } else if (line.getTag().equals("CHIL")) {

                    // Children are connected as they come, so their order follows the record.
                    connectChild(family, childNode);

                } else if (line.getTag().equals("_ORDERED_CHILDREN")) {

                    family.setChildSorting(Sorting.MANUAL);

                } else if (line.getTag().equals("NOTE")) {

                    // Notes and the sources inside them follow the same rules as for a person,
                    // with every note in the relationship category.
                    GedcomMigrator.addNoteFromNode(family, NoteCategory.RELATIONSHIP, childNode);

                    for (final Source source: readNodeSources(family, childNode)) {
                        if (source.getType() == Source.DataType.MATERIAL) {
                            // ToDo: Extract material from note
                            logger.debug("FIXME material in source in note " + line);
                        } else {
                            GedcomMigrator.addNote(family, NoteCategory.RELATIONSHIP, source.getData());
                        }
                    }

                } else if (line.getTag().equals("SOUR")) {

                    addSourceFromNode(family, childNode);

                } else if (line.getTag().equals("EVEN") || line.getTag().equals("RESI")) {

                    // Facts need the partners and the family's events, so they are only read after
                    // the loop.
                    if (factList == null) {
                        factList = new ArrayList<>();
                    }
                    factList.add(childNode);

                } else if (line.getTag().equals("OBJE")) {

                    // Materials are attached after the loop as well, once facts and events are in
                    // place.
                    if (materialList == null) {
                        materialList = new ArrayList<>();
                    }
                    materialList.add(childNode);

                } else if (line.getTag().equals("_NOCHILD")) {

                    GedcomMigrator.addNote(family, NoteCategory.RELATIONSHIP, Messages.getText("Text|Gedcom|NoChildren"));

                } else if (line.getTag().equals("NCHI")) {

                    if (line.getPayload().equals("0")) {
                        GedcomMigrator.addNote(family, NoteCategory.RELATIONSHIP, Messages.getText("Text|Gedcom|NoChildren"));
                    } else {
                        GedcomMigrator.addNote(family, NoteCategory.RELATIONSHIP,
                                Messages.getText("Text|Gedcom|NumberOfChildren", line.getPayload()));
                    }

                } else if (line.getTag().equals("ASSO") && program == GedcomSoftware.REUNION) {

                    // Only Reunion marriage associations are read here; a failed read or an ASSO
                    // from any other program ends as unsupported data.
                    final Association association = readMarriageAssociation(family, childNode);
                    if (association != null) {
                        family.loadPassiveAssociation(association);
                    } else {
                        GedcomMigrator.addUnsupportedTag(family, childNode);
                    }

                } else {

                    GedcomMigrator.addUnsupportedTag(family, childNode);

                }

            } catch (Exception e) {
                logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }

        }

        if (factList != null) {

            System.out.println("-----------> FAMILY: " + family.getId() + " factList \n" +  factList);

            for (final GedcomNode factNode: factList) {

                // A fact that readFact cannot build is skipped without trace.
                final Fact fact = readFact(factNode);
                if (fact == null) {
                    continue;
                }

                System.out.println("FACT: " + fact);

                // GeneWeb records an unmarried couple as a fact. When such a fact meets a family
                // with at least two partners and no Relationship yet, it becomes a Relationship of
                // type RELATIONSHIP that takes the start of the fact's period and its source. Only
                // the first such fact creates one, since the loaded Relationship makes later
                // checks fail.
                if (program == GedcomSoftware.GENE_WEB &&
                        fact.getCategory() != null &&
                        fact.getCategory().equalsIgnoreCase("unmarried") &&
                        family.getPartners().size() > 1 &&
                        family.getLifeEvent(Relationship.class) == null) {

                    final Relationship r = new Relationship(Relationship.Type.RELATIONSHIP);
                    if (fact.getPeriod() != null && fact.getPeriod().getStart() != null) {
                        r.setDate(fact.getPeriod().getStart());
                    }
                    if (fact.getSource() != null) {
                        r.setSource(fact.getSource());
                    }
                    family.loadLifeEvent(r);

                    System.out.println("---> ADDED RELATIONSHIP " + r + " to family " + family.getId());

                    // A fact that carries more data than the category still goes on to the
                    // partners below.
                    if (!fact.containsData()) {
                        // Fact without further data only yields the relationship
                        continue;
                    }

                }

                // _STAT facts are stored as unprocessed data, other facts go to both partners
                if (fact.getCategory() != null && fact.getCategory().equals("_STAT")) {
                    // The whole fact subtree is kept on the family rather than on the partners.
                    GedcomMigrator.addUnsupportedTag(family, factNode);
                } else {
                    // Facts are personal in this model, so each partner of the family receives the
                    // fact; a family without partners loses it.
                    for (final Person partner: family.getPartners()) {
                        partner.addFact(fact);
                    }
                }

            }

        }

        if (materialList != null) {
            for (final GedcomNode materialNode: materialList) {
                final GedcomLine line = materialNode.getLine();
                // Same rule as in readPerson: -1 means inline material, anything else points to a
                // material record.
                if (line.getId() == -1) {
                    addMaterialFromNode(family, materialNode);
                } else {
                    addMaterialGroupMaterials(family, getMaterialGroup(line.getId()));
                }
            }
        }

        // Cleared before the validity checks, which do not write through currentOwner.
        currentOwner = null;

        // A redundant family is undone instead of returned: it is removed from its first listed
        // partner and its children are detached, and null tells the caller there is no family.
        if (family.isRedundant()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Invalid family ignored: " + node);
            }
            if (!family.getPartners().isEmpty()) {
                family.getPartners().get(0).removePartnerFamily(family);
            }
            family.removeChildren();
            return null;
        }

        // Small post-processing corrections

        // Note: Must be called after FAM_HUSB, FAM_WIFE and FAM_CHIL
        if (family.getPartners().size() < 2) {
            // Only families with two partners can have a relationship or note
            if (family.hasLifeEvent() || family.getNote() != null) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Family with only one partner can not have a relationship or a note: " +
                            family.getIdName());
                }
                // With fewer than two partners, events and notes have nothing to relate to, so all
                // relationship data is removed.
                family.removeRelationshipData();
            }
        } else if (family.getRelationship() == null) {
            // Check if data is assigned to the wrong record or missing
            if (family.getMarriageBanns() != null || family.getDivorce() != null) {
                // Must be a relationship but it isn't stored
                family.loadLifeEvent(new Relationship(Relationship.Type.MARRIAGE));
            } else if (family.getNote() != null) {
                // A note without any relationship would have no event to belong to, so a plain
                // RELATIONSHIP event is created to hold it.
                logger.debug("Rescue note for family " + family.getDescription());
                family.loadLifeEvent(new Relationship(Relationship.Type.RELATIONSHIP));
            }
        }

        return family;

    }

    /**
     * Builds one LifeEvent from an event sub-record. The tag picks the class, a header payload
     * other than Y/YES becomes a note, and each child line fills the date, place, source, type,
     * cause or witnesses, becomes a note, or is kept as unsupported data on currentOwner.
     * Materials are gathered first and attached at the end; an unknown tag is logged and gives
     * null.
     */
    private LifeEvent readHeader(final GedcomNode headerNode) {

        LifeEvent lifeEvent;
        // Collected from both pointer and inline OBJE lines so they can be attached in a single
        // call after every child is read.
        final List<MediaPath> materialList = new ArrayList<>();

        // Determine the event type
        final String tag = headerNode.getLine().getTag();
        // Several tags share a class: CHR and BAPM give Baptism, MARR and MRCI give a MARRIAGE
        // relationship, and DIV, SEP and _SEP all give Divorce.
        if (tag.equals("BIRT")) {
            lifeEvent = new Birth();
        } else if (tag.equals("CHR") || tag.equals("BAPM")) {
            lifeEvent = new Baptism();
        } else if (tag.equals("DEAT")) {
            lifeEvent = new Death();
        } else if (tag.equals("BURI")) {
            lifeEvent = new Burial(Burial.Type.BURIAL);
        } else if (tag.equals("CREM")) {
            lifeEvent = new Burial(Burial.Type.CREMATION);
        } else if (tag.equals("MARR") || tag.equals("MRCI")) {
            lifeEvent = new Relationship(Relationship.Type.MARRIAGE);
        } else if (tag.equals("MRRE")) {
            lifeEvent = new Relationship(Relationship.Type.RELIGIOUS);
        } else if (tag.equals("_LIV")) {
            lifeEvent = new Relationship(Relationship.Type.RELATIONSHIP);
        } else if (tag.equals("DIV") || tag.equals("SEP") || tag.equals("_SEP")) {
            lifeEvent = new Divorce();
        } else if (tag.equals("MARL") || tag.equals("MARB")) {
            lifeEvent = new MarriageBanns();
        } else {
            // Callers that pass the result on without a check receive null here.
            logger.error(Messages.getText("Msg|ErrorHandlingLine", headerNode.getLine().getLineNumber()));
            return null;
        }

        // If there is a payload, it is probably an uncommon note...
        final NoteCategory noteType = GedcomMigrator.getEventCategory(lifeEvent);
        // Y or YES (any case) only states that the event happened; any other payload, such as a
        // place written on the header line, is kept as a note in the event's category.
        String headerPayload = headerNode.getLine().getPayload();
        if (headerPayload != null && !headerPayload.equalsIgnoreCase("Y") && !headerPayload.equalsIgnoreCase("YES")) {
            GedcomMigrator.addNote(currentOwner, noteType, headerPayload);
            if (logger.isDebugEnabled()) {
                logger.debug(Messages.getText("Msg|Gedcom|UnexpectedDataStoredInNote",
                        headerNode.getLine().getLineNumber(), headerNode.getLine().getText()));
            }
        }

        // Process the node
        for (final GedcomNode childNode: headerNode.getChildren()) {

            final GedcomLine line = childNode.getLine();

            try {

                // Stays true for branches that consumed the line; branches that set it false leave
                // the line to be stored as unsupported data after the chain.
                boolean processed = true;

                // Only the first usable DATE sets the date; later DATE lines leave it unchanged
                // but still contribute their notes and sources.
                if (line.getTag().equals("DATE")) {

                    // Add date
                    if (lifeEvent.getDate() == null && line.getPayload() != null) {

                        QualifiedDate qualifiedDate = GedcomConverter.parseDate(line.getPayload());
                        // Synium dates that the standard parser rejects get a second attempt in
                        // day-month-year order, and a success is logged as a warning because the
                        // value was reinterpreted.
                        if (!qualifiedDate.hasDate() && program == GedcomSoftware.SYNIUM_FAMILY_TREE) {
                            // Retry with the day-month-year date format
                            final QualifiedDate alternateQualifiedDate =
                                    GedcomConverter.parseDateDayMonthYear(line.getPayload());
                            if (alternateQualifiedDate != null && alternateQualifiedDate.hasDate()) {
                                qualifiedDate = alternateQualifiedDate;
                                logger.warn(Messages.getText("Msg|Gedcom|InvalidDateConversion",
                                        qualifiedDate, line.getLineNumber(), line.getText()));
                            }
                        }

                        // An unparsable date is not lost: unless the payload is exactly
                        // "Onbekend", it is logged and stored as a note of three lines, a marker,
                        // the event label and the raw payload.
                        if (qualifiedDate.hasDate()) {
                            lifeEvent.setDate(qualifiedDate);
                        } else if (!line.getPayload().equals("Onbekend")) {
                            logger.error(Messages.getText("Msg|Gedcom|FailedToConstruct|Date",
                                    line.getLineNumber(), line.getText()));
                            final List<String> note = new ArrayList<>();
                            note.add("$GEDCOM DATE$");
                            note.add(EventTexts.eventLabel(lifeEvent).toString());
                            note.add(line.getPayload());
                            GedcomMigrator.addNotes(currentOwner, noteType, note);
                        }

                    }

                    // Look for sources
                    GedcomMigrator.addSubNotes(currentOwner, noteType, childNode);

                    // A source cited under DATE becomes the event's source when it has none; a
                    // different source is stored separately on the owner, and one equal to the
                    // event's source is dropped.
                    final Source source = readSourceLink(childNode);
                    if (source != null) {
                        if (!lifeEvent.hasSource()) {
                            lifeEvent.setSource(source);
                        } else if (!lifeEvent.getSource().equals(source)) {
                            addSourceWithNoteType(currentOwner, source, noteType);
                        }
                    }

                } else if (line.getTag().equals("PLAC")) {

                    // setPlace runs for each PLAC line, so the last PLAC wins, unlike DATE where
                    // the first wins.
                    lifeEvent.setPlace(GenealogyUtil.normalizeWhitespace(line.getPayload()));

                    // Look for sources
                    GedcomMigrator.addSubNotes(currentOwner, noteType, childNode);

                    final Source source = readSourceLink(childNode);
                    if (source != null) {
                        if (!lifeEvent.hasSource()) {
                            lifeEvent.setSource(source);
                        } else if (!lifeEvent.getSource().equals(source)) {
                            addSourceWithNoteType(currentOwner, source, noteType);
                        }
                    }

                } else if (line.getTag().equals("ADDR") && program == GedcomSoftware.GENI) {

                    // For Geni the address text is used as the place and overwrites any PLAC read
                    // before it.
                    lifeEvent.setPlace(readMultilineText(childNode));

                } else if (line.getTag().equals("SOUR")) {

                    // Unlike the DATE and PLAC citations, a second SOUR line is stored separately
                    // even when it equals the event's source; a reference that cannot be read
                    // keeps the raw line.
                    final Source source = readSourceReference(childNode);
                    if (source != null) {
                        if (!lifeEvent.hasSource()) {
                            lifeEvent.setSource(source);
                        } else {
                            addSourceWithNoteType(currentOwner, source, noteType);
                        }
                    } else {
                        GedcomMigrator.addUnsupportedTag(currentOwner, childNode);
                    }

                } else if (line.getTag().equals("OBJE")) {

                    // A pointer adds every material of the referenced group, and an unknown group
                    // adds nothing; inline material is read directly and a null result is skipped.
                    if (line.getId() != -1) {
                        final MaterialGroup materialGroup = getMaterialGroup(line.getId());
                        if (materialGroup != null) {
                            materialList.addAll(materialGroup.getMaterials());
                        }
                    } else {
                        final MediaPath mediaPath = readMaterial(childNode);
                        if (mediaPath != null) {
                            materialList.add(mediaPath);
                        }
                    }

                } else if (line.getTag().equals("_OBJE") && program == GedcomSoftware.ALDFAER) {

                    // Aldfaer material references are stored against the event as a Sourced
                    // object.
                    storeAldfaerMaterialReference(currentOwner, (Sourced) lifeEvent, childNode);

                } else if (line.getTag().equals("NOTE")) {

                    GedcomMigrator.addNoteFromNode(currentOwner, noteType, childNode);

                } else if (line.getTag().equals("_DUMMY_")) {

                    // Only the notes nested under this placeholder tag are kept; the line itself
                    // is dropped.
                    GedcomMigrator.addSubNotes(currentOwner, noteType, childNode);

                } else if (line.getTag().equals("TYPE")) {

                    // GRAMPS types are ignored. Otherwise a stillbirth marks a Birth as
                    // stillborn, "cremation" changes a Burial's type, and a Relationship takes its
                    // type from the payload. A Divorce's type is ignored, and any other event
                    // keeps the line as unprocessed data.
                    if (program == GedcomSoftware.GRAMPS) {

                        processed = true;

                    } else if (lifeEvent instanceof Birth && GedcomConverter.isStillborn(line.getPayload())) {

                        ((Birth)lifeEvent).setStillborn(true);

                    } else if (lifeEvent instanceof Burial && line.getPayload().equalsIgnoreCase("cremation")) {

                        ((Burial)lifeEvent).setType(Burial.Type.CREMATION);

                    } else if (lifeEvent instanceof Relationship) {

                        ((Relationship)lifeEvent).setType(
                                GedcomConverter.parseRelationshipType(line.getPayload()));

                    } else if (lifeEvent instanceof Divorce) {

                        processed = true;

                    } else {

                        // Covers cases such as a Birth whose TYPE is not a stillbirth or a Burial
                        // whose TYPE is not "cremation": the line is kept as unsupported data.
                        processed = false;

                    }

                } else if (line.getTag().equals("CAUS") && lifeEvent instanceof Death) {

                    ((Death)lifeEvent).setText(line.getPayload());

                } else if (line.getTag().equals("CAUS") && lifeEvent instanceof Divorce) {

                    // A divorce has no cause field, so the cause becomes a note; CAUS on events
                    // other than Death and Divorce ends as unsupported data.
                    GedcomMigrator.addNote(currentOwner, noteType, Messages.getText("Text|Gedcom|DivorceCause", line.getPayload()));

                } else if (line.getTag().equals("_ASSO") && program == GedcomSoftware.ATM) {

                    // A null result means parseAssociation already stored the line as migration
                    // info, so nothing more is needed here.
                    final Association association = parseAssociation(currentOwner, lifeEvent, childNode);
                    if (association != null) {
                        currentOwner.loadPassiveAssociation(association);
                    }

                } else if (line.getTag().equals("WITN") && program == GedcomSoftware.HUMOGEN) {

                    // HuMo-gen writes witnesses either as a pointer, which becomes a passive
                    // association, or as free text, which becomes a witness note; text that
                    // getWitnessText cannot phrase is kept raw, and an empty payload is dropped.
                    final int pointer = line.getId();
                    if (pointer != -1) {
                        currentOwner.loadPassiveAssociation(new Association(pointer, currentOwner, lifeEvent));
                    } else {
                        final String payload = line.getPayload();
                        if (payload != null && !payload.isEmpty()) {
                            final String note = GedcomMigrator.getWitnessText(lifeEvent, payload);
                            if (note != null) {
                                GedcomMigrator.addNote(currentOwner, noteType, note);
                            } else {
                                GedcomMigrator.addUnsupportedTag(currentOwner, childNode);
                            }
                        }
                    }

                } else if (line.getTag().equals("_WITN") || line.getTag().equals("WITN")) {

                    // Extract the referred record and convert the pointer into an association
                    String payload = line.getPayload();
                    // Every REFN sub-line creates an association to the record it names and clears
                    // the payload, so a witness linked to a record gets no extra text note.
                    for (final GedcomNode sublineNode: childNode.getChildren()) {
                        final GedcomLine subline = sublineNode.getLine();
                        if (subline.getTag().equals("REFN")) {
                            currentOwner.loadPassiveAssociation(
                                    new Association(subline.getId(), currentOwner, lifeEvent));
                            payload = null;
                        } else if (subline.getTag().equals("NOTE")) {
                            // ToDo: Implementeren
                        }
                    }

                    // Do not write anything else when a reference to another record exists
                    if (payload != null) {
                        final String note = GedcomMigrator.getWitnessText(lifeEvent, payload);
                        if (note != null) {
                            GedcomMigrator.addNote(currentOwner, noteType, note);
                        } else {
                            GedcomMigrator.addUnsupportedTag(currentOwner, childNode);
                        }
                    }

                } else if (line.getTag().equals("ASSO")) {

                    // Only witness and godparent roles, compared case-insensitively, create an
                    // association; other roles, or an ASSO without a RELA sub-line, are dropped
                    // without trace.
                    final int pointer = line.getId();
                    for (final GedcomNode sublineNode: childNode.getChildren()) {
                        final GedcomLine subline = sublineNode.getLine();
                        if (subline.getTag().equals("RELA")) {
                            if (subline.getPayload().equalsIgnoreCase("witness") ||
                                    subline.getPayload().equalsIgnoreCase("WITN") ||
                                    subline.getPayload().equalsIgnoreCase("godparent") ||
                                    subline.getPayload().equalsIgnoreCase("GODP")) {
                                currentOwner.loadPassiveAssociation(new Association(pointer, currentOwner, lifeEvent));
                            }
                        } else if (subline.getTag().equals("NOTE")) {
                            // ToDo: Implementeren
                        }
                    }

                } else if (line.getTag().equals("_SHAR")) {

                    // Shared events give an association only for the role "Witness" (any case);
                    // other roles are dropped.
                    final int pointer = line.getId();
                    for (final GedcomNode sublineNode: childNode.getChildren()) {
                        final GedcomLine subline = sublineNode.getLine();
                        if (subline.getTag().equals("ROLE")) {
                            if (subline.getPayload().equalsIgnoreCase("Witness")) {
                                currentOwner.loadPassiveAssociation(new Association(pointer, currentOwner, lifeEvent));
                            }
                        } else if (subline.getTag().equals("NOTE")) {
                            // ToDo: Implementeren
                        }
                    }

                } else if (line.getTag().equals("TIME") ||
                        (line.getTag().equals("_ALDFAER_TIME") &&
                                (lifeEvent instanceof Birth || lifeEvent instanceof Death))) {

                    // TIME is accepted on any event, but the Aldfaer time tag only on births and
                    // deaths; on other events it ends as unsupported data.
                    GedcomMigrator.addNote(currentOwner, noteType, Messages.getText("Text|Gedcom|Time", line.getPayload()));

                } else if (line.getTag().equals("_LENGTH") && lifeEvent instanceof Birth) {

                    GedcomMigrator.addNote(currentOwner, noteType, Messages.getText("Text|Gedcom|BirthLength", line.getPayload()));

                } else if (line.getTag().equals("_WEIGHT") && lifeEvent instanceof Birth) {

                    GedcomMigrator.addNote(currentOwner, noteType, Messages.getText("Text|Gedcom|BirthWeight", line.getPayload()));

                } else if (line.getTag().equals("RELI")) {

                    GedcomMigrator.addNote(currentOwner, noteType, Messages.getText("Text|Gedcom|Religion", line.getPayload()));

                } else if ((line.getTag().equals("ADDR") && program == GedcomSoftware.GRAMPS) ||
                        line.getTag().equals("HUSB") || line.getTag().equals("WIFE") || line.getTag().equals("CHAN")) {

                    // These lines are consumed on purpose without storing anything.
                    processed = true;

                } else {

                    processed = false;

                }

                if (!processed) {
                    GedcomMigrator.addUnsupportedTag(currentOwner, childNode);
                }

            } catch (final Exception e) {
                logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }

        }

        // addEventMaterial is only called when at least one material was found.
        if (!materialList.isEmpty()) {
            addEventMaterial(currentOwner, lifeEvent, materialList);
        }

        return lifeEvent;

    }

    /**
     * Reads an ATM _ASSO line under an event. A _ROLE of WITN or GODP creates an association to
     * the event; any other role is remembered only to label the migration info written when no
     * association results. Returns null in that case.
     */
    private Association parseAssociation(final GenealogyEntity owner, final LifeEvent lifeEvent,
                                         final GedcomNode associationNode) {

        // Extract the referred person from the reference
        final int pointer = associationNode.getLine().getId();
        Association association = null;
        String roleTag = null;
        for (final GedcomNode childNode: associationNode.getChildren()) {
            
            final GedcomLine line = childNode.getLine();
            try {
                if (line.getTag().equals("_ROLE")) {
                    if (line.getPayload().equals("WITN") || line.getPayload().equals("GODP")) {
                        // The association is built on currentOwner, not on the owner parameter;
                        // callers pass currentOwner, so both name the same record.
                        association = new Association(pointer, currentOwner, lifeEvent);
                    } else {
                        roleTag = line.getPayload();    // only used to get the right label 
                    }
                } else if (line.getTag().equals("_QUALITY")) {
                    // Depends on order: a _QUALITY line before the _ROLE line finds no association
                    // yet and is lost.
                    if (association != null) {
                        association.setQuality(Quality.UNCERTAIN);
                    }
                } else {
                    logger.debug("Unexpected tag within association: " + line);
                }
            } catch (final Exception e) {
                logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
            
        }

        // If no witness reference is found, save all data into a note to solve data problems
        if (association == null) {
            // Example: _ROLE "INFO" on a baptism gives a label naming the role and the baptism's
            // witness label; with no _ROLE line the label stays null and the raw node is stored
            // without it.
            String label = null;
            if (roleTag != null) {
                label = Messages.getText("Text|Gedcom|UnsupportedAssociateRole", roleTag,
                        EventTexts.witnessLabel(lifeEvent.getClass()));
            }
            GedcomMigrator.addMigrationInfo(owner, associationNode, label);
        }

        return association;

    }

    /**
     * Always returns an association from the given person to the line's pointer, even when no
     * child line adds anything. TYPE is ignored, RELA or _EVENT_TYPE set the kind, and _QUALITY or
     * any tag starting with _QUAY marks it uncertain; other tags are stored as unsupported data on
     * currentOwner, which is the person during readPerson.
     */
    private Association parseActiveAssociation(final Person person, final GedcomNode associationNode) {

        final Association association = new Association(person, associationNode.getLine().getId());
        for (final GedcomNode childNode: associationNode.getChildren()) {

            final GedcomLine line = childNode.getLine();

            try {
                if (line.getTag().equals("TYPE")) {
                    // Do nothing
                } else if (line.getTag().equals("_EVENT_TYPE") || line.getTag().equals("RELA")) {
                    // When both RELA and _EVENT_TYPE are present, the later line decides the type.
                    association.setType(GedcomConverter.parseAssociationType(line.getPayload()));
                } else if (line.getTag().equals("_QUALITY") || line.getTag().startsWith("_QUAY")) {
                    association.setQuality(Quality.UNCERTAIN);
                } else {
                    GedcomMigrator.addUnsupportedTag(currentOwner, childNode);
                }
            } catch (final Exception e) {
                logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }

        }

        return association;

    }

}
