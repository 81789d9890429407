/*
 * Post-processes a genealogy read from GEDCOM. migrate is the main entry point. It first turns
 * sources that carry a migration fact into person facts. It then walks each person: it links
 * passive associations, cleans portraits, prunes unsupported source materials, tidies facts and
 * passes on manual child sorting. For each family it prunes materials, merges duplicate
 * relationships and links associations. For software other than ATM it finally moves every
 * material path under one import folder. addMigrationFacts separately attaches migration facts
 * from a map of records to sources. All members are static; the only shared state is the logger
 * and the relationship comparator.
 */
package nl.oblano.atm.gedcom;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import nl.oblano.atm.data.genealogy.Association;
import nl.oblano.atm.data.genealogy.Event;
import nl.oblano.atm.data.genealogy.Fact;
import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Genealogy2;
import nl.oblano.atm.data.genealogy.LifeEvent;
import nl.oblano.atm.data.genealogy.Material;
import nl.oblano.atm.data.genealogy.Note;
import nl.oblano.atm.data.genealogy.NoteType;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.PersonName;
import nl.oblano.atm.data.genealogy.Portrait;
import nl.oblano.atm.data.genealogy.Record;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.genealogy.Sorting;
import nl.oblano.atm.data.genealogy.Source;
import nl.oblano.atm.data.genealogy.SourceDetails;
import nl.oblano.atm.data.genealogy.SourceMaterial;
import nl.oblano.atm.fileops.MigrationFactory;
import nl.oblano.atm.text.EventTexts;
import nl.oblano.util.Equality;
import nl.oblano.text.Messages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Migrator{

    /**
     * Shared logger; debug messages are built only after isDebugEnabled is checked, so the string
     * concatenation costs nothing when debug is off.
     */
    private static final Logger log = LoggerFactory.getLogger(Migrator.class);

    /**
     * One stateless comparator instance, reused by resolveRelationships for every family.
     */
    private static final RelationshipComparator comparator = new RelationshipComparator();


    /**
     * Sources with data in disguise are added to the appropriate record entity.
     * @param sources the records with sources to be added
     */
    public static void addMigrationFacts(final Map<Record, List<Source>> sources){
        // An empty map returns at once; for a non-empty map every listed source of every record is
        // visited.
        if(sources.isEmpty()){
            return;
        }
        for(Record record: sources.keySet()){
            for(Source source: sources.get(record)){
                // A source that already hangs on one of the record's life events is skipped, so no
                // second fact is made for it here.
                if(hasLifeEventWithSource(record, source)){
                    continue;
                }
                // The source's own migration fact is reused when present. Otherwise a new one is
                // built from the source and linked back to it.
                final Fact fact;
                // Source could already have a migration fact
                if(source.getMigrationFact() != null){
                    fact = source.getMigrationFact();
                } else{
                    fact = MigrationFactory.create(source);
                    fact.setSource(source);
                }
                // Records are treated as either Person or Family; any other Record subtype would
                // fail the Family cast.
                if(record instanceof Person){
                    ((Person)record).addFact(fact);
                } else{
                    // For a family, the very same Fact object is added to each partner, so the
                    // partners share one instance rather than copies.
                    for(final Person person: ((Family)record).getPartners()){
                        person.addFact(fact);
                    }
                }
            }
        }
    }

    /**
     * Changes data where appropriate.
     * @param genealogy the genealogy to be handled
     * @param software  the software in use
     */
    public static void migrate(final Genealogy2 genealogy, final GedcomSoftware software){
        if(log.isDebugEnabled()){
            log.debug("Handle migration for type " + software);
        }
        // Runs before the per-person loop so that disguised facts are already plain facts when
        // processPersonEvents and cleanFacts examine the person's facts.
        resolveFactsInDisguise(genealogy);
        for(Person person: genealogy.getPersons()){
            // A person without a name is logged and given an empty PersonName, so later code can
            // rely on a non-null name.
            if(person.getName() == null){
                log.warn(Messages.translate("Msg|Gedcom|PersonWithoutName", person.getIdName()));
                person.setName(new PersonName());
            }
            // Load the local passive associations
            for(final Association association: person.getUnsortedPassiveAssociations()){
                // Only associations with no person set yet are resolved. The person is looked up
                // by the stored id, and the association is registered on that person as an active
                // one, so both sides see the link.
                if(association.getPerson() == null){
                    final Person associated = genealogy.getPerson(association.getPersonId());
                    association.setPerson(associated);
                    associated.loadActiveAssociation(association);
                }
            }
            cleanPortraits(person);
            processPersonEvents(person);
            cleanFacts(person);
            // A manual child order on the person is copied to each partner family with at least
            // two children; with zero or one child, ordering has no meaning and the family is left
            // as it is.
            if(person.getChildSorting() == Sorting.MANUAL){
                for(final Family family: person.getPartnerFamilies()){
                    if(family.getChildren().size() > 1){
                        family.setChildSorting(Sorting.MANUAL);
                    }
                }
            }
        }
        for(final Family family: genealogy.getFamilies()){
            // Unsupported materials are pruned before relationships are merged, so a
            // relationship's source only has supported material when it is copied or described in
            // a note.
            processFamilyEvents(family);
            resolveRelationships(family);
            // Load the local passive associations
            for(final Association association: family.getUnsortedPassiveAssociations()){
                if(association.getPerson() == null){
                    final Person associated = genealogy.getPerson(association.getPersonId());
                    association.setPerson(associated);
                    associated.loadActiveAssociation(association);
                }
            }
        }
        // Path rewriting is skipped for the ATM format, whose files are taken to hold paths
        // already in place.
        if(software != GedcomSoftware.ATM){
            completePaths(genealogy);
        }
    }

    /**
     * Indicates if the material is to be used as a portrait or is supported in events.
     * @param material the material
     * @return indication if the source material is to be used
     */
    public static boolean isSupportedMaterial(final Material material){
        // Material without a path is never supported, whatever its kind.
        if(material.getPath() == null){
            return false;
        }
        // The switch covers every classifier result: URLs and miscellaneous material are rejected,
        // while images and both document kinds are accepted.
        return switch(MaterialClassifier.classify(material)){
            case URL, MISCELLANEOUS -> false;
            case IMAGE, UNSUPPORTED_DOCUMENT, DOCUMENT -> true;
        };
    }

    private static boolean hasLifeEventWithSource(final Record record, final Source source){
        // Sources are compared with equals, so an equal but distinct Source object also counts as
        // a match.
        for(final LifeEvent lifeEvent: record.getLifeEvents()){
            if(lifeEvent.hasSource() && lifeEvent.getSource().equals(source)){
                return true;
            }
        }
        return false;
    }

    private static void resolveFactsInDisguise(final Genealogy2 genealogy){
        if(log.isDebugEnabled()){
            log.debug("Handle facts in disguise");
        }
        for(final Person person: genealogy.getPersons()){
            // The loop runs over an array copy because life events may be removed from the person
            // while it runs.
            for(final LifeEvent lifeEvent: person.getLifeEvents().toArray(new LifeEvent[0])){
                if(lifeEvent.hasSource() && lifeEvent.getSource().getMigrationFact() != null){
                    if(log.isDebugEnabled()){
                        log.debug(EventTexts.describeEntity(person) + " has fact in disguise "
                                          + lifeEvent.getSource().getMigrationFact());
                    }
                    // The migration fact becomes a real fact and is detached from the event. The
                    // event survives only if it still has other content; otherwise it is removed.
                    person.addFact(lifeEvent.getSource().getMigrationFact());
                    lifeEvent.setSource(null);
                    if(!lifeEvent.hasContent()){
                        person.removeLifeEvent(lifeEvent);
                    }
                }
            }
            // A fact whose source carries a migration fact is swapped for that migration fact; the
            // copy to an array allows replaceFact during the loop.
            for(final Fact fact: person.getFacts().toArray(new Fact[0])){
                if(fact.hasSource() && fact.getSource().getMigrationFact() != null){
                    if(log.isDebugEnabled()){
                        log.debug("Trouble " + EventTexts.describeEntity(person)
                                          + "\n   orig fact " + fact
                                          + "\n  migration fact " + fact.getSource().getMigrationFact());
                    }
                    person.replaceFact(fact, fact.getSource().getMigrationFact());
                }
            }
        }
        for(final Family family: genealogy.getFamilies()){
            for(final LifeEvent lifeEvent: family.getLifeEvents().toArray(new LifeEvent[0])){
                if(lifeEvent.hasSource() && lifeEvent.getSource().getMigrationFact() != null){
                    if(log.isDebugEnabled()){
                        log.debug(EventTexts.describeEntity(family) + " has fact in disguise "
                                          + lifeEvent.getSource().getMigrationFact());
                    }
                    // A family event's migration fact goes to every partner, as one shared
                    // instance, because families hold no facts of their own.
                    for(final Person person: family.getPartners()){
                        person.addFact(lifeEvent.getSource().getMigrationFact());
                    }
                    lifeEvent.setSource(null);
                    if(!lifeEvent.hasContent()){
                        family.removeLifeEvent(lifeEvent);
                    }
                }
            }
        }
    }

    /**
     * Keeps at most one portrait per path, in iteration order. It drops portraits with no path and
     * turns invalid ones into material facts where the path type allows it.
     */
    private static void cleanPortraits(final Person person){
        final List<String> imagePaths = new ArrayList<>();
        // The loop runs over an array copy because portraits are removed while iterating.
        for(final Portrait portrait: person.getPortraits().toArray(new Portrait[0])){
            if(portrait.getMaterial().getPath() == null){
                person.removePortrait(portrait);
            } else if(!portrait.isValid()){
                final String path = portrait.getMaterial().getPath();
                // For an invalid portrait, the path type decides the outcome. TEXT material is
                // only logged and dropped. A URL becomes a URL source, and anything else becomes a
                // material source. Each of those is wrapped in a MISCELLANEOUS fact with the
                // material category, and the portrait's title lines become the fact's note.
                final Source.SourceType sourceType = GedcomFormatter.determineSourceType(path);
                if(sourceType == Source.SourceType.TEXT){
                    log.warn(Messages.translate("Msg|Gedcom|UnsupportedMaterialDisconnected",
                                                EventTexts.describeEntity(person), path));
                } else{
                    final Source source;
                    if(sourceType == Source.SourceType.URL){
                        source = new Source(sourceType, path);
                    } else{
                        final SourceMaterial sourceMaterial = new SourceMaterial(portrait.getMaterial());
                        source = new Source(sourceMaterial);
                    }
                    final Note n;
                    // Null or empty title lines give a fact with no note instead of an empty note.
                    if(portrait.getTitleLines() == null || portrait.getTitleLines().isEmpty()){
                        n = null;
                    } else{
                        n = new Note(portrait.getTitleLines());
                    }
                    final Fact fact = new Fact(Fact.Type.MISCELLANEOUS);
                    fact.setCategory(Messages.translate("Text|Category|Material"));
                    fact.setNote(n);
                    fact.setSource(source);
                    person.addFact(fact);
                    log.warn(Messages.translate("Msg|Gedcom|MaterialFromPersonMovedToFacts",
                                                EventTexts.describeEntity(person), path));
                }
                // An invalid portrait is removed in every branch, whether or not a fact was
                // created for it.
                person.removePortrait(portrait);
            } else if(imagePaths.contains(portrait.getMaterial().getPath())){
                log.warn(Messages.translate("Msg|Gedcom|DuplicatePictureFromPersonRemoved",
                                            EventTexts.describeEntity(person), portrait));
                person.removePortrait(portrait);
            } else{
                imagePaths.add(portrait.getMaterial().getPath());
            }
        }
    }

    /**
     * Life events and facts go through the same material pruning; a person's facts can carry
     * sources with materials just like events.
     */
    private static void processPersonEvents(final Person person){
        for(final LifeEvent event: person.getLifeEvents()){
            processSourceMaterial(person, event);
        }
        for(final Fact event: person.getFacts()){
            processSourceMaterial(person, event);
        }
    }

    /**
     * Families only have life events here, so only those are pruned.
     */
    private static void processFamilyEvents(final Family family){
        for(final LifeEvent event: family.getLifeEvents()){
            processSourceMaterial(family, event);
        }
    }

    /**
     * Acts only on events whose source has material with details; a plain single-material source
     * or a source without material is left untouched.
     */
    private static void processSourceMaterial(final Record record, final Event event){
        if(!event.hasSource() || !event.getSource().hasMaterial() || !event.getSource().getSourceMaterial().hasDetails()){
            return;
        }
        // Remove all unsupported source materials
        final SourceDetails sourceDetails = event.getSource().getSourceMaterial().getDetails();
        // The loop runs over an array copy because unsupported materials are removed from the
        // details while iterating.
        for(Material material: sourceDetails.getMaterials().toArray(new Material[0])){
            if(!isSupportedMaterial(material)){
                sourceDetails.removeMaterial(material);
                log.warn(Messages.translate("Msg|Gedcom|UnsupportedMaterialDisconnected",
                                            EventTexts.describeEntity(record), material));
            }
        }
        // With no materials left, the whole source is dropped from the event.
        if(sourceDetails.getMaterials().isEmpty()){
            event.setSource(null);
            // nothing left, no more checks needed
        } else if(sourceDetails.getMaterials().size() == 1
                  && sourceDetails.getAuthor() == null && sourceDetails.getTitle() == null){
            // Has only one source material
            event.getSource().setSourceMaterial(new SourceMaterial(sourceDetails.getMaterials().get(0)));
        }
    }

    /**
     * Removes empty facts, removes address facts without address and provides categories.
     * @param person the person whose facts are to be cleaned
     */
    private static void cleanFacts(final Person person){
        // The loop runs over an array copy because facts are removed while iterating.
        for(final Fact fact: person.getFacts().toArray(new Fact[0])){
            // An ADDRESS fact with no address is dropped at once and skips the category and
            // emptiness steps.
            if(fact.getType() == Fact.Type.ADDRESS && fact.getAddress() == null){
                person.removeFact(fact);
            } else{
                // Only MISCELLANEOUS facts with data, or without a note, have their category
                // normalized. Only the lowercase spellings shown are matched; other categories are
                // kept as they are.
                if(fact.getType() == Fact.Type.MISCELLANEOUS && (fact.getData() != null || fact.getNote() == null)){
                    // Normalize known categories
                    if("vermelding".equals(fact.getCategory())){
                        fact.setCategory("Vermelding");
                    } else if("birth registration".equals(fact.getCategory())){
                        fact.setCategory(Messages.translate("Text|Category|BirthRegistration"));
                    } else if("death registration".equals(fact.getCategory())){
                        fact.setCategory(Messages.translate("Text|Category|DeathRegistration"));
                    }
                    // Move the data into the note
                    if(fact.getData() != null){
                        final List<String> lines = new ArrayList<>();
                        lines.add(fact.getData());
                        if(fact.getNote() != null){
                            lines.add("");
                            lines.addAll(fact.getNote().getLines());
                        }
                        fact.setData(null);
                        fact.setNote(new Note(lines));
                    }
                }
                // The emptiness check runs after the data was moved, so a fact whose data is now
                // in a note is not counted as empty.
                if(fact.isEmpty()){
                    String s = Messages.translateEnum(fact.getType());
                    if(fact.getCategory() != null){
                        s = s + " category " + fact.getCategory();
                    }
                    if(log.isDebugEnabled()){
                        log.debug("Empty fact of type " + s + " removed from " + EventTexts.describeEntity(person));
                    }
                    person.removeFact(fact);
                }
            }
        }
    }

    /**
     * Gathers every portrait, and every source with material from persons' events, facts and
     * partner families. It finds the longest folder prefix they all share and swaps that prefix
     * for the import base folder.
     */
    private static void completePaths(final Genealogy2 genealogy){
        if(log.isDebugEnabled()){
            log.debug("Handle path completion");
        }
        // Sets are used because a family's events are reached through each partner, so the same
        // source would otherwise be collected twice.
        final Set<Portrait> portraits = new HashSet<>();
        final Set<Source> sources = new HashSet<>();
        for(final Person person: genealogy.getPersons()){
            portraits.addAll(person.getPortraits());
            for(final LifeEvent lifeEvent: person.getLifeEvents()){
                if(lifeEvent.hasMaterial()){
                    sources.add(lifeEvent.getSource());
                }
            }
            for(final Fact fact: person.getFacts()){
                if(fact.hasMaterial()){
                    sources.add(fact.getSource());
                }
            }
            for(final Family family: person.getPartnerFamilies()){
                for(final LifeEvent lifeEvent: family.getLifeEvents()){
                    if(lifeEvent.hasMaterial()){
                        sources.add(lifeEvent.getSource());
                    }
                }
            }
        }
        if(log.isDebugEnabled()){
            log.debug("Portraits found: " + portraits.size());
            log.debug("Sources with material found: " + sources.size());
        }
        // With nothing collected, path stays null, so the method returns before path.length() is
        // used.
        if(portraits.isEmpty() && sources.isEmpty()){
            return;
        }
        // Starts as null, meaning no prefix yet; commonFolder narrows it with each material, and
        // an empty result means nothing is shared, so the loop stops early.
        String path = null;
        for(final Portrait portrait: portraits){
            path = commonFolder(portrait.getMaterial(), path);
            if(path.isEmpty()){
                break;
            }
        }
        for(final Source source: sources){
            path = commonFolder(source.getMaterial(), path);
            if(path.isEmpty()){
                break;
            }
        }
        if(log.isDebugEnabled()){
            log.debug("Shared path: " + path);
        }
        final String basePath = "Pictures/Import/";
        // Every rewritten path drops the first length characters. With shared prefix "usr/aap/",
        // the path "usr/aap/noot/x.jpg" becomes "Pictures/Import/noot/x.jpg". With an empty
        // prefix, the whole path is appended to the base.
        final int length = path.length();
        for(final Portrait portrait: portraits){
            final Material m = portrait.getMaterial();
            // Paths already under the base folder are left as they are, so running this a second
            // time does not nest the base again.
            if(!portrait.getMaterial().getPath().startsWith(basePath)){
                final String newPath = basePath + m.getPath().substring(length);
                portrait.setMaterial(new Material(newPath));
            }
        }
        for(final Source source: sources){
            // Sources with details have each material replaced in its list slot. A plain
            // single-material source gets a new SourceMaterial instead.
            if(source.getSourceMaterial().hasDetails()){
                final SourceDetails sd = source.getSourceMaterial().getDetails();
                for(final Material m: sd.getMaterials()){
                    if(m.getPath().startsWith(basePath)){
                        continue;
                    }
                    final String newPath = basePath + m.getPath().substring(length);
                    final int index = sd.getMaterials().indexOf(m);
                    sd.getMaterials().set(index, new Material(newPath));
                }
            } else{
                final Material m = source.getSourceMaterial().getMaterial();
                if(!m.getPath().startsWith(basePath)){
                    final String newPath = basePath + m.getPath().substring(length);
                    source.setSourceMaterial(new SourceMaterial(new Material(newPath)));
                }
            }
        }
    }

    /**
     * Returns the shared folder prefix, ending in "/", of this material's folder and the prefix
     * found so far. A null prefix means this is the first material, and an empty one is returned
     * unchanged as the final answer.
     */
    private static String commonFolder(final Material material, final String shared){
        if(shared != null && shared.isEmpty()){
            return shared;
        }
        final String folderTag = "/";
        final String path = material.getPath();
        final int lastIndexOfSlash = path.lastIndexOf(folderTag);
        // A path with no "/" has no folder, so nothing can be shared and "" is returned.
        if(lastIndexOfSlash == -1){
            return "";
        }
        if(shared == null){
            // For the first material the prefix is its own folder: "usr/aap/noot/mies/konijn.txt"
            // gives "usr/aap/noot/mies/".
            return path.substring(0, lastIndexOfSlash + folderTag.length());
        }
        // Only characters up to the shorter of this material's folder and the shared prefix are
        // compared. If all of those match, that shorter prefix is returned.
        int max = lastIndexOfSlash + folderTag.length();
        if(max > shared.length()){
            max = shared.length();
        }
        // At the first differing character, the prefix is cut back to the last "/" before it. With
        // shared "usr/aap/noot/" and path "usr/aap/notabene/Mies.jpg", they differ at index 10,
        // the part before is "usr/aap/no", and the result is "usr/aap/".
        for(int i = 0; i < max; i++){
            if(path.charAt(i) != shared.charAt(i)){
                final String differentiatingPart = path.substring(0, i);
                int index = differentiatingPart.lastIndexOf(folderTag);
                if(index == -1){
                    return "";
                }
                return differentiatingPart.substring(0, index + folderTag.length());
            }
        }
        // No difference within max characters means the shorter prefix is shared.
        // "usr/aap/noot/mies/" against "usr/aap/noot/Mies.jpg" gives "usr/aap/noot/".
        return path.substring(0, max);
    }

    /**
     * Leaves one Relationship per family. The first one after sorting is kept, and the others are
     * merged into it, moved into a note, or just dropped.
     */
    private static void resolveRelationships(final Family family){
        final List<Relationship> relationships = new ArrayList<>();
        for(final LifeEvent lifeEvent: family.getLifeEvents()){
            if(lifeEvent instanceof Relationship){
                relationships.add((Relationship)lifeEvent);
            }
        }
        if(relationships.isEmpty()){
            return;
        }
        // After sorting by type and then by date, with undated ones first, the first element is
        // the starting candidate to keep.
        relationships.sort(comparator);
        Relationship relationship = relationships.get(0);
        if(relationships.size() > 1){
            log.warn(Messages.translate("Msg|Gedcom|MultipleRelationships", family));
            if(log.isDebugEnabled()){
                for(final Relationship r: relationships){
                    log.debug(r.toString());
                }
            }
            for(int i = 1; i < relationships.size(); i++){
                Relationship r = relationships.get(i);
                // A similar duplicate only passes on its source when the kept one has none, and is
                // then removed.
                if(Migrator.isSimilar(relationship, r)){
                    if(log.isDebugEnabled()){
                        log.debug("SIMILAR " + relationship + " <-> " + r);
                    }
                    if(relationship.getSource() == null && r.getSource() != null){
                        relationship.setSource(r.getSource());
                    }
                } else{
                    if(log.isDebugEnabled()){
                        log.debug("DIFFERENT " + relationship + " <-> " + r);
                    }
                    // When the kept relationship has no date, place or source but the other does,
                    // they swap. The one with data is kept, and the old empty one ends up in r and
                    // is removed.
                    if(!hasData(relationship) && hasData(r)){
                        if(log.isDebugEnabled()){
                            log.debug("Swap");
                        }
                        // Keep the relationship with data, remove the other one
                        final Relationship x = relationship;
                        relationship = r;
                        r = x;
                    } else if(hasData(r)){
                        final List<String> noteData = new ArrayList<>();
                        noteData.add(Messages.translateEnum(r.getType()));
                        if(r.hasDate()){
                            noteData.add(Messages.translate("Field|Date") + ": " + r.getDate().toString());
                        }
                        if(r.hasPlace()){
                            noteData.add(Messages.translate("Field|Place") + ": " + r.getPlace());
                        }
                        if(r.hasSource()){
                            noteData.add(Messages.translate("Field|Source") + ": " + r.getSource().getContent());
                        }
                        if(log.isDebugEnabled()){
                            log.debug("Store in note: \n" + noteData);
                        }
                        GedcomMigrator.addNotes(family, NoteType.RELATIONSHIP, noteData);
                    }
                }
                // Every relationship after the first is removed, whether it was similar, swapped
                // or turned into a note.
                family.removeLifeEvent(r);
            }
        }
        // Whatever relationship remains, a RELIGIOUS type is turned into MARRIAGE.
        if(relationship.getType() == Relationship.Type.RELIGIOUS){
            relationship.setType(Relationship.Type.MARRIAGE);
            if(log.isDebugEnabled()){
                log.debug("Relationship type RELIGIOUS adjusted for " + family);
            }
        }
    }

    /**
     * Beyond plain equality, only a MARRIAGE followed by a RELIGIOUS relationship with equal date
     * and place counts as similar; the reverse order does not.
     */
    private static boolean isSimilar(final Relationship r1, final Relationship r2){
        if(r1.equals(r2)){
            return true;
        }
        // Marriage versus religious marriage with equal date and place
        if(r1.getType() == Relationship.Type.MARRIAGE && r2.getType() == Relationship.Type.RELIGIOUS){
            return Equality.isEqual(r1.getDate(), r2.getDate()) && Equality.isEqual(r1.getPlace(), r2.getPlace());
        }
        return false;
    }

    /**
     * Data means any of date, place or source is set; the relationship type alone does not count.
     */
    private static boolean hasData(final Relationship rel){
        return rel.getDate() != null || rel.getPlace() != null || rel.getSource() != null;
    }

    /**
     * Runs commonFolder over five fixed lists of paths and returns one "Expected ... Found ..."
     * line for each. Case 3 shows the prefix shrinking to "usr/aap/". Case 4 ends empty because
     * "konijn.txt" has no folder. Case 5 stops at "Users/Gebruiker/" because "Documents" and
     * "Documents-A" differ.
     */
    public static String runPathTests(){
        final String folderTag = "/";
        String output = "";
        final List<Material> materials = new ArrayList<>();
        // 1
        String expected = "usr/aap/noot/mies".replace("/", folderTag) + folderTag;
        materials.add(new Material("usr/aap/noot/mies/konijn.txt"));
        String found = null;
        for(final Material material: materials){
            found = commonFolder(material, found);
        }
        output += "Expected: " + expected + "    Found: " + found + "\n";
        // 2
        expected = "";
        materials.clear();
        materials.add(new Material("konijn.txt"));
        found = null;
        for(final Material material: materials){
            found = commonFolder(material, found);
        }
        output += "Expected: " + expected + "    Found: " + found + "\n";
        // 3
        expected = "usr/aap".replace("/", folderTag) + folderTag;
        materials.clear();
        materials.add(new Material("usr/aap/noot/mies/konijn.txt"));
        materials.add(new Material("usr/aap/noot/Mies.jpg"));
        materials.add(new Material("usr/aap/notabene/Mies.jpg"));
        found = null;
        for(final Material material: materials){
            found = commonFolder(material, found);
        }
        output += "Expected: " + expected + "    Found: " + found + "\n";
        // 4
        expected = "";
        materials.clear();
        materials.add(new Material("usr/aap/noot/mies/konijn.txt"));
        materials.add(new Material("usr/aap/noot/mies/kip.txt"));
        materials.add(new Material("usr/aap/noot/konijn.txt"));
        materials.add(new Material("aap/noot/konijn.txt"));
        materials.add(new Material("konijn.txt"));
        materials.add(new Material("usr/aap/noot/Mies.jpg"));
        materials.add(new Material("usr/aap/notabene/Mies.jpg"));
        found = null;
        for(final Material material: materials){
            found = commonFolder(material, found);
        }
        output += "Expected: " + expected + "    Found: " + found + "\n";
        // 5
        expected = "Users/Gebruiker".replace("/", folderTag) + folderTag;
        materials.clear();
        materials.add(new Material(
                "Users/Gebruiker/Documents/28-12-2019 stamboom familie Voorbeeld_Photos/P334_96_128.jpg"));
        materials.add(new Material(
                "Users/Gebruiker/Documents/28-12-2019 stamboom familie Voorbeeld_Photos/P5_96_128.jpg"));
        materials.add(new Material(
                "Users/Gebruiker/Documents-A/28-12-2019 stamboom familie Voorbeeld_Photos/P22_96_128.jpg"));
        materials.add(new Material(
                "Users/Gebruiker/Documents/28-12-2019 stamboom familie Voorbeeld_Photos/P7328.jpg"));
        materials.add(new Material(
                "Users/Gebruiker/Documents/28-12-2019 stamboom familie Voorbeeld_Photos/P9.jpg"));
        materials.add(new Material(
                "Users/Gebruiker/Documents/28-12-2019 stamboom familie Voorbeeld_Photos/P19.jpg"));
        materials.add(new Material(
                "Users/Gebruiker/Documents/28-12-2019 stamboom familie Voorbeeld_Photos/P1cb9.jpg"));
        found = null;
        for(final Material material: materials){
            found = commonFolder(material, found);
        }
        output += "Expected: " + expected + "    Found: " + found + "\n";
        return output;
    }


    /**
     * Raw Comparator, so compare takes Objects and casts them; any element that is not a
     * Relationship would throw ClassCastException.
     */
    private static class RelationshipComparator implements Comparator{

        public int compareRelationships(final Relationship r1, final Relationship r2){
            // Order by type, then by date with missing dates first
            int r = r1.getType().compareTo(r2.getType());
            if(r != 0){
                return r;
            }
            // Two dated relationships are ordered by date. Otherwise an undated one sorts before a
            // dated one, and two undated ones count as equal.
            if(r1.hasDate() && r2.hasDate()){
                return r1.getDate().compareTo(r2.getDate());
            }
            if(r1.getDate() == null && r2.getDate() == null){
                return 0;
            }
            if(r1.getDate() == null){
                return -1;
            }
            return 1;
        }

        @Override
        public int compare(final Object o1, final Object o2){
            return compareRelationships((Relationship)o1, (Relationship)o2);
        }

    }


}
