/*
 * Works out how one person in a genealogy is related to another by walking parent, child, sibling,
 * partner and marriage links outward from the first person. The public entry point runs a fixed
 * set of finders for direct, step, ancestor-line, sibling-line, half-sibling-line, descendant and
 * in-law relations. Each finder names the relation from the first person's view and takes the sex
 * from the second person. The results are merged into a set, sorted, and either returned whole or
 * cut down to the first entry. Ancestor-line finds are tagged with the father's or mother's side,
 * and relations several generations up get a "great" prefix through a private level holder.
 */
package nl.oblano.atm.kinship;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import nl.oblano.atm.data.genealogy.Family;
import nl.oblano.atm.data.genealogy.Person;
import nl.oblano.atm.data.genealogy.Relationship;
import nl.oblano.atm.data.general.PersonAge;
import nl.oblano.atm.data.general.RelationType;
import nl.oblano.atm.data.general.Side;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for finding family connections between two persons.
 */
public final class Kinship {

    /**
     * Shared by the nested level class, which logs any level/relation pair it cannot map.
     */
    private static final Logger logger = LoggerFactory.getLogger(Kinship.class);

    /**
     * Only static methods are offered, so no instances are made.
     */
    private Kinship() {

    }

    /**
     * Finds any family connection.
     * @param person1 root person
     * @param person2 reference person
     * @return family connection; or null if none is found
     */
    public static PersonAge findConnection(final Person person1, final Person person2) {

        // The guard skips building the message string when debug logging is off.
        if (logger.isDebugEnabled()) {
            logger.debug("Checking family connection of " + person2 + " to " + person1);
        }

        // Takes the first entry of the sorted list, so the ordering of PersonAge decides which
        // relation wins when several apply.
        final List<PersonAge> connections = findAllConnections(person1, person2);
        return connections.isEmpty()? null: connections.get(0);

    }

    /**
     * Finds all family connections.
     * @param person1 root person
     * @param person2 reference person
     * @return list of family connections
     */
    public static List<PersonAge> findAllConnections(final Person person1, final Person person2) {

        // A person compared with itself (by reference) or a missing person yields an immutable
        // empty list instead of null.
        if (person1 == person2 || person1 == null || person2 == null) {
            return Collections.emptyList();
        }

        // A set, so a relation reached by two routes appears once, going by PersonAge equality;
        // for example a sibling's spouse and a spouse's sibling both give SIBLING_IN_LAW.
        final Set<PersonAge> connections = new HashSet<>();

        final PersonAge directConnection = findDirectConnection(person1, person2);
        if (directConnection != null) {
            connections.add(directConnection);
        }

        final PersonAge stepConnection = findStepConnection(person1, person2);
        if (stepConnection != null) {
            connections.add(stepConnection);
        }

        connections.addAll(findAncestorConnections(person1, person2));
        connections.addAll(findSiblingConnections(person1, person2));
        connections.addAll(findHalfSiblingConnections(person1, person2));
        connections.addAll(findChildConnections(person1, person2));
        connections.addAll(findInLawConnections(person1, person2));

        final List<PersonAge> result = new ArrayList<>(connections);
        // A null comparator sorts by the natural ordering of PersonAge, which must therefore be
        // comparable.
        result.sort(null);
        return result;

    }

    /**
     * Checks run in a fixed priority and the first match wins, so at most one direct relation is
     * reported; a spouse who is also listed as a partner is reported as SPOUSE only.
     */
    private static PersonAge findDirectConnection(final Person person1, final Person person2) {

        if (isParent(person1, person2)) {
            return new PersonAge(RelationType.PARENT, person2.getSex());
        }

        if (isChild(person1, person2)) {
            return new PersonAge(RelationType.CHILD, person2.getSex());
        }

        if (isSibling(person1, person2)) {
            return new PersonAge(RelationType.SIBLING, person2.getSex());
        }

        if (isHalfSibling(person1, person2)) {
            return new PersonAge(RelationType.HALF_SIBLING, person2.getSex());
        }

        if (isSpouse(person1, person2)) {
            return new PersonAge(RelationType.SPOUSE, person2.getSex());
        }

        if (isPartner(person1, person2)) {
            return new PersonAge(RelationType.PARTNER, person2.getSex());
        }

        return null;

    }

    /**
     * Searches the father's and mother's lines separately so the same relative can be reported
     * once per side, starting at level 2 so that a parent's parent counts as a grandparent.
     */
    private static List<PersonAge> findAncestorConnections(final Person person1, final Person person2) {

        final List<PersonAge> connections = new ArrayList<>();

        if (person1.getFather() != null) {
            final Degree connection = findAncestorConnection(person1.getFather(), person2, 2);
            // The level holder maps to null for pairs it has no name for, such as a half
            // great-great-uncle, and those finds are dropped here.
            if (connection != null && connection.getRelationType() != null) {
                connections.add(new PersonAge(connection.getRelationType(), person2.getSex(), Side.FATHER));
            }
        }

        if (person1.getMother() != null) {
            final Degree connection = findAncestorConnection(person1.getMother(), person2, 2);
            if (connection != null && connection.getRelationType() != null) {
                connections.add(new PersonAge(connection.getRelationType(), person2.getSex(), Side.MOTHER));
            }
        }

        return connections;

    }

    /**
     * Looks at this ancestor's own links to the second person, then climbs to the ancestor's
     * parents with the level raised by one. For example, with person1 set to the root's father at
     * level 2, a match in his parents gives GRANDPARENT; one step up, with the grandfather at
     * level 3, the same check gives GREAT_GRANDPARENT.
     */
    private static Degree findAncestorConnection(
            final Person person1, final Person person2, final int level) {

        if (isParent(person1, person2)) {
            return new Degree(RelationType.GRANDPARENT, level);
        }

        if (isSibling(person1, person2)) {
            return new Degree(RelationType.UNCLE_OR_AUNT, level);
        }

        if (isHalfSibling(person1, person2)) {
            return new Degree(RelationType.HALF_UNCLE_OR_AUNT, level);
        }

        if (isSiblingInLaw(person1, person2)) {
            return new Degree(RelationType.UNCLE_OR_AUNT_IN_LAW, level);
        }

        if (isHalfSiblingInLaw(person1, person2)) {
            return new Degree(RelationType.HALF_UNCLE_OR_AUNT_IN_LAW, level);
        }

        // Here the second person is a child of this ancestor's sibling, such as a cousin of the
        // root when the ancestor is a parent.
        if (isNephewOrNieceOfSibling(person1, person2)) {
            return new Degree(RelationType.CHILD_OF_UNCLE_AUNT, level);
        }

        if (isNephewOrNieceInLaw(person1, person2)) {
            return new Degree(RelationType.CHILD_OF_UNCLE_AUNT_IN_LAW, level);
        }

        // A sibling's grandchild of the ancestor; the level holder names this only at level 2, so
        // deeper matches are dropped by the caller.
        if (isGrandNephewOrNiece(person1, person2)) {
            return new Degree(RelationType.GRANDCHILD_OF_UNCLE_AUNT, level);
        }

        // Recursion therefore runs the checks at levels 2 through 5 and climbs no further; a match
        // found at level 5 has no name and ends up discarded.
        if (level > 4) {
            return null;
        }

        // The first parent whose line gives any result ends the search, so the remaining parents
        // of this ancestor are not examined.
        for (Person parent: person1.getParents()) {
            final Degree connection = findAncestorConnection(parent, person2, level + 1);
            if (connection != null) {
                return connection;
            }
        }

        return null;

    }

    /**
     * Each of the root's children is a starting point for descendants and their spouses; one
     * relation at most is found per child.
     */
    private static List<PersonAge> findChildConnections(final Person person1, final Person person2) {

        final List<PersonAge> connections = new ArrayList<>();

        for (Person child: person1.getChildren()) {
            PersonAge connection = findGrandchildConnection(child, person2);
            if (connection != null) {
                connections.add(connection);
            }
        }

        return connections;

    }

    /**
     * Here person1 is a child of the root, so its child is a grandchild and its spouse is a
     * child-in-law. One level further down, a grandchild's child or spouse is checked, and the
     * first grandchild that matches decides the result.
     */
    private static PersonAge findGrandchildConnection(final Person person1, final Person person2) {

        if (isChild(person1, person2)) {
            return new PersonAge(RelationType.GRANDCHILD, person2.getSex());
        }

        if (isSpouse(person1, person2)) {
            return new PersonAge(RelationType.CHILD_IN_LAW, person2.getSex());
        }

        for (Person grandchild: person1.getChildren()) {
            if (isChild(grandchild, person2)) {
                return new PersonAge(RelationType.GREAT_GRANDCHILD, person2.getSex());
            }
            if (isSpouse(grandchild, person2)) {
                return new PersonAge(RelationType.GRANDCHILD_IN_LAW, person2.getSex());
            }
        }

        return null;

    }

    /**
     * Walks each full sibling of the root to find that sibling's spouse, children, grandchildren
     * and children's spouses.
     */
    private static List<PersonAge> findSiblingConnections(final Person person1, final Person person2) {

        final List<PersonAge> connections = new ArrayList<>();

        for (Person sibling: person1.getSiblings()) {
            PersonAge connection = findSiblingChildConnection(sibling, person2);
            if (connection != null) {
                connections.add(connection);
            }
        }

        return connections;

    }

    /**
     * Here person1 is the root's sibling. A direct child or spouse is checked before going one
     * generation down, so a sibling's own child is reported as a nephew or niece even if it also
     * matches deeper.
     */
    private static PersonAge findSiblingChildConnection(final Person person1, final Person person2) {

        if (isChild(person1, person2)) {
            return new PersonAge(RelationType.NEPHEW_OR_NIECE, person2.getSex());
        }

        if (isSpouse(person1, person2)) {
            return new PersonAge(RelationType.SIBLING_IN_LAW, person2.getSex());
        }

        for (Person child: person1.getChildren()) {
            if (isChild(child, person2)) {
                return new PersonAge(RelationType.GRAND_NEPHEW_OR_NIECE, person2.getSex());
            }
            if (isSpouse(child, person2)) {
                return new PersonAge(RelationType.NEPHEW_OR_NIECE_IN_LAW, person2.getSex());
            }
        }

        return null;

    }

    /**
     * Walks the root's half siblings the same way as full siblings, but only one generation down.
     */
    private static List<PersonAge> findHalfSiblingConnections(final Person person1, final Person person2) {

        final List<PersonAge> connections = new ArrayList<>();

        for (Person halfSibling: person1.getHalfSiblings()) {
            PersonAge connection = findHalfSiblingChildConnection(halfSibling, person2);
            if (connection != null) {
                connections.add(connection);
            }
        }

        return connections;

    }

    /**
     * Covers only a half sibling's own children and spouse; grandchildren of half siblings give no
     * relation here.
     */
    private static PersonAge findHalfSiblingChildConnection(final Person person1, final Person person2) {

        if (isChild(person1, person2)) {
            return new PersonAge(RelationType.HALF_NEPHEW_OR_NIECE, person2.getSex());
        }

        if (isSpouse(person1, person2)) {
            return new PersonAge(RelationType.HALF_SIBLING_IN_LAW, person2.getSex());
        }

        return null;

    }

    /**
     * Only partners joined by a marriage relationship count, so in-law relations are never built
     * through an unmarried partner.
     */
    private static List<PersonAge> findInLawConnections(final Person person1, final Person person2) {

        final List<PersonAge> connections = new ArrayList<>();

        for (Person partner1: getMarriagePartners(person1)) {

            final PersonAge connection = findInLawConnection(partner1, person2);
            if (connection != null) {
                connections.add(connection);
            }

        }

        return connections;

    }

    /**
     * Here person1 is the root's spouse, so relatives of that spouse become in-laws of the root.
     * Direct links come first, then one generation up through the spouse's parents for
     * grandparents, uncles, aunts and cousins in law.
     */
    private static PersonAge findInLawConnection(final Person person1, final Person person2) {

        if (isParent(person1, person2)) {
            return new PersonAge(RelationType.PARENT_IN_LAW, person2.getSex());
        }

        if (isSibling(person1, person2)) {
            return new PersonAge(RelationType.SIBLING_IN_LAW, person2.getSex());
        }

        if (isHalfSibling(person1, person2)) {
            return new PersonAge(RelationType.HALF_SIBLING_IN_LAW, person2.getSex());
        }

        if (isNephewOrNiece(person1, person2)) {
            return new PersonAge(RelationType.NEPHEW_OR_NIECE_IN_LAW, person2.getSex());
        }

        for (Person parent: person1.getParents()) {

            if (isParent(parent, person2)) {
                return new PersonAge(RelationType.GRANDPARENT_IN_LAW, person2.getSex());
            }

            if (isSibling(parent, person2)) {
                return new PersonAge(RelationType.UNCLE_OR_AUNT_IN_LAW, person2.getSex());
            }

            if (isNephewOrNieceOfSibling(parent, person2)) {
                return new PersonAge(RelationType.CHILD_OF_UNCLE_AUNT_IN_LAW, person2.getSex());
            }

        }

        return null;

    }

    /**
     * Checks step relations in order and returns the first hit. A stepgrandparent reached through
     * a parent's stepparent carries a side, while one reached as the parent of the root's own
     * stepparent carries none.
     */
    private static PersonAge findStepConnection(final Person person1, final Person person2) {

        if (isStepparent(person1, person2)) {
            return new PersonAge(RelationType.STEPPARENT, person2.getSex());
        }

        if (isStepchild(person1, person2)) {
            return new PersonAge(RelationType.STEPCHILD, person2.getSex());
        }

        if (isStepsibling(person1, person2)) {
            return new PersonAge(RelationType.STEPSIBLING, person2.getSex());
        }

        for (Person parent: person1.getParents()) {

            if (isStepparent(parent, person2)) {
                // Compared by reference with the father, so any parent that is not the father is
                // put on the mother's side.
                if (parent == person1.getFather()) {
                    return new PersonAge(RelationType.STEPGRANDPARENT, person2.getSex(), Side.FATHER);
                } else {
                    return new PersonAge(RelationType.STEPGRANDPARENT, person2.getSex(), Side.MOTHER);
                }
            }

        }

        for (Person stepparent: getStepparents(person1)) {

            if (isParent(stepparent, person2)) {
                return new PersonAge(RelationType.STEPGRANDPARENT, person2.getSex());
            }

        }

        if (isStepgrandchild(person1, person2)) {
            return new PersonAge(RelationType.STEPGRANDCHILD, person2.getSex());
        }

        return null;

    }

    /**
     * True when person2 is one of person1's parents, so person2 is the parent of person1; the
     * other is* helpers read the same way, naming person2's role toward person1.
     */
    private static boolean isParent(final Person person1, final Person person2) {
        return person1.getParents().contains(person2);
    }

    private static boolean isChild(final Person person1, final Person person2) {
        return person1.getChildren().contains(person2);
    }

    private static boolean isSibling(final Person person1, final Person person2) {
        return person1.getSiblings().contains(person2);
    }

    private static boolean isHalfSibling(final Person person1, final Person person2) {
        return person1.getHalfSiblings().contains(person2);
    }

    /**
     * Goes through the marriage partner list, so spouse means a partner in a family whose
     * relationship type is MARRIAGE.
     */
    private static boolean isSpouse(final Person person1, final Person person2) {
        return getMarriagePartners(person1).contains(person2);
    }

    private static boolean isPartner(final Person person1, final Person person2) {
        // The spouse check keeps married partners out of PARTNER, so a person is never both.
        return person1.getPartners().contains(person2) && !isSpouse(person1, person2);
    }

    /**
     * True when person2 is a child of one of person1's full siblings.
     */
    private static boolean isNephewOrNieceOfSibling(final Person person1, final Person person2) {

        for (Person sibling: person1.getSiblings()) {
            if (sibling.getChildren().contains(person2)) {
                return true;
            }
        }

        return false;

    }

    /**
     * True when person2 is a grandchild of one of person1's full siblings.
     */
    private static boolean isGrandNephewOrNiece(final Person person1, final Person person2) {

        for (Person sibling: person1.getSiblings()) {
            for (Person child: sibling.getChildren()) {
                if (child.getChildren().contains(person2)) {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * True when person2 is married to a child of one of person1's full siblings.
     */
    private static boolean isNephewOrNieceInLaw(final Person person1, final Person person2) {

        for (Person sibling: person1.getSiblings()) {
            for (Person child: sibling.getChildren()) {
                if (isSpouse(child, person2)) {
                    return true;
                }
            }
        }

        return false;

    }

    private static boolean isStepparent(final Person person1, final Person person2) {
        return getStepparents(person1).contains(person2);
    }

    private static boolean isStepchild(final Person person1, final Person person2) {
        return getStepchildren(person1).contains(person2);
    }

    /**
     * The candidates are the children of every partner of person1's parents, and this pool
     * includes person1's own siblings. A candidate equal to person2 counts as a stepsibling only
     * if it shares no parent with person1, which rules out full and half siblings.
     */
    private static boolean isStepsibling(final Person person1, final Person person2) {

        final Set<Person> possibleStepSiblings = new HashSet<>();

        for (Person parent: person1.getParents()) {
            for (Person partner: parent.getPartners()) {
                possibleStepSiblings.addAll(partner.getChildren());
            }
        }

        for (Person possibleStepSibling: possibleStepSiblings) {

            if (possibleStepSibling != person2) {
                continue;
            }

            if (Collections.disjoint(person1.getParents(), possibleStepSibling.getParents())) {
                return true;
            }

        }

        return false;

    }

    /**
     * A stepgrandchild is either a stepchild of one of person1's children, or a child of one of
     * person1's stepchildren.
     */
    private static boolean isStepgrandchild(final Person person1, final Person person2) {

        for (Person child: person1.getChildren()) {
            if (isStepchild(child, person2)) {
                return true;
            }
        }

        for (Person stepChild: getStepchildren(person1)) {
            if (isChild(stepChild, person2)) {
                return true;
            }
        }

        return false;

    }

    /**
     * True when person2 is married to one of person1's full siblings.
     */
    private static boolean isSiblingInLaw(final Person person1, final Person person2) {

        for (Person sibling: person1.getSiblings()) {
            if (isSpouse(sibling, person2)) {
                return true;
            }
        }

        return false;

    }

    /**
     * True when person2 is married to one of person1's half siblings.
     */
    private static boolean isHalfSiblingInLaw(final Person person1, final Person person2) {

        for (Person halfSibling: person1.getHalfSiblings()) {
            if (isSpouse(halfSibling, person2)) {
                return true;
            }
        }

        return false;

    }

    /**
     * True when person2 is a child of one of person1's full siblings.
     */
    private static boolean isNephewOrNiece(final Person person1, final Person person2) {

        for (Person sibling: person1.getSiblings()) {
            if (sibling.getChildren().contains(person2)) {
                return true;
            }
        }

        return false;

    }

    /**
     * A partner family with no relationship recorded is skipped rather than being counted as a
     * marriage.
     */
    private static List<Person> getMarriagePartners(final Person person) {

        final List<Person> marriagePartners = new ArrayList<>();

        for (Family partnerFamily: person.getPartnerFamilies()) {
            if (partnerFamily.getRelationship() != null &&
                    partnerFamily.getRelationship().getType() == Relationship.Type.MARRIAGE) {
                marriagePartners.add(partnerFamily.getPartnerOf(person));
            }
        }

        return marriagePartners;

    }

    /**
     * Children of any partner, married or not, who are not children of this person; a child
     * reached through two partners is added twice.
     */
    private static List<Person> getStepchildren(final Person person) {

        final List<Person> stepchildren = new ArrayList<>();

        for (Person partner: person.getPartners()) {
            for (Person child: partner.getChildren()) {
                if (!isChild(person, child)) {
                    stepchildren.add(child);
                }
            }
        }

        return stepchildren;

    }

    /**
     * Partners of each parent who are not themselves parents of this person, so a father's partner
     * is a stepparent only when she is not the person's own mother.
     */
    private static List<Person> getStepparents(final Person person) {

        final List<Person> stepparents = new ArrayList<>();

        for (Person parent: person.getParents()) {
            for (Person partner: parent.getPartners()) {
                if (!isParent(person, partner)) {
                    stepparents.add(partner);
                }
            }
        }

        return stepparents;

    }

    /**
     * Relation found at a given generation level, mapped to the matching "great" variant.
     */
    private static class Degree {

        /**
         * The base relation as found, named as if at level 2.
         */
        private final RelationType relation;
        /**
         * Generation level at which the relation was found, starting at 2 for the root's
         * grandparent generation.
         */
        private final int degree;

        Degree(final RelationType relation, final int degree) {
            this.relation = relation;
            this.degree = degree;
        }

        /**
         * Level 2 keeps the base name, while levels 3 and 4 swap in the great and great-great
         * names. For example, UNCLE_OR_AUNT found at level 4 becomes GREAT_GREAT_UNCLE_OR_AUNT.
         * Any other pair, including every level-5 find and GRANDCHILD_OF_UNCLE_AUNT above level 2,
         * falls through to a debug log and null.
         */
        public RelationType getRelationType() {
            if (degree == 2) {
                return relation;
            } else if (degree == 3) {
                if (relation == RelationType.GRANDPARENT) {
                    return RelationType.GREAT_GRANDPARENT;
                } else if (relation == RelationType.UNCLE_OR_AUNT) {
                    return RelationType.GREAT_UNCLE_OR_AUNT;
                } else if (relation == RelationType.UNCLE_OR_AUNT_IN_LAW) {
                    return RelationType.GREAT_UNCLE_OR_AUNT_IN_LAW;
                } else if (relation == RelationType.HALF_UNCLE_OR_AUNT) {
                    return RelationType.HALF_GREAT_UNCLE_OR_AUNT;
                } else if (relation == RelationType.HALF_UNCLE_OR_AUNT_IN_LAW) {
                    return RelationType.HALF_GREAT_UNCLE_OR_AUNT_IN_LAW;
                } else if (relation == RelationType.CHILD_OF_UNCLE_AUNT) {
                    return RelationType.CHILD_OF_GREAT_UNCLE_AUNT;
                } else if (relation == RelationType.CHILD_OF_UNCLE_AUNT_IN_LAW) {
                    return RelationType.CHILD_OF_GREAT_UNCLE_AUNT_IN_LAW;
                }
            } else if (degree == 4) {
                if (relation == RelationType.GRANDPARENT) {
                    return RelationType.GREAT_GREAT_GRANDPARENT;
                } else if (relation == RelationType.UNCLE_OR_AUNT) {
                    return RelationType.GREAT_GREAT_UNCLE_OR_AUNT;
                } else if (relation == RelationType.CHILD_OF_UNCLE_AUNT) {
                    return RelationType.CHILD_OF_GREAT_GREAT_UNCLE_AUNT;
                } else if (relation == RelationType.CHILD_OF_UNCLE_AUNT_IN_LAW) {
                    return RelationType.CHILD_OF_GREAT_GREAT_UNCLE_AUNT_IN_LAW;
                }
            }
            if (logger.isDebugEnabled()) {
                logger.debug("Unexpected result: " + relation + ", degree " + degree);
            }
            return null;
        }

    }

}
