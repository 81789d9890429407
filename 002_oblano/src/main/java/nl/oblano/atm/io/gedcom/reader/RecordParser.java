/*
 * Converts parsed GEDCOM record trees into Person and Family objects for the importer this class
 * extends. readPerson and readFamily walk the child nodes of one record and dispatch on each tag.
 * Event tags are handed to readHeader, which builds a LifeEvent and reads its DATE, PLAC, SOUR,
 * media, witness and type lines. The shared currentOwner field is set at the start of each record
 * read and cleared at its end. readHeader and createAssociation attach notes, sources and
 * associations to currentOwner, so they only work while a record read is in progress. Every child
 * line is handled inside its own try block, and tags with no handler are kept as unsupported data
 * on the owner.
 */
package nl.oblano.atm.io.gedcom.reader;

import java.util.ArrayList;
import java.util.List;

import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Burial;
import nl.oblano.atm.data.genealogy.Birth;
import nl.oblano.atm.data.genealogy.Death;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.MarriageBanns;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Divorce;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.PublicationType;
import nl.oblano.atm.data.genealogy.QualifiedDate;
import nl.oblano.atm.data.genealogy.Quality;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Baptism;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.atm.io.gedcom.GedcomConverter;
import nl.oblano.atm.io.gedcom.GedcomFileInfo;
import nl.oblano.atm.io.gedcom.GedcomImporter;
import nl.oblano.atm.io.gedcom.GedcomLine;
import nl.oblano.atm.io.gedcom.GedcomNode;
import nl.oblano.atm.io.gedcom.GedcomSoftware;
import nl.oblano.atm.io.gedcom.MaterialGroup;
import nl.oblano.atm.io.gedcom.sourcesext.ExtendedVendorTags;
import nl.oblano.atm.io.gedcom.GedcomMigrator;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.messages.Messages;

/**
 * Record reader that reads vendor-specific tags through the per-program switches on the inherited
 * program field.
 */
public final class RecordParser extends GedcomImporter {

    /**
     * The file format info is passed unchanged to the importer base class.
     */
    public RecordParser(final GedcomFileInfo format) {
        super(format);
    }

    /**
     * The tag list for a program is taken from ExtendedVendorTags, so vendor tags accepted by the
     * importer are defined there and not in this class.
     */
    @Override
    protected List<String> getSupportedTags(final GedcomSoftware program) {
        return ExtendedVendorTags.tagsFor(program);
    }

    /**
     * Builds a Person whose id is the numeric id of the record line, then handles each child line
     * by its tag. A failing line is logged and skipped, so a partly read person is still returned.
     * The order of lines matters in places: NAME must come before _PATR for the patronymic to land
     * in the name, and the last of several publication or change-date lines wins.
     */
    @Override
    protected Person readPerson(final GedcomNode parentChunk) {
        final Person person = new Person(parentChunk.getLine().getId().intValue());
        // readHeader and the note helpers write to currentOwner, so it must point at this person
        // before any child is read.
        currentOwner = person;
        for( final GedcomNode chunk: parentChunk.getChildren() ) {
            final GedcomLine line = chunk.getLine();
            try {
                // These ids are dropped without being stored as unsupported tags.
                if( line.getTag().equals("RIN") || line.getTag().equals("RFN") || line.getTag().equals("REFN") ) {
                    // here we ignore RIN's, RFN's and REFN's
                    // just to skip the warnings
                } else if( line.getTag().equals("NAME") ) {
                    final PersonName name = readPersonName(chunk);
                    // The first non-empty NAME becomes the person's name. If the first NAME was
                    // empty, a later one replaces it. Once a real name is set, further non-empty
                    // names become alias notes and empty ones are dropped.
                    if( person.getName() == null || person.getName().isEmpty() ) {
                        person.setName(name);
                    } else if( !name.isEmpty() ) {
                        // save the following names as an alias
                        GedcomMigrator.addNote(person, NoteCategory.PERSON,
                            Messages.getText("Text|Gedcom|Alias", name.getDisplayName()));
                    }
                } else if( line.getTag().equals("_PATR") ) {
                    // patronymic
                    final PersonName name = person.getName();
                    // A patronymic is kept in the name only when a name already exists and has no
                    // patronymic yet. So a _PATR before NAME, or a second _PATR, becomes a person
                    // note instead.
                    if( name == null || !name.getPatronymic().isEmpty() ) {
                        GedcomMigrator.addNote(person, NoteCategory.PERSON,
                            Messages.getText("Text|Gedcom|Patronymic", line.getPayload()));
                    } else {
                        name.setPatronymic(line.getPayload());
                    }
                } else if( line.getTag().equals("AKA") ) {
                    // Slashes mark the surname in GEDCOM names and are stripped here, so "Jan
                    // /Jansen/" is stored as the alias "Jan Jansen".
                    GedcomMigrator.addNote(currentOwner, NoteCategory.PERSON,
                        Messages.getText("Text|Gedcom|Alias", line.getPayload().replace("/", "")));
                } else if( line.getTag().equals("ALIA") ) {
                    GedcomMigrator.addNote(currentOwner, NoteCategory.PERSON,
                        Messages.getText("Text|Gedcom|Alias", line.getPayload()));
                } else if( line.getTag().equals("SEX") ) {
                    person.setSex(GedcomConverter.parseSex(line.getPayload()));
                } else if( line.getTag().equals("BIRT") || line.getTag().equals("CHR") ||
                           line.getTag().equals("BAPM") || line.getTag().equals("DEAT") ||
                           line.getTag().equals("BURI") || line.getTag().equals("CREM") ) {
                    // All six tags in this branch are mapped by readHeader, so the event passed to
                    // loadLifeEvent is not null here.
                    final LifeEvent lifeEvent = readHeader(chunk);
                    person.loadLifeEvent(lifeEvent);
                } else if( factTags.contains(line.getTag()) ) {
                    // factTags is the inherited set of tags that readFact turns into facts.
                    person.loadFact(readFact(chunk));
                } else if( line.getTag().equals("CAUS") && program == GedcomSoftware.REUNION ) {
                    // For Reunion, a person-level CAUS fills the text of an existing Death
                    // or creates one to hold it.
                    final String text = GedcomMigrator.getSingleLineValue(chunk);
                    // If DEAT is read before CAUS, the cause fills that Death's text. Otherwise a
                    // bare Death holding only the text is loaded, and a later DEAT goes through
                    // loadLifeEvent as a second Death.
                    final Death death = person.getLifeEvent(Death.class);
                    if( death != null ) {
                        death.setText(text);
                    } else {
                        final Death newDescription = new Death();
                        newDescription.setText(text);
                        person.loadLifeEvent(newDescription);
                    }
                } else if( line.getTag().equals("CREA") ) {
                    // The creation and change stamps are read from the tag's sub-lines by
                    // readDateTime.
                    person.setCreationDateTime(readDateTime(chunk));
                } else if( line.getTag().equals("CHAN") ) {
                    person.setChangeDateTime(readDateTime(chunk));
                } else if( line.getTag().equals("_UPD") ) {
                    // _UPD and CHAN both set the change time, so the later of the two lines in the
                    // record wins.
                    person.setChangeDateTime(parseDateTime(chunk));
                } else if( line.getTag().equals("OBJE") ) {
                    // An id of -1 marks an inline object with no xref, which is read from this
                    // node. Any other id looks up a shared material group and copies its materials
                    // onto the person.
                    if( line.getId().intValue() == -1 ) {
                        addMaterialFromNode(person, chunk);
                    } else {
                        final MaterialGroup materials = getMaterialGroup(line.getId().intValue());
                        addMaterialGroupMaterials(person, materials);
                    }
                } else if( line.getTag().equals("_REFERENCE") ) {
                    person.setReference(true);
                } else if( line.getTag().equals("FAMC") ) {
                    // The parent family id is stored together with the pedigree code read from
                    // this FAMC node's children.
                    person.loadParentFamilyId(line.getId(), readPedigree(chunk).getCode());
                } else if( line.getTag().equals("FAMS") ) {
                    // Only the id is stored here, and the Family object is linked when the family
                    // record itself is read.
                    person.loadPartnerFamilyId(line.getId());
                } else if( line.getTag().equals("ASSO") ) {
                    // Associations are only read for Synium and Reunion, each with its own reader.
                    // GeneWeb associations are dropped silently, and any other program's ASSO, or
                    // one a reader could not build, is kept as an unsupported tag.
                    if( program == GedcomSoftware.SYNIUM_FAMILY_TREE ) {
                        final Association association = readRegistrationAssociation(person, chunk);
                        if( association != null ) {
                            person.loadPassiveAssociation(association);
                        } else {
                            GedcomMigrator.addUnsupportedTag(person, chunk);
                        }
                    } else if( program == GedcomSoftware.REUNION ) {
                        final Association association = readBaptismAssociation(person, chunk);
                        if( association != null ) {
                            person.loadPassiveAssociation(association);
                        } else {
                            GedcomMigrator.addUnsupportedTag(person, chunk);
                        }
                    } else if( program == GedcomSoftware.GENE_WEB ) {
                        // associations from GeneWeb are ignored
                    } else {
                        GedcomMigrator.addUnsupportedTag(person, chunk);
                    }
                } else if( line.getTag().equals("NOTE") || line.getTag().equals("SNOTE") ) {
                    // The note category comes from the note's own visibility sub-line. Sources
                    // found under the note are not linked as sources: their data is added as
                    // further notes of the same category, and material-type sources are only
                    // logged.
                    final NoteCategory noteType = readNoteVisibility(chunk);
                    GedcomMigrator.addNoteFromNode(person, noteType, chunk);
                    final List<Source> sources = readNodeSources(person, chunk);
                    for( final Source s: sources ) {
                        if( s.getType() == Source.DataType.MATERIAL ) {
                            logger.debug("FIXME material in source in note " + line);
                        } else {
                            GedcomMigrator.addNote(person, noteType, s.getData());
                        }
                    }
                } else if( line.getTag().equals("HIST") && program == GedcomSoftware.REUNION ) {
                    // A Reunion history line is kept as an internal note and also switches on the
                    // research option.
                    GedcomMigrator.addNoteFromNode(person, NoteCategory.INTERNAL, chunk);
                    person.setOptionEnabled(Person.Option.RESEARCH, true);
                } else if( line.getTag().equals("_NOPARTNER") ) {
                    GedcomMigrator.addNote(person, NoteCategory.PERSON, Messages.getText("Text|Gedcom|NoPartner"));
                } else if( line.getTag().equals("_NOCHILD") ) {
                    GedcomMigrator.addNote(person, NoteCategory.PERSON, Messages.getText("Text|Gedcom|NoChildren"));
                } else if( line.getTag().equals("NCHI") ) {
                    // The payload is compared as a string, so only "0" gives the no-children note.
                    // Any other value, for example "3", is quoted in a count note. A null payload
                    // throws and is logged by the catch below.
                    if( line.getPayload().equals("0") ) {
                        GedcomMigrator.addNote(person, NoteCategory.PERSON, Messages.getText("Text|Gedcom|NoChildren"));
                    } else {
                        GedcomMigrator.addNote(person, NoteCategory.PERSON,
                            Messages.getText("Text|Gedcom|NumberOfChildren", line.getPayload()));
                    }
                } else if( line.getTag().equals("_COMM") ) {
                    GedcomMigrator.addNoteFromNode(person, NoteCategory.PERSON, chunk);
                } else if( line.getTag().equals("_ORDERED_FAMILIES") || line.getTag().equals("_SORTPARTNER") ) {
                    // Either tag means the partner families follow a user-chosen order, not a
                    // computed one.
                    person.setPartnerFamilySorting(Sorting.MANUAL);
                } else if( line.getTag().equals("_SORTCHILD") ) {
                    person.setChildSorting(Sorting.MANUAL);
                } else if( line.getTag().equals("_PUBLICATION_CONSENT") ) {
                    // The publication type is overwritten by each of these tags in turn, so the
                    // last such line in the record decides it.
                    person.setPublicationType(PublicationType.CONSENT);
                } else if( line.getTag().equals("_PUBLICATION_EXCLUDE") ) {
                    person.setPublicationType(PublicationType.EXCLUDE);
                } else if( line.getTag().equals("_PRIVACY") ) {
                    person.setPublicationType(readPublicationType(chunk));
                } else if( line.getTag().equals("_UNHID") ) {
                    // _UNHID and _HID only change the publication type when the payload equals the
                    // converter's yes value; any other payload leaves it unchanged.
                    if( line.getPayload().equals(GedcomConverter.yesValue()) ) {
                        person.setPublicationType(PublicationType.CONSENT);
                    }
                } else if( line.getTag().equals("_HID") ) {
                    if( line.getPayload().equals(GedcomConverter.yesValue()) ) {
                        person.setPublicationType(PublicationType.EXCLUDE);
                    }
                } else if( line.getTag().equals("_PROBAND_ANCESTOR_TREE") ) {
                    person.setOptionEnabled(Person.Option.PROBAND_ANCESTOR_TREE, true);
                } else if( line.getTag().equals("_PROBAND_DESCENDANT_TREE") ) {
                    person.setOptionEnabled(Person.Option.PROBAND_DESCENDANT_TREE, true);
                } else if( line.getTag().equals("_PROBAND_GENEALOGY") ) {
                    person.setOptionEnabled(Person.Option.PROBAND_GENEALOGY, true);
                } else if( line.getTag().equals("_STORY") ) {
                    person.setOptionEnabled(Person.Option.STORY, true);
                } else if( line.getTag().equals("_RESEARCH") ) {
                    person.setOptionEnabled(Person.Option.RESEARCH, true);
                } else if( inquiryTags.contains(line.getTag()) ) {
                    // Every inquiry tag turns on the research option. The four specific ones also
                    // add a fixed internal note, and any tag ending in "CAT" adds an internal note
                    // only when its payload is non-empty.
                    person.setOptionEnabled(Person.Option.RESEARCH, true);
                    if( line.getTag().equals("_INQUBIRT") ) {
                        GedcomMigrator.addNote(person, NoteCategory.INTERNAL,
                            Messages.getText("Text|Gedcom|Research|Birth"));
                    } else if( line.getTag().equals("_INQUDEAT") ) {
                        GedcomMigrator.addNote(person, NoteCategory.INTERNAL,
                            Messages.getText("Text|Gedcom|Research|Death"));
                    } else if( line.getTag().equals("_INQURELA") ) {
                        GedcomMigrator.addNote(person, NoteCategory.INTERNAL,
                            Messages.getText("Text|Gedcom|Research|Relationship"));
                    } else if( line.getTag().equals("_INQUCHIL") ) {
                        GedcomMigrator.addNote(person, NoteCategory.INTERNAL,
                            Messages.getText("Text|Gedcom|Research|Children"));
                    } else if( line.getTag().endsWith("CAT")
                               && line.getPayload() != null && !line.getPayload().isEmpty() ) {
                        GedcomMigrator.addNote(person, NoteCategory.INTERNAL,
                            Messages.getText("Text|Gedcom|Research", line.getPayload()));
                    }
                } else if( line.getTag().equals("_NO_DATA_CHECK") || line.getTag().equals("_NOCHECK") ) {
                    person.setOptionEnabled(Person.Option.NO_DATA_CHECK, true);
                } else if( line.getTag().equals("SOUR") ) {
                    // A person-level SOUR is attached by the inherited helper, not by readHeader's
                    // event-source rules.
                    addSourceFromNode(person, chunk);
                } else {
                    // Unknown tags are preserved on the person as unsupported data, so their
                    // content is kept.
                    GedcomMigrator.addUnsupportedTag(person, chunk);
                }
            } catch(final Exception e) {
                // The catch covers a single child line, so one bad line cannot abort the rest of
                // the record.
                logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        // Cleared so later notes cannot be attached to a person whose record has already been
        // returned.
        currentOwner = null;
        return person;
    }

    /**
     * Builds a Family in three phases. First it reads partners, children, events and notes in one
     * pass over the lines. Next it handles the deferred facts and media, which need the partners
     * to be connected. Last it validates the result. It returns null when the family is redundant,
     * and may remove or add relationship events depending on how many partners were found.
     */
    @Override
    protected Family readFamily(final GedcomNode parentChunk) {
        final Family family = new Family(parentChunk.getLine().getId().intValue());
        // currentOwner points at the family, so notes from readHeader and the note helpers land on
        // it.
        currentOwner = family;
        // Facts and media are collected first and processed after all
        // other lines, when the partners are connected to the family.
        List<GedcomNode> factList = null;
        // Both lists stay null until a matching line is seen, so a family without facts or media
        // allocates neither.
        List<GedcomNode> mediaList = null;
        for( final GedcomNode chunk: parentChunk.getChildren() ) {
            final GedcomLine line = chunk.getLine();
            try {
                // Only RIN and RFN are skipped here. A REFN on a family goes to the final else and
                // is kept as unsupported.
                if( line.getTag().equals("RIN") || line.getTag().equals("RFN") ) {
                    // here we ignore RIN's and RFN's
                    // just to skip the warnings
                } else if( line.getTag().equals("CREA") || line.getTag().equals("CHAN") || line.getTag().equals("_UPD") ) {
                    // creation and change dates of a family are not stored
                } else if( line.getTag().equals("HUSB") || line.getTag().equals("WIFE") ) {
                    // connectPartner links the person named by the xref with this family, and
                    // those partners are what the deferred facts are later copied to.
                    connectPartner(family, chunk);
                } else if( line.getTag().equals("MARR") ) {
                    // readHeader maps MARR to a MARRIAGE relationship, but a TYPE sub-line can
                    // reset its type. A relationship whose type ended up NONE is dropped instead
                    // of loaded. The _LIV, MRCI and MRRE branches below apply the same rule to
                    // their own starting types.
                    final Relationship relationship = (Relationship)readHeader(chunk);
                    if( relationship != null && relationship.getType() != Relationship.Type.NONE ) {
                        family.loadLifeEvent(relationship);
                    }
                } else if( line.getTag().equals("_LIV") ) {
                    final Relationship relationship = (Relationship)readHeader(chunk);
                    if( relationship != null && relationship.getType() != Relationship.Type.NONE ) {
                        family.loadLifeEvent(relationship);
                    }
                } else if( line.getTag().equals("MRCI") ) {
                    final Relationship relationship = (Relationship)readHeader(chunk);
                    if( relationship != null && relationship.getType() != Relationship.Type.NONE ) {
                        family.loadLifeEvent(relationship);
                    }
                } else if( line.getTag().equals("MRRE") ) {
                    final Relationship relationship = (Relationship)readHeader(chunk);
                    if( relationship != null && relationship.getType() != Relationship.Type.NONE ) {
                        family.loadLifeEvent(relationship);
                    }
                } else if( line.getTag().equals("MARL") || line.getTag().equals("MARB") ||
                           line.getTag().equals("DIV") ) {
                    // Banns and divorce events are loaded without any type check.
                    family.loadLifeEvent(readHeader(chunk));
                } else if( line.getTag().equals("SEP") || line.getTag().equals("_SEP") ) {
                    // only loaded when the family has no such event yet
                    if( family.getLifeEvent(Divorce.class) == null ) {
                        family.loadLifeEvent(readHeader(chunk));
                    }
                } else if( line.getTag().equals("CHIL") ) {
                    // connectChild links the child person with this family.
                    connectChild(family, chunk);
                } else if( line.getTag().equals("_ORDERED_CHILDREN") ) {
                    // we have to hope this line comes after the children are read
                    family.setChildSorting(Sorting.MANUAL);
                } else if( line.getTag().equals("NOTE") || line.getTag().equals("SNOTE") ) {
                    // As for persons, sources found under a family note become extra relationship
                    // notes and material sources are only logged.
                    GedcomMigrator.addNoteFromNode(family, NoteCategory.RELATIONSHIP, chunk);
                    final List<Source> sources = readNodeSources(family, chunk);
                    for( final Source s: sources ) {
                        if( s.getType() == Source.DataType.MATERIAL ) {
                            logger.debug("FIXME material in source in note " + line);
                        } else {
                            GedcomMigrator.addNote(family, NoteCategory.RELATIONSHIP, s.getData());
                        }
                    }
                } else if( line.getTag().equals("SOUR") ) {
                    addSourceFromNode(family, chunk);
                } else if( line.getTag().equals("EVEN") || line.getTag().equals("RESI") ) {
                    // store for later processing
                    if( factList == null ) {
                        factList = new ArrayList<>();
                    }
                    // EVEN and RESI are read only after the loop, because each fact is copied to
                    // every partner and HUSB/WIFE lines may come later in the record.
                    factList.add(chunk);
                } else if( line.getTag().equals("OBJE") ) {
                    // store for later processing
                    if( mediaList == null ) {
                        mediaList = new ArrayList<>();
                    }
                    // Media lines are also deferred and attached after the line loop.
                    mediaList.add(chunk);
                } else if( line.getTag().equals("_NOCHILD") ) {
                    GedcomMigrator.addNote(family, NoteCategory.RELATIONSHIP,
                        Messages.getText("Text|Gedcom|NoChildren"));
                } else if( line.getTag().equals("NCHI") ) {
                    // The same string test as for persons: "0" gives the no-children note, and any
                    // other payload is quoted as the child count.
                    if( line.getPayload().equals("0") ) {
                        GedcomMigrator.addNote(family, NoteCategory.RELATIONSHIP,
                            Messages.getText("Text|Gedcom|NoChildren"));
                    } else {
                        GedcomMigrator.addNote(family, NoteCategory.RELATIONSHIP,
                            Messages.getText("Text|Gedcom|NumberOfChildren", line.getPayload()));
                    }
                } else if( line.getTag().equals("ASSO") && program == GedcomSoftware.REUNION ) {
                    // Only Reunion family associations are read. An association that cannot be
                    // built is kept as unsupported, and an ASSO from any other program also falls
                    // to the final else.
                    final Association association = readMarriageAssociation(family, chunk);
                    if( association != null ) {
                        family.loadPassiveAssociation(association);
                    } else {
                        GedcomMigrator.addUnsupportedTag(family, chunk);
                    }
                } else {
                    GedcomMigrator.addUnsupportedTag(family, chunk);
                }
            } catch(final Exception e) {
                // The per-line catch keeps the rest of the family readable when one line fails.
                logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        // Further process facts
        if( factList != null ) {
            System.out.println("-----------> FAMILY: " + family.getId() + " factList \n" + factList);
            for( final GedcomNode chunk: factList ) {
                // readFact may return null, and such a fact is skipped without being stored as
                // unsupported.
                final Fact fact = readFact(chunk);

                if( fact == null ) {
                    continue;
                }
                System.out.println("FACT: " + fact);

                // For GeneWeb an "unmarried" fact of two partners without a relationship
                // is turned into a relationship.
                if( program == GedcomSoftware.GENE_WEB && fact.getCategory() != null
                    && fact.getCategory().equalsIgnoreCase("unmarried")
                    && family.getPartners().size() > 1
                    && family.getLifeEvent(Relationship.class) == null ) {
                    final Relationship relation = new Relationship(Relationship.Type.RELATIONSHIP);
                    if( fact.getPeriod() != null && fact.getPeriod().getStart() != null ) {
                        relation.setDate(fact.getPeriod().getStart());
                    }
                    if( fact.getSource() != null ) {
                        relation.setSource(fact.getSource());
                    }
                    family.loadLifeEvent(relation);
                    System.out.println("---> ADDED RELATIONSHIP " + relation + " to family " + family.getId());
                    // The fact itself is only kept when it contains further data.
                    if( !fact.containsData() ) {
                        continue;
                    }
                }

                // The _STAT check runs after the GeneWeb branch, so a status fact is never copied
                // to partners and its raw node is kept on the family.
                if( fact.getCategory() != null && fact.getCategory().equals("_STAT") ) {
                    // A status fact is stored as unparsed data of the family.
                    GedcomMigrator.addUnsupportedTag(family, chunk);
                    // Skip adding the fact
                    continue;
                }
                // The same Fact object is passed to each partner. With no partners connected, the
                // fact is read and then discarded.
                for( final Person partner: family.getPartners() ) {
                    partner.addFact(fact);
                }
            }
        }
        // Further process materials
        if( mediaList != null ) {
            for( final GedcomNode chunk: mediaList ) {
                final GedcomLine line = chunk.getLine();
                // As in readPerson, id -1 is an inline object read from the node, and any other id
                // copies a shared material group onto the family.
                if( line.getId().intValue() == -1 ) {
                    addMaterialFromNode(family, chunk);
                } else {
                    final MaterialGroup materials = getMaterialGroup(line.getId().intValue());
                    addMaterialGroupMaterials(family, materials);
                }
            }
        }
        // Cleared before validation, because the checks below only use the family itself.
        currentOwner = null;
        // validate family
        if( family.isRedundant() ) {
            if( logger.isDebugEnabled() ) {
                logger.debug("Invalid family ignored: " + parentChunk);
            }
            if( !family.getPartners().isEmpty() ) {
                family.getPartners().get(0).removePartnerFamily(family);
            }
            family.removeChildren();
            return null;
        }
        // A family with fewer than two partners keeps no relationship data, so its events and note
        // are removed through removeRelationshipData.
        if( family.getPartners().size() < 2 ) {
            // check for relationship data or note in one-parent family
            if( family.hasLifeEvent() || family.getNote() != null ) {
                if( logger.isDebugEnabled() ) {
                    logger.debug("Family with only one partner can not have a relationship or a note: " +
                        family.getIdName());
                }
                family.removeRelationshipData();
            }
        } else {
            // With two partners and no relationship, banns or a divorce imply a marriage, so a
            // MARRIAGE relationship is added. Otherwise a note alone leads to a generic
            // RELATIONSHIP, and a family with neither keeps no relationship.
            if( family.getRelationship() == null ) {
                // Two partners and no relationship
                if( family.getMarriageBanns() != null || family.getDivorce() != null ) {
                    family.loadLifeEvent(new Relationship(Relationship.Type.MARRIAGE));
                } else if( family.getNote() != null ) {
                    // A relationship note exists.
                    // Create 'RELATIONSHIP' as rescue for the note.
                    logger.debug("Rescue note for family " + family.getDescription());
                    family.loadLifeEvent(new Relationship(Relationship.Type.RELATIONSHIP));
                }
            }
        }
        return family;
    }

    /**
     * Creates the LifeEvent subtype that matches the record's tag, then reads its child lines into
     * date, place, source, media, associations and owner notes. Only the event's own fields are
     * set on it; notes and extra sources go to currentOwner under the category of the event.
     * Returns null, after logging, for a tag it does not map.
     */
    private LifeEvent readHeader(final GedcomNode parentChunk) {
        final List<MediaPath> media = new ArrayList<>();
        final LifeEvent lifeEvent;
        // Mapping examples: CHR and BAPM both give a Baptism, MRCI gives a MARRIAGE relationship
        // like MARR, and DIV, SEP and _SEP all give a Divorce.
        final String tag = parentChunk.getLine().getTag();
        if( tag.equals("BIRT") ) {
            lifeEvent = new Birth();
        } else if( tag.equals("CHR") || tag.equals("BAPM") ) {
            lifeEvent = new Baptism();
        } else if( tag.equals("DEAT") ) {
            lifeEvent = new Death();
        } else if( tag.equals("BURI") ) {
            lifeEvent = new Burial(Burial.Type.BURIAL);
        } else if( tag.equals("CREM") ) {
            lifeEvent = new Burial(Burial.Type.CREMATION);
        } else if( tag.equals("MARR") || tag.equals("MRCI") ) {
            lifeEvent = new Relationship(Relationship.Type.MARRIAGE);
        } else if( tag.equals("MRRE") ) {
            lifeEvent = new Relationship(Relationship.Type.RELIGIOUS);
        } else if( tag.equals("_LIV") ) {
            lifeEvent = new Relationship(Relationship.Type.RELATIONSHIP);
        } else if( tag.equals("DIV") || tag.equals("SEP") || tag.equals("_SEP") ) {
            lifeEvent = new Divorce();
        } else if( tag.equals("MARL") || tag.equals("MARB") ) {
            lifeEvent = new MarriageBanns();
        } else {
            logger.error(Messages.getText("Msg|ErrorHandlingLine", parentChunk.getLine().getLineNumber()));
            return null;
        }
        // Create a note with any payload
        final NoteCategory noteType = GedcomMigrator.getEventCategory(lifeEvent);
        final String payload = parentChunk.getLine().getPayload();
        // A bare Y or YES payload only says the event happened. Any other text, such as a free
        // description on the tag line, is kept as a note and logged at debug level. A null payload
        // adds nothing.
        if( payload != null && !payload.equalsIgnoreCase("Y") && !payload.equalsIgnoreCase("YES") ) {
            GedcomMigrator.addNote(currentOwner, noteType, payload);
            if( logger.isDebugEnabled() ) {
                logger.debug(Messages.getText("Msg|Gedcom|UnexpectedDataStoredInNote",
                    parentChunk.getLine().getLineNumber(), parentChunk.getLine().getText()));
            }
        }
        for( final GedcomNode chunk: parentChunk.getChildren() ) {
            final GedcomLine line = chunk.getLine();
            try {
                // Branches that do not recognise a child set this to false, so the line is stored
                // as unsupported after the if-chain.
                boolean right = true;
                if( line.getTag().equals("DATE") ) {
                    // Only the first parsable DATE is used. A later DATE line, or one with no
                    // payload, is not parsed, but its sub-notes and source link below are still
                    // processed.
                    if( lifeEvent.getDate() == null && line.getPayload() != null ) {
                        QualifiedDate date = GedcomConverter.parseDate(line.getPayload());
                        if( !date.hasDate() ) {
                            // For Synium, retry an invalid date in day-month-year order
                            if( program == GedcomSoftware.SYNIUM_FAMILY_TREE ) {
                                // For Synium only, a date that fails normal parsing is tried again
                                // in day-month-year order. The converted value is used and a
                                // warning with the line is logged.
                                final QualifiedDate testDate = GedcomConverter.parseDateDayMonthYear(line.getPayload());
                                if( testDate != null && testDate.hasDate() ) {
                                    // assume testDate as the correct date;
                                    date = testDate;
                                    logger.warn(Messages.getText("Msg|Gedcom|InvalidDateConversion",
                                        date, line.getLineNumber(), line.getText()));
                                }
                            }
                        }
                        if( date.hasDate() ) {
                            lifeEvent.setDate(date);
                        } else {
                            // The exact payload "Onbekend" is dropped without a log or note. Any
                            // other unparsable date is logged and kept as a three-part note: a
                            // marker, the event label and the raw payload.
                            if( line.getPayload().equals("Onbekend") ) {
                                // ignore
                            } else {
                                logger.error(Messages.getText("Msg|Gedcom|FailedToConstruct|Date",
                                    line.getLineNumber(), line.getText()));
                                final List<String> note = new ArrayList<>();
                                note.add("$GEDCOM DATE$");
                                note.add(EventTexts.eventLabel(lifeEvent).toString());
                                note.add(line.getPayload());
                                GedcomMigrator.addNotes(currentOwner, noteType, note);
                            }
                        }
                    }
                    // Sub-notes under DATE go to the owner, not to the event.
                    GedcomMigrator.addSubNotes(currentOwner, noteType, chunk);
                    // The first source link becomes the event's source. A different later one is
                    // added to the owner with the event's note category, and one equal to the
                    // current source is dropped.
                    final Source source = readSourceLink(chunk);
                    if( source != null ) {
                        if( !lifeEvent.hasSource() ) {
                            lifeEvent.setSource(source);
                        } else if( !lifeEvent.getSource().equals(source) ) {
                            addSourceWithNoteType(currentOwner, source, noteType);
                        }
                    }
                } else if( line.getTag().equals("PLAC") ) {
                    // The place text has its whitespace normalised, and PLAC sub-notes and its
                    // source link are handled the same way as for DATE.
                    lifeEvent.setPlace(GenealogyUtil.normalizeWhitespace(line.getPayload()));
                    GedcomMigrator.addSubNotes(currentOwner, noteType, chunk);
                    final Source source = readSourceLink(chunk);
                    if( source != null ) {
                        if( !lifeEvent.hasSource() ) {
                            lifeEvent.setSource(source);
                        } else if( !lifeEvent.getSource().equals(source) ) {
                            addSourceWithNoteType(currentOwner, source, noteType);
                        }
                    }
                } else if( line.getTag().equals("ADDR") && program == GedcomSoftware.GENI ) {
                    // the address text is stored as the event place
                    lifeEvent.setPlace(readMultilineText(chunk));
                } else if( line.getTag().equals("SOUR") ) {
                    // Unlike sources under DATE and PLAC, a second direct SOUR is always added to
                    // the owner, even when it equals the event source. A reference that cannot be
                    // read is kept as unsupported.
                    final Source s = readSourceReference(chunk);
                    if( s != null ) {
                        if( !lifeEvent.hasSource() ) {
                            lifeEvent.setSource(s);
                        } else {
                            addSourceWithNoteType(currentOwner, s, noteType);
                        }
                    } else {
                        GedcomMigrator.addUnsupportedTag(currentOwner, chunk);
                    }
                } else if( line.getTag().equals("OBJE") ) {
                    // read media reference
                    if( line.getId().intValue() != -1 ) {
                        final MaterialGroup group = getMaterialGroup(line.getId().intValue());
                        if( group != null ) {
                            media.addAll(group.getMaterials());
                        }
                    } else {
                        final MediaPath m = readMaterial(chunk);
                        if( m != null ) {
                            media.add(m);
                        }
                    }
                } else if( line.getTag().equals("_OBJE") ) {
                    // The Aldfaer media reference is stored against the owner and this event,
                    // which is treated as Sourced.
                    storeAldfaerMaterialReference(currentOwner, (Sourced)lifeEvent, chunk);
                } else if( line.getTag().equals("NOTE") || line.getTag().equals("SNOTE") ) {
                    GedcomMigrator.addNoteFromNode(currentOwner, noteType, chunk);
                } else if( line.getTag().equals("_DUMMY_") ) {
                    GedcomMigrator.addSubNotes(currentOwner, noteType, chunk);
                } else if( line.getTag().equals("TYPE") ) {
                    // TYPE is ignored for GRAMPS. Otherwise it can mark a Birth stillborn, switch
                    // a Burial to cremation, or set a Relationship's type, which readFamily then
                    // checks for NONE. It is ignored for a Divorce, and any other event keeps the
                    // line as unsupported.
                    if( program == GedcomSoftware.GRAMPS ) {
                        // the type is ignored for GRAMPS
                    } else if( lifeEvent instanceof Birth && GedcomConverter.isStillborn(line.getPayload()) ) {
                        ((Birth)lifeEvent).setStillborn(true);
                    } else if( lifeEvent instanceof Burial && line.getPayload().equalsIgnoreCase("cremation") ) {
                        ((Burial)lifeEvent).setType(Burial.Type.CREMATION);
                    } else if( lifeEvent instanceof Relationship ) {
                        ((Relationship)lifeEvent).setType(GedcomConverter.parseRelationshipType(line.getPayload()));
                    } else if( lifeEvent instanceof Divorce ) {
                        // the type is ignored for this event
                    } else {
                        right = false;
                    }
                } else if( line.getTag().equals("CAUS") && lifeEvent instanceof Death ) {
                    ((Death)lifeEvent).setText(line.getPayload());
                } else if( line.getTag().equals("CAUS") && lifeEvent instanceof Divorce ) {
                    GedcomMigrator.addNote(currentOwner, noteType,
                        Messages.getText("Text|Gedcom|DivorceCause", line.getPayload()));
                } else if( line.getTag().equals("ASSO") && !hasChildTag(chunk, "RELA") ) {
                    final Association association = createAssociation(currentOwner, lifeEvent, chunk);
                    if( association != null ) {
                        currentOwner.loadPassiveAssociation(association);
                    }
                } else if( line.getTag().equals("_WITN") || line.getTag().equals("WITN") ) {
                    // Each REFN child adds a witness association from that child's id and clears
                    // ref, so no text note is made. Without REFN the payload becomes witness text,
                    // or the line is kept as unsupported when no text can be made.
                    final String extra;
                    String ref = line.getPayload();
                    for( final GedcomNode child: chunk.getChildren() ) {
                        final GedcomLine l = child.getLine();
                        if( l.getTag().equals("REFN") ) {
                            currentOwner.loadPassiveAssociation(
                                new Association(l.getId().intValue(), currentOwner, lifeEvent));
                            ref = null;
                        } else if( l.getTag().equals("NOTE") ) {
                            // fixme add note
                        }
                    }
                    if( ref != null ) {
                        extra = GedcomMigrator.getWitnessText(lifeEvent, ref);
                        if( extra != null ) {
                            GedcomMigrator.addNote(currentOwner, noteType, extra);
                        } else {
                            GedcomMigrator.addUnsupportedTag(currentOwner, chunk);
                        }
                    }
                } else if( line.getTag().equals("ASSO") ) {
                    // Only a RELA payload of Witness, in any case, creates an association. Other
                    // roles are dropped without being kept as unsupported.
                    final int numId = line.getId();
                    for( final GedcomNode child: chunk.getChildren() ) {
                        final GedcomLine chunkLine = child.getLine();
                        if( chunkLine.getTag().equals("RELA") ) {
                            // witness
                            if( chunkLine.getPayload().equalsIgnoreCase("Witness") ) {
                                currentOwner.loadPassiveAssociation(
                                    new Association(numId, currentOwner, lifeEvent));
                            }
                        } else if( chunkLine.getTag().equals("NOTE") ) {
                            // fixme add note
                        }
                    }
                } else if( line.getTag().equals("_SHAR") ) {
                    // Works like the RELA form above, but reads the role from ROLE children of a
                    // _SHAR line.
                    final int numId = line.getId();
                    for( final GedcomNode child: chunk.getChildren() ) {
                        final GedcomLine chunkLine = child.getLine();
                        if( chunkLine.getTag().equals("ROLE") ) {
                            // witness
                            if( chunkLine.getPayload().equalsIgnoreCase("Witness") ) {
                                currentOwner.loadPassiveAssociation(
                                    new Association(numId, currentOwner, lifeEvent));
                            }
                        } else if( chunkLine.getTag().equals("NOTE") ) {
                            // fixme add note
                        }
                    }
                } else if( line.getTag().equals("TIME") ||
                           line.getTag().equals("_ALDFAER_TIME") && (lifeEvent instanceof Birth || lifeEvent instanceof Death) ) {
                    GedcomMigrator.addNote(currentOwner, noteType, Messages.getText("Text|Gedcom|Time", line.getPayload()));
                } else if( line.getTag().equals("_LENGTH") && lifeEvent instanceof Birth ) {
                    GedcomMigrator.addNote(currentOwner, noteType, Messages.getText("Text|Gedcom|BirthLength", line.getPayload()));
                } else if( line.getTag().equals("_WEIGHT") && lifeEvent instanceof Birth ) {
                    GedcomMigrator.addNote(currentOwner, noteType, Messages.getText("Text|Gedcom|BirthWeight", line.getPayload()));
                } else if( line.getTag().equals("RELI") ) {
                    // A religion line under any event becomes a note of that event's category.
                    GedcomMigrator.addNote(currentOwner, noteType, Messages.getText("Text|Gedcom|Religion", line.getPayload()));
                } else if( line.getTag().equals("ADDR") && (program == GedcomSoftware.GRAMPS) ) {
                    // a GRAMPS address is skipped
                } else if( line.getTag().equals("HUSB") || line.getTag().equals("WIFE") ) {
                    // skipped without adding a note
                } else if( line.getTag().equals("CHAN") ) {
                    // skipped
                } else {
                    right = false;
                }
                if( !right ) {
                    GedcomMigrator.addUnsupportedTag(currentOwner, chunk);
                }
            } catch(final Exception e) {
                // The catch is per child line, so the event is still returned with whatever was
                // read before the failure.
                logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        // attach the collected media to the event
        if( !media.isEmpty() ) {
            addEventMaterial(currentOwner, lifeEvent, media);
        }
        return lifeEvent;
    }

    /**
     * Only direct children are checked, so a tag nested deeper is not found.
     */
    private static boolean hasChildTag(final GedcomNode chunk, final String tag) {
        for( final GedcomNode child: chunk.getChildren() ) {
            if( child.getLine().getTag().equals(tag) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects ROLE, PHRASE and quality from the ASSO children. Only a WITN or GODP role can give
     * an association, which is tied to currentOwner and the event. With any other or missing role
     * the node is kept as unsupported and null is returned.
     */
    private Association createAssociation(final GenealogyEntity owner, final LifeEvent event, final GedcomNode chunk) {
        if( logger.isDebugEnabled() ) {
            logger.debug("createAssociation from chunk: " + chunk);
        }
        final int numId = chunk.getLine().getId();
        String role = null;
        String phrase = null;
        // Any _QUALITY or _QUAY child sets UNCERTAIN whatever its value, and quality stays null
        // without one.
        Quality quality = null;
        GedcomLine line;
        for( final GedcomNode child: chunk.getChildren() ) {
            line = child.getLine();
            try {
                if( line.getTag().equals("ROLE") ) {
                    role = line.getPayload();
                } else if( line.getTag().equals("PHRASE") ) {
                    phrase = line.getPayload();
                } else if( line.getTag().equals("_QUALITY") || line.getTag().equals("_QUAY") ) {
                    // TODO: how to evaluate this in the association level?
                    quality = Quality.UNCERTAIN;
                } else {
                    logger.debug("Unexpected tag within association: " + line);
                }
            } catch(final Exception e) {
                logger.error(Messages.getText("Msg|ErrorHandlingLine", line.getLineNumber()), e);
            }
        }
        if( role != null && (role.equals("WITN") || role.equals("GODP")) ) {
            // Any id other than -10 gives an association with the collected quality. With -10 only
            // a VOID xref is handled, and otherwise the node falls through to be kept as
            // unsupported.
            if( numId != -10 ) {
                final Association association = new Association(numId, currentOwner, event);
                association.setQuality(quality);
                return association;
            }
            // We have an association with xref=VOID
            final String xref = chunk.getLine().getXref();
            if( xref != null && xref.equalsIgnoreCase("VOID") ) {
                // With a VOID xref, a non-empty phrase becomes a witness note if witness text can
                // be made from it. Null is returned either way, and nothing is stored as
                // unsupported.
                if( phrase != null && !phrase.isEmpty() ) {
                    final String extra = GedcomMigrator.getWitnessText(event, phrase);
                    if( extra != null ) {
                        GedcomMigrator.addNote(currentOwner, GedcomMigrator.getEventCategory(event), extra);
                    }
                }
                return null;
            }
        }
        GedcomMigrator.addUnsupportedTag(currentOwner, chunk);
        return null;
    }
}
