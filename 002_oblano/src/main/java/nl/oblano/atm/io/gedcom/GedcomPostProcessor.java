package nl.oblano.atm.io.gedcom;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.FamilyTree;
import nl.oblano.atm.data.genealogy.GenealogyEntity;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.MediaPath;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteCategory;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.data.genealogy.SourceRecord;
import nl.oblano.atm.data.genealogy.Sourced;
import nl.oblano.atm.filter.GenealogyUtil;
import nl.oblano.messages.Messages;

/**
 * This class is responsible for post-processing the genealogy data after
 * importing GEDCOM files.
 */
public final class GedcomPostProcessor extends GedcomBase {

    /**
     * One shared instance is enough because the comparator holds no state.
     */
    private final static RelationshipComparator relationshipComparator = new RelationshipComparator();

    /**
     * Handles the extra sources in the family tree.
     * @param extraSources a map of entities with their extra sources
     */
    public static void handleExtraSources(final Map<GenealogyEntity, List<Source>> extraSources) {
        if (logger.isDebugEnabled()) {
            logger.debug("GEDCOM post processor - handle extra sources "+extraSources.size());
        }
        if (extraSources.isEmpty()) {
            return;
        }
        for (var entity : extraSources.keySet()) {
            for (var source : extraSources.get(entity)) {
                // Sources already attached to one of the entity's life events are skipped; facts
                // are not checked.
                if (isSourceAlreadyLinked(entity, source)) {
                    continue;
                }
                final Fact migrationFact;
                // An existing migration fact is reused as it is; only a newly created one gets
                // this source attached.
                if (source.getMigrationFact() != null) {
                    migrationFact = source.getMigrationFact();
                } else {
                    migrationFact = createMigrationFact(source);
                    migrationFact.setSource(source);
                }
                if (entity instanceof Person person) {
                    person.addFact(migrationFact);
                } else {
                    // Any entity that is not a Person is cast to Family, and each partner gets the
                    // same fact instance.
                    for (var person : ((Family) entity).getPartners()) {
                        person.addFact(migrationFact);
                    }
                }
            }
        }
    }

    private static boolean isSourceAlreadyLinked(final GenealogyEntity entity, final Source source) {
        for (var event: entity.getLifeEvents()) {
            if (event.hasSource() && event.getSource().equals(source)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Handles the migration process.
     * @param familyTree the family tree
     * @param gedcomProgram the program that exported the GEDCOM file
     */
    public static void handleMigration(final FamilyTree familyTree, final GedcomSoftware gedcomProgram) {

        if (logger.isDebugEnabled()) {
            logger.debug("GEDCOM post processor - handle migration for type "+gedcomProgram);
        }

        // Disguised facts are restored before the per-person pass, so the source-material handling
        // and fact cleaning below also see them.
        handleFactsInDisguise(familyTree);

        // Persons
        for (var person: familyTree.getPersons()) {

            // Record warnings
            if (person.getName() == null) {
                logger.warn(Messages.getText("Msg|Gedcom|PersonWithoutName", person.getIdName()));
                // An empty name is set after the warning so that later code can rely on a non-null
                // name.
                person.setName(new PersonName());
            }

            // Remove redundant families
            for (var family: person.getPartnerFamilies()) {
                if (family.isRedundant()) {
                    person.removePartnerFamily(family);
                    logger.debug("Redundant family removed from "+person.getDescription());
                }
            }

            // Handle passive associations of person
            for (var association: person.getUnsortedPassiveAssociations().toArray(new Association[0])) {
                // Only associations not yet linked are resolved by ID. A resolved one also gets
                // its active side on the other person; one with an unknown ID is dropped.
                if (association.getWitness() == null) {
                    var associatedPerson = familyTree.getPerson(association.getWitnessId());
                    if (associatedPerson != null) {
                        association.setWitness(associatedPerson);
                        associatedPerson.loadActiveAssociation(association);
                    } else {
                        logger.debug(person.getDescription()+" -> association ID not found: "+association.getWitnessId());
                        person.removePassiveAssociation(association);
                    }
                }
            }

            // Handle portraits
            handlePortraits(person);

            // Handle source materials
            handleSourceMaterials(person);

            // Clean facts
            cleanFacts(person);

            // Handle child sorting
            if (person.getChildSorting() == Sorting.MANUAL) {
                // Manual child order of the person carries over to each partner family with at
                // least two children; with fewer there is nothing to order.
                for (var family: person.getPartnerFamilies()) {
                    if (family.getChildren().size() > 1) {
                        family.setChildSorting(Sorting.MANUAL);
                    }
                }
            }
        }

        // Families
        for (var family: familyTree.getFamilies()) {

            // Handle source materials
            handleSourceMaterials(family);

            // Handle relationships
            handleRelationships(family);

            // Handle passive associations
            for (var association: family.getUnsortedPassiveAssociations().toArray(new Association[0])) {
                // Same resolution as for the passive associations of persons.
                if (association.getWitness() == null) {
                    var associatedPerson = familyTree.getPerson(association.getWitnessId());
                    if (associatedPerson != null) {
                        association.setWitness(associatedPerson);
                        associatedPerson.loadActiveAssociation(association);
                    } else {
                        logger.debug(family.getDescription()+" -> association ID not found: "+association.getWitnessId());
                        family.removePassiveAssociation(association);
                    }
                }
            }
        }

        // Paths are rewritten only for files exported by programs other than ATM.
        if (gedcomProgram!= GedcomSoftware.ATM) {
            completeMaterialPaths(familyTree);
        }

    }

    /**
     * Handles facts that were in disguise during the import of the GEDCOM file.
     * @param familyTree the family tree.
     */
    private static void handleFactsInDisguise(final FamilyTree familyTree) {
        if (logger.isDebugEnabled()) {
            logger.debug("Handle facts in disguise");
        }
        // Persons
        for (var person: familyTree.getPersons()) {

            // Handle life events
            for (var event: person.getLifeEvents().toArray(new LifeEvent[0])) {
                // Handle facts in disguise
                if (event.hasSource() && event.getSource().getMigrationFact() != null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(person.getDescription()+" has fact in disguise "+event.getSource().getMigrationFact());
                    }
                    // The fact carried by the event's source moves to the person and the source is
                    // detached. The event is kept only if it still has a date or place,
                    // which is why the loop runs over a copy.
                    person.addFact(event.getSource().getMigrationFact());
                    event.setSource(null);
                    if (!event.hasDateOrDescription()) {
                        person.removeLifeEvent(event);
                    }
                }
            }

            // Handle facts
            for (var fact: person.getFacts().toArray(new Fact[0])) {
                // Restore fact in disguise
                if (fact.hasSource() && fact.getSource().getMigrationFact() != null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Trouble "+person.getDescription()
                                +"\n   orig fact "+fact
                                +"\n  migration fact "+fact.getSource().getMigrationFact());
                    }
                    // A fact whose source carries a migration fact is replaced by that migration
                    // fact itself.
                    person.replaceFact(fact, fact.getSource().getMigrationFact());
                }
            }
        }

        // Families
        for (var family: familyTree.getFamilies()) {

            // Handle life events
            for (var event: family.getLifeEvents().toArray(new LifeEvent[0])) {
                // Handle facts in disguise
                if (event.hasSource() && event.getSource().getMigrationFact() != null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug(family.getDescription()+" has fact in disguise "+event.getSource().getMigrationFact());
                    }
                    // Each partner receives the same fact instance.
                    for (var person: family.getPartners()) {
                        person.addFact(event.getSource().getMigrationFact());
                    }
                    event.setSource(null);
                    if (!event.hasDateOrDescription()) {
                        family.removeLifeEvent(event);
                    }
                }
            }
        }

    }

    private static void handlePortraits(final Person person) {
        // Check for duplicate portraits
        final List<String> set = new ArrayList<>();
        // The list holds the paths seen so far: the first valid portrait with a path is kept and
        // later ones with the same path are removed. Iterates over a copy because portraits are
        // removed.
        for (var portrait: person.getPortraits().toArray(new Portrait[0])) {
            // Check for empty paths
            if (portrait.getMaterial().getPath() == null) {
                // Portraits without a path are dropped without a warning.
                person.removePortrait(portrait);
                continue;
            }
            // Check on supported file type
            if (!portrait.isValid()) {
                // Record warning
                final String path = portrait.getMaterial().getPath();
                final Source.DataType dataType = GedcomConverter.sourceTypeOf(path);
                // Invalid portraits are always removed. Text material only produces a warning,
                // while URLs and other material are kept as a Material fact whose note is the
                // portrait's title lines.
                if (dataType == Source.DataType.TEXT) {
                    logger.warn(Messages.getText("Msg|Gedcom|UnsupportedMaterialDisconnected",
                            person.getDescription(), path));
                } else {
                    final Source source;
                    // A URL keeps its path as the source content; other material is wrapped in a
                    // new SourceMaterial.
                    if (dataType == Source.DataType.URL) {
                        source = new Source(dataType, path);
                    } else {
                        source = new Source(new SourceMaterial(portrait.getMaterial()));
                    }
                    final Note note;
                    if (portrait.getTitleLines() == null || portrait.getTitleLines().isEmpty()) {
                        note = null;
                    } else {
                        note = new Note(portrait.getTitleLines());
                    }
                    final var fact = new Fact(Messages.getText("Text|Category|Material"), note);
                    fact.setSource(source);
                    person.addFact(fact);
                    logger.warn(Messages.getText("Msg|Gedcom|MaterialFromPersonMovedToFacts",
                            person.getDescription(), path));
                }
                person.removePortrait(portrait);
                continue;
            }
            // Only valid portraits reach this point, so removed ones never count as duplicates.
            if (set.contains(portrait.getMaterial().getPath())) {
                logger.debug(Messages.getText("Msg|Gedcom|DuplicatePictureFromPersonRemoved", person.getDescription(),
                        portrait));
                person.removePortrait(portrait);
            } else {
                set.add(portrait.getMaterial().getPath());
            }
        }
    }

    private static void handleSourceMaterials(final GenealogyEntity entity) {
        final var entityWithEventsAndFacts = GenealogyUtil.getEventsAndFacts(entity);
        for (var s: entityWithEventsAndFacts) {
            if (s.hasSource() && s.getSource().hasMaterial()) {
                handleSourceMaterial(entity, s);
            }
        }
    }

    private static void handleSourceMaterial(final GenealogyEntity entity, final Sourced sourced) {

        // Material is directly coupled to source
        if (sourced.getSource().getSourceMaterial().getFile() != null) {
            // A file coupled directly to the source is kept, or, if unsupported, the whole source
            // is detached. The record handling below is skipped either way.
            if (!isSupportedMaterial(sourced.getSource().getSourceMaterial().getFile())) {
                final MediaPath file = sourced.getSource().getSourceMaterial().getFile();
                logger.warn(Messages.getText("Msg|Gedcom|UnsupportedMaterialDisconnected",
                        entity.getDescription(), file));
                sourced.setSource(null);
            }
            return;
        }

        // Reached only without a direct file, so a source record is expected here.
        final var sourceRecord = sourced.getSource().getSourceMaterial().getSourceRecord();

        // Handle source record

        for (var sourceMaterial: sourceRecord.getMaterials().toArray(new MediaPath[0])) {
            // Iterates over a copy because materials are removed from the record.
            if (!isSupportedMaterial(sourceMaterial)) {
                sourceRecord.removeMaterial(sourceMaterial);
                logger.warn(Messages.getText("Msg|Gedcom|UnsupportedMaterialDisconnected",
                        entity.getDescription(), sourceMaterial));
                continue;
            }

            // Movie files stay in the source record and no fact is created for them.
            if (sourceMaterial.isMovieFile()) {
                continue;
            }

            // Create fact

            if (logger.isDebugEnabled()) {
                logger.debug("Creating fact for "+entity.getDescription()
                        +" to store: "+sourceMaterial);
            }

            // Each remaining supported material becomes a fact of its own, carrying the record's
            // title and note, and is then taken out of the record.
            final Fact fact = createSourceFact(sourceRecord);
            fact.setSource(new Source(new SourceMaterial(sourceMaterial)));
            if (entity instanceof Person person) {
                person.addFact(fact);
            } else if (entity instanceof Family family) {
                // Family material goes to each partner as one shared fact instance. For other
                // entity types no fact is created, but the material is still removed.
                for (var partner : family.getPartners()) {
                    partner.addFact(fact);
                }
            }
            sourceRecord.removeMaterial(sourceMaterial);

        }

        // Remove empty source record
        if (sourceRecord.getMaterials().isEmpty()) {
            // A record left without materials, for example one holding only images and documents,
            // leads to the source being detached from the event or fact.
            sourced.setSource(null);
        }

    }

    private static boolean isSupportedMaterial(final MediaPath mediaPath) {
        // The switch has no default, so a new MaterialType constant must be classified here for
        // this to compile.
        return switch (MaterialType.fromMaterial(mediaPath)) {
            case IMAGE, DOCUMENT, UNSUPPORTED_DOCUMENT -> true;
            case URL, MISCELLANEOUS, NONE -> false;
        };
    }

    private static void cleanFacts(final Person person) {
        // Handle other facts
        for (var fact: person.getFacts().toArray(new Fact[0])) {
            // Remove empty address facts
            if (fact.getType() == Fact.Type.ADDRESS && fact.getAddress() == null) {
                // Address facts without an address are removed before any other check.
                person.removeFact(fact);
                continue;
            }
            // Adjust miscellaneous facts
            if (fact.getType() == Fact.Type.MISCELLANEOUS && (fact.getData()!= null || fact.getNote() == null)) {
                // Lower-case category names are normalised; other categories stay as they are.
                if (fact.getCategory().equals("vermelding")) {
                    fact.setCategory("Vermelding");
                } else if (fact.getCategory().equals("birth registration")) {
                    fact.setCategory(Messages.getText("Text|Category|BirthRegistration"));
                } else if (fact.getCategory().equals("death registration")) {
                    fact.setCategory(Messages.getText("Text|Category|DeathRegistration"));
                }
                if (fact.getData() != null) {
                    // Data is moved into the note, followed by an empty separator line and the
                    // existing note lines. For example, data "X" and note ["a", "b"] give ["X",
                    // "", "a", "b"].
                    List<String> lines = new ArrayList<>();
                    lines.add(fact.getData());
                    if (fact.getNote() != null) {
                        lines.add("");
                        lines.addAll(fact.getNote().getLines());
                    }
                    fact.setData(null);
                    fact.setNote(new Note(lines));
                }
            }
            // Remove Empty facts
            if (fact.isEmpty()) {
                // Checked for every fact, including the miscellaneous ones just adjusted.
                String category = Messages.getText(fact.getType());
                if (fact.getCategory() != null) {
                    category += " category "+fact.getCategory();
                }
                if (logger.isDebugEnabled()) {
                    logger.debug("Empty fact of type "+category+" removed from "+person.getDescription());
                }
                person.removeFact(fact);
            }
        }
    }

    /**
     * Completes the path names of the materials based on the shared prefix path.
     * The result is set to the predefined import directory in ATM. For example: Pictures/Import
     * @param familyTree the family tree
     */
    private static void completeMaterialPaths(final FamilyTree familyTree) {

        if (logger.isDebugEnabled()) {
            logger.debug("Handle path completion");
        }

        final List<Portrait> portraits = new ArrayList<>();
        final List<Source> sources = new ArrayList<>();

        // Add sources with media to sources list.
        for (var p: familyTree.getPersons()) {
            portraits.addAll(p.getPortraits());
            for (var event: p.getEvents()) {
                if (event.hasMaterial()) {
                    sources.add(event.getSource());
                }
            }
            // A family is reached through each of its partners, so its sources can be listed more
            // than once. The startsWith checks below keep a second pass from rewriting a path
            // again.
            for (var f: p.getPartnerFamilies()) {
                for (var event: f.getLifeEvents()) {
                    if (event.hasMaterial()) {
                        sources.add(event.getSource());
                    }
                }
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Portraits found: "+portraits.size());
            logger.debug("Sources with material found: "+sources.size());
        }

        if (portraits.isEmpty() && sources.isEmpty()) {
            return;
        }

        // Null means no path has been seen yet; commonPathPrefix takes it as the start value.
        String sharedPath = null;

        // Determine the shared path of the portraits
        for (var p: portraits) {
            sharedPath = commonPathPrefix(p.getMaterial(), sharedPath);
            if (sharedPath.isEmpty()) {
                // An empty prefix cannot grow again, so the remaining portraits are skipped.
                break;
            }
        }

        // Determine the shared path of the sources
        for (var s: sources) {
            for (var mediaPath: s.getSourceMaterial().getFiles()) {
                sharedPath = commonPathPrefix(mediaPath, sharedPath);
            }
            // Checked per source after all its files, since a source record can carry several.
            if (sharedPath.isEmpty()) {
                break;
            }
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Shared path: "+sharedPath);
        }

        String newPathBase = "Pictures/Import/";
        // The shared prefix is cut off and replaced by the import base. For example, shared
        // "usr/aap/" turns "usr/aap/noot/x.jpg" into "Pictures/Import/noot/x.jpg"; an empty shared
        // prefix keeps the whole relative path.
        int oldPathLength = sharedPath.length();

        // Adjust portraits to new path
        for (var p: portraits) {
            // Paths already under the import base are left as they are.
            if (!p.getMaterial().getPath().startsWith(newPathBase)) {
                var newPath = newPathBase + p.getMaterial().getPath().substring(oldPathLength);
                p.setMaterial(new MediaPath(newPath));
            }
        }

        // Adjust sources to new path
        for (var s: sources) {
            // A source carries either one file directly or a source record with several materials.
            if (s.getSourceMaterial().getFile() != null) {
                var f = s.getSourceMaterial().getFile();
                if (!f.getPath().startsWith(newPathBase)) {
                    var newPath = newPathBase + f.getPath().substring(oldPathLength);
                    s.setSourceMaterial(new SourceMaterial(new MediaPath(newPath)));
                }
            } else {
                var sourceRecord = s.getSourceMaterial().getSourceRecord();
                // Replacing by index keeps the list's size and the order of the record's materials
                // unchanged while it is being iterated.
                int index = 0;
                for (var f: sourceRecord.getMaterials()) {
                    if (!f.getPath().startsWith(newPathBase)) {
                        var newPath = newPathBase + f.getPath().substring(oldPathLength);
                        sourceRecord.getMaterials().set(index, new MediaPath(newPath));
                    }
                    index++;
                }
            }
        }
    }

    /**
     * Determines the shared prefix path between the path of mediaPath and the oldPath.
     * @param mediaPath the new media path
     * @param oldPath the old shared path or null
     * @return the shared path of mediaPath and oldPath
     */
    private static String commonPathPrefix(final MediaPath mediaPath, final String oldPath) {

        // An empty prefix is final. Once any path has no common directory, every later call
        // returns "" without looking at its path.
        if (oldPath != null && oldPath.isEmpty()) {
            return oldPath;
        }

        final String newPath = mediaPath.getPath();

        // Determine position of last / in the new path
        final int lastSlash = newPath.lastIndexOf("/");

        // Check if path is just a filename (just in case)
        if (lastSlash == -1) {
            // A bare file name shares no directory with anything, which makes the result for the
            // whole tree empty.
            return "";
        }

        // If there is no old path then the new path becomes the old path (without directory)
        if (oldPath == null) {
            // For example, "usr/aap/noot/mies/konijn.txt" gives "usr/aap/noot/mies/".
            return newPath.substring(0, lastSlash+1);
        }

        // Find shortest length of both paths (directory of the new path including its last /)
        int length;
        // Only the directory part of the new path, up to and including its last slash, is
        // compared, and never beyond the old prefix, so charAt stays in range for both strings.
        // For example, old "usr/aap/noot/mies/" and new "usr/aap/notabene/Mies.jpg" first differ
        // at index 10; "usr/aap/no" is cut back to its last slash, giving "usr/aap/".
        if (lastSlash+1 > oldPath.length()) {
            length = oldPath.length();
        } else {
            length = lastSlash+1;
        }

        // Compare paths up to the length of the shortest path
        for (int i = 0; i < length; i++) {
            // If characters at i are different then half of the path must be removed
            if (newPath.charAt(i) != oldPath.charAt(i)) {
                // Create new substring of the characters before i
                final String newSubPath = newPath.substring(0, i);
                // Find last /
                final int lastSlashSub = newSubPath.lastIndexOf("/");
                // If the last / is not found then the path becomes empty path
                if (lastSlashSub == -1) {
                    return "";
                } else {
                    // Return new substring with last /
                    return newSubPath.substring(0, lastSlashSub+1);
                }
            }
        }
        // If the directory of the new path is shorter then it becomes the shared path
        if (lastSlash < oldPath.length()) {
            // For example, old "usr/aap/noot/mies/" and new "usr/aap/noot/Mies.jpg" match over 13
            // characters and give "usr/aap/noot/".
            return newPath.substring(0, lastSlash+1);
        }
        // If the old string was shorter then old path will be returned
        return oldPath;
    }

    /**
     * Handles the relationship events of a family.
     * <p>
     * All relationships in the family are sorted by relationship type and date.
     * The details of the first relationship are kept for the family, while the
     * details of subsequent different relationships are noted in the family's note;
     * all subsequent relationships are removed.
     * <p>
     * If the kept relationship is a religious ceremony, the event type is changed to marriage.
     * @param family the family
     */
    private static void handleRelationships(final Family family) {

        // Get relationships from all events
        final List<Relationship> relationships = new ArrayList<>();
        // Only Relationship events are considered; other life events stay untouched.
        for (var event: family.getLifeEvents()) {
            if (event instanceof Relationship relationship) {
                relationships.add(relationship);
            }
        }

        // Leave if there are no relationships
        if (relationships.isEmpty()) {
            return;
        }

        // Sort relationships by type and date
        relationships.sort(relationshipComparator);

        // Store the first relationship
        Relationship storedRelationship = relationships.get(0);

        // If there are more relationships
        if (relationships.size()>1) {

            logger.debug(Messages.getText("Msg|Gedcom|MultipleRelationships", family));

            if (logger.isDebugEnabled()) {
                for (var r: relationships) {
                    logger.debug(r.toString());
                }
            }

            // Loop through other relationships
            for (int i = 1; i < relationships.size(); i++) {
                Relationship otherRelationship = relationships.get(i);
                if (!storedRelationship.equals(otherRelationship)) {
                    // Different relationship
                    if (logger.isDebugEnabled()) {
                        logger.debug("DIFFERENT "+storedRelationship+" <-> "+otherRelationship);
                    }
                    // A kept relationship without date, place or source gives way to the first
                    // later one that has any of them. The following iterations then compare
                    // against the new kept one.
                    if (!hasRelationshipDetails(storedRelationship) && hasRelationshipDetails(otherRelationship)) {
                        // Stored relationship is not informative, other relationship is informative => swap
                        final Relationship tmpRelationship = storedRelationship;
                        if (logger.isDebugEnabled()) {
                            logger.debug("Swap");
                        }
                        storedRelationship = otherRelationship;
                        otherRelationship = tmpRelationship;
                    }
                    // Details of a dropped relationship are preserved as lines in a RELATIONSHIP
                    // note: the type, then date, place and source when present.
                    if (hasRelationshipDetails(otherRelationship)) {
                        // Other relationship has details; adjust note
                        final List<String> noteLines = new ArrayList<>();
                        noteLines.add(Messages.getText(otherRelationship.getType()));
                        if (otherRelationship.hasDate()) {
                            noteLines.add(Messages.getText("Field|Date")+": "+otherRelationship.getDate().toString());
                        }
                        if (otherRelationship.hasPlace()) {
                            noteLines.add(Messages.getText("Field|Place")+": "+otherRelationship.getPlace());
                        }
                        if (otherRelationship.hasSource()) {
                            noteLines.add(Messages.getText("Field|Source")+": "+otherRelationship.getSource().getContent());
                        }
                        if (logger.isDebugEnabled()) {
                            logger.debug("Store in note: \n"+noteLines);
                        }
                        GedcomMigrator.addNotes(family, NoteCategory.RELATIONSHIP, noteLines);
                    }
                }
                // After a swap, otherRelationship refers to the previously stored relationship, so
                // that one is removed and the more informative one stays in the family. Equal
                // relationships are removed without a note.
                family.removeLifeEvent(otherRelationship);
            }
        }

        // If the relationship type is RELIGIOUS set type to MARRIAGE
        if (storedRelationship.getType() == Relationship.Type.RELIGIOUS) {
            // Done after the duplicates are resolved, so only the kept relationship changes type.
            storedRelationship.setType(Relationship.Type.MARRIAGE);
            if (logger.isDebugEnabled()) {
                logger.debug("Relationship type RELIGIOUS adjusted for "+family);
            }
        }
    }

    private static boolean hasRelationshipDetails(final Relationship relationship) {
        // Uses null checks, while the note lines are built with hasDate, hasPlace and
        // hasSource.
        return relationship.getDate() != null || relationship.getPlace() != null || relationship.getSource() != null;
    }

    private static Fact createMigrationFact(final Source source) {
        // Falls back to a plain source fact without a note when the source has no record.
        if (source.hasMaterial() && source.getSourceMaterial().getSourceRecord() != null) {
            return createSourceFact(source.getSourceMaterial().getSourceRecord());
        } else {
            return new Fact(Messages.getText("Text|Category|Source"), null);
        }
    }

    /**
     * Creates a fact from the source record.
     * @param sourceRecord the source record
     * @return a fact
     */
    private static Fact createSourceFact(final SourceRecord sourceRecord) {
        Note note = null;
        // Title and record note are joined with an empty line. For example, title "T" and note
        // ["n1"] give ["T", "", "n1"]; with neither, the fact has no note.
        if (sourceRecord.getTitle() != null || sourceRecord.getNote() != null) {
            final List<String> noteLines = new ArrayList<>();
            if (sourceRecord.getTitle() != null) {
                noteLines.add(sourceRecord.getTitle());
            }
            if (sourceRecord.getNote() != null) {
                if (!noteLines.isEmpty()) {
                    noteLines.add("");
                }
                noteLines.addAll(sourceRecord.getNote().getLines());
            }
            note = new Note(noteLines);
        }
        return new Fact(Messages.getText("Text|Category|Source"), note);
    }

    /**
     * Tests the {@link #commonPathPrefix(MediaPath, String)} method.
     * @return a report with the expected and found shared path of each test case
     */
    public static String testCommonPathPrefix() {

        // Each case folds its paths through commonPathPrefix starting from null, as
        // completeMaterialPaths does.
        MediaPath mediaPath;
        String expectedPath;
        String newPath;
        List<MediaPath> mediaPaths;
        String result = "";

        // 1
        mediaPaths = new ArrayList<>();
        mediaPaths.add(new MediaPath("usr/aap/noot/mies/konijn.txt"));
        newPath = null;
        for (var p: mediaPaths) {
            newPath = commonPathPrefix(p, newPath);
        }
        expectedPath = "usr/aap/noot/mies/";
        result += "Expected: "+expectedPath+"    Found: "+newPath+"\n";

        // 2
        mediaPaths.clear();
        mediaPaths.add(new MediaPath("konijn.txt"));
        newPath = null;
        for (var p: mediaPaths) {
            newPath = commonPathPrefix(p, newPath);
        }
        expectedPath = "";
        result += "Expected: "+expectedPath+"    Found: "+newPath+"\n";

        // 3
        mediaPaths = new ArrayList<>();
        mediaPaths.add(new MediaPath("usr/aap/noot/mies/konijn.txt"));
        mediaPaths.add(new MediaPath("usr/aap/noot/Mies.jpg"));
        mediaPaths.add(new MediaPath("usr/aap/notabene/Mies.jpg"));
        newPath = null;
        for (var p: mediaPaths) {
            newPath = commonPathPrefix(p, newPath);
        }
        expectedPath = "usr/aap/";
        result += "Expected: "+expectedPath+"    Found: "+newPath+"\n";

        // 4
        mediaPaths.clear();
        mediaPaths.add(new MediaPath("usr/aap/noot/mies/konijn.txt"));
        mediaPaths.add(new MediaPath("usr/aap/noot/mies/kip.txt"));
        mediaPaths.add(new MediaPath("usr/aap/noot/konijn.txt"));
        mediaPaths.add(new MediaPath("aap/noot/konijn.txt"));
        // A bare file name empties the prefix, and it stays empty for the remaining paths.
        mediaPaths.add(new MediaPath("konijn.txt"));
        mediaPaths.add(new MediaPath("usr/aap/noot/Mies.jpg"));
        mediaPaths.add(new MediaPath("usr/aap/notabene/Mies.jpg"));
        newPath = null;
        for (var p: mediaPaths) {
            newPath = commonPathPrefix(p, newPath);
        }
        expectedPath = "";
        result += "Expected: "+expectedPath+"    Found: "+newPath+"\n";

        // 5
        mediaPaths.clear();
        mediaPath = new MediaPath("Users/Gebruiker/Documents/28-12-2019 stamboom familie Voorbeeld_Photos/" +
                "P334_96_128.jpg");
        mediaPaths.add(mediaPath);
        mediaPath = new MediaPath("Users/Gebruiker/Documents/28-12-2019 stamboom familie Voorbeeld_Photos/" +
                "P5_96_128.jpg");
        mediaPaths.add(mediaPath);
        // This single differing directory name cuts the shared path back to "Users/Gebruiker/".
        mediaPath = new MediaPath("Users/Gebruiker/Documents-A/28-12-2019 stamboom familie Voorbeeld_Photos/" +
                "P22_96_128.jpg");
        mediaPaths.add(mediaPath);
        mediaPath = new MediaPath("Users/Gebruiker/Documents/28-12-2019 stamboom familie Voorbeeld_Photos/" +
                "P7328.jpg");
        mediaPaths.add(mediaPath);
        mediaPath = new MediaPath("Users/Gebruiker/Documents/28-12-2019 stamboom familie Voorbeeld_Photos/" +
                "P9.jpg");
        mediaPaths.add(mediaPath);
        mediaPath = new MediaPath("Users/Gebruiker/Documents/28-12-2019 stamboom familie Voorbeeld_Photos/" +
                "P19.jpg");
        mediaPaths.add(mediaPath);
        mediaPath = new MediaPath("Users/Gebruiker/Documents/28-12-2019 stamboom familie Voorbeeld_Photos/" +
                "P1cb9.jpg");
        mediaPaths.add(mediaPath);
        newPath = null;
        for (var p: mediaPaths) {
            newPath = commonPathPrefix(p, newPath);
        }
        expectedPath = "Users/Gebruiker/";
        result += "Expected: "+expectedPath+"    Found: "+newPath+"\n";

        return result;
    }

    /**
     * Raw Comparator that casts both arguments, so it must only sort Relationship instances.
     */
    private static class RelationshipComparator implements Comparator {

        public int compareRelationships(final Relationship r1, final Relationship r2) {
            final int typeComparison = r1.getType().compareTo(r2.getType());
            if (typeComparison != 0) {
                return typeComparison;
            } else {
                if (r1.hasDate() && r2.hasDate()) {
                    return r1.getDate().compareTo(r2.getDate());
                } else if (r1.getDate() == null && r2.getDate() == null) {
                    return 0;
                } else if (r1.getDate() == null) {
                    return -1;
                } else {
                    return 1;
                }
            }
        }

        @Override
        public int compare(final Object o1, final Object o2) {
            return compareRelationships((Relationship)o1, (Relationship)o2);
        }

    }

}
